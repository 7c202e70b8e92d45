/*
 * Edits the guest user: a new user without a password is refused and dropped, then the password
 * dialog's checks run, a wrong old password fails only on saving, and a second attempt with the
 * right one saves email, role and password while the user's locks are sent back unchanged.
 */
package com.weltaTra.Setting.Users;

import static com.weltaTra.Setting.SettingTest.unlock;

import com.weltaTra.JobTest;

import org.junit.Test;

public class UsersTest extends JobTest {

    @Test
    public void userIsEditedWithPasswordAndRoleAndKeepsItsLocks() {
        loggedIn();
        unlock(tablet);
        tablet.tap("btnUsersSetting");
        assertShows("TextView \"guest\"");
        tablet.tap("btnAddNew");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: You need to set User Password.");
        tablet.tap("btnCancel");
        tablet.tap("Don't Save");
        assertShows("TextView \"guest\"");
        tablet.tap("guest");
        tablet.tap("btnPassword");
        tablet.type("txtNewPassword", "secret");
        tablet.type("txtNewPasswordConfirm", "secret");
        tablet.tap("btnConfirm");
        assertShows("toast: Please enter user old password.");
        // A non-empty old password gets past the dialog; the confirm field now differs only in
        // case, which counts as a mismatch.
        tablet.type("txtOldPassword", "wrong");
        tablet.type("txtNewPasswordConfirm", "Secret");
        tablet.tap("btnConfirm");
        assertShows("toast: New passwords must match and not empty.");
        tablet.type("txtNewPasswordConfirm", "secret");
        // The first confirm closes the password dialog and the second confirms the user edit.
        tablet.tap("btnConfirm");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        // The wrong old password passed the dialog and is refused only here, at save.
        assertShows("toast: User Update ERROR.");
        assertShows("TextView \"guest\"");
        tablet.tap("guest");
        tablet.tap("btnPassword");
        tablet.type("txtOldPassword", "guest");
        tablet.type("txtNewPassword", "secret");
        tablet.type("txtNewPasswordConfirm", "secret");
        tablet.tap("btnConfirm");
        tablet.type("txtEmail", "guest@home.invalid");
        tablet.tap("spinSecurityRole");
        tablet.tap("master");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: User has been updated.");
        assertSent("\"user_email\":\"guest@home.invalid\",\"user_role\":\"master\",\"user_phone\":\"001\","
                + "\"user_newpassword\":\"secret\",\"user_oldpassword\":\"guest\"");
        // the locks the controller holds go back as they were
        assertSent("\"user_locks\":{\"rooms\":[{\"id\":4,\"name\":\"Garden\",\"locked\":true}],"
                + "\"doors\":[{\"id\":2,\"name\":\"Garage\",\"locked\":true}],\"cameras\":[]}");
    }
}
