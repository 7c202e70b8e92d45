/*
 * Shows and toggles a two-state device: _state holds the last known on/off value, state(boolean)
 * updates it and redraws through the device activity, and the touch listener sends close when the
 * device is shown on and open when it is shown off.
 */
package com.weltaTra.Devices;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;

import weltaTra.R;

public class DeviceOnOff {

    Device parent;
    ImageButton btnOnOff;
    TextView txtState;

    private boolean _state = false;

    public boolean state(){
        return _state;
    }
    /**
     * The value is stored at once, but the redraw is handed to deviceActivity.runOnUI so view
     * changes go through that activity.
     */
    public void state(boolean state){
        _state = state;
        ServerConnection.getInstance().cache.deviceActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                redrawResources();
            }
        });
    }

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Release does not flip _state: an on device shows device_on again and sends close, an
            // off one shows device_off and sends open, so the image changes only when
            // state(boolean) later reports the new value.
            if(event.getAction() == MotionEvent.ACTION_UP){

               if(state()) {
                   btnOnOff.setImageResource(R.drawable.device_on);
                   sendOnOffState(Enums.ParamDeviceCommand.close);
               }
                else {
                   btnOnOff.setImageResource(R.drawable.device_off);
                   sendOnOffState(Enums.ParamDeviceCommand.open);
               }
            }
            else if(event.getAction() == MotionEvent.ACTION_DOWN) {
                if(state())
                    btnOnOff.setImageResource(R.drawable.device_on_tra);
                else
                    btnOnOff.setImageResource(R.drawable.device_off_tra);

            }
            else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                if(state())
                    btnOnOff.setImageResource(R.drawable.device_on);
                else
                    btnOnOff.setImageResource(R.drawable.device_off);
            }
            // Returning true consumes the gesture so ACTION_UP still arrives after ACTION_DOWN.
            return true;
        }
    };


    public DeviceOnOff(Device parent){
        this.parent = parent;
    }

    void redrawResources(){

        // Until both views are bound the redraw is skipped, and the stored _state is drawn by the
        // next call.
        if(btnOnOff == null || txtState == null)
            return;

        if(state()) {
            btnOnOff.setImageResource(R.drawable.device_on);
            txtState.setTextColor(Color.WHITE);
            txtState.setText("State: ON");

        } else {
            btnOnOff.setImageResource(R.drawable.device_off);
            txtState.setTextColor(Color.WHITE);
            txtState.setText("State: OFF");


        }
    }

    private void sendOnOffState(Enums.ParamDeviceCommand paramDeviceCommand){

        JsonCommandClasses.DeviceControlCommand com = new JsonCommandClasses.DeviceControlCommand(parent.device_type, parent.device_sys_id, paramDeviceCommand,null);
        ServerConnection.getInstance().send(com.jsonCommand);
    }
}
