/*
 * Holds one controllable device as set in its public fields and, through initialize, creates the
 * single state object that matches its type and brand, passing itself as that object's parent. For
 * Niles audio devices, setNileAudioResourcesBackground copies the six zone names and the source
 * image suffixes for zones 3 to 6 into views held by niles_state, so initialize and the binding of
 * those views must come first.
 */
package com.weltaTra.Devices;

import android.widget.Button;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;

import java.util.Map;

public class Device {
    public int device_id;
    public int device_sys_id;
    public Enums.TypeDevice device_type;
    public String device_brand;
    public String device_name;
    public Map<Integer,Door> door_state_array;
    public Map<Integer,Toggle> toggle_state_array;

    public DeviceMedia media_state;
    public DeviceOnOff onoff_state;
    public DeviceTV tv_state;
    public NilesAudio niles_state;

    public Button btnDevice;
    public boolean locked = false;


    public String zone_name1;
    public String zone_name2;
    public String zone_name3;
    public String zone_name4;
    public String zone_name5;
    public String zone_name6;

    public String source_img3;
    public String source_img4;
    public String source_img5;
    public String source_img6;

    /**
     * Checks run in order: audio_system counts as Niles only when the brand also matches ignoring
     * case, so an audio_system of any other brand falls through to DeviceMedia, as does any type
     * not named here. device_brand is read only when the type is audio_system, and there it must
     * not be null.
     */
    public void initialize(){

        if(device_type == Enums.TypeDevice.audio_system && device_brand.equalsIgnoreCase("Niles Audio"))
            niles_state = new NilesAudio(this);
        else if(device_type == Enums.TypeDevice.tv)
            tv_state = new DeviceTV(this);
        else if(device_type == Enums.TypeDevice.onoff)
            onoff_state = new DeviceOnOff(this);
        else
            media_state = new DeviceMedia(this);
    }

    void setNileAudioResourcesBackground(){

        niles_state.txtZone1_name.setText(zone_name1);
        niles_state.txtZone2_name.setText(zone_name2);
        niles_state.txtZone3_name.setText(zone_name3);
        niles_state.txtZone4_name.setText(zone_name4);
        niles_state.txtZone5_name.setText(zone_name5);
        niles_state.txtZone6_name.setText(zone_name6);

        // The drawable key is the fixed prefix plus the suffix, e.g. source_img3 "2" gives
        // "remote_niles_source2", and the same key is stored as the button's tag.
        niles_state.btnAudioRemoteNilesZone3.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + source_img3));
        niles_state.btnAudioRemoteNilesZone3.setTag("remote_niles_source" + source_img3);

        niles_state.btnAudioRemoteNilesZone4.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + source_img4));
        niles_state.btnAudioRemoteNilesZone4.setTag("remote_niles_source" + source_img4);

        niles_state.btnAudioRemoteNilesZone5.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + source_img5));
        niles_state.btnAudioRemoteNilesZone5.setTag("remote_niles_source" + source_img5);

        niles_state.btnAudioRemoteNilesZone6.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + source_img6));
        niles_state.btnAudioRemoteNilesZone6.setTag("remote_niles_source" + source_img6);

    }

}
