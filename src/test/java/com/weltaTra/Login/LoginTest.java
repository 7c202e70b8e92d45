/*
 * Follows a first start with nothing saved, where login checks the username, then the password,
 * then asks for a controller IP. Only with an IP set does the controller answer, rejecting the
 * wrong password and accepting 1234.
 */
package com.weltaTra.Login;

import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.junit.Test;

public class LoginTest extends JobTest {

    @Test
    public void firstStartAsksForEverythingThenLogsIn() {
        tablet.start();
        tablet.tap("btnLogin");
        assertShows("error=\"Username is required!\"");
        tablet.type("userField", "master");
        tablet.tap("btnLogin");
        assertShows("error=\"Password is required!\"");
        tablet.type("passwordField", "wrong");
        tablet.tap("btnLogin");
        assertShows("Please write Controller IP");
        tablet.tap("Open Settings!");
        tablet.type("Controller IP", "127.0.0.1");
        tablet.tap("Save");
        tablet.tap("btnLogin");
        assertShows("Connection failed, Wrong Username or Password");

        tablet.type("passwordField", "1234");
        tablet.tap("btnLogin");
        // The main screen is awaited for up to 30000 ms rather than asserted at once.
        assertTrue(tablet.waitForText("screen: MainActivity", 30000));
        assertShows("#btnConnection img=solace_logo_connected");
        assertShows("#btnTabSetting \"Settings\"");
    }
}
