package com.weltaTra;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.controller.Controller;
import standin.host.Tablet;

/** A job run from the app's start on the tablet, against the stand-in controller on loopback. */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
    protected Controller controller;
    protected final Tablet tablet = new Tablet();

    @Before
    public void house() throws Exception {
        Controller.trust();
        controller = Controller.start(9443);
    }

    @After
    public void leave() throws Exception {
        controller.stop();
    }

    /** Every start after the first: the saved settings log in by themselves. */
    protected void loggedIn() {
        RuntimeEnvironment.getApplication().getSharedPreferences("SaveValues", 0).edit()
                .putString("LocalIP", "127.0.0.1").putString("UserName", "master").putString("Password", "1234")
                .putBoolean("AutoConnect", true).commit();
        tablet.start();
        assertTrue(tablet.waitForText("screen: MainActivity", 30000));
    }

    protected void assertShows(String text) {
        // waited for first: show() reports a toast only once
        boolean shown = tablet.waitForText(text, 5000);
        assertTrue(text + " not in\n" + tablet.show(), shown);
    }
}
