package com.weltaTra.Intercom;

import com.weltaTra.Global.JsonCommandClasses;

/**
 * Receives intercom call and call-record messages from the controller.
 */
public interface SendIntercomChangesToIntercom {

    void OnIntercomCallCommand(JsonCommandClasses.IntercomCallCommand message);

    void OnIntercomRecordCommand(JsonCommandClasses.IntercomRecordsCommand message);

}
