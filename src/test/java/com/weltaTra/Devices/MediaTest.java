/*
 * Checks that, in landscape, the satellite and DVD panes map their buttons to the right command
 * params for their own deviceIDs.
 */
package com.weltaTra.Devices;

import com.weltaTra.JobTest;

import org.junit.Test;

public class MediaTest extends JobTest {

    @Test
    public void turnedToLandscapeTheSatelliteAndDvdPanesTakeTheirKeys() {
        loggedIn();
        tablet.tap("btnTabDevices");
        tablet.rotate(true);
        assertShows("#TV_address \"Living TV\"");
        tablet.tap("Sat receiver");
        assertShows("#TV_address_satelite \"Sat receiver\"");
        // The key and param arrays are parallel: the i-th tap should send the i-th param, for
        // example satellite_back sends "back". assertSent checks only containment, so the order of
        // sends is not verified.
        for (String key : new String[]{"satelite_power", "input3", "satellite_back", "select", "remote_plus_volume_satelite"})
            tablet.tap(key);
        for (String param : new String[]{"power_toggle", "input_3", "back", "enter", "vol_up"})
            assertSent("\"param\":\"" + param + "\",\"type\":\"satellite\",\"deviceID\":\"6\"");
        tablet.tap("DVD player");
        tablet.tap("input1");
        assertSent("\"param\":\"input_1\",\"type\":\"dvd\",\"deviceID\":\"8\"");
    }
}
