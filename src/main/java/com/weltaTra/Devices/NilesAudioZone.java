/*
 * Holds the power, source, mute, volume and selection state of one audio zone and draws that
 * zone's button. Each value setter stores its value and then reports the zone number to the
 * listener, which NilesAudio uses to refresh its panel. Only the Power setter and selected also
 * redraw the zone button, because its image depends only on power and selection.
 */
package com.weltaTra.Devices;

import android.util.Log;
import android.widget.Button;

import weltaTra.R;

public class NilesAudioZone  {

    private boolean _selected = false;
    /**
     * This redraw runs on the calling thread, unlike the Power setter, which goes through
     * DeviceActivity.runOnUI.
     */
    public void selected(boolean value){
        this._selected = value;
        redrawResources();
    }
    public int zone;

    NilesStateChanged listener;

    public void setListener(NilesStateChanged listener){
        this.listener = listener;
    }

    //Power
    private boolean _power = false;
    public boolean Power(){
        return this._power;
    }
    public void Power(boolean value){
        this._power = value;
        // The listener stays null until setListener runs; until then, a change is only stored and
        // nothing else is notified.
        if(listener != null)
            listener.OnNilesStateChanged(zone);
        DeviceActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                redrawResources();
            }
        });
    }
    Button btnZone;
    /**
     * Zone 0 has its own image set, and all other zones share one set. Power picks the play
     * variant and selection picks the selected variant, giving four images per set. Nothing is
     * drawn until btnZone is assigned.
     */
    public void redrawResources() {
        if(btnZone != null){
            Log.d("NILES", "redrawResources: zone "+ zone +" Power " + this._power);
            if(zone == 0) {
                if(this._power) {
                    if (_selected) {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone0_play_selected);
                    } else {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone0_play);
                    }
                }
                else{
                    if (_selected) {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone0_selected);
                    } else {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone0);
                    }
                }
            }else {
                if(this._power) {
                    if (_selected) {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone_selected_play);
                    } else {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone_play);
                    }
                }
                else{
                    if (_selected) {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone_selected);
                    } else {
                        btnZone.setBackgroundResource(R.drawable.media_niles_zone);
                    }
                }
            }
        }
    }

    //Source
    private int _source = 0;
    public int Source(){
        return this._source;
    }
    public void Source(int value){
        this._source = value;
        if(listener != null)
            listener.OnNilesStateChanged(zone);
    }

    //Mute
    private boolean _mute = false;
    public boolean Mute(){
        return this._mute;
    }
    public void Mute(boolean value){
        this._mute = value;
        if(listener != null)
            listener.OnNilesStateChanged(zone);
    }

    //Volume
    private int _volume = 0;
    public int Volume(){
        return this._volume;
    }
    public void Volume(int value){
        this._volume = value;
        if(listener != null)
            listener.OnNilesStateChanged(zone);
    }

}
