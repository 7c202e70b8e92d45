/*
 * Holds one profile's settings and the widgets of its row. takeChangesAndSave copies the edited
 * name, control room and enable toggle into the fields, resolving the room name to an id through
 * the cached lighting rooms. editRow then sends an update command carrying this row.
 */
package com.weltaTra.Setting.Profile;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Setting.Lighting.RoomRow;

import java.util.Map;

public class ProfileRow {
    transient boolean changed = false;
    int profile_id;
    int room_id;
    int sys_profile_id;
    int sys_room_id;
    transient TextView txtProfileControlRoom;
    transient TextView spinControlRoom;
    transient ToggleButton toggleEnable;
    transient TextView txtProfileNameTitle;
    transient TextView txtProfileName;
    transient EditText txtProfileNameEdit;
    transient ImageButton btnProfileEditButton;
    String profile_name;
    boolean profile_ac_active;
    String room_name;
    boolean profile_lc_active;
    transient ImageButton btnConfirm;
    transient ImageButton btnCancel;
    transient LinearLayout linearLayoutSingleRow;

    void takeChangesAndSave() {
        profile_name = txtProfileNameEdit.getText().toString();
        room_name = spinControlRoom.getText().toString();
        // Matches the selected room name against the cached lighting rooms, ignoring case, and the
        // first match sets room_id. If nothing matches, room_id keeps its previous value.
        for (Map.Entry<Integer, RoomRow> entry : ServerConnection.getInstance().cache.settingActivity.lightings.rows.entrySet()) {
            if (room_name.equalsIgnoreCase(entry.getValue().name)){room_id = entry.getValue().id;break;}
        }
        // Only profile_lc_active is taken from the toggle, and profile_ac_active is left as it
        // was.
        profile_lc_active = toggleEnable.isChecked();
    }

    /**
     * Sends the fields as they stand, so call takeChangesAndSave first.
     */
    void editRow() {
        JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.profile, Enums.SubModuleDB.setting, this);
        ServerConnection.getInstance().send(command.jsonCommand);
    }
}
