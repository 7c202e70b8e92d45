/*
 * Callback that receives a device control command meant for doors.
 */
package com.weltaTra.Devices;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendDoorChangesToDoors {
    void OnDoorCommand(JsonCommandClasses.DeviceControlCommand deviceControlCommand);
}
