/*
 * Holds one toggle's state in public fields and links it to an Android Button. redrawResources
 * picks the button's drawable from category, status, sleep and toggle_type_id.
 * setToggleButtonAction sends a command through the ServerConnection singleton when the finger
 * lifts: "Relay" toggles flip status, and every other category flips sleep. Neither method changes
 * status or sleep, so redrawResources has to run again after those fields change for the image to
 * follow.
 */
package com.weltaTra.Devices;

import android.app.Dialog;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;

public class Toggle {

    public int port;
    public int id;
    public int status;
    public String name;
    public int sleep;
    public String type;
    public  boolean lock;
    public int position;
    public int toggle_type_id;
    public String category;
    Button btnToggle;
    TextView txtToggleName;
    LinearLayout.LayoutParams layoutParamsToggle;
    LinearLayout.LayoutParams layoutParamsToggleText;
    LinearLayout verticalToggleLayout;
    Dialog sweetDialogAlertOnSensorAlert;
    boolean isShowing;

    /**
     * Relay drawables are looked up by name plus toggle_type_id. For example, id 3 gives
     * toggle_off_no_focus3 for status 0 and toggle_on_no_focus3 for status 1, and any other status
     * leaves the background unchanged. getIdentifier returns 0 when no drawable has that name.
     * category must be non-null, and cache.deviceActivity and cache.mainActivity must both be set.
     */
    void redrawResources(){

        if(category.equalsIgnoreCase("Relay")) {

            int resID_On = ServerConnection.getInstance().cache.deviceActivity.getResources().getIdentifier("toggle_off_no_focus" + toggle_type_id, "drawable", ServerConnection.getInstance().cache.mainActivity.getPackageName());
            int resID_Off = ServerConnection.getInstance().cache.deviceActivity.getResources().getIdentifier("toggle_on_no_focus" + toggle_type_id, "drawable", ServerConnection.getInstance().cache.mainActivity.getPackageName());

            if(btnToggle!=null) {
                if (status == 0)
                    btnToggle.setBackgroundResource(resID_On);
                else if (status == 1)
                    btnToggle.setBackgroundResource(resID_Off);
            }
        }else{
            int resID_On;
            int resID_Off;

            // Non-relay toggles ignore toggle_type_id. Sleep 1 selects the _sil pair and any other
            // value selects the _nosil pair; status 1 shows the on image and every other status
            // shows off.
            if (sleep == 1) {
                resID_On = ServerConnection.getInstance().cache.deviceActivity.getResources().getIdentifier("toggle_on_no_focus1_sil", "drawable", ServerConnection.getInstance().cache.mainActivity.getPackageName());
                resID_Off = ServerConnection.getInstance().cache.deviceActivity.getResources().getIdentifier("toggle_off_no_focus1_sil", "drawable", ServerConnection.getInstance().cache.mainActivity.getPackageName());
            } else {
                resID_On = ServerConnection.getInstance().cache.deviceActivity.getResources().getIdentifier("toggle_on_no_focus1_nosil", "drawable", ServerConnection.getInstance().cache.mainActivity.getPackageName());
                resID_Off = ServerConnection.getInstance().cache.deviceActivity.getResources().getIdentifier("toggle_off_no_focus1_nosil", "drawable", ServerConnection.getInstance().cache.mainActivity.getPackageName());
            }

            if(btnToggle!=null) {
                if(status == 1)
                    btnToggle.setBackgroundResource(resID_On);
                else
                    btnToggle.setBackgroundResource(resID_Off);
            }
        }
    }
    /**
     * The category parameter, not the field, chooses the command, and the parameter is fixed when
     * the listener is installed. Every touch event writes a debug log, but only ACTION_UP sends
     * anything.
     */
    void setToggleButtonAction(final Button buttonName, final String category){

        buttonName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                Log.d("Toggle", "setToggleButtonAction() --> status: " + status);

                if (event.getAction() == MotionEvent.ACTION_UP) {

                    Tools.disableButtonAfterFewSeconds(buttonName);

                    if(category.equalsIgnoreCase("Relay")){
                        sendToggleState();
                    }else {
                        // Sends the opposite of the current sleep value. With port 5 and sleep 0
                        // the message is
                        // {"port":5,"query":"control","status":1,"protocol":"toggle","type":"sleep"};
                        // any sleep other than 0 sends status 0.
                        if (sleep == 0) {
                            ServerConnection.getInstance().send("{\"port\":" + Toggle.this.port + ",\"query\":\"control\",\"status\":1,\"protocol\":\"toggle\",\"type\":\"sleep\"}");
                        } else {
                            ServerConnection.getInstance().send("{\"port\":" + Toggle.this.port + ",\"query\":\"control\",\"status\":0,\"protocol\":\"toggle\",\"type\":\"sleep\"}");
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the button's own touch handling,
                // such as its pressed state and click, still runs.
                return false;
            }
        });
    }

    /**
     * Asks for the opposite of status: 1 becomes 0, while 0 or any other value becomes 1 (status 2
     * sends 1). The local status field is left unchanged.
     */
    private void sendToggleState() {
        JsonCommandClasses.ToggleCommand jsonToggleCommand = null;
        if (status == 1) {
            jsonToggleCommand = new JsonCommandClasses.ToggleCommand(port, Enums.QueryToggle.control, 0);
        } else {
            jsonToggleCommand = new JsonCommandClasses.ToggleCommand(port, Enums.QueryToggle.control, 1);
        }
        ServerConnection.getInstance().send(jsonToggleCommand.jsonCommand);
    }
}
