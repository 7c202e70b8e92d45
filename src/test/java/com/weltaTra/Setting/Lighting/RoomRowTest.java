/*
 * Adds a Study room and walks its Lighting Zone Number through the save checks: the default 0
 * clashes with Home, an empty field is not a number, 3 clashes with Garden, and 5 is accepted; the
 * room is then deleted.
 */
package com.weltaTra.Setting.Lighting;

import static com.weltaTra.Setting.SettingTest.unlocked;

import com.weltaTra.JobTest;

import org.junit.Test;

public class RoomRowTest extends JobTest {

    @Test
    public void addsARoomOnlyWithAFreeZoneNumberAndDeletesIt() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnRoomsSetting");
        assertShows("\"Garden\"");
        tablet.tap("btnAddNew");
        tablet.type("txtRoomName", "Study");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: 'Home' has the same Lighting Zone Number '0' .");
        tablet.type("txtLightingCurtainZoneNumber", "");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: Lighting Zone Number must be a number.");
        tablet.type("txtLightingCurtainZoneNumber", "3");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: Room 'Garden' has the same Lighting Zone Number '3' .");
        tablet.type("txtLightingCurtainZoneNumber", "5");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("\"Study\"");
        tablet.tap("delete_row");
        tablet.tap("btnDelete");
        assertShows("toast: Room has been deleted.");
        // The delete frame carries "5", the same value typed into the zone number field before the
        // save that went through.
        assertSent("{\"value\":\"5\",\"type\":\"delete\",\"module\":\"room\"");
    }
}
