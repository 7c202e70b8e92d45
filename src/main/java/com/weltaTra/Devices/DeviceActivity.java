/*
 * Builds the devices screen as a fragment. On view creation it inflates the layout and gets left,
 * center and right navigation views from the main activity, which it reaches through the shared
 * ServerConnection cache. If the cache's device map is empty it shows a red message; otherwise it
 * creates one bottom button per device. Picking a button, or the automatic pick of the first one,
 * runs selectLayout, which asks the main activity to switch panels for the device's type and then
 * binds that device's state object to widgets in the new center or left view. Widgets are stored
 * on the cached Device, Door, Toggle and zone objects, so those objects and this fragment share
 * view state. Toggle messages arrive through OnToggleCommand, which redraws the toggle on the UI
 * thread and may open a sensor alert dialog.
 */
package com.weltaTra.Devices;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.Enums.TypeDevice;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.NavigationViews.NavigationViews;

import weltaTra.R;

import java.util.Map;

/**
 * Implements SendToggleChangesToDevice so toggle command messages can be delivered here. The
 * fragment holds no device data of its own; every device, toggle and the main activity are read
 * from ServerConnection.getInstance().cache.
 */
public class DeviceActivity extends Fragment implements SendToggleChangesToDevice {

    /**
     * Five switchers found in rootView by initViews. selectLayout passes different pairs or
     * triples of them, with index arguments, to selectDeviceLayout to bring up the panel for each
     * device type.
     */
    ViewSwitcher viewSwitcherSection;
    ViewSwitcher viewSwitcherOfNileAndDoor;
    ViewSwitcher viewSwitcherSubSection;
    ViewSwitcher viewSwitcherOfSatellite;
    ViewSwitcher viewSwitcherOfTVAndOnOff;

    /**
     * The left and center panels are replaced each time selectLayout picks a layout, so widget
     * lookups in them are only valid after that reassignment. The right panel is set once in
     * initViews and holds the device buttons.
     */
    public View deviceLeftView;
    public View deviceRightView;
    public View deviceCenterView;
    /**
     * Returned first by setView and later by each selectDeviceLayout call, which also receives the
     * previous value back as an argument.
     */
    NavigationViews mLocalNavigationViews;
    TextView txtDevicesTitle;

    View rootView;
    LinearLayout doorLinearLayout;
    LinearLayout toggleLinearLayout;
    LinearLayout bottomLayout;
    /**
     * Set in onCreateView and reset at the end of every selectLayout, always from
     * setHorizontalViewPagervariable with the current navigation views.
     */
    ViewPager vpDeviceMainView;

    /**
     * Saved from onCreateView because selectLayout, run later from button clicks, still has to
     * pass them to selectDeviceLayout.
     */
    LayoutInflater inflater;
    ViewGroup container;

    /**
     * Ensures that only the first device in the map is selected while the buttons are built. It is
     * reset to false at the start of each build.
     */
    boolean _onLoadView = false;

    /**
     * Main-thread handler created once when the class loads, shared by every instance.
     */
    public static Handler UIHandler;

    static {
        UIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Posts rather than runs, so even a caller already on the main thread gets the runnable on a
     * later loop pass. Callers on other threads can use this to touch views.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * Called by the fragment host when the page's visibility hint changes, and routes to the two
     * helpers below.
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

    void callWhenVisible() {
        Log.d("Fragment", "callWhenVisible: DeviceActivity");
        // Records tab index 5 as the main activity's last selected tab each time this page becomes
        // visible.
        ServerConnection.getInstance().cache.mainActivity.lastSelectedTab = 5;
    }

    void callWhenInvisible() {
        Log.d("Fragment", "callWhenInvisible: DeviceActivity");
    }

    void initViews() {
        // Builds the three-panel navigation for this screen. It starts with the audio left and
        // center view names plus the device right view, and selectLayout later swaps the left and
        // center ones.
        mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.setView("AudioLeftView", "AudioCenterView",
                "DeviceRightView", 6,
                inflater, container, rootView, 3);
        deviceLeftView = mLocalNavigationViews.viewLeft.mLeftView;
        deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
        deviceRightView = mLocalNavigationViews.viewRight.mRightView;
        // These lookups search rootView, not the panels, so the switchers must be present in the
        // activity_device layout.
        viewSwitcherSection = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSection);
        viewSwitcherOfNileAndDoor = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherOfNileAndDoor);
        viewSwitcherSubSection = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherSubSection);
        viewSwitcherOfSatellite = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherOfSatellite);
        viewSwitcherOfTVAndOnOff = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcherOfTVAndOnOff);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Fragment", "onCreateView: DeviceActivity");
        // Stored before initViews, because setView and later selectDeviceLayout need the inflater
        // and container.
        this.inflater = inflater;
        this.container = container;
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.activity_device, container, false);

        this.inflater = inflater;
        this.container = container;
        // Must run after rootView is inflated, since it searches rootView and calls setView with
        // it.
        initViews();

        // The device buttons go into the right panel's bottom layout, so initViews must already
        // have set deviceRightView.
        bottomLayout = deviceRightView.findViewById(R.id.buttomLayout);
        // The view pager is set up before any device is selected; selectLayout sets it again after
        // each layout change.
        vpDeviceMainView = ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable(rootView, R.id.vpDeviceMainView, mLocalNavigationViews);
        // Runs last, so bottomLayout and the switchers exist when either the buttons or the empty
        // message are added.
        checkIfDevicesHasRecords();
        return rootView;
    }


    /**
     * Picks between an empty-state message and the device buttons, based only on the size of the
     * cached device map.
     */
    void checkIfDevicesHasRecords() {
        Log.d("Devices", String.valueOf(ServerConnection.getInstance().cache.deviceArray.size()));

        if (ServerConnection.getInstance().cache.deviceArray.size() == 0) {
            // With zero devices, both switchers show their first child. The inner switcher's
            // children are replaced by one centered red TextView that carries the message.
            viewSwitcherSection.setDisplayedChild(0);
            viewSwitcherOfNileAndDoor.setDisplayedChild(0);
            viewSwitcherOfNileAndDoor.removeAllViews();
            TextView tv = new TextView(getActivity());
            viewSwitcherOfNileAndDoor.addView(tv);
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(20);
            tv.setText("No device found");
            tv.setTextColor(Color.RED);
        } else {
            // Kept invisible while the buttons are built. deviceActivityButtonGenerator makes it
            // visible again right after the first selectLayout call returns.
            viewSwitcherSection.setVisibility(View.INVISIBLE);
            deviceActivityButtonGenerator();
        }
    }

    /**
     * Creates one Button per cached device, in the map's iteration order. Each button is stored on
     * its Device as btnDevice, styled, and added to bottomLayout.
     */
    void deviceActivityButtonGenerator() {

        Log.d("DeviceActivity", "deviceActivityButtonGenerator() --> deviceArray size: " + ServerConnection.getInstance().cache.deviceArray.size());
        // One LayoutParams object is shared by all buttons: full width, with a height from
        // Tools.convertSizesToDPUnit(getActivity(), 100). The margins set inside the loop are the
        // same values on every pass.
        LinearLayout.LayoutParams layoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Tools.convertSizesToDPUnit(getActivity(), 100));
        _onLoadView = false;

        for (final Map.Entry<Integer, Device> entryDevice : ServerConnection.getInstance().cache.deviceArray.entrySet()) {
            // Each rebuild replaces the Device's button field, so
            // resetBackgroundOfAllDevicesButtons and selectLayout only ever touch the newest
            // buttons.
            entryDevice.getValue().btnDevice = new Button(getContext());
            layoutPrams.setMargins(0, 2, 4, 0);
            entryDevice.getValue().btnDevice.setWidth(280);
            entryDevice.getValue().btnDevice.setHeight(layoutPrams.height);
            entryDevice.getValue().btnDevice.setSelected(false);
            entryDevice.getValue().btnDevice.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            // Door and toggle devices get the fixed labels "Doors" and "Toggles"; every other type
            // shows its device_name. Two door entries would therefore both read "Doors".
            if (entryDevice.getValue().device_type == Enums.TypeDevice.door)
                entryDevice.getValue().btnDevice.setText("Doors");
            else if (entryDevice.getValue().device_type == Enums.TypeDevice.toggle)
                entryDevice.getValue().btnDevice.setText("Toggles");
            else
                entryDevice.getValue().btnDevice.setText(entryDevice.getValue().device_name);
            entryDevice.getValue().btnDevice.setTextColor(Color.parseColor("#FFFFFF"));
            // The size is the converted value of 25 applied as raw pixels (COMPLEX_UNIT_PX), so
            // the conversion result is used unchanged.
            entryDevice.getValue().btnDevice.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 25));
            entryDevice.getValue().btnDevice.setAllCaps(false);
            entryDevice.getValue().btnDevice.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
            bottomLayout.addView(entryDevice.getValue().btnDevice, layoutPrams);

            // The first device is shown as soon as the buttons are built
            if (!_onLoadView) {
                // Runs before this button's click listener is attached, and marks this button
                // selected; the flag set next stops later entries from being selected.
                selectLayout(entryDevice.getValue());
                _onLoadView = true;
                // Reveals the section hidden in checkIfDevicesHasRecords now that a layout has
                // been chosen.
                viewSwitcherSection.setVisibility(View.VISIBLE);
            }

            // The listener captures the map entry, so a click selects whatever Device that entry
            // holds at click time.
            entryDevice.getValue().btnDevice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectLayout(entryDevice.getValue());
                }
            });
        }
    }

    /**
     * Clears the selected state of every device button. Null buttons are skipped, so calling this
     * before any buttons exist does nothing.
     */
    void resetBackgroundOfAllDevicesButtons() {
        for (Map.Entry<Integer, Device> device : ServerConnection.getInstance().cache.deviceArray.entrySet()) {
            if (device.getValue().btnDevice != null) {
                if (device.getValue().btnDevice.isSelected()) {
                    device.getValue().btnDevice.setSelected(false);
                }
            }
        }
    }

    /**
     * Makes the given device the only selected button, switches to the panel for its type, binds
     * the device's widgets to the new views, and rebuilds the view pager. Branches are tested in
     * order: an audio system with the matching brand, then door, toggle, tv and onoff. Anything
     * else falls to the satellite/media branch.
     */
    void selectLayout(final Device device) {
        resetBackgroundOfAllDevicesButtons();
        // The reset above clears every other button first, so afterwards only this button is
        // selected.
        if (!device.btnDevice.isSelected())
            device.btnDevice.setSelected(true);

        Log.d("DeviceActivity", "Device info: device type -> " + device.device_type + " device name-> " + device.device_name);

        // Only an audio system whose brand equals this literal, ignoring case, gets the audio
        // layout. An audio system of any other brand is not caught here and reaches the final else
        // branch, where it is handled as media.
        if (device.device_type == TypeDevice.audio_system && device.device_brand.equalsIgnoreCase("Niles Audio")) {
            Log.d("DeviceActivity", "Niles Audio Selected");
            // The audio case passes null for the third switcher and uses the section/NileAndDoor
            // pair with index arguments 0, 0, 0. It is the only branch that names a left view.
            mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.selectDeviceLayout("AudioLeftView", "AudioCenterView", "DeviceRightView",
                    viewSwitcherSection,
                    viewSwitcherOfNileAndDoor,
                    null,
                    0,
                    0,
                    0,
                    vpDeviceMainView,
                    3, mLocalNavigationViews, inflater, container);
            // Both left and center panels are read back, because initialNileAudio finds the zone
            // buttons and labels in the left one.
            deviceLeftView = mLocalNavigationViews.viewLeft.mLeftView;
            deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
            initialNileAudio(device);
            // Must follow initialNileAudio, which is where txtAudioAddress is looked up in the new
            // center view.
            device.niles_state.txtAudioAddress.setText(device.device_name);
        } else if (device.device_type.equals(TypeDevice.door)) {
            Log.d("DeviceActivity", "Door Selected");
            // Door uses no left view name and the same switcher pair as audio, but with 1 as the
            // middle index argument.
            mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.selectDeviceLayout("", "DoorCenterView", "DeviceRightView",
                    viewSwitcherSection,
                    viewSwitcherOfNileAndDoor,
                    null,
                    0,
                    1,
                    0,
                    vpDeviceMainView,
                    2, mLocalNavigationViews, inflater, container);
            deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
            // Door and toggle share the DoorCenterView layout, so both containers are looked up
            // here. initialDoor then shows one and hides the other.
            doorLinearLayout = (LinearLayout) deviceCenterView.findViewById(R.id.doors_container);
            toggleLinearLayout = (LinearLayout) deviceCenterView.findViewById(R.id.toggle_container);

            txtDevicesTitle = (TextView) deviceCenterView.findViewById(R.id.txtDevicesTitle);
            // The title is only set in portrait; in other orientations it keeps whatever text the
            // layout gives it.
            int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                txtDevicesTitle.setText("Door");
            }
            initialDoor(device);
        } else if (device.device_type.equals(TypeDevice.toggle)) {
            // A toggle device is shown only when the global toggle map is non-null and has
            // entries. Otherwise nothing in this branch runs: the previous panel stays, though the
            // button was already marked selected above.
            if (ServerConnection.getInstance().cache.toggleArray != null && ServerConnection.getInstance().cache.toggleArray.size() > 0) {
                Log.d("DeviceActivity", "Toggle Selected");
                // Unlike door, toggle uses the sub-section and satellite switchers, with index
                // arguments 1, 0, 1.
                mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.selectDeviceLayout("", "DoorCenterView", "DeviceRightView",
                        viewSwitcherSection,
                        viewSwitcherSubSection,
                        viewSwitcherOfSatellite,
                        1,
                        0,
                        1,
                        vpDeviceMainView,
                        2, mLocalNavigationViews, inflater, container);
                deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
                doorLinearLayout = (LinearLayout) deviceCenterView.findViewById(R.id.doors_container);
                toggleLinearLayout = (LinearLayout) deviceCenterView.findViewById(R.id.toggle_container);

                txtDevicesTitle = (TextView) deviceCenterView.findViewById(R.id.txtDevicesTitle);
                int orientation = ServerConnection.getInstance().cache.mainActivity.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    txtDevicesTitle.setText("Toggle");
                }
                // Binds from device.toggle_state_array, not from the global toggle map that was
                // checked above.
                initialToggle(device);
            }
        } else if (device.device_type == TypeDevice.tv) {
            Log.d("DeviceActivity", "TV Selected " + device.device_name);
            // TV and on/off both use the TVAndOnOff switcher. TV passes 1, 1, 0 as index
            // arguments, on/off 1, 1, 1, and on/off also passes 3 where TV passes 2.
            mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.selectDeviceLayout("", "TVCenterView", "DeviceRightView",
                    viewSwitcherSection,
                    viewSwitcherSubSection,
                    viewSwitcherOfTVAndOnOff,
                    1,
                    1,
                    0,
                    vpDeviceMainView,
                    2, mLocalNavigationViews, inflater, container);
            deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
            initialTV(device);
            // Set after initialTV has found txtTVAddress in the new center view.
            device.tv_state.txtTVAddress.setText(device.device_name);
        } else if (device.device_type.equals(TypeDevice.onoff)) {
            Log.d("DeviceActivity", "Relay (on/off) Selected");
            mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.selectDeviceLayout("", "On/OffCenterView", "DeviceRightView",
                    viewSwitcherSection,
                    viewSwitcherSubSection,
                    viewSwitcherOfTVAndOnOff,
                    1,
                    1,
                    1,
                    vpDeviceMainView,
                    3, mLocalNavigationViews, inflater, container);
            deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
            // No name text is set for on/off; initialOnOff binds only the button and state label.
            initialOnOff(device);
        } else {
            Log.d("DeviceActivity", "Satellite Selected");
            // Default branch: any type not matched above, including audio systems of another
            // brand, is shown with the satellite panel and handled through media_state.
            mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.selectDeviceLayout("", "SatelliteCenterView", "DeviceRightView",
                    viewSwitcherSection,
                    viewSwitcherSubSection,
                    viewSwitcherOfSatellite,
                    1,
                    0,
                    0,
                    vpDeviceMainView,
                    2, mLocalNavigationViews, inflater, container);
            deviceCenterView = mLocalNavigationViews.viewCenter.mCenterView;
            initialMedia(device);
            device.media_state.txtSatellite.setText(device.device_name);
        }
        // Rebuilt with the navigation views just returned, so the pager shows the newly selected
        // panels.
        vpDeviceMainView = ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable(rootView, R.id.vpDeviceMainView, mLocalNavigationViews);
    }

    /**
     * Binds the audio state's widgets. The address, volume text and transport and remote buttons
     * come from the center view; the six zone name labels and zone buttons come from the left
     * view. Each button is passed to setButtonActionForEachZone right after its lookup, so
     * handlers attach to this layout's views and not to earlier ones.
     */
    void initialNileAudio(final Device device) {
        device.niles_state.txtAudioAddress = deviceCenterView.findViewById(R.id.Audio_address);
        device.niles_state.txtAudioAddress.setTextColor(Color.WHITE);

        device.niles_state.txtAudioPlusMinus = deviceCenterView.findViewById(R.id.audio_volume_plus_minus);

        // Labels for zones 1 to 6 are bound; zone 0 has a button below but no name label here.
        device.niles_state.txtZone1_name = deviceLeftView.findViewById(R.id.zone1_name);
        device.niles_state.txtZone2_name = deviceLeftView.findViewById(R.id.zone2_name);
        device.niles_state.txtZone3_name = deviceLeftView.findViewById(R.id.zone3_name);
        device.niles_state.txtZone4_name = deviceLeftView.findViewById(R.id.zone4_name);
        device.niles_state.txtZone5_name = deviceLeftView.findViewById(R.id.zone5_name);
        device.niles_state.txtZone6_name = deviceLeftView.findViewById(R.id.zone6_name);

        device.niles_state.btnAudioPower = deviceCenterView.findViewById(R.id.audio_power);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioPower);

        device.niles_state.btnAudioSkipBack = deviceCenterView.findViewById(R.id.skip_back);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioSkipBack);

        device.niles_state.btnAudioSkipForward = deviceCenterView.findViewById(R.id.skip_forward);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioSkipForward);

        device.niles_state.btnAudioPlay = deviceCenterView.findViewById(R.id.play);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioPlay);

        device.niles_state.btnAudioPause = deviceCenterView.findViewById(R.id.pause);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioPause);

        device.niles_state.btnAudioMute = deviceCenterView.findViewById(R.id.mute_audio);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioMute);

        device.niles_state.btnAudioRemotePlus = deviceCenterView.findViewById(R.id.remote_plus);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemotePlus);

        device.niles_state.btnAudioRemoteMinus = deviceCenterView.findViewById(R.id.remote_minus);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteMinus);

        device.niles_state.btnAudioRemoteNilesFM = deviceCenterView.findViewById(R.id.remote_niles_fm_top);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteNilesFM);

        device.niles_state.btnAudioRemoteNilesIPod = deviceCenterView.findViewById(R.id.remote_niles_ipod_top);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteNilesIPod);

        device.niles_state.btnAudioRemoteNilesZone3 = deviceCenterView.findViewById(R.id.nileZone3);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteNilesZone3);

        device.niles_state.btnAudioRemoteNilesZone4 = deviceCenterView.findViewById(R.id.nileZone4);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteNilesZone4);

        device.niles_state.btnAudioRemoteNilesZone5 = deviceCenterView.findViewById(R.id.nileZone5);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteNilesZone5);

        device.niles_state.btnAudioRemoteNilesZone6 = deviceCenterView.findViewById(R.id.nileZone6);
        device.niles_state.setButtonActionForEachZone(device.niles_state.btnAudioRemoteNilesZone6);

        // Called only once every button field above points at the current views.
        device.setNileAudioResourcesBackground();


        // Maps each zone number from 0 to 6 to the matching zoneN button in the left view and
        // attaches its action. A zone whose number falls outside 0 to 6 gets no button, but it is
        // still passed to redrawResources.
        for (Map.Entry<Integer, NilesAudioZone> zone : device.niles_state.audio_zones.entrySet()) {
            if (zone.getValue().zone == 0) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone0);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            } else if (zone.getValue().zone == 1) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone1);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            } else if (zone.getValue().zone == 2) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone2);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            } else if (zone.getValue().zone == 3) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone3);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            } else if (zone.getValue().zone == 4) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone4);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            } else if (zone.getValue().zone == 5) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone5);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            } else if (zone.getValue().zone == 6) {
                zone.getValue().btnZone = deviceLeftView.findViewById(R.id.zone6);
                device.niles_state.setNilesButtonAction(zone.getValue().btnZone, zone.getValue().zone);
            }
            device.niles_state.redrawResources(zone.getValue().zone);
        }
        // Zone 0 is selected only after every zone is bound and redrawn.
        device.niles_state.selectZone(0);
    }

    /**
     * Rebuilds the door area from scratch: old views are removed, the door container is shown and
     * the toggle container hidden. Each door then gets a vertical layout with its button above its
     * name. A null device or door map leaves the container visible but empty.
     */
    void initialDoor(Device device) {
        doorLinearLayout.removeAllViews();
        doorLinearLayout.setVisibility(View.VISIBLE);
        toggleLinearLayout.setVisibility(View.GONE);
        if (device != null && device.door_state_array != null) {

            for (Map.Entry<Integer, Door> door : device.door_state_array.entrySet()) {
                door.getValue().layoutParamsDoor = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                door.getValue().layoutParamsDoor = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                // Views are created with the context of cache.deviceActivity, the fragment
                // instance kept in the shared cache, not with this fragment's own context.
                door.getValue().verticalDoorLayout = new LinearLayout(ServerConnection.getInstance().cache.deviceActivity.getContext());
                door.getValue().btnDoor = new Button(ServerConnection.getInstance().cache.deviceActivity.getContext());
                door.getValue().txtDoorName = new TextView(ServerConnection.getInstance().cache.deviceActivity.getContext());

                door.getValue().verticalDoorLayout.setOrientation(LinearLayout.VERTICAL);
                door.getValue().verticalDoorLayout.setGravity(Gravity.CENTER);

                door.getValue().txtDoorName.setTextColor(Color.WHITE);
                door.getValue().txtDoorName.setTypeface(Typeface.SANS_SERIF);
                // The converted value of 10 is applied as raw pixels, as with the device button
                // text.
                door.getValue().txtDoorName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 10));
                door.getValue().txtDoorName.setText(door.getValue().door_name);
                // Runs after btnDoor is created just above, so redrawing can reach the new button.
                door.getValue().redrawResources();
                door.getValue().setDoorsButtonAction(door.getValue().btnDoor);

                // The same LayoutParams object serves both the button and the label.
                door.getValue().verticalDoorLayout.addView(door.getValue().btnDoor, door.getValue().layoutParamsDoor);
                door.getValue().verticalDoorLayout.addView(door.getValue().txtDoorName, door.getValue().layoutParamsDoor);

                doorLinearLayout.addView(door.getValue().verticalDoorLayout);
            }
        }
    }

    /**
     * Toggle counterpart of initialDoor, except that device must be non-null here. A null or empty
     * toggle map leaves the toggle container visible but empty.
     */
    void initialToggle(Device device) {
        toggleLinearLayout.removeAllViews();
        toggleLinearLayout.setVisibility(View.VISIBLE);
        doorLinearLayout.setVisibility(View.GONE);

        if (device.toggle_state_array != null && device.toggle_state_array.size() > 0) {
            for (Map.Entry<Integer, Toggle> toggle : device.toggle_state_array.entrySet()) {
                toggle.getValue().layoutParamsToggle = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                toggle.getValue().layoutParamsToggle = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);

                toggle.getValue().verticalToggleLayout = new LinearLayout(ServerConnection.getInstance().cache.deviceActivity.getContext());
                toggle.getValue().btnToggle = new Button(ServerConnection.getInstance().cache.deviceActivity.getContext());
                toggle.getValue().txtToggleName = new TextView(ServerConnection.getInstance().cache.deviceActivity.getContext());

                toggle.getValue().verticalToggleLayout.setOrientation(LinearLayout.VERTICAL);
                toggle.getValue().verticalToggleLayout.setGravity(Gravity.CENTER);

                toggle.getValue().txtToggleName.setTextColor(Color.WHITE);
                toggle.getValue().txtToggleName.setTypeface(Typeface.SANS_SERIF);
                toggle.getValue().txtToggleName.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 10));
                toggle.getValue().txtToggleName.setText(toggle.getValue().name);
                toggle.getValue().redrawResources();
                // The toggle's category is passed along with the button when the action is
                // attached.
                toggle.getValue().setToggleButtonAction(toggle.getValue().btnToggle, toggle.getValue().category);

                toggle.getValue().verticalToggleLayout.addView(toggle.getValue().btnToggle, toggle.getValue().layoutParamsToggle);
                toggle.getValue().verticalToggleLayout.addView(toggle.getValue().txtToggleName, toggle.getValue().layoutParamsToggle);

                toggleLinearLayout.addView(toggle.getValue().verticalToggleLayout);
            }
        }
    }

    /**
     * Binds media_state to the satellite center view: the address text, power, six inputs, the two
     * plus/minus pairs, mute, back, and five directional/select layouts. Each gets
     * setMediaButtonsAction right after its lookup. The circle layout is stored but gets no
     * action.
     */
    void initialMedia(Device device) {
        device.media_state.txtSatellite = deviceCenterView.findViewById(R.id.TV_address_satelite);
        device.media_state.txtSatellite.setTextColor(Color.WHITE);

        device.media_state.btnSatellitePower = deviceCenterView.findViewById(R.id.satelite_power);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatellitePower);

        device.media_state.btnSatelliteInput1 = deviceCenterView.findViewById(R.id.input1);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteInput1);

        device.media_state.btnSatelliteInput2 = deviceCenterView.findViewById(R.id.input2);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteInput2);

        device.media_state.btnSatelliteInput3 = deviceCenterView.findViewById(R.id.input3);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteInput3);

        device.media_state.btnSatelliteInput4 = deviceCenterView.findViewById(R.id.input4);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteInput4);

        device.media_state.btnSatelliteInput5 = deviceCenterView.findViewById(R.id.input5);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteInput5);

        device.media_state.btnSatelliteInput6 = deviceCenterView.findViewById(R.id.input6);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteInput6);

        device.media_state.btnSatelliteRemotePlusTV = deviceCenterView.findViewById(R.id.remote_plus_tv_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteRemotePlusTV);

        device.media_state.btnSatelliteRemoteMinusTV = deviceCenterView.findViewById(R.id.remote_minus_tv_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteRemoteMinusTV);

        device.media_state.btnSatelliteMute = deviceCenterView.findViewById(R.id.mute_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteMute);

        device.media_state.btnSatelliteRemotePlusVolume = deviceCenterView.findViewById(R.id.remote_plus_volume_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteRemotePlusVolume);

        device.media_state.btnSatelliteRemoteMinusVolume = deviceCenterView.findViewById(R.id.remote_minus_volume_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteRemoteMinusVolume);

        device.media_state.btnSatelliteBack = deviceCenterView.findViewById(R.id.satellite_back);
        device.media_state.setMediaButtonsAction(device.media_state.btnSatelliteBack);

        device.media_state.satelliteCircleLayout = deviceCenterView.findViewById(R.id.circle_satelite);

        device.media_state.satelliteUpLayout = deviceCenterView.findViewById(R.id.up_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.satelliteUpLayout);

        device.media_state.satelliteLeftLayout = deviceCenterView.findViewById(R.id.left_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.satelliteLeftLayout);

        device.media_state.satelliteCenterLayout = deviceCenterView.findViewById(R.id.select);
        device.media_state.setMediaButtonsAction(device.media_state.satelliteCenterLayout);

        device.media_state.satelliteRightLayout = deviceCenterView.findViewById(R.id.right_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.satelliteRightLayout);

        device.media_state.satelliteDownLayout = deviceCenterView.findViewById(R.id.down_satelite);
        device.media_state.setMediaButtonsAction(device.media_state.satelliteDownLayout);
    }

    /**
     * Binds tv_state to the TV center view. Power, input, remote and mute buttons use the
     * two-argument setTVButtonsAction, which also takes the device. Zone buttons one to four and
     * the directional layouts use the one-argument form, and the circle layout is stored without
     * an action.
     */
    void initialTV(Device device) {
        device.tv_state.txtTVAddress = deviceCenterView.findViewById(R.id.TV_address);
        device.tv_state.txtTVAddress.setTextColor(Color.WHITE);

        device.tv_state.txtTVPlusMinus = deviceCenterView.findViewById(R.id.tv_plus_minus);
        device.tv_state.txtTVPlusMinusVolume = deviceCenterView.findViewById(R.id.volume_plus_minus);

        device.tv_state.btnTVPower = deviceCenterView.findViewById(R.id.power);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVPower, device);

        device.tv_state.btnTVAntenna = deviceCenterView.findViewById(R.id.antenna);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVAntenna, device);

        device.tv_state.btnTVAV = deviceCenterView.findViewById(R.id.av);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVAV, device);

        device.tv_state.btnTVComponent = deviceCenterView.findViewById(R.id.component);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVComponent, device);

        device.tv_state.btnTVVGA = deviceCenterView.findViewById(R.id.vga);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVVGA, device);

        device.tv_state.btnTVHDMI = deviceCenterView.findViewById(R.id.hdmi);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVHDMI, device);

        device.tv_state.btnTVRemoteLivingSwitch = deviceCenterView.findViewById(R.id.remote_living_switch);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVRemoteLivingSwitch, device);

        device.tv_state.btnTVRemotePlus = deviceCenterView.findViewById(R.id.remote_plus_tv);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVRemotePlus, device);

        device.tv_state.btnTVRemoteMinus = deviceCenterView.findViewById(R.id.remote_minus_tv);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVRemoteMinus, device);

        device.tv_state.btnTVRemotePlusVolume = deviceCenterView.findViewById(R.id.remote_plus_volume);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVRemotePlusVolume, device);

        device.tv_state.btnTVRemoteMinusVolume = deviceCenterView.findViewById(R.id.remote_minus_volume);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVRemoteMinusVolume, device);

        device.tv_state.btnTVMute = deviceCenterView.findViewById(R.id.mute);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVMute, device);

        device.tv_state.btnTVZoneControlOne = deviceCenterView.findViewById(R.id.one);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVZoneControlOne);

        device.tv_state.btnTVZoneControlTwo = deviceCenterView.findViewById(R.id.two);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVZoneControlTwo);

        device.tv_state.btnTVZoneControlThree = deviceCenterView.findViewById(R.id.three);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVZoneControlThree);

        device.tv_state.btnTVZoneControlFour = deviceCenterView.findViewById(R.id.four);
        device.tv_state.setTVButtonsAction(device.tv_state.btnTVZoneControlFour);

        device.tv_state.tvCircleLayout = deviceCenterView.findViewById(R.id.circle);

        device.tv_state.tvUpLayout = deviceCenterView.findViewById(R.id.up);
        device.tv_state.setTVButtonsAction(device.tv_state.tvUpLayout);

        device.tv_state.tvLeftLayout = deviceCenterView.findViewById(R.id.left);
        device.tv_state.setTVButtonsAction(device.tv_state.tvLeftLayout);

        device.tv_state.tvCenterLayout = deviceCenterView.findViewById(R.id.tv_select);
        device.tv_state.setTVButtonsAction(device.tv_state.tvCenterLayout);

        device.tv_state.tvRightLayout = deviceCenterView.findViewById(R.id.right);
        device.tv_state.setTVButtonsAction(device.tv_state.tvRightLayout);

        device.tv_state.tvDownLayout = deviceCenterView.findViewById(R.id.down);
        device.tv_state.setTVButtonsAction(device.tv_state.tvDownLayout);

        // Runs last, so every field it may use is already bound to the current view.
        device.tv_state.redrawResources();
    }

    /**
     * Binds the on/off button and state label. redrawResources runs before the touch listener is
     * attached, so the initial look reflects the current state before any input.
     */
    void initialOnOff(Device device) {
        device.onoff_state.btnOnOff = deviceCenterView.findViewById(R.id.btnOnOff);
        device.onoff_state.txtState = deviceCenterView.findViewById(R.id.on_off_title);
        device.onoff_state.redrawResources();
        device.onoff_state.btnOnOff.setOnTouchListener(device.onoff_state.onTouchListener);
    }

    /**
     * Work is posted to the UI thread because it redraws views and may open a dialog. If the
     * fragment is detached, getActivity() returns null and the message is dropped.
     */
    @Override
    public void OnToggleCommand(final JsonCommandClasses.ToggleCommand message) {
        if (getActivity() != null)
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The toggle is looked up by message.port; a port with no entry does nothing.
                    if (ServerConnection.getInstance().cache.toggleArray.get(message.port) != null) {
                        ServerConnection.getInstance().cache.toggleArray.get(message.port).redrawResources();
                        // Only toggles whose category equals SENSOR, ignoring case, can raise or
                        // close an alert.
                        if (ServerConnection.getInstance().cache.toggleArray != null && ServerConnection.getInstance().cache.toggleArray.get(
                                message.port).category != null && ServerConnection.getInstance().cache.toggleArray.get(message.port).category.equalsIgnoreCase("SENSOR")) {
                            // Requires status 1 and a type id other than 4. A status other than 1
                            // leaves any open alert as it is. Type ids 5 to 9 each pick a message;
                            // any other id leaves the text empty, which leads to the dismiss
                            // branch below.
                            if (ServerConnection.getInstance().cache.toggleArray.get(message.port).status == 1 &&
                                    ServerConnection.getInstance().cache.toggleArray.get(message.port).toggle_type_id != 4) {
                                String displayAlert = "";
                                if (ServerConnection.getInstance().cache.toggleArray.get(message.port).toggle_type_id == 5)
                                    displayAlert = ServerConnection.getInstance().cache.toggleArray.get(message.port).name + " Sensor has detected water leakage!";
                                else if (ServerConnection.getInstance().cache.toggleArray.get(message.port).toggle_type_id == 6)
                                    displayAlert = ServerConnection.getInstance().cache.toggleArray.get(message.port).name + " Sensor has detected smoke!";
                                else if (ServerConnection.getInstance().cache.toggleArray.get(message.port).toggle_type_id == 7)
                                    displayAlert = ServerConnection.getInstance().cache.toggleArray.get(message.port).name + " Sensor has detected a gas leakage!";
                                else if (ServerConnection.getInstance().cache.toggleArray.get(message.port).toggle_type_id == 8)
                                    displayAlert = ServerConnection.getInstance().cache.toggleArray.get(message.port).name + " Sensor has detected extreme heat!";
                                else if (ServerConnection.getInstance().cache.toggleArray.get(message.port).toggle_type_id == 9)
                                    displayAlert = ServerConnection.getInstance().cache.toggleArray.get(message.port).name + " Sensor has detected CO1 leakage!";
                                // Opens the dialog only when a message was chosen, no alert for
                                // this toggle is showing, and sleep is 0. Otherwise an alert that
                                // is showing is closed. Example: a repeated status 1 for type 6
                                // while its dialog is up has isShowing true, so it reaches the
                                // else branch and dismisses the dialog.
                                if (!displayAlert.equals("") && !ServerConnection.getInstance().cache.toggleArray.get(message.port).isShowing && ServerConnection.getInstance().cache.toggleArray.get(message.port).sleep == 0)
                                    showSweetDialogAlertOnSensorAlert(displayAlert, ServerConnection.getInstance().cache.toggleArray.get(message.port));
                                else if (ServerConnection.getInstance().cache.toggleArray.get(message.port).sweetDialogAlertOnSensorAlert != null && ServerConnection.getInstance().cache.toggleArray.get(message.port).isShowing)
                                    ServerConnection.getInstance().cache.toggleArray.get(message.port).sweetDialogAlertOnSensorAlert.dismiss();
                            }
                        }
                    }
                }
            });
    }

    /**
     * Builds a title-less dialog on the main activity from the system_not_ready_dialog layout and
     * stores it on the toggle. isShowing is set before show, so a new command arriving meanwhile
     * is treated as an alert already open.
     */
    private void showSweetDialogAlertOnSensorAlert(String message, final Toggle toggle) {
        toggle.sweetDialogAlertOnSensorAlert = new Dialog(ServerConnection.getInstance().cache.mainActivity);
        toggle.sweetDialogAlertOnSensorAlert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        toggle.sweetDialogAlertOnSensorAlert.setContentView(R.layout.system_not_ready_dialog);
        toggle.isShowing = true;

        TextView question = (TextView) toggle.sweetDialogAlertOnSensorAlert.findViewById(R.id.tvQuestion);
        question.setText(message);

        final Button btnOK = (Button) toggle.sweetDialogAlertOnSensorAlert.findViewById(R.id.btnOK);
        final Button btnSilence = (Button) toggle.sweetDialogAlertOnSensorAlert.findViewById(R.id.btnSilence);
        // Made visible explicitly here, so the silence option appears on sensor alerts.
        btnSilence.setVisibility(View.VISIBLE);

        // Swaps backgrounds for press feedback. Returning false leaves the event to the button's
        // default touch handling.
        btnOK.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnOK.setBackgroundResource(R.drawable.button_left_focus);
                    // Cleared before dismiss; the dismiss listener clears it again, so every close
                    // path leaves the toggle marked not showing.
                    toggle.isShowing = false;
                    toggle.sweetDialogAlertOnSensorAlert.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnOK.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnOK.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        btnSilence.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSilence.setBackgroundResource(R.drawable.button_left_focus);
                    toggle.isShowing = false;
                    // Puts the sensor to sleep on the server
                    ServerConnection.getInstance().send("{\"port\":" + toggle.port + ",\"query\":\"control\",\"status\":" + 1 + ",\"protocol\":\"toggle\",\"type\":\"sleep\"}\n");
                    toggle.sweetDialogAlertOnSensorAlert.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSilence.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnSilence.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        // Runs on any dismissal, including the call from OnToggleCommand and the back key, so
        // isShowing stays in step with the dialog.
        toggle.sweetDialogAlertOnSensorAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                toggle.isShowing = false;
            }
        });

        // Window size and transparent background are applied after show(). Touching outside does
        // not cancel the dialog, but other dismissals still pass through the listener above.
        toggle.sweetDialogAlertOnSensorAlert.show();
        toggle.sweetDialogAlertOnSensorAlert.setCanceledOnTouchOutside(false);
        Window window = toggle.sweetDialogAlertOnSensorAlert.getWindow();
        window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
}
