/*
 * Drives the on-screen remote for a media device: setMediaButtonsAction attaches a touch listener
 * to each button or joystick region, and the listener turns a finished press into a device command
 * sent through the shared ServerConnection. Each listener identifies the touched view by comparing
 * its id with ids looked up by name in the connection cache, then changes the matching view field,
 * so those fields must be bound to the same views whose ids are cached before any touch arrives.
 * The parent device supplies the type and system id put on every command.
 */
package com.weltaTra.Devices;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

import weltaTra.R;

public class DeviceMedia{
    /**
     * The parent is kept only to fill device_type and device_sys_id into outgoing commands.
     */
    public DeviceMedia(Device parent){
        this.parent = parent;
    }

    public TextView txtSatellite;
    /**
     * All these view fields are assigned outside this class; a touch on a matched id whose field
     * is still null fails with a NullPointerException.
     */
    public ImageButton btnSatellitePower;

    public LinearLayout satelliteDownLayout;
    public LinearLayout satelliteUpLayout;
    public LinearLayout satelliteRightLayout;
    public LinearLayout satelliteLeftLayout;
    public LinearLayout satelliteCenterLayout;
    /**
     * satelliteCircleLayout is the image behind the joystick; the region listener changes its
     * background, so it must be bound before any joystick touch.
     */
    public LinearLayout satelliteCircleLayout;

    public ImageButton btnSatelliteInput1;
    public ImageButton btnSatelliteInput2;
    public ImageButton btnSatelliteInput3;
    public ImageButton btnSatelliteInput4;
    public ImageButton btnSatelliteInput5;
    public ImageButton btnSatelliteInput6;

    public ImageButton btnSatelliteMute;
    public ImageButton btnSatelliteBack;

    public ImageButton btnSatelliteRemotePlusTV;
    public ImageButton btnSatelliteRemoteMinusTV;

    public ImageButton btnSatelliteRemotePlusVolume;
    public ImageButton btnSatelliteRemoteMinusVolume;

    Device parent;



    /**
     * One listener serves every ImageButton of this remote; a button whose id matches none of the
     * cached names gets no action. For a matched button, ACTION_DOWN shows the pressed look,
     * ACTION_UP restores it and sends the command, and ACTION_CANCEL restores it without sending,
     * so a command goes out only on a completed release. For example, tapping Input3 selects the
     * button on DOWN, then on UP deselects it and sends input_3.
     */
    public void setMediaButtonsAction(ImageButton btn){
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Power changes no image here; it only sends power_toggle on release.
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatellitePower")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendMediaState(Enums.ParamDeviceCommand.power_toggle);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){

                    }
                    else if(event.getAction() == MotionEvent.ACTION_BUTTON_PRESS){

                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteInput1")){
                    // The six input buttons show their pressed look through setSelected rather
                    // than an image swap, so how they look depends on how their drawables render
                    // the selected state.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        btnSatelliteInput1.setSelected(false);
                        sendMediaState(Enums.ParamDeviceCommand.input_1);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteInput1.setSelected(true);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        // CANCEL, sent when the gesture is taken away, clears the selection
                        // without sending input_1.
                        btnSatelliteInput1.setSelected(false);
                    }
                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteInput2")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteInput2.setSelected(false);
                        sendMediaState(Enums.ParamDeviceCommand.input_2);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteInput2.setSelected(true);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteInput2.setSelected(false);
                    }
                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteInput3")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteInput3.setSelected(false);
                        sendMediaState(Enums.ParamDeviceCommand.input_3);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteInput3.setSelected(true);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteInput3.setSelected(false);
                    }

                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteInput4")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        btnSatelliteInput4.setSelected(false);
                        sendMediaState(Enums.ParamDeviceCommand.input_4);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteInput4.setSelected(true);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteInput4.setSelected(false);
                    }
                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteInput5")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteInput5.setSelected(false);
                        sendMediaState(Enums.ParamDeviceCommand.input_5);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteInput5.setSelected(true);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteInput5.setSelected(false);
                    }
                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteInput6")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteInput6.setSelected(false);
                        sendMediaState(Enums.ParamDeviceCommand.input_6);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteInput6.setSelected(true);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteInput6.setSelected(false);
                    }

                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteBack")){
                    // Back, channel and volume buttons swap to the "_tra" variant of their
                    // drawable while held and back to the plain one on release or cancel; the
                    // plain image set here must match the one the layout shows at rest, or the
                    // button changes look after its first press.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteBack.setImageResource(R.drawable.remote_back);
                        sendMediaState(Enums.ParamDeviceCommand.back);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteBack.setImageResource(R.drawable.remote_back_tra);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteBack.setImageResource(R.drawable.remote_back);
                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteRemotePlusTV")){
                    // Channel up and down reuse the plus and minus drawables of the volume
                    // buttons; only the command differs, ch_up or ch_down.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteRemotePlusTV.setImageResource(R.drawable.remote_plus);
                        sendMediaState(Enums.ParamDeviceCommand.ch_up);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteRemotePlusTV.setImageResource(R.drawable.remote_plus_tra);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteRemotePlusTV.setImageResource(R.drawable.remote_plus);
                    }

                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteRemoteMinusTV")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteRemoteMinusTV.setImageResource(R.drawable.remote_minus);
                        sendMediaState(Enums.ParamDeviceCommand.ch_down);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteRemoteMinusTV.setImageResource(R.drawable.remote_minus_tra);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteRemoteMinusTV.setImageResource(R.drawable.remote_minus);
                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteMute")){
                    // Mute, like power, only sends mute_toggle on release.
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        sendMediaState(Enums.ParamDeviceCommand.mute_toggle);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){

                    }
                    else if(event.getAction() == MotionEvent.ACTION_BUTTON_PRESS){

                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteRemotePlusVolume")){
                    // Volume buttons send vol_up or vol_down once per release; holding a button
                    // does not repeat the command.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteRemotePlusVolume.setImageResource(R.drawable.remote_plus);
                        sendMediaState(Enums.ParamDeviceCommand.vol_up);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteRemotePlusVolume.setImageResource(R.drawable.remote_plus_tra);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteRemotePlusVolume.setImageResource(R.drawable.remote_plus);
                    }
                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("SatelliteRemoteMinusVolume")){
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        btnSatelliteRemoteMinusVolume.setImageResource(R.drawable.remote_minus);
                        sendMediaState(Enums.ParamDeviceCommand.vol_down);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN){
                        btnSatelliteRemoteMinusVolume.setImageResource(R.drawable.remote_minus_tra);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        btnSatelliteRemoteMinusVolume.setImageResource(R.drawable.remote_minus);
                    }
                }

                // Returning false leaves the event to the button's own handling as well; a
                // clickable button consumes ACTION_DOWN there, which is what lets the later
                // ACTION_UP reach this listener.
                return false;
            }
        });
    }
    /**
     * Same dispatch for the five joystick regions, which are LinearLayouts; all of them share
     * satelliteCircleLayout, whose background shows the pressed direction while held and returns
     * to remote_joystick on release or cancel. Center sends enter, and the four edges send up,
     * down, left and right.
     */
    public void setMediaButtonsAction(LinearLayout btn){
        btn.setOnTouchListener(new LinearLayout.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Ids here are looked up under lower-case-first names such as satelliteUpLayout,
                // unlike the button names, so the cache must hold them under exactly these keys.
                if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("satelliteUpLayout")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendMediaState(Enums.ParamDeviceCommand.up);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The touched region keeps its own look; only the shared circle's
                        // background changes.
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_up);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("satelliteLeftLayout")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendMediaState(Enums.ParamDeviceCommand.left);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_left);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("satelliteCenterLayout")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendMediaState(Enums.ParamDeviceCommand.enter);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_select);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                }
                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("satelliteRightLayout")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendMediaState(Enums.ParamDeviceCommand.right);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_right);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                }

                else if(v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("satelliteDownLayout")){
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                        sendMediaState(Enums.ParamDeviceCommand.down);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_down);
                    }
                    else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        satelliteCircleLayout.setBackgroundResource(R.drawable.remote_joystick);
                    }
                }

                // Returning true consumes every event, including those on unmatched ids; a
                // non-clickable LinearLayout that left ACTION_DOWN unconsumed would not receive
                // the ACTION_UP that sends the command.
                return true;

            }
        });
    }

    /**
     * Wraps the command in a DeviceControlCommand built from the parent's device_type and
     * device_sys_id, with null for the last argument, and sends its jsonCommand over the shared
     * connection; every button and joystick action goes through here.
     */
    private void sendMediaState(Enums.ParamDeviceCommand paramDeviceCommand) {
        JsonCommandClasses.DeviceControlCommand com = new JsonCommandClasses.DeviceControlCommand(parent.device_type, parent.device_sys_id, paramDeviceCommand, null);
        // Nothing here waits for a reply, so the remote's look resets on release whether or not
        // the device acts.
        ServerConnection.getInstance().send(com.jsonCommand);

    }

    public void OnCommandReceived(JsonCommandClasses.DeviceControlCommand deviceControlCommand) {


    }
}
