/*
 * One scenario condition with its list of actions, parsed by Automation from the settings reply,
 * and able to send itself to the server. takeChangesAndSave sends either an add or an update,
 * depending on the adding flag. Either way it passes the whole row, actions included, to
 * DatabaseAddUpdateCommand. deleteRow sends only cond_id. The replies are handled by Automation's
 * OnSettingsCommandRecieved overloads, which toast the result and reload all rows.
 */
package com.weltaTra.Setting.Automation;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class      ConditionRow {
    int               cond_id;
    String       cond_name;
    String       smart_id;
    transient String smart_display;
    String       device_id;
    transient String device_display;
    transient String device_label;
    int        sys_id;
    String       sys_display;
    String       sys_label;
    String       command_id;
    transient String command_display;
    transient String command_label;
    String       command_var_id;
    String       command_var_display;
    String       command_var_label;
    int        active;
    /**
     * Kept in the order of the server array; duplicate entries are all kept.
     */
    LinkedList<ActionRow> actions = new LinkedList<>();           // one to many many      relation to  ActionRow
    transient boolean             adding  = false; // this attribute used to identifies this is a new row and yet have not been added
    transient boolean             changed = false; // to see if and changes happen to rows and then if a save was done then send a whole table reload

    /**
     * Appends to actions without clearing them first, so a second call on the same row doubles the
     * list. A JSONException stops at the failing entry: if entry 2 lacks a key, entries 0 and 1
     * stay added and the rest are skipped.
     */
    void addActions(JSONArray actionArray) {
        try {
            for (int i = 0; i < actionArray.length(); i++) {
                JSONObject jobj = actionArray.optJSONObject(i);
                ActionRow action = new ActionRow();
                action.cond_id = jobj.getInt("cond_id");
                action.cond_name = jobj.getString("cond_name");
                action.smart_id = jobj.getString("smart_id");
                action.smart_display = jobj.getString("smart_display");
                action.device_id = jobj.getString("device_id");
                action.device_display = jobj.getString("device_display");
                action.device_label = jobj.getString("device_label");
                action.sys_id = jobj.getInt("sys_id");
                action.sys_display = jobj.getString("sys_display");
                action.sys_label = jobj.getString("sys_label");
                action.command_id = jobj.getString("command_id");
                action.command_display = jobj.getString("command_display");
                action.command_label = jobj.getString("command_label");
                action.command_var_id = jobj.getString("command_var_id");
                action.command_var_display = jobj.getString("command_var_display");
                action.command_var_label = jobj.getString("command_var_label");
                action.action_seq = jobj.getInt("action_seq");
                action.action_delay = jobj.getInt("action_delay");
                action.active = jobj.getInt("active");
                actions.add(action);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void takeChangesAndSave() {
        // adding true sends TypeDB.add, otherwise TypeDB.update; the add/update handler chooses
        // its toast text from that type.
        if (adding) {
            addRow();
        } else {
            editRow();
        }
    }

    void editRow() {
        // The row object itself is given to the command, so its current field values and actions
        // are what gets sent.
        DatabaseAddUpdateCommand airDBCommand = new DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.smart, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(airDBCommand.jsonCommand);
    }

    void addRow()
    {
        DatabaseAddUpdateCommand airDBCommand = new DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.smart, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(airDBCommand.jsonCommand);
    }

    void deleteRow() {
        // Only the id is sent, as a string; cond_id 7 becomes "7".
        DatabaseDeleteCommand conditionDBCommand = new DatabaseDeleteCommand(Enums.ModuleDB.smart, Enums.SubModuleDB.setting, String.valueOf(cond_id));
        ServerConnection.getInstance().send(conditionDBCommand.jsonCommand);
    }
}
