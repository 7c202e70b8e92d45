package com.weltaTra;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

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
        // the app asks the weather service at each start: never the real one
        tablet.weatherOnThisMachine();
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
        // waited for first: a look at the screen takes its new toast with it
        boolean shown = tablet.waitForText(text, 15000);
        assertTrue(text + " not in\n" + tablet.show(), shown);
    }

    /** The controller got a frame holding the text. */
    protected void assertSent(String text) {
        long end = System.currentTimeMillis() + 15000;
        while (!controller.received.toString().contains(text)) {
            assertTrue(text + " not sent", System.currentTimeMillis() < end);
            tablet.waitFor(100);
        }
    }

    /** The icon above a label (door and toggle buttons have no id or text of their own). */
    protected View iconOf(String label) {
        return ((ViewGroup) tablet.find(label).getParent()).getChildAt(0);
    }
}
