/*
 * Drives the portrait lighting screen for Living, where room-wide on sends group 0. Picking Spots
 * in the group spinner aims the later commands at group 2, and the seek bar at 70 sends status 7.
 * The curtain buttons send up, stop and down for the whole room.
 */
package com.weltaTra.LightingCurtain;

import com.weltaTra.JobTest;

import org.junit.Test;

public class LightingTest extends JobTest {

    @Test
    public void roomAndGangSwitchedAndDimmedByReplies() {
        loggedIn();
        tablet.tap("btnTabLighting");
        tablet.swipe("vpMainView", true);
        tablet.tap("Living");
        assertShows("#light_status bg=lightning_light_main_2");
        tablet.tap("light_on");
        assertSent("\"type\":\"light\",\"zone\":\"1\",\"group\":\"0\",\"status\":\"10\"");
        assertShows("#light_status bg=lightning_light_main_10");

        tablet.tap("spinGang");
        assertShows("\"Available Groups\"");
        tablet.tap("Spots");
        assertShows("#spinGang \"Spots\"");
        tablet.tap("light_off");
        assertSent("\"zone\":\"1\",\"group\":\"2\",\"status\":\"0\"");
        assertShows("#light_status bg=lightning_light_main_0");
        tablet.seek("seekbar", 70);
        assertSent("\"zone\":\"1\",\"group\":\"2\",\"status\":\"7\"");
        assertShows("#light_status bg=lightning_light_main_7");
        tablet.tap("spinGang");
        assertShows("img=gang_spot7_selected");
        tablet.tap("All Groups");
        // With the room set to 10 and Spots then dimmed to 7, the room indicator for All Groups
        // reads 9.
        assertShows("#light_status bg=lightning_light_main_9");

        tablet.tap("curtain_on");
        tablet.tap("curtain_stop");
        tablet.tap("curtain_off");
        assertSent("\"type\":\"curtain\",\"zone\":\"1\",\"group\":\"0\",\"status\":\"up\"");
        assertSent("\"type\":\"curtain\",\"zone\":\"1\",\"group\":\"0\",\"status\":\"stop\"");
        assertSent("\"type\":\"curtain\",\"zone\":\"1\",\"group\":\"0\",\"status\":\"down\"");
    }
}
