/*
 * Drives the lighting screen on a landscape tablet layout, where Living's gang row starts at level
 * 5. The Spots slider at 30 sends status 3 for zone 1, group 2, and the room-wide on button and
 * vertical slider send group 0. Each change shows in the gang image and in the main light
 * indicator.
 */
package com.weltaTra.LightingCurtain;

import com.weltaTra.JobTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class LightingLandscapeTest extends JobTest {

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void gangRowsSwitchedAndDimmedByReplies() {
        loggedIn();
        tablet.tap("btnTabLighting");
        assertShows("#missedVisitorInfo \"Living\"");
        tablet.tap("Living");
        assertShows("#seenImage img=gang_spot5");
        tablet.seek("Spots", 30);
        assertSent("\"type\":\"light\",\"zone\":\"1\",\"group\":\"2\",\"status\":\"3\"");
        assertShows("#seenImage img=gang_spot3");
        assertShows("#light_status bg=lightning_light_main_3");

        tablet.tap("light_on");
        assertSent("\"zone\":\"1\",\"group\":\"0\",\"status\":\"10\"");
        assertShows("#seenImage img=gang_spot10");
        assertShows("#light_status bg=lightning_light_main_10");
        tablet.seek("verticalSeekBar", 40);
        assertSent("\"zone\":\"1\",\"group\":\"0\",\"status\":\"4\"");
        assertShows("#seenImage img=gang_ceiling4");
        assertShows("#light_status bg=lightning_light_main_4");
    }
}
