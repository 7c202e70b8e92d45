/*
 * Holds one lighting room's data, its list of groups, and the widgets of its row and edit form.
 * addRoomGangs builds the groups from a JSON array, and each group links back to this room, whose
 * changed flag group edits also set. takeChangesAndSave runs valid() and, only when it passes,
 * copies the form into the data fields. addRow, editRow and deleteRow send a database command
 * built from this object through the shared ServerConnection.
 */
package com.weltaTra.Setting.Lighting;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.AC.ACRow;
import com.weltaTra.Setting.SettingActivity;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomRow
{
    transient LinearLayout linearLayoutSingleRow;
    transient LinearLayout scrollLayoutOfGangs;

    transient TextView roomID;
    transient TextView roomName;
    transient TextView txtRoomType;
    transient TextView txtAC_Zone;
    transient EditText txtLightingCurtainZoneNumber;
    transient TextView numOfGangs;
    transient ToggleButton toggleRoomHidden;

    transient ImageButton btnDeleteRoom;
    transient ImageButton btnAddLight;
    transient ImageButton btnEditRoom;
    transient ImageButton btnConfirm;
    transient ImageButton btnCancel;

    transient TextView txtRoomNameTitle;
    transient EditText txtRoomName;

    transient boolean adding = false;
    transient boolean changed = false;

    public int position;
    public int id;
    /**
     * Defaults for a new room: type 6, no AC zone, category 1, visible.
     */
    public String name = "New room";
    public int type_id = 6;
    public int sys_room_id;
    /**
     * takeChangesAndSave stores -1 here and in db_zone_id when "No AC" is chosen.
     */
    public int sys_zone_id = -1;
    public int db_zone_id;
    public int cat_id = 1;
    public boolean active = true;

    /**
     * Groups of this room; GangRow.valid() scans this list for duplicate group numbers.
     */
    public LinkedList<GangRow> room_gangs= new LinkedList<>();

    void addRoomGangs(JSONArray array) {
        // A missing key or wrong type throws JSONException and ends the loop, so groups read
        // before it stay in room_gangs and the rest are dropped.
        try {
            for(int i=0; i<array.length(); i++) {
                JSONObject object = array.optJSONObject(i);
                GangRow gangRow = new GangRow(this);
                gangRow.gang_id = object.getInt("gang_id");
                gangRow.gang_name = object.getString("gang_name");
                gangRow.gang_types_type_id = object.getInt("gang_types_type_id");
                gangRow.sys_gang_id = object.getInt("sys_gang_id");
                room_gangs.add(gangRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // for add or edit room
    boolean takeChangesAndSave()
    {
        // Fields are written only after valid() passes, so a rejected form leaves the room
        // unchanged.
        if(valid()) {
            //take dialog changes
            name = txtRoomName.getText().toString();
            // The type id comes from matching the label against roomTypes by name, ignoring case;
            // with no match the old type_id stays.
            for (Map.Entry<Integer, Type> n : ServerConnection.getInstance().cache.settingActivity.lightings.roomTypes.entrySet()) {
                if (txtRoomType.getText().toString().equalsIgnoreCase(n.getValue().type_name)) {
                    type_id = n.getValue().type_id;
                    break;
                }
            }
            // Parses the same text valid() has just accepted.
            sys_room_id = Integer.parseInt(txtLightingCurtainZoneNumber.getText().toString());

            // The exact "No AC" label, ignoring case, stores -1 in both zone ids. Any other label
            // is matched to an AC zone by name, and with no match both ids keep their old values.
            if (!txtAC_Zone.getText().toString().equalsIgnoreCase("No AC")) {
                for (Map.Entry<Integer, ACRow> n : ServerConnection.getInstance().cache.settingActivity.acs.rows.entrySet()) {
                    if (txtAC_Zone.getText().toString().equalsIgnoreCase(n.getValue().zone_name)) {
                        sys_zone_id = n.getValue().zone_sys_id;
                        db_zone_id = n.getValue().zone_id;
                        break;
                    }
                }
            } else {
                sys_zone_id = -1;
                db_zone_id = -1;
            }
            // The toggle is checked when the room is hidden, so active is its inverse.
            active = !toggleRoomHidden.isChecked();
            return true;
        }
        else
        {
            return false;
        }
    }

    // for edit room only
    void editRow()
    {
        // Passes this whole object to the update command and sends the command's JSON.
        JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.room, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    // for add room only
    void addRow()
    {
        JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.room, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    // delete room
    void deleteRow()
    {
        // Delete needs only the id, sent as a string.
        JsonCommandClasses.DatabaseDeleteCommand command = new JsonCommandClasses.DatabaseDeleteCommand(Enums.ModuleDB.room, Enums.SubModuleDB.setting, String.valueOf(this.id));
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    boolean valid()
    {
        txtLightingCurtainZoneNumber.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        // Unparsable text gets a toast here, unlike GangRow.valid(), which only tints the field.
        if (!Tools.tryParseInt(txtLightingCurtainZoneNumber.getText().toString())) {
            SettingActivity.runOnUI(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "Lighting Zone Number must be a number.", Toast.LENGTH_LONG).show();
                            txtLightingCurtainZoneNumber.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
            );
            return false;
        }
        final int z = Integer.parseInt(txtLightingCurtainZoneNumber.getText().toString());

        //check for 0 zone number
        if(z==0)
        {
            // Zero is refused as if it were taken by 'Home'; entering 0 shows "'Home' has the same
            // Lighting Zone Number '0' .".
            final String t;
            t = "'Home' has the same Lighting Zone Number '"+z+"' .";
            SettingActivity.runOnUI(
                    new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), t, Toast.LENGTH_LONG).show();
                            txtLightingCurtainZoneNumber.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
            );
            return false;
        }
        // check for duplicates
        for(Map.Entry n: ServerConnection.getInstance().cache.settingActivity.lightings.rows.entrySet())
        {
            RoomRow roomRow = (RoomRow)n.getValue();
            // Every room in lightings.rows is compared, and only the room with this id is skipped.
            if(roomRow.id != this.id) // if not self
            {
                if(roomRow.sys_room_id == z)
                {
                    final String t = "Room '"+ roomRow.name +"' has the same Lighting Zone Number '"+z+"' .";
                    SettingActivity.runOnUI(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), t, Toast.LENGTH_LONG).show();
                                    txtLightingCurtainZoneNumber.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                    );
                    return false;
                }
            }
        }

        return true;
    }

}
