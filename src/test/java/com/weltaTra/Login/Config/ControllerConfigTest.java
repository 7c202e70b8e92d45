/*
 * Starts a discovery responder on this machine and points the tablet's lookup at it. It then
 * checks the version text from the update check, and that Discover lists a controller whose
 * address fills the IP field when tapped.
 */
package com.weltaTra.Login.Config;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.controller.Discovery;

public class ControllerConfigTest extends JobTest {

    @Test
    public void discoveryFillsTheControllerAddressAndUpdateShowsTheVersion() throws Exception {
        Discovery discovery = new Discovery("127.0.0.2", 5000);
        discovery.start();
        try {
            tablet.discoverOnThisMachine();
            tablet.start();
            tablet.tap("btnUpdateCheck");
            assertShows("Version 1.0");
            tablet.back();

            tablet.tap("btnIPSetting");
            tablet.tap("Discover");
            assertShows("\"IP: 127.0.0.1\"");
            tablet.tap("IP: 127.0.0.1");
            assertShows("EditText \"127.0.0.1\"");
        } finally {
            // Closed even when an assertion fails.
            discovery.close();
        }
    }
}
