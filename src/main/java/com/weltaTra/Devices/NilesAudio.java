/*
 * Drives the remote-control panel for a multi-zone audio device. The constructor creates seven
 * zone state objects, keyed 0 to 6, and listens to each of them. When the zone shown on screen
 * reports a change, the power, source, mute and volume controls are redrawn through
 * DeviceActivity.runOnUI. One touch listener body is attached to each remote button and tells the
 * buttons apart by view id. It swaps pressed images and, on release, sends a set command for the
 * current zone. Zone buttons call selectZone, which moves the selection flag and redraws the panel
 * for the chosen zone.
 */
package com.weltaTra.Devices;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

import weltaTra.R;

import java.util.HashMap;
import java.util.Map;

public class NilesAudio implements NilesStateChanged {
    /**
     * parent supplies the device system id that every outgoing command is addressed to.
     */
    Device parent;

    public NilesAudio(Device device){
        this.parent = device;

        audio_zones = new HashMap<Integer, NilesAudioZone>();
        // The loop bound is inclusive, so zones 0 through 6 exist. Any other zone number gets null
        // from the map, so callers must stay in that range.
        for (int i = 0; i <= 6 ; i++){
            NilesAudioZone zone = new NilesAudioZone();
            zone.setListener(this);
            zone.zone = i;
            audio_zones.put(i, zone);
        }
    }

    // events
    @Override
    public void OnNilesStateChanged(final int zone) {
        // Changes for any zone other than currentNilesZone are dropped here, because the panel
        // shows only one zone at a time.
        if(this.currentNilesZone == zone) {
            DeviceActivity.runOnUI(new Runnable() {

                @Override
                public void run() {
                    // The redraw is skipped until every panel view field is bound, so state can
                    // arrive before the layout exists. A skipped change is not replayed; the panel
                    // catches up on the next change or the next selectZone.
                    if (txtAudioAddress == null || txtZone1_name == null || txtZone2_name == null || txtZone3_name == null || txtZone4_name == null || txtZone5_name == null || txtZone6_name == null || txtAudioPlusMinus == null || btnAudioPower == null || btnAudioSkipBack == null || btnAudioSkipForward == null || btnAudioPlay == null || btnAudioPause == null || btnAudioMute == null || btnAudioRemotePlus == null || btnAudioRemoteMinus == null || btnAudioRemoteNilesFM == null || btnAudioRemoteNilesIPod == null || btnAudioRemoteNilesZone3 == null || btnAudioRemoteNilesZone4 == null || btnAudioRemoteNilesZone5 == null || btnAudioRemoteNilesZone6 == null) {

                    } else {
                        redrawResources(zone);
                    }
                }
            });
        }
    }

    // drawing
    public Map<Integer, NilesAudioZone> audio_zones;
    TextView txtAudioAddress;
    TextView txtZone1_name;
    TextView txtZone2_name;
    TextView txtZone3_name;
    TextView txtZone4_name;
    TextView txtZone5_name;
    TextView txtZone6_name;
    TextView txtAudioPlusMinus;
    ImageButton btnAudioPower;
    ImageButton btnAudioSkipBack;
    ImageButton btnAudioSkipForward;
    ImageButton btnAudioPlay;
    ImageButton btnAudioPause;
    ImageButton btnAudioMute;
    ImageButton btnAudioRemotePlus;
    ImageButton btnAudioRemoteMinus;
    ImageButton btnAudioRemoteNilesFM;
    ImageButton btnAudioRemoteNilesIPod;
    ImageButton btnAudioRemoteNilesZone3;
    ImageButton btnAudioRemoteNilesZone4;
    ImageButton btnAudioRemoteNilesZone5;
    ImageButton btnAudioRemoteNilesZone6;

    /**
     * The zone that outgoing commands target and whose changes are shown. It starts at 0 until
     * selectZone runs.
     */
    public int currentNilesZone;



    /**
     * Only the mute button and the volume text are null-checked here. The power and source buttons
     * must therefore be bound before selectZone or any direct call. The power image reflects the
     * zone passed in, not the currentNilesZone field.
     */
    public void redrawResources(int zone) {

        if(audio_zones.get(zone).Power()){
            btnAudioPower.setImageResource(R.drawable.power_on);
        }
        else{
            btnAudioPower.setImageResource(R.drawable.power_off);
        }

        // All source icons are reset first, so at most one shows focus; a source of 0 or above 6
        // leaves every icon unfocused. For example, source 4 resets all six, then gives the zone-4
        // button the drawable cached under its tag plus "_focus".
        setAllSourceUnfocused();
        if(audio_zones.get(zone).Source() == 1){
            btnAudioRemoteNilesFM.setImageResource(R.drawable.remote_niles_fm_focus);
        }else
        if(audio_zones.get(zone).Source() == 2){
            btnAudioRemoteNilesIPod.setImageResource(R.drawable.remote_niles_ipod_focus);
        }else
        if(audio_zones.get(zone).Source() == 3){
            // Buttons 3 to 6 take their icons from cache.activitiesDrawable, keyed by each
            // button's tag. Both the tag and its "_focus" key must be present, because
            // setImageResource takes an int and a missing entry unboxes null.
            btnAudioRemoteNilesZone3.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone3.getTag() + "_focus"));
        }else
        if(audio_zones.get(zone).Source() == 4){
            btnAudioRemoteNilesZone4.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone4.getTag() + "_focus"));
        }else
        if(audio_zones.get(zone).Source() == 5){
            btnAudioRemoteNilesZone5.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone5.getTag() + "_focus"));
        }else
        if(audio_zones.get(zone).Source() == 6){
            btnAudioRemoteNilesZone6.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone6.getTag() + "_focus"));
        }

        if(btnAudioMute != null)
            if(audio_zones.get(zone).Mute()){
                btnAudioMute.setImageResource(R.drawable.remote_mute_on);
            }
            else{
                btnAudioMute.setImageResource(R.drawable.remote_mute);
            }

        if(txtAudioPlusMinus != null)
            txtAudioPlusMinus.setText(String.valueOf(audio_zones.get(zone).Volume()));
    }

    /**
     * The plain tag keys used here are the unfocused counterparts of the "_focus" keys used in
     * redrawResources.
     */
    void setAllSourceUnfocused() {
        btnAudioRemoteNilesFM.setImageResource(R.drawable.remote_niles_fm);
        btnAudioRemoteNilesIPod.setImageResource(R.drawable.remote_niles_ipod);
        btnAudioRemoteNilesZone3.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone3.getTag()));
        btnAudioRemoteNilesZone4.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone4.getTag()));
        btnAudioRemoteNilesZone5.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone5.getTag()));
        btnAudioRemoteNilesZone6.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get(btnAudioRemoteNilesZone6.getTag()));
    }

    /**
     * Every remote button shares this listener body. Each touch compares the view id against ids
     * cached under fixed names, so every name must be in activitiesResourceID, or the comparison
     * unboxes null. ACTION_DOWN shows the "_tra" pressed image, UP and CANCEL restore the normal
     * image, and only UP sends a command. The images are set on the button fields, not on v.
     */
    void setButtonActionForEachZone(ImageButton btnAudioRemote){
        btnAudioRemote.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioPower")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        // When power is on, release sends "off". When it is off, release sends
                        // "on". The icon follows the new state once the
                        // zone's Power setter runs.
                        if(audio_zones.get(currentNilesZone).Power()){
                            btnAudioPower.setImageResource(R.drawable.power_on);
                            sendNilesState(Enums.ParamSetNiles.power, "off");
                        }else{
                            btnAudioPower.setImageResource(R.drawable.power_off);
                            sendNilesState(Enums.ParamSetNiles.power, "on");
                        }
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(audio_zones.get(currentNilesZone).Power()){
                            btnAudioPower.setImageResource(R.drawable.power_on_tra);
                        }else{
                            btnAudioPower.setImageResource(R.drawable.power_off_tra);
                        }
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        if(audio_zones.get(currentNilesZone).Power()){
                            btnAudioPower.setImageResource(R.drawable.power_on);
                        }else{
                            btnAudioPower.setImageResource(R.drawable.power_off);
                        }
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioSkipBack")){
                    // The transport buttons send fixed words: prev, next, play and pause.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnAudioSkipBack.setImageResource(R.drawable.remote_button_skip_backward);
                        sendNilesState(Enums.ParamSetNiles.transport, "prev");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnAudioSkipBack.setImageResource(R.drawable.remote_button_skip_backward_tra);
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnAudioSkipBack.setImageResource(R.drawable.remote_button_skip_backward);
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioSkipForward")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnAudioSkipForward.setImageResource(R.drawable.remote_button_skip_forward);
                        sendNilesState(Enums.ParamSetNiles.transport, "next");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnAudioSkipForward.setImageResource(R.drawable.remote_button_skip_forward_tra);
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnAudioSkipForward.setImageResource(R.drawable.remote_button_skip_forward);
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioPlay")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnAudioPlay.setImageResource(R.drawable.remote_button_play);
                        sendNilesState(Enums.ParamSetNiles.transport, "play");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnAudioPlay.setImageResource(R.drawable.remote_button_play_tra);
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnAudioPlay.setImageResource(R.drawable.remote_button_play);
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioPause")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnAudioPause.setImageResource(R.drawable.remote_button_pause);
                        sendNilesState(Enums.ParamSetNiles.transport, "pause");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnAudioPause.setImageResource(R.drawable.remote_button_pause_tra);
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnAudioPause.setImageResource(R.drawable.remote_button_pause);
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioMute")){
                    // As with power, release sends the opposite of the stored mute flag: "false"
                    // when muted, "true" otherwise. The icon stays at the current state until the
                    // zone's Mute setter reports the new value.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        if(audio_zones.get(currentNilesZone).Mute()){
                            btnAudioMute.setImageResource(R.drawable.remote_mute_on);
                            sendNilesState(Enums.ParamSetNiles.mute, "false");
                        }
                        else{
                            btnAudioMute.setImageResource(R.drawable.remote_mute);
                            sendNilesState(Enums.ParamSetNiles.mute, "true");
                        }
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(audio_zones.get(currentNilesZone).Mute()){
                            btnAudioMute.setImageResource(R.drawable.remote_mute_on_tra);
                        }else{
                            btnAudioMute.setImageResource(R.drawable.remote_mute_tra);
                        }
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        if(audio_zones.get(currentNilesZone).Mute()){
                            btnAudioMute.setImageResource(R.drawable.remote_mute_on);
                        }else{
                            btnAudioMute.setImageResource(R.drawable.remote_mute);
                        }
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemotePlus")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnAudioRemotePlus.setImageResource(R.drawable.remote_plus);
                        // Volume is sent as the stored level plus one, so 10 becomes "11". The
                        // stored level changes only when the zone's Volume setter runs, so two
                        // releases before that both send "11".
                        sendNilesState(Enums.ParamSetNiles.volume, String.valueOf(audio_zones.get(currentNilesZone).Volume() + 1));
                    } else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnAudioRemotePlus.setImageResource(R.drawable.remote_plus_tra);
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnAudioRemotePlus.setImageResource(R.drawable.remote_plus);
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteMinus")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        btnAudioRemoteMinus.setImageResource(R.drawable.remote_minus);
                        // Minus mirrors plus: a stored level of 10 sends "9", and it is likewise
                        // unaffected by earlier releases until the zone's Volume setter runs.
                        sendNilesState(Enums.ParamSetNiles.volume, String.valueOf(audio_zones.get(currentNilesZone).Volume() - 1));
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnAudioRemoteMinus.setImageResource(R.drawable.remote_minus_tra);
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnAudioRemoteMinus.setImageResource(R.drawable.remote_minus);
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteNilesFM")){
                    // Source buttons have no pressed image. Their focus icon changes only after
                    // the zone's Source setter reports the new source and the panel redraws. The
                    // values 1 to 6 match the Source numbers checked in redrawResources.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendNilesState(Enums.ParamSetNiles.source, "1");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteNilesIPod")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendNilesState(Enums.ParamSetNiles.source, "2");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteNilesZone3")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendNilesState(Enums.ParamSetNiles.source, "3");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteNilesZone4")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendNilesState(Enums.ParamSetNiles.source, "4");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteNilesZone5")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendNilesState(Enums.ParamSetNiles.source, "5");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    }
                }else
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("AudioRemoteNilesZone6")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendNilesState(Enums.ParamSetNiles.source, "6");
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                    }
                    else
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    }
                }
                // Returning false leaves the event unconsumed, so each button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    /**
     * The zone number is captured per button, so each zone button always selects the same zone.
     */
    public void setNilesButtonAction(Button btnZoneNiles, final int zone){
        btnZoneNiles.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                selectZone(zone);
            }
        });
    }

    /**
     * Every zone's selected flag is cleared before the chosen zone's flag is set, so exactly one
     * zone is marked. Each selected call redraws that zone's button on the calling thread.
     * currentNilesZone is updated last; this is fine because the redraw reads the zone passed in,
     * not the field.
     */
    public void selectZone(final int zone){
        for (Map.Entry<Integer, NilesAudioZone> audio_zone : audio_zones.entrySet()) {
            audio_zone.getValue().selected(false);
        }
        audio_zones.get(zone).selected(true);
        redrawResources(zone);
        currentNilesZone = zone;
    }


    /**
     * The zone is sent as text built from currentNilesZone. Commands therefore go to the zone last
     * chosen in selectZone, or to zone 0 before any choice is made.
     */
    private void sendNilesState(Enums.ParamSetNiles param, String value) {
        JsonCommandClasses.NilesSetCommand nilesSetCommand = new JsonCommandClasses.NilesSetCommand(parent.device_sys_id, String.valueOf(currentNilesZone), param, value);
        ServerConnection.getInstance().send(nilesSetCommand.jsonCommand);
    }


}
