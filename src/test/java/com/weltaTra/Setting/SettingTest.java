package com.weltaTra.Setting;

import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.controller.Controller;
import standin.host.Tablet;

public class SettingTest extends JobTest {

    /** The settings tab, unlocked with the master password, its home settings open. */
    public static void unlocked(Tablet tablet) {
        tablet.tap("btnTabSetting");
        tablet.type("txtPassword", "1234");
        tablet.tap("btnUnlockConfirm");
        tablet.tap("btnHomeSetting");
    }

    public static void assertSent(Controller controller, String part) {
        long end = System.currentTimeMillis() + 5000;
        while (controller.received.stream().noneMatch(m -> m.contains(part)))
            assertTrue(part + " not sent", System.currentTimeMillis() < end);
    }

    @Test
    public void unlocksOnlyWithTheMasterPasswordAndAppliesChanges() {
        loggedIn();
        tablet.tap("btnTabSetting");
        tablet.type("txtPassword", "123");
        tablet.tap("btnUnlockConfirm");
        assertShows("Please enter the master password!");
        tablet.tap("btnOK");
        assertTrue(!tablet.show().contains("btnApplyChanges"));

        tablet.type("txtPassword", "1234");
        tablet.tap("btnUnlockConfirm");
        assertShows("#btnApplyChanges \"Apply\"");
        tablet.tap("btnApplyChanges");
        assertSent(controller, "{\"param\":\"restart\",\"type\":\"system\",\"protocol\":\"system\"");
    }
}
