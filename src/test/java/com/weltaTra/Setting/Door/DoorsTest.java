/*
 * Edits the Garage door's port and delay, refusing an empty delay, then adds a Back door and
 * deletes it. Each change is checked in the list, and the edit also in the sent message and the
 * reopened editor.
 */
package com.weltaTra.Setting.Door;

import static com.weltaTra.Setting.SettingTest.unlocked;
import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class DoorsTest extends JobTest {

    @Test
    public void editsAddsAndDeletesDoors() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnDoorSetting");
        assertShows("\"Garage\"");
        tablet.tap("Garage");
        tablet.tap("spinDoorHWPort");
        tablet.tap("3");
        // an emptied delay is refused and the editor stays open
        tablet.type("txtDoorDelayInSec", "");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: Delay must be a number.");
        tablet.type("txtDoorDelayInSec", "7");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        // Port 3 is the one picked in the spinner and delay 7 the one typed; the module fields
        // keep the door's values, which this test never changes.
        assertSent("\"control_module\":\"gc100-1\",\"module_protocol\":\"GC-Relay\",\"hardware_module\":1,\"hardware_port\":3,\"delay\":7");
        assertShows("toast: Door has been updated.");
        assertShows("\"Garage\"");
        tablet.tap("Garage");
        assertShows("#txtDoorDelayInSec \"7\"");
        tablet.tap("btnCancel");

        tablet.tap("btnAddNew");
        tablet.type("txtDoorName", "Back door");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: Door has been added..");
        assertShows("\"Back door\"");
        // The row delete asks for a confirm before the door is removed.
        tablet.tap("delete_row");
        tablet.tap("btnDelete");
        assertShows("toast: Door has been deleted.");
        assertShows("\"Garage\"");
        assertFalse(tablet.show().contains("Back door"));
    }
}
