/*
 * Holds one security zone's identity, room names and three flags (open, bypassed, alarmed), plus
 * the widgets SecurityActivity creates for its row. setState updates the flags from any thread and
 * posts a redraw to the main thread. setSecurityResources maps each flag to a lit or dimmed image.
 */
package com.weltaTra.Security;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltaTra.Global.Enums;

import weltaTra.R;

import java.util.List;

public class SecurityZone {
    public String zone_name;
    public int zone_id;
    public int zone_sys_id;
    public List<String> zone_rooms;
    public Enums.SecurityZoneType zone_type;
    public ImageButton openButton, byPassButton, alarmButton;
    public TextView zoneNameTextView;

    private boolean _open = false, _bypass = false, _alarm = false;

    public boolean open() { return this._open;}
    public boolean bypass() { return this._bypass;}
    public boolean alarm() { return this._alarm;}

    /**
     * The posted runnable reads the flags when it runs, so it shows whatever values are current
     * then. Until the row widgets exist, the null check skips the redraw; the stored flags are
     * applied when SecurityActivity later calls setSecurityResources.
     */
    public void setState(boolean newOpen, boolean newBypass, boolean newAlarm) {
        _open = newOpen;
        _bypass = newBypass;
        _alarm = newAlarm;

        SecurityActivity.runOnUI(new Runnable() {

            @Override
            public void run() {
                if (openButton != null && byPassButton != null && alarmButton != null)
                    setSecurityResources();
            }
        });


    }

    public Button zoneRoomsButton;

    /**
     * Requires all three state buttons to be non-null.
     */
    public void setSecurityResources(){

        if (_open)
            openButton.setImageResource(R.drawable.security_zones_radio);
        else
            openButton.setImageResource(R.drawable.security_zones_radio_tra);

        if (_bypass)
            byPassButton.setImageResource(R.drawable.security_zones_bypass);
        else
            byPassButton.setImageResource(R.drawable.security_zones_bypass_tra);

        if (_alarm)
            alarmButton.setImageResource(R.drawable.security_zones_alarm);
        else
            alarmButton.setImageResource(R.drawable.security_zones_alarm_tra);
    }
}
