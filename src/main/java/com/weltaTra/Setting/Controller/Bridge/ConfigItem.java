package com.weltaTra.Setting.Controller.Bridge;

import com.weltaTra.Setting.SettingChanged;

/**
 * One setting item. Gson skips transient fields, so only value is serialized.
 */
public class ConfigItem {
    String value;
    transient String discription;
    transient String defaultValue;
    transient boolean changed = false;
    transient String label;
    private transient SettingChanged listerner;
    void setListerner(SettingChanged ob){
        this.listerner = ob;
    }
    void setValue(String value){
        // This compares contents, so an equal string held in a different object does not count as
        // a change.
        if(this.value == null ? value != null : !this.value.equals(value)){
            this.value = value; changed =true;
            if(listerner != null)listerner.onSettingChanged();
        }
    }
}
