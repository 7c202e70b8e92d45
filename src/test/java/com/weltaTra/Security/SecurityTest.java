/*
 * Checks arming with a wrong and a right passcode, and the refusal of a second arm while armed. It
 * then raises an intruder alarm from the controller and checks that, after disarming, the open
 * Front door keeps the system not ready until the controller closes zone 1.
 */
package com.weltaTra.Security;

import com.weltaTra.JobTest;

import org.junit.Test;

public class SecurityTest extends JobTest {

    /**
     * Each passcode action taps the button, enters the pin in the Passcode dialog and confirms it.
     */
    void pin(String button, String pin) {
        tablet.tap(button);
        tablet.type("Passcode", pin);
        tablet.tap("OK");
    }

    @Test
    public void armWithThePinThenAnAlarmThenDisarm() {
        loggedIn();
        tablet.tap("btnTabSecurity");
        assertShows("#message \"Ready to arm\"");
        pin("btnArmAway", "9999");
        assertShows("#message \"Wrong PIN\"");
        pin("btnArmAway", "1234");
        assertShows("#arming img=security_arm_away");
        assertShows("#btnSecurityStatus img=security_on_away");
        tablet.tap("btnArmStay");
        assertShows("The system is armed, please disarm it first.");
        tablet.tap("OK");

        controller.alarm();
        assertShows("#message \"Intruder alarm: Front door\"");
        assertShows("#btnSecurityStatus img=security_alarm_main_intruder");
        // The alarm also shows on the zones page, reached by swiping and left by swiping back
        // before disarming.
        tablet.swipe("vpSecurityMainView", true);
        assertShows("img=security_zones_alarm bg");
        tablet.swipe("vpSecurityMainView", false);
        pin("off", "1234");
        // the zone stays open until it is closed
        assertShows("#message \"Not ready: Front door open\"");
        pin("btnArmAway", "1234");
        assertShows("#message \"Can't arm: Front door open\"");
        controller.zone("1", false);
        assertShows("#message \"Ready to arm\"");
    }
}
