/*
 * Checks the TV remote: that power, port and input taps update the selected port and power image,
 * and that navigation, volume and channel keys send their params with type "tv".
 */
package com.weltaTra.Devices;

import com.weltaTra.JobTest;

import org.junit.Test;

public class TVTest extends JobTest {

    @Test
    public void keysAndInputsGoOutPowerAndInputComeBack() {
        loggedIn();
        tablet.tap("btnTabDevices");
        assertShows("#TV_address \"Living TV\"");
        // a port button before any input is known sends nothing
        tablet.tap("one");
        tablet.tap("power");
        assertSent("\"param\":\"power_on\",\"type\":\"tv\",\"deviceID\":\"4\"");
        assertShows("#power img=remote_on");
        // After power on, port one shows selected. Each later input tap moves the selection, to
        // two after hdmi and to three after remote_living_switch.
        assertShows("#one \"1\" selected");
        tablet.tap("hdmi");
        assertShows("#two \"2\" selected");
        tablet.tap("remote_living_switch");
        assertShows("#three \"3\" selected");
        // The key and param arrays are parallel, and each param is matched only together with type
        // "tv", not deviceID.
        for (String key : new String[]{"remote_plus_tv", "remote_minus_volume", "mute", "up", "tv_select"})
            tablet.tap(key);
        for (String param : new String[]{"ch_up", "vol_down", "mute_toggle", "up", "enter"})
            assertSent("\"param\":\"" + param + "\",\"type\":\"tv\"");
        tablet.tap("power");
        assertShows("#power img=remote_off");
    }
}
