/*
 * One device type offered under a SmartType, with the labels shown for its system, command and
 * command variable fields. addCommands parses its commands from the server's JSON into a map keyed
 * by command_id.
 */
package com.weltaTra.Setting.Automation;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartDevice {
    String                                    device_id;
    String                                    device_display;
    String                                    sys_id_label;
    String                                    command_label;
    String                                    command_var_label;
    /**
     * Kept in server order; a repeated command_id keeps its first position but takes the later
     * display text.
     */
    LinkedHashMap<String, Command> commands = new LinkedHashMap<String, Command>();
    /**
     * The map is not cleared, so repeated calls merge. A JSONException stops at the failing entry
     * and keeps the commands added before it.
     */
    void addCommands(JSONArray commandsArray) {
        try {
            for (int i = 0; i < commandsArray.length(); i++) {
                JSONObject jobj = commandsArray.optJSONObject(i);
                Command command = new Command();
                command.command_id = jobj.getString("command_id");
                command.command_display = jobj.getString("command_display");
                commands.put(command.command_id,command);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
