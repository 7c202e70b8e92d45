/*
 * Runs the intercom screen. It shows live video from a chosen door station, plays a looping
 * doorbell when a call invite arrives, and lets the user answer, talk, reject or open the door. It
 * also lists stored visitor call records with their snapshots. Server messages arrive through
 * OnIntercomCallCommand and OnIntercomRecordCommand, which update the shared cache's intercom and
 * record maps and then redraw on the main looper. Call state sits in the static flags callRing and
 * callTalk, and the device session in the static mLoginHandle, so every instance sees one call and
 * one login. Portrait builds button panels behind a view switcher, while landscape uses a
 * segmented tab over one list adapter.
 */
package com.weltaTra.Intercom;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_DEVICEINFO_Ex;
import com.daimajia.swipe.SwipeLayout;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums.ActionCallIntercom;
import com.weltaTra.Global.Enums.ActionRecordIntercom;
import com.weltaTra.Global.Enums.CallEndState;
import com.weltaTra.Global.JsonCommandClasses.IntercomCallCommand;
import com.weltaTra.Global.JsonCommandClasses.IntercomRecordsCommand;
import com.weltaTra.Global.MainActivity;
import com.weltaTra.Global.Tools;
import com.weltaTra.Intercom.dahua.common.ToolKits;
import com.weltaTra.Intercom.dahua.module.DeviceControlModule;
import com.weltaTra.Intercom.dahua.module.LivePreviewModule;
import com.weltaTra.Intercom.dahua.module.TalkModule;
import com.weltaTra.NavigationViews.NavigationViews;

import weltaTra.R;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.sentry.Sentry;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntercomActivity extends Fragment implements SendIntercomChangesToIntercom, RadioGroup.OnCheckedChangeListener {

    /**
     * Main-looper handler used by runOnUI, so code running on socket or worker threads can reach
     * views through a posted Runnable.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * Taken on the UI thread while the record list or buttons are redrawn after a record message;
     * callRecordButtonGenerator then takes intercomRecordLock inside it, so the two are always
     * nested in that order there.
     */
    public static final Object selectIntercomLock = new Object();
    public static final Object intercomRecordLock = new Object();
    /**
     * Static NetSDK session handle, where zero means no session. Every place that logs in or
     * rebuilds the view first logs the old handle out, so at most one session stays open across
     * all instances.
     */
    public static long mLoginHandle = 0;
    /**
     * Set by an accepted call invite and cleared by answerCall or endCall. While it is true a
     * second invite is ignored, the answer button is enabled and the talk button is disabled.
     */
    public static boolean callRing = false;
    /**
     * Set and cleared only by TalkTask when the SDK talk start or stop succeeds; a new invite is
     * ignored while it is true, and the reject button stays enabled.
     */
    public static boolean callTalk = false;


    private NavigationViews mLocalNavigationViews;
    public Button btnClear;
    public Button btnDelete;

    /**
     * Only looked up in portrait; in landscape it stays null and the segmented tab switches panes
     * instead.
     */
    public ViewSwitcher viewSwitcher;
    public Button btnVisitors;
    public Button btnIntercom;
    public Button btnIntercomV;
    public Button btnVisitorsV;
    private ImageButton talkButton;
    private ImageButton openDoorButton;
    private ImageButton answerButton;
    private ImageButton rejectButton;
    private SurfaceView mRealView;
    private ImageView ivContainer;

    private LinearLayout bottomIntercomLayout;
    private LinearLayout bottomVisitorLayout;
    private TextView tvImageInfoL;
    private TextView tvImageInfoR;
    private TextView tvCallActiveTimer;
    public SegmentedGroup segmentedGroup;
    private ListView listView;


    public View intercomLeftView;
    public View intercomCenterView;
    public View intercomRightView;
    private View rootView;
    private ViewGroup container;
    private LayoutInflater inflater;


    // Time Starting Time
    private long callTimerStartTime = 0;
    // Handler
    private Handler callTimer = new Handler();



    public ViewPager vpMainView;
    private TalkModule mTalkModule;
    private LivePreviewModule mLiveModule;
    private DeviceControlModule mDeviceControlModule;
    private NET_DEVICEINFO_Ex mDeviceInfo;

    CustomAdapterForIntercomModule customAdapterForIntercomModule;
    private MediaPlayer mp;
    /**
     * Snapshot decoded by the latest download in selectRecord. All downloads share this one field,
     * and each decode overwrites it, including with null when the data cannot be decoded.
     */
    Bitmap bitmap = null;
    /**
     * Each record button built by initializeRecordButton is appended here; this class does not
     * remove entries from it.
     */
    ArrayList<Button> arrayOfButtons = new ArrayList<>();

    /**
     * Landscape row last highlighted as the chosen intercom; its background is reset when another
     * row is chosen.
     */
    RelativeLayout previousSelectedIntercomItem;
    /**
     * Landscape record row last highlighted; selectListViewRecordItem resets its background when a
     * different position is chosen.
     */
    SwipeLayout previousSelectedRecordItem;


    /**
     * Login type passed unchanged to INetSDK.LoginEx2 on every preview login.
     */
    private int mLoginType = 0;
    /**
     * Filled from INetSDK.GetLastError after a failed login and turned into a message by
     * getErrorCode.
     */
    private int mErrorCode = 0;
    /**
     * Tells TalkTask which way to toggle: false starts talk and true stops it. It flips only after
     * the SDK call succeeds, so a failed start leaves the next press trying to start again.
     */
    boolean mTalkFlag = false;

    /**
     * Toggled by VideoTalkTask after a successful videoTalk run; videoTalk reads it to choose
     * between starting and stopping.
     */
    private boolean isVideoTalking = false;

    /**
     * Landscape panes for the live call and the missed-visit list; showMissedVisitsView keeps
     * exactly one of them visible.
     */
    LinearLayout videoCallLLO , missedVisitsLLO;

    public IntercomActivity() {
        // Required empty public constructor
    }



    /**
     * The pager calls this when the tab is shown or hidden. It is the hook that starts the preview
     * on show and, on hide, ends the call, stops talk and drops the preview.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            callWhenVisible();

        } else {
            callWhenInvisible();
        }
    }


    /**
     * Posts to the main looper even when already on it, so the Runnable runs after the current UI
     * task finishes.
     */
    public static void runOnUI(Runnable run)
    {
        UIHandler.post(run);
    }

    /**
     * Builds the layout, fresh SDK modules and the widget wiring. Steps must run in this order:
     * the navigation panes first, then widget lookups inside them, then listeners on those
     * widgets.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("Fragment", "onCreateView: IntercomActivity");

        rootView = inflater.inflate(R.layout.activity_intercom, container, false);
        this.inflater = inflater;
        this.container = container;

        mLiveModule = new LivePreviewModule(getActivity());
        mTalkModule = new TalkModule(getActivity());
        mDeviceControlModule = new DeviceControlModule(getActivity());
        // A session left from the last show is closed before its handle is dropped.
        if (0 != mLoginHandle)
            INetSDK.Logout(mLoginHandle);
        mLoginHandle = 0;


        // linkVariablesToXmlResources searches inside the three pane views set here, so swapping
        // these two calls would leave every lookup working on null views.
        initViews();
        linkVariablesToXmlResources();

        //Initialize Touch Listeners
        initializeTouchListners();
        // The switcher tab buttons exist only in the portrait layout, so their click handlers are
        // wired only then. checkControlButtons then matches answer and reject to any call that is
        // already ringing.
        int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            changeLayout();
        }
        checkControlButtons();
        return rootView;
    }



    /**
     * Wires the portrait tab buttons. btnIntercom/btnIntercomV and btnVisitors/btnVisitorsV are
     * two pairs kept in the same selected state, and each switches the view switcher to page 0
     * (intercom) or 1 (visitors).
     */
    void changeLayout() {

        btnVisitors.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moving to visitors ends a call to the selected intercom without sending anything
                // to the server. It then selects the map's last record and downloads its snapshot,
                // or shows the not-found image when the map has no entries.
                endCall(false);
                btnIntercom.setSelected(false);
                btnIntercomV.setSelected(false);
                btnVisitorsV.setSelected(true);
                btnVisitors.setSelected(true);
                ServerConnection.getInstance().cache.mainActivity.viewSwitcherOfIntercomActivity(viewSwitcher, 1, vpMainView);

                if (ServerConnection.getInstance().cache.intercomRecordsArray.lastEntry() != null) {
                    selectRecord((IntercomCallRecord) ServerConnection.getInstance().cache.intercomRecordsArray.lastEntry().getValue(), true);

                } else {
                    selectRecord(null, false);
                }
            }
        });

        btnVisitorsV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only switches the page; unlike btnVisitors it neither ends a call nor changes
                // which record is selected.
                ServerConnection.getInstance().cache.mainActivity.viewSwitcherOfIntercomActivity(viewSwitcher, 1, vpMainView);


            }
        });

        btnIntercom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ServerConnection.getInstance().cache.mainActivity.viewSwitcherOfIntercomActivity(viewSwitcher, 0, vpMainView);
            }
        });
        btnIntercomV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                btnIntercom.setSelected(true);
                btnVisitors.setSelected(false);
                btnVisitorsV.setSelected(false);
                btnIntercomV.setSelected(true);
                ServerConnection.getInstance().cache.mainActivity.viewSwitcherOfIntercomActivity(viewSwitcher, 0, vpMainView);

                // The remembered extension may no longer be in the cache, so the preview restarts
                // only when it still resolves to an intercom.
                if (ServerConnection.getInstance().cache.intercomArray.get(currentIntercomExtension) != null) {
                    selectIntercom(ServerConnection.getInstance().cache.intercomArray.get(currentIntercomExtension), "btnIntercomV");

                }
            }
        });

    }



    /**
     * Intercom whose video and talk are in use. It is reassigned by selectIntercom,
     * stopCurrentVideo, callWhenVisible and every call command, so it can change while an async
     * task is pending.
     */
    private Intercom currentIntercom;
    /**
     * Adds one button per cached intercom to the portrait intercom panel, in map iteration order.
     * The first key becomes currentIntercomExtension when none is chosen yet. One layout-params
     * object is shared by all buttons. A click switches the extension, rebuilds the record buttons
     * for that intercom and selects it, which starts its preview.
     */
    void intercomButtonGenerator() {
        LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.convertSizesToDPUnit(getActivity(), 100));

        int i = 0;
        for (final Map.Entry<String, Intercom> entyIntercom :
                ServerConnection.getInstance().cache.intercomArray.entrySet()) {

            if (i == 0 && currentIntercomExtension == null) {
                currentIntercomExtension = entyIntercom.getKey();
            }
            entyIntercom.getValue().btnIntercomName = new Button(ServerConnection.getInstance().cache.intercomActivity.getContext());
            lprams.setMargins(0, 2, 4, 0);
            // setWidth takes raw pixels, so 280 is not scaled the way the 100 dp height from
            // convertSizesToDPUnit is.
            entyIntercom.getValue().btnIntercomName.setWidth(280);

            entyIntercom.getValue().btnIntercomName.setHeight(lprams.height);
            entyIntercom.getValue().btnIntercomName.setSelected(false);
            entyIntercom.getValue().btnIntercomName.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            entyIntercom.getValue().btnIntercomName.setText(entyIntercom.getValue().intercomName);
            entyIntercom.getValue().btnIntercomName.setTextColor(Color.parseColor("#FFFFFF"));
            entyIntercom.getValue().btnIntercomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 25));
            entyIntercom.getValue().btnIntercomName.setAllCaps(false);
            entyIntercom.getValue().btnIntercomName.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);


            entyIntercom.getValue().btnIntercomName.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    currentIntercomExtension = entyIntercom.getKey();
                    callRecordButtonGenerator();
                    selectIntercom(entyIntercom.getValue(), "btnIntercomName");

                }
            });
            // The tag carries the extension, which is also the key of the intercom map entry.
            entyIntercom.getValue().btnIntercomName.setTag(entyIntercom.getValue().intercomExtension);
            bottomIntercomLayout.addView(entyIntercom.getValue().btnIntercomName, lprams);
            i++;
        }

    }

    /**
     * Sets up the tab when it is shown: rebuilds the preview and talk modules, then selects an
     * intercom and starts its preview.
     */
    void callWhenVisible() {
        Log.d("Fragment", "callWhenVisible: IntercomActivity");
        // Refresh Module in Case Changed
        mLiveModule = new LivePreviewModule(getActivity());
        mTalkModule = new TalkModule(getActivity());

        // Must be set before selectIntercom below, because selectIntercom starts a preview only
        // while this flag is true.
        currentTabIsIntercom = true;

        // Records index 7 as the open tab; the call handlers compare lastSelectedTab with 8 before
        // switching fragments.
        ServerConnection.getInstance().cache.mainActivity.lastSelectedTab = 7;

        if (ServerConnection.getInstance().cache.intercomArray != null) {
            // While a call rings, the caller's intercom is shown instead of the last chosen one,
            // so the video matches the ringing door.
            if (callRing) {
                currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(currentIntercomCaller);
            } else {
                currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(currentIntercomExtension);
            }


        }
        if (currentIntercom != null) {
            selectIntercom(currentIntercom, "start");
        }

        if (customAdapterForIntercomModule != null) customAdapterForIntercomModule.notifyDataSetChanged();

    }


    /**
     * Clearing currentTabIsIntercom first keeps later selectIntercom calls from starting a
     * preview. A ringing or active call is ended, without notifying the server, only when the main
     * activity's isAppNotified is false. Talk is stopped by running TalkTask, which toggles off
     * because mTalkFlag is true, and the preview module is nulled so callWhenVisible or onStart
     * builds a new one.
     */
    void callWhenInvisible() {
        Log.d("Fragment", "callWhenInvisible: IntercomActivity");
        currentTabIsIntercom = false;
        stopCurrentVideo();
        if (ServerConnection.getInstance().cache.mainActivity.isAppNotified == false){
            endCall(false);
        }
        if (mTalkModule != null) {
            if (mTalkModule.isTalking()) {
                new TalkTask().execute();
            }
        }
        // stop the preview
        if (mLiveModule != null) {
            if (mLiveModule.isRealPlaying()) {
                mLiveModule.stopRealPlay();
                mLiveModule = null;
            }
        }
    }


    /**
     * Closes any session left in the shared static handle and builds fresh modules; the next
     * LivePreviewTask logs in again.
     */
    @Override
    public void onStart() {
        if (0 != mLoginHandle)
            INetSDK.Logout(mLoginHandle);
        mLoginHandle = 0;

        mLiveModule = new LivePreviewModule(getActivity());
        mTalkModule = new TalkModule(getActivity());
        super.onStart();

    }

    /**
     * Same teardown as callWhenInvisible, but it keeps currentTabIsIntercom and skips
     * stopCurrentVideo, so an intercom selected before the next show can still start a preview.
     */
    @Override
    public void onStop() {
        if (ServerConnection.getInstance().cache.mainActivity.isAppNotified == false){

            endCall(false);
        }
        if (mTalkModule != null) {
            if (mTalkModule.isTalking()) {
                new TalkTask().execute();
            }
        }
        // stop the preview
        if (mLiveModule != null) {
            if (mLiveModule.isRealPlaying()) {
                mLiveModule.stopRealPlay();
                mLiveModule = null;
            }
        }
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        // Releases the doorbell player. stopRing and ringToneOnCommingCall both check for null, so
        // they do nothing after this until linkVariablesToXmlResources creates a new player.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroyView();
    }


    /**
     * Asks the main activity to build the left, center and right panes for tab index 7, and keeps
     * their root views for every later widget lookup.
     */
    void initViews() {
        mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.setView("IntercomLeftView", "IntercomCenterView", "IntercomRightView", 7, inflater, container, rootView, 3);

        intercomLeftView = mLocalNavigationViews.viewLeft.mLeftView;
        intercomCenterView = mLocalNavigationViews.viewCenter.mCenterView;
        intercomRightView = mLocalNavigationViews.viewRight.mRightView;
    }


    void linkVariablesToXmlResources() {


        int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait only: the switcher wraps the panes, and the tab and delete buttons exist
            // only in this layout, so they stay null in landscape.
            viewSwitcher = ServerConnection.getInstance().cache.mainActivity.setViewSwitcherOfIntercomActivity(R.id.activity_intercom, rootView, intercomLeftView, intercomCenterView, intercomRightView);
            btnDelete = (Button) intercomCenterView.findViewById(R.id.btnDelete);
            btnClear = (Button) intercomCenterView.findViewById(R.id.btnClear);
            btnIntercom = (Button)intercomLeftView.findViewById(R.id.btnMonitor);
            btnVisitors = (Button)intercomLeftView.findViewById(R.id.btnVisitors);
            btnIntercomV = (Button)intercomLeftView.findViewById(R.id.btnMonitor_v);
            btnVisitorsV = (Button)intercomLeftView.findViewById(R.id.btnVisitors_v);
        }


        // Formatting in UTC shows each record's CreateTime, built from epoch seconds, in UTC
        // rather than in the device's zone.
        simpleDateFullFormat = new SimpleDateFormat("EEE, MMM d, yyyy, h:mm a");
        simpleDateFullFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        talkButton = (ImageButton) intercomCenterView.findViewById(R.id.talk);
        openDoorButton = (ImageButton) intercomCenterView.findViewById(R.id.opendoor);
        answerButton = (ImageButton) intercomCenterView.findViewById(R.id.answer);
        rejectButton = (ImageButton) intercomCenterView.findViewById(R.id.reject);
        mRealView = (SurfaceView) intercomCenterView.findViewById(R.id.view_PlayWindow);
        ivContainer = intercomCenterView.findViewById(R.id.ivContainer);

        bottomIntercomLayout = intercomRightView.findViewById(R.id.bottomIntercomLayout);
        bottomVisitorLayout = intercomRightView.findViewById(R.id.bottomVisitorLayout);

        tvImageInfoL = intercomCenterView.findViewById(R.id.tvImageInfoL);
        tvImageInfoR = intercomCenterView.findViewById(R.id.tvImageInfoR);
        tvCallActiveTimer = intercomCenterView.findViewById(R.id.tvCallActive);
        tvCallActiveTimer.setText("Call Inactive");

        tvImageInfoL.setText("No Visitors Found");
        tvImageInfoR.setText("No Visitors Found");

        btnClear = (Button) intercomCenterView.findViewById(R.id.btnClear);


        videoCallLLO = (LinearLayout) intercomCenterView.findViewById(R.id.videoCallLLO);
        missedVisitsLLO = (LinearLayout) intercomCenterView.findViewById(R.id.missedVisitsLLO);


        // Only landscape has the segmented tab, list and adapter. In portrait all three stay null,
        // which is why callers test the adapter or the orientation before using them.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

            segmentedGroup = (SegmentedGroup)intercomCenterView.findViewById(R.id.segmentedGroup);
            segmentedGroup.setOnCheckedChangeListener(this);


            listView = (ListView) intercomCenterView.findViewById(R.id.listViewIntercom);
            customAdapterForIntercomModule = new CustomAdapterForIntercomModule();
            listView.setAdapter(customAdapterForIntercomModule);
        }

        // The doorbell loops until stopRing pauses it. Its context comes from the fragment
        // registered in the cache, so that reference must already be set when this view is built.
        mp = MediaPlayer.create(ServerConnection.getInstance().cache.intercomActivity.getContext(), R.raw.doorbell);
        mp.setLooping(true);


        checkIfIntercomHasRecords();

        vpMainView = ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable(rootView, R.id.vpIntercomMainView, mLocalNavigationViews);



    }
// Checking if the Intercom ArrayList has records or not. iff not then disable the open door and talk button.
    void checkIfIntercomHasRecords() {
        // Disables the door and talk buttons only when the intercom map exists and has no entries;
        // a null map falls to the else branch and leaves both enabled.
        if (ServerConnection.getInstance().cache.intercomArray != null && ServerConnection.getInstance().cache.intercomArray.size() == 0) {
            openDoorButton.setImageResource(R.drawable.intercom_closed_door);
            openDoorButton.setEnabled(false);
            openDoorButton.setClickable(false);
            talkButton.setImageResource(R.drawable.intercom_mic_inactive);
            talkButton.setEnabled(false);
            talkButton.setClickable(false);
        } else {
            openDoorButton.setImageResource(R.drawable.intercom_opened_door);
            openDoorButton.setEnabled(true);
            openDoorButton.setClickable(true);
            talkButton.setImageResource(R.drawable.intercom_mic_active);
            talkButton.setEnabled(true);
            talkButton.setClickable(true);
        }
    }

   // Initialise all actions to be performed when ui buttons are pressed
    private void initializeTouchListners() {

        // Each listener swaps the icon on press and cancel, and acts only on ACTION_UP. Returning
        // false lets the button handle the event as well. Releasing talk runs TalkTask, which
        // starts talk when off and stops it when on.
        talkButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    talkButton.setImageResource(R.drawable.intercom_mic_active);
                    new TalkTask().execute();
                } else if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    talkButton.setImageResource(R.drawable.intercom_mic_inactive);
                } else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    talkButton.setImageResource(R.drawable.intercom_mic_active);
                }
                return false;
            }
        });

        // Releasing the door button first ends any call, sending refuse or end to the server, then
        // asks the device through accessOpen to open door channel 0.
        openDoorButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    openDoorButton.setImageResource(R.drawable.intercom_opened_door);
                    endCall(true);
                    accessOpen();
                } else if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    openDoorButton.setImageResource(R.drawable.intercom_closed_door);
                } else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    openDoorButton.setImageResource(R.drawable.intercom_opened_door);
                }
                return false;
            }
        });

        // Answering starts two async tasks: the preview login and the talk toggle. TalkTask's
        // success path calls answerCall, which stops the ring and sends callAccept, so acceptance
        // is sent only once talk has actually started.
        answerButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    answerButton.setImageResource(R.drawable.intercom_accept_inactive);
                    new LivePreviewTask().execute();


                    new TalkTask().execute();

                } else if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    answerButton.setImageResource(R.drawable.intercom_accept_active);
                } else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    answerButton.setImageResource(R.drawable.intercom_accept_inactive);
                }
                return false;
            }
        });

        rejectButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    rejectButton.setImageResource(R.drawable.intercom_reject_inactive);
                    // Ending from the UI sends callRefuse while ringing, or callEnd while talking,
                    // to the server.
                    endCall(true);

                    MainActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });

                } else if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    rejectButton.setImageResource(R.drawable.intercom_reject_active);
                } else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    rejectButton.setImageResource(R.drawable.intercom_reject_inactive);
                }
                return false;
            }
        });
        // Releasing asks for confirmation before every record of every intercom is removed.
        btnClear.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View pView, MotionEvent pEvent) {
                if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnClear.setSelected(false);
                    deleteConfirmationDialog("clear");

                } else if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnClear.setSelected(true);
                } else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnClear.setSelected(false);
                }
                return false;
            }
        });

        int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The single-record delete button exists only in portrait; landscape rows carry their
            // own delete button in the adapter.
            btnDelete.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View pView, MotionEvent pEvent) {
                    if (pEvent.getAction() == MotionEvent.ACTION_UP) {
                        btnDelete.setSelected(false);
                        deleteConfirmationDialog("Delete");

                    } else if (pEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        btnDelete.setSelected(true);
                    } else if (pEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnDelete.setSelected(false);
                    }
                    return false;
                }
            });
        }


        // Portrait builds intercom and record buttons here; landscape gets its rows from the
        // adapter instead.
        int orientation1 = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;
        if (orientation1 == Configuration.ORIENTATION_PORTRAIT) {
            intercomButtonGenerator();
            callRecordButtonGenerator();

        }

    }
// Rebuilds the record buttons of the current intercom, one button per call record.
    void callRecordButtonGenerator() {

        // Clears the portrait visitor panel and rebuilds a button for each record whose extension
        // matches currentIntercomExtension, ignoring case. Exceptions are caught and printed. A
        // null extension therefore leaves the panel empty, because the views are removed before
        // the loop, and in landscape the null panel makes it do nothing.
        Log.d("INTERCOM","callRecordButtonGenerator() --> "+ ServerConnection.getInstance().cache.intercomRecordsArray.size());
        synchronized (intercomRecordLock) {
            try {

                bottomVisitorLayout.removeAllViews();

                for (Map.Entry<String, IntercomCallRecord> entText :
                        ServerConnection.getInstance().cache.intercomRecordsArray.entrySet()) {

                    if (currentIntercomExtension.equalsIgnoreCase(entText.getValue().intercomExtension)) {

                        initializeRecordButton(entText.getValue());
                    }
                }

            } catch (Exception e) {

                e.printStackTrace();
            }


        }
    }

    /**
     * Shows a dialog whose confirm action depends on type, compared ignoring case: "Delete"
     * removes the record at currentRecordID and "Clear" removes all records. Any other type leaves
     * the confirm button without a handler, so only Cancel closes the dialog.
     */
    void deleteConfirmationDialog(String type) {
        final Dialog myDialog = new Dialog(getContext());
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        myDialog.setContentView(R.layout.delete_confirmation);
        Button btnDelete = (Button) myDialog.findViewById(R.id.btnDelete);
        Button btnCancel = (Button) myDialog.findViewById(R.id.btnCancel);
        TextView tvQuestion = (TextView) myDialog.findViewById(R.id.tvQuestion);

        if (type.equalsIgnoreCase("Delete")) {
            tvQuestion.setText("Are you sure you want to delete this record?");
            btnDelete.setText("Delete");


            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A single delete only asks the server to remove the record by extension and
                    // RecNo. The local entry goes when the server's remove message comes back
                    // through OnIntercomRecordCommand.
                    if (currentRecordID != null && ServerConnection.getInstance().cache.intercomRecordsArray != null && ServerConnection.getInstance().cache.intercomRecordsArray.get(currentRecordID) != null) {

                        sendRecordUpdate(ServerConnection.getInstance().cache.intercomRecordsArray.get(currentRecordID).intercomExtension, ActionRecordIntercom.remove, ServerConnection.getInstance().cache.intercomRecordsArray.get(currentRecordID).RecNo);


                    }
                    myDialog.dismiss();
                }
            });
        } else if (type.equalsIgnoreCase("Clear")) {
            tvQuestion.setText("Are you sure you want to delete all records?");
            btnDelete.setText("Clear");

            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (ServerConnection.getInstance().cache.intercomArray != null) {
                        if (ServerConnection.getInstance().cache.intercomRecordsArray != null) {
                            if (ServerConnection.getInstance().cache.intercomRecordsArray.size() > 0) {
                                for (Map.Entry<String, Intercom> entIntercom :
                                        ServerConnection.getInstance().cache.intercomArray.entrySet()) {

                                    // RecNo -1 asks the server to drop all records of that
                                    // intercom. The local records are deleted right below without
                                    // waiting for a reply.
                                    sendRecordUpdate(entIntercom.getValue().intercomExtension, ActionRecordIntercom.remove, -1);

                                }

                                for (Iterator<Map.Entry<String, IntercomCallRecord>> it = ServerConnection.getInstance().cache.intercomRecordsArray.entrySet().iterator(); it.hasNext(); ) {
                                    Map.Entry<String, IntercomCallRecord> pair = it.next();
                                    // Passing true makes each posted selection show the no-record
                                    // state instead of jumping to an entry that is about to be
                                    // removed.
                                    deleteCallRecord(pair.getValue(), true);

                                    it.remove(); // avoids a ConcurrentModificationException
                                }

                                // Lets the cache refresh its missed-visitor count once, after the
                                // whole map is empty.
                                ServerConnection.getInstance().cache.OnVisitorMissedChange();

                            }
                        }


                    }
                    myDialog.dismiss();
                }
            });
        }


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
            }
        });

        myDialog.show();
        // The window size and transparent background are set after show, so the layout's own frame
        // is the only visible border.
        Window window = myDialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * Builds a button for one record, tagged with its key: the timeStamp text followed by the
     * extension, so 1234 and "8001" give "12348001". The record styles the button through
     * applyGUI. If it is the selected record, the info labels are refreshed. In portrait it is
     * inserted at index 0, so the last record iterated ends on top. Nothing happens while the
     * fragment has no context.
     */
    private void initializeRecordButton(final IntercomCallRecord intercomCallRecord) {
        if (getContext() != null) {

            LinearLayout.LayoutParams lprams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.convertSizesToDPUnit(getActivity(), 100));
            intercomCallRecord.btnCallRecord = new Button(ServerConnection.getInstance().cache.intercomActivity.getContext());
            intercomCallRecord.btnCallRecord.setTag(String.valueOf(intercomCallRecord.timeStamp) + intercomCallRecord.intercomExtension);
            arrayOfButtons.add(intercomCallRecord.btnCallRecord);

            intercomCallRecord.btnCallRecord.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    selectRecord(intercomCallRecord, true);

                    int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;

                }
            });


            intercomCallRecord.applyGUI();
            if ((String.valueOf(intercomCallRecord.timeStamp) + intercomCallRecord.intercomExtension).equals(currentRecordID)) {
                tvImageInfoR.setText("Date: " + simpleDateFullFormat.format(intercomCallRecord.CreateTime));
                // TalkTime is in seconds: 125 gives "02:05". Minutes are not wrapped at 60, so
                // 3725 gives "62:05".
                tvImageInfoL.setText("Talk time: " + String.format("%02d", (intercomCallRecord.TalkTime / 60)) + ":" + String.format("%02d", (intercomCallRecord.TalkTime % 60)));
            }


            if (ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && (intercomCallRecord.intercomExtension.equalsIgnoreCase(currentIntercomExtension))) {

                bottomVisitorLayout.addView(intercomCallRecord.btnCallRecord, 0, lprams);
            }
        }

    }

    /**
     * Handles a call message for message.telNum; messages for an extension missing from the
     * intercom map are dropped. An invite is taken only when nothing is ringing or talking: it
     * records the caller, wakes the panel, may switch to this fragment, starts the doorbell and
     * selects the caller's intercom. End and refuse end the local call without sending a response.
     */
    @Override
    public void OnIntercomCallCommand(com.weltaTra.Global.JsonCommandClasses.IntercomCallCommand message) {

        currentIntercom = null;

        if (ServerConnection.getInstance().cache.intercomArray != null) {
            currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(message.telNum);
        }
        if (currentIntercom != null) {

            if (message.actionCall == ActionCallIntercom.callInvite) {
                Log.d("INTERCOM", "callRing: " + callRing);
                Log.d("INTERCOM", "callTalk: " + callTalk);
                if (!callRing & !callTalk) {
                    callRing = true;

                    currentIntercomCaller = message.telNum;

                    MainActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // Unless the open tab is 8, this switches to fragment 7, but only when
                            // the activity's screen-size check returns true.
                            ServerConnection.getInstance().cache.wakeupPanel(true);
                            if (ServerConnection.getInstance().cache.mainActivity.lastSelectedTab != 8) {
                                if (ServerConnection.getInstance().cache.mainActivity.disableChangeViewOnCommingCallIfScreenSizeIsNormal()) {
                                    ServerConnection.getInstance().cache.mainActivity.selectFragment(7);
                                }
                            }
                            ringToneOnCommingCall();

                        }
                    });

                    // The UI block calls getContext, so it runs only while the fragment is
                    // attached; when detached, callRing stays set but no intercom is selected.
                    if (getActivity() != null) {
                        final Intercom finalCurrentCommandIntercom = currentIntercom;
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("INTERCOM","Switching to intercom child");
                                // Remembered so the landscape list redraws only when the invite
                                // moved the selection to another intercom.
                                final String previousIntercomExtension = currentIntercomExtension;
                                selectIntercom(finalCurrentCommandIntercom, "OnIntercomCallCommand");
                                ServerConnection.getInstance().cache.mainActivity.bringAppToForegroundOnCallInviteIffAppAlreadyopened(getContext().getApplicationContext().getPackageName() , ServerConnection.getInstance().cache.mainActivity.getLocalClassName());
                                startRing();
                                ServerConnection.getInstance().cache.mainActivity.startOnCallCounterOnActivityLevel(message.maxRingTime );
                                // Holding btnMonitor here while the tab is checked makes
                                // onCheckedChanged skip its visitors branch, which would end the
                                // call with a server notice. It is reset right after.
                                currentSelectedSegmentedID = R.id.btnMonitor;
                                int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;
                                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    segmentedGroup.check(R.id.btnMonitor);
                                }
                                currentSelectedSegmentedID = 0;
                                if (customAdapterForIntercomModule != null && !finalCurrentCommandIntercom.intercomExtension.equalsIgnoreCase(previousIntercomExtension)) {
                                    customAdapterForIntercomModule.notifyDataSetChanged();
                                }

                            }
                        });

                    }
                }
            } else if (message.actionCall == ActionCallIntercom.callEnd || message.actionCall == ActionCallIntercom.callRefuse) {
                if (currentIntercom != null) {
                    if (currentIntercom.intercomExtension != null) {
                        // Only ends the call when the message is for the intercom found above,
                        // which is looked up by the same telNum.
                        if (currentIntercom.intercomExtension.equalsIgnoreCase(message.telNum)) {
                            if (getActivity() != null) {

                                runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        endCall(false);
                                        ServerConnection.getInstance().cache.mainActivity.stopCallTimer();
                                    }
                                });

                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * A response message carries a JSON array of one intercom's records. Each record whose key is
     * not yet cached is built, stored in the map and written to the local database on a new
     * thread. A remove message deletes one record by extension and RecNo, or, for value -1,
     * empties the database table. The list or buttons are always redrawn on the UI thread at the
     * end, even when the intercom map is null.
     */
    @Override
    public void OnIntercomRecordCommand(IntercomRecordsCommand message) {


        Log.d("IntercomActivity","OnIntercomRecordCommand called");
        if (ServerConnection.getInstance().cache.intercomArray != null) {
            if (message.actionRecord == ActionRecordIntercom.response) {
                final Intercom currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(message.telNum);

                if (currentIntercom != null) {

                    JSONArray jsonArray = new JSONArray(message.callRecords);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        try {

                            // Records already cached under the same key, timestamp text plus
                            // extension, are skipped, so a repeated response adds no duplicates.
                            if (ServerConnection.getInstance().cache.intercomRecordsArray.get(String.valueOf(jsonObject.getLong("CreateTimeStamp")) + currentIntercom.intercomExtension) == null) {

                                final IntercomCallRecord intercomCallRecord = new IntercomCallRecord();
                                intercomCallRecord.intercomExtension = currentIntercom.intercomExtension;
                                intercomCallRecord.timeStamp = jsonObject.getLong("CreateTimeStamp");
                                // CreateTimeStamp is in seconds, and Date wants milliseconds: 1234
                                // becomes 1234000 ms.
                                Timestamp timestamp = new Timestamp(intercomCallRecord.timeStamp * 1000);
                                intercomCallRecord.CreateTime = new Date(timestamp.getTime());
                                // An EndState text that names no CallEndState constant throws
                                // IllegalArgumentException, which the JSONException handler below
                                // does not catch.
                                intercomCallRecord.EndState = CallEndState.valueOf(jsonObject.getString("EndState"));
                                intercomCallRecord.RecNo = jsonObject.getInt("RecNo");
                                intercomCallRecord.TalkTime = jsonObject.getInt("TalkTime");
                                intercomCallRecord.CallType = jsonObject.getString("CallType");
                                intercomCallRecord.ftpPath = jsonObject.getString("SnapShotPath");
                                intercomCallRecord.setListener(ServerConnection.getInstance().cache);

                                // The record is stored in the map before the database write
                                // starts, so the UI sees it at once even if the write is still
                                // running.
                                ServerConnection.getInstance().cache.intercomRecordsArray.put(String.valueOf(intercomCallRecord.timeStamp) + intercomCallRecord.intercomExtension, intercomCallRecord);

                                intercomCallRecord.seen(false);
                                // The insert runs on its own thread under dateBaseLock. Each value
                                // goes through String.valueOf, so a null localPath is stored as
                                // the text "null".
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        synchronized (ServerConnection.dateBaseLock) {
                                            SQLiteDatabase myDatabase = ServerConnection.getInstance().loginContext.openOrCreateDatabase("weltaTra", ServerConnection.getInstance().loginContext.MODE_PRIVATE, null);
                                            myDatabase.execSQL("INSERT INTO IntercomRecords(timeStamp , intercomExtension , RecNo , TalkTime , CallType, EndState, ftpPath , localPath , seen )" +
                                                    " VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                                    new Object[]{intercomCallRecord.timeStamp, String.valueOf(currentIntercom.intercomExtension), intercomCallRecord.RecNo, intercomCallRecord.TalkTime, String.valueOf(intercomCallRecord.CallType), String.valueOf(intercomCallRecord.EndState), String.valueOf(intercomCallRecord.ftpPath), String.valueOf(intercomCallRecord.localPath), String.valueOf(intercomCallRecord.seen())});

                                            myDatabase.close();
                                        }
                                    }

                                }).start();


                            }

                        } catch (JSONException e) {
                            e.printStackTrace();

                        }

                    }

                }

            } else if (message.actionRecord == ActionRecordIntercom.remove) {
                if (message.value != -1) {  // if the message is a single intercom record message  ; not the full list.
                    for (Iterator<Map.Entry<String, IntercomCallRecord>> it = ServerConnection.getInstance().cache.intercomRecordsArray.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, IntercomCallRecord> pair = it.next();
                        // The extension is matched ignoring case and RecNo exactly; break stops
                        // after the first match, so at most one entry is removed per message.
                        if (pair.getValue().intercomExtension.equalsIgnoreCase(message.telNum) && pair.getValue().RecNo == message.value) {

                            deleteCallRecord(pair.getValue(), false);

                            it.remove();
                            break;
                        }

                    }
                    // Refreshes the missed-visitor count after the removal, even when no record
                    // matched.
                    ServerConnection.getInstance().cache.OnVisitorMissedChange();

                } else {

                    // Clears the whole IntercomRecords table on the UI thread; the in-memory map
                    // is not changed in this branch.
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {

                            SQLiteDatabase myDatabase = ServerConnection.getInstance().loginContext.openOrCreateDatabase("weltaTra", ServerConnection.getInstance().loginContext.MODE_PRIVATE, null);
                            myDatabase.execSQL("Delete from IntercomRecords");
                            myDatabase.close();
                            Toast.makeText(ServerConnection.getInstance().loginContext,  "Records deleted from server.", Toast.LENGTH_LONG).show();

                        }
                    });

                }
            }
        }



        // Redraws after any record message: the adapter in landscape, the rebuilt record buttons
        // in portrait.
        runOnUI(new Runnable() {
            @Override
            public void run() {
                synchronized (selectIntercomLock) {
                    int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        if (customAdapterForIntercomModule != null) {
                            customAdapterForIntercomModule.notifyDataSetChanged();
                        }

                    } else {
                        callRecordButtonGenerator();
                    }
                }
            }
        });


    }

    /**
     * Moves the selection away before a record goes. Outside a clear-all, the map's last entry is
     * selected without downloading its image; during a clear-all the no-record state is shown. The
     * selection is posted and runs later, while cleanDelete runs at once.
     */
    private void deleteCallRecord(final IntercomCallRecord intercomCallRecord, final boolean isDeletingAll) {

        if (intercomCallRecord != null) {

            runOnUI(new Runnable() {
                @Override
                public void run() {
                    if (ServerConnection.getInstance().cache.intercomRecordsArray != null && ServerConnection.getInstance().cache.intercomRecordsArray.lastEntry() != null && !isDeletingAll) {
                        selectRecord((IntercomCallRecord) ServerConnection.getInstance().cache.intercomRecordsArray.lastEntry().getValue(), false);
                    } else {
                        selectRecord(null, false);
                    }
                }
            });
            intercomCallRecord.cleanDelete();
        }
    }


    /**
     * Sets the buttons to the ringing state and wakes the panel; the sound itself is started by
     * ringToneOnCommingCall.
     */
    private void startRing() {
        checkControlButtons();
        ServerConnection.getInstance().cache.wakeupPanel(true);
    }

    /**
     * Pausing and seeking to 0 makes the next invite play the doorbell from its beginning.
     */
    private void stopRing() {
        if (mp != null) {
            mp.pause();
            mp.seekTo(0);
        }
        ServerConnection.getInstance().cache.wakeupPanel(false);
    }


    void ringToneOnCommingCall() {
        Log.d("INTERCOM","ringToneOnCommingCall ");
        if (mp != null) {
            mp.start();

        }
    }



    /**
     * Acts only while ringing. It clears callRing first, so a repeated call does nothing, then
     * stops the ring, sends callAccept for the selected extension and shows the in-call accept
     * icon.
     */
    private void answerCall() {

        if (callRing) {
            callRing = false;

            stopRing();
            sendCallResponse(currentIntercomExtension, ActionCallIntercom.callAccept);
            checkControlButtons();
            answerButton.setImageResource(R.drawable.intercom_accept_active_while_call);
            ServerConnection.getInstance().cache.wakeupPanel(true);
        }


    }

    /**
     * If a call rings and the selected intercom is the caller, the ring stops and callRefuse is
     * sent only for a UI action. Otherwise, if talk is active, talk is stopped and callEnd is sent
     * for a UI action. Ringing from an intercom other than the selected one keeps ringing. The
     * panel wake-up is released in every case.
     */
    public void endCall(boolean isEndedFromUI) { // This fun Ends the call with the caller.

        if (callRing && currentIntercomCaller != null && currentIntercomExtension != null && currentIntercomExtension.equalsIgnoreCase(currentIntercomCaller)) {
            callRing = false;
            checkControlButtons();
            stopRing();

            if(isEndedFromUI) {
                sendCallResponse(currentIntercomExtension, ActionCallIntercom.callRefuse);
            }

        } else if (callTalk) {
            stopCurrentVideo();
            checkControlButtons();

            if(isEndedFromUI) {
                sendCallResponse(currentIntercomExtension, ActionCallIntercom.callEnd);
            }
        }
        ServerConnection.getInstance().cache.wakeupPanel(false);
    }

    /**
     * Wraps the action in a call command and sends its JSON over the shared server connection; no
     * reply is awaited.
     */
    private void sendCallResponse(String extensionnum, ActionCallIntercom actionCallIntercom) {
        IntercomCallCommand intercomCallCommand = new IntercomCallCommand(extensionnum, actionCallIntercom);
        ServerConnection.getInstance().send(intercomCallCommand.jsonCommand);
    }

    private void sendRecordUpdate(String extensionnum, ActionRecordIntercom actionRecordIntercom, int triggerIDvalue) {
        IntercomRecordsCommand intercomRecordsCommand = new IntercomRecordsCommand(extensionnum, actionRecordIntercom, triggerIDvalue);
        ServerConnection.getInstance().send(intercomRecordsCommand.jsonCommand);


    }


    // Called when Selecting intercom From right window in case of landscape mode or from the left viewSwipe view in case of portrait.
    private void selectIntercom(Intercom selectedIntercom, String triggeredBy) {

        // In portrait, clears every intercom button and highlights the chosen one. Switching to a
        // different intercom stops talk on the old one first. The preview restarts only while this
        // tab is visible: the running play is stopped and LivePreviewTask logs into the chosen
        // device.
        int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            resetBackgroundOfAllIntercomButtons();

            if (!selectedIntercom.btnIntercomName.isSelected()) {
                selectedIntercom.btnIntercomName.setSelected(true);
            }
        }

        Log.d("INTERCOM","selectedIntercom: "+selectedIntercom.intercomIP);

        if (currentIntercom != null && !currentIntercom.intercomExtension.equalsIgnoreCase(selectedIntercom.intercomExtension)) {
            stopCurrentVideo();
        }

        currentIntercom = selectedIntercom;
        currentIntercomExtension = currentIntercom.intercomExtension;


        if (currentTabIsIntercom && currentIntercom != null) {
            if (mLiveModule != null) mLiveModule.stopRealPlay();
            new LivePreviewTask().execute();
        }


    }

    /**
     * Every cached intercom must already have btnIntercomName from intercomButtonGenerator, so
     * this runs only in portrait.
     */
    void resetBackgroundOfAllIntercomButtons() {
        for (Map.Entry<String, Intercom> intercomEntry :
                ServerConnection.getInstance().cache.intercomArray.entrySet()) {
            intercomEntry.getValue().btnIntercomName.setSelected(false);

        }
    }

    /**
     * Resets the image area and labels, then fills them from the record, marks it seen and
     * selected, and stores its key in currentRecordID for delete. The snapshot is downloaded only
     * when isCalledFromAdapter is true. A null record shows the not-found image and clears
     * currentRecordID. Nothing happens until ivContainer and both labels exist.
     */
    public void selectRecord(final IntercomCallRecord intercomCallRecord, final Boolean isCalledFromAdapter) { // called when selecting record from either portrait or landscape

        if (ivContainer != null && tvImageInfoL != null && tvImageInfoR != null) {

            ivContainer.setBackgroundColor(Color.BLACK);
            tvImageInfoL.setText("No Visitors Found");
            tvImageInfoR.setText("No Visitors Found");

            if (intercomCallRecord != null) {
                intercomCallRecord.seen(true);
                currentRecordID = String.valueOf(intercomCallRecord.timeStamp) + intercomCallRecord.intercomExtension;
                tvImageInfoR.setText(simpleDateFullFormat.format(intercomCallRecord.CreateTime));
                tvImageInfoL.setText("Talk time " + String.format("%02d", (intercomCallRecord.TalkTime / 60)) + ":" + String.format("%02d", (intercomCallRecord.TalkTime % 60)));
                intercomCallRecord.selected = true;

                if (isCalledFromAdapter) {

                    new AsyncTask<Boolean, Boolean, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Boolean... booleans) {
                            try {
                                // User info is put into the ftp URL before URL.getContent opens
                                // the stream, and finally closes the stream even when decoding
                                // fails.
                                InputStream inputStream = (InputStream) new URL(intercomCallRecord.ftpPath.replace("ftp://", "ftp://FTP_USER:FTP_PASSWORD@")).getContent();
                                try {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }
                                return true;
                            } catch (IOException e) {
                                e.printStackTrace();
                                Sentry.capture(e);
                                Log.d("IntercomActivity",e.getLocalizedMessage());
                            }
                            return false;

                        }

                        @Override
                        protected void onPostExecute(final Boolean success) {
                            runOnUI(new Runnable() {
                                @Override
                                public void run() {

                                    // Data that downloads but cannot be decoded leaves bitmap null
                                    // and shows the not-found image. A failed download shows a
                                    // toast as well. Both clear currentRecordID, so delete has no
                                    // target.
                                    if (success) {
                                        if (bitmap != null) {
                                            ivContainer.setImageBitmap(bitmap);

                                        } else {
                                            ivContainer.setImageResource(R.drawable.img_no_found);
                                            currentRecordID = null;

                                        }
                                    } else {
                                        Toast.makeText(getActivity(), "FTP image URL not found", Toast.LENGTH_LONG).show();
                                        ivContainer.setImageResource(R.drawable.img_no_found);
                                        currentRecordID = null;

                                    }
                                }
                            });
                        }
                    }.execute();
                }
            } else {
                ivContainer.setImageResource(R.drawable.img_no_found);

                currentRecordID = null;
            }


        }
    }

    /**
     * Only talk is stopped, and only when currentIntercomExtension still resolves in the cache.
     * currentIntercom is reset to that intercom, or to null when it is missing.
     */
    public void stopCurrentVideo() {
        if (ServerConnection.getInstance().cache.intercomArray != null)
            if (ServerConnection.getInstance().cache.intercomArray.size() > 0) {
                currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(currentIntercomExtension);
                if (currentIntercom != null) {
                    stopTalk();
                }
            }

    }

    //Checking wether to enable or disable controls
    private void checkControlButtons() {

        // The answer button is enabled only while ringing, reject while ringing or talking, and
        // talk is disabled while ringing. The main activity then gets the final say through
        // disableIntercomVoiceButtons.
        if (callRing) {
            answerButton.setEnabled(true);
            answerButton.setImageResource(R.drawable.intercom_accept_active_oncall);
        } else {
            answerButton.setEnabled(false);
            answerButton.setImageResource(R.drawable.intercom_accept_inactive);

        }

        if (callRing || callTalk) {
            rejectButton.setEnabled(true);
            rejectButton.setImageResource(R.drawable.intercom_reject_active_oncall);
        } else {
            rejectButton.setEnabled(false);
            rejectButton.setImageResource(R.drawable.intercom_reject_inactive);
        }

        talkButton.setEnabled(!callRing);

        ServerConnection.getInstance().cache.mainActivity.disableIntercomVoiceButtons(talkButton, answerButton , true);

    }



    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Extension of the intercom whose invite is ringing; endCall refuses only when it matches the
     * selected extension.
     */
    String currentIntercomCaller;
    /**
     * Extension of the selected intercom; it defaults to the first map key when
     * intercomButtonGenerator or the adapter's getCount finds it null.
     */
    String currentIntercomExtension;
    /**
     * Key of the selected record, timestamp text plus extension; null means no record to delete.
     */
    String currentRecordID;
    /**
     * Holds R.id.btnMonitor only while an invite switches the segmented tab, and is reset to 0
     * after every change.
     */
    int currentSelectedSegmentedID;
    /**
     * 0 makes the adapter list intercoms and 1 makes it list records; the adapter reads it through
     * the cache's fragment reference.
     */
    int currentSelectedListViewTabIndex;
    private boolean currentTabIsIntercom;
    SimpleDateFormat simpleDateFullFormat;



    /**
     * Landscape tab switch. Monitor shows the call pane; Visitors shows the records, ends any call
     * with a server notice and stops talk, unless an invite is driving the switch.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        Log.d("IntercomActivity","onCheckedChanged --> checkedId: "+i +" -- currentSelectedSegmentedID: "+currentSelectedSegmentedID);

        if (i == R.id.btnMonitor) {
            currentSelectedListViewTabIndex = 0;
            showMissedVisitsView(false);
            customAdapterForIntercomModule.notifyDataSetChanged();
        } else {
            if (i == R.id.btnVisitors && currentSelectedSegmentedID != R.id.btnMonitor) {
                currentSelectedListViewTabIndex = 1;
                showMissedVisitsView(true);
                endCall(true);
                stopCurrentVideo();
                customAdapterForIntercomModule.notifyDataSetChanged();
            }
        }
        currentSelectedSegmentedID = 0;
    }

    void showMissedVisitsView (Boolean showMissedVisit) {

        if (showMissedVisit) {
            videoCallLLO.setVisibility(View.INVISIBLE);
            missedVisitsLLO.setVisibility(View.VISIBLE);

        } else {
            videoCallLLO.setVisibility(View.VISIBLE);
            missedVisitsLLO.setVisibility(View.INVISIBLE);

        }
    }
    /**
     * Backs the landscape list in two modes chosen by currentSelectedListViewTabIndex: 0 lists
     * intercoms, and 1 lists the selected intercom's records with the map order reversed. getCount
     * rebuilds the key snapshots that getView indexes, so it has to run before getView, as
     * ListView does.
     */
    class CustomAdapterForIntercomModule extends BaseAdapter {

        /**
         * Snapshot of intercom keys from the last getCount; getView turns positions into map
         * lookups through it.
         */
        String[] intercomArray;
        /**
         * Snapshot of record keys for the selected intercom, in reversed map order.
         */
        List<String> intercomRecordsArray;
        boolean isFirstIntercomItemSelected = false;
        boolean isFirstRecordItemSelected = false;
        int lastSelectedintercomPosition = -1;
        int lastSelectedRecordPosition = -1;
        @Override
        public int getCount() {
            // Every count pass clears the selection flags, so the next getView pass auto-selects a
            // first record row again.
            int i = 0;
            isFirstIntercomItemSelected = false;
            isFirstRecordItemSelected = false;
            lastSelectedintercomPosition = -1;
            lastSelectedRecordPosition = -1;

            try {
                if (ServerConnection.getInstance().cache.intercomArray != null && ServerConnection.getInstance().cache.intercomActivity.currentSelectedListViewTabIndex == 0) {
                    i = ServerConnection.getInstance().cache.intercomArray.size();
                    intercomArray = new String[i];
                    i = 0;
                    for (Map.Entry<String, Intercom> entyIntercom : ServerConnection.getInstance().cache.intercomArray.entrySet()) {
                        intercomArray[i] = entyIntercom.getKey();
                        if (i == 0 && ServerConnection.getInstance().cache.intercomActivity.currentIntercomExtension == null) {
                            ServerConnection.getInstance().cache.intercomActivity.currentIntercomExtension = entyIntercom.getKey();

                        }
                        i++;

                    }


                } else if (ServerConnection.getInstance().cache.intercomArray != null && ServerConnection.getInstance().cache.intercomActivity.currentSelectedListViewTabIndex == 1) {
                    if (ServerConnection.getInstance().cache.intercomRecordsArray != null) {
                        intercomRecordsArray = new ArrayList<>();
                        for (Map.Entry<String, IntercomCallRecord> entyIntercom : ServerConnection.getInstance().cache.intercomRecordsArray.entrySet()) {
                            if (entyIntercom.getValue().intercomExtension.equalsIgnoreCase(currentIntercomExtension)) {
                                intercomRecordsArray.add(entyIntercom.getKey());
                            }

                        }
                        // Reversing shows the map's last entries first: keys a, b, c are listed as
                        // c, b, a.
                        Collections.reverse(intercomRecordsArray);
                        i = intercomRecordsArray.size();
                    }
                }
                return i;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }

        }

        @Override
        public Object getItem(int i) {
            return null;

        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Inflates a new row on every call instead of reusing view, so per-row state such as
         * highlight and listeners is always set from scratch.
         */
        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {

            Log.d("IntercomActivity","CustomAdapterForIntercomModule -> getView --> currentSelectedListViewTabIndex: "+ServerConnection.getInstance().cache.intercomActivity.currentSelectedListViewTabIndex );
            View lview = view;
            if (ServerConnection.getInstance().cache.intercomArray!= null) {
                if (ServerConnection.getInstance().cache.intercomActivity.currentSelectedListViewTabIndex == 0) {

                    final Intercom currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(intercomArray[i]);
                    lview = ServerConnection.getInstance().cache.mainActivity.getLayoutInflater().inflate(R.layout.custom_intercom_names_of_listview, null);
                    final RelativeLayout intercomLayout = (RelativeLayout) lview.findViewById(R.id.relativeLayout);


                    final TextView intercomName = (TextView) lview.findViewById(R.id.missedVisitorInfo);
                    intercomName.setText(ServerConnection.getInstance().cache.intercomArray.get(intercomArray[i]).intercomName);
                    // The row of the current extension is highlighted and selected. Selecting it
                    // calls selectIntercom, so each draw of that row restarts the preview while no
                    // call is active.
                    if (intercomArray[i] == ServerConnection.getInstance().cache.intercomActivity.currentIntercomExtension) {
                        Log.d("IntercomActivity","CustomAdapterForIntercomModule --> getView() --> currentIntercomExtension: "+ServerConnection.getInstance().cache.intercomActivity.currentIntercomExtension+" -- intercomArrayPosition: "+intercomArray[i]);
                        intercomLayout.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                        lastSelectedRecordPosition = i;
                        selectListViewIntercomItem(intercomLayout, currentIntercom, i);

                    }

                    if (lastSelectedintercomPosition == i) {
                        intercomLayout.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                        lastSelectedRecordPosition = i;
                        selectListViewIntercomItem(intercomLayout, currentIntercom, i);

                    }
                    final int position = i;
                    lview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectListViewIntercomItem(intercomLayout, currentIntercom, position);
                        }
                    });


                } else if (ServerConnection.getInstance().cache.intercomActivity.currentSelectedListViewTabIndex == 1) {
                    IntercomCallRecord currentRecord = null;

                    if (ServerConnection.getInstance().cache.intercomRecordsArray != null) {
                        currentRecord = ServerConnection.getInstance().cache.intercomRecordsArray.get(intercomRecordsArray.get(i));
                    }

                    lview = ServerConnection.getInstance().cache.mainActivity.getLayoutInflater().inflate(R.layout.custom_intercom_records_of_listview, null);
                    final TextView intercomName = (TextView) lview.findViewById(R.id.missedVisitorInfo);
                    final SwipeLayout recordLayout = (SwipeLayout) lview.findViewById(R.id.swipe);

                    Button btnDelete = (Button) lview.findViewById(R.id.btnDelete);
                    final ImageView seenImage = (ImageView) lview.findViewById(R.id.seenImage);


                    // Row text is the selected intercom's name and the record date on separate
                    // lines.
                    intercomName.setText(ServerConnection.getInstance().cache.intercomArray.get(ServerConnection.getInstance().cache.intercomActivity.currentIntercomExtension).intercomName + "\n" + simpleDateFullFormat.format(currentRecord.CreateTime) + "\n");


                    if (currentRecord.seen()) {
                        seenImage.setImageResource(R.drawable.seen_icon);
                    } else {
                        seenImage.setImageResource(R.drawable.unseen_icon);
                    }

                    // The first record row built after getCount is selected at once, which
                    // downloads its snapshot.
                    if (!isFirstRecordItemSelected) {
                        isFirstRecordItemSelected = true;
                        recordLayout.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                        selectListViewRecordItem(recordLayout, currentRecord, seenImage, i);
                    }

                    if (lastSelectedRecordPosition == i) {
                        recordLayout.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                        previousSelectedRecordItem = recordLayout;
                        lastSelectedRecordPosition = i;
                    }
                    final int position = i;
                    final IntercomCallRecord finalCurrentRecord = currentRecord;
                    lview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            selectListViewRecordItem(recordLayout, finalCurrentRecord, seenImage, position);
                        }
                    });
                    btnDelete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The key is stored before the dialog opens, because the confirm
                            // handler looks the record up by currentRecordID.
                            currentRecordID = String.valueOf(finalCurrentRecord.timeStamp) + finalCurrentRecord.intercomExtension;
                            deleteConfirmationDialog("delete");
                        }
                    });

                }
            }
            return lview;
        }

        /**
         * Ignored while a call rings or talks, so the selection cannot move away from the intercom
         * in the call. Otherwise it resets the old row, highlights this one and selects the
         * intercom.
         */
        void selectListViewIntercomItem( RelativeLayout intercomLayout , Intercom currentIntercom, int i){

            Log.d("IntercomActivity","call ring: "+callRing+" -- call talk: "+callTalk);

            if (!callRing && !callTalk) {
                if (previousSelectedIntercomItem != null && lastSelectedintercomPosition != i) {
                    previousSelectedIntercomItem.setBackgroundResource(R.drawable.a_drawable_button_drawable);
                    previousSelectedIntercomItem.setSelected(false);
                }

                intercomLayout.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);

                selectIntercom(currentIntercom, "btnIntercomName");
                previousSelectedIntercomItem = intercomLayout;
            }

        }

        /**
         * Resets the old row when a different position is chosen, animates the seen icon for an
         * unseen record, and selects the record with a snapshot download.
         */
        void selectListViewRecordItem( SwipeLayout recordLayout , IntercomCallRecord record, ImageView seenImage, int i){

            if (previousSelectedRecordItem != null && lastSelectedRecordPosition != i) {
                previousSelectedRecordItem.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
            }
            lastSelectedRecordPosition = i;
            recordLayout.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
            if (!record.seen()) {
                Tools.imageViewAnimatedChange(ServerConnection.getInstance().cache.intercomActivity.getContext(), seenImage, R.drawable.seen_icon);
            }
            selectRecord(record, true);
            previousSelectedRecordItem = recordLayout;

        }


    }
    // Updates the call timer text while a call is active.
    private Runnable callTimerThread = new Runnable() {

        @Override
        public void run() {

            // Runs on callTimer every 1000 ms, from TalkTask's start until its stop path removes
            // it. Elapsed seconds split into hours, minutes and seconds: 3725 s gives 01:02:05.
            int timeElapsed = (int) ((SystemClock.uptimeMillis() - callTimerStartTime) / 1000);
            int secs = (int) (timeElapsed % 60);
            timeElapsed = timeElapsed / 60;
            int mins = (int) timeElapsed % 60;
            timeElapsed = timeElapsed / 60;
            int hrs = (int) timeElapsed;


            String currentTimerText = "Call Active: \n\t\t"+ String.format("%02d", hrs) + ":" + String.format("%02d", mins) + ":" + String.format("%02d", secs);


            tvCallActiveTimer.setText(currentTimerText);

            // Once more than 300 s have passed, the call ends with a server notice, and unless tab
            // 8 is open, fragment 0 is selected.
            if ((SystemClock.uptimeMillis() - callTimerStartTime) / 1000 > 300) {
                endCall(true);
                MainActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (ServerConnection.getInstance().cache.mainActivity.lastSelectedTab != 8) {
                            ServerConnection.getInstance().cache.mainActivity.selectFragment(0);
                        }
                    }
                });
            }


            // Reposts itself even after the 300 s limit; only TalkTask's stop path, reached
            // through endCall, removes it.
            callTimer.postDelayed(this, 1000);
        }
    };




   // starting video feed, or stopping it if a preview is already running.
    private void startVideo() {
        // Toggles the preview: it starts playing on the surface when the module has no play
        // handle, and otherwise stops the running play.
        if (mLiveModule != null && mLiveModule.getHandle() == 0) {
            mLiveModule.startPlay(0, 0, mRealView);

            // echo play failed
            if (mLiveModule != null && !mLiveModule.isRealPlaying()) {
                ToolKits.showMessage(getActivity(), "Live preview failed");
            }
        } else {
            mLiveModule.stopRealPlay();
        }
    }


    /**
     * Maps a login error code to its message.
     */
    public static String getErrorCode(Resources res, int nCode) {
        // Codes not listed here fall to the generic NET_ERROR string. LivePreviewTask passes the
        // GetLastError value saved after a failed login.
        String strErr = "";

        switch (nCode) {
            case -2147483562: {
                strErr = res.getString(R.string.NET_USER_FLASEPWD_TRYTIME);
            }
            break;
            case -2147483548: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_PASSWORD);
            }
            break;
            case -2147483547: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_USER);
            }
            break;
            case -2147483546: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_TIMEOUT);
            }
            break;
            case -2147483545: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_RELOGGIN);
            }
            break;
            case -2147483544: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_LOCKED);
            }
            break;
            case -2147483543: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_BLACKLIST);
            }
            break;
            case -2147483542: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_BUSY);
            }
            break;
            case -2147483541: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_CONNECT);
            }
            break;
            case -2147483540: {
                strErr = res.getString(R.string.NET_LOGIN_ERROR_NETWORK);
            }
            break;
            default:
                strErr = res.getString(R.string.NET_ERROR);
        }

        return strErr;
    }

    // Starts or stops video talk through the SDK.
    private boolean videoTalk() {

        // With isVideoTalking false, it starts the device microphone and the preview, and fails
        // only when both failed. With it true, it stops the play if one is running and stops talk.
        // The flag itself is flipped by VideoTalkTask.
        if (!isVideoTalking) {

            mTalkModule.startClientTalk(); //starting device mic

            // Start monitoring
            mLiveModule.startPlay(0, 0, mRealView);

            // Fail only when neither talking nor the preview started
            if (!mTalkModule.isTalking() && (mLiveModule != null && !mLiveModule.isRealPlaying())) {
                return false;
            }
        } else {

            // Stop Monitoring
            if (mLiveModule.getHandle() != 0) {
                mLiveModule.stopRealPlay();
            }

            // Stop Talking
            mTalkModule.stopTalk();
        }
        return true;
    }


    /**
     * Opens the door
     */
    private void accessOpen() {
        // On success the message and a toast are shown and any talk is stopped, because the door
        // open ends the conversation.
        if (mDeviceControlModule.accessOpen(0)) {
            ToolKits.showMessage(getActivity(), getString(R.string.open_door) + getString(R.string.info_success));
            Toast.makeText(getActivity(), "Door opened" ,Toast.LENGTH_LONG ).show();
            stopTalk();
        } else {
            ToolKits.showMessage(getActivity(), getString(R.string.open_door) + getString(R.string.info_failed));
        }
    }

    // Runs the task that stops talking, if talking.
    private void stopTalk() {
        // Works only because mTalkFlag is true while talking, so the task it runs stops talk
        // rather than starting it.
        if (mTalkModule.isTalking()) {
            new TalkTask().execute();
        }
    }


    /**
     * Audio talk, video monitor asynchronous task
     */
    private class VideoTalkTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Runs videoTalk off the UI thread. On success it flips isVideoTalking and, after a start,
         * reports which of the preview or talk did not come up.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            return videoTalk();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!result) {
                ToolKits.showMessage(getActivity(), getString(R.string.video_talk) + getString(R.string.info_failed));
            } else {
                if (!isVideoTalking) {
                    isVideoTalking = true;
                    if (mLiveModule != null && !mLiveModule.isRealPlaying() && mLiveModule != null) {
                        ToolKits.showMessage(getActivity(), getString(R.string.live_preview_failed));
                        return;
                    } else if (!mTalkModule.isTalking()) {
                        ToolKits.showMessage(getActivity(), getString(R.string.talk) + getString(R.string.info_failed));
                        return;
                    }
                } else {
                    isVideoTalking = false;
                }
            }
        }
    }

    /**
     * Starts or stops talking through the SDK asynchronously
     */
    private class TalkTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Toggles talk off the UI thread. The talk button is disabled for the task's whole run, so
         * a second press cannot start a parallel toggle.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            talkButton.setEnabled(false);
        }

        @Override
        protected Boolean doInBackground(String... urls) { // start or stop talking depending on the talk flag.
            return (!mTalkFlag) ? mTalkModule.startTalk() : mTalkModule.stopTalk();
        }

        @Override
        protected void onPostExecute(Boolean result) { // runs after doInBackground
            talkButton.setEnabled(true);
            if (result) {
                if (!mTalkFlag) { // if talking is off then turn it on and record some data.
                    mTalkFlag = true;
                    // The timer counts from here with uptimeMillis, which keeps running while the
                    // screen is on and does not jump with wall-clock changes.
                    callTimerStartTime = SystemClock.uptimeMillis();
                    callTimer.postDelayed(callTimerThread, 0);
                    callTalk = true;
                    talkButton.setImageResource(R.drawable.intercom_mic_active_talk);
                    ServerConnection.getInstance().cache.mainActivity.turnOffOrOnScreenOnNearFace();
                    ServerConnection.getInstance().cache.mainActivity.stopCallTimer();




                    // Runs after callTalk is set, so a ringing call is accepted only once audio is
                    // live.
                    answerCall();

                } else {
                    mTalkFlag = false;
                    callTimer.removeCallbacks(callTimerThread);
                    tvCallActiveTimer.setText("Call Inactive");
                    callTimerStartTime = 0;
                    callTalk = false;
                    talkButton.setImageResource(R.drawable.intercom_mic_active);
                    ServerConnection.getInstance().cache.mainActivity.turnOffOrOnScreenOnNearFace();

                }
                checkControlButtons();
            } else {
                // On failure the SDK's message is shown and stopTalk runs, which starts another
                // task only if the module still reports talking.
                if (getActivity() != null) {
                    ToolKits.showMessage(getActivity(), mTalkModule.getErrMsg());
                    stopTalk();
                }
            }
        }
    }

    /**
     * Call the SDK preview asynchronous task -- start the coming video callback.
     */
    private class LivePreviewTask extends AsyncTask<String, Integer, Boolean> {

        /**
         * Logs into the current intercom and starts its video on the surface. A failed login shows
         * the mapped error text.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {
            Log.d("INTERCOM","LivePreviewTask -> doInBackground() -> Intercom IP: "+currentIntercom.intercomIP+" - Current Extension: "+currentIntercomExtension);
            // The fields of currentIntercom are read when the task runs, so if the selection
            // changed after execute, the newer intercom is used.
            return login(currentIntercom.intercomIP, "37777", currentIntercom.intercomUserName, currentIntercom.intercomPassword);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                getLoginHandle();
                getDeviceInfo();

                // Video starts only if no play is running; startVideo would otherwise stop the
                // play.
                if (mLiveModule != null && !mLiveModule.isRealPlaying()) {
                    startVideo();
                }
            } else {
                ToolKits.showMessage(getActivity(), getErrorCode(getResources(), errorCode()));
            }
        }

        public NET_DEVICEINFO_Ex getDeviceInfo() {
            return mDeviceInfo;
        }

        public long getLoginHandle() {
            return mLoginHandle;
        }

        public int errorCode() {
            return mErrorCode;
        }

        public boolean login(String ip, String port, String userName, String password) {
            Integer nError = new Integer(0);
            mDeviceInfo = new NET_DEVICEINFO_Ex();
            // Each preview logs in again, so the session of the one before is closed first.
            if (0 != mLoginHandle)
                INetSDK.Logout(mLoginHandle);
            mLoginHandle = INetSDK.LoginEx2(ip, Integer.parseInt(port), userName, password,
                    mLoginType, null, mDeviceInfo, nError);

            // A zero handle means the login failed: the SDK's last error is saved for
            // onPostExecute to show and a log line is written.
            if (0 == mLoginHandle) {
                mErrorCode = INetSDK.GetLastError();
                ToolKits.writeErrorLog("Failed to Login Device " + ip);
                return false;
            } else {
                return true;
            }
        }
    }


}
