/*
 * Holds one toggle's settings and the rooms it drives, as a list of ToggleRoom. The constructor
 * fills defaults for a new toggle, and addToggleRooms appends rooms parsed from a JSON array.
 * Transient fields hold the row and edit-panel widgets and the spinner adapters, so default
 * serialization keeps only the settings and the room list.
 */
package com.weltaTra.Setting.Security;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToggleRow {

    LinkedList<ToggleRoom> toggle_rooms;
    int toggle_id;
    int toggle_type_id;
    String name;
    int port;
    int status;
    String contact;
    boolean lock;
    int position;
    String category;

    transient LinearLayout linearLayoutSingleRow;
    transient TextView txtToggleIDRow,  txtToggleTypeRow, txtToggleNameRow;
    transient EditText txtToggleName, txtSecurityToggleNumber;
    transient TextView txtToggleNameTitle;
    transient EditText txt_PortNum;
    transient ImageButton btnEdit, btnDelete, btnConfirm, btnCancel, btnAddToggleRoom;
    transient boolean adding;
    transient boolean changed;
    transient LinearLayout scrollLayoutEdit;

    transient LinearLayout scrollLayoutOfToggleRooms;
    transient TextView spinToggleType, spinSecurityModule, spinToggleContactType;
    transient LinearLayout RowConditon1, RowConditon2;

    transient ArrayAdapter<String> toggleRoomArrayAdapter, toggleRelayArrayAdapter, toggleGangArrayAdapter;

    /**
     * Defaults for a new toggle: id 1, named "New Toggle", status 1, contact "NO", category
     * "SENSOR", unlocked.
     */
    public ToggleRow() {
        toggle_rooms = new LinkedList<>();
        adding = false;
        changed = false;

        toggle_id = 1;
        toggle_type_id = 0;
        name = "New Toggle";
        port = 0;
        status = 1;
        contact = "NO";
        lock = false;
        position = 0;
        category = "SENSOR";
    }

    /**
     * Appends to the existing list rather than replacing it, so calling twice with the same array
     * adds each room twice. Every key is read with a throwing getter, so a missing or mistyped key
     * stops the loop. Rooms already added stay, the rest are skipped, and the exception is only
     * printed.
     */
    void addToggleRooms(JSONArray toggleRoomsData) {
        int i;
        try {
            for (i = 0; i < toggleRoomsData.length(); i++) {
                JSONObject room = toggleRoomsData.optJSONObject(i);
                ToggleRoom r = new ToggleRoom();

                r.room_id = room.getInt("room_id");
                r.room_name =  room.getString("room_name");
                r.sys_gang_id =  room.getInt("sys_gang_id");
                r.relay_port =  room.getInt("relay_port");
                r.sas_light_open_enabled =  room.getInt("sas_light_open_enabled");
                r.sas_light_close_enabled =  room.getInt("sas_light_close_enabled");
                r.sas_ac_open_enabled =  room.getInt("sas_ac_open_enabled");
                r.sas_ac_close_enabled =  room.getInt("sas_ac_close_enabled");
                r.sas_relay_enabled =  room.getInt("sas_relay_enabled");
                r.sas_status =  room.getInt("sas_status");
                r.relay_status =  room.getInt("relay_status");

                toggle_rooms.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
