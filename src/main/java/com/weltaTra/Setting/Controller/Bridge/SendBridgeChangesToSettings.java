/*
 * Passes a bridge command and its raw JSON to a receiver.
 */
package com.weltaTra.Setting.Controller.Bridge;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendBridgeChangesToSettings {
    void OnBridgeCommand(JsonCommandClasses.BridgeCommand cmd, String json);
}
