package com.weltaTra.AirCondition;

import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

/**
 * Interface that when inplemented allows an object to receive AC change notifications from another object and execute like functions.
 */
public interface SendACChangesToAC {
    /**
     * Perform necessary logic when notified by another object.
     */
    public void OnACCommand(JsonCommandClasses.ACCommand jsonCommand, Enums.SubProtocol subProtocol);
}
