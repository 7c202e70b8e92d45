/*
 * One smart type, either a condition or an action kind, parsed by Automation from a type reply.
 * addDeviceTypes builds its device types, and each device type parses its own commands, giving a
 * three-level tree: SmartType, then SmartDevice, then Command.
 */
package com.weltaTra.Setting.Automation;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class       SmartType {
    String smart_id;
    String smart_display;
    String device_label;
    /**
     * Keyed by device_id in server order; a repeated id keeps its first place but holds the later
     * device.
     */
    LinkedHashMap<String, SmartDevice> device_types = new LinkedHashMap<String, SmartDevice>();

    /**
     * A JSONException ends the loop at the failing entry and keeps the earlier devices. A device
     * whose commands fail part way is still added here with the commands it parsed, since
     * addCommands catches its own errors.
     */
    void addDeviceTypes(JSONArray deviceTypesArray) {
        try {
            for (int i = 0; i < deviceTypesArray.length(); i++) {
                JSONObject jobj = deviceTypesArray.optJSONObject(i);
                SmartDevice smartDevice = new SmartDevice();
                smartDevice.device_id = jobj.getString("device_id");
                smartDevice.device_display = jobj.getString("device_display");
                smartDevice.sys_id_label = jobj.getString("sys_id_label");
                smartDevice.command_label = jobj.getString("command_label");
                smartDevice.command_var_label = jobj.getString("command_var_label");
                smartDevice.addCommands(jobj.getJSONArray("commands"));
                device_types.put(smartDevice.device_id,smartDevice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
