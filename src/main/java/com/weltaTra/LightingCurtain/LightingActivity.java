/*
 * Runs the lighting and curtain screen: it builds one button per cached room, tracks which room is
 * selected and which gang in that room is selected, and sends light, curtain and scenario commands
 * through ServerConnection as JSON built by HMMSolaceCommand. A selected room id of 0 stands for
 * the whole home, and commands addressed there wait in a confirmation dialog while commands for
 * other rooms are sent at once. Status messages arrive through OnLightCurtainCommand and are
 * deferred on a handler. setLightAndSeekBackgroundResource then redraws the seek bars, the status
 * image and, in landscape, the gang list from the cached level that getCurrentState picks. Light
 * levels go out as numbers such as 0 and 10, and seek bars show ten times a level.
 */
package com.weltaTra.LightingCurtain;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.MainActivity;
import com.weltaTra.Global.Tools;
import com.weltaTra.NavigationViews.NavigationViews;

import weltaTra.R;

import io.sentry.Sentry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.n2m.dynamic_seekbar.DynamicSeekBarView;

/**
 * Pager page that shows the lighting controls; implementing SendLightCurtainChangesToLighting lets
 * status messages be delivered to it through OnLightCurtainCommand.
 */
public class LightingActivity extends Fragment implements SendLightCurtainChangesToLighting {

    /**
     * Set true after the light on or off buttons or the landscape vertical bar send a command; the
     * gang list adapter clears it in getView when numOfShownListViewItems equals the row position.
     */
    public  boolean isSeekbarTouched =false;
    private Runnable lightOnTimerRunnable;
    private Handler lightOnTimerHandler;
    private Runnable lightOffTimerRunnable;
    private Handler lightOffTimerHandler;
    /**
     * Created only in landscape, so it stays null in portrait; every notifyDataSetChanged call on
     * it in this class first checks that the orientation is landscape.
     */
    CustomAdapterForGangControlListView customAdapterForGangControlListView;

    /**
     * Both are reloaded with the current level at the end of each
     * setLightAndSeekBackgroundResource run.
     */
    private int statesUpCounter =0;
    private int statesDownCounter=0;
    /**
     * -1 means no drag result is pending. While it holds a dragged position,
     * setLightAndSeekBackgroundResource leaves both room seekbars alone so a status update cannot
     * snap them back. The light on and off buttons and the dialog's Cancel reset it to -1.
     */
    private int lastProgress = -1;

    private Long touchDownEventTimeForLightOn, touchDownEventTimeForLightOff;
    /**
     * Bound to the main looper, so runnables posted through runOnUI run on the UI thread whichever
     * thread posts them.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());


    LayoutInflater inflater;
    ViewGroup container;
    private NavigationViews mLocalNavigationViews;

    /**
     * Sys id of the selected room. It keeps the int default 0 until a room button is tapped, and 0
     * is read as the whole home by getCurrentState, the send methods and the gang list adapter.
     */
    public int currentRoomSysId;

    private LinearLayout GrandTwo;

    private SeekBar verticalSeekBar;
    private LinearLayout buttomLayout;
    public View lightingLeftView;
    public View lightingCenterView;
    public  View lightingRightView;

    private TextView room_name_addressed;
    private ImageButton light_on;
    private ImageButton light_off;
    private ImageButton light_status;
    private ImageButton backhome_side;
    private ImageButton leave_side;
    private ImageButton morning_side;
    private ImageButton night_side;
    private ImageButton movies_side;
    private ImageButton party_side;
    private ImageButton relaxing_side;
    private ImageButton sleep_side;
    private ImageButton myscenario_side;
    private ImageButton curtain_on;
    private ImageButton curtain_off;
    private ImageButton curtain_stop;
    private DynamicSeekBarView dynamicSeekBarView;

    private LinearLayout rightLayout;
    private ViewPager vpMainView;
    private ListView gangControlListView;

    private View rootView;

    /**
     * Maps a list row key to the last progress of that row's seek bar. In whole-home view the key
     * is a room key, and in a room view it is a gang id. A room button tap replaces it with an
     * empty map, and the adapter seeds missing keys as it draws rows.
     */
    public Map<Integer, Integer> lastProgressOfGangsSeekBar;


    /**
     * Posts rather than runs, so even a call made on the main thread runs the runnable later,
     * after the current message has been handled.
     */
    public static void runOnUI(Runnable runnable){
        UIHandler.post(runnable);
    }

    private Bitmap bitmap;
    private Paint p;
    private Bitmap bmp;
    private Canvas c;
    private String text;


    /**
     * Called by the hosting pager as the page gains or loses visibility; it can arrive before
     * onCreateView has linked the curtain buttons, which setCurtainsImageIfExists guards against
     * with its null check.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            callWhenVisible();
        } else {
            callWhenInvisible();
        }
    }

    /**
     * Records this page as tab index 2 in MainActivity and refreshes the curtain buttons from the
     * home-wide curtain flag.
     */
    void callWhenVisible(){
        Log.d("Fragment", "callWhenVisible: " + "LightingActivity");
        MainActivity.lastSelectedTab = 2;
        //When this Fragment become visible
        checkIfHomeHasAtLeastOneCurtain();

    }

    void callWhenInvisible(){
        Log.d("Fragment", "callWhenInvisible: " + "LightingActivity");
    }

    /**
     * Asks MainActivity to build the three-pane navigation layout inside rootView and keeps the
     * left, center and right pane views; linkVariablesToXmlResources looks up its controls inside
     * these panes, so this must run first.
     */
    void initViews() {

        mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.setView("LightingLeftView",
                "LightingCenterView",
                "LightingRightView", 2,
                inflater, container,
                rootView, 3);

        lightingLeftView = mLocalNavigationViews.viewLeft.mLeftView;
        lightingCenterView = mLocalNavigationViews.viewCenter.mCenterView;
        lightingRightView = mLocalNavigationViews.viewRight.mRightView;
    }

    /**
     * Order matters here: the panes from initViews feed linkVariablesToXmlResources,
     * generateRoomsButton then fills buttomLayout and uses GrandTwo and the seek bars, and
     * lightButtonActions needs the linked buttons to attach its listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        Log.d("Fragment", "onCreateView: " + "LightingActivity");

        // attachToRoot is false because the Fragment framework adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.activity_lighting, container, false);

        // Kept as fields because initViews passes the same inflater and container on to
        // MainActivity.setView.
        this.inflater = inflater;
        this.container = container;

        initViews();

        linkVariablesToXmlResources();

        generateRoomsButton();

        lightButtonActions();
        return rootView;
    }

    /**
     * Binds controls from the three panes, installs the seek bar listeners and creates the gang
     * progress map. The gang list adapter and the vertical bar listener are only created in
     * landscape.
     */
    void linkVariablesToXmlResources(){

        // The center pane holds the seek bars, the on and off buttons, the curtain buttons, the
        // status image and the room title.
        dynamicSeekBarView = lightingCenterView.findViewById(R.id.seekbar);
        verticalSeekBar=(SeekBar)lightingCenterView.findViewById(R.id.verticalSeekBar);


        light_on = (ImageButton)lightingCenterView.findViewById(R.id.light_on);
        light_off = (ImageButton)lightingCenterView.findViewById(R.id.light_off);
        room_name_addressed = (TextView)lightingCenterView.findViewById(R.id.room_name_addressed);
        light_status = (ImageButton)lightingCenterView.findViewById(R.id.light_status);
        curtain_on = (ImageButton)lightingCenterView.findViewById(R.id.curtain_on);
        curtain_off = (ImageButton)lightingCenterView.findViewById(R.id.curtain_off);
        curtain_stop = (ImageButton)lightingCenterView.findViewById(R.id.curtain_stop);

        // The left pane holds the nine scenario buttons, which lightButtonActions numbers 1 to 9.
        backhome_side = (ImageButton)lightingLeftView.findViewById(R.id.backhome_side);
        leave_side = (ImageButton)lightingLeftView.findViewById(R.id.leave_side);
        morning_side = (ImageButton)lightingLeftView.findViewById(R.id.morning_side);
        night_side = (ImageButton)lightingLeftView.findViewById(R.id.night_side);
        movies_side = (ImageButton)lightingLeftView.findViewById(R.id.movies_side);
        party_side = (ImageButton)lightingLeftView.findViewById(R.id.party_side);
        relaxing_side = (ImageButton)lightingLeftView.findViewById(R.id.relaxing_side);
        sleep_side = (ImageButton)lightingLeftView.findViewById(R.id.sleep_side);
        myscenario_side = (ImageButton)lightingLeftView.findViewById(R.id.myscenario_side);

        ServerConnection.getInstance().cache.mainActivity.initGangSpinnerIfExits(lightingCenterView);
        // Hidden here and made visible by checkIfCurrentRoomIsHome once the room with
        // room_position 0 has been built.
        GrandTwo = (LinearLayout) rootView.findViewById(R.id.GrandTwo);
        GrandTwo.setVisibility(View.INVISIBLE);
        // generateRoomsButton adds the room buttons to this layout in the right pane.
        buttomLayout = (LinearLayout) lightingRightView.findViewById(R.id.GrandThree);
        gangControlListView = (ListView) rootView.findViewById(R.id.gangControlListView);

        // Orientation is read from MainActivity's resources; only the landscape layout gets a gang
        // list, so the adapter exists only then.
        if(ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            customAdapterForGangControlListView = new CustomAdapterForGangControlListView();
            gangControlListView.setAdapter(customAdapterForGangControlListView);
        }

        vpMainView = ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable(rootView, R.id.vpMainView, mLocalNavigationViews);

        // Starts empty; rows of the gang list add entries as they are drawn or released.
        lastProgressOfGangsSeekBar = new LinkedHashMap<>();


        dynamicSeekBarView.setSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d("LightingActivity", "SeekBar --> onProgressChanged() called");
                // Shows the level the core would receive next to the raw progress, for example
                // progress 57 shows 5.
                dynamicSeekBarView.setInfoText(String.valueOf(convertSeekBarProgressToStatusThatSolaceCoreUnderstands(progress)), progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                Log.d("LightingActivity", "SeekBar --> onStartTrackingTouch() called");
                dynamicSeekBarView.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                lastProgress = seekBar.getProgress();
                Log.d("LightingActivity", "SeekBar --> onStopTrackingTouch() --> current room ID: " + currentRoomSysId + " -- seekbar progress " + seekBar.getProgress());
                // Targets the selected room and the gang selected in it, where gang 0 means the
                // whole room; when room 0 is selected, SendLightControl opens a confirmation
                // dialog instead of sending.
                SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId() ,String.valueOf(convertSeekBarProgressToStatusThatSolaceCoreUnderstands(seekBar.getProgress())));
            }
        });

        // Landscape only: the vertical bar sets the level of the whole selected room rather than
        // that of one gang.
        if(ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    // Alpha 0.5 marks the bar while it is dragged, and 0.3 is set again on
                    // release.
                    verticalSeekBar.setAlpha((float) 0.5);
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    lastProgress = seekBar.getProgress();
                    verticalSeekBar.setAlpha((float) 0.3);
                    // Selecting gang 0 before sending addresses the whole room. It also means
                    // later status messages for any group in this room pass the check in
                    // OnLightCurtainCommand and redraw the bars.
                    ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(0);

                    isSeekbarTouched = true;

                    SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(), String.valueOf(convertSeekBarProgressToStatusThatSolaceCoreUnderstands(seekBar.getProgress())));
                }
            });


        }

        vpMainView = ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable(rootView, R.id.vpMainView, mLocalNavigationViews);

    }

    /**
     * Integer division runs before Math.round, so the fraction is already dropped. Progress 57
     * gives 5, 99 gives 9 and 100 gives 10.
     */
    int convertSeekBarProgressToStatusThatSolaceCoreUnderstands(int seekbarProgress){
        return Math.round(seekbarProgress / 10);
    }

    /**
     * Creates one button per cached room, wires its release handler and adds it to buttomLayout in
     * the map's iteration order. It also creates gang buttons and gives the home room its first
     * selection through checkIfCurrentRoomIsHome.
     */
    public void generateRoomsButton(){

        // One LayoutParams object is shared by every room button, so the margins set in the loop
        // are the same for all of them; the height is 100 converted through
        // Tools.convertSizesToDPUnit.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Tools.convertSizesToDPUnit(getActivity(), 100));

            for(final Map.Entry<Integer, Room> entryRoom : ServerConnection.getInstance().cache.roomArray.entrySet()) {

                // Each run replaces the Room's roomButton, so the cache holds the buttons of the
                // most recently built view, which resetBackgroundOfAllRoomsButtons later walks.
                entryRoom.getValue().roomButton = new Button(getContext());
                params.setMargins(0, 2, 4, 0); // set a small margins to button
                entryRoom.getValue().roomButton.setWidth(280);
                entryRoom.getValue().roomButton.setHeight(params.height);
                entryRoom.getValue().roomButton.setSelected(false);
                entryRoom.getValue().roomButton.setBackgroundResource(R.drawable.a_drawable_button_drawable);
                // Refreshes the status display for the current room; before any room is tapped
                // currentRoomSysId is 0, so it shows the home average.
                setLightAndSeekBackgroundResource(false);


                // Each gang gets a new button whose release refreshes the status display and puts
                // the gang's name in the title; it does not change the selected gang.
                for(final Map.Entry<Integer, Gang> entryGang: entryRoom.getValue().room_gangs.entrySet()) {
                    entryGang.getValue().gangButton = new Button(getContext());
                    entryGang.getValue().gangButton.setWidth(100);
                    entryGang.getValue().gangButton.setHeight(100);

                    entryGang.getValue().gangButton.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, final MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_UP){
                                setLightAndSeekBackgroundResource(false);
                               room_name_addressed.setText(entryGang.getValue().gang_name);

                            }
                            // Returning true consumes the gesture, so the button's own touch and
                            // click handling does not run.
                            return true;
                        }
                    });
                }


                // On release this makes the room the current one and resets the view to whole-room
                // control; the order matters because the later steps read currentRoomSysId.
                entryRoom.getValue().roomButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, final MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {

                            Log.d("LightingActivity", "getCurrentState() --> current room ID: " + currentRoomSysId + " -- button pressed");
                            // Drops the stored gang bar positions of the previous room so that the
                            // list redraws from cached states.
                            lastProgressOfGangsSeekBar = new LinkedHashMap<>();
                            if(ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                                customAdapterForGangControlListView.notifyDataSetChanged();
                            // Deselects the other room buttons first, so that only this button
                            // ends up selected below.
                            resetBackgroundOfAllRoomsButtons(entryRoom.getValue().roomButton);
                            // Curtain buttons follow this room's roomHasCurtains flag; for the
                            // home room the check further down replaces this with the home-wide
                            // flag.
                            if (entryRoom.getValue().roomHasCurtains)
                                setCurtainsImageIfExists(true);
                            else
                                setCurtainsImageIfExists(false);

                            entryRoom.getValue().roomButton.setSelected(true);

                            currentRoomSysId = entryRoom.getValue().sys_room_id;
                            // Gang 0 selects the whole room, so getCurrentState reads the room
                            // average until a gang is picked.
                            ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(0);

                            room_name_addressed.setText(entryRoom.getValue().room_name);
                            // Marquee scrolling needs single-line mode and a selected TextView,
                            // which is why these three calls follow setText.
                            room_name_addressed.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                            room_name_addressed.setSingleLine(true);
                            room_name_addressed.setSelected(true);

                            // imageSize from MainActivity sets the width of the gang menu entries
                            // built below.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ServerConnection.getInstance().cache.mainActivity.imageSize, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;

                            ServerConnection.getInstance().cache.mainActivity.selectViewOnClickButtonOfLightingActivity(rightLayout, null, params, vpMainView);

                            // Runs after currentRoomSysId and the gang selection are set, so the
                            // bars show the new room's average.
                            setLightAndSeekBackgroundResource(false);

                            // Portrait has no gang list, so MainActivity builds or fetches a gang
                            // menu entry for each gang of the room instead.
                            if(ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){

                                for (
                                        Map.Entry<Integer, Gang> entry :
                                        entryRoom.getValue().room_gangs.entrySet()) {
                                    ServerConnection.getInstance().cache.mainActivity.addViewOrGetGangsMenu(null,entryRoom,entry, params);
                                }
                            }

                            // room_position 0 marks the home room: its gang spinner default is set
                            // with false and the curtain buttons follow the home-wide flag, while
                            // any other room passes true.
                            if(entryRoom.getValue().room_position == 0){
                                ServerConnection.getInstance().cache.mainActivity.setDefaultValueOfGangSpinnerIfPortraitIsCurrent(false);
                                checkIfHomeHasAtLeastOneCurtain();

                            }
                            else{
                                ServerConnection.getInstance().cache.mainActivity.setDefaultValueOfGangSpinnerIfPortraitIsCurrent(true);
                            }
                        }
                        // Consuming the event keeps the Button's own click handling from running;
                        // the selected state is set by hand above.
                        return true;
                    }
                });
                // For the home room this applies the first selection and bar levels without a tap;
                // other rooms only set the gang spinner default.
                checkIfCurrentRoomIsHome(entryRoom.getValue());

                entryRoom.getValue().roomButton.setText(entryRoom.getValue().room_name);
                entryRoom.getValue().roomButton.setTextColor(Color.parseColor("#FFFFFF"));
                entryRoom.getValue().roomButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 25));
                entryRoom.getValue().roomButton.setAllCaps(false);
                entryRoom.getValue().roomButton.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
                // Buttons are added in the iteration order of roomArray, so the column follows the
                // cache's ordering.
                buttomLayout.addView(entryRoom.getValue().roomButton, params);
                entryRoom.getValue().roomButton.setId(entryRoom.getValue().sys_room_id);


                // Each room starts with gang 0, the whole room, selected.
                entryRoom.getValue().currentGangSysId(0);

        }
    }

    /**
     * Applies the starting state of the home room during generation: it reveals GrandTwo, selects
     * the home button and sets the bars from the room's average level.
     */
    void checkIfCurrentRoomIsHome(Room room){
        if (room.room_position == 0){

            checkIfHomeHasAtLeastOneCurtain();

            Log.d("Lightings", "checkIfCurrentRoomIsHome() --> called -- room.averageState --> " + room.averageState + " -- for room position: " + room.room_position);

            GrandTwo.setVisibility(View.VISIBLE);

            room.roomButton.setSelected(true);

            // The vertical bar is set only in landscape, for example averageState 6 sets progress
            // 60.
            if(ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                verticalSeekBar.setProgress(convertLightStatusValueFromSolaceCoreToProgressSeekBar(room.averageState));

            ServerConnection.getInstance().cache.mainActivity.setDefaultValueOfGangSpinnerIfPortraitIsCurrent(false);
            // The info text shows the raw level alongside progress ten times it.
            dynamicSeekBarView.setInfoText(String.valueOf(room.averageState), convertLightStatusValueFromSolaceCoreToProgressSeekBar(room.averageState));
        }
        else{
            ServerConnection.getInstance().cache.mainActivity.setDefaultValueOfGangSpinnerIfPortraitIsCurrent(true);

        }
    }

    /**
     * Enables the curtain buttons when any room in the home has a curtain, otherwise disables
     * them.
     */
    void checkIfHomeHasAtLeastOneCurtain(){
        if(ServerConnection.getInstance().cache.homeHasAtLeastRoomWithOneCurtain)
            setCurtainsImageIfExists(true);
        else
            setCurtainsImageIfExists(false);
    }

    /**
     * Enables the three curtain buttons with their colour images, or disables them with the _bw
     * images.
     */
    void setCurtainsImageIfExists(Boolean isActivated){

        // Returns quietly if the buttons are not yet linked, for example when the page becomes
        // visible before its view exists.
        if(curtain_on == null || curtain_off == null || curtain_stop == null)
            return;


        if(isActivated){
            curtain_on.setImageResource(R.drawable.light_curtopen);
            curtain_on.setEnabled(true);
            curtain_off.setImageResource(R.drawable.light_curtclose);
            curtain_off.setEnabled(true);
            curtain_stop.setImageResource(R.drawable.light_curtstop);
            curtain_stop.setEnabled(true);
        }
        else {
            curtain_on.setImageResource(R.drawable.light_curtopen_bw);
            curtain_on.setEnabled(false);
            curtain_off.setImageResource(R.drawable.light_curtclose_bw);
            curtain_off.setEnabled(false);
            curtain_stop.setImageResource(R.drawable.light_curtstop_bw);
            curtain_stop.setEnabled(false);
        }

    }

    /**
     * Deselects every room button except the one passed in; rooms whose button is still null, and
     * a null roomArray, are skipped.
     */
    void resetBackgroundOfAllRoomsButtons(Button currentRoomButton){

        if(ServerConnection.getInstance().cache.roomArray != null) {
            for (Map.Entry<Integer, Room> room : ServerConnection.getInstance().cache.roomArray.entrySet()) {
                if (room.getValue().roomButton != null && room.getValue().roomButton != currentRoomButton) {
                    room.getValue().roomButton.setSelected(false);
                }
            }
        }
    }


    /**
     * Used for commands addressed to room 0, the whole home: nothing is sent unless OK is pressed.
     */
    void confirmActionDialog(final String command ){

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lighting_alert_dialog);
        Button okButton = dialog.findViewById(R.id.btnOK);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // OK sends the JSON string built by the caller exactly as it was passed in.
                ServerConnection.getInstance().send(command);
                dialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel discards any pending drag and redraws from cached state, so a bar moved
                // for the whole home returns to the reported level.
                lastProgress = -1;
                setLightAndSeekBackgroundResource(false);
                dialog.dismiss();
            }
        });
        // Size and transparent background are set on the window after show(), so the dialog wraps
        // its layout without the default frame.
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Lets the user run or save the scenario with this number for the current room. Both actions
     * go through SendScenarioControl, which adds a second confirmation dialog when the whole home
     * is selected.
     */
    void scenarioRunOrSaveDialog(final int scenarioSysID){

        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.lighting_profile_alert_dialog);
        Button RunButton = dialog.findViewById(R.id.btnRun);
        Button SaveButton = dialog.findViewById(R.id.btnSave);
        Button cancelButton = dialog.findViewById(R.id.btnCancel);

        RunButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The scenario number travels in the gang slot of the command, with value run or
                // save.
                SendScenarioControl(currentRoomSysId, scenarioSysID, "run");
                dialog.dismiss();
            }
        });

        SaveButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendScenarioControl(currentRoomSysId, scenarioSysID, "save");
                dialog.dismiss();
            }
        });

        cancelButton .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void increamentLightStates(){

        if (lightOnTimerHandler == null && lightOnTimerRunnable == null) {
            lightOnTimerHandler = new Handler();
            lightOnTimerRunnable = new Runnable() {
                @Override
                public void run() {

                    if (statesUpCounter <= 10){

                        statesUpCounter++;

                        SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(),String.valueOf(statesUpCounter));
                        lightOnTimerHandler.postDelayed(lightOnTimerRunnable, 1000);
                    }else
                        invalidateLightOnTimer();
                }
            };
        }
    }

    private void invalidateLightOnTimer() {
        if (lightOnTimerHandler != null && lightOnTimerRunnable != null) {
            lightOnTimerHandler.removeCallbacks(lightOnTimerRunnable);
            lightOnTimerHandler = null;
            lightOnTimerRunnable = null;
        }
    }

    private void decreamentLightStates(){

        if (lightOffTimerHandler == null && lightOffTimerRunnable == null) {
            lightOffTimerHandler = new Handler();
            lightOffTimerRunnable = new Runnable() {
                @Override
                public void run() {

                        if (statesDownCounter >= 0){

                        statesDownCounter--;


                        SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(), String.valueOf(statesDownCounter));
                        lightOffTimerHandler.postDelayed(lightOffTimerRunnable, 1000);
                    }else
                        invalidateLightOffTimer();
                }
            };
        }
    }

    private void invalidateLightOffTimer() {
        if (lightOffTimerHandler != null && lightOffTimerRunnable != null) {
            lightOffTimerHandler.removeCallbacks(lightOffTimerRunnable);
            lightOffTimerHandler = null;
            lightOffTimerRunnable = null;
        }
    }


    /**
     * Wires the on/off, scenario and curtain buttons. Each swaps to its _tra image when pressed
     * and back when released, and acts only on release.
     */
    void lightButtonActions(){

        light_on.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    light_on.setImageResource(R.drawable.light_lighton);
                    lastProgress = -1;
                    // In landscape, on and off address the whole room by forcing gang 0; in
                    // portrait they address whichever gang is currently selected.
                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(0);
                        // 10 is the full level and 0 is off, the same two values the gang list
                        // rows toggle between.
                        SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(), String.valueOf("10"));

                    }
                    else{

                        SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(), String.valueOf("10"));
                    }

                    // Marks that a command was just sent so the gang list adapter can clear the
                    // flag during its next redraw.
                    isSeekbarTouched = true;
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    light_on.setImageResource(R.drawable.light_lighton_tra);
                }

                // Returning false lets the ImageButton's own touch handling, such as pressed state
                // and clicks, run as well.
                return false;
            }
        });

        light_off.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                // Same steps as light_on, but it sends level 0.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    light_off.setImageResource(R.drawable.light_lightoff);

                    lastProgress = -1;

                    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(0);
                        SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(), String.valueOf("0"));

                    }
                    else
                        SendLightControl(currentRoomSysId, ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(), String.valueOf("0"));

                    isSeekbarTouched = true;
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    light_off.setImageResource(R.drawable.light_lightoff_tra);
                }

                return false;
            }
        });

        // Scenario buttons pass fixed numbers 1 to 9 to scenarioRunOrSaveDialog; ACTION_CANCEL
        // restores the normal image when the gesture is taken away, for example by the pager
        // scrolling.
        backhome_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    backhome_side.setImageResource(R.drawable.proback_small);
                    scenarioRunOrSaveDialog(1);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    backhome_side.setImageResource(R.drawable.proback_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    backhome_side.setImageResource(R.drawable.proback_small);
                }
                return false;
            }
        });

        leave_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    leave_side.setImageResource(R.drawable.proleave_small);
                    scenarioRunOrSaveDialog(2);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    leave_side.setImageResource(R.drawable.proleave_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    leave_side.setImageResource(R.drawable.proleave_small);
                }
                return false;
            }
        });

        movies_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    movies_side.setImageResource(R.drawable.promovies_small);
                    scenarioRunOrSaveDialog(3);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    movies_side.setImageResource(R.drawable.promovies_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    movies_side.setImageResource(R.drawable.promovies_small);
                }
                return false;
            }
        });

        night_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    night_side.setImageResource(R.drawable.pronight_small);
                    scenarioRunOrSaveDialog(4);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    night_side.setImageResource(R.drawable.pronight_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    night_side.setImageResource(R.drawable.pronight_small);
                }
                return false;
            }
        });

        morning_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    morning_side.setImageResource(R.drawable.promorning_small);
                    scenarioRunOrSaveDialog(5);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    morning_side.setImageResource(R.drawable.promorning_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    morning_side.setImageResource(R.drawable.promorning_small);
                }
                return false;
            }
        });

        party_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {

                if(event.getAction() == MotionEvent.ACTION_UP){
                    party_side.setImageResource(R.drawable.proparty_small);
                    scenarioRunOrSaveDialog(6);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    party_side.setImageResource(R.drawable.proparty_small_tra);
                }

                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    party_side.setImageResource(R.drawable.proparty_small);
                }

                return false;
            }
        });

        relaxing_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    relaxing_side.setImageResource(R.drawable.prorelaxing_small);
                    scenarioRunOrSaveDialog(7);

                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    relaxing_side.setImageResource(R.drawable.prorelaxing_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    relaxing_side.setImageResource(R.drawable.prorelaxing_small);
                }

                return false;
            }
        });

        sleep_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    sleep_side.setImageResource(R.drawable.prosleep_small);
                    scenarioRunOrSaveDialog(8);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    sleep_side.setImageResource(R.drawable.prosleep_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    sleep_side.setImageResource(R.drawable.prosleep_small);
                }
                return false;
            }
        });

        myscenario_side.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    myscenario_side.setImageResource(R.drawable.promyscenario_small);
                    scenarioRunOrSaveDialog(9);
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    myscenario_side.setImageResource(R.drawable.promyscenario_small_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    myscenario_side.setImageResource(R.drawable.promyscenario_small);
                }
                return false;
            }
        });


        // Curtain commands use gang 0 with the values up, down and stop, and when room 0 is
        // selected they wait for confirmation.
        curtain_on.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    curtain_on.setImageResource(R.drawable.light_curtopen);
                    SendCurtainControl(currentRoomSysId, 0,"up");
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    curtain_on.setImageResource(R.drawable.light_curtopen_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    curtain_on.setImageResource(R.drawable.light_curtopen);
                }
                return false;
            }
        });

        curtain_off.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    curtain_off.setImageResource(R.drawable.light_curtclose);
                    SendCurtainControl(currentRoomSysId,0, "down");
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    curtain_off.setImageResource(R.drawable.light_curtclose_tra);
                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    curtain_off.setImageResource(R.drawable.light_curtclose);
                }
                return false;
            }
        });

        curtain_stop.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, final MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                    curtain_stop.setImageResource(R.drawable.light_curtstop);
                    SendCurtainControl(currentRoomSysId,0, "stop");
                }
                else if(event.getAction() == MotionEvent.ACTION_DOWN){
                    curtain_stop.setImageResource(R.drawable.light_curtstop_tra);

                }
                else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                    curtain_stop.setImageResource(R.drawable.light_curtstop);
                }
                return false;
            }
        });

    }

    /**
     * Called with each light or curtain status message. The home screen lists are refreshed at
     * once, and this screen's own redraw is deferred.
     */
    @Override
    public void OnLightCurtainCommand(final JsonCommandClasses.HMMSolaceCommand message) {

        // getActivity() is null while the fragment is detached, and then the home list refresh is
        // skipped.
        if(getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Each link in the chain is checked, so nothing is refreshed until the cache,
                    // the home view and all three of its lists exist.
                    if (ServerConnection.getInstance().cache != null && ServerConnection.getInstance().cache.homeViewActivity != null &&
                            ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenRooms != null &&
                            ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenFacilities != null &&
                            ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenGardens != null) {
                        ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenRooms.getAdapter().notifyDataSetChanged();
                        ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenFacilities.getAdapter().notifyDataSetChanged();
                        ServerConnection.getInstance().cache.homeViewActivity.recyclerViewHomeScreenGardens.getAdapter().notifyDataSetChanged();
                    }
                }
            });
        }

        // Only the latest status message within the delay window is applied
        handler.removeCallbacksAndMessages(null);
        // 450 ms after the last message the redraw runs if the message concerns what is shown.
        // Anything passes when the whole home is selected. Otherwise the zone must equal the
        // current room, and the group must equal the selected gang unless gang 0 is selected. zone
        // and group must parse as integers when they are checked, or parseInt throws.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("LightingActivity", "getCurrentState() --> current room ID: " + currentRoomSysId + " -- for zone: "    + message.zone);


                if(currentRoomSysId == 0){
                    setLightAndSeekBackgroundResource(true);
                }
                else if(Integer.parseInt(message.zone) == currentRoomSysId){

                    if(ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId() == 0)
                        setLightAndSeekBackgroundResource(true);
                    else if(Integer.parseInt(message.group) == ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId())
                        setLightAndSeekBackgroundResource(true);


                }
            }
        }, 450);

    }

    /**
     * Built with the no-argument constructor when the fragment is constructed, so it posts to that
     * thread's looper. Because OnLightCurtainCommand clears it before each post, it holds at most
     * one pending redraw.
     */
    Handler handler = new Handler();

    /**
     * Redraws from cache on the UI thread. It updates the dynamic bar and, in landscape, the
     * vertical bar unless a drag is pending, then the gang list, the status image and the step
     * counters. isResponseFromCoreAtStartUp only picks which branch runs, and with lastProgress -1
     * both branches set the same bars.
     */
    public void setLightAndSeekBackgroundResource(final boolean isResponseFromCoreAtStartUp){


        // Skipped entirely while the fragment is not attached to an activity.
        if(getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    if (lastProgress == -1) {
                        lastProgress = -1;

                        dynamicSeekBarView.setInfoText(String.valueOf(getCurrentState()), convertLightStatusValueFromSolaceCoreToProgressSeekBar(getCurrentState()));
                    }


                    Log.d("LightingActivity", "setLightAndSeekBackgroundResource() --> current State: " + getCurrentState() + " -- Current Gang ID: " + ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId());

                    // This branch covers status updates when the whole room is selected; the else
                    // branch below covers every other call when no drag is pending.
                    if (isResponseFromCoreAtStartUp && ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId() == 0) {

                        if (ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && lastProgress == -1) {

                            lastProgress = -1;

                            verticalSeekBar.setProgress((int) convertLightStatusValueFromSolaceCoreToProgressSeekBar(getCurrentState()));

                        }

                        if (lastProgress == -1)
                            dynamicSeekBarView.setInfoText(String.valueOf(getCurrentState()), convertLightStatusValueFromSolaceCoreToProgressSeekBar(getCurrentState()));

                    } else if (lastProgress == -1) {

                        lastProgress = -1;
                        if (ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                            verticalSeekBar.setProgress((int) convertLightStatusValueFromSolaceCoreToProgressSeekBar(getCurrentState()));

                        dynamicSeekBarView.setInfoText(String.valueOf(getCurrentState()), convertLightStatusValueFromSolaceCoreToProgressSeekBar(getCurrentState()));
                    }


                    // Rebuilds the landscape gang list so each row picks up the new cached levels.
                    if (ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        customAdapterForGangControlListView.notifyDataSetChanged();

                    // The status image is looked up by level in the cached drawable map, for
                    // example level 7 looks up lightning_light_main_7.
                    light_status.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("lightning_light_main_" + (int) (getCurrentState())));
                    light_status.setScaleType(ImageView.ScaleType.CENTER_CROP);


                    // Both counters restart from the level now shown.
                    statesUpCounter = getCurrentState();
                    statesDownCounter = getCurrentState();
                }
            });

        }
    }

    /**
     * Picks the level to show: the home average when room 0 is selected, the room average when
     * gang 0 is selected, and otherwise the selected gang's state. A room or gang id missing from
     * its map makes get return null, and the dereference throws.
     */
    private int getCurrentState(){

        //If All room is selected
        int getCurrentState = 0;
        if(currentRoomSysId == 0)
            getCurrentState = ServerConnection.getInstance().cache.homeStateAvarage;
        else if(ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId() == 0)
            getCurrentState = ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).averageState;
        else
            getCurrentState = ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).room_gangs.get(ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId()).state;

        Log.d("LightingActivity", "getCurrentState() --> current room ID: "+ currentRoomSysId +" - Status: " + getCurrentState);
        return getCurrentState;
    }

    /**
     * Builds a light control command for the room and gang. Room 0, the whole home, goes through
     * confirmActionDialog, and any other room is sent at once.
     */
    void SendLightControl(int roomSysId, int gangSysId, String value){

        JsonCommandClasses.HMMSolaceCommand setLightCommand = new JsonCommandClasses.HMMSolaceCommand(Enums.TypeHmm.light, String.valueOf(roomSysId),String.valueOf(gangSysId), value, Enums.QueryHmm.control);
        if(roomSysId == 0)
            confirmActionDialog(setLightCommand.jsonCommand);
        else
            ServerConnection.getInstance().send(setLightCommand.jsonCommand);
    }

    /**
     * Same routing as SendLightControl, but for a curtain command.
     */
    void SendCurtainControl(int roomSysId, int gangSysId, String value){

        JsonCommandClasses.HMMSolaceCommand setCurtainCommand = new JsonCommandClasses.HMMSolaceCommand(Enums.TypeHmm.curtain, String.valueOf(roomSysId),String.valueOf(gangSysId), value, Enums.QueryHmm.control);
        if(roomSysId == 0)
            confirmActionDialog(setCurtainCommand.jsonCommand);
        else
            ServerConnection.getInstance().send(setCurtainCommand.jsonCommand);
    }

    /**
     * Same routing as SendLightControl for a scenario command; the second parameter carries the
     * scenario number.
     */
    void SendScenarioControl(int roomSysId, int gangSysId, String value){

        JsonCommandClasses.HMMSolaceCommand setScenarioCommand = new JsonCommandClasses.HMMSolaceCommand(Enums.TypeHmm.scenario, String.valueOf(roomSysId),String.valueOf(gangSysId), value, Enums.QueryHmm.control);
        if(roomSysId == 0)
            confirmActionDialog(setScenarioCommand.jsonCommand );
        else
            ServerConnection.getInstance().send(setScenarioCommand.jsonCommand);
    }

    /**
     * The inverse scale of convertSeekBarProgressToStatusThatSolaceCoreUnderstands: level 7 gives
     * progress 70, and 70 converts back to 7.
     */
    int convertLightStatusValueFromSolaceCoreToProgressSeekBar(int emberLightLevelInNumber) {
        return emberLightLevelInNumber * 10;
    }


    /**
     * Feeds the landscape gang list. With the whole home selected each row is a room other than
     * sys_room_id 0, and otherwise each row is a gang of the selected room. It reads the selection
     * and the progress map through cache.lightingActivity rather than through the enclosing
     * instance.
     */
    class CustomAdapterForGangControlListView extends BaseAdapter {
        /**
         * Row keys for the current list, rebuilt by each getCount and indexed by position in
         * getView.
         */
        int gangSysIDsArray [] ;

        /**
         * Set when a row's bar is released and cleared when that row is next redrawn, so the
         * released position is shown for one redraw and later redraws use cached levels.
         */
        boolean isSeekbarOfListViewTouched = false;

        /**
         * Room id of the last released row in whole-home view, used to find the row that should
         * keep its released position.
         */
        int sysRoomIDOfChangedSeekbar =  0;

        /**
         * Rebuilds gangSysIDsArray for the current selection and returns its length.
         */
        public int getCount() {
            // Reset before each rebuild; getView counts rows up from here.
            numOfShownListViewItems = 0;

            if(ServerConnection.getInstance().cache.lightingActivity != null && ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId == 0){

                // Sized one less than roomArray to leave out the sys_room_id 0 entry that the loop
                // skips, which fits when roomArray holds exactly one such entry.
                gangSysIDsArray = new int[ServerConnection.getInstance().cache.roomArray.size() - 1];
                int index = 0;
                for(Map.Entry<Integer, Room> entry : ServerConnection.getInstance().cache.roomArray.entrySet()){
                    if(entry.getValue().sys_room_id == 0)
                        continue;
                    gangSysIDsArray[index] = entry.getKey();
                    index ++;

                    }
                    return gangSysIDsArray.length;
                }


            else {
                // Any exception here, such as a current room missing from roomArray, is reported
                // to Sentry and the list shows no rows.
                try {
                    Room currentSelectedRoom = ServerConnection.getInstance().cache.roomArray.get(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId);
                    gangSysIDsArray = new int[currentSelectedRoom.room_gangs.size()];

                    int index = 0;
                    Iterator<Map.Entry<Integer, Gang>> iterator = currentSelectedRoom.room_gangs.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Gang> pair = iterator.next();
                        gangSysIDsArray[index] = pair.getKey();
                        index++;
                    }
                    return gangSysIDsArray.length;
                } catch (Exception e) {
                    Sentry.capture(e);
                    e.printStackTrace();
                }

            }
            return 0;
            }


        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
        /**
         * Counted up in getView and compared with the row position to decide when to clear
         * isSeekbarTouched.
         */
        int numOfShownListViewItems = 0;
        /**
         * Inflates a fresh row on every call and fills it for the row key at position. Whole-home
         * rows toggle and dim rooms, and room rows toggle and dim gangs.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {


                // Looked up each time, so the row follows the room currently selected on the
                // lighting screen.
                final Room currentSelectedRoom = ServerConnection.getInstance().cache.roomArray.get(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId);

                final View row= ServerConnection.getInstance().cache.mainActivity.getLayoutInflater().inflate(R.layout.custom_gang_control_row_of_listview, null);
                ImageView gangImageView =(ImageView) row.findViewById(R.id.seenImage);
                TextView titleView =(TextView) row.findViewById(R.id.missedVisitorInfo);
                final SeekBar seekBarGangControl = (SeekBar) row.findViewById(R.id.seekBarGangControl);

            if(row.isShown())
            numOfShownListViewItems = numOfShownListViewItems + 1;


                // For the whole home, each row controls a room instead of a gang
                if(currentSelectedRoom.sys_room_id == 0){

                    // Room rows use the gang_unknown image for the room's average level, for
                    // example averageState 4 looks up gang_unknown4.
                    gangImageView.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("gang_unknown" + ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).averageState));


                    gangImageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, final MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_UP) {

                                // A lit room with an average above 0 is switched off with 0, and a
                                // dark one is switched on with 10; the command uses the row's own
                                // room id and gang 0.
                                if (ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).averageState > 0) {
                                    ServerConnection.getInstance().cache.lightingActivity.SendLightControl(ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).sys_room_id, 0, "0");
                                }
                                else {
                                    ServerConnection.getInstance().cache.lightingActivity.SendLightControl(ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).sys_room_id, 0, "10");

                                }

                            }
                            return true;
                        }
                    });

                    titleView.setText(ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).room_name);

                    // With a stored position, the row that was just released shows that position
                    // once and clears the flag; every other row shows ten times the room average.
                    if(ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.get(gangSysIDsArray[position]) != null){

                        if(isSeekbarOfListViewTouched && sysRoomIDOfChangedSeekbar == gangSysIDsArray[position]){
                            seekBarGangControl.setProgress((int) ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.get(gangSysIDsArray[position]));
                            isSeekbarOfListViewTouched = false;
                        }

                        else

                        seekBarGangControl.setProgress((int) ServerConnection.getInstance().cache.lightingActivity.convertLightStatusValueFromSolaceCoreToProgressSeekBar(ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).averageState));

                        if((ServerConnection.getInstance().cache.lightingActivity.isSeekbarTouched) && numOfShownListViewItems == position){
                            ServerConnection.getInstance().cache.lightingActivity.isSeekbarTouched = false;
                        }

                        }else{
                        Log.d("LightingActivity", "lastProgressOfGangsSeekBar is null");
                            seekBarGangControl.setProgress((int) ServerConnection.getInstance().cache.lightingActivity.convertLightStatusValueFromSolaceCoreToProgressSeekBar(ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).averageState));
                        }


                    // Only release sends a command, so dragging a row's bar sends nothing until
                    // the finger lifts.
                    seekBarGangControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            // Stores the released progress and remembers the room so the next
                            // redraw of this row keeps it, then sends progress divided by 10 for
                            // the whole room with gang 0.
                            ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.put(gangSysIDsArray[position], seekBarGangControl.getProgress());
                            sysRoomIDOfChangedSeekbar = ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).sys_room_id;
                            isSeekbarOfListViewTouched = true;

                            ServerConnection.getInstance().cache.lightingActivity.SendLightControl(ServerConnection.getInstance().cache.roomArray.get(gangSysIDsArray[position]).sys_room_id, 0, String.valueOf(ServerConnection.getInstance().cache.lightingActivity.convertSeekBarProgressToStatusThatSolaceCoreUnderstands(seekBarGangControl.getProgress())));
                        }
                    });

                    // Seeding a missing key with the progress just set makes the next redraw of
                    // this row take the stored-position branch.
                    if (ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.get(gangSysIDsArray[position]) == null) {
                        ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.put(gangSysIDsArray[position], seekBarGangControl.getProgress());
                    }
                }


                else {

                    // Room view rows use an image picked by gang type and state.
                    gangImageView.setImageResource(setImageBackgroundToGangStatusImageView(currentSelectedRoom.room_gangs.get(gangSysIDsArray[position])));

                    gangImageView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, final MotionEvent event) {
                            if(event.getAction() == MotionEvent.ACTION_UP) {

                                // Tapping a gang's image first makes it the selected gang, so
                                // status messages for this gang pass the group check and redraw
                                // the main bars.
                                currentSelectedRoom.currentGangSysId(gangSysIDsArray[position]);

                                // State above 0 switches the gang off with 0, otherwise on with
                                // 10; the command uses the gang's sys_gang_id.
                                if (currentSelectedRoom.room_gangs.get(gangSysIDsArray[position]).state > 0) {
                                    ServerConnection.getInstance().cache.lightingActivity.SendLightControl(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId, currentSelectedRoom.room_gangs.get(gangSysIDsArray[position]).sys_gang_id, "0");
                                }
                                else
                                    ServerConnection.getInstance().cache.lightingActivity.SendLightControl(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId, currentSelectedRoom.room_gangs.get(gangSysIDsArray[position]).sys_gang_id, "10");
                            }
                            return true;
                        }
                    });

                    titleView.setText(currentSelectedRoom.room_gangs.get(gangSysIDsArray[position]).gang_name);


                    if(ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.get(gangSysIDsArray[position]) != null){

                        // After a release, the selected gang's row shows its stored position once
                        // and stores it again; other rows show ten times the gang state.
                        if(isSeekbarOfListViewTouched && currentSelectedRoom.currentGangSysId() == gangSysIDsArray[position]){
                            seekBarGangControl.setProgress((int) ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.get(gangSysIDsArray[position]));

                            ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.put(gangSysIDsArray[position], seekBarGangControl.getProgress());
                            isSeekbarOfListViewTouched = false;
                        }

                        else

                            seekBarGangControl.setProgress((int) ServerConnection.getInstance().cache.lightingActivity.convertLightStatusValueFromSolaceCoreToProgressSeekBar(currentSelectedRoom.room_gangs.get(gangSysIDsArray[position]).state));

                        // Here a pending row release also counts when deciding to clear
                        // isSeekbarTouched.
                        if((ServerConnection.getInstance().cache.lightingActivity.isSeekbarTouched || isSeekbarOfListViewTouched) && numOfShownListViewItems == position){
                            ServerConnection.getInstance().cache.lightingActivity.isSeekbarTouched = false;
                        }

                    }else{
                        Log.d("LightingActivity", "lastProgressOfGangsSeekBar is null");
                        seekBarGangControl.setProgress((int) ServerConnection.getInstance().cache.lightingActivity.convertLightStatusValueFromSolaceCoreToProgressSeekBar(currentSelectedRoom.room_gangs.get(gangSysIDsArray[position]).state));
                    }


                    seekBarGangControl.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                            // Release selects this gang before sending, so its status reply passes
                            // the group check in OnLightCurtainCommand.
                            currentSelectedRoom.currentGangSysId(gangSysIDsArray[position]);
                            isSeekbarOfListViewTouched = true;

                            Log.d("LightingActivity", "onStopTrackingTouch() --> seekBarGangControl Progress: " + String.valueOf(ServerConnection.getInstance().cache.lightingActivity.convertSeekBarProgressToStatusThatSolaceCoreUnderstands(seekBar.getProgress())) + " -- for gang ID" + gangSysIDsArray[position]);

                            ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.put(gangSysIDsArray[position], seekBarGangControl.getProgress());


                            // Sent with the row key as gang id, for example progress 83 sends
                            // level 8.
                            ServerConnection.getInstance().cache.lightingActivity.SendLightControl(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId, gangSysIDsArray[position], String.valueOf(ServerConnection.getInstance().cache.lightingActivity.convertSeekBarProgressToStatusThatSolaceCoreUnderstands(seekBar.getProgress())));
                        }
                    });

                    // Seeds missing keys the same way as in whole-home view.
                    if (ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.get(gangSysIDsArray[position]) == null) {
                        ServerConnection.getInstance().cache.lightingActivity.lastProgressOfGangsSeekBar.put(gangSysIDsArray[position], seekBarGangControl.getProgress());
                    }

                }




            return row;
        }

        /**
         * gang_types_type_id 1 to 5 picks stand, spot, ceiling, lamp or scone, and any other id
         * keeps unknown.
         */
        Integer setImageBackgroundToGangStatusImageView(Gang gang) {
            String []  GangTypes = {"unknown"};
            switch (gang.gang_types_type_id) {
                case 1:
                    GangTypes[0]  = "stand";
                    break;
                case 2:
                    GangTypes[0]  = "spot";
                    break;
                case 3:
                    GangTypes[0]  = "ceiling";
                    break;
                case 4:
                    GangTypes[0]  = "lamp";
                    break;
                case 5:
                    GangTypes[0]  = "scone";
                    break;
            }
            // The drawable key joins gang_, the type and the state, for example type 3 with state
            // 6 looks up gang_ceiling6; a key missing from activitiesDrawable returns null, which
            // throws when setImageResource unboxes it.
            return ServerConnection.getInstance().cache.activitiesDrawable.get("gang_" + GangTypes[0] + gang.state);
        }

    }

}
