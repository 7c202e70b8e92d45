/*
 * Tracks one room's gangs and widgets. Each gang state change recomputes the rounded average over
 * room_gangs, and the GangAverage listener is told only when that average changes. The
 * currentGangSysId setter keeps at most one gang marked selected. viewFlipper and
 * resetFlippingTimer toggle a two-page flipper, and a timer flips it back after five seconds on
 * the UI thread.
 */
package com.weltaTra.LightingCurtain;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.weltaTra.AirCondition.ACChanged;
import com.weltaTra.AirCondition.ACZone;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class Room implements OnStateChange,ACChanged {
    public int room_id,sys_room_id,room_types_type_id,sys_zone_id,type_cats_cat_id,room_position;
    public String room_name;
    public ACZone acZone;
    public Button roomButton;
    public ImageButton acButton,lightButton,curtain_on,curtain_off,curtain_stop;
    public TextView roomNameButton;
    GangAverage listener;
    public int averageState;

    public boolean roomHasCurtains;
    public boolean roomLocked;

    public void setListener(GangAverage listener){
        this.listener =listener;
    }
    public TextView tempName;

    Timer timer;

    public Map<Integer,Gang> room_gangs= new LinkedHashMap<>();

    @Override
    public void OnGangStateChanged() {
        int sumState=0;
        for(Map.Entry<Integer,Gang> gang:room_gangs.entrySet()){
            sumState+=gang.getValue().getState();
        }
    // Float division is followed by rounding: states 1, 0 and 1 give 2/3 = 0.67, which rounds to
    // 1. An empty map gives 0/0 = NaN, which Math.round turns into 0.
    int state=Math.round((float) sumState/room_gangs.size());
    if(averageState!=state){
        averageState=state;
        if(listener!=null)
        listener.OnAverageStateChange();
    }
    }

    private void resetSelectedGangs(){
        for(Map.Entry<Integer,Gang> gang:room_gangs.entrySet()){
            gang.getValue().selected=false;
            gang.getValue().setButtonBackgroundResource();

        }
    }

    @Override
    public void OnACStateChange() {

    }

    int _currentGangSysId;

    public int currentGangSysId() {
        return _currentGangSysId;
    }


    /**
     * Every gang is deselected and repainted first, so an id with no matching gang still clears
     * the old selection while being stored.
     */
    public void currentGangSysId(int currentGangSysId) {
        resetSelectedGangs();
        this._currentGangSysId = currentGangSysId;
        if(room_gangs!=null && room_gangs.get(currentGangSysId)!=null) {
            room_gangs.get(currentGangSysId).selected = true;
            room_gangs.get(currentGangSysId).setButtonBackgroundResource();
        }
    }

    public void viewFlipper(ViewFlipper vf){
        if(vf!=null) {
            if (vf.getDisplayedChild() == 0) {
                vf.showNext();
                resetFlippingTimer(vf);
            } else if (vf.getDisplayedChild() == 1) {
                // Relies on the timer started when the first branch showed child 1; cancelling it
                // drops the pending flip-back.
                timer.cancel();
                timer.purge();
                vf.showNext();
            }
        }
    }

    public void resetFlippingTimer(final ViewFlipper viewFlipper){
        if(timer!=null) {
            timer.cancel();
            timer.purge();
        }
        timer = new Timer();
        // The task runs on the timer's own thread, so the flip is posted to the UI thread. It
        // flips only if child 1 is still shown, since the user may already have moved on.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                HomeViewActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if(viewFlipper.getDisplayedChild() == 1) {
                            viewFlipper.showNext();
                        }
                    }
                });
            }
        },5000);

    }
}
