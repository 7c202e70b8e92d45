/*
 * Renames the Garden room to Patio, changes its AC zone, deletes a gang and adds a Spot one, then
 * checks the sent zone id, the toast, and that the reopened room shows the Spot image and lists no
 * Lamps.
 */
package com.weltaTra.Setting.Lighting;

import static com.weltaTra.Setting.SettingTest.unlocked;
import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class LightingsTest extends JobTest {

    @Test
    public void editsARoomAndItsGangs() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnRoomsSetting");
        assertShows("\"Garden\"");
        tablet.tap("Garden");
        tablet.type("txtRoomName", "Patio");
        tablet.tap("txtAC_Zone");
        tablet.tap("Kitchen AC");
        tablet.tap("delete_row");
        tablet.tap("btnDelete");
        tablet.tap("btnAddLight");
        tablet.tap("Light group 2");
        tablet.tap("txtGangType");
        tablet.tap("Spot");
        assertShows("#btnGangImage bg=gang_spot10_selected");
        // The confirm-and-save pair runs twice before the room update toast is checked.
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertSent("\"db_zone_id\":2");
        assertShows("toast: Room has been updated.");
        assertShows("\"Patio\"");
        tablet.tap("Patio");
        assertShows("ImageButton bg=gang_spot10_selected");
        assertFalse(tablet.show().contains("Lamps"));
    }
}
