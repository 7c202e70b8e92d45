/*
 * Holds one security zone's settings and rooms, and runs its edit cycle against the shared
 * ServerConnection cache. The constructor seeds a new zone from the first cached zone type and
 * security hardware entry. takeChangesAndSave calls valid to check the edit widgets against the
 * cache, then copies widget values into the fields. addRow, editRow and deleteRow send the
 * matching command to the server. Widget fields are transient, so default serialization keeps only
 * the zone data.
 */
package com.weltaTra.Setting.Security;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoneRow {

    LinkedList<ZoneRoom> zone_rooms;
    int zone_id;
    String zone_name;
    int zone_sys_id;
    String zone_type;
    ZoneSecID zone_sec_id;
    int zone_sec_port;
    int zone_sec_mod;

    transient LinearLayout linearLayoutSingleRow;
    transient TextView txtZoneIDRow, txtZoneNameTitle, txtZoneNameRow, txtZoneTypeRow;
    transient EditText txtZoneName, txtSecurityZoneNumber;
    transient EditText txt_PortNum;
    transient EditText txt_ModuleNum;
    transient ImageButton btnEdit, btnDelete, btnConfirm, btnCancel, btnAddZoneRoom;
    transient boolean adding;
    transient boolean changed;
    transient LinearLayout scrollLayoutEdit;

    transient LinearLayout scrollLayoutOfZoneRooms;
    transient TextView spinZoneType, spinSecurityModule;
    transient LinearLayout RowConditon1, RowConditon2;

    transient ArrayAdapter<String> zoneRoomArrayAdapter;

    /**
     * Needs the cached zone types and security hardware maps to be non-empty, since
     * iterator().next() throws NoSuchElementException on an empty map. Defaults come from
     * whichever entry each map's iterator yields first. zone_id is left at 0.
     */
    public ZoneRow() {
        zone_rooms = new LinkedList<>();
        adding = false;
        changed = false;

        zone_name = "New Security Zone";
        zone_sys_id = 1;
        zone_type = ServerConnection.getInstance().cache.settingActivity.security.zoneTypes.entrySet().iterator().next().getValue().type;
        zone_sec_id = new ZoneSecID();
        zone_sec_id.id = ServerConnection.getInstance().cache.settingActivity.security.securityHardwares.entrySet().iterator().next().getValue().module_id;
        zone_sec_id.name = ServerConnection.getInstance().cache.settingActivity.security.securityHardwares.entrySet().iterator().next().getValue().module_name;
        zone_sec_port = 1;
        zone_sec_mod = 1;
    }

    /**
     * Appends to zone_rooms. A missing room_id or room_name key stops the loop, keeping rooms
     * already added and only printing the exception.
     */
    void addZoneRooms(JSONArray zoneRoomsData) {
        int i;
        try {
            for (i = 0; i < zoneRoomsData.length(); i++) {
                JSONObject room = zoneRoomsData.optJSONObject(i);
                ZoneRoom r = new ZoneRoom();

                r.room_id = room.getInt("room_id");
                r.room_name =  room.getString("room_name");
                zone_rooms.add(r);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Validation runs first, so a duplicate zone number or a number, port or module that is not a
     * whole number leaves every field unchanged.
     */
    boolean takeChangesAndSave() {
        if(!valid())
            return false;
        zone_name = txtZoneName.getText().toString();
        zone_sys_id = Integer.parseInt(txtSecurityZoneNumber.getText().toString());
        // The spinner's displayed text must be a key of zoneTypes. The stored value is that
        // entry's type string, not the text shown.
        zone_type = ServerConnection.getInstance().cache.settingActivity.security.zoneTypes.get(spinZoneType.getText().toString()).type;
        // Matches the module by name, ignoring case, and updates the zone_sec_id object in place.
        // If no name matches, the previous module id and name stay.
        for(Map.Entry<Integer, SecurityHardware> i : ServerConnection.getInstance().cache.settingActivity.security.securityHardwares.entrySet()) {
            if(spinSecurityModule.getText().toString().equalsIgnoreCase(i.getValue().module_name)) {
                zone_sec_id.id = i.getValue().module_id;
                zone_sec_id.name = i.getValue().module_name;
                break;
            }
        }
        zone_sec_port = Integer.parseInt(txt_PortNum.getText().toString());
        zone_sec_mod = Integer.parseInt(txt_ModuleNum.getText().toString());
        return true;
    }

    void editRow() {
        // Sends this row as an update command with whatever its fields hold now. Nothing here
        // waits for or reads a reply.
        JsonCommandClasses.DatabaseAddUpdateCommand cmd = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.security, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(cmd.jsonCommand);
    }

    /**
     * Same as editRow but tagged as an add.
     */
    void addRow() {
        JsonCommandClasses.DatabaseAddUpdateCommand cmd = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.security, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(cmd.jsonCommand);
    }

    void deleteRow() {
        // Only the zone_id, as a string, identifies the zone to delete.
        JsonCommandClasses.DatabaseDeleteCommand cmd = new JsonCommandClasses.DatabaseDeleteCommand(Enums.ModuleDB.security, Enums.SubModuleDB.setting, String.valueOf(zone_id));
        ServerConnection.getInstance().send(cmd.jsonCommand);
    }

    // Rejects a number, port or module that is not a number, and a security zone number already
    // used by another zone, which it highlights.
    boolean valid() {
        // Clears any earlier yellow highlight first, so a field fixed since the last failed check
        // no longer shows it.
        txtSecurityZoneNumber.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        if (!Tools.tryParseInt(txtSecurityZoneNumber.getText().toString()) || !Tools.tryParseInt(txt_PortNum.getText().toString())
                || !Tools.tryParseInt(txt_ModuleNum.getText().toString())) {
            // The toast is shown through SettingActivity.runOnUI rather than directly, and the
            // method returns false without waiting for it.
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "Security Zone Number, Module and Port must be numbers.", Toast.LENGTH_LONG).show();
                }
            });
            return false;
        }
        int tmp = Integer.parseInt(txtSecurityZoneNumber.getText().toString());
        // Compares against the saved zone_sys_id of every other cached zone, skipping this one by
        // zone_id. Editing zone 5 to number 3 fails if zone 7 already has 3, while zone 5 keeping
        // its own 3 passes.
        for(Map.Entry<Integer, ZoneRow> i : ServerConnection.getInstance().cache.settingActivity.security.zoneRows.entrySet()) {
            if(i.getValue().zone_id != zone_id && i.getValue().zone_sys_id == tmp) {
                // Captured as a final local so the anonymous Runnable can use it.
                final String st = "Zone '" + i.getValue().zone_name + "' has the same Security Zone Number '" + tmp + "' .";
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), st, Toast.LENGTH_LONG).show();
                        txtSecurityZoneNumber.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                    }
                });
                return false;
            }
        }
        return true;
    }
}
