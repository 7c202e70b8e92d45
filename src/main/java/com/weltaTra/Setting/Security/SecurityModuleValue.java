/*
 * Plain holder linking a ConfigSubItem with port and module strings.
 */
package com.weltaTra.Setting.Security;

public class SecurityModuleValue {

    ConfigSubItem securityModule;
    String port;
    String module;

    public SecurityModuleValue() {

    }

}
