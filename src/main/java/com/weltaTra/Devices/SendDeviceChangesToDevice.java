/*
 * Callback that receives a device control command for a device.
 */
package com.weltaTra.Devices;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendDeviceChangesToDevice {
    void OnDeviceCommand(JsonCommandClasses.DeviceControlCommand deviceControlCommand);
}
