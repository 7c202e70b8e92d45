/*
 * Shared base for the app's activities. On creation it starts Sentry error reporting, publishes
 * itself as a static context and fills a name-to-resource table. Most methods adapt screens to
 * orientation: in portrait, named layouts are inflated into left, center and right pages shown
 * through a ViewPager with a shrinking page transformer; in landscape, the given views or
 * ViewSwitchers are used directly. It also builds the lighting screen's group-picker dialog, whose
 * rows write the chosen group into the shared ServerConnection cache. Intercom helpers start the
 * background service, pass a pending service message to a registered listener, and run a ring
 * countdown that ends the call.
 */
package com.weltaTra.Global;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaTra.AirCondition.ACZone;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Intercom.IntercomActivity;
import com.weltaTra.Intercom.SendIntercomChangesToIntercom;
import com.weltaTra.LightingCurtain.Gang;
import com.weltaTra.LightingCurtain.Room;
import com.weltaTra.NavigationViews.NavigationViews;
import com.weltaTra.NavigationViews.ViewCenter;
import com.weltaTra.NavigationViews.ViewLeft;
import com.weltaTra.NavigationViews.ViewRight;
import com.weltaTra.Services.WeltaTraServices;

import weltaTra.R;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Abstract, so only subclasses are created. Both SensorEventListener callbacks are empty here, so
 * sensor readings only matter through overrides.
 */
public abstract class BaseActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * Set by sendIntercomChangesToIntercom; sendOnCallActionFromServiceIfNotificationServiceTabbed
     * hands the service's pending message to it.
     */
    private SendIntercomChangesToIntercom intercomListener;
    /**
     * Ring countdown. startOnCallCounterOnActivityLevel replaces it and stopCallTimer cancels it.
     */
    CountDownTimer countDownTimer;
    /**
     * Static, so it points at whichever BaseActivity ran onCreate last; each new activity
     * overwrites it.
     */
    public static Context baseContext;
    /**
     * Maps view names to layout or drawable ids, rebuilt on every onCreate. Lookups are unboxed to
     * int, so a name that is not a key throws NullPointerException.
     */
    public static Map<String, Integer> activitiesResourceID;
    /**
     * Only assigned in portrait by initGangSpinnerIfExits. The portrait-only gang methods read it.
     */
    private TextView spinGang;
    private LinearLayout linearLayoutMain;
    /**
     * Kept so showDialogOfGangSpinner can refuse to open a second picker while one shows, and so a
     * row touch can dismiss it.
     */
    private Dialog mDialogOfGangSpinner;

    /**
     * Turns true once a pending service message has been delivered to the intercom listener.
     */
    public boolean isAppNotified;
    /**
     * Portrait switchers, one per page. setViewSwitcherOfIntercomActivity sets them and
     * viewSwitcherOfIntercomActivity drives all three together.
     */
    ViewSwitcher ViewSwitcherOfLeftView, ViewSwitcherOfCenterView, ViewSwitcherOfRightView;
    /**
     * Landscape switcher. Only the landscape branch of setViewSwitcherOfIntercomActivity assigns
     * it.
     */
    ViewSwitcher mCommonViewSwitcher;
    public int imageSize = -1;
    private int SENSOR_SENSITIVITY = 2;

    /**
     * Screen size in pixels and the derived home cell size, all cached by getScreenDPI.
     */
    private int height, width, mLinearLayoutSizeOfHomeView;
    /**
     * Page count written by hideOrShowSettingTab and hideSettingButtonFromUI.
     */
    private int mNoOfFragments;


    /**
     * When flag is false, kills the whole app process, not just this activity. When it is true,
     * nothing happens.
     */
    public void onDestroyApp(boolean flag) {
        if (!flag) {
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        // Runs first so failures later in setup can be reported. It uses the application context
        // rather than the activity.
        Sentry.init(getString(R.string.sentry_dsn), new AndroidSentryClientFactory(context));
        baseContext = this;
        // Must run before setView or selectDeviceLayout, which look up layout ids in this table.
        initHashMapOfPortraitLayouts();
        // Hook whose body here is empty. Subclasses in this package can override it.
        initSensorAndSpeakersVariables();
    }

    /**
     * Empty here; a same-package subclass override supplies any real setup.
     */
    void initSensorAndSpeakersVariables() {

    }

    /**
     * Toggled by turnOffOrOnScreenOnNearFace, which skips it while it is null.
     */
    private PowerManager.WakeLock wakeLock;
    private AudioManager audioManager;
    private PowerManager powerManager;

    /**
     * Fetches the audio manager first, which setAudioMode needs before it acts. Each call then
     * flips the wake lock: it acquires the lock if not held and releases it if held.
     */
    public void turnOffOrOnScreenOnNearFace() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        if (wakeLock != null) {
            if (!wakeLock.isHeld()) {
                wakeLock.acquire();
                Log.d("BaseActivity", "WakeLock Acquired");
            } else if (wakeLock.isHeld()) {
                wakeLock.release();
                Log.d("BaseActivity", "WakeLock Released");
            }
        }
    }

    /**
     * Does nothing before a timer exists. Cancelling stops onFinish from running, so the call is
     * not ended by timeout.
     */
    public void stopCallTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    /**
     * Maps a mode name to audio routing. "earpiece" and "speaker" both use communication mode and
     * differ only in the speakerphone flag. "ringtone" and "normal" switch the speakerphone off.
     * Unknown names change nothing, and so does a null audioManager. A null type throws.
     */
    private void setAudioMode(String type) {
        if (audioManager != null) {
            if (type.equals("earpiece")) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(false);
                Log.d("BaseActivity", "Earpiece ON");
            } else if (type.equals("speaker")) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.setSpeakerphoneOn(true);
                Log.d("BaseActivity", "Speakers ON");
            } else if (type.equals("ringtone")) {
                audioManager.setMode(AudioManager.MODE_RINGTONE);
                audioManager.setSpeakerphoneOn(false);
            } else if (type.equals("normal")) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * Empty, so proximity or other sensor changes have no effect unless a subclass overrides this.
     */
    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Disables the forecast button. Nothing in this class enables it again.
     */
    public void weatherForecastButtonCondition(ImageButton weatherIconForecast) {
        weatherIconForecast.setEnabled(false);
    }

    //Hide or Show settings tab from canvas
    public int hideOrShowSettingTab() {
        // Returns 8 pages when the cached server data says intercom is supported, otherwise 7, and
        // records the count in mNoOfFragments. If reading the cache throws, the error is reported
        // and 8 is returned without updating the field.
        try {
            if (ServerConnection.getInstance().cache.isIntercomSupported) {
                mNoOfFragments = 8;
                return 8;
            } else {
                mNoOfFragments = 7;
                return 7;
            }
        } catch (Exception e) {
            Sentry.capture(e);
            e.printStackTrace();
        }
        return 8;
    }

    /**
     * Hides the settings row and records 8 pages in both orientations. Orientation comes from the
     * main activity held in the server cache, not from this activity.
     */
    public void hideSettingButtonFromUI(View view) {
        ConstraintLayout linearLayoutOfSetting = (ConstraintLayout) view.findViewById(R.id.linearLayoutOfSetting);
        Configuration configuration = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            linearLayoutOfSetting.setVisibility(View.GONE);
            mNoOfFragments = 8;
        } else {
            linearLayoutOfSetting.setVisibility(View.GONE);
            mNoOfFragments = 8;
        }
    }


    /**
     * Calls the framework onKeyDown directly. This skips any subclass override of onKeyDown,
     * giving subclasses a way to fall back to default key handling.
     */
    public boolean onKeyDownPressed(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns a cell size in pixels, not a density. It is the screen width divided by 9 in
     * landscape or by 4 in portrait, using integer division. For example, 1080 px in portrait
     * gives 270, and 1920 px in landscape gives 213.
     */
    public int getScreenDPI(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        try {
            // getRealSize includes system bars. Where that method is missing, the
            // NoSuchMethodError is reported and getSize is used instead.
            display.getRealSize(size);
        } catch (NoSuchMethodError e) {
            Sentry.capture(e);
            display.getSize(size);
        }
        // Side effect: width and height stay cached in fields.
        width = size.x;
        height = size.y;

        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mLinearLayoutSizeOfHomeView = (int) (width / 9);
        } else {
            mLinearLayoutSizeOfHomeView = (int) (width / 4);
        }
        return mLinearLayoutSizeOfHomeView;
    }

    /**
     * Returns a new NavigationViews holding the activity id and page count. In landscape, the
     * three names are ignored and all three slots hold the single horizontalPagerView. In
     * portrait, each named layout is inflated with attachToRoot false, so the pager's fragments
     * can place the views themselves. Orientation is read from the cached main activity.
     */
    public NavigationViews setView(String LeftViewName, String CenterViewName, String RightViewName, int CurrentActivity, LayoutInflater inflater, ViewGroup container, View horizontalPagerView, int NumOfViews) {

        NavigationViews mNavigationViews = new NavigationViews();
        mNavigationViews.mCurrentActivity = CurrentActivity;
        mNavigationViews.mNumOfViews = NumOfViews;
        Configuration configuration = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ViewLeft viewLeft = mNavigationViews.viewLeft;
            ViewCenter viewCenter = mNavigationViews.viewCenter;
            ViewRight viewRight = mNavigationViews.viewRight;
            viewRight.mRightView = horizontalPagerView;
            viewCenter.mCenterView = horizontalPagerView;
            viewLeft.mLeftView = horizontalPagerView;
        } else {
            // An empty left name marks a two-page screen, and the left slot is left unassigned.
            // Examples are SecurityCenterView with SecurityRightView.
            if (!LeftViewName.equalsIgnoreCase("")) {
                int leftViewId = activitiesResourceID.get(LeftViewName);
                mNavigationViews.viewLeft.mLeftView = inflater.inflate(leftViewId, container, false);
            }

            // Center and right names must be keys in activitiesResourceID, or unboxing the null
            // result throws.
            int centerViewId = activitiesResourceID.get(CenterViewName);
            mNavigationViews.viewCenter.mCenterView = inflater.inflate(centerViewId, container, false);

            int rightViewId = activitiesResourceID.get(RightViewName);
            mNavigationViews.viewRight.mRightView = inflater.inflate(rightViewId, container, false);
        }
        return mNavigationViews;
    }

    /**
     * Landscape only flips the given switchers to their child indexes, skipping a null right
     * switcher. Portrait re-inflates the named layouts into the passed NavigationViews, updates
     * its page count and installs a fresh adapter. Either way, the same object passed in is
     * returned, changed in place. Unlike setView, orientation comes from this activity's own
     * resources.
     */
    public NavigationViews selectDeviceLayout(String LeftViewName, String CenterViewName, String RightViewName, ViewSwitcher viewSwitcherOfLeftView, ViewSwitcher viewSwitcherOfCenterView, ViewSwitcher viewSwitcherOfRightView, int childAtLeftView, int childAtCenterView, int childAtRightView, ViewPager mViewPager, int NumOfViews, NavigationViews horizontalPagerView, LayoutInflater inflater, ViewGroup container) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            viewSwitcherOfLeftView.setDisplayedChild(childAtLeftView);
            viewSwitcherOfCenterView.setDisplayedChild(childAtCenterView);
            if (viewSwitcherOfRightView != null) {
                viewSwitcherOfRightView.setDisplayedChild(childAtRightView);
            }
        } else {
            NavigationViews mNavigationViews = horizontalPagerView;
            mNavigationViews.mNumOfViews = NumOfViews;

            if (!LeftViewName.equalsIgnoreCase("")) {
                int leftViewId = activitiesResourceID.get(LeftViewName);
                mNavigationViews.viewLeft.mLeftView = inflater.inflate(leftViewId, container, false);
            }

            int centerViewId = activitiesResourceID.get(CenterViewName);
            mNavigationViews.viewCenter.mCenterView = inflater.inflate(centerViewId, container, false);

            int rightViewId = activitiesResourceID.get(RightViewName);
            mNavigationViews.viewRight.mRightView = inflater.inflate(rightViewId, container, false);
            // A new adapter makes the pager build its fragments again around the newly inflated
            // views.
            initHorizontalPagerAdapter(mNavigationViews, mViewPager);
        }
        return horizontalPagerView;
    }

    /**
     * In portrait, attaches the adapter and the shrink transformer to the pager found by id. In
     * landscape, it returns that pager untouched.
     */
    public ViewPager setHorizontalViewPagervariable(View rootView, int IdOfViewPager, NavigationViews horizontalPagerView) {
        ViewPager mViewPager = (ViewPager) rootView.findViewById(IdOfViewPager);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            initHorizontalPagerAdapter(horizontalPagerView, mViewPager);
            viewPagerTransformation(mViewPager);
        }
        return mViewPager;
    }

    void initHorizontalPagerAdapter(NavigationViews mHorizontalPagerView, ViewPager mViewPager) {

        HorizontalPagerAdapter pagerAdapter = new HorizontalPagerAdapter(getSupportFragmentManager(), mHorizontalPagerView);
        pagerAdapter.notifyDataSetChanged();
        mViewPager.setAdapter(pagerAdapter);
        // Setting the offscreen limit to the page count keeps every page's fragment alive, so
        // moving between pages does not destroy the inflated views.
        mViewPager.setOffscreenPageLimit(mHorizontalPagerView.mNumOfViews);
        // Opens on index mNumOfViews - 2. With 3 pages that is index 1, the center. With 2 pages
        // it is index 0, which getItem also maps to the center.
        mViewPager.setCurrentItem(mHorizontalPagerView.mNumOfViews - 2, true);
    }

    /**
     * Inner class, so each adapter keeps a reference to its activity. Pages come from the
     * ViewLeft, ViewCenter and ViewRight factories.
     */
    class HorizontalPagerAdapter extends FragmentStatePagerAdapter {
        NavigationViews mNavigationViews;
        Bundle bundle = new Bundle();

        public HorizontalPagerAdapter(FragmentManager fragmentManager, NavigationViews navigationViews) {
            super(fragmentManager);
            mNavigationViews = navigationViews;
            // One bundle, carrying mCurrentActivity under "msg", is shared by every fragment this
            // adapter creates.
            bundle.putInt("msg", mNavigationViews.mCurrentActivity);
        }

        @Override
        public Fragment getItem(int position) {
            // The mapping depends on page count. With fewer than 3 pages, 0 gives center and 1
            // gives right. With 3 pages, 0 gives left, 1 gives center and 2 gives right. Any other
            // position falls back to center.
            switch (position) {
                case 0:
                    if (mNavigationViews.mNumOfViews < 3) {
                        return ViewCenter.newInstance(bundle);
                    }
                    return ViewLeft.newInstance(bundle);

                case 1:
                    if (mNavigationViews.mNumOfViews < 3) {
                        return ViewRight.newInstance(bundle);
                    }
                    return ViewCenter.newInstance(bundle);
                case 2:
                    return ViewRight.newInstance(bundle);

                default:
                    return ViewCenter.newInstance(bundle);
            }
        }

        @Override
        public int getCount() {
            // The page count limits which positions the pager asks getItem for.
            return mNavigationViews.mNumOfViews;
        }
    }

    public void viewPagerTransformation(ViewPager mViewPager) {
        // Passing true draws pages in reverse order. Pages within one width of center shrink and
        // shift; farther pages are hidden.
        mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();
                int pageHeight = view.getHeight();

                if (position < -1) {
                    // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);

                } else if (position <= 1) { // [-1,1]
                    // Modify the default slide transition to shrink the page as well
                    float scaleFactor = Math.max(0.75f, 1 - Math.abs(position));
                    float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                    float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                    // The vertical shift reverses sign on each side. Example: position -0.2 gives
                    // scale 0.8. With a 1000 px height and 600 px width, vertMargin is 100 and
                    // horzMargin is 60, so translationY is 100 - 30 = 70. At +0.2 it is -70.
                    if (position < 0) {
                        view.setTranslationY(vertMargin - horzMargin / 2);
                    } else {
                        view.setTranslationY(-vertMargin + horzMargin / 2);
                    }
                    // Scale the page down (between 0.75 and 1)
                    view.setScaleX(scaleFactor);
                    // The alpha set next reduces to scaleFactor itself, because the (1 - 0.75)
                    // terms cancel. Opacity therefore follows the scale, from 0.75 up to 1.
                    view.setScaleY(scaleFactor);
                    // Fade the page relative to its size.
                    view.setAlpha(0.75f + (scaleFactor - 0.75f) / (1 - 0.75f) * (1 - 0.75f));
                } else {
                    // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }
        });
    }

    /**
     * In landscape, shows only the current group's button in the bottom bar, doing nothing when
     * the button is null. In portrait, moves the pager to page 1, which is center with three pages
     * or right with two.
     */
    public void selectViewOnClickButtonOfLightingActivity(LinearLayout mainHomeLightingBottomLnLayout, Button buttonOfCurrentGang, LayoutParams layoutParams, ViewPager horizontalViewPager) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (buttonOfCurrentGang != null) {
                // Clearing first leaves exactly one button. It also detaches the button if it
                // already sat in this layout, since addView throws for a child that still has a
                // parent.
                mainHomeLightingBottomLnLayout.removeAllViews();

                mainHomeLightingBottomLnLayout.addView(buttonOfCurrentGang, layoutParams);
            }
        } else {
            Log.d("BaseActivity", "selectViewOnClickButtonOfLightingActivity() called");
            horizontalViewPager.setCurrentItem(1);
        }
    }


    /**
     * Marks the zone's button selected and shows its title. Other zone buttons are not deselected
     * here. In portrait, also jumps to page 1.
     */
    public void setNewValuesOfNewRoomOfACActivity(Map.Entry<Integer, ACZone> pairs, TextView roomHourText, ViewPager horizontalViewPager) {
        pairs.getValue().acZoneButton.setSelected(true);
        roomHourText.setText(pairs.getValue().zone_title);
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            horizontalViewPager.setCurrentItem(1);
        }
    }

    /**
     * Only acts in portrait, wiring the group label to open the picker for this room. In
     * landscape, nothing happens here.
     */
    public void addViewOrGetGangsMenu(LinearLayout roomLayout, Map.Entry<Integer, Room> pairs, Map.Entry<Integer, Gang> pairGang, LayoutParams buttonParams) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            getGangsMenuReady(pairs.getValue());
        }
    }

    /**
     * Needs spinGang to have been set by initGangSpinnerIfExits, or this throws. Each call
     * replaces the listener, so the most recently prepared room wins.
     */
    void getGangsMenuReady(final Room entryRoom) {
        spinGang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogOfGangSpinner(entryRoom);
            }
        });
    }

    /**
     * Returns early while a picker is already showing. Otherwise it builds the dialog on the
     * cached lighting activity's context. linearLayoutMain is reassigned to this dialog's
     * container, so the rows added below land here: an "All Groups" row first, then one row per
     * gang in room_gangs iteration order.
     */
    void showDialogOfGangSpinner(Room room) {
        if (mDialogOfGangSpinner != null && mDialogOfGangSpinner.isShowing()) {
            return;
        }
        mDialogOfGangSpinner = new Dialog(ServerConnection.getInstance().cache.lightingActivity.getContext());
        mDialogOfGangSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

        mDialogOfGangSpinner.setContentView(R.layout.list_menu_with_images);
        TextView titleOftxtTitle = (TextView) mDialogOfGangSpinner.findViewById(R.id.txtTitle);
        titleOftxtTitle.setText("Available Groups");
        linearLayoutMain = (LinearLayout) mDialogOfGangSpinner.findViewById(R.id.settings_popup_container);
        Gang entryGang = room.room_gangs.get(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId);
        // With status false, the gang's fields are not read, so this row is always "All Groups"
        // with id 0.
        drawRowsIntoGangSpinner(entryGang, false);
        for (Map.Entry<Integer, Gang> pairGang : room.room_gangs.entrySet()) {
            Gang entryGang2 = pairGang.getValue();
            drawRowsIntoGangSpinner(entryGang2, true);
        }

        mDialogOfGangSpinner.show();
        // A transparent window background lets only the layout's own drawables show.
        mDialogOfGangSpinner.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Appends one icon-and-name row to linearLayoutMain, so showDialogOfGangSpinner must set that
     * container first. With status true, the row shows the gang's name and type icon and takes its
     * sys_gang_id as view id. With status false, it is the "All Groups" row with id 0.
     */
    void drawRowsIntoGangSpinner(Gang gangItems, boolean status) {

        final Gang mGangItems = gangItems;
        LinearLayout linearLayoutGangTypeRow = new LinearLayout(ServerConnection.getInstance().cache.lightingActivity.getContext());

        LayoutParams imgLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        LayoutParams listTextLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        ImageButton imageGangType = new ImageButton(ServerConnection.getInstance().cache.lightingActivity.getContext());

        final TextView mGangName = new TextView(ServerConnection.getInstance().cache.lightingActivity.getContext());

        linearLayoutGangTypeRow.setOrientation(LinearLayout.HORIZONTAL);
        linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
        imgLayout.gravity = Gravity.CENTER;
        listTextLayout.gravity = Gravity.CENTER;
        imgLayout.setMargins(10, 5, 10, 10);
        listTextLayout.setMargins(10, 5, 10, 10);
        mGangName.setTextColor(Color.WHITE);
        mGangName.setTextSize(20f);
        imageGangType.setScaleType(ImageView.ScaleType.FIT_XY);
        imageGangType.setBackgroundResource(R.color.transparent);

        if (status) {
            mGangName.setText(mGangItems.gang_name);
            setBackgroundResourcesIntoGangsSpinner(imageGangType, mGangItems);

            linearLayoutGangTypeRow.setId(mGangItems.sys_gang_id);
        } else {
            mGangName.setText("All Groups");
            imageGangType.setImageResource(R.drawable.light_all);
            linearLayoutGangTypeRow.setId(0);
        }

        linearLayoutGangTypeRow.addView(imageGangType, imgLayout);

        linearLayoutGangTypeRow.addView(mGangName, listTextLayout);

        linearLayoutMain.addView(linearLayoutGangTypeRow);

        // ACTION_DOWN shows the pressed background and ACTION_CANCEL restores it. ACTION_UP copies
        // the row text to the label, stores the gang id in the current room's cache entry,
        // refreshes the lighting screen and closes the dialog. Returning true consumes every
        // event.
        linearLayoutGangTypeRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    spinGang.setText(mGangName.getText().toString());
                    // The all-groups case is chosen by comparing row text, ignoring case, so a
                    // gang whose name equals "All Groups" also selects id 0.
                    if (mGangName.getText().toString().equalsIgnoreCase("All Groups")) {
                        ServerConnection.getInstance().cache.roomArray.get(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId).currentGangSysId(0);
                    } else {
                        ServerConnection.getInstance().cache.roomArray.get(ServerConnection.getInstance().cache.lightingActivity.currentRoomSysId).currentGangSysId(mGangItems.sys_gang_id);
                    }
                    ServerConnection.getInstance().cache.lightingActivity.setLightAndSeekBackgroundResource(false);
                    linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                    mDialogOfGangSpinner.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                }
                return true;
            }
        });
    }

    /**
     * Type ids 1 to 5 map to names, and any other id maps to "unknown". The drawable key is
     * "gang_" + name + state + "_selected". For example, type 3 with a state that prints as 1
     * gives "gang_ceiling1_selected".
     */
    void setBackgroundResourcesIntoGangsSpinner(ImageButton imageGangType, Gang gang) {

        String gangType = "unknown";
        switch (gang.gang_types_type_id) {
            case 1:
                gangType = "stand";
                break;
            case 2:
                gangType = "spot";
                break;
            case 3:
                gangType = "ceiling";
                break;
            case 4:
                gangType = "lamp";
                break;
            case 5:
                gangType = "scone";
                break;
            default:
                gangType = "unknown";
                break;
        }

        imageGangType.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("gang_" + gangType + gang.state + "_selected"));
    }

    /**
     * Only portrait looks up the label. In landscape, spinGang keeps whatever value it had.
     */
    public void initGangSpinnerIfExits(View view) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spinGang = (TextView) view.findViewById(R.id.spinGang);
        }
    }

    /**
     * Landscape only. Sets the button background and stores this gang as the room's current gang
     * in the cache.
     */
    public void setSeekbarAndGangsImagesReadyForEachRoomIfTabletInUse(Button mButton, int currentRoomSysId, final Map.Entry<Integer, Gang> pairGang) {
        Configuration configuration = getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mButton.setBackgroundResource(R.drawable.light_all_tra);

            ServerConnection.getInstance().cache.roomArray.get(currentRoomSysId).currentGangSysId(pairGang.getValue().sys_gang_id);
        }
    }

    /**
     * Resets the portrait label to "All Groups" and enables or disables it. The room's stored gang
     * id in the cache is not changed here.
     */
    public void setDefaultValueOfGangSpinnerIfPortraitIsCurrent(boolean enableGangSpinner) {
        Log.d("BaseActivity", "isHomeButton --> " + enableGangSpinner);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            spinGang.setText("All Groups");
            spinGang.setEnabled(enableGangSpinner);
        }
    }

    /**
     * Landscape takes one switcher from view. Portrait takes one from each page using the same id.
     * Either way it returns mCommonViewSwitcher, which the portrait branch does not assign.
     */
    public ViewSwitcher setViewSwitcherOfIntercomActivity(int IdOfViewSwitcher, View view, View leftView, View centerView, View rightView) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mCommonViewSwitcher = (ViewSwitcher) view.findViewById(IdOfViewSwitcher);
        } else {
            ViewSwitcherOfLeftView = (ViewSwitcher) leftView.findViewById(IdOfViewSwitcher);
            ViewSwitcherOfCenterView = (ViewSwitcher) centerView.findViewById(IdOfViewSwitcher);
            ViewSwitcherOfRightView = (ViewSwitcher) rightView.findViewById(IdOfViewSwitcher);
        }
        return mCommonViewSwitcher;
    }

    /**
     * Portrait keeps all three page switchers on the same child so the pages stay in step, then
     * shows page 1. It needs setViewSwitcherOfIntercomActivity to have run in portrait first.
     * keypad_switcher is used only in landscape.
     */
    public void viewSwitcherOfIntercomActivity(ViewSwitcher keypad_switcher, int childAtKeypad, ViewPager mViewPager) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            keypad_switcher.setDisplayedChild(childAtKeypad);
        } else {
            ViewSwitcherOfLeftView.setDisplayedChild(childAtKeypad);
            ViewSwitcherOfCenterView.setDisplayedChild(childAtKeypad);
            ViewSwitcherOfRightView.setDisplayedChild(childAtKeypad);
            mViewPager.setCurrentItem(1);
        }
    }


    public void disableIntercomVoiceButtons(ImageButton btnVideo, ImageButton btnVoice, boolean status) {

    }

    /**
     * Returns true unconditionally at this level.
     */
    public boolean disableChangeViewOnCommingCallIfScreenSizeIsNormal() {
        return true;
    }

    /**
     * Keys are case-sensitive and mix styles, for example "ac_highNoFocus" next to
     * "ac_autonofocus". Security, Audio, Device and the others have no entry for some slots. For
     * example, there is no SecurityLeftView, so those screens only work with an empty left name.
     */
    void initHashMapOfPortraitLayouts() {
        activitiesResourceID = new HashMap<>();
        activitiesResourceID.put("LightingLeftView", R.layout.lighting_left_view);
        activitiesResourceID.put("LightingCenterView", R.layout.lighting_center_view);
        activitiesResourceID.put("LightingRightView", R.layout.lighting_right_view);

        activitiesResourceID.put("AC_LeftView", R.layout.ac_left_view);
        activitiesResourceID.put("AC_CenterView", R.layout.ac_center_view);
        activitiesResourceID.put("AC_RightView", R.layout.ac_right_view);
        activitiesResourceID.put("ac_autofocus", R.drawable.ac_autofocus);
        activitiesResourceID.put("ac_autonofocus", R.drawable.ac_autonofocus);
        activitiesResourceID.put("ac_highfocus", R.drawable.ac_highfocus);
        activitiesResourceID.put("ac_highNoFocus", R.drawable.ac_highnofocus);
        activitiesResourceID.put("ac_mediumfocus", R.drawable.ac_mediumfocus);
        activitiesResourceID.put("ac_mediumNoFocus", R.drawable.ac_mediumnofocus);
        activitiesResourceID.put("ac_lowfocus", R.drawable.ac_lowfocus);
        activitiesResourceID.put("ac_lownofocus", R.drawable.ac_lownofocus);

        activitiesResourceID.put("SecurityCenterView", R.layout.security_center_view);
        activitiesResourceID.put("SecurityRightView", R.layout.security_right_view);

        activitiesResourceID.put("AudioLeftView", R.layout.audio_left_view);
        activitiesResourceID.put("AudioCenterView", R.layout.audio_center_view);

        activitiesResourceID.put("DoorCenterView", R.layout.door_center_view);
        activitiesResourceID.put("TVCenterView", R.layout.tv_center_view);
        activitiesResourceID.put("On/OffCenterView", R.layout.on_off_center_view);
        activitiesResourceID.put("SatelliteCenterView", R.layout.satellite_center_view);
        activitiesResourceID.put("DeviceRightView", R.layout.device_right_view);

        activitiesResourceID.put("IntercomLeftView", R.layout.intercom_left_view);
        activitiesResourceID.put("IntercomCenterView", R.layout.intercom_center_view);
        activitiesResourceID.put("IntercomRightView", R.layout.intercom_right_view);
    }

    public void startWeltaTraService(
            String mIpAddress,
            int mPortNumber,
            int mTimeout,
            String mUserName,
            String mPassword) {
        // startService returns before the service runs. The connection settings are static fields
        // on WeltaTraServices, set right after the intent is sent.
        Intent intentMyIntentService = new Intent(this, WeltaTraServices.class);

        // Every start sends ClearMissedVisits as true. The static connection fields below are
        // shared by all callers, and each call overwrites them.
        intentMyIntentService.putExtra("ClearMissedVisits", true);
        startService(intentMyIntentService);


        WeltaTraServices.serverIP = mIpAddress;
        WeltaTraServices.port = mPortNumber;
        WeltaTraServices.connectionTimeout = mTimeout;
        WeltaTraServices.userName = mUserName;
        WeltaTraServices.password = mPassword;

    }

    public void bringAppToForegroundOnCallInviteIffAppAlreadyopened(String namePackage, String pathPackage) {
        // getLaunchIntentForPackage returns null for a package without a launcher activity, which
        // makes setComponent throw. The component is then replaced with the explicit class given.
        Intent intent = ServerConnection.getInstance().cache.mainActivity.getPackageManager().getLaunchIntentForPackage(namePackage);
        intent.setComponent(new ComponentName(namePackage, pathPackage));
        // These flags reuse a running instance instead of stacking a new one: REORDER_TO_FRONT
        // moves an existing instance forward, and SINGLE_TOP sends the intent to it when it is
        // already on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);

        Log.d("INTERCOM", "Package name: " + namePackage + " & Package local path: " + pathPackage);

    }

    public void sendIntercomChangesToIntercom(SendIntercomChangesToIntercom mIntercomActivity) {
        // Replaces any earlier listener. Only one receives messages.
        intercomListener = mIntercomActivity;
    }

    void sendOnCallActionFromServiceIfNotificationServiceTabbed() {
        // Registers the cached intercom activity as listener on the main activity. That sets this
        // object's own field only when this object is the main activity.
        ServerConnection.getInstance().cache.mainActivity.sendIntercomChangesToIntercom(ServerConnection.getInstance().cache.intercomActivity);
        if (WeltaTraServices.message != null) {
            Log.d("MainActivity", "intercomListener Called");
            if (intercomListener != null) {
                Log.d("MainActivity", "intercomListener Not Null");
                // The message is delivered once and then cleared. If no listener is set, it stays
                // pending for a later call.
                intercomListener.OnIntercomCallCommand(WeltaTraServices.message);
                WeltaTraServices.message = null;

                isAppNotified = true;

            } else {
                Log.d("MainActivity", "intercomListener is Null");
            }

        }
    }

    public void startOnCallCounterOnActivityLevel(int maxRingTime) {
        // Cancels any running countdown first, so only one runs at a time. It ticks every second,
        // and after maxRingTime seconds ends the call through the cached intercom activity with
        // true. For example, 30 gives 30000 ms.
        IntercomActivity.runOnUI(new Runnable() {

            public void run() {
                stopCallTimer();
                countDownTimer = new CountDownTimer(maxRingTime * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d("BaseActivity", "seconds remaining --> " + millisUntilFinished / 1000);
                    }

                    public void onFinish() {
                        Log.d("BaseActivity", "maxRingTime --> " + maxRingTime);
                        Log.d("BaseActivity", "Done");
                        try {
                            ServerConnection.getInstance().cache.intercomActivity.endCall(true);
                        } catch (Exception e) {
                            Sentry.capture(e);
                            e.printStackTrace();
                        }
                    }
                };
                countDownTimer.start();
            }
        });
    }


    /**
     * Empty here; subclasses supply any wake-up behaviour.
     */
    public void forceAppToWakeup() {

    }


    /**
     * Empty here, so system bars stay as they are unless a subclass overrides this.
     */
    public void hideSystemUI(View rootView) {

    }
}
