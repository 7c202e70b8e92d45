/*
 * Builds the security tab as a fragment. onCreateView inflates the root layout, gets left, center
 * and right panels from the shared main activity, and stores the arm and disarm controls on the
 * cached security object. It then builds one row per zone from the cached zone map, refreshes the
 * security images and attaches touch listeners. The cache reached through
 * ServerConnection.getInstance() is the shared state: this class writes view references into it
 * and reads the arming status from it. Touch listeners turn press, release and cancel into image
 * swaps and, on release, into input or not-ready dialogs.
 */
package com.weltaTra.Security;

import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.MainActivity;
import com.weltaTra.Global.Tools;
import com.weltaTra.NavigationViews.NavigationViews;

import weltaTra.R;

import java.util.Map;

public class SecurityActivity extends Fragment {

    private NavigationViews mLocalNavigationViews;
    private ViewPager vpSecurityMainView;


    /**
     * Handler bound to the main looper, so runOnUI posts work to the UI thread from any thread.
     * SecurityZone.setState uses it to redraw zone images after a state change. The field is
     * static, so every instance of this fragment shares it.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    LayoutInflater inflater;
    ViewGroup container;
    private View rootView;
    public View securityLeftView,securityCenterView , securityRightView;
    private LinearLayout security_zones_layout;



    /**
     * Called by the hosting pager or adapter when this page is shown or hidden, and routed to the
     * two callbacks below.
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

    void callWhenVisible(){
        Log.d("Fragment", "callWhenVisible: SecurityActivity");
        MainActivity.lastSelectedTab = 6;
    }

    void callWhenInvisible(){
        Log.d("Fragment", "callWhenInvisible: SecurityActivity");
    }

    /**
     * Asks the main activity to build the three-panel navigation structure inside rootView, then
     * keeps the three panel views. It needs inflater, container and rootView to be set first,
     * which onCreateView does before calling it.
     */
    void initViews(){
        mLocalNavigationViews = ServerConnection.getInstance().cache.mainActivity.setView("","SecurityCenterView","SecurityRightView",5,inflater,container,rootView,2);
        securityLeftView = mLocalNavigationViews.viewLeft.mLeftView;
        securityCenterView = mLocalNavigationViews.viewCenter.mCenterView;
        securityRightView = mLocalNavigationViews.viewRight.mRightView;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        Log.d("Fragment", "onCreateView: SecurityActivity");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        rootView = inflater.inflate(R.layout.activity_security, container, false);
        this.inflater = inflater;
        this.container = container;

        // The order matters. initViews sets the panels that linkVariablesToXmlResources searches.
        // The zone rows need security_zones_layout from that step. The image refresh and the touch
        // listeners run after the buttons are stored in the cache.
        initViews();
        linkVariablesToXmlResources();
        setSecurityZoneButtonsGenerator();
        ServerConnection.getInstance().cache.security.setSecurityResources();
        securityButtonsAction();
        return rootView;
    }


    /**
     * Finds the arming image, the stay, away and off buttons and the message text inside the
     * center panel, and stores them on the shared security object rather than on this fragment.
     * The zone table container comes from the right panel.
     */
    void linkVariablesToXmlResources() {
        ServerConnection.getInstance().cache.security.armingImageView = securityCenterView.findViewById(R.id.arming);
        ServerConnection.getInstance().cache.security.btnArmStay= securityCenterView.findViewById(R.id.btnArmStay);
        ServerConnection.getInstance().cache.security.btnArmAway= securityCenterView.findViewById(R.id.btnArmAway);
        ServerConnection.getInstance().cache.security.offButton=securityCenterView.findViewById(R.id.off);
        ServerConnection.getInstance().cache.security.messageTextView=securityCenterView.findViewById(R.id.message);
        security_zones_layout=securityRightView.findViewById(R.id.security_zones_layout);

        //Find vpSecurityMainView Resource
        vpSecurityMainView = ServerConnection.getInstance().cache.mainActivity.setHorizontalViewPagervariable (rootView,R.id.vpSecurityMainView,mLocalNavigationViews);


    }

    /**
     * Builds a header row of four white labels, each 50 converted units wide and full height, and
     * appends it to the zone table. The label order Opened, Bypassed, Alarmed, Zones matches the
     * cell order of each zone row.
     */
    void drawTableHeader(){
        TextView openTextView = new TextView(getContext());
        TextView byPassTextView = new TextView(getContext());
        TextView alarmTextView = new TextView(getContext());
        TextView zoneTextView = new TextView(getContext());
        LinearLayout headerLayout = new LinearLayout(ServerConnection.getInstance().cache.securityActivity.getContext());


        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.convertSizesToDPUnit(getActivity(),50),
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        openTextView.setText("Opened");
        byPassTextView.setText("Bypassed");
        alarmTextView.setText("Alarmed");
        zoneTextView.setText("Zones");


        setTextViewProperties(openTextView);
        setTextViewProperties(byPassTextView);
        setTextViewProperties(alarmTextView);
        setTextViewProperties(zoneTextView);

        headerLayout.addView(openTextView, params);
        headerLayout.addView(byPassTextView, params);
        headerLayout.addView(alarmTextView, params);
        headerLayout.addView(zoneTextView, params);

        //Add Every Layout===>Line By Line
        security_zones_layout.addView(headerLayout);
    }


    /**
     * The size is set in raw pixels from the converted value 15, so it follows
     * Tools.convertSizesToDPUnit and not the user's font-scale setting.
     */
    void setTextViewProperties(TextView textView){
        textView.setAllCaps(false);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(), 15));
        textView.setTextColor(Color.WHITE);
    }
    /**
     * Adds one horizontal row per entry of the cached zone map, in the map's iteration order, with
     * a separator image below each row. A row holds open, bypass and alarm image buttons 50
     * converted units wide, the zone name 150 wide, and a 30 by 30 rooms button. The new widgets
     * are stored on the SecurityZone itself, so setState can redraw them later. An empty map adds
     * nothing.
     */
    void setSecurityZoneButtonsGenerator(){
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Tools.convertSizesToDPUnit(getActivity(),50),
                LinearLayout.LayoutParams.MATCH_PARENT);

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Tools.convertSizesToDPUnit(getActivity(),150),
                LinearLayout.LayoutParams.MATCH_PARENT);
        // Only the 50-wide state cells get centered gravity; params2 for the name keeps the
        // default.
        params.gravity = Gravity.CENTER;

        LinearLayout.LayoutParams infoParams = new LinearLayout.LayoutParams(Tools.convertSizesToDPUnit(getActivity(),30),
                Tools.convertSizesToDPUnit(getActivity(),30));


        LinearLayout.LayoutParams ImageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // These margins are raw pixels, not converted, giving the separator 10 px of space above
        // and below.
        ImageViewParams.setMargins(0,10,0,10);
        for(Map.Entry<Integer, SecurityZone> entrySecurityZone : ServerConnection.getInstance().cache.security.securityZoneArray.entrySet()) {
            //Create Layout For Name,Open-Button,3rd-Button,...
            final LinearLayout roomsLayout = new LinearLayout(ServerConnection.getInstance().cache.securityActivity.getContext());
            final ImageView separatorImageView = new ImageView(ServerConnection.getInstance().cache.securityActivity.getContext());
            //Create Every Part
            separatorImageView.setImageResource(R.drawable.a_drawable_separators);
            entrySecurityZone.getValue().zoneNameTextView= new TextView(ServerConnection.getInstance().cache.securityActivity.getContext());
            entrySecurityZone.getValue().zoneRoomsButton = new Button(ServerConnection.getInstance().cache.securityActivity.getContext());
            entrySecurityZone.getValue().openButton = new ImageButton(ServerConnection.getInstance().cache.securityActivity.getContext());
            entrySecurityZone.getValue().byPassButton = new ImageButton(ServerConnection.getInstance().cache.securityActivity.getContext());
            entrySecurityZone.getValue().alarmButton=new ImageButton(ServerConnection.getInstance().cache.securityActivity.getContext());
            // The three state buttons get a transparent background so only their image shows. They
            // must exist before the setSecurityResources call below, because that method writes to
            // all three without null checks.
            entrySecurityZone.getValue().openButton.setBackgroundResource(R.color.transparent);
            entrySecurityZone.getValue().byPassButton.setBackgroundResource(R.color.transparent);
            entrySecurityZone.getValue().alarmButton.setBackgroundResource(R.color.transparent);
            entrySecurityZone.getValue().zoneRoomsButton.setBackgroundResource(R.drawable.security_rooms_info);

            //Set State To Each Part
            entrySecurityZone.getValue().setSecurityResources();
            entrySecurityZone.getValue().zoneNameTextView.setText(entrySecurityZone.getValue().zone_name);
            entrySecurityZone.getValue().zoneNameTextView.setGravity(Gravity.CENTER);
            entrySecurityZone.getValue().zoneNameTextView.setPadding(5,0,5,0);
            //Create Scroll Text View Effect
            entrySecurityZone.getValue().zoneNameTextView.setSelected(true);
            // Single line, MARQUEE ellipsize and the setSelected call above work together so long
            // zone names scroll sideways. The marquee only runs while the view is selected.
            entrySecurityZone.getValue().zoneNameTextView.setSingleLine();
            entrySecurityZone.getValue().zoneNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Tools.convertSizesToDPUnit(getActivity(),16));
            entrySecurityZone.getValue().zoneNameTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            entrySecurityZone.getValue().zoneNameTextView.setTextColor(Color.WHITE);

            //Add Every Cell ===>One By One In Line
            roomsLayout.addView(entrySecurityZone.getValue().openButton,params);
            roomsLayout.addView(entrySecurityZone.getValue().byPassButton,params);
            roomsLayout.addView(entrySecurityZone.getValue().alarmButton,params);
            roomsLayout.addView(entrySecurityZone.getValue().zoneNameTextView,params2);
            // The rooms button uses the fixed 30 by 30 params, so unlike the other cells it does
            // not stretch to the row height.
            roomsLayout.addView(entrySecurityZone.getValue().zoneRoomsButton,infoParams);

            //Add Every Layout===>Line By Line
            security_zones_layout.addView(roomsLayout);
            // The separator spans the full width, with the vertical pixel margins set above.
            security_zones_layout.addView(separatorImageView,ImageViewParams);

            //Create touch-listener method for each zone rooms button
            entrySecurityZone.getValue().zoneRoomsButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // A release opens the rooms dialog for this row's zone. The enhanced-for
                    // variable is a new effectively final binding on each pass, so each listener
                    // refers to its own zone.
                    if(event.getAction() == MotionEvent.ACTION_UP) {
                        entrySecurityZone.getValue().zoneRoomsButton.setBackgroundResource(R.drawable.security_rooms_info);
                        //-------------------------------------Show List View Of Zone Rooms--------

                        getListViewOfZoneRooms(entrySecurityZone.getValue());

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        entrySecurityZone.getValue().zoneRoomsButton.setBackgroundResource(R.drawable.security_rooms_info);

                    }
                    else if (event.getAction() == event.ACTION_CANCEL) {
                        entrySecurityZone.getValue().zoneRoomsButton.setBackgroundResource(R.drawable.security_rooms_info);
                    }

                    // Returning false leaves the event unconsumed, so the Button's own touch
                    // handling still processes it.
                    return false;
                }
            });


        }
    }



    /**
     * Shows a dialog titled Rooms whose body is a list of this zone's room names, with the confirm
     * button hidden. Tapping any row logs and dismisses the dialog. sz.zone_rooms must be
     * non-null, because addAll iterates over it.
     */
    void getListViewOfZoneRooms(final SecurityZone sz) {
        //---------------------------------Start Create Custom View---------------

        EditText editText = new EditText(getActivity());


        CheckBox checkBox = new CheckBox( getActivity());


        Button vDialogBtn = new Button( getActivity());

        ListView zoneView = new ListView(getActivity());
        //----------------------------------Create white text items
        ArrayAdapter<String> arrayAdapter      = new ArrayAdapter<String>(ServerConnection.getInstance().cache.securityActivity.getContext(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the stock one-line item and only recolors its text1 view white, so rows
                // stay readable on the dark dialog.
                View item = super.getView(position, convertView, parent);
                ((TextView) item.findViewById(android.R.id.text1)).setTextColor(Color.WHITE);
                return item;
            }
        };

        //Add all zone rooms to adapter as standard view resource
        arrayAdapter.addAll(sz.zone_rooms);

        //Add Adapter To List-View
        zoneView.setAdapter(arrayAdapter);

        //--------------------------------------------

        final SweetAlertDialog dialog;
        // DARK_STYLE is a static field of the dialog class, so this assignment applies
        // process-wide and is not limited to this dialog.
        SweetAlertDialog.DARK_STYLE = true;
        if(SweetAlertDialog.DARK_STYLE){
            editText.setTextColor(Color.WHITE);
            checkBox.setTextColor(Color.WHITE);
            vDialogBtn.setTextColor(Color.WHITE);
        }
        //The Main Layout For Adding Every Thing
        LinearLayout mainLayout = new LinearLayout(getActivity());
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        //-----------------------------------Add Normal List View Of Rooms
        mainLayout.addView(zoneView);

        // With the confirm button hidden, the row tap set up below is the only dismissal this
        // method provides.
        dialog = new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Rooms")
                .hideConfirmButton();




        //--------------------------------Add Layout Of a List View---------
        dialog.setCustomView(mainLayout);


        //Show List View Of Rooms
        dialog.show();


        //-------------------------------------Create Item Click On listView
        zoneView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d("SampleActLog", "ListView --> setOnItemSelectedListener() called");


                // A tap on any row closes the dialog with the library's animation.
                dialog.dismissWithAnimation();
            }
        });


    }


    /*************************************
     *
     * Listener For Buttons Of Security
     *
     * ***********************************/

    //This Method set Security Button-Action
    void securityButtonsAction(){
        // Each listener maps ACTION_UP, ACTION_DOWN and ACTION_CANCEL to the strings UP, Down and
        // Cancel, which checkArmAway and checkArmStay compare ignoring case. Other actions, such
        // as ACTION_MOVE, change nothing. The buttons must already be stored by
        // linkVariablesToXmlResources, or these calls fail on null.
        ServerConnection.getInstance().cache.security.btnArmAway.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    checkArmAway("UP");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkArmAway("Down");
                } else if (event.getAction() == event.ACTION_CANCEL) {
                    checkArmAway("Cancel");
                }
                return false;
            }
        });


        ServerConnection.getInstance().cache.security.btnArmStay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    checkArmStay("UP");
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    checkArmStay("Down");
                } else if (event.getAction() == event.ACTION_CANCEL) {
                    checkArmStay("Cancel");
                }
                return false;
            }
        });


        // A press shows the pressed off image, and a release or cancel restores the normal one.
        // Only a release opens the disarm input dialog, and it does so before the image is
        // restored.
        ServerConnection.getInstance().cache.security.offButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ServerConnection.getInstance().cache.security.showInputAlertDialog(Enums.SecurityMode.disarm,null);
                    ServerConnection.getInstance().cache.security.offButton.setImageResource(R.drawable.security_all_off);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ServerConnection.getInstance().cache.security.offButton.setImageResource(R.drawable.security_all_off_tra);
                }
                else if (event.getAction() == event.ACTION_CANCEL) {
                    ServerConnection.getInstance().cache.security.offButton.setImageResource(R.drawable.security_all_off);
                }
                return false;
            }
        });
    }

    /**
     * Only a release opens the not-ready dialog. A tap on a mode button while armed therefore
     * shows it once, not on both press and release.
     */
    void showSystemNotReadyDialogIfButtonActionIsUP(String event) {
        if (event.equalsIgnoreCase("UP")) {
            ServerConnection.getInstance().cache.mainActivity.systemNotReadyDialog();
        }
    }

    //Action For Away Button
    void checkArmAway(String event) {
        // While armed in either mode, the away button only shows its state image and, on release,
        // the system-not-ready dialog. In the not-armed case, UP or Cancel restores the normal
        // image, only UP requests away-mode input, and Down shows the pressed image.
        if (ServerConnection.getInstance().cache.security.status == Enums.SecurityStatus.armedAway) {
            // Example: with status armedAway, Down sets away_activated and opens no dialog, while
            // UP sets away_activated and opens the not-ready dialog.
            ServerConnection.getInstance().cache.security.btnArmAway.setImageResource(R.drawable.away_activated);
            showSystemNotReadyDialogIfButtonActionIsUP(event);
        }
        else if (ServerConnection.getInstance().cache.security.status == Enums.SecurityStatus.armedStay) {
            ServerConnection.getInstance().cache.security.btnArmAway.setImageResource(R.drawable.away_disabled);
            showSystemNotReadyDialogIfButtonActionIsUP(event);
        }
        else if (event.equalsIgnoreCase("UP") || event.equalsIgnoreCase("Cancel")) {
            ServerConnection.getInstance().cache.security.btnArmAway.setImageResource(R.drawable.away);
            if (event.equalsIgnoreCase("UP"))
                ServerConnection.getInstance().cache.security.showInputAlertDialog(Enums.SecurityMode.away,null);
        }
        else
            ServerConnection.getInstance().cache.security.btnArmAway.setImageResource(R.drawable.away_tra);
    }


    //Action For Stay Button
    void checkArmStay(String event) {
        // Mirror of checkArmAway with the roles swapped. While armedStay the stay button shows
        // stay_activated, and while armedAway it shows stay_disabled. A release in either armed
        // state opens the not-ready dialog.
        if (ServerConnection.getInstance().cache.security.status == Enums.SecurityStatus.armedStay) {
            ServerConnection.getInstance().cache.security.btnArmStay.setImageResource(R.drawable.stay_activated);
            showSystemNotReadyDialogIfButtonActionIsUP(event);
        }
        else if (ServerConnection.getInstance().cache.security.status == Enums.SecurityStatus.armedAway) {
            ServerConnection.getInstance().cache.security.btnArmStay.setImageResource(R.drawable.stay_disabled);
            showSystemNotReadyDialogIfButtonActionIsUP(event);
        }
        else if (event.equalsIgnoreCase("UP") || event.equalsIgnoreCase("Cancel")) {
            // Not armed: UP and Cancel restore the normal image, and only UP asks for stay-mode
            // input. Down falls through to the pressed stay_tra image.
            ServerConnection.getInstance().cache.security.btnArmStay.setImageResource(R.drawable.stay);
            if (event.equalsIgnoreCase("UP"))
                ServerConnection.getInstance().cache.security.showInputAlertDialog(Enums.SecurityMode.stay,null);
        }

        else
            ServerConnection.getInstance().cache.security.btnArmStay.setImageResource(R.drawable.stay_tra);


    }
}
