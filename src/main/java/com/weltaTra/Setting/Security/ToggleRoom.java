/*
 * Holds one room's settings under a toggle: group and relay numbers, five on/off flags kept as 1
 * or 0, and two status numbers. Transient fields hold the widgets of the room's editing row.
 * takeChangesAndSave copies their current state back into the plain fields, which are the ones
 * default serialization keeps.
 */
package com.weltaTra.Setting.Security;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

public class ToggleRoom {

    int room_id;
    String room_name;
    int sys_gang_id;
    int relay_port;
    int sas_light_open_enabled;
    int sas_light_close_enabled;
    int sas_ac_open_enabled;
    int sas_ac_close_enabled;
    int sas_relay_enabled;
    int sas_status;
    int relay_status;

    transient LinearLayout layoutOfToggleRow;
    transient TextView txtToggleRoomID, spinToggleRoomGroup, spinToggleRelay, txtToggleRoomName, txtToggleRoomNameTitle;
    transient ToggleButton toggleLightOpen, toggleLightClose, toggleACOpen, toggleACClose, toggleRelayEnabled;

    transient EditText txtGroupLightStatus, txtRelayStatus;
    transient ImageButton btnDelete;
    transient TextView spinToggleRoom;

    transient boolean adding;
    transient boolean changed;

    int edit;

    /**
     * Sets every stored field to zero or empty, matching a room with all flags off.
     */
    public ToggleRoom() {
        adding = false;
        changed = false;

        room_id = 0;
        room_name = "";
        sys_gang_id = 0;
        relay_port = 0;
        sas_light_open_enabled = 0;
        sas_light_close_enabled = 0;
        sas_ac_open_enabled = 0;
        sas_ac_close_enabled = 0;
        sas_relay_enabled = 0;
        sas_status = 0;
        relay_status = 0;
    }

    void addRow() {

    }

    void editRow() {

    }

    void deleteRow() {

    }

    /**
     * Parses the group, relay and two status texts with Integer.parseInt, so non-numeric text
     * throws NumberFormatException out of the method. Fields assigned before the failing parse
     * keep their new values: a valid group with blank relay text updates only sys_gang_id. It
     * returns true whenever it completes.
     */
    boolean takeChangesAndSave() {
        sys_gang_id = Integer.parseInt(spinToggleRoomGroup.getText().toString());
        relay_port = Integer.parseInt(spinToggleRelay.getText().toString());
        if (toggleLightOpen.isChecked()) sas_light_open_enabled = 1;
        else sas_light_open_enabled = 0;
        if (toggleLightClose.isChecked()) sas_light_close_enabled = 1;
        else sas_light_close_enabled = 0;
        if (toggleACOpen.isChecked()) sas_ac_open_enabled = 1;
        else sas_ac_open_enabled = 0;
        if (toggleACClose.isChecked()) sas_ac_close_enabled = 1;
        else sas_ac_close_enabled = 0;
        if (toggleRelayEnabled.isChecked()) sas_relay_enabled = 1;
        else sas_relay_enabled = 0;
        sas_status = Integer.parseInt(txtGroupLightStatus.getText().toString());
        relay_status = Integer.parseInt(txtRelayStatus.getText().toString());

        return true;
    }
}
