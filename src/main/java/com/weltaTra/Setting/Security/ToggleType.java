/*
 * Plain holder for a toggle type's id, name and category.
 */
package com.weltaTra.Setting.Security;

public class ToggleType {

    int type_id;
    String type_name;
    String category;

    public ToggleType() {

    }

}
