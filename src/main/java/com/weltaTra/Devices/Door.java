/*
 * Shows one door as a button and sends open commands for it. Setting the state hands a redraw to
 * DeviceActivity.runOnUI, which picks the locked or unlocked image from doorLocked and shows a
 * toast while the state is true. A touch listener shows a pressed image while the button is held
 * and, on release, sends an "open" command through the shared server connection.
 */
package com.weltaTra.Devices;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

import weltaTra.R;

public class Door {

    public int door_id;
    public boolean doorLocked;
    public String door_name;
    public int door_sys_id;

    private boolean _state = false;
    public boolean state() {
        return _state;
    }
    /**
     * The redraw is handed to DeviceActivity.runOnUI, so the view and toast work does not run on
     * the setter's own thread.
     */
    public void state(boolean value) {
        this._state = value;
        DeviceActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                redrawResources();
            }
        });
    }

    Button btnDoor;
    LinearLayout.LayoutParams layoutParamsDoor;
    LinearLayout.LayoutParams layoutParamsDoorText;

    TextView txtDoorName;
    LinearLayout verticalDoorLayout;

    /**
     * The toast appears again on every redraw while the state is true, and it needs the cached
     * device activity's context.
     */
    void redrawResources(){
        if(btnDoor != null) {
            if (doorLocked) {
                btnDoor.setBackgroundResource(R.drawable.door_locked);
            } else {
                btnDoor.setBackgroundResource(R.drawable.door);
            }
        }
        if(this._state){
            Context context = ServerConnection.getInstance().cache.deviceActivity.getContext();
            CharSequence text = "Door Opened!";
            int duration = Toast.LENGTH_LONG;
            Toast toast = Toast.makeText(context, text, duration);
            toast.show();
        }
    }


    /**
     * The listener goes on the passed button, but every image change lands on the btnDoor field,
     * so btnDoor must be set before the first touch. A locked door keeps its locked image
     * throughout, yet release still sends open.
     */
    void setDoorsButtonAction(Button btnFloor){
        btnFloor.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    if(doorLocked){
                        btnDoor.setBackgroundResource(R.drawable.door_locked);
                    }else{
                        btnDoor.setBackgroundResource(R.drawable.door);
                    }
                    sendDoorState();
                }
                else
                if(event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(doorLocked){
                        btnDoor.setBackgroundResource(R.drawable.door_locked);
                    }else {
                        btnDoor.setBackgroundResource(R.drawable.door_tra);
                    }
                }
                else
                if(event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if(doorLocked){
                        btnDoor.setBackgroundResource(R.drawable.door_locked);
                    }else {
                        btnDoor.setBackgroundResource(R.drawable.door);
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling
                // still runs.
                return false;
            }
        });
    }

    private void sendDoorState() {
        JsonCommandClasses.DeviceControlCommand doorSetCommand = new JsonCommandClasses.DeviceControlCommand(Enums.TypeDevice.door, door_sys_id, "open", null);
        ServerConnection.getInstance().send(doorSetCommand.jsonCommand);
    }
}
