package com.weltaTra.Setting.Automation.SmartScenario;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the sas/conditions reply; its query rows are the conditions.
 */
class Conditions {

    @SerializedName("query")
    private List<QueryItem> query;

    public List<QueryItem> getQuery() {
        return query;
    }
}
