/*
 * Plain data for one action attached to a condition, filled by ConditionRow.addActions from server
 * JSON. Fields marked transient are left out of Java serialization and of any JSON serializer that
 * honours that modifier.
 */
package com.weltaTra.Setting.Automation;

public class ActionRow {
    /**
     * Index of the owning condition as sent by the server; it is copied as is and not checked
     * against the parent row.
     */
    int               cond_id; // row refrance to condition
    String       cond_name;
    String       smart_id;
    transient String smart_display;
    String       device_id;
    transient String device_display;
    transient String device_label;
    int        sys_id;
    String       sys_display;
    String       sys_label;
    String       command_id;
    transient String command_display;
    transient String command_label;
    String       command_var_id;
    String       command_var_display;
    String       command_var_label;
    int       action_seq;
    int        action_delay;
    int        active;
    int               edit;
}
