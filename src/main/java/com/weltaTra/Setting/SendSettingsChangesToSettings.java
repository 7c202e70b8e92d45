/*
 * Callback interface for passing commands to a settings listener: a system command with an
 * accompanying string, and database query, add-or-update and delete commands through overloads of
 * one method.
 */
package com.weltaTra.Setting;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendSettingsChangesToSettings
{
	void OnSystemCommandRecieved(JsonCommandClasses.SystemCommand systemCommand, String what);
	void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand databaseQueryCommand);
	void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand databaseAddUpdateCommand);	
	void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand databaseDeleteCommand);
	
}
