/*
 * Runs the movies profile, which sends scenario 3 for zone 0, and the run action on the side page,
 * which asks to apply to all rooms and sends scenario 1 for zone 0. Afterwards the lighting
 * indicator shows the level each scenario leaves, 2 and then 10.
 */
package com.weltaTra.LightingCurtain;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ProfilesTest extends JobTest {

    @Test
    public void profileRunsItsScenarioAndTheLightsFollow() {
        loggedIn();
        tablet.tap("btnTabProfiles");
        tablet.tap("movies");
        assertSent("\"type\":\"scenario\",\"zone\":\"0\",\"group\":\"3\",\"status\":\"run\"");
        tablet.tap("btnTabLighting");
        assertShows("#light_status bg=lightning_light_main_2");

        tablet.swipe("vpMainView", false);
        tablet.tap("backhome_side");
        tablet.tap("Run");
        assertShows("Apply this to all rooms?");
        tablet.tap("OK");
        assertSent("\"type\":\"scenario\",\"zone\":\"0\",\"group\":\"1\",\"status\":\"run\"");
        tablet.swipe("vpMainView", true);
        assertShows("#light_status bg=lightning_light_main_10");
    }
}
