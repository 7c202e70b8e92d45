package com.weltaTra.Setting.Module;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A row of the module/protocol reply, keyed by protocol_key in Modules.moduleProtocols.
 */
class ModuleProtocol {
    String protocol_name;
    String protocol_key;
    String[] subProtocol = new String[0];

    /**
     * Replaces subProtocol with the strings of the "subProtocol" array.
     */
    void addSubProtocol(JSONArray jsonSubProtocols) throws JSONException {
        subProtocol = new String[jsonSubProtocols.length()];
        for (int i = 0; i < jsonSubProtocols.length(); i++)
            subProtocol[i] = jsonSubProtocols.getString(i);
    }
}
