/*
 * Turns the "predictions" array into a list of single-entry maps, in reply order, each holding
 * that prediction's text under the key "description".
 */
package com.weltaTra.Setting.Controller.Weather;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads a Google Places autocomplete reply: one map per prediction, holding its "description".
 */
class PlaceJSONParser {

    /**
     * An empty array gives an empty list. A missing "predictions" key, or a row without
     * "description", throws JSONException, and the maps built so far are lost.
     */
    List<HashMap<String, String>> parse(JSONObject jObject) throws JSONException {
        JSONArray predictions = jObject.getJSONArray("predictions");
        List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < predictions.length(); i++) {
            HashMap<String, String> place = new HashMap<String, String>();
            place.put("description", predictions.getJSONObject(i).getString("description"));
            places.add(place);
        }
        return places;
    }
}
