/*
 * Renames the Kitchen AC zone and gives it an infrared control unit. With no AC device yet, the
 * add-device wizard opens with its type fixed to air conditioner. The new Split unit, saved with
 * the wizard's defaults, becomes the zone's control unit and goes out with the zone's save.
 */
package com.weltaTra.Setting.AC;

import static com.weltaTra.Setting.SettingTest.unlocked;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ACsTest extends JobTest {

    @Test
    public void givesAZoneAnInfraredUnitMadeOnTheSpot() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnAirConditionSetting");
        assertShows("\"Kitchen AC\"");
        tablet.tap("Kitchen AC");
        tablet.type("txtZoneName", "Cooking");
        tablet.tap("btnAddControlUnit");
        tablet.tap("txtControllerType");
        tablet.tap("Infrared");
        // The toast comes from choosing Infrared while no AC device exists; the add button that
        // follows starts the wizard from here.
        assertShows("toast: No AC devices found please add first.");
        tablet.tap("btnAddNewType");
        assertShows("#spinDeviceType \"Air conditioner\" disabled");
        tablet.type("txtDeviceNameDialog", "Split unit");
        tablet.tap("btnConfirmNext");
        tablet.tap("btnConfirmNext");
        assertShows("#spinManufacturer \"Carrier\"");
        tablet.tap("btnConfirmNext");
        assertShows("#spinCodeSet \"1\"");
        tablet.tap("btnConfirmNext");
        tablet.tap("btnSave");
        assertShows("#txtControlUnits \"Split unit\"");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        tablet.tap("btnConfirm");
        tablet.tap("btnSave");
        assertSent("\"unit_control_module_type\":\"device\",\"unit_control_module_name\":\"Split unit\",\"edit\":2");
        assertShows("toast: AC Zone has been updated.");
        assertShows("\"Cooking\"");
        tablet.tap("Cooking");
        assertShows("TextView \"Type: Infrared\"");
    }
}
