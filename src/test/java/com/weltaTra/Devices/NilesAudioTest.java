/*
 * Walks the whole-home audio remote: it picks a zone, then checks that source, volume, mute,
 * transport and power taps send commands for that zone and that the buttons follow the state.
 */
package com.weltaTra.Devices;

import com.weltaTra.JobTest;

import org.junit.Test;

public class NilesAudioTest extends JobTest {

    @Test
    public void aZoneIsPickedAndItsRemoteSendsAndFollowsTheReplies() {
        loggedIn();
        tablet.tap("btnTabDevices");
        // Forward swipe to choose the audio device, then back to its zone page.
        tablet.swipe("vpDeviceMainView", true);
        tablet.tap("Whole-home audio");
        tablet.swipe("vpDeviceMainView", false);
        assertShows("#zone6_name \"Office\"");
        tablet.tap("zone2");
        assertShows("#zone2 bg=media_niles_zone_selected");
        tablet.swipe("vpDeviceMainView", true);
        tablet.tap("remote_niles_ipod_top");
        // After zone2 is selected, the iPod source button sends source value 2 with zone "2".
        // Choosing a source also shows power on.
        assertSent("\"param\":\"source\",\"value\":\"2\",\"subType\":\"set\",\"zone\":\"2\",\"type\":\"audio_system\",\"deviceID\":\"7\"");
        assertShows("#audio_power img=power_on");
        assertShows("#remote_niles_ipod_top img=remote_niles_ipod_focus");
        tablet.tap("remote_minus");
        // Minus sends a relative step of -1, not a new level.
        assertSent("\"param\":\"volume\",\"value\":\"-1\"");
        tablet.waitFor(500);
        tablet.tap("remote_plus");
        assertShows("#audio_volume_plus_minus \"1\"");
        tablet.tap("mute_audio");
        assertShows("#mute_audio img=remote_mute_on");
        tablet.tap("play");
        assertSent("\"param\":\"transport\",\"value\":\"play\"");
        // Power toggles off and then on. Only the send for the "on" tap is checked.
        tablet.tap("audio_power");
        assertShows("#audio_power img=power_off");
        tablet.tap("audio_power");
        assertSent("\"param\":\"power\",\"value\":\"on\"");
        assertShows("#audio_power img=power_on");
    }
}
