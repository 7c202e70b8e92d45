/*
 * Drives the air-conditioning tab through the app against the controller JobTest starts, checking
 * that power, plus/minus, high/low focus and profile taps change each zone's screen. A second test
 * calls ACZone's set-point clamping directly.
 */
package com.weltaTra.AirCondition;

import static org.junit.Assert.assertEquals;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.places.Places;

public class ACTest extends JobTest {

    // zones 1-2 carrierAC, 3 honeywellAC, 4 tr60AC (outdoor "N/A"); the weather service gives the
    // controller's weather place, cairo: 25
    @Test
    public void eachZoneTypeChangesThroughItsCommands() throws Exception {
        // Started before loggedIn and stopped in the finally block, so it runs for the whole
        // session and is released even when an assertion fails.
        Places places = Places.start();
        try {
            loggedIn();
            tablet.tap("btnTabAC");
            assertShows("#outdoor_temp \"31\"");
            // A forward swipe reaches the page with the zone buttons. A backward swipe returns to
            // the page holding the profile buttons.
            tablet.swipe("vpACMainView", true);
            assertShows("Button \"Hall AC\"");
            tablet.tap("Kitchen AC");
            assertShows("img=ac_off");
            tablet.tap("power");
            assertShows("img=ac_on");
            tablet.tap("plus");
            assertShows("#setTemp \"25\"");
            tablet.tap("highFocus");
            assertShows("#highFocus img=ac_highfocus");
            assertShows("#lowFocus img=ac_lownofocus");
            tablet.swipe("vpACMainView", false);
            tablet.tap("ac_profile_4");
            assertShows("img=ac_heatfocus_choosed");

            // The earlier backward swipe left the pager one page further back, so two forward
            // swipes are needed to reach the zone buttons again.
            tablet.swipe("vpACMainView", true);
            tablet.swipe("vpACMainView", true);
            tablet.tap("Office AC");
            assertShows("#indoor_temp \"26\"");
            assertShows("#outdoor_temp \"25\"");
            assertShows("img=ac_off");
            tablet.tap("power");
            assertShows("img=ac_on");
            tablet.tap("plus");
            assertShows("#setTemp \"24\"");

            tablet.swipe("vpACMainView", true);
            tablet.tap("Hall AC");
            assertShows("#outdoor_temp \"25\"");
            tablet.tap("minus");
            assertShows("#setTemp \"20\"");
            tablet.tap("power");
            assertShows("img=ac_on");
            tablet.tap("lowFocus");
            assertShows("#lowFocus img=ac_lowfocus");
            tablet.swipe("vpACMainView", false);
            tablet.tap("ac_profile_1");
            assertShows("img=ac_coolfocus_choosed");
        } finally {
            places.stop();
        }
    }

    @Test
    public void setPointStaysWithinTheZoneLimits() {
        ACZone zone = new ACZone();
        zone.tempMinimum = 18;
        zone.tempMaximum = 28;
        zone.setTemp = 28;
        // At the maximum, 28, increaseTemp returns 28 unchanged. From 28, decreaseTemp gives 27,
        // so each call moves one degree within the limits.
        assertEquals(28, zone.increaseTemp());
        assertEquals(27, zone.decreaseTemp());
        // At the 18 minimum, decreaseTemp returns 18 instead of 17.
        zone.setTemp = 18;
        assertEquals(18, zone.decreaseTemp());
    }
}
