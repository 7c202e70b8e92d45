/*
 * Callback for objects that accept a JsonCommandClasses.ToggleCommand through OnToggleCommand.
 */
package com.weltaTra.Devices;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendToggleChangesToDevice {

    void OnToggleCommand(JsonCommandClasses.ToggleCommand _jsonToggleCommand);
}
