/*
 * Drives the air-conditioning screen. Each time the fragment becomes visible, it builds its three
 * navigation panes, binds their controls, creates one selectable button per cached AC zone and
 * draws the selected zone's state. Zone data lives in the shared ServerConnection cache, where
 * acZoneArray is keyed by sys_zone_id. Touches on the power, temperature, mode and fan controls
 * become JSON commands sent through ServerConnection. Incoming AC messages arrive through
 * OnACCommand, which redraws this screen only when they concern the zone on screen. Power and mode
 * buttons are locked per zone for five seconds after use, tracked in a map of flag arrays that
 * setAllResources and a Timer both read.
 */
package com.weltaTra.AirCondition;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.NavigationViews.NavigationViews;

import de.mrapp.android.util.ThreadUtil;

import weltaTra.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements SendACChangesToAC, so OnACCommand is where device updates enter. The view fields are
 * assigned only in linkVariablesToXmlResources, which runs from callWhenVisible, not from
 * onCreateView.
 */
public class ACActivity extends Fragment  implements SendACChangesToAC {
    /**
     * Left, center and right panes returned by the main activity's setView; controls are looked up
     * inside these panes rather than in rootView.
     */
    public View acLeftView, acCenterView, acRightView;
    private ViewPager vpACMainView;
    private NavigationViews mLocalNavigationViews;
    private View rootView;
    private LinearLayout middleLayout, grandThree;
    /**
     * Keyed by sys_zone_id. Each zone holds its own array, so a lock set in one zone does not show
     * up in another; generateACZoneButtons creates or replaces every entry.
     */
    private Map<Integer, boolean[]> lastRoomHadDisabledButtonWithTimer = new HashMap<>(); //the boolean array contain 2 element, element 0 for power option, and element 1 for modes options (cool, dry, fan, heat)
    /**
     * Template only. generateACZoneButtons stores a clone of it per zone, so writing to one zone's
     * flags never changes this array or another zone's.
     */
    private boolean[] acButtonsFlagArray = {false,false};//check comment above
    /**
     * Positions inside each flag array: 0 is the power lock and 1 is the lock on the four mode
     * buttons.
     */
    public int indexPowerOfAC = 0, indexModesOfAC = 1;
    private ImageButton power, plus, minus, autoFocus, highFocus, mediumFocus, lowFocus, acProfile1, acProfile2, acProfile3, acProfile4;
    private TextView indoor_temp, outside_temp, setTemp, ac_room_name;
    /**
     * sys_zone_id of the zone on screen, and the key for every acZoneArray and flag-map lookup. It
     * is set to the first zone when the buttons are built and changed by zone button taps.
     */
    private int currentSysZoneID;
    /**
     * Saved in onCreateView because initViews needs them later, when the fragment becomes visible
     * and the panes are built.
     */
    private LayoutInflater inflater;
    private ViewGroup container;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible the whole screen is rebuilt, including zone buttons
        // and touch listeners; becoming invisible only logs.
        if (isVisibleToUser){
            this.callWhenVisible();
        }
        else {
            this.callWhenInvisible();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        Log.d("Fragment", "onCreateView: ACActivity");
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_ac, container, false);
        this.inflater = inflater;
        this.container = container;
        return rootView;
    }


    /**
     * Callback for an incoming AC message; pmsSubProtocol is not read. The work is posted to the
     * UI thread because it touches views, and it is skipped entirely when the fragment has no
     * activity.
     */
    @Override
    public void OnACCommand(JsonCommandClasses.ACCommand message, Enums.SubProtocol pmsSubProtocol) {
        Log.d("ACActivity", "Message zone: " + message.zone);
        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The home-screen room, facility and garden lists are refreshed only when the
                    // cache, the home view and all three lists exist, so a message that arrives
                    // before the home screen is built never calls a null adapter.
                    if (ServerConnection.getInstance().cache != null && ServerConnection.getInstance().cache.homeViewActivity != null && ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenRooms != null
                            && ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenFacilities != null && ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenGardens != null) {
                        ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenRooms.getAdapter().notifyDataSetChanged();
                        ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenFacilities.getAdapter().notifyDataSetChanged();
                        ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenGardens.getAdapter().notifyDataSetChanged();
                    }
                    // message.zone arrives as text and is compared with the shown zone. A message
                    // for zone 7 while zone 3 is displayed refreshes only the home lists, not this
                    // screen.
                    if (Integer.parseInt(message.zone) == currentSysZoneID)
                        setAllResources();
                }
            });
        }
    }


    /**
     * The order matters. initViews creates the panes, and linkVariablesToXmlResources looks
     * controls up inside them. generateACZoneButtons needs grandThree and middleLayout and sets
     * currentSysZoneID, and setAllResources then draws that zone. Only after that are touch
     * listeners attached to the controls just found.
     */
    private void callWhenVisible(){
        Log.d("Fragment", "callWhenVisible: ACActivity");
        // Records this screen as tab 3 in the main activity, the same number that initViews passes
        // to setView.
        ServerConnection.getInstance().cache.mainActivity.lastSelectedTab = 3;
        initViews();
        linkVariablesToXmlResources();
        generateACZoneButtons();
        setAllResources();
        buttonOnClickAction();
    }

    private void callWhenInvisible(){
        Log.d("Fragment", "callWhenInvisible: ACActivity");
    }

    /**
     * setView returns a NavigationViews holder; its three panes are copied into fields for the
     * lookups that follow.
     */
    private void initViews(){
        mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.setView("AC_LeftView","AC_CenterView","AC_RightView",3,inflater,container,rootView,3);
        acLeftView = mLocalNavigationViews.viewLeft.mLeftView;
        acCenterView = mLocalNavigationViews.viewCenter.mCenterView;
        acRightView = mLocalNavigationViews.viewRight.mRightView;
    }

    /**
     * Binds each control to the pane that holds it. Zone buttons go into the right pane's
     * GrandThree, the temperature, fan and power controls sit in the center pane, and the four
     * mode profiles sit in the left pane.
     */
    private void linkVariablesToXmlResources() {
        grandThree = acRightView.findViewById(R.id.GrandThree);
        middleLayout = acCenterView.findViewById(R.id.middleLayout);
        power = acCenterView.findViewById(R.id.power);
        plus = acCenterView.findViewById(R.id.plus);
        minus = acCenterView.findViewById(R.id.minus);
        autoFocus = acCenterView.findViewById(R.id.autoFocus);
        highFocus = acCenterView.findViewById(R.id.highFocus);
        mediumFocus = acCenterView.findViewById(R.id.mediumFocus);
        lowFocus = acCenterView.findViewById(R.id.lowFocus);
        acProfile1 = acLeftView.findViewById(R.id.ac_profile_1);
        acProfile2 = acLeftView.findViewById(R.id.ac_profile_2);
        acProfile3 = acLeftView.findViewById(R.id.ac_profile_3);
        acProfile4 = acLeftView.findViewById(R.id.ac_profile_4);

        setTemp = acCenterView.findViewById(R.id.setTemp);
        outside_temp = acCenterView.findViewById(R.id.outdoor_temp);
        indoor_temp = acCenterView.findViewById(R.id.indoor_temp);
        ac_room_name = acCenterView.findViewById(R.id.ac_room_name);

        // Runs after all the lookups because it sets the image and enabled state of every control
        // just found.
        checkIfACHasRecordsInDB();

        // The pager comes from a main-activity helper and is kept so that zone taps can pass it to
        // setNewValuesOfNewRoomOfACActivity.
        vpACMainView = ((ViewPager)  ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable(rootView, R.id.vpACMainView ,mLocalNavigationViews));
    }

    /**
     * With no cached zones, every control is shown in greyscale and disabled, so no command can be
     * sent for a zone that does not exist. Otherwise the controls are enabled, plus and minus get
     * their normal images, and middleLayout stays hidden until generateACZoneButtons adds a first
     * zone.
     */
    private void checkIfACHasRecordsInDB() {
        if (ServerConnection.getInstance().cache.acZoneArray.size() == 0) {
            middleLayout.setVisibility(View.VISIBLE);
            power.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(R.drawable.ac_on)));
            power.setEnabled(false);
            plus.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonPlus"))));
            plus.setEnabled(false);
            minus.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonMinus"))));
            minus.setEnabled(false);


            // Fan icons come from the main activity's activitiesResourceID map, while plus and
            // minus come from the cache's activitiesDrawable map; both maps give resource ids.
            autoFocus.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_autofocus"))));
            autoFocus.setEnabled(false);
            highFocus.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_highfocus"))));
            highFocus.setEnabled(false);
            mediumFocus.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_mediumfocus"))));
            mediumFocus.setEnabled(false);
            lowFocus.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_lowfocus"))));
            lowFocus.setEnabled(false);

            acProfile1.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(R.drawable.ac_coolfocus_choosed)));
            acProfile1.setEnabled(false);
            acProfile2.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(R.drawable.ac_dryfocus_choosed)));
            acProfile2.setEnabled(false);
            acProfile3.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(R.drawable.ac_fanfocus_choosed)));
            acProfile3.setEnabled(false);
            acProfile4.setImageDrawable(Tools.convertToGrayScale(getResources().getDrawable(R.drawable.ac_heatfocus_choosed)));
            acProfile4.setEnabled(false);
        }else{
            middleLayout.setVisibility(View.INVISIBLE);

            // Without this, a greyscale plus or minus image left by an earlier pass with no zones
            // would remain; power, mode and fan icons are redrawn by setAllResources.
            plus.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonPlus"));
            minus.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonMinus"));

            power.setEnabled(true);
            plus.setEnabled(true);
            minus.setEnabled(true);
            autoFocus.setEnabled(true);
            highFocus.setEnabled(true);
            mediumFocus.setEnabled(true);
            lowFocus.setEnabled(true);
            acProfile1.setEnabled(true);
            acProfile2.setEnabled(true);
            acProfile3.setEnabled(true);
            acProfile4.setEnabled(true);
        }
    }

    /**
     * Rebuilds the zone list from scratch. Old buttons are removed, then one Button is made per
     * acZoneArray entry, in the map's iteration order, and stored on its ACZone. The first entry
     * becomes the selected zone. For each entry, its flag array is reset and the screen is redrawn
     * before the button is added.
     */
    private void generateACZoneButtons() {
        // Marks whether the first zone has been chosen. With an empty map it stays false and
        // currentSysZoneID keeps its earlier value.
        boolean isFirstAdded = false;
        grandThree.removeAllViews();
        // A single layout object, full width and 100 dp tall converted to pixels, reused for every
        // button.
        LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Tools.convertSizesToDPUnit(getActivity(), 100));
        // Clears the speed highlights once, so that setAllResources can light only the current
        // speed.
        resetFanModeBackground();
        for (final Map.Entry<Integer, ACZone> entry : ServerConnection.getInstance().cache.acZoneArray.entrySet()) {
            entry.getValue().acZoneButton = new Button(getContext());
            lparams.setMargins(0, 2, 4, 0);
            entry.getValue().acZoneButton.setWidth(280);
            entry.getValue().acZoneButton.setHeight(lparams.height);
            entry.getValue().acZoneButton.setSelected(false);
            entry.getValue().acZoneButton.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            entry.getValue().acZoneButton.setText(entry.getValue().zone_title);
            entry.getValue().acZoneButton.setTextColor(Color.parseColor("#FFFFFF"));
            // The size is given in raw pixels after conversion, so 25 dp becomes the pixel count
            // for this screen's density.
            entry.getValue().acZoneButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 25));
            entry.getValue().acZoneButton.setAllCaps(false);
            entry.getValue().acZoneButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);

            if (!isFirstAdded) {
                middleLayout.setVisibility(View.VISIBLE);
                isFirstAdded = true;
                entry.getValue().acZoneButton.setSelected(true);
                currentSysZoneID = entry.getValue().sys_zone_id;
                ac_room_name.setText(entry.getValue().zone_title); //to show the first zone name in ac center view
            }
            // put replaces any earlier array for this zone, so rebuilding the list clears locks
            // still pending from a previous visit. The Timer for such a lock then finds false
            // flags and leaves the buttons alone.
            lastRoomHadDisabledButtonWithTimer.put(entry.getValue().sys_zone_id, acButtonsFlagArray.clone());
            // Called once per zone. Each call redraws currentSysZoneID, which after the first
            // entry is always that first zone.
            setAllResources();
            grandThree.addView(entry.getValue().acZoneButton, lparams);


            // On release, the tapped zone becomes current: every zone button is deselected, the
            // screen is redrawn for it, and the main activity updates the name label and the
            // pager. Returning false lets the button's own touch handling continue.
            entry.getValue().acZoneButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        resetBackgroundOfAllACButtons();
                        currentSysZoneID = entry.getValue().sys_zone_id;
                        setAllResources();
                        ServerConnection.getInstance().cache.mainActivity.setNewValuesOfNewRoomOfACActivity(entry, ac_room_name, vpACMainView);
                    }
                    return false;
                }
            });
        }
    }

    //reset acProfileType as well
    public void setAllResources() {
        // Redraws every control from the cached ACZone for currentSysZoneID, posted to the UI
        // thread so it can be called from network callbacks. It does nothing when the fragment is
        // detached or when the zone is not in the cache.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ACZone acZone = ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID);
                if (acZone != null) {
                    // A status other than on or off leaves the power image as it was.
                    if (acZone.getSystemStatus() == Enums.SystemStatusUniversal.on) {
                        power.setImageResource(R.drawable.ac_on);
                    } else if (acZone.getSystemStatus() == Enums.SystemStatusUniversal.off) {
                        power.setImageResource(R.drawable.ac_off);
                    }
                    // Scans the whole flag map, but only the current zone's entry can disable
                    // power. Non-matching entries enable it, and a flagged matching entry disables
                    // it and breaks. Example: with flags {3: power false, 5: power true}, showing
                    // zone 5 ends disabled in either iteration order, and showing zone 3 ends
                    // enabled.
                    for (Map.Entry<Integer, boolean[]> entry : lastRoomHadDisabledButtonWithTimer.entrySet()) {
                        Log.d("ACActivity", "lastRoomHadDisabledButtonWithTimer --> from for loop: "+ entry);
                        if (entry.getValue()[indexPowerOfAC] == true && entry.getKey() == currentSysZoneID) {//that mean last room you visited had disabled button
                            Log.d("ACActivity", "lastRoomHadDisabledButtonWithTimer --> from for loop after condition is true: "+ entry);
                            power.setEnabled(false);
                            power.setAlpha(0.40f);
                            break;
                        }else{
                            power.setEnabled(true);
                            power.setAlpha(1);
                        }
                    }

                    setTemp.setText(String.valueOf(acZone.getSetTemp()));
                    // A zone that reports N/A for outdoor falls back to the weather feed's current
                    // condition temperature. It shows -- when the feed, its observation or its
                    // condition is null.
                    if (acZone.getOutdoorTemp().equalsIgnoreCase("N/A")){
                        if (ServerConnection.getInstance().cache.mainActivity.yahooWeatherApi == null || ServerConnection.getInstance().cache.mainActivity.yahooWeatherApi.getCurrentObservation() == null || ServerConnection.getInstance().cache.mainActivity.yahooWeatherApi.getCurrentObservation().getCondition() == null){
                            outside_temp.setText("--");
                        }else{
                            outside_temp.setText(String.valueOf(ServerConnection.getInstance().cache.mainActivity.yahooWeatherApi.getCurrentObservation().getCondition().getTemperature()));
                        }
                    }else {
                        outside_temp.setText(acZone.getOutdoorTemp());
                    }
                    indoor_temp.setText(acZone.getIndoorTemp());

                    // resetACMode first puts all four profiles into their unselected image, then
                    // only the active mode is highlighted. A mode outside these four leaves the
                    // earlier images.
                    if (acZone.getAcMode() == Enums.AcModeUniversal.cool) {
                        resetACMode();
                        acProfile1.setImageResource(R.drawable.ac_coolfocus_choosed);
                    } else if (acZone.getAcMode() == Enums.AcModeUniversal.dry) {
                        resetACMode();
                        acProfile2.setImageResource(R.drawable.ac_dryfocus_choosed);
                    } else if (acZone.getAcMode() == Enums.AcModeUniversal.fan) {
                        resetACMode();
                        acProfile3.setImageResource(R.drawable.ac_fanfocus_choosed);
                    } else if (acZone.getAcMode() == Enums.AcModeUniversal.heat) {
                        resetACMode();
                        acProfile4.setImageResource(R.drawable.ac_heatfocus_choosed);
                    }

                    // The same scan as for power, but using the mode flag to lock or unlock all
                    // four profile buttons together.
                    for (Map.Entry<Integer, boolean[]> entry : lastRoomHadDisabledButtonWithTimer.entrySet()) {
                        if (entry.getValue()[indexModesOfAC] == true && entry.getKey() == currentSysZoneID) {//that mean the current room has disabled mode buttons
                            acProfile1.setEnabled(false);
                            acProfile1.setAlpha(0.40f);
                            acProfile2.setEnabled(false);
                            acProfile2.setAlpha(0.40f);
                            acProfile3.setEnabled(false);
                            acProfile3.setAlpha(0.40f);
                            acProfile4.setEnabled(false);
                            acProfile4.setAlpha(0.40f);
                            break;
                        }else{
                            acProfile1.setEnabled(true);
                            acProfile1.setAlpha(1);
                            acProfile2.setEnabled(true);
                            acProfile2.setAlpha(1);
                            acProfile3.setEnabled(true);
                            acProfile3.setAlpha(1);
                            acProfile4.setEnabled(true);
                            acProfile4.setAlpha(1);
                        }
                    }

                    // Auto and manual each pick the auto icon's on or off image, and both clear
                    // the speed highlights before the fan status check below lights one of high,
                    // medium or low.
                    if (acZone.getFanMode() == Enums.FanModeUniversal.auto) {
                        autoFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_autofocus"));
                        resetFanModeBackground();
                    }
                    if (acZone.getFanMode() == Enums.FanModeUniversal.manual) {
                        autoFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_autonofocus"));
                        resetFanModeBackground();
                    }

                    if (acZone.getFanStatus() == Enums.FanStatusUniversal.high) {
                        highFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_highfocus"));
                    } else if (acZone.getFanStatus() == Enums.FanStatusUniversal.medium) {
                        mediumFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_mediumfocus"));
                    } else if (acZone.getFanStatus() == Enums.FanStatusUniversal.low) {
                        lowFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_lowfocus"));
                    }
                }
            }
            });
        }
    }

    /**
     * Attaches handlers that act on ACTION_UP and return false, so each view's default handling
     * still runs. Every handler reads currentSysZoneID at the moment of the tap, so it needs that
     * zone to be in acZoneArray and in the flag map.
     */
    private void buttonOnClickAction() {
        power.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The flag is set first because disableButtonAfterFewSeconds reads it to grey
                    // out power at once and to schedule the unlock five seconds later.
                    lastRoomHadDisabledButtonWithTimer.get(currentSysZoneID)[indexPowerOfAC] = true; //(according to map index) when press power button this will happen
                    Log.d("ACActivity", "lastRoomHadDisabledButtonWithTimer --> power pressed: " + currentSysZoneID);
                    disableButtonAfterFewSeconds(currentSysZoneID);

                    // Toggles the zone: one that is off is sent on, and one that is on is sent
                    // off. Any other status sends nothing, although power is still locked.
                    if (ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID).getSystemStatus() == Enums.SystemStatusUniversal.off) {
                        sendACState("on");
                    } else if (ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID).getSystemStatus() == Enums.SystemStatusUniversal.on) {
                        sendACState("off");
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }
                return false;
            }
        });
        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The pressed image is shown on ACTION_DOWN and the normal one is restored on
                    // ACTION_UP. The value sent is the result of increaseTemp on the cached zone,
                    // converted to text.
                    plus.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonPlus"));
                    sendACState(String.valueOf((ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID).increaseTemp())));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    plus.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonPlusTra"));
                }
                return false;
            }
        });
        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    minus.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonMinus"));
                    // Same pattern as plus, but sends the result of decreaseTemp.
                    sendACState(String.valueOf((ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID).decreaseTemp())));
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    minus.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("buttonMinusTra"));
                }
                return false;
            }
        });
        acProfile1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Locks all four profiles for the current zone before the command goes out. A
                    // disabled view does not pass touches to its OnTouchListener, so repeated taps
                    // within the next five seconds are ignored.
                    disableACModesAfterSelectOneForWhile();
                    sendACState(Enums.AcModeUniversal.cool);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }
                return false;
            }
        });

        acProfile2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    disableACModesAfterSelectOneForWhile();
                    sendACState(Enums.AcModeUniversal.dry);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }
                return false;
            }
        });

        acProfile3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    disableACModesAfterSelectOneForWhile();
                    sendACState(Enums.AcModeUniversal.fan);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {


                }
                return false;
            }
        });

        acProfile4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    disableACModesAfterSelectOneForWhile();
                    sendACState(Enums.AcModeUniversal.heat);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                }
                return false;
            }
        });

        // Fan buttons send without any lock. Their highlight changes only when an incoming update
        // redraws the screen through setAllResources.
        autoFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendACState(Enums.FanModeUniversal.auto);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });

        highFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendACState(Enums.FanModeUniversal.high);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });

        mediumFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendACState(Enums.FanModeUniversal.medium);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });

        lowFocus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    sendACState(Enums.FanModeUniversal.low);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                }
                return false;
            }
        });
    }

    /**
     * Sets the mode flag for the current zone, then uses the same lock-and-timer path as the power
     * button.
     */
    private void disableACModesAfterSelectOneForWhile() {
        lastRoomHadDisabledButtonWithTimer.get(currentSysZoneID)[indexModesOfAC] = true; //(according to map index) when press a mode button this will happen
        Log.d("ACActivity", "lastRoomHadDisabledButtonWithTimer --> profiles pressed: " + currentSysZoneID);
        disableButtonAfterFewSeconds(currentSysZoneID);
    }

    /**
     * Greys out whichever of power or modes is flagged for the zone right away. After 5000 ms, a
     * Timer thread posts back to the UI thread to re-enable each part whose flag is still set and
     * clear that flag. The zone id is captured, so the flags cleared belong to that zone even if
     * another zone is shown by then.
     */
    private void disableButtonAfterFewSeconds(final Integer zoneSysID) {
        if (lastRoomHadDisabledButtonWithTimer.get(zoneSysID) != null) {//that mean the room has button flags
            if (lastRoomHadDisabledButtonWithTimer.get(zoneSysID)[indexPowerOfAC] == true) {
                power.setEnabled(false);
                power.setAlpha(0.40f);
            }
            if (lastRoomHadDisabledButtonWithTimer.get(zoneSysID)[indexModesOfAC] == true){
                acProfile1.setEnabled(false);
                acProfile1.setAlpha(0.40f);
                acProfile2.setEnabled(false);
                acProfile2.setAlpha(0.40f);
                acProfile3.setEnabled(false);
                acProfile3.setAlpha(0.40f);
                acProfile4.setEnabled(false);
                acProfile4.setAlpha(0.40f);
            }
        }

        // A new Timer is created per press. It runs one task and cancels itself from inside that
        // task, which lets its thread end.
        final Timer disableableButtonHypeTimerAfter = new Timer();
        disableableButtonHypeTimerAfter.schedule(new TimerTask() {
            @Override
            public void run() {
                // Views may only be changed on the UI thread, hence the hop from the Timer thread.
                ThreadUtil.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each flag is checked separately, so a power press alone leaves the
                        // profile buttons as they are when its timer fires.
                        if (lastRoomHadDisabledButtonWithTimer.get(zoneSysID)[indexPowerOfAC] == true) {
                            power.setEnabled(true);
                            power.setAlpha(1);
                            lastRoomHadDisabledButtonWithTimer.get(zoneSysID)[indexPowerOfAC] = false;
                        }
                        if (lastRoomHadDisabledButtonWithTimer.get(zoneSysID)[indexModesOfAC] == true){
                            acProfile1.setEnabled(true);
                            acProfile1.setAlpha(1);
                            acProfile2.setEnabled(true);
                            acProfile2.setAlpha(1);
                            acProfile3.setEnabled(true);
                            acProfile3.setAlpha(1);
                            acProfile4.setEnabled(true);
                            acProfile4.setAlpha(1);
                            lastRoomHadDisabledButtonWithTimer.get(zoneSysID)[indexModesOfAC] = false;
                        }
                    }
                });
                disableableButtonHypeTimerAfter.cancel();
            }
        }, 5000);
    }

    /**
     * Puts all three speed icons into their unselected images, taken from the main activity's
     * activitiesResourceID map.
     */
    private void resetFanModeBackground() {
        highFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_highNoFocus"));
        mediumFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_mediumNoFocus"));
        lowFocus.setImageResource(ServerConnection.getInstance().cache.mainActivity.activitiesResourceID.get("ac_lownofocus"));
    }

    /**
     * Clears the selected state of every zone button. It relies on each ACZone already holding a
     * button from generateACZoneButtons.
     */
    private void resetBackgroundOfAllACButtons() {
        for (Map.Entry<Integer, ACZone> entry : ServerConnection.getInstance().cache.acZoneArray.entrySet()) {
            entry.getValue().acZoneButton.setSelected(false);
        }
    }

    /**
     * Sets all four profile icons to unselected images taken from the cache's activitiesDrawable
     * map.
     */
    private void resetACMode() {
        acProfile1.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("acNoProfile1"));
        acProfile2.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("acNoProfile2"));
        acProfile3.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("acNoProfile3"));
        acProfile4.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("acNoProfile4"));
    }

    /**
     * Builds a setTemp command for the current zone, using the device command class that matches
     * acType case-insensitively, and sends its JSON. The power button also comes through here,
     * with on or off as the value.
     */
    private void sendACState(String temp) {
        ACZone acZone = ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID);
        String acCommand = "";

        if (acZone.acType.equalsIgnoreCase("carrierAC")) {
            JsonCommandClasses.ACCarrierCommand carrierACcommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.setTemp, String.valueOf(currentSysZoneID), temp);
            acCommand = carrierACcommand.jsonCommand;

        } else if (acZone.acType.equalsIgnoreCase("honeywellAC")) {
            JsonCommandClasses.ACHoneywellCommand honeywellACcommand = new JsonCommandClasses.ACHoneywellCommand(Enums.TypeACUniversal.setTemp, String.valueOf(currentSysZoneID), temp);
            acCommand = honeywellACcommand.jsonCommand;

        } else if (acZone.acType.equalsIgnoreCase("tr60AC")) {
            JsonCommandClasses.ACTR60Command tr60ACcommand = new JsonCommandClasses.ACTR60Command(Enums.TypeACUniversal.setTemp, String.valueOf(currentSysZoneID), temp);
            acCommand = tr60ACcommand.jsonCommand;
        }

        // An empty string means no acType matched, so nothing is sent to the server.
        if (!acCommand.equalsIgnoreCase("")) {
            ServerConnection.getInstance().send(acCommand);
        }
    }

    /**
     * Only carrierAC and tr60AC zones produce a mode command; for any other type nothing is sent,
     * though the mode buttons are still greyed out by the caller.
     */
    private void sendACState(Enums.AcModeUniversal mode) {
        ACZone acZone = ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID);
        String acCommand = "";

        if (acZone.acType.equalsIgnoreCase("carrierAC")) {
            JsonCommandClasses.ACCarrierCommand carrierACcommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.setMode, String.valueOf(currentSysZoneID), mode);
            acCommand = carrierACcommand.jsonCommand;

        } else if (acZone.acType.equalsIgnoreCase("tr60AC")) {
            JsonCommandClasses.ACTR60Command tr60ACcommand = new JsonCommandClasses.ACTR60Command(Enums.TypeACUniversal.setMode, String.valueOf(currentSysZoneID), mode);
            acCommand = tr60ACcommand.jsonCommand;
        }

        if (!acCommand.equalsIgnoreCase("")) {
            ServerConnection.getInstance().send(acCommand);
        }
    }

    /**
     * Only carrierAC and tr60AC zones produce a fan command. Auto and the three speeds all travel as
     * FanModeUniversal values.
     */
    private void sendACState(Enums.FanModeUniversal fan) {
        ACZone acZone = ServerConnection.getInstance().cache.acZoneArray.get(currentSysZoneID);
        String acCommand = "";

        // Example: tapping lowFocus on a matching zone sends setFan with FanModeUniversal.low,
        // with currentSysZoneID sent as text.
        if (acZone.acType.equalsIgnoreCase("carrierAC")) {
            JsonCommandClasses.ACCarrierCommand carrierACcommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.setFan, String.valueOf(currentSysZoneID), fan);
            acCommand = carrierACcommand.jsonCommand;

        } else if (acZone.acType.equalsIgnoreCase("tr60AC")) {
            JsonCommandClasses.ACTR60Command tr60ACcommand = new JsonCommandClasses.ACTR60Command(Enums.TypeACUniversal.setFan, String.valueOf(currentSysZoneID), fan);
            acCommand = tr60ACcommand.jsonCommand;
        }

        if (!acCommand.equalsIgnoreCase("")) {
            ServerConnection.getInstance().send(acCommand);
        }
    }
}
