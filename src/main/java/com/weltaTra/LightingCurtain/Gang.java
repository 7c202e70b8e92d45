/*
 * Holds one lighting gang's identity, type, lock and selection flags and current state, and keeps
 * its on-screen button in step with that state. setState stores a new value, repaints the button
 * and notifies the registered OnStateChange listener. The repaint is posted to the UI thread and
 * picks a drawable by name from the shared ServerConnection cache.
 */
package com.weltaTra.LightingCurtain;

import android.widget.Button;

import com.weltaTra.Connection.ServerConnection;

public class Gang {

    public int gang_id;
    public String gang_name;
    public int gang_types_type_id;
    public int sys_gang_id;
    public boolean gangLocked;
    public boolean selected = false;
    public int state;
    public Button gangButton;
    public OnStateChange listener;

    public int getState() {
        return state;
    }


    public void setState(int newState){

        // An equal state returns early, so repeated updates trigger neither a repaint nor the
        // listener.
        if (newState != state) {

            state = newState;


            setButtonBackgroundResource();

            if (listener != null) listener.OnGangStateChanged();
        }

    }

    public void setListener(OnStateChange listener) {
        this.listener = listener;
    }


    public void setButtonBackgroundResource() {

        // The fields are read when the runnable runs on the UI thread, so it uses their values at
        // that moment, not at the call.
        LightingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {

            String gangTypeString = "unknown";
            switch (gang_types_type_id) {
                case 0:
                    gangTypeString = "unknown";
                    break;

                case 1:
                    gangTypeString = "stand";
                    break;

                case 2:
                    gangTypeString = "spot";
                    break;

                case 3:
                    gangTypeString = "ceiling";
                    break;

                case 4:
                    gangTypeString = "lamp";
                    break;

                case 5:
                    gangTypeString = "scone";
                    break;

            }

            String selectedString ="";
            if (selected)
                selectedString = "_selected";

            // Example: type 2, state 1 and selected give gang_spot1_selected. Types outside 0 to 5
            // stay unknown. The built name must be a key in activitiesDrawable.
            String drawableName = "gang_" + gangTypeString + state + selectedString;
            if (gangButton != null)
                gangButton.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get(drawableName).intValue());

            }
        });
    }

}
