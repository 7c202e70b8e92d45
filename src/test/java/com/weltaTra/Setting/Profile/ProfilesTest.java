/*
 * Opens the enabled Night profile, renames it Bedtime, disables it and sets Kitchen as its control
 * room, then checks the saved frame, the list's control room line, and that the reopened profile
 * shows as disabled.
 */
package com.weltaTra.Setting.Profile;

import static com.weltaTra.Setting.SettingTest.unlocked;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ProfilesTest extends JobTest {

    @Test
    public void renamesAProfileAndSetsWhatItDrives() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnProfilesSetting");
        assertShows("\"Night\"");
        tablet.tap("Night");
        assertShows("#toggleEnable \"Enabled\" checked");
        tablet.type("txtProfileName", "Bedtime");
        // Tapping the toggle flips it from the enabled, checked state asserted above.
        tablet.tap("toggleEnable");
        tablet.tap("spinControlRoom");
        tablet.tap("Kitchen");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertSent("\"room_id\":3,\"sys_profile_id\":4,\"sys_room_id\":0,\"profile_name\":\"Bedtime\",\"profile_ac_active\":false,\"room_name\":\"Kitchen\",\"profile_lc_active\":false}");
        assertShows("toast: Profile has been updated.");
        assertShows("\"Control room: Kitchen\"");
        tablet.tap("Bedtime");
        assertShows("#toggleEnable \"Disabled\" unchecked");
    }
}
