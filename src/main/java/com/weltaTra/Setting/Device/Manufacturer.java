package com.weltaTra.Setting.Device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A manufacturer of the manufacturer reply and the code sets of its codesets reply.
 */
class Manufacturer {
    String manufacturer;
    String[] codesets = new String[0];

    /**
     * Replaces codesets with one entry per row: the row's "codeset" value, or the row itself when
     * it is a plain value. Numbers are written as whole numbers, so 12.0 from Gson gives "12".
     */
    void addCodesets(JSONArray rows) throws JSONException {
        codesets = new String[rows.length()];
        for (int i = 0; i < rows.length(); i++) {
            Object codeset = rows.get(i);
            if (codeset instanceof JSONObject)
                codeset = ((JSONObject) codeset).get("codeset");
            if (codeset instanceof Number)
                codeset = ((Number) codeset).intValue();
            codesets[i] = codeset.toString();
        }
    }
}
