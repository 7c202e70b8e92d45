/*
 * Checks that a relay toggle sends its control query, and that a leak sensor's alert can be
 * silenced so a repeated trigger on that port raises nothing.
 */
package com.weltaTra.Devices;

import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ToggleTest extends JobTest {

    @Test
    public void relaySwitchesAndASensorAlarmCanBeSilenced() {
        loggedIn();
        tablet.tap("btnTabDevices");
        tablet.swipe("vpDeviceMainView", true);
        tablet.tap("Toggles");
        tablet.tap(iconOf("Garden pump"));
        // Tapping the pump's icon sends a control query for port 1 with status 1.
        assertSent("{\"port\":1,\"status\":1,\"query\":\"control\"");
        assertShows("Button bg=toggle_on_no_focus1\n");
        // Reporting port 2 triggers the kitchen leak sensor's alert.
        controller.sensor(2);
        assertShows("\"Kitchen leak Sensor has detected water leakage!\"");
        tablet.tap("btnSilence");
        // Silence sends type "sleep" for the same port 2.
        assertSent("{\"port\":2,\"query\":\"control\",\"status\":1,\"protocol\":\"toggle\",\"type\":\"sleep\"}");
        assertShows("Button bg=toggle_on_no_focus1_sil");
        // asleep, the sensor raises no alert
        controller.sensor(2);
        // One second gives any alert time to appear before the check that none did.
        tablet.waitFor(1000);
        assertFalse(tablet.show().contains("water leakage"));
    }
}
