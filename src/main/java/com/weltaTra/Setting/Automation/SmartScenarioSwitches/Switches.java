/*
 * Gson model of a sas config reply: the serialized fields map the reply's keys, and query holds
 * one item per switch. The transient fields are skipped by Gson in both directions. They carry the
 * edit popup's buttons and layout and the flags that ActionSwitches sets while the user edits, so
 * a freshly parsed object starts with them false, 0 or null.
 */
package com.weltaTra.Setting.Automation.SmartScenarioSwitches;

import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Switches {

    @SerializedName("protocol")
    private String protocol;

    @SerializedName("subModule")
    private String subModule;

    @SerializedName("query")
    private List<QueryItem> query;

    @SerializedName("module")
    private String module;

    @SerializedName("type")
    private String type;

    /**
     * Set by the edit code and never written to or read from JSON.
     */
    transient int edit;
    transient boolean changed;
    transient boolean adding;
    transient ImageButton btnCancel;
    transient ImageButton btnConfirm;
    transient LinearLayout scrollLayoutOfActionToggles;

    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setSubModule(String subModule) {
        this.subModule = subModule;
    }

    public String getSubModule() {
        return subModule;
    }

    public void setQuery(List<QueryItem> query) {
        this.query = query;
    }

    public List<QueryItem> getQuery() {
        return query;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getModule() {
        return module;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Lists only the serialized fields; query prints through each item's own toString.
     */
    @Override
    public String toString() {
        return
                "Switches{" +
                        "protocol = '" + protocol + '\'' +
                        ",subModule = '" + subModule + '\'' +
                        ",query = '" + query + '\'' +
                        ",module = '" + module + '\'' +
                        ",type = '" + type + '\'' +
                        "}";
    }

}
