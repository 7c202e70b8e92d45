package com.weltaTra.Setting.Controller.Bridge;

import static com.weltaTra.Setting.SettingTest.unlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.JobTest;

import org.junit.Test;

public class BridgeTest extends JobTest {

    @Test
    public void bridgeSettingsAndStatusArrive() {
        loggedIn();
        unlock(tablet);
        tablet.tap("btnControllerSetting");
        tablet.tap("linearCloud");
        tablet.waitFor(1000);
        assertFalse(tablet.show().contains("Loading..."));
        Bridge bridge = ServerConnection.getInstance().cache.settingActivity.bridge;
        assertEquals("0000", bridge.bridgeID.value);
        // the status comes over the bridge protocol, not as a database reply
        assertEquals("Bridge disabled", bridge.bridgedStatus.value);
    }
}
