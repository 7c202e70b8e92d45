/*
 * Decodes one complete JSON command in stages, first reading only its protocol, then its type and
 * parameter. Intercom call commands, intercom records commands and security flag commands are
 * forwarded to the registered ServicesMessageReceived listener. Any other combination is decoded
 * and then ignored, and nothing is returned to the caller.
 */
package com.weltaTra.Services;

import android.util.Log;

import com.weltaTra.Connection.JSONParser;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

/** Class for JSon command Ready indicates which CallBack to activate Notification on*/

public class ServiceJsonCommandReady {
    private static String systemJSON;
    /**
     * Set by ServiceServerConnection before it connects; while it is null, decoded commands are
     * dropped without notice.
     */
    private ServicesMessageReceived listenerOfServices;

    public ServiceJsonCommandReady() {

    }
    public void setServicesMessageReceived(ServicesMessageReceived listenerofServices) {
        this.listenerOfServices = listenerofServices;
    }

    public void selectClass(String activeString) {
        Log.d("ServiceJsonCommandReady", "SelectClass() is called");
        // The same text is parsed again at each level, each time into a more specific class, so an
        // intercom call command is parsed three times and a security flag command four times.
        JsonCommandClasses.BaseCommand base = JSONParser.gson.fromJson(activeString, JsonCommandClasses.BaseCommand.class);
        if (base.protocol == Enums.ProtocolCommand.intercom) {
            Log.d("ServiceJsonCommandReady", "Protocol --> Intercom");
            JsonCommandClasses.IntercomCommand intercom = JSONParser.gson.fromJson(activeString, JsonCommandClasses.IntercomCommand.class);
            if(intercom.type == Enums.TypeIntercom.call) {
                Log.d("ServiceJsonCommandReady", "Type --> Call");
                JsonCommandClasses.IntercomCallCommand intercomCall = JSONParser.gson.fromJson(activeString, JsonCommandClasses.IntercomCallCommand.class);
                if(listenerOfServices != null) {
                    listenerOfServices.OnIntercomCommandRecieved(intercomCall);
                }
            } else if(intercom.type == Enums.TypeIntercom.records) {
                JsonCommandClasses.IntercomRecordsCommand intercomRecords = JSONParser.gson.fromJson(activeString, JsonCommandClasses.IntercomRecordsCommand.class);
                if(listenerOfServices != null) {
                    listenerOfServices.OnIntercomCommandRecieved(intercomRecords);
                }
            }
        } else if (base.protocol == Enums.ProtocolCommand.security) {
            JsonCommandClasses.SecurityCommand security = JSONParser.gson.fromJson(activeString, JsonCommandClasses.SecurityCommand.class);
            // Only status commands whose param is flags reach the listener; other security types
            // and params end here.
            if (security.type == Enums.TypeSecurity.status) {
                JsonCommandClasses.SecurityGetCommand securityGetCommand = JSONParser.gson.fromJson(activeString, JsonCommandClasses.SecurityGetCommand.class);
                if (securityGetCommand.param == Enums.ParamSecurity.flags) {
                    JsonCommandClasses.SecurityFlagCommand securityFlagCommand = JSONParser.gson.fromJson(activeString, JsonCommandClasses.SecurityFlagCommand.class);
                    if (listenerOfServices != null) {
                        listenerOfServices.OnSecurityCommandRecieved(securityFlagCommand);
                    }
                }
            }
        }
    }
}
