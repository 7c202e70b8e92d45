/*
 * Turns each JSON text message from the controller into a typed command object and hands it to one
 * MessageReceived listener. selectClass first reads only the protocol into a BaseCommand, then
 * reads the same string again with the shared JSONParser.gson into the narrower class that the
 * protocol, type, module and sub-module select. Database get replies for data, version and
 * security zones are walked key by key with org.json and built into LinkedHashMaps of model
 * objects, each keyed by one of its ids. Other database replies and the live protocol messages are
 * passed on as the Gson objects themselves. The AC and security branches deliver nothing until
 * ServerConnection's cache holds the matching zone map or security object, and the control branch
 * reads the cached device map to choose its reply class.
 */
package com.weltaTra.Connection;

import android.util.Log;

import com.weltaTra.AirCondition.ACZone;
import com.weltaTra.Devices.Device;
import com.weltaTra.Devices.Door;
import com.weltaTra.Devices.Toggle;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Intercom.Intercom;
import com.weltaTra.LightingCurtain.Category;
import com.weltaTra.LightingCurtain.Gang;
import com.weltaTra.LightingCurtain.Profile;
import com.weltaTra.LightingCurtain.Room;
import com.weltaTra.Security.SecurityZone;
import com.weltaTra.Weather.Weather;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zh.wang.android.yweathergetter4a.YahooWeather;

/**
 * JSONObject.keys() is used as a raw Iterator and each key is cast to String, which is what the
 * suppressed rawtypes and unchecked warnings cover.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class JsonCommandReady {

    private static String systemJSON;
    // Single receiver of every parsed result. Each delivery below checks it for null, so with no
    // listener set a message is still fully parsed but the result is dropped.
    private MessageReceived listener;

    // Replaces any earlier listener. Passing null silences delivery but does not stop parsing.
    public void setMessageReceived(MessageReceived messageReceived) {
        listener = messageReceived;
    }

    // Decodes one complete JSON message and routes it to exactly one listener callback, or to
    // none. A protocol with no branch, or a database get reply whose module and sub-module pair
    // has no branch, produces no callback. JSONException inside the key loops is caught, printed
    // and skipped. Exceptions from Gson, Integer.parseInt or Enum.valueOf are not JSONException,
    // so they leave this method and reach the caller.
    public void selectClass(String jsonStirng) {

        // This first pass reads only the protocol. Gson ignores JSON fields that the target class
        // lacks by default, so the same text can be read again below into a richer class.
        JsonCommandClasses.BaseCommand basecmd = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.BaseCommand.class);

        if (basecmd.protocol == Enums.ProtocolCommand.database) {

            // The second pass adds the database type: get, delete, add or update.
            JsonCommandClasses.DatabaseCommand db = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.DatabaseCommand.class);

            if (db.type == Enums.TypeDB.get) {

                // The third pass adds module, sub-module and the query payload that the get
                // branches below walk.
                JsonCommandClasses.DatabaseQueryCommand dbQuery = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.DatabaseQueryCommand.class);

                // The branches after this one need module and sub-module to match together. For
                // example, module config with sub-module data, or sub-module version with any
                // module but config, matches no branch and delivers nothing.
                if (dbQuery.subModule != Enums.SubModuleDB.data && dbQuery.subModule != Enums.SubModuleDB.version
                        && dbQuery.subModule != Enums.SubModuleDB.zones) {

                    // any other sub module is handed over as a settings reply
                    if (listener != null)
                        listener.OnSettingsCommandRecieved(dbQuery);

                } else if (dbQuery.module == Enums.ModuleDB.config && dbQuery.subModule == Enums.SubModuleDB.version) {

                    // The version reply is an array of objects. Every entry is scanned for a key
                    // named value in any letter case.
                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;
                    // Each later match overwrites this, so for [{"value":"3"},{"value":"4"}] the
                    // listener receives "4". With no matching key it stays the empty string and is
                    // passed on as it is.
                    String value = "";
                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            // If getString throws here, the stack trace is printed and value keeps
                            // what it held before.
                            try {
                                if (str.equalsIgnoreCase("value")) {
                                    value = jo.getString(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs after the whole array is scanned, so it is called exactly once per
                    // version reply, even for an empty array.
                    if (listener != null)
                        listener.OnDBVersionCheck(value);

                } else if (dbQuery.module == Enums.ModuleDB.intercom && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Intercoms are keyed by extension and kept in array order. If two entries
                    // share an extension, only the later object remains, at the position where the
                    // first one was inserted.
                    Map<String, Intercom> intercomMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        // A fresh Intercom is made for each array entry. Keys are matched ignoring
                        // case and unknown keys are ignored, so any field the entry lacks keeps
                        // the value it got when the object was constructed.
                        Intercom intercom_checker = new Intercom();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            // The try sits inside the key loop, so an unreadable value skips only
                            // that key and the rest of the object is still read.
                            try {
                                if (str.equalsIgnoreCase("id")) {
                                    intercom_checker.intercomID = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("name")) {
                                    intercom_checker.intercomName = jo.getString(str);

                                }
                                if (str.equalsIgnoreCase("ip")) {
                                    intercom_checker.intercomIP = jo.getString(str);

                                }
                                if (str.equalsIgnoreCase("extension")) {
                                    intercom_checker.intercomExtension = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("username")) {
                                    intercom_checker.intercomUserName = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("password")) {
                                    intercom_checker.intercomPassword = jo.getString(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The put happens only after all keys of the entry are read. The map key
                        // is therefore this entry's extension, or the field's constructed value if
                        // the entry has none.
                        intercomMap.put(intercom_checker.intercomExtension, intercom_checker);
                    }

                    if (listener != null)
                        listener.OnIntercomCheck(intercomMap);

                } else if (dbQuery.module == Enums.ModuleDB.room && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Rooms are keyed by sys_room_id, not by room_id. Two rooms with the same
                    // sys_room_id leave only the later one.
                    Map<Integer, Room> roomsMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    JSONArray ja2;
                    JSONObject jo2;
                    Iterator it;
                    Iterator it2;
                    String str;
                    String str2;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        // Each room fills its own room_gangs map through the nested loop below
                        // before it is stored.
                        Room room = new Room();
                        while (it.hasNext()) {

                            str = (String) it.next();

                            try {
                                if (str.equalsIgnoreCase("room_id")) {
                                    room.room_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("room_name")) {
                                    room.room_name = jo.getString(str);

                                }
                                if (str.equalsIgnoreCase("room_types_type_id")) {
                                    room.room_types_type_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("sys_room_id")) {
                                    room.sys_room_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("sys_zone_id")) {
                                    room.sys_zone_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("type_cats_cat_id")) {
                                    room.type_cats_cat_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("room_position")) {
                                    room.room_position = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("locked")) {
                                    room.roomLocked = jo.getBoolean(str);
                                }
                                if (str.equalsIgnoreCase("room_gangs")) {
                                    // A JSON null read with getString yields the text null. So
                                    // "room_gangs": null skips the gang list, and only a real
                                    // array is fetched with getJSONArray and walked. If
                                    // getJSONArray throws, the outer catch skips the rest of this
                                    // key, and gangs already added stay in the room.
                                    if (!jo.getString(str).equalsIgnoreCase("null")) {
                                        ja2 = jo.getJSONArray("room_gangs");
                                        for (int k = 0; k < ja2.length(); k++) {
                                            jo2 = ja2.optJSONObject(k);
                                            it2 = jo2.keys();
                                            // Each gang has its own per-key catch. A bad gang
                                            // field leaves that field unset, but the gang is still
                                            // added to the room.
                                            Gang gang = new Gang();
                                            while (it2.hasNext()) {
                                                str2 = (String) it2.next();
                                                try {

                                                    if (str2.equalsIgnoreCase("gang_id")) {
                                                        gang.gang_id = jo2.getInt(str2);
                                                    }
                                                    if (str2.equalsIgnoreCase("gang_name")) {
                                                        gang.gang_name = jo2.getString(str2);
                                                    }
                                                    if (str2.equalsIgnoreCase("gang_types_type_id")) {
                                                        gang.gang_types_type_id = jo2.getInt(str2);
                                                    }
                                                    if (str2.equalsIgnoreCase("sys_gang_id")) {
                                                        gang.sys_gang_id = jo2.getInt(str2);
                                                    }
                                                    if (str2.equalsIgnoreCase("locked")) {
                                                        gang.gangLocked = jo2.getBoolean(str2);
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }

                                            // Gangs are keyed by sys_gang_id inside their room,
                                            // and the room is then passed to the gang through
                                            // setListener. A duplicate sys_gang_id within one room
                                            // keeps only the later gang.
                                            room.room_gangs.put(gang.sys_gang_id, gang);
                                            gang.setListener(room);
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // The room is stored only after every key, including its gangs, has been
                        // read, so the map never holds a half-filled room during parsing.
                        roomsMap.put(room.sys_room_id, room);
                    }

                    if (listener != null)
                        listener.OnRoomCheck(roomsMap);

                } else if (dbQuery.module == Enums.ModuleDB.category && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Categories are keyed by cat_id. Only cat_id and cat_name are read, and any
                    // other key is ignored.
                    Map<Integer, Category> categoryMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        Category category = new Category();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            try {


                                if (str.equalsIgnoreCase("cat_id")) {
                                    category.cat_id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("cat_name")) {
                                    category.cat_name = jo.getString(str);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // An entry without cat_id is filed under the field's constructed value.
                        // Several such entries would overwrite one another.
                        categoryMap.put(category.cat_id, category);
                    }

                    if (listener != null)
                        listener.OnCategoryCheck(categoryMap);

                } else if (dbQuery.module == Enums.ModuleDB.profile && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Profiles are keyed by sys_profile_id. sys_room_id is stored on each profile
                    // but is not used for grouping here.
                    Map<Integer, Profile> profileMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        Profile profile = new Profile();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            try {

                                if (str.equalsIgnoreCase("sys_profile_id")) {
                                    profile.sys_profile_id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("profile_name")) {
                                    profile.profile_name = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("sys_room_id")) {
                                    profile.sys_room_id = jo.getInt(str);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        profileMap.put(profile.sys_profile_id, profile);

                    }

                    if (listener != null)
                        listener.OnProfileCheck(profileMap);

                } else if (dbQuery.module == Enums.ModuleDB.zone && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // AC zones are keyed by sys_zone_id. The acType and temperature limits are
                    // stored exactly as sent.
                    Map<Integer, ACZone> acZoneMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        ACZone zone = new ACZone();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            try {


                                if (str.equalsIgnoreCase("zone_id")) {
                                    zone.zone_id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("zone_title")) {
                                    zone.zone_title = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("sys_zone_id")) {
                                    zone.sys_zone_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("locked")) {
                                    // The flag key is locked in this module, as it is for rooms,
                                    // gangs and doors. The toggle branch reads lock instead.
                                    zone.zonelocked = jo.getBoolean(str);
                                }
                                if (str.equalsIgnoreCase("acType")) {
                                    zone.acType = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("tempMinimum")) {
                                    zone.tempMinimum = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("tempMaximum")) {
                                    zone.tempMaximum = jo.getInt(str);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // LinkToRoom is called only after every key is applied, so it works on the
                        // fully read zone rather than a partly filled one.
                        zone.LinkToRoom();
                        acZoneMap.put(zone.sys_zone_id, zone);
                    }

                    if (listener != null)
                        listener.OnACZoneCheck(acZoneMap);

                } else if (dbQuery.module == Enums.ModuleDB.door && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Doors are keyed by door_sys_id, not door_id. Unknown keys are ignored as in
                    // the other modules.
                    Map<Integer, Door> doorMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        Door door = new Door();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            try {

                                if (str.equalsIgnoreCase("door_id")) {
                                    door.door_id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("door_name")) {
                                    door.door_name = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("door_sys_id")) {
                                    door.door_sys_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("locked")) {
                                    door.doorLocked = jo.getBoolean(str);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        doorMap.put(door.door_sys_id, door);

                    }

                    if (listener != null)
                        listener.OnDoorCheck(doorMap);

                } else if (dbQuery.module == Enums.ModuleDB.toggle && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Toggles are keyed by port, not toggle_id. Two toggles sharing a port
                    // collapse into the later one, at the first one's position in the map.
                    Map<Integer, Toggle> toggleMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        Toggle toggle = new Toggle();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            try {


                                if (str.equalsIgnoreCase("toggle_id")) {
                                    toggle.id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("name")) {
                                    toggle.name = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("sleep")) {
                                    toggle.sleep = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("port")) {
                                    toggle.port = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("status")) {
                                    toggle.status = jo.getInt(str);
                                }
                                // This module reads its flag from a key named lock, not locked.
                                if (str.equalsIgnoreCase("lock")) {
                                    toggle.lock = jo.getBoolean(str);
                                }
                                if (str.equalsIgnoreCase("category")) {
                                    toggle.category = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("toggle_type_id")) {
                                    toggle.toggle_type_id = jo.getInt(str);
                                }

                                // This runs once for every key of every toggle, so the logged port
                                // is whatever has been read so far. Before the port key is reached
                                // it shows the constructed value.
                                Log.d("JsonCommandReady", "Toggle --> single toggle: " + toggle.port);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        toggleMap.put(toggle.port, toggle);

                    }

                    if (listener != null)
                        listener.OnToggleCheck(toggleMap);

                } else if (dbQuery.module == Enums.ModuleDB.security && dbQuery.subModule == Enums.SubModuleDB.zones) {

                    // Security zones come under the zones sub-module rather than data. They are
                    // keyed by zone_sys_id.
                    Map<Integer, SecurityZone> zoneMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    JSONObject jo2;
                    Iterator it;
                    Iterator it2;
                    JSONArray ja_zone;

                    String str;
                    String str2;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        SecurityZone zone = new SecurityZone();
                        // The room list is created before the keys are read so zone_rooms entries
                        // can be appended. A zone with no zone_rooms key, or with a null one,
                        // keeps an empty list.
                        zone.zone_rooms = new ArrayList<>();
                        while (it.hasNext()) {
                            str = (String) it.next();
                            try {

                                if (str.equalsIgnoreCase("zone_id")) {
                                    zone.zone_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("zone_name")) {
                                    zone.zone_name = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_sys_id")) {
                                    zone.zone_sys_id = jo.getInt(str);
                                }
                                if (str.equalsIgnoreCase("zone_type")) {
                                    // valueOf needs the exact constant name. An unknown name
                                    // throws IllegalArgumentException, which the JSONException
                                    // catch does not handle, so it leaves selectClass.
                                    zone.zone_type = Enums.SecurityZoneType.valueOf(jo.getString(str));
                                }
                                if (str.equalsIgnoreCase("zone_rooms")) {
                                    // This uses the same null-text test as room_gangs. Only each
                                    // room's room_name string is kept in order, and other keys of
                                    // a room object are ignored.
                                    if (!jo.getString(str).equalsIgnoreCase("null")) {
                                        ja_zone = jo.getJSONArray("zone_rooms");
                                        for (int k = 0; k < ja_zone.length(); k++) {
                                            jo2 = ja_zone.optJSONObject(k);
                                            it2 = jo2.keys();
                                            while (it2.hasNext()) {
                                                str2 = (String) it2.next();
                                                try {

                                                    if (str2.equalsIgnoreCase("room_name")) {
                                                        zone.zone_rooms.add(jo2.getString(str2));
                                                    }

                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                        zoneMap.put(zone.zone_sys_id, zone);

                    }

                    if (listener != null)
                        listener.OnSecurityZoneCheck(zoneMap);

                } else if (dbQuery.module == Enums.ModuleDB.device && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // Devices are keyed by device_sys_id. The cached device map that the control
                    // branch reads is looked up by an int id in the same way.
                    Map<Integer, Device> deviceMap = new LinkedHashMap<>();

                    JSONArray ja = new JSONArray(dbQuery.query);
                    JSONObject jo;
                    Iterator it;
                    String str;

                    for (int i = 0; i < ja.length(); i++) {
                        jo = ja.optJSONObject(i);
                        it = jo.keys();
                        Device device = new Device();
                        while (it.hasNext()) {
                            str = (String) it.next();

                            try {
                                if (str.equalsIgnoreCase("device_id")) {
                                    device.device_id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("device_type")) {
                                    // As with zone_type, a device_type that is not an exact
                                    // TypeDevice name throws IllegalArgumentException out of
                                    // selectClass.
                                    device.device_type = Enums.TypeDevice.valueOf(jo.getString(str));

                                }
                                if (str.equalsIgnoreCase("device_sys_id")) {
                                    device.device_sys_id = jo.getInt(str);

                                }
                                if (str.equalsIgnoreCase("device_name")) {
                                    device.device_name = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("device_brand")) {
                                    device.device_brand = jo.getString(str);
                                }
                                // The image and zone name fields are copied as plain strings,
                                // without checks.
                                if (str.equalsIgnoreCase("source_img3")) {
                                    device.source_img3 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("source_img4")) {
                                    device.source_img4 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("source_img5")) {
                                    device.source_img5 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("source_img6")) {
                                    device.source_img6 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_name1")) {
                                    device.zone_name1 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_name2")) {
                                    device.zone_name2 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_name3")) {
                                    device.zone_name3 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_name4")) {
                                    device.zone_name4 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_name5")) {
                                    device.zone_name5 = jo.getString(str);
                                }
                                if (str.equalsIgnoreCase("zone_name6")) {
                                    device.zone_name6 = jo.getString(str);
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        // initialize is called only after every key has been applied, so it sees
                        // the fully read device.
                        device.initialize();

                        deviceMap.put(device.device_sys_id, device);

                    }

                    if (listener != null)
                        listener.OnDeviceCheck(deviceMap);

                } else if (dbQuery.module == Enums.ModuleDB.weather && dbQuery.subModule == Enums.SubModuleDB.data) {

                    // weather_data starts with the defaults and takes the controller's values
                    Weather weather_data = new Weather();

                    // Unlike the other modules, one try wraps the whole loop. The first failing
                    // read ends parsing, and OnWeatherCheck is not called for this reply.
                    try {

                        JSONArray ja = new JSONArray(dbQuery.query);
                        JSONObject jo;

                        // Each entry is a name and value pair. Only location, unit, search_mode
                        // and interval are recognised, and other names are skipped. A later pair
                        // with the same name overwrites an earlier one; for example, intervals 30
                        // then 60 leave 60.
                        for (int i = 0; i < ja.length(); i++) {
                            jo = ja.optJSONObject(i);

                            // getString("name") throws on an entry without a name key, and that
                            // ends the whole weather parse through the catch below.
                            if (jo.getString("name").equalsIgnoreCase("location")) {
                                weather_data.location = jo.getString("value");
                            } else if (jo.getString("name").equalsIgnoreCase("unit")) {
                                // unit and search_mode must match YahooWeather constant names
                                // exactly. An unknown name throws IllegalArgumentException, which
                                // this catch does not handle.
                                weather_data.unit = YahooWeather.UNIT.valueOf(jo.getString("value"));
                            } else if (jo.getString("name").equalsIgnoreCase("search_mode")) {
                                weather_data.search_mode = YahooWeather.SEARCH_MODE.valueOf(jo.getString("value"));
                            } else if (jo.getString("name").equalsIgnoreCase("interval")) {
                                weather_data.interval = jo.getInt("value");
                            }

                        }

                        // This is reached only when every entry parsed. Fields never named keep
                        // the defaults from the Weather constructor.
                        if (listener != null)
                            listener.OnWeatherCheck(weather_data);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (db.type == Enums.TypeDB.delete) {

                // Delete replies are parsed into DatabaseDeleteCommand and passed to the same
                // settings callback as get replies with an unmatched sub-module.
                JsonCommandClasses.DatabaseDeleteCommand dbDelete = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.DatabaseDeleteCommand.class);

                if (listener != null)
                    listener.OnSettingsCommandRecieved(dbDelete);

            } else if (db.type == Enums.TypeDB.add || db.type == Enums.TypeDB.update) {

                // add and update share one class and one callback. Both arrive as
                // DatabaseAddUpdateCommand with their type field still set.
                JsonCommandClasses.DatabaseAddUpdateCommand dbAddUpdate = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.DatabaseAddUpdateCommand.class);

                if (listener != null)
                    listener.OnSettingsCommandRecieved(dbAddUpdate);
            }

        } else if (basecmd.protocol == Enums.ProtocolCommand.bridge) {

            // Bridge replies are delivered with the raw JSON string alongside the parsed object.
            JsonCommandClasses.BridgeCommand bridge = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.BridgeCommand.class);
            if (listener != null)
                listener.OnBridgeCommandRecieved(bridge, jsonStirng);

        } else if (basecmd.protocol == Enums.ProtocolCommand.system) {

            // System replies also carry the raw string, unlike most other protocols, which pass
            // only the parsed object.
            JsonCommandClasses.SystemCommand system = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.SystemCommand.class);
            if (listener != null)
                listener.OnSystemCommandRecieved(system, jsonStirng);

        } else if (basecmd.protocol == Enums.ProtocolCommand.hmm) {

            // The hmm protocol is parsed as HMMSolaceCommand and goes to the lighting and curtain
            // callback.
            JsonCommandClasses.HMMSolaceCommand hmm_solace = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.HMMSolaceCommand.class);
            if (listener != null)
                listener.OnLightCurtainCommandRecieved(hmm_solace);

        } else if (basecmd.protocol == Enums.ProtocolCommand.toggle) {

            // Toggle replies pass straight through, with no lookup in the cache.
            JsonCommandClasses.ToggleCommand toggle = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.ToggleCommand.class);
            if (listener != null)
                listener.OnToggleCommandRecieved(toggle);

        } else if (basecmd.protocol == Enums.ProtocolCommand.ac) {

            // This stays null when the cache has no zone map or no zone under this number, and
            // then the AC reply is dropped without a callback.
            ACZone zone_checker = null;
            JsonCommandClasses.ACCommand ac = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.ACCommand.class);

            if (ServerConnection.getInstance().cache.acZoneArray != null) {
                // ac.zone holds the zone number as a string. For example, "3" looks up key 3. A
                // non-numeric value throws NumberFormatException out of selectClass.
                zone_checker = ServerConnection.getInstance().cache.acZoneArray.get(Integer.parseInt(ac.zone));
            }
            if (zone_checker != null) {
                // The cached zone's acType picks the reply class, and matching ignores case. Any
                // type other than carrierAC, honeywellAC or tr60AC delivers nothing.
                if (zone_checker.acType.equalsIgnoreCase("carrierAC")) {

                    JsonCommandClasses.ACCarrierCommand ac_carrier = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.ACCarrierCommand.class);
                    if (listener != null)
                        listener.OnACCommandRecieved(ac_carrier);
                } else if (zone_checker.acType.equalsIgnoreCase("honeywellAC")) {

                    JsonCommandClasses.ACHoneywellCommand ac_honeywell = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.ACHoneywellCommand.class);
                    if (listener != null)
                        listener.OnACCommandRecieved(ac_honeywell);
                } else if (zone_checker.acType.equalsIgnoreCase("tr60AC")) {

                    JsonCommandClasses.ACTR60Command ac_tr60 = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.ACTR60Command.class);
                    if (listener != null)
                        listener.OnACCommandRecieved(ac_tr60);
                }
            }

        } else if (basecmd.protocol == Enums.ProtocolCommand.security) {

            JsonCommandClasses.SecurityCommand security = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.SecurityCommand.class);
            // Security replies are dropped until the cache's security object exists, whatever
            // their type.
            if (ServerConnection.getInstance().cache.security != null) {

                // Only status replies are routed. Within them the param chooses between the flags
                // class and the zones class, and any other param or type is dropped.
                if (security.type == Enums.TypeSecurity.status) {

                    JsonCommandClasses.SecurityGetCommand security_get = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.SecurityGetCommand.class);
                    if (security_get.param == Enums.ParamSecurity.flags) {

                        JsonCommandClasses.SecurityFlagCommand security_flag = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.SecurityFlagCommand.class);
                        if (listener != null)
                            listener.OnSecurityCommandRecieved(security_flag);
                    } else if (security_get.param == Enums.ParamSecurity.zones) {

                        JsonCommandClasses.SecurityElementCommand security_element = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.SecurityElementCommand.class);
                        if (listener != null)
                            listener.OnSecurityCommandRecieved(security_element);
                    }
                }
            }

        } else if (basecmd.protocol == Enums.ProtocolCommand.intercom) {

            // The intercom type chooses the reply class. Only call and records are delivered, and
            // other types are parsed but dropped.
            JsonCommandClasses.IntercomCommand intercom = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.IntercomCommand.class);
            if (intercom.type == Enums.TypeIntercom.call) {
                JsonCommandClasses.IntercomCallCommand intercom_call = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.IntercomCallCommand.class);

                if (listener != null)
                    listener.OnIntercomCommandRecieved(intercom_call);

            } else if (intercom.type == Enums.TypeIntercom.records) {
                JsonCommandClasses.IntercomRecordsCommand intercom_records = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.IntercomRecordsCommand.class);
                if (listener != null) {
                    listener.OnIntercomCommandRecieved(intercom_records);
                    // The log line is written only when a listener was present to receive the
                    // records.
                    Log.d("JsonCommandReady", " Enums.TypeIntercom.records " + listener);
                }
            }

        } else if (basecmd.protocol == Enums.ProtocolCommand.control) {

            JsonCommandClasses.DeviceControlCommand device = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.DeviceControlCommand.class);
            // deviceID is parsed to an int and used as the key into the cached device map. A
            // non-numeric id throws NumberFormatException, and an unknown id gives null, which
            // falls to the generic reply below.
            Device device_checker = ServerConnection.getInstance().cache.deviceArray.get(Integer.parseInt(device.deviceID));

            // Only a cached audio_system whose brand equals Niles Audio, ignoring case, is read
            // again as NilesReplyCommand. Every other case, including an unknown device, passes on
            // the DeviceControlCommand already parsed.
            if (device_checker != null && device_checker.device_type == Enums.TypeDevice.audio_system && device_checker.device_brand.equalsIgnoreCase("Niles Audio")) {
                JsonCommandClasses.NilesReplyCommand reply = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.NilesReplyCommand.class);
                if (listener != null)
                    listener.OnDeviceCommandRecieved(reply);
            } else {

                if (listener != null)
                    listener.OnDeviceCommandRecieved(device);
            }

        } else if (basecmd.protocol == Enums.ProtocolCommand.audio) {

            // Every audio-protocol message is read as AudioToneCommand, with no check of its type.
            JsonCommandClasses.AudioToneCommand tone = JSONParser.gson.fromJson(jsonStirng, JsonCommandClasses.AudioToneCommand.class);
            if (listener != null)
                listener.OnAudioCommandRecieved(tone);
        }
    }
}
