/*
 * Checks the home view: rooms grouped under category headings, a room's light button sending a
 * light level and changing its image, and the curtain open button sending "up".
 */
package com.weltaTra.LightingCurtain;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;

public class HomeViewTest extends JobTest {

    /**
     * Collapsing whitespace runs into single spaces puts the screen dump on one line, so ".*" in
     * matches() can span the whole dump.
     */
    String cards() {
        return tablet.show().replaceAll("\\s+", " ");
    }

    @Test
    public void roomsByCategoryWithLightsAndCurtains() {
        loggedIn();
        assertShows("#txtRooms \"Rooms\"");
        // Rooms must appear in this order: Living under Rooms with image focus2, then Kitchen
        // under Facilities, then Garden under Gardens & Basements with its light button at focus0.
        assertTrue(cards(), cards().matches(".*\"Rooms\".*\"Living\".* img=home_grpbuttonfocus2 .*\"Facilities\".*\"Kitchen\".*"
                + "\"Gardens & Basements\".*\"Garden\" LinearLayout #lloLightAC \\S+ #ibtnHomeViewLight img=home_grpbuttonfocus0 .*"));

        tablet.tap("ibtnHomeViewLight");
        // The Garden light sends status 10 for zone 3, group 0. After 1.5 s its image suffix
        // changes from 0 to 10, matching that status.
        assertSent("\"type\":\"light\",\"zone\":\"3\",\"group\":\"0\",\"status\":\"10\"");
        tablet.waitFor(1500);
        assertTrue(cards(), cards().contains("\"Garden\" LinearLayout #lloLightAC AppCompatImageButton #ibtnHomeViewLight img=home_grpbuttonfocus10 "));

        tablet.tap("Living");
        tablet.tap("ibtnHomeViewCurtainOpen");
        assertSent("\"type\":\"curtain\",\"zone\":\"1\",\"group\":\"0\",\"status\":\"up\"");
        // 5.5 seconds after the curtain opens, its open button is no longer on screen.
        tablet.waitFor(5500);
        assertFalse(cards().contains("ibtnHomeViewCurtainOpen"));
    }
}
