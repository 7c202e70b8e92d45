package com.weltaTra.Security;

import com.weltaTra.Global.JsonCommandClasses;

// this interface is used to send security flag commands to security

public interface SendSecurityChangesToSecurity {
    /**
     * Called with each security flag command meant for security.
     */
    void OnSecurityCommand(JsonCommandClasses.SecurityFlagCommand securityFlagCommand);
}
