/*
 * Checks, in landscape, that an on/off device and a door send their commands to the controller and
 * show the result on screen.
 */
package com.weltaTra.Devices;

import com.weltaTra.JobTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class DoorOnOffTest extends JobTest {

    @Test
    @Config(qualifiers = "land")
    public void switchingAndOpeningSendAndTheFeedbackShows() {
        loggedIn();
        tablet.tap("btnTabDevices");
        tablet.tap("Water heater");
        tablet.tap("btnOnOff");
        // The on/off switch and the door both send param "open". Only type and deviceID tell them
        // apart.
        assertSent("\"param\":\"open\",\"type\":\"onoff\",\"deviceID\":\"5\"");
        assertShows("\"State: ON\"");
        tablet.tap("btnOnOff");
        // A second tap flips the shown state back, ON then OFF.
        assertShows("\"State: OFF\"");
        tablet.tap("Doors");
        tablet.tap(iconOf("Garage"));
        assertSent("\"param\":\"open\",\"type\":\"door\",\"deviceID\":\"2\"");
        assertShows("toast: Door Opened!");
    }
}
