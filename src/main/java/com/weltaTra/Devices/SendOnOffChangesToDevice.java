/*
 * Callback for objects that accept a JsonCommandClasses.DeviceControlCommand through
 * OnOnOffCommand.
 */
package com.weltaTra.Devices;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendOnOffChangesToDevice {

    void OnOnOffCommand(JsonCommandClasses.DeviceControlCommand _jsonOnOffCommand);
}
