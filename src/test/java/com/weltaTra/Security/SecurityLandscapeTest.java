/*
 * On a landscape layout, once the zone list has shown, the arm-stay button with passcode 1234 sets
 * the arming image to stay.
 */
package com.weltaTra.Security;

import com.weltaTra.JobTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class SecurityLandscapeTest extends JobTest {

    @Test
    @Config(qualifiers = "land")
    public void landscapeArmsStay() {
        loggedIn();
        tablet.tap("btnTabSecurity");
        assertShows("\"Hall motion\"");
        tablet.tap("btnArmStay");
        tablet.type("Passcode", "1234");
        tablet.tap("OK");
        assertShows("#arming img=security_arm_stay");
    }
}
