package com.weltaTra.Setting;

import android.widget.Button;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A control module row of the device/door replies (keyed by control_module_name), and the
 * "Controller" menu button of SettingActivity.
 */
public class ControlModule {
    public String control_module_name;
    public String control_module;
    public String[] moduleProtocols = new String[0];
    public Button btnControlSelect;

    /**
     * Replaces moduleProtocols with the strings of the "moduleProtocol" array.
     */
    public void addModuleProtocols(JSONArray jsonProtocols) throws JSONException {
        moduleProtocols = new String[jsonProtocols.length()];
        for (int i = 0; i < jsonProtocols.length(); i++)
            moduleProtocols[i] = jsonProtocols.getString(i);
    }
}
