/*
 * Holds one air-conditioning zone's configuration and last reported state, and tells a single
 * listener whenever that state changes. The public fields are filled from outside. LinkToRoom then
 * matches the zone to cached rooms by sys_zone_id and makes each match the listener, so SetACState
 * and SetAcCurrentTemp refresh that room.
 */
package com.weltaTra.AirCondition;

import android.widget.Button;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.LightingCurtain.Room;

import java.util.Map;

public class ACZone {
    public int sys_zone_id;
    public int zone_id;
    public String zone_title;
    public String acType;
    public boolean zonelocked;
    public int tempMaximum;
    public int tempMinimum;
    /**
     * Marked transient so Java serialization and Gson skip the UI button.
     */
    public transient Button acZoneButton;

    /**
     * Only one listener is kept; setting another replaces the previous one.
     */
    ACChanged listener;
    public void setListener(ACChanged listener) {

        this.listener = listener;
    }
    int setTemp = 20;
    Enums.AcModeUniversal acMode = Enums.AcModeUniversal.cool;
    Enums.FanModeUniversal fanMode = Enums.FanModeUniversal.auto;
    Enums.FanStatusUniversal fanStatus = Enums.FanStatusUniversal.high;
    Enums.SystemStatusUniversal systemStatus = Enums.SystemStatusUniversal.off;
    String indoorTemp = "--";
    String outdoorTemp = "--";

    public int getSetTemp() {
        return setTemp;
    }
    /**
     * Returns the next setpoint without changing setTemp, clamped to tempMaximum; with a maximum
     * of 21, setTemp 20 gives 21 and setTemp 21 also gives 21.
     */
    public int increaseTemp() { if(setTemp+1>tempMaximum) return tempMaximum; else return setTemp+1; }
    /**
     * Same as increaseTemp but clamped to tempMinimum; with a minimum of 16, setTemp 16 gives 16.
     */
    public int decreaseTemp() { if(setTemp-1<tempMinimum) return tempMinimum; else return setTemp-1; }
    public Enums.AcModeUniversal getAcMode() {
        return acMode;
    }
    public Enums.FanModeUniversal getFanMode() {
        return fanMode;
    }
    public Enums.FanStatusUniversal getFanStatus() {
        return fanStatus;
    }
    public Enums.SystemStatusUniversal getSystemStatus() {
        return systemStatus;
    }

    public void SetACState(int setTemp, Enums.AcModeUniversal acMode, Enums.FanModeUniversal fanMode, Enums.FanStatusUniversal fanStatus, Enums.SystemStatusUniversal systemStatus) {
        this.setTemp = setTemp;
        this.acMode = acMode;
        this.fanMode = fanMode;
        this.fanStatus = fanStatus;
        this.systemStatus = systemStatus;
        if (listener != null) {
            listener.OnACStateChange();
        }
    }

    public String getIndoorTemp() {
        return indoorTemp;
    }

    public String getOutdoorTemp() {
        return outdoorTemp;
    }

    public void SetAcCurrentTemp(String indoor, String outside) {
        this.indoorTemp = indoor;
        this.outdoorTemp = outside;

        if (listener != null) {
            listener.OnACStateChange();
        }
    }

    /**
     * Link the AC to the rooms in the cache.
     */
    public void LinkToRoom()
    {
        ServerConnection connection = ServerConnection.getInstance();
        for (Map.Entry<Integer,Room> r : connection.cache.roomArray.entrySet()) {
            // Every room with this sys_zone_id gets acZone set, but the listener ends up as
            // whichever matching room the map yields last.
            if(r.getValue().sys_zone_id == sys_zone_id)
            {
                r.getValue().acZone = this;
                setListener(r.getValue());
            }
        }
    }
}
