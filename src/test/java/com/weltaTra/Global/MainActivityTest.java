/*
 * Covers the main screen: tab buttons and the pager page each one selects, the security, weather
 * and missed-visits top buttons, and the connection icon across a controller restart.
 */
package com.weltaTra.Global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.controller.Controller;

public class MainActivityTest extends JobTest {

    @Test
    public void tabsAndTopButtons() throws Exception {
        loggedIn();
        String[] tabs = {"Lighting", "AC", "Profiles", "Devices", "Security", "Intercom", "Setting", "Home"};
        // lastSelectedTab is the page number plus one. Lighting (i=0) shows page 1 and stores 2,
        // while Home (i=7) wraps to page 0 and stores 1.
        for (int i = 0; i < tabs.length; i++) {
            tablet.tap("btnTab" + tabs[i]);
            assertShows("#vpTabs page=" + (i + 1) % 8);
            assertEquals((i + 1) % 8 + 1, MainActivity.lastSelectedTab);
        }

        controller.alarm();
        assertShows("#btnSecurityStatus img=security_alarm_main_intruder");
        tablet.tap("btnSecurityStatus");
        // Security is at i=4, so page 5 and tab 6.
        assertEquals(6, MainActivity.lastSelectedTab);
        assertShows("\"Intruder alarm");

        assertShows("#btnWeather img=weather_small_32 bg");
        tablet.tap("btnWeather");
        assertShows("#txtTitle \"Cairo, Egypt\"");
        tablet.back();

        assertShows("#btnMissedVisits bg=missed_call");
        tablet.tap("btnMissedVisits");
        // Intercom is at i=5, so page 6 and tab 7.
        assertEquals(7, MainActivity.lastSelectedTab);
        tablet.swipe("vpIntercomMainView", false);
        tablet.tap("btnVisitors");
        tablet.tap("btnClear");
        tablet.tap("Clear");
        assertShows("#btnMissedVisits bg=received_call");
        // A call hung up after a second, without being answered, turns the button back to missed.
        controller.call("101");
        tablet.waitFor(1000);
        controller.hangup();
        assertShows("#btnMissedVisits bg=missed_call");

        controller.stop();
        assertShows("#btnConnection img=solace_logo_disconnected");
        // A new controller on the same port replaces the field, so @After stops this one. The
        // 30-second wait covers the tablet's reconnection.
        controller = Controller.start(9443);
        assertTrue(tablet.waitForText("#btnConnection img=solace_logo_connected", 30000));
    }
}
