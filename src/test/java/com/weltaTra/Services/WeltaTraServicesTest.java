package com.weltaTra.Services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class WeltaTraServicesTest extends JobTest {

    @Test
    public void callWhileTheAppIsClosedIsNotifiedAndOpensRinging() {
        // left by an earlier run: the saved login, and the service's own saved connection
        RuntimeEnvironment.getApplication().getSharedPreferences("SaveValues", 0).edit()
                .putString("LocalIP", "127.0.0.1").putString("UserName", "master").putString("Password", "1234")
                .putBoolean("AutoConnect", true).putString("ServerIP", "wss://127.0.0.1:9443").putInt("Port", 9443)
                .putInt("ConnectionTimeOut", 2000).putString("Username", "master").commit();
        tablet.restartService(WeltaTraServices.class.getName());
        tablet.waitFor(1000);
        assertEquals(1, controller.getConnections().size());

        controller.call("101");
        assertShows("notification: Intercom: Incoming Call...");
        tablet.openNotification("Incoming Call...");
        assertTrue(tablet.waitForText("screen: MainActivity", 30000));
        assertShows("#answer img=intercom_accept_active_oncall");
        assertShows("sound: doorbell");
        assertFalse(tablet.show().contains("notification:"));
        // the main screen in front stops the service: only the app's connection is left
        tablet.waitFor(500);
        assertEquals(1, controller.getConnections().size());

        tablet.home();
        tablet.waitFor(1000);
        assertEquals(2, controller.getConnections().size());
    }
}
