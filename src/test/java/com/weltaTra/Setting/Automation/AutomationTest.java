/*
 * Edits the Garden lights condition, giving it a new name and a Living room action that sets Spots
 * to 5, then saves it and deletes it. On the switches page, Night lights is turned on and saved.
 * The waits let the page's condition replies land before a row is opened or a delete waits for its
 * reply.
 */
package com.weltaTra.Setting.Automation;

import static com.weltaTra.Setting.SettingTest.unlocked;

import com.weltaTra.JobTest;

import org.junit.Test;

public class AutomationTest extends JobTest {

    @Test
    public void conditionGetsARoomThenGoesAndASwitchIsTurnedOn() {
        loggedIn();
        unlocked(tablet);
        tablet.tap("btnAutomationSetting");
        tablet.tap("linearSmartScenarios");
        assertShows("TextView \"Type: LIGHT\"");
        // each of the page's three condition replies draws the list anew and closes an open row
        tablet.waitFor(1500);
        tablet.tap("Garden lights");
        assertShows("TextView \"Lights off\"");
        tablet.type("txtConditionName", "Garden alarm");
        tablet.tap("btnAddRoom");
        tablet.tap("spinConditionRoom");
        tablet.tap("Living");
        tablet.tap("spinConditionRoomGroup");
        tablet.tap("Spots");
        tablet.tap("spinConditionGroupLightStatus");
        tablet.tap("5");
        tablet.tap("btnConfirm");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Condition has been updated.");
        assertShows("TextView \"Garden alarm\"");
        // The room and group picked by name go out as their ids, 1 for Living and 2 for Spots, and
        // the level goes out as the string "5".
        assertSent("{\"sys_room_id\":1,\"sys_gang_id\":2,\"action_id\":1,\"status\":\"5\",\"room_name\":\"Living\",\"edit\":2}");
        // the reload after the save gets three replies too; a late one ends the delete's wait
        tablet.waitFor(1500);
        tablet.tap("delete_row");
        tablet.tap("Delete");
        assertShows("toast: Condition has been deleted.");
        tablet.waitFor(1000);

        tablet.tap("btnAutomationSetting");
        tablet.tap("linearSmartScenariosSwitches");
        assertShows("TextView \"Night lights\"");
        tablet.tap("toggle_style");
        tablet.tap("btnConfirm");
        tablet.tap("Save");
        assertShows("toast: Action has been updated.");
        // The switch goes out with its id, its name and the value as the string true.
        assertSent("{\"id\":2,\"name\":\"Night lights\",\"value\":\"true\"}");
    }
}
