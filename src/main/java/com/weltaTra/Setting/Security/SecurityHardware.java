/*
 * Plain holder for a security module's id, name and sub-protocol strings.
 */
package com.weltaTra.Setting.Security;

public class SecurityHardware {

    int module_id;
    String module_name;

    String sub_protocol_hardware;
    String sub_protocol;

    public SecurityHardware() {

    }

}
