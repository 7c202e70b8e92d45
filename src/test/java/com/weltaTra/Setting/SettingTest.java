/*
 * Unlocks the settings tab with its password and shares that step with the other settings tests;
 * its own test checks that a wrong password is refused and that Apply, shown only once the tab is
 * unlocked, sends a system restart.
 */
package com.weltaTra.Setting;

import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.host.Tablet;

public class SettingTest extends JobTest {

    /** The settings tab, unlocked with the master password. */
    public static void unlock(Tablet tablet) {
        tablet.tap("btnTabSetting");
        tablet.type("txtPassword", "1234");
        tablet.tap("btnUnlockConfirm");
    }

    /** The settings tab unlocked, its home settings open. */
    public static void unlocked(Tablet tablet) {
        unlock(tablet);
        tablet.tap("btnHomeSetting");
    }

    @Test
    public void unlocksOnlyWithTheMasterPasswordAndAppliesChanges() {
        loggedIn();
        tablet.tap("btnTabSetting");
        tablet.type("txtPassword", "123");
        tablet.tap("btnUnlockConfirm");
        assertShows("Please enter the master password!");
        tablet.tap("btnOK");
        // After the message is dismissed the tab is still locked, so no Apply button is on screen.
        assertTrue(!tablet.show().contains("btnApplyChanges"));

        tablet.type("txtPassword", "1234");
        tablet.tap("btnUnlockConfirm");
        assertShows("#btnApplyChanges \"Apply\"");
        tablet.tap("btnApplyChanges");
        assertSent("{\"param\":\"restart\",\"type\":\"system\",\"protocol\":\"system\"");
    }
}
