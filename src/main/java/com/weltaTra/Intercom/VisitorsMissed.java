package com.weltaTra.Intercom;

/**
 * Callback for a change in the seen state of the visitor call records.
 */
public interface VisitorsMissed {

    void OnVisitorMissedChange();

}
