/*
 * Drives the intercom settings screen end to end: it edits the Gate intercom, checking that a
 * three-part IP is refused and that the saved values come back on reopening, then adds a Garage
 * intercom and deletes it, checking the toasts, the list and the delete frame sent out.
 */
package com.weltaTra.Setting.Intercom;

import static com.weltaTra.Setting.SettingTest.unlocked;

import static org.junit.Assert.assertFalse;
import com.weltaTra.JobTest;

import org.junit.Test;

public class IntercomsTest extends JobTest {

    @Test
    public void intercomIsEditedAddedAndDeleted() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnIntercomSetting");
        assertShows("TextView \"Gate\"");
        tablet.tap("Gate");
        // Only three dotted parts, so the IP check fails; its toast appears only after btnConfirm
        // and the Save choice.
        tablet.type("txtIntercomIP", "10.0.0");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Intercom IP Address is not valid");
        tablet.type("txtIntercomIP", "10.0.0.9");
        tablet.type("txtIntercomExtension", "111");
        tablet.type("txtIntercomMaxRingTime", "45");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Intercom has been updated.");
        assertShows("TextView \"Gate\"");
        tablet.tap("Gate");
        assertShows("#txtIntercomIP \"10.0.0.9\"");
        assertShows("#txtIntercomExtension \"111\"");
        assertShows("#txtIntercomMaxRingTime \"45\"");
        tablet.tap("btnCancel");

        tablet.tap("btnAddNew");
        tablet.type("txtIntercomName", "Garage");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Intercom has been added..");
        assertShows("TextView \"Garage\"");
        tablet.tap("delete_row");
        tablet.tap("Delete");
        assertShows("toast: Intercom has been deleted.");
        // A check for absence has nothing to wait on, so the screen is read only after this pause.
        tablet.waitFor(500);
        assertFalse(tablet.show().contains("Garage"));
        assertSent("\"value\":\"3\",\"type\":\"delete\",\"module\":\"intercom\"");
    }
}
