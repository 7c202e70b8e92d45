/*
 * Callback for objects that accept a JsonCommandClasses.NilesReplyCommand through OnNilesCommand.
 */
package com.weltaTra.Devices;

import com.weltaTra.Global.JsonCommandClasses;

public interface SendNilesChangesToDevice {

    void OnNilesCommand(JsonCommandClasses.NilesReplyCommand _jsonNilesReplyCommand);
}
