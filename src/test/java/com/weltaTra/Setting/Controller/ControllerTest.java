/*
 * Saves a new SMS gateway address and password, then works the backup page. Restoring the existing
 * backup brings the old address back, taking a new backup replaces the one shown, deleting it
 * turns the status off, and a restore with no backup fails.
 */
package com.weltaTra.Setting.Controller;

import static com.weltaTra.Setting.SettingTest.unlock;

import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ControllerTest extends JobTest {

    @Test
    public void smsGatewayIsSavedAndABackupRestoredTakenAndDeleted() {
        loggedIn();
        unlock(tablet);
        tablet.tap("btnControllerSetting");
        tablet.tap("linearSMS");
        assertShows("#txtIP \"127.0.0.1\"");
        tablet.type("txtIP", "10.0.0.5");
        tablet.tap("btnEditPassword");
        tablet.type("txtNewPassword", "code");
        tablet.tap("btnConfirm");
        // A new password alone is refused; the confirm field must match it and neither may be
        // empty.
        assertShows("toast: New passwords must match and not empty.");
        tablet.type("txtNewPasswordConfirm", "code");
        tablet.tap("btnConfirm");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: SMS Settings has been updated.");
        assertSent("{\"name\":\"ip\",\"value\":\"10.0.0.5\"}");
        assertSent("{\"name\":\"password\",\"value\":\"code\"}");
        // Reopening the page shows the address read back after the save.
        tablet.tap("linearSMS");
        assertShows("#txtIP \"10.0.0.5\"");
        tablet.tap("btnCancel");

        tablet.tap("linearBackup");
        assertShows("#txtBackupDate \"2024-01-01 00:00\"");
        // that backup holds the gateway as it was
        tablet.tap("btnRestore");
        tablet.tap("Ok");
        assertShows("toast: Database backup has been restored.");
        tablet.tap("linearSMS");
        assertShows("#txtIP \"127.0.0.1\"");
        tablet.tap("btnCancel");
        tablet.tap("linearBackup");
        assertShows("#btnbackupStatus bg=status_on");
        tablet.tap("btnTake");
        tablet.tap("Ok");
        assertShows("toast: Database backup has been generated..");
        tablet.tap("linearBackup");
        assertShows("#btnbackupStatus bg=status_on");
        // The new backup's date replaces the one shown before.
        assertFalse(tablet.show().contains("2024-01-01 00:00"));
        tablet.tap("btnDelete");
        tablet.tap("Ok");
        assertShows("toast: Database backup has been deleted.");
        tablet.tap("linearBackup");
        // With the backup deleted the status shows off, and the restore below has nothing to
        // restore.
        assertShows("#btnbackupStatus bg=status_off");
        tablet.tap("btnRestore");
        tablet.tap("Ok");
        assertShows("toast: Database backup restore ERROR.");
    }
}
