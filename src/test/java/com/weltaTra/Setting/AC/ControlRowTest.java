/*
 * Checks the AC zone editor's refusals: a second Module-type unit beside Living AC's AC bus, an
 * Infrared unit with no unit picked, an empty AC ID, and an AC ID already used by Kitchen AC.
 * Saving AC bus again under its own name is accepted.
 */
package com.weltaTra.Setting.AC;

import static com.weltaTra.Setting.SettingTest.unlocked;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ControlRowTest extends JobTest {

    @Test
    public void refusesASecondModuleAnEmptyUnitAndATakenZoneID() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnAirConditionSetting");
        assertShows("\"Living AC\"");
        tablet.tap("Living AC");
        tablet.tap("btnAddControlUnit");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: Living AC already has a module 'AC bus', Only single unit conrol of type 'Module' is allowed.");
        tablet.tap("txtControllerType");
        tablet.tap("Infrared");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: You need to select Control Unit.");
        // Cancel and no-save drop the refused edits, so the zone keeps its single module.
        tablet.tap("btnCancel");
        tablet.tap("btnNoSave");
        // a unit saved again under its own name is no duplicate of itself
        tablet.tap("AC bus");
        tablet.tap("txtControlUnits");
        tablet.tap("AC bus");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertSent("\"unit_control_module_name\":\"AC bus\",\"edit\":1");
        assertShows("toast: AC Zone has been updated.");
        assertShows("\"Living AC\"");
        tablet.tap("Living AC");
        tablet.type("txtZoneID", "");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: AC ID Number must be a number.");
        tablet.type("txtZoneID", "2");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertShows("toast: Air Condition 'Kitchen AC' has the same AC ID Number '2' .");
    }
}
