/*
 * Callback contract for whoever consumes the server connection. The Check methods hand over whole
 * cached collections, keyed by integer id except intercoms, which are keyed by string. The
 * Recieved methods each deliver one decoded command, overloaded by command class.
 */
package com.weltaTra.Connection;

import com.weltaTra.AirCondition.ACZone;
import com.weltaTra.Devices.Device;
import com.weltaTra.Devices.Door;
import com.weltaTra.Devices.Toggle;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Intercom.Intercom;
import com.weltaTra.LightingCurtain.Category;
import com.weltaTra.LightingCurtain.Profile;
import com.weltaTra.LightingCurtain.Room;
import com.weltaTra.Security.SecurityZone;
import com.weltaTra.Weather.Weather;

import java.util.Map;

public interface MessageReceived {
    //Collection check commands
    public void OnDeviceCheck(Map<Integer, Device> deviceArray);
    public void OnRoomCheck(Map<Integer, Room> roomArray);
    public void OnCategoryCheck(Map<Integer, Category> categoryArray);
    public void OnProfileCheck(Map<Integer, Profile> profileArray);
    public void OnToggleCheck(Map<Integer, Toggle> toggleArray);
    public void OnDoorCheck(Map<Integer, Door> doorArray);
    public void OnIntercomCheck(Map<String, Intercom> intercomArray);
    public void OnSecurityZoneCheck(Map<Integer, SecurityZone> securityZoneArray);
    /**
     * Weather arrives as one object, not a map, despite the parameter name.
     */
    public void OnWeatherCheck(Weather weatherArray);
    public void OnACZoneCheck(Map<Integer, ACZone> acZoneArray);
    /**
     * Receives only the version string, not a collection.
     */
    public void OnDBVersionCheck(String dbVersion);


    //Command Received
    public void OnBridgeCommandRecieved(JsonCommandClasses.BridgeCommand jsonCommand, String subProtocolClientMAC);
    /**
     * Two overloads share this name and are chosen by the command's compile-time type, so an
     * implementer must handle both.
     */
    public void OnDeviceCommandRecieved(JsonCommandClasses.DeviceControlCommand jsonCommand);
    public void OnDeviceCommandRecieved(JsonCommandClasses.NilesReplyCommand jsonCommand);
    public void OnLightCurtainCommandRecieved(JsonCommandClasses.HMMSolaceCommand jsonCommand);
    /**
     * Three settings overloads cover add or update, delete and query commands.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand jsonCommand);
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand jsonCommand);
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand jsonCommand);
    public void OnToggleCommandRecieved(JsonCommandClasses.ToggleCommand jsonCommand);
    public void OnIntercomCommandRecieved(JsonCommandClasses.IntercomCallCommand intercomCommand);
    public void OnIntercomCommandRecieved(JsonCommandClasses.IntercomRecordsCommand ic); //When intercom records callback
    /**
     * Each AC command class has its own overload under the same name.
     */
    public void OnACCommandRecieved(JsonCommandClasses.ACTR60Command jsonCommand);
    public void OnACCommandRecieved(JsonCommandClasses.ACCarrierCommand jsonCommand);
    public void OnACCommandRecieved(JsonCommandClasses.ACHoneywellCommand jsonCommand);
    /**
     * Security element and flag commands share a name but are separate overloads.
     */
    public void OnSecurityCommandRecieved(JsonCommandClasses.SecurityElementCommand sec);
    public void OnSecurityCommandRecieved(JsonCommandClasses.SecurityFlagCommand sfc);
    public void OnAudioCommandRecieved(JsonCommandClasses.AudioToneCommand sfc);
    public void OnSystemCommandRecieved(JsonCommandClasses.SystemCommand jsonCommand, String subProtocolClientMAC);
}
