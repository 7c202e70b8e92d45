/*
 * Runs the settings screen as a fragment. The screen has three parts: a password gate held in a
 * ViewSwitcher, a collapsible home-setting menu, and one sub-settings object per area, each built
 * with a reference to this fragment. Most click and touch handlers reset highlight state, refill
 * the shared layoutListOfButtons container with the entries for the chosen area, and ask the
 * matching sub-settings object to fetch its data through the ServerConnection singleton. Server
 * replies come back through the three OnSettingsCommandRecieved overloads, which pick a
 * sub-settings object from the command's module. onCreateView must run before any handler fires,
 * because it creates every sub-settings object and view field that the handlers use.
 */
package com.weltaTra.Setting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;

import com.github.aakira.expandablelayout.ExpandableRelativeLayout;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Login.LoginActivity;
import com.weltaTra.Setting.AC.ACs;
import com.weltaTra.Setting.Automation.SmartScenario.SmartScenario;
import com.weltaTra.Setting.Automation.SmartScenarioSwitches.ActionSwitches;
import com.weltaTra.Setting.Controller.Backup.Backup;
import com.weltaTra.Setting.Controller.Bridge.Bridge;
import com.weltaTra.Setting.Controller.SMS.SMS;
import com.weltaTra.Setting.Controller.Weather.WeatherConfig;
import com.weltaTra.Setting.Device.Devices;
import com.weltaTra.Setting.Door.Doors;
import com.weltaTra.Setting.Intercom.Intercoms;
import com.weltaTra.Setting.Lighting.Lightings;
import com.weltaTra.Setting.Module.ModuleRow;
import com.weltaTra.Setting.Module.Modules;
import com.weltaTra.Setting.Profile.Profiles;
import com.weltaTra.Setting.Security.Security;
import com.weltaTra.Setting.Users.Users;

import weltaTra.R;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SendSettingsChangesToSettings so code holding the interface can pass it query, delete
 * and add/update database commands and system commands; the commands are routed in the overrides
 * at the bottom of the class.
 */
public class SettingActivity extends Fragment implements SendSettingsChangesToSettings {


    /**
     * Unlike the other sub-settings objects, this one is constructed with no argument, and the
     * code below touches only its btnControlSelect button.
     */
    public ControlModule controlModule;
    /**
     * Shared container for a section's entry rows. The Security, Controller, Automation and
     * extension board handlers each call removeAllViews before adding rows, because Android
     * refuses to add a view that still has a parent, and these same LinearLayout fields are
     * re-added on every visit rather than recreated.
     */
    public LinearLayout layoutListOfButtons;
    public View rootView;
    EditText txtPassword;
    LinearLayout linearCloud, linearSMS, linearBackup, linearWeather;
    LinearLayout linearGeneralConfiguration, linearZones, linearExtensionBoardToggle, linearExtensionBoardRelays, linearExtensionBoard;
    LinearLayout linearSmartScenarios;
    LinearLayout linearSmartScenariosSwitches;
    Button btnApplyChanges;
    Button btnUnlockConfirm;
    ExpandableRelativeLayout expandableLayout;
    /**
     * Written only by changeApplyButtonBackgroundOnChanges. The apply-button touch handler reads
     * it to choose between the "onchange" and plain drawable pairs, so pressing and releasing
     * keeps the pending-change look when it is set.
     */
    boolean changeApplyButton;
    Button btnHomeSetting;

    //---SUB Settings---\\
    public Lightings lightings;
    public ACs acs;
    public Profiles profiles;
    public Doors doors;
    public Devices devices;
    public SmartScenario smartScenario;
    public Security security;
    public Intercoms intercoms;
    public Modules modules;
    public Users users;
    public SMS sms;
    public Bridge bridge;
    /**
     * Child 0 is the locked state: callWhenInvisible returns to it and clears the password. Child
     * 1 is shown only after checkInputToAuthenticateUserToUnlockSettingActivity accepts the input.
     */
    ViewSwitcher viewSwitcherLocker;
    public WeatherConfig weather;
    public Backup backup;
    public ActionSwitches actionSwitches;
    /**
     * Both code points are above 0xFFFF, so Character.toChars returns two chars (a surrogate pair)
     * and String.valueOf(char[]) joins them into one symbol. The UP form labels the collapsed menu
     * and the DOWN form the expanded one.
     */
    final int unicodeUP = 0x1F53C;
    final int unicodeDOWN = 0x1F53D;

    //---SUB Settings---\\

    public static Handler UIHandler = new Handler(Looper.getMainLooper());

    /**
     * Posts to the main-looper handler, so the runnable always runs later on the UI thread, even
     * when the caller is already on that thread; view changes from network threads can go through
     * here.
     */
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    /**
     * The host calls this when the fragment becomes shown or hidden, for example on a tab change;
     * each call is routed to one of the two helpers below.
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
        Log.d("Fragment", "callWhenVisible: SettingActivity");
        // Records this screen's tab index in the shared cache's main activity, so other code
        // reading lastSelectedTab sees that settings was the last tab shown.
        ServerConnection.getInstance().cache.mainActivity.lastSelectedTab = 8;
    }

    void callWhenInvisible() {
        Log.d("Fragment", "callWhenInvisible: SettingActivity");
        // The null check is needed because the visibility hint can arrive before onCreateView has
        // set these fields. Leaving the tab switches back to the lock and wipes the typed
        // password, so each new visit asks for the password again.
        if (viewSwitcherLocker != null && txtPassword != null) {
            viewSwitcherLocker.setDisplayedChild(0);
            txtPassword.setText("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("Fragment", "onCreateView: SettingActivity");

        // attachToRoot is false because a fragment returns its view and the host attaches it.
        rootView = inflater.inflate(R.layout.activity_setting, container, false);
        // The sub-settings objects must exist before linkVariablesToXmlResources runs, because
        // that method writes button fields straight into them; reversing the order would throw a
        // NullPointerException on the first assignment.
        lightings = new Lightings(this);
        acs = new ACs(this);
        profiles = new Profiles(this);
        doors = new Doors(this);
        devices = new Devices(this);
        smartScenario = new SmartScenario(this);
        actionSwitches = new ActionSwitches(this);
        security = new Security(this);
        intercoms = new Intercoms(this);
        modules = new Modules(this);
        controlModule = new ControlModule();
        users = new Users(this);
        sms = new SMS(this);
        bridge = new Bridge(this);
        weather = new WeatherConfig(this);
        backup = new Backup(this);


        // Views are linked before listeners are set, because settingButtonsAction registers
        // handlers on the fields filled here.
        linkVariablesToXmlResources();

        settingButtonsAction();

        return rootView;
    }

    /**
     * Looks every view up by id under rootView. All nine btnAddNew fields come from the same
     * R.id.btnAddNew, so within one layout they refer to the same ImageButton, and hiding it
     * through any one object hides it for all of them.
     */
    void linkVariablesToXmlResources() {
        viewSwitcherLocker = (ViewSwitcher) rootView.findViewById(R.id.viewSwitcher);
        txtPassword = (EditText) rootView.findViewById(R.id.txtPassword);
        btnUnlockConfirm = (Button) rootView.findViewById(R.id.btnUnlockConfirm);

        expandableLayout = (ExpandableRelativeLayout) rootView.findViewById(R.id.expandableLayout1);

        btnHomeSetting = (Button) rootView.findViewById(R.id.btnHomeSetting);
        // The label starts with the UP symbol, matching the collapsed state that the home-setting
        // click handler tests through expandableLayout.isExpanded().
        btnHomeSetting.setText("Home Setting " + String.valueOf(Character.toChars(unicodeUP)));

        //---SUB Settings---\\
        lightings.btnSelect = (Button) rootView.findViewById(R.id.btnRoomsSetting);
        acs.btnSelect = (Button) rootView.findViewById(R.id.btnAirConditionSetting);
        profiles.btnSelect = (Button) rootView.findViewById(R.id.btnProfilesSetting);
        doors.btnSelect = (Button) rootView.findViewById(R.id.btnDoorSetting);
        devices.btnSelect = (Button) rootView.findViewById(R.id.btnDevicSetting);
        intercoms.btnSelect = (Button) rootView.findViewById(R.id.btnIntercomSetting);
        smartScenario.btnSelect = (Button) rootView.findViewById(R.id.btnAutomationSetting);
        security.btnSelect = (Button) rootView.findViewById(R.id.btnSecuritySetting);
        modules.btnSelect = (Button) rootView.findViewById(R.id.btnHardwareSetting);
        controlModule.btnControlSelect = (Button) rootView.findViewById(R.id.btnControllerSetting);
        users.btnSelect = (Button) rootView.findViewById(R.id.btnUsersSetting);

        lightings.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        acs.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        doors.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        devices.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        intercoms.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        security.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        smartScenario.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        modules.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);
        users.btnAddNew = (ImageButton) rootView.findViewById(R.id.btnAddNew);

        btnApplyChanges = (Button) rootView.findViewById(R.id.btnApplyChanges);
        lightings.btnReOrder = (ImageButton) rootView.findViewById(R.id.btnReOrder);
        layoutListOfButtons = (LinearLayout) rootView.findViewById(R.id.layoutListOfButtons);


        linearCloud = (LinearLayout) rootView.findViewById(R.id.linearCloud);
        linearSMS = (LinearLayout) rootView.findViewById(R.id.linearSMS);
        linearBackup = (LinearLayout) rootView.findViewById(R.id.linearBackup);
        linearWeather = (LinearLayout) rootView.findViewById(R.id.linearWeather);
        linearGeneralConfiguration = (LinearLayout) rootView.findViewById(R.id.linearGeneralConfiguration);
        linearZones = (LinearLayout) rootView.findViewById(R.id.linearZones);
        linearExtensionBoardToggle = (LinearLayout) rootView.findViewById(R.id.linearExtensionBoardToggle);
        linearExtensionBoardRelays = (LinearLayout) rootView.findViewById(R.id.linearExtensionBoardRelays);
        linearExtensionBoard = (LinearLayout) rootView.findViewById(R.id.linearExtensionBoard);
        linearSmartScenarios = (LinearLayout) rootView.findViewById(R.id.linearSmartScenarios);
        linearSmartScenariosSwitches = (LinearLayout) rootView.findViewById(R.id.linearSmartScenariosSwitches);
        // The container starts empty and is filled only when a section is chosen; the detached
        // rows stay reachable through their fields so handlers can add them back later.
        layoutListOfButtons.removeAllViews();

    }

    void settingButtonsAction() {
        // Sends a database get for the module/setting pair as soon as the view is built, before
        // any listener is set. The reply arrives asynchronously through the
        // OnSettingsCommandRecieved overloads, not here.
        JsonCommandClasses.DatabaseGetCommand command = new JsonCommandClasses.DatabaseGetCommand(
                Enums.ModuleDB.module,
                Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(command.jsonCommand);

        // Section buttons use click listeners, while the entry rows and the apply and unlock
        // buttons below use touch listeners so their pressed look can be swapped by hand on down,
        // up and cancel.
        onClickListener(btnHomeSetting);
        //-----ROOMS
        onClickListener(lightings.btnSelect);
        //-----ROOMS
        //-----ACs
        onClickListener(acs.btnSelect);
        //-----ACs
        //-----Profiles
        onClickListener(profiles.btnSelect);
        //-----Profiles
        //-----Doors
        onClickListener(doors.btnSelect);
        //-----Doors
        //-----Devics
        onClickListener(devices.btnSelect);
        //-----Devics
        //-----Automation
        onClickListener(smartScenario.btnSelect);
        //-----Automation
        //-----Security
        onClickListener(security.btnSelect);
        //-----Security
        //-----Intercom
        onClickListener(intercoms.btnSelect);
        //-----Intercom
        //-----Hardware
        onClickListener(modules.btnSelect);
        //-----Hardware
        //-----Controller
        onClickListener(controlModule.btnControlSelect);
        //-----Controller
        //-----Users
        onClickListener(users.btnSelect);
        //-----Users
        //-----Setting Controller
        onTouchListener(linearCloud);
        onTouchListener(linearSMS);
        onTouchListener(linearBackup);
        onTouchListener(linearWeather);
        //-----Setting Controller
        //-----Setting Security
        onTouchListener(linearGeneralConfiguration);
        onTouchListener(linearZones);
        onTouchListener(linearExtensionBoardToggle);
        onTouchListener(linearExtensionBoardRelays);
        onTouchListener(linearExtensionBoard);
        //-----Setting Security
        onTouchListener(linearSmartScenarios);
        onTouchListener(linearSmartScenariosSwitches);
        // Both buttons go through the same touch dispatcher as the rows; their branches swap
        // background drawables instead of toggling setSelected.
        onTouchListener(btnApplyChanges);
        onTouchListener(btnUnlockConfirm);

        // Lets the keyboard's Enter or Done key trigger the same password check as the unlock
        // button.
        onEditorListener(txtPassword);
    }


    void onEditorListener(EditText edit) {

        edit.setOnEditorActionListener((v, actionId, event) -> {
            // A hardware Enter counts only on ACTION_DOWN, so the matching key-up does not run the
            // check a second time; the soft keyboard's Done action has no KeyEvent, which is why
            // event may be null here.
            if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                checkInputToAuthenticateUserToUnlockSettingActivity();

            }
            // Returning false leaves the editor's default handling of the action in place.
            return false;
        });
    }

    /**
     * The null guard skips any view the layout lacks. Every registered view gets its own listener
     * with the same body, which picks its branch by comparing the touched view's id. Returning
     * true consumes each event, so the view's normal click handling never runs, and all actions
     * are done on ACTION_UP instead.
     */
    void onTouchListener(final View view) {
        if (view != null) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    // Ids in this chain are looked up by name in the shared cache's
                    // activitiesResourceID map, so each string must match the key stored there for
                    // the branch to match.
                    if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnApplyChanges")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // On release, the background is restored from the pressed variant to
                            // the variant that matches changeApplyButton before the restart
                            // command is sent.
                            if (changeApplyButton)
                                btnApplyChanges.setBackgroundResource(R.drawable.apply_onchange);
                            else
                                btnApplyChanges.setBackgroundResource(R.drawable.apply);

                            // Builds a "restart" system command with no argument and sends it over
                            // the singleton connection; any reply goes to OnSystemCommandRecieved
                            // rather than being handled here.
                            JsonCommandClasses.SystemSystemCommand cmd =
                                    new JsonCommandClasses.SystemSystemCommand("restart", null);

                            ServerConnection.getInstance().send(cmd.jsonCommand);

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // The "_tra" drawables serve as the pressed look in every branch of
                            // this listener.
                            if (changeApplyButton)
                                btnApplyChanges.setBackgroundResource(R.drawable.apply_onchange_tra);
                            else
                                btnApplyChanges.setBackgroundResource(R.drawable.apply_tra);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            if (changeApplyButton)
                                btnApplyChanges.setBackgroundResource(R.drawable.apply_onchange);
                            else
                                btnApplyChanges.setBackgroundResource(R.drawable.apply);

                        }

                        //-----Setting Controller

                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearCloud")) {
                        // Every row follows the same pattern: ACTION_DOWN selects the row,
                        // ACTION_UP deselects it and starts the request, and ACTION_CANCEL only
                        // deselects. A gesture taken over by a parent, such as a scroll, therefore
                        // sends nothing.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearCloud.setSelected(false);
                            // The Controller section's rows each call their own object's
                            // requestSettingFromServer; the UI for the reply is built when the
                            // response comes back through the dispatch methods.
                            bridge.requestSettingFromServer();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearCloud.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearCloud.setSelected(false);

                        }
                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearSMS")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            sms.requestSettingFromServer();
                            linearSMS.setSelected(false);

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearSMS.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearSMS.setSelected(false);

                        }
                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearBackup")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearBackup.setSelected(false);
                            backup.requestSettingFromServer();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearBackup.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearBackup.setSelected(false);

                        }
                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearWeather")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearWeather.setSelected(false);

                            weather.requestSettingFromServer();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearWeather.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearWeather.setSelected(false);

                        }

                        //-----Setting Controller


                        //-----Setting Security

                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearGeneralConfiguration")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearGeneralConfiguration.setSelected(false);
                            // General configuration and zones are two separate requests on the
                            // same security object.
                            security.requestConfigSettingFromServer();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearGeneralConfiguration.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearGeneralConfiguration.setSelected(false);

                        }
                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearZones")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearZones.setSelected(false);
                            security.requestZoneSettingFromServer();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearZones.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearZones.setSelected(false);

                        }
                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("linearExtensionBoard")) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearExtensionBoard.setSelected(false);
                            // Opens the extension board sub-menu. It resets the section
                            // highlights, marks Security as active, and swaps the container's
                            // content for the toggle and relays rows. Then it fetches toggle
                            // settings with false, the same flag the toggle row later passes to
                            // loadGUIToggles.
                            resetHomeSettingMenuButtons();
                            security.btnSelect.setBackgroundResource(R.drawable.buttonbk);
                            layoutListOfButtons.setBackgroundResource(0);
                            layoutListOfButtons.removeAllViews();
                            layoutListOfButtons.addView(linearExtensionBoardToggle);
                            layoutListOfButtons.addView(linearExtensionBoardRelays);
                            linearExtensionBoardToggle.setVisibility(View.VISIBLE);
                            linearExtensionBoardRelays.setVisibility(View.VISIBLE);
                            security.requestToggleSettingFromServer(false);

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearExtensionBoard.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearExtensionBoard.setSelected(false);

                        }

                        //-----Setting Security

                    } else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnUnlockConfirm")) {
                        // On release, the password is checked first and then the soft keyboard is
                        // hidden, whether or not the check passed.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            btnUnlockConfirm.setBackgroundResource(R.drawable.button_left_focus);
                            checkInputToAuthenticateUserToUnlockSettingActivity();
                            Tools.hideKeyboard(getActivity(), txtPassword);

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            btnUnlockConfirm.setBackgroundResource(R.drawable.button_left_focus_tra);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            btnUnlockConfirm.setBackgroundResource(R.drawable.button_left_focus);

                        }
                        //-----SmartScenarios
                    } else if (view.getId() == R.id.linearSmartScenarios) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearSmartScenarios.setSelected(false);
                            resetHomeSettingMenuButtons();
                            smartScenario.btnSelect.setBackgroundResource(R.drawable.buttonbk);
                            layoutListOfButtons.setBackgroundResource(0);
                            // Scenarios are fetched from the core through the smartScenario
                            // object, and the Automation button keeps the active background.
                            smartScenario.requestDataFromCore();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearSmartScenarios.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearSmartScenarios.setSelected(false);

                        }
                        //-----SmartScenarios
                        //-----ActionSwitches
                    } else if (view.getId() == R.id.linearSmartScenariosSwitches) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearSmartScenariosSwitches.setSelected(false);
                            resetHomeSettingMenuButtons();
                            smartScenario.btnSelect.setBackgroundResource(R.drawable.buttonbk);
                            layoutListOfButtons.setBackgroundResource(0);
                            // Same as the scenarios row, but the request goes to actionSwitches.
                            // Both rows mark the Automation button as active.
                            actionSwitches.requestDataFromCore();

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearSmartScenariosSwitches.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearSmartScenariosSwitches.setSelected(false);

                        }
                        //-----ActionSwitches
                    } else if (view.getId() == R.id.linearExtensionBoardToggle) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearExtensionBoardToggle.setSelected(false);
                            // Clears the section highlights and the container background, then
                            // builds the toggle view. The relays row below makes the same call
                            // with true.
                            resetHomeSettingMenuButtons();
                            resetHomeSettingMenuButtons();
                            layoutListOfButtons.setBackgroundResource(0);
                            security.loadGUIToggles(false);

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearExtensionBoardToggle.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearExtensionBoardToggle.setSelected(false);

                        }
                    } else if (view.getId() == R.id.linearExtensionBoardRelays) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearExtensionBoardRelays.setSelected(false);
                            resetHomeSettingMenuButtons();
                            layoutListOfButtons.setBackgroundResource(0);
                            // Passing true here, and false for the toggle row, is the only
                            // difference between the two extension-board branches.
                            security.loadGUIToggles(true);

                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearExtensionBoardRelays.setSelected(true);

                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearExtensionBoardRelays.setSelected(false);

                        }
                    }
                    // Consumes every event type, including ones not handled above, such as
                    // ACTION_MOVE.
                    return true;
                }
            });
        }
    }

    /**
     * Unlocks only when the stored UserName equals "master" ignoring case and the stored Password
     * equals the typed text exactly. For example, stored "Master" and "1234" with typed "1234"
     * shows child 1, while typed "1234 " opens the denial dialog.
     */
    void checkInputToAuthenticateUserToUnlockSettingActivity() {
        if (LoginActivity.saveCurrentValues.getString("UserName", "").equalsIgnoreCase("master") &&
                LoginActivity.saveCurrentValues.getString("Password", "").equals(txtPassword.getText().toString())) {
            viewSwitcherLocker.setDisplayedChild(1);
        } else
            unlockWrongAuthenticationOfSettingActivityDialog();


    }

    /**
     * Builds a one-button message dialog from the system_not_ready_dialog layout and reuses its
     * text view for the denial message.
     */
    void unlockWrongAuthenticationOfSettingActivityDialog() {
        final Dialog dialog = new Dialog(getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.system_not_ready_dialog);
        TextView tvQuestion = (TextView) dialog.findViewById(R.id.tvQuestion);
        final Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        tvQuestion.setText("You aren't authorized to use Solace's Setting, Please enter the master password!");
        btnOK.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Dismisses only on release, after restoring the normal background; the
                    // pressed drawable is shown on ACTION_DOWN.
                    btnOK.setBackgroundResource(R.drawable.button_left_focus);

                    dialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnOK.setBackgroundResource(R.drawable.button_left_focus_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnOK.setBackgroundResource(R.drawable.button_left_focus);

                }
                // Returning false lets the button's own touch handling continue after the drawable
                // swap.
                return false;
            }
        });
        dialog.show();
        // A tap outside the dialog no longer closes it; the OK button dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


    }

    /**
     * All section buttons share this listener body. It first clears the selected state of every
     * section button and hides the add and reorder buttons, then branches on the clicked view's
     * id.
     */
    void onClickListener(final View v) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSettingOverviewButtons();

                if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnHomeSetting"))
                {
                    // Toggles the home button's selected state on each click, separately from the
                    // expand state handled below.
                    if (btnHomeSetting.isSelected())
                        btnHomeSetting.setSelected(false);
                    else
                        btnHomeSetting.setSelected(true);

                    // Collapsing also empties the container so no section's rows stay on screen.
                    // Expanding leaves the container empty until a section is picked.
                    if (expandableLayout.isExpanded()) {
                        expandableLayout.collapse();
                        btnHomeSetting.setText("Home Setting " + String.valueOf(Character.toChars(unicodeUP)));
                        layoutListOfButtons.removeAllViews();
                    }
                    else{
                        expandableLayout.expand();
                        btnHomeSetting.setText("Home Setting " + String.valueOf(Character.toChars(unicodeDOWN)));
                    }

                }

                //-----ROOMS
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnRoomsSetting")) {


                    // The lighting, AC, profile, door, device and intercom branches all do the
                    // same thing: reset the highlight backgrounds, give this button the active
                    // "buttonbk" background, clear the container background with resource 0, then
                    // ask the sub-settings object to fetch its data.
                    resetHomeSettingMenuButtons();
                    lightings.btnSelect.setBackgroundResource(R.drawable.buttonbk);
                    layoutListOfButtons.setBackgroundResource(0);
                    lightings.requestSettingFromServer();

                }
                //-----ROOMS
                //-----ACs
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnAirConditionSetting")) {
                    resetHomeSettingMenuButtons();
                    acs.btnSelect.setBackgroundResource(R.drawable.buttonbk);
                    layoutListOfButtons.setBackgroundResource(0);

                    acs.requestSettingFromServer();
                }
                //-----ACs
                //-----Profiles
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnProfilesSetting")) {

                    resetHomeSettingMenuButtons();
                    profiles.btnSelect.setBackgroundResource(R.drawable.buttonbk);

                    layoutListOfButtons.setBackgroundResource(0);
                    profiles.requestSettingFromServer();

                }
                //-----Profiles
                //-----Doors
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnDoorSetting")) {

                    resetHomeSettingMenuButtons();
                    doors.btnSelect.setBackgroundResource(R.drawable.buttonbk);

                    layoutListOfButtons.setBackgroundResource(0);
                    doors.requestSettingFromServer();

                }
                //-----Doors
                //-----Devics
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnDevicSetting")) {

                    resetHomeSettingMenuButtons();
                    devices.btnSelect.setBackgroundResource(R.drawable.buttonbk);

                    layoutListOfButtons.setBackgroundResource(0);
                    devices.requestSettingFromServer();

                }
                //-----Devics
                //-----IntercomSetting
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnIntercomSetting")) {

                    resetHomeSettingMenuButtons();
                    intercoms.btnSelect.setBackgroundResource(R.drawable.buttonbk);

                    layoutListOfButtons.setBackgroundResource(0);
                    intercoms.requestSettingFromServer();

                }
                //-----IntercomSetting
                //-----Security
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnSecuritySetting")) {
                    // Security shows three rows and sends no request; each row fetches its own
                    // data when touched.
                    resetHomeSettingMenuButtons();
                    security.btnSelect.setBackgroundResource(R.drawable.buttonbk);
                    layoutListOfButtons.setBackgroundResource(0);
                    layoutListOfButtons.removeAllViews();
                    layoutListOfButtons.addView(linearGeneralConfiguration);
                    layoutListOfButtons.addView(linearZones);
                    layoutListOfButtons.addView(linearExtensionBoard);
                    linearGeneralConfiguration.setVisibility(View.VISIBLE);
                    linearZones.setVisibility(View.VISIBLE);
                    // The extension board entry is only shown when a toggle module exists
                    ModuleRow row;
                    // Scans the cached module rows and stops at the first sub_protocol equal to
                    // "toggle", ignoring case. For example, with rows "relay" then "Toggle", the
                    // first pass sets GONE and the second sets VISIBLE and breaks. With an empty
                    // map the loop never runs and the row keeps whatever visibility it already
                    // had.
                    for (Map.Entry<Integer, ModuleRow> entry : ServerConnection.getInstance().cache.settingActivity.modules.rows.entrySet()) {
                        row = entry.getValue();
                        if (row.sub_protocol.equalsIgnoreCase("toggle")) {
                            linearExtensionBoard.setVisibility(View.VISIBLE);
                            break;
                        } else
                            linearExtensionBoard.setVisibility(View.GONE);
                    }

                }
                //-----Security
                //-----Hardware
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnHardwareSetting")) {

                    resetHomeSettingMenuButtons();
                    // Hardware, Controller and Users are marked with setSelected rather than a
                    // background, because resetHomeSettingMenuButtons leaves those three buttons
                    // alone. resetSettingOverviewButtons at the top of this listener clears the
                    // previous selection.
                    modules.btnSelect.setSelected(true);
                    layoutListOfButtons.setBackgroundResource(0);
                    modules.requestSettingFromServer();

                }
                //-----Hardware
                //-----Controller
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnControllerSetting")) {

                    // Controller only lists its four rows in the order backup, cloud, SMS,
                    // weather; nothing is requested until a row is touched.
                    resetHomeSettingMenuButtons();
                    controlModule.btnControlSelect.setSelected(true);
                    layoutListOfButtons.setBackgroundResource(0);
                    layoutListOfButtons.removeAllViews();
                    layoutListOfButtons.addView(linearBackup);
                    layoutListOfButtons.addView(linearCloud);
                    layoutListOfButtons.addView(linearSMS);
                    layoutListOfButtons.addView(linearWeather);
                    linearCloud.setVisibility(View.VISIBLE);
                    linearSMS.setVisibility(View.VISIBLE);
                    linearBackup.setVisibility(View.VISIBLE);
                    linearWeather.setVisibility(View.VISIBLE);

                }
                //-----Controller
                //-----Users
                else if (view.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnUsersSetting")) {

                    resetHomeSettingMenuButtons();
                    users.btnSelect.setSelected(true);
                    layoutListOfButtons.setBackgroundResource(0);
                    users.requestSettingFromServer();

                } else if (view.getId() == R.id.btnAutomationSetting) {

                    Log.d("Setting Activity", "btnAutomationSetting called");
                    resetHomeSettingMenuButtons();
                    layoutListOfButtons.setBackgroundResource(0);
                    layoutListOfButtons.removeAllViews();
                    layoutListOfButtons.addView(linearSmartScenarios);
                    layoutListOfButtons.addView(linearSmartScenariosSwitches);
                    linearSmartScenarios.setVisibility(View.VISIBLE);
                    linearSmartScenariosSwitches.setVisibility(View.VISIBLE);
                    smartScenario.btnSelect.setBackgroundResource(R.drawable.buttonbk);

                }

            }

        });
    }


    /**
     * Clears the selected state of all eleven section buttons and hides the add and reorder
     * buttons. Because the add fields share one view, the repeated INVISIBLE calls all act on that
     * single button.
     */
    void resetSettingOverviewButtons() {
        lightings.btnSelect.setSelected(false);
        acs.btnSelect.setSelected(false);
        profiles.btnSelect.setSelected(false);
        doors.btnSelect.setSelected(false);
        devices.btnSelect.setSelected(false);
        smartScenario.btnSelect.setSelected(false);
        security.btnSelect.setSelected(false);
        intercoms.btnSelect.setSelected(false);
        modules.btnSelect.setSelected(false);
        controlModule.btnControlSelect.setSelected(false);
        users.btnSelect.setSelected(false);
        lightings.btnAddNew.setVisibility(View.INVISIBLE);
        acs.btnAddNew.setVisibility(View.INVISIBLE);
        doors.btnAddNew.setVisibility(View.INVISIBLE);
        devices.btnAddNew.setVisibility(View.INVISIBLE);
        intercoms.btnAddNew.setVisibility(View.INVISIBLE);
        modules.btnAddNew.setVisibility(View.INVISIBLE);
        users.btnAddNew.setVisibility(View.INVISIBLE);
        lightings.btnReOrder.setVisibility(View.INVISIBLE);
    }


    /**
     * Restores the inactive "_tra" background on the eight buttons that the branches above mark
     * with "buttonbk". Hardware, Controller and Users are marked by selection instead, so they are
     * not reset here.
     */
    void resetHomeSettingMenuButtons() {
        lightings.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        acs.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        profiles.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        doors.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        devices.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        intercoms.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        smartScenario.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);
        security.btnSelect.setBackgroundResource(R.drawable.buttonbk_tra);

    }


    /**
     * Can be called from any thread, because the view change is posted through runOnUI. The flag
     * is written inside the posted runnable, so the touch handler on the UI thread sees the new
     * value no later than the new background.
     */
    public void changeApplyButtonBackgroundOnChanges(final boolean onChangeData) {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Assigns onChangeData to the field and then branches on the assigned value; it is
                // an assignment, not a comparison.
                if (changeApplyButton = onChangeData) {
                    btnApplyChanges.setBackgroundResource(R.drawable.apply_onchange);
                    // Text colors are ARGB ints with full alpha; the pending-change state uses a
                    // different color from the plain state.
                    btnApplyChanges.setTextColor(0xFFFFFF00);
                } else {
                    btnApplyChanges.setBackgroundResource(R.drawable.apply);
                    btnApplyChanges.setTextColor(0xFFFFFFFF);
                }
            }
        });

    }


    /**
     * Routes query replies by module; room and gang both go to lightings. Modules with no case,
     * and system replies with any other subModule, are ignored.
     */
    @Override
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand command) {

        switch (command.module) {
            case room:
            case gang:
                lightings.OnSettingsCommandRecieved(command);
                break;
            case zone:
                acs.OnSettingsCommandRecieved(command);
                break;
            case device:
                // Device replies are split: a controlModules reply whose value reads "door"
                // (ignoring case) goes to doors, and every other device reply goes to devices. For
                // example, value "DOOR" goes to doors, while value "light" or a different
                // subModule goes to devices.
                if (command.subModule == Enums.SubModuleDB.controlModules && String.valueOf(command.value).equalsIgnoreCase("door")) {
                    doors.OnSettingsCommandRecieved(command);
                } else
                    devices.OnSettingsCommandRecieved(command);
                break;
            case intercom:
                intercoms.OnSettingsCommandRecieved(command);
                break;
            case module:
                modules.OnSettingsCommandRecieved(command);
                break;
            case toggle:
            case security:
                security.OnSettingsCommandRecieved(command);
                break;
            case sas:
                // For scenario replies, the config subModule belongs to actionSwitches and
                // everything else belongs to smartScenario; the delete and add/update overloads
                // split the same way.
                if(command.subModule== Enums.SubModuleDB.config)
                    actionSwitches.OnSettingsCommandRecieved(command);
                else
                smartScenario.OnSettingsCommandRecieved(command);
                break;
            case profile:
                profiles.OnSettingsCommandRecieved(command);
                break;
            case door:
                doors.OnSettingsCommandRecieved(command);
                break;
            case sms:
                sms.OnSettingsCommandRecieved(command);
                break;
            case user:
                users.OnSettingsCommandRecieved(command);
                break;
            case bridge:
                bridge.OnSettingsCommandRecieved(command);
                break;

            case weather:
                weather.OnSettingsCommandRecieved(command);
                break;
            case system:
                if (command.subModule == Enums.SubModuleDB.authenticateSettings) {
                    try {
                        // Parses the query text as a JSON array and reads "key" from its first
                        // object. The value is discarded; getString throws a JSONException when
                        // the key is absent, so the log line is written only when the key is
                        // present.
                        JSONArray array = new JSONArray(command.query);
                        JSONObject object = array.optJSONObject(0);
                        object.getString("key");
                        Log.d("SETTINGS", "authenticateSettings: key received");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else if (command.subModule == Enums.SubModuleDB.databaseBackup) {
                    // Only the database backup subModule is forwarded to backup;
                    // authenticateSettings is handled inline above.
                    backup.OnSettingsCommandRecieved(command);
                }
                break;
            default:
                break;
        }

    }

    @Override
    public void OnSystemCommandRecieved(JsonCommandClasses.SystemCommand command, String id) {

    }

    /**
     * Routes delete replies by module. Unlike the query overload, a system reply goes to backup
     * whatever its subModule, and modules with no case are ignored.
     */
    @Override
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand command) {
        switch (command.module) {
            case zone:
                acs.OnSettingsCommandRecieved(command);
                break;
            case device:
                devices.OnSettingsCommandRecieved(command);
                break;
            case sas:
                if(command.subModule== Enums.SubModuleDB.config)
                    actionSwitches.OnSettingsCommandRecieved(command);
                else
                    smartScenario.OnSettingsCommandRecieved(command);
                break;
            case intercom:
                intercoms.OnSettingsCommandRecieved(command);
                break;
            case module:
                modules.OnSettingsCommandRecieved(command);
                break;
            case toggle:
            case security:
                security.OnSettingsCommandRecieved(command);
                break;
            case profile:
                profiles.OnSettingsCommandRecieved(command);
                break;
            case door:
                doors.OnSettingsCommandRecieved(command);
                break;
            case user:
                users.OnSettingsCommandRecieved(command);
                break;
            case room:
                lightings.OnSettingsCommandRecieved(command);
                break;
            case system:
                backup.OnSettingsCommandRecieved(command);
                break;
        }
    }

    /**
     * Routes add/update replies by module, with the same targets as the query overload except that
     * gang has no case and system goes straight to backup.
     */
    @Override
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand command) {
        switch (command.module) {
            case device:
                devices.OnSettingsCommandRecieved(command);
                break;
            case sas:
                if(command.subModule== Enums.SubModuleDB.config)
                    actionSwitches.OnSettingsCommandRecieved(command);
                else
                    smartScenario.OnSettingsCommandRecieved(command);
                break;
            case intercom:
                intercoms.OnSettingsCommandRecieved(command);
                break;
            case module:
                modules.OnSettingsCommandRecieved(command);
                break;
            case toggle:
            case security:
                security.OnSettingsCommandRecieved(command);
                break;
            case profile:
                profiles.OnSettingsCommandRecieved(command);
                break;
            case door:
                doors.OnSettingsCommandRecieved(command);
                break;
            case user:
                users.OnSettingsCommandRecieved(command);
                break;
            case zone:
                acs.OnSettingsCommandRecieved(command);
                break;
            case room:
                lightings.OnSettingsCommandRecieved(command);
                break;
            case bridge:
                bridge.OnSettingsCommandRecieved(command);
                break;
            case weather:
                weather.OnSettingsCommandRecieved(command);
                break;
            case sms:
                sms.OnSettingsCommandRecieved(command);
                break;
            case system:
                backup.OnSettingsCommandRecieved(command);
                break;
        }
    }

}
