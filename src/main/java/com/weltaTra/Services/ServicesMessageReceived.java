/*
 * Callback interface for handing received commands to an implementer: one security flag command
 * and two intercom overloads, told apart by command type.
 */
package com.weltaTra.Services;

import com.weltaTra.Global.JsonCommandClasses;

public interface ServicesMessageReceived
{
	void OnSecurityCommandRecieved(JsonCommandClasses.SecurityFlagCommand securityFlagCommand);
	void OnIntercomCommandRecieved(JsonCommandClasses.IntercomRecordsCommand intercomCommand);
	void OnIntercomCommandRecieved(JsonCommandClasses.IntercomCallCommand intercomCallCommand);
}
