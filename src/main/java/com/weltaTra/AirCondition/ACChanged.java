package com.weltaTra.AirCondition;

/**
 * Interface that when inplemented allows an object to receive AC UI change notifications and execute like functions.
 */
public interface ACChanged {
    /**
     * Perform necessary refresh.
     */
    public void OnACStateChange();
}
