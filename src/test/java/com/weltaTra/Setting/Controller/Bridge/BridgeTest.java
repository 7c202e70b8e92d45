/*
 * Enables the bridge with a new ID, which is sent as two update messages, and checks that the
 * status, toggle and ID field then show the saved state. An edit left through Don't Save restores
 * the shown ID and is never sent.
 */
package com.weltaTra.Setting.Controller.Bridge;

import static com.weltaTra.Setting.SettingTest.unlock;

import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class BridgeTest extends JobTest {

    @Test
    public void bridgeIsEnabledWithANewIdAndAnEditIsDropped() {
        loggedIn();
        unlock(tablet);
        tablet.tap("btnControllerSetting");
        tablet.tap("linearCloud");
        // the status comes over the bridge protocol, not as a database reply
        assertShows("#txtBridgeStatus \"Bridge disabled\" icon=status_off");
        assertShows("#toggleBridgeEnabled \"Bridge Disabled\" unchecked");
        assertShows("#txtBridgeID \"0000\"");
        tablet.tap("toggleBridgeEnabled");
        tablet.type("txtBridgeID", "1234");
        // Typing again replaces the field, so only 4321, the last value, is saved.
        tablet.type("txtBridgeID", "4321");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Settings has been updated.");
        assertSent("{\"value\":{\"value\":\"true\"},\"type\":\"update\",\"module\":\"bridge\",\"subModule\":\"bridgeEnabled\"");
        assertSent("{\"value\":{\"value\":\"4321\"},\"type\":\"update\",\"module\":\"bridge\",\"subModule\":\"bridgeID\"");
        assertShows("#txtBridgeStatus \"Bridge connected\" icon=status_on");
        assertShows("#toggleBridgeEnabled \"Bridge Enabled\" checked");
        assertShows("#txtBridgeID \"4321\"");
        // After a save nothing is left pending, so no unsaved-changes prompt shows.
        assertFalse(tablet.show().contains("Do you want to save your changes?"));

        tablet.type("txtBridgeID", "5555");
        tablet.tap("btnCancel");
        tablet.tap("Don't Save");
        assertShows("#txtBridgeID \"4321\"");
        // The whole log of messages the controller received is searched, not just the last one.
        assertFalse(controller.received.toString().contains("5555"));
    }
}
