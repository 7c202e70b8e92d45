package com.weltaTra.Setting.Automation.SmartScenarioSwitches;

import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.annotations.SerializedName;

/**
 * One switch of the sas/config reply. An update sends the whole item, so everything that is not
 * a JSON key is transient.
 */
class QueryItem {

    @SerializedName("id")
    private int id;

    @SerializedName("name")
    private String name;

    @SerializedName("value")
    private String value;

    transient LinearLayout linearLayoutSingleRow;
    transient TextView txtNameRow;
    transient ToggleButton toggleButton;
    transient boolean changed;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
