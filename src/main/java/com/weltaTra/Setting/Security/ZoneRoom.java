/*
 * One room assigned to a zone: its id and name, plus transient references to the widgets of its
 * list row.
 */
package com.weltaTra.Setting.Security;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ZoneRoom {

    int room_id;
    String room_name;

    transient LinearLayout layoutOfZoneRow;
    transient TextView txtZoneRoomID, txtZoneRoomName;
    transient ImageButton btnDelete;

    int edit;

    public ZoneRoom() {

    }
}
