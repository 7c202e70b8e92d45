/*
 * Covers three parts of the security settings: the general configuration with its range checks,
 * the zones with their number checks, rename, room and delete, and the extension board relays,
 * where a toggle is renamed and a room added to it must not be listed twice.
 */
package com.weltaTra.Setting.Security;

import static com.weltaTra.Setting.SettingTest.unlocked;
import static org.junit.Assert.assertEquals;

import com.weltaTra.JobTest;

import org.junit.Test;

public class SecuritySettingsTest extends JobTest {

    @Test
    public void configZonesAndTogglesAreEdited() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnSecuritySetting");
        tablet.tap("linearGeneralConfiguration");
        // the controller's values are taken as they are
        assertShows("#txtExitDelay \"10\"");
        tablet.tap("spinNotifySecondUser");
        tablet.tap("guest");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: All configuration changed successfully.");
        // The chosen user goes out as the configuration entry with id 10, its value holding the
        // user's id and name.
        assertSent("{\"id\":10,\"name\":\"notifySecondUser\",\"value\":{\"id\":\"2\",\"name\":\"guest\"}}");
        tablet.tap("linearGeneralConfiguration");
        assertShows("#txtAlarmTimeout \"3\"");
        tablet.type("txtAlarmTimeout", "61");
        tablet.type("txtExitDelay", "5");
        tablet.tap("btnConfirm");
        // Both fields are out of range here, 61 above the 60 minute maximum and 5 below the 10
        // second minimum, but only the alarm timeout message is expected, so that field is checked
        // first.
        tablet.tap("Save");
        assertShows("toast: Alarm timeout can be between 1 minute minimum and 60 minutes maximum.");
        tablet.type("txtAlarmTimeout", "60");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        // With the timeout now at 60, the exit delay of 5 is the one refused.
        assertShows("toast: Exit delay can be between 10 seconds minimum and 600 seconds maximum.");
        tablet.tap("btnCancel");

        tablet.tap("linearZones");
        assertShows("TextView \"Type: Perimeter\"");
        tablet.tap("Kitchen window");
        // an emptied port is refused before any field is taken
        tablet.type("txt_PortNum", "");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Security Zone Number, Module and Port must be numbers.");
        tablet.type("txt_PortNum", "2");
        // Port 2 now passes, so the check moves on to the zone number, which Front door already
        // uses.
        tablet.type("txtSecurityZoneNumber", "1");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Zone 'Front door' has the same Security Zone Number '1' .");
        tablet.type("txtSecurityZoneNumber", "7");
        tablet.type("txtZoneName", "Kitchen door");
        tablet.tap("btnAddZoneRoom");
        tablet.tap("Garden");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Security Zone has been updated.");
        assertShows("TextView \"Kitchen door\"");
        tablet.tap("Kitchen door");
        assertShows("#txtSecurityZoneNumber \"7\"");
        assertShows("TextView \"Garden\"");
        tablet.tap("btnCancel");
        tablet.tap("delete_row");
        tablet.tap("Delete");
        assertShows("toast: Security Zone has been deleted.");
        // After the delete, the zone list with its Perimeter zones is still shown.
        assertShows("TextView \"Type: Perimeter\"");

        tablet.tap("btnSecuritySetting");
        tablet.tap("linearExtensionBoard");
        tablet.tap("linearExtensionBoardRelays");
        assertShows("TextView \"Garden pump\"");
        tablet.tap("Garden pump");
        tablet.type("txtToggleName", "Pool pump");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Toggle has been updated.");
        assertShows("TextView \"Pool pump\"");
        // a room added to the toggle and opened again before saving stays one row
        tablet.tap("Pool pump");
        tablet.tap("btnAddToggleRoom");
        tablet.tap("spinZoneRoom");
        tablet.tap("Living");
        tablet.tap("btnConfirm");
        tablet.tap("Living");
        tablet.tap("btnConfirm");
        // Living is counted as text: split with limit -1 keeps the trailing empty part, so one
        // occurrence gives two parts and a count of 1.
        assertEquals(1, tablet.show().split("TextView \"Living\"", -1).length - 1);
    }
}
