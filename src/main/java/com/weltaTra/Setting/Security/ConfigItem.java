/*
 * One configuration entry: id, name and value, with transient label, discription and changed
 * fields.
 */
package com.weltaTra.Setting.Security;

public class ConfigItem {

    int id;
    String name;
    Object value;
    transient String label;
    transient String discription;
    transient boolean changed;

    public ConfigItem() {
        changed = false;
    }

}
