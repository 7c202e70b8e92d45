/*
 * Plain holder pairing a string id with a name.
 */
package com.weltaTra.Setting.Security;

public class ConfigSubItem {

    String id;
    String name;

    public ConfigSubItem() {
    }

}
