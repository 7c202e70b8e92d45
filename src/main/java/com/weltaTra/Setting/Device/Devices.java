/*
 * Lists the configured devices on the settings screen and runs a four-step add/edit wizard for one
 * device, exchanging JSON commands with the server through ServerConnection. A reload sends type,
 * source and device queries. The query replies fill the types, nilesSource and rows maps, and the
 * first device reply after a reload builds one list row per device. The wizard walks a DeviceRow
 * from type to control module and protocol, then manufacturer, then code set or hardware details,
 * requesting manufacturers and code sets from the server on the way. Text watchers write each edit
 * straight into the row until a save sends an add, edit or delete. All pending requests share one
 * progress dialog, the saveTimout timer and the waiting/canceled flags: a reply is acted on only
 * while waiting is set and canceled is clear, and either the reply or a 10-second timeout ends the
 * wait.
 */
package com.weltaTra.Setting.Device;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.google.gson.internal.LinkedTreeMap;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.ControlModule;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one SettingActivity. Reply handlers post their view work through
 * SettingActivity.runOnUI, and the wizard state for the device being edited lives in the DeviceRow
 * object rather than in this class.
 */
public class Devices {

    /**
     * Not assigned in this class. loadGUI makes it visible and attaches its listener, so it has to
     * be set before the first device list is built.
     */
    public ImageButton btnAddNew;

    public Button btnSelect;
    /**
     * Devices keyed by device_id, in the order the server sent them. The add button stores an
     * unsaved new row under key -1, so a second press replaces it. Every device reply clears the
     * map, which drops that entry.
     */
    public LinkedHashMap<Integer, DeviceRow> rows = new LinkedHashMap<Integer, DeviceRow>();
    /**
     * Device types keyed by type_name, in reply order. The first entry becomes the default type of
     * a newly added device.
     */
    public LinkedHashMap<String, Type> types = new LinkedHashMap<String, Type>();
    /**
     * Selectable sources keyed by img_id. A row's source_img3 to source_img6 values are looked up
     * here by key.
     */
    public LinkedHashMap<Integer, NilesSource> nilesSource = new LinkedHashMap<Integer, NilesSource>();
    /**
     * Rebuilt each time the wizard opens. The zone, source and code set dialogs below are instead
     * built once and reused.
     */
    Dialog editDialog;
    Dialog nilesZonesDialog;
    Dialog nilesSourcesDialog;
    Dialog codesetDialog;
    /**
     * Timeout for whichever request is pending. Each new request replaces it with a fresh Timer,
     * and resetProgressDialog and the manufacturer and code set reply paths cancel the current
     * one. resetProgressDialog dereferences it, so it runs only after some request has created a
     * timer.
     */
    Timer saveTimout;
    Dialog progressDialog;
    /**
     * canceled is set by the progress dialog's cancel button, and waiting is set by
     * showProgressDialog. A reply is handled only while waiting is true and canceled is false, so
     * a reply that comes after a cancel, after a timeout or after an earlier reply is ignored.
     */
    boolean canceled = false;
    boolean waiting = false;
    /**
     * Set by showDialogEditAdd. When it equals "acs" (any case), a successful add or update
     * re-requests the zone control modules instead of showing a toast and reloading the list.
     */
    String recallSetting;
    /**
     * When true, the type field stays disabled, including after stepping back to step 1.
     */
    boolean lockType;
    /**
     * True from prepareDeviceTestCodeset until cleanDeviceTestCodeset. While it is set, add/update
     * replies only close the progress dialog, and resetProgressDialog leaves the wizard open under
     * the test dialog.
     */
    boolean testingCodeSet;
    /**
     * The row whose manufacturer or code set request is pending. The reply handlers advance or
     * roll back this row, whichever rows they filled.
     */
    DeviceRow currentDeviceRow;
    SettingActivity parent;
    /**
     * Set by requestSettingFromServer and cleared by the next device reply, so only that reply
     * rebuilds the list. Later device replies refresh the rows without touching the views.
     */
    boolean active = false;

    /**
     * The progress dialog is inflated once here and reused by every request. showProgressDialog
     * only refills its text and its cancel handler.
     */
    public Devices(SettingActivity parent) {

        this.parent = parent;
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Dispatches a query reply by subModule. The setting, type and nilesSources branches replace
     * their maps wholesale. The manufacturer and codesets branches attach data to matching rows
     * and then move the wizard forward or back. A JSONException stops parsing where it happened
     * and is only printed, so the map being filled keeps whatever was read before it.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand command) {
        try {
            if (command.subModule == Enums.SubModuleDB.setting) {
                // Cleared before parsing. This drops the pending new row under key -1, along with
                // any unsaved edits that the wizard's watchers wrote into the old row objects.
                rows.clear();
                JSONArray devicesRows = new JSONArray(command.query);

                for (int i = 0; i < devicesRows.length(); i++) {
                    JSONObject row = devicesRows.optJSONObject(i);
                    DeviceRow deviceRow = new DeviceRow();

                    // getInt and getString throw JSONException for a missing key or a value of the
                    // wrong kind. The exception is caught at the end of the method, which abandons
                    // this row and the ones after it.
                    deviceRow.device_id = row.getInt("device_id");
                    deviceRow.device_type = row.getString("device_type");
                    deviceRow.device_sys_id = row.getInt("device_sys_id");
                    deviceRow.device_name = row.getString("device_name");
                    deviceRow.device_brand = row.getString("device_brand");
                    deviceRow.device_serial_id = row.getString("device_serial_id");
                    deviceRow.control_module = row.getString("control_module");
                    deviceRow.control_module_name = row.getString("control_module_name");
                    deviceRow.module_protocol = row.getString("module_protocol");
                    deviceRow.codeset = row.getInt("codeset");
                    deviceRow.hardware_module = row.getInt("hardware_module");
                    deviceRow.hardware_port = row.getInt("hardware_port");

                    // These columns may hold JSON null; the null check leaves the DeviceRow
                    // default in place for them. get still throws when the key itself is absent.
                    if (row.get("source_img3") != JSONObject.NULL)
                        deviceRow.source_img3 = row.getInt("source_img3");
                    if (row.get("source_img4") != JSONObject.NULL)
                        deviceRow.source_img4 = row.getInt("source_img4");
                    if (row.get("source_img5") != JSONObject.NULL)
                        deviceRow.source_img5 = row.getInt("source_img5");
                    if (row.get("source_img6") != JSONObject.NULL)
                        deviceRow.source_img6 = row.getInt("source_img6");
                    if (row.get("zone_name1") != JSONObject.NULL)
                        deviceRow.zone_name1 = row.getString("zone_name1");
                    if (row.get("zone_name2") != JSONObject.NULL)
                        deviceRow.zone_name2 = row.getString("zone_name2");
                    if (row.get("zone_name3") != JSONObject.NULL)
                        deviceRow.zone_name3 = row.getString("zone_name3");
                    if (row.get("zone_name4") != JSONObject.NULL)
                        deviceRow.zone_name4 = row.getString("zone_name4");
                    if (row.get("zone_name5") != JSONObject.NULL)
                        deviceRow.zone_name5 = row.getString("zone_name5");
                    if (row.get("zone_name6") != JSONObject.NULL)
                        deviceRow.zone_name6 = row.getString("zone_name6");

                    // A repeated device_id overwrites the earlier row while keeping its original
                    // position, as LinkedHashMap does on re-insertion.
                    rows.put(deviceRow.device_id, deviceRow);
                }

                // Only the first device reply after requestSettingFromServer builds the list.
                // Clearing active here means a second device reply does not add a second set of
                // row views.
                if (active) {
                    active = false;

                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {

                            // canceled is read on the UI thread when the runnable runs, so a
                            // cancel pressed before then still stops the list from being built.
                            if (!canceled)
                                loadGUI();
                        }
                    });

                }

            } else if (command.subModule == Enums.SubModuleDB.type) {
                // Types are replaced wholesale. Any open wizard keeps its already filled adapters
                // until a picker reloads them.
                types.clear();
                JSONArray typeRows = new JSONArray(command.query);

                for (int i = 0; i < typeRows.length(); i++) {
                    JSONObject row = typeRows.optJSONObject(i);
                    Type type = new Type();

                    type.type_name = row.getString("type_name");
                    type.type_display = row.getString("type_display");
                    // The nested controlModules array feeds loadControlModulesLoop and
                    // loadControlProtocolsLoop for rows of this type.
                    type.addControlModules(row.getJSONArray("controlModules"));
                    types.put(type.type_name, type);
                }

            } else if (command.subModule == Enums.SubModuleDB.nilesSources) {
                nilesSource.clear();
                JSONArray nilesSources = new JSONArray(command.query);

                for (int i = 0; i < nilesSources.length(); i++) {
                    JSONObject row = nilesSources.optJSONObject(i);
                    // This local shadows the field of the same name, which is why the put below
                    // goes through this.nilesSource.
                    NilesSource nilesSource = new NilesSource();
                    nilesSource.img_id = row.getInt("img_id");
                    nilesSource.name = row.getString("name");
                    nilesSource.path = row.getInt("path");
                    this.nilesSource.put(nilesSource.img_id, nilesSource);
                }

            } else if (command.subModule == Enums.SubModuleDB.manufacturer) {
                // The value object arrives from Gson as a LinkedTreeMap. It echoes the protocol
                // and type name of the request so that the reply can be matched to rows.
                LinkedTreeMap<String, String> properties = (LinkedTreeMap<String, String>) command.value;

                String moduleProtocol = properties.get("moduleProtocol");
                String typeName = properties.get("type_name");
                boolean loaded = false;

                // Every row with the same protocol and device type, compared ignoring case, gets
                // the manufacturer list, not just currentDeviceRow. Example: two stored TV rows on
                // the same protocol as the wizard's row both receive it. loaded is true if at
                // least one row matched.
                for (Map.Entry<Integer, DeviceRow> deviceRow : rows.entrySet()) {
                    if (deviceRow.getValue().module_protocol.equalsIgnoreCase(moduleProtocol) &&
                            deviceRow.getValue().device_type.equalsIgnoreCase(typeName)) {

                        deviceRow.getValue().addManufacturer(new JSONArray(command.query));
                        loaded = true;
                    }
                }

                final boolean loadedFinal = loaded;
                // Acts only while the request is still awaited. It stops the timeout and closes
                // the progress dialog, then either fills the manufacturer list or, when nothing
                // matched, shows a toast and uses sendBack to return the wizard from step 3 to
                // step 2.
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled && waiting) {
                            waiting = false;
                            saveTimout.cancel();
                            saveTimout.purge();
                            progressDialog.dismiss();
                            if (loadedFinal)
                                loadManufacturerLoop(currentDeviceRow);
                            else {
                                Toast.makeText(parent.getContext(), "No Manufacturer Found! Select another Control Protocol.", Toast.LENGTH_LONG).show();
                                sendBack(currentDeviceRow);
                            }
                        }
                    }
                });

            } else if (command.subModule == Enums.SubModuleDB.codesets) {
                // Same matching as the manufacturer branch, plus the manufacturer name, which
                // selects which of a row's manufacturers receives the code sets.
                LinkedTreeMap<String, String> properties = (LinkedTreeMap<String, String>) command.value;

                String moduleProtocol = properties.get("moduleProtocol");
                String typeName = properties.get("type_name");
                String manufacturer = properties.get("manufacturer");
                boolean loaded = false;

                for (Map.Entry<Integer, DeviceRow> deviceRow : rows.entrySet()) {
                    if (deviceRow.getValue().module_protocol.equalsIgnoreCase(moduleProtocol) &&
                            deviceRow.getValue().device_type.equalsIgnoreCase(typeName)) {

                        // A matching row that never received this manufacturer is skipped and does
                        // not count toward loaded.
                        Manufacturer manuf = deviceRow.getValue().manufacturers.get(manufacturer);
                        if (manuf != null) {
                            manuf.addCodesets(new JSONArray(command.query));
                            loaded = true;
                        }
                    }
                }

                final boolean loadedFinal = loaded;
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled && waiting) {
                            waiting = false;
                            saveTimout.cancel();
                            saveTimout.purge();
                            progressDialog.dismiss();
                            // On success the code set list is filled. Otherwise sendBack moves the
                            // wizard from step 4 back to step 3 and hides the second page's
                            // fields.
                            if (loadedFinal)
                                loadCodeSetLoop(currentDeviceRow);
                            else {
                                Toast.makeText(parent.getContext(), "No Code Sets Found! Select another Manufacturer.", Toast.LENGTH_LONG).show();
                                sendBack(currentDeviceRow);
                            }
                        }
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles a delete reply while one is awaited. Boolean.parseBoolean accepts only "true" in any
     * case, so null or any other text counts as a failure. Either way the list is reloaded from
     * the server afterwards.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand command) {
        if (!canceled && waiting) {
            // Ends the wait first, which cancels the timeout and closes the progress dialog and
            // the wizard.
            resetProgressDialog();

            final String finaltoastMessage;
            if (Boolean.parseBoolean(command.value))
                finaltoastMessage = "Device has been deleted.";
            else
                finaltoastMessage = "Device delete error.";

            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestSettingFromServer();
                }
            });
        }
    }

    /**
     * Handles add and update replies while one is awaited. During a code set test the reply only
     * ends the wait. Otherwise a success either re-requests zone control modules (recallSetting
     * "acs") and stops there, or shows a toast and reloads. A reply whose type is neither add nor
     * update shows an empty toast and reloads.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand command) {
        if (!canceled && waiting) {
            resetProgressDialog();

            // Returning here keeps the test's add or edit reply from reloading the list or posting
            // a toast while the code set dialog is open.
            if (testingCodeSet)
                return;

            final String finaltoastMessage;
            if (command.type == Enums.TypeDB.update) {
                // value goes through toString before parsing, so both a Boolean true and the text
                // "true" count as success.
                if (Boolean.parseBoolean(command.value.toString())) {
                    if (recallSetting != null && recallSetting.equalsIgnoreCase("acs")) {
                        // The wait has already ended, and nothing in this class waits for the
                        // reply to this follow-up request to the zone module.
                        JsonCommandClasses.DatabaseGetCommand getControlModulesAgain = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.controlModules, null);
                        ServerConnection.getInstance().send(getControlModulesAgain.jsonCommand);
                        return;
                    }

                    finaltoastMessage = "Device has been updated.";

                } else
                    finaltoastMessage = "Device Update ERROR.";


            } else if (command.type == Enums.TypeDB.add) {
                if (Boolean.parseBoolean(command.value.toString())) {
                    if (recallSetting != null && recallSetting.equalsIgnoreCase("acs")) {
                        JsonCommandClasses.DatabaseGetCommand getControlModulesAgain = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.controlModules, null);
                        ServerConnection.getInstance().send(getControlModulesAgain.jsonCommand);
                        return;
                    }

                    finaltoastMessage = "Device has been added..";
                } else
                    finaltoastMessage = "Device Add ERROR.";
            } else
                finaltoastMessage = "";

            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestSettingFromServer();
                }
            });

        }
    }

    /**
     * Starts a full reload. It clears the visible list, marks the next device reply as the one
     * that rebuilds it, shows the progress dialog and arms a 10-second timeout. Types and sources
     * are requested before the devices because building the rows looks up each row's type in
     * types.
     */
    public void requestSettingFromServer() {
        parent.layoutListOfButtons.removeAllViews();
        active = true;
        showProgressDialog("Loading...");
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                // TimerTask.cancel on a one-shot task that is already running returns false, so
                // this body runs whenever the timer actually fires. A reply that arrives earlier
                // cancels the whole Timer, and then this never runs.
                if (!cancel()) {
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                            // Shows the same placeholder background that displayImageIfNoRowsFound
                            // uses for an empty list.
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }
        }, 10000);
        JsonCommandClasses.DatabaseGetCommand getTypes = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.device, Enums.SubModuleDB.type, null);
        ServerConnection.getInstance().send(getTypes.jsonCommand);
        JsonCommandClasses.DatabaseGetCommand getNilesSources = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.device, Enums.SubModuleDB.nilesSources, null);
        ServerConnection.getInstance().send(getNilesSources.jsonCommand);
        JsonCommandClasses.DatabaseGetCommand command = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.device, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    /**
     * Posted to the UI thread. Shows the placeholder background only when the last device reply
     * held no rows.
     */
    void displayImageIfNoRowsFound() {
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (rows.size() == 0)
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
            }
        });
    }

    /**
     * Builds one row view per device into parent.layoutListOfButtons and wires its edit, delete
     * and row-tap handlers. It runs from the first device reply after a reload, and
     * resetProgressDialog here ends the wait that requestSettingFromServer started.
     */
    void loadGUI() {
        resetProgressDialog();
        displayImageIfNoRowsFound();
        btnAddNew.setVisibility(View.VISIBLE);
        btnAddNew.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {

                    DeviceRow newDevRow = new DeviceRow();
                    newDevRow.adding = true;
                    newDevRow.changed = true;
                    // A new device takes the first type in reply order. This needs at least one
                    // type loaded, because next() on an empty iterator throws
                    // NoSuchElementException.
                    newDevRow.device_type = types.entrySet().iterator().next().getKey();
                    // A new row starts with adding and changed set, so saving it sends an add, and
                    // cancelling it always asks for confirmation first.
                    rows.put(-1, newDevRow);
                    // lockType is false and recallSetting is null, so the type can be chosen and a
                    // successful save shows a toast and reloads the list.
                    showDialogEditAdd(newDevRow, false, null);
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }

                return false;
            }

        });
        // One set of LayoutParams objects is shared by every row. The loop sets the same gravity
        // and margins on them each pass, so all rows get identical sizing. The numbers are pixels.
        LinearLayout.LayoutParams settingsPopupView = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);
        LinearLayout.LayoutParams txtDeviceName_Params = new LinearLayout.LayoutParams(350, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams txtDeviceType_Params = new LinearLayout.LayoutParams(310, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams btnEdit_Params = new LinearLayout.LayoutParams(50, 50);
        LinearLayout.LayoutParams btnDelete_Params = new LinearLayout.LayoutParams(50, 50);

        for (final Map.Entry<Integer, DeviceRow> deviceEntry : rows.entrySet()) {
            // Fresh views are created for each row on every build and stored in its DeviceRow, so
            // the listeners below reach them through deviceEntry.
            deviceEntry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            deviceEntry.getValue().txtDeviceName = new TextView(parent.getContext());
            deviceEntry.getValue().txtDeviceType = new TextView(parent.getContext());
            deviceEntry.getValue().btnEditDevice = new ImageButton(parent.getContext());
            deviceEntry.getValue().btnDeleteDevice = new ImageButton(parent.getContext());

            settingsPopupView.gravity = Gravity.CENTER;
            txtDeviceName_Params.gravity = Gravity.CENTER;
            txtDeviceType_Params.gravity = Gravity.CENTER;
            btnEdit_Params.gravity = Gravity.CENTER;
            btnDelete_Params.gravity = Gravity.CENTER;

            settingsPopupView.setMargins(0, 0, 0, 0);
            txtDeviceName_Params.setMargins(10, 0, 0, 0);
            btnEdit_Params.setMargins(5, 5, 5, 5);
            btnDelete_Params.setMargins(5, 5, 5, 5);

            deviceEntry.getValue().linearLayoutSingleRow.setLayoutParams(settingsPopupView);
            deviceEntry.getValue().txtDeviceName.setTextColor(Color.WHITE);
            deviceEntry.getValue().txtDeviceType.setTextColor(Color.WHITE);
            deviceEntry.getValue().txtDeviceName.setTextSize(18);
            deviceEntry.getValue().txtDeviceType.setTextSize(18);
            deviceEntry.getValue().txtDeviceName.setText(deviceEntry.getValue().device_name);
            // The label comes from a string resource found by name. getIdentifier returns 0 when
            // no such string exists, and getString then throws Resources.NotFoundException.
            deviceEntry.getValue().txtDeviceType.setText(parent.getContext().getResources().getString(R.string.type) + ": " + parent.getContext().getResources().getString(
                    parent.getContext().getResources().getIdentifier("A" + types.get(deviceEntry.getValue().device_type).type_display,
                            "string", parent.getContext().getPackageName())));
            deviceEntry.getValue().btnEditDevice.setBackgroundResource(R.drawable.edit_row);
            deviceEntry.getValue().btnDeleteDevice.setBackgroundResource(R.drawable.delete_row);
            deviceEntry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            deviceEntry.getValue().linearLayoutSingleRow.addView(deviceEntry.getValue().txtDeviceName, txtDeviceName_Params);
            deviceEntry.getValue().linearLayoutSingleRow.addView(deviceEntry.getValue().txtDeviceType, txtDeviceType_Params);
            deviceEntry.getValue().linearLayoutSingleRow.addView(deviceEntry.getValue().btnEditDevice, btnEdit_Params);
            deviceEntry.getValue().linearLayoutSingleRow.addView(deviceEntry.getValue().btnDeleteDevice, btnDelete_Params);

            // A row is attached only when the container exists; its listeners are wired either
            // way.
            if (parent.layoutListOfButtons != null)
                parent.layoutListOfButtons.addView(deviceEntry.getValue().linearLayoutSingleRow);
            // Edit opens the wizard on the existing row with the type unlocked. showDialogEditAdd
            // returns at once if the wizard is already open.
            deviceEntry.getValue().btnEditDevice.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        deviceEntry.getValue().btnEditDevice.setBackgroundResource(R.drawable.edit_row);
                        showDialogEditAdd(deviceEntry.getValue(), false, null);
                    } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        deviceEntry.getValue().btnEditDevice.setBackgroundResource(R.drawable.edit_row_tra);
                    } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                        deviceEntry.getValue().btnEditDevice.setBackgroundResource(R.drawable.edit_row);
                    }
                    return false;
                }

            });

            // A tap anywhere on the row opens the same wizard as the edit button. The selected
            // state gives the row its pressed look between DOWN and UP.
            deviceEntry.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        deviceEntry.getValue().linearLayoutSingleRow.setSelected(false);
                        showDialogEditAdd(deviceEntry.getValue(), false, null);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        deviceEntry.getValue().linearLayoutSingleRow.setSelected(true);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        deviceEntry.getValue().linearLayoutSingleRow.setSelected(false);
                    }
                    // Will always consume events, (also ACTION_DOWN)
                    return true;
                }
            });

            // Nothing is sent from here; the delete request goes out only from the confirmation
            // dialog's delete button.
            deviceEntry.getValue().btnDeleteDevice.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent arg1) {
                    if (arg1.getAction() == MotionEvent.ACTION_UP) {
                        deviceEntry.getValue().btnDeleteDevice.setBackgroundResource(R.drawable.delete_row);
                        // Dialog for confirmation
                        showDialogDeleteConfirmation(deviceEntry.getValue());

                    } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                        deviceEntry.getValue().btnDeleteDevice.setBackgroundResource(R.drawable.delete_row_tra);
                    } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                        deviceEntry.getValue().btnDeleteDevice.setBackgroundResource(R.drawable.delete_row);
                    }
                    return false;
                }

            });

        }
    }

    /**
     * Opens the wizard for deviceRow unless it is already showing. It binds the new dialog's
     * widgets into the row and writes the row's values into the fields before any text watcher is
     * attached, so that fill alone does not mark the row changed. The list loads at the end run
     * after the watchers exist, so a field they reset does mark it changed and cascades.
     */
    public void showDialogEditAdd(final DeviceRow deviceRow, boolean lockType, String recallSetting) {
        if (editDialog != null && editDialog.isShowing())
            return;

        // Stored on the instance because sendBack and the add/update reply handler read them after
        // this method returns.
        this.recallSetting = recallSetting;
        this.lockType = lockType;

        // Built from the context of the cached settings activity. A new dialog is made on each
        // open and replaces the previous reference.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_device_popup);

        deviceRow.viewSwitcher = (ViewSwitcher) editDialog.findViewById(R.id.viewSwitcher);
        deviceRow.btnBack = (ImageButton) editDialog.findViewById(R.id.btnBack);
        deviceRow.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
        deviceRow.btnConfirmNext = (ImageButton) editDialog.findViewById(R.id.btnConfirmNext);
        deviceRow.txtDeviceNameTitle = (TextView) editDialog.findViewById(R.id.txtDeviceNameTitle);
        deviceRow.layoutOfDeviceName = (LinearLayout) editDialog.findViewById(R.id.layoutOfDeviceName);
        deviceRow.layoutOfDeviceType = (LinearLayout) editDialog.findViewById(R.id.layoutOfDeviceType);
        deviceRow.layoutOfControlModule = (LinearLayout) editDialog.findViewById(R.id.LayoutOfControlModule);
        deviceRow.layoutOfControlProtocol = (LinearLayout) editDialog.findViewById(R.id.LayoutOfControlProtocol);
        deviceRow.layoutOfManufacturer = (LinearLayout) editDialog.findViewById(R.id.layoutOfManufacturer);
        deviceRow.txtDeviceNameDialog = (EditText) editDialog.findViewById(R.id.txtDeviceNameDialog);
        deviceRow.spinDeviceType = (TextView) editDialog.findViewById(R.id.spinDeviceType);
        deviceRow.spinControlModule = (TextView) editDialog.findViewById(R.id.spinControlModule);
        deviceRow.spinControlProtocol = (TextView) editDialog.findViewById(R.id.spinControlProtocol);
        deviceRow.spinManufacturer = (TextView) editDialog.findViewById(R.id.spinManufacturer);

        deviceRow.layoutOfHardwareModule = (LinearLayout) editDialog.findViewById(R.id.layoutOfHardwaremodule);
        deviceRow.layoutOfHardwarePort = (LinearLayout) editDialog.findViewById(R.id.layoutOfHardwarePort);
        deviceRow.layoutOfSerialNumber = (LinearLayout) editDialog.findViewById(R.id.layoutOfSerialNumber);
        deviceRow.layoutOfCodeSet = (LinearLayout) editDialog.findViewById(R.id.layoutOfCodeSet);
        deviceRow.layoutOfZoneNames = (LinearLayout) editDialog.findViewById(R.id.layoutOfZoneNames);
        deviceRow.layoutOfSourceTypes = (LinearLayout) editDialog.findViewById(R.id.layoutOfSourceTypes);
        deviceRow.layoutOfCodeSetButton = (LinearLayout) editDialog.findViewById(R.id.layoutOfCodeSetButton);

        deviceRow.spinHardwareModule = (TextView) editDialog.findViewById(R.id.spinHardwareModule);
        deviceRow.spinHardwarePort = (TextView) editDialog.findViewById(R.id.spinHardwarePort);
        deviceRow.txtSerialNumber = (EditText) editDialog.findViewById(R.id.txtSerialNumber);
        deviceRow.spinCodeSet = (TextView) editDialog.findViewById(R.id.spinCodeSet);
        deviceRow.btnZoneNames = (Button) editDialog.findViewById(R.id.btnZoneNames);
        deviceRow.btnSourceTypes = (Button) editDialog.findViewById(R.id.btnSourceTypes);
        deviceRow.btnTestCodeSet = (Button) editDialog.findViewById(R.id.btnTestCodeSet);

        // Every open starts at step 1, however far an earlier session on this row got.
        deviceRow.currentStep = 1;

        deviceRow.txtDeviceNameTitle.setText(deviceRow.device_name);

        deviceRow.txtDeviceNameDialog.setText(deviceRow.device_name);
        // The title follows the name field only when focus changes and the field is not empty, so
        // clearing the name leaves the old title in place.
        deviceRow.txtDeviceNameDialog.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (!deviceRow.txtDeviceNameDialog.getText().toString().isEmpty())
                            deviceRow.txtDeviceNameTitle.setText(deviceRow.txtDeviceNameDialog.getText().toString());
                    }
                });
            }
        });

        // Adapters
        deviceRow.typesArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        // typesArrayAdapter holds the display labels and typeKeyArrayAdapter the matching
        // type_name keys at the same positions. changeDeviceType maps one to the other by index.
        deviceRow.typeKeyArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        deviceRow.controlModuleArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        deviceRow.controlProtocolArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        deviceRow.manufacturerArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        // Shared by the hardware module and port pickers, and filled only when the wizard reaches
        // step 4.
        deviceRow.numericArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        deviceRow.codesetArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        deviceRow.nilesSourceArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);

        // Shows the type by its display label, the same text that typesArrayAdapter holds, so
        // changeDeviceType can find its position.
        deviceRow.spinDeviceType.setText(parent.getContext().getResources().getString(
                parent.getContext().getResources().getIdentifier("A" + types.get(deviceRow.device_type).type_display,
                        "string", parent.getContext().getPackageName())));
        deviceRow.spinDeviceType.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.spinDeviceType.requestFocus();
                    // The type lists are rebuilt on every tap before the picker opens, so they
                    // reflect the current types map.
                    loadTypesLoop(deviceRow);
                    showListDialog("Types", deviceRow.typesArrayAdapter, deviceRow.spinDeviceType, null, deviceRow);
                }
                return false;
            }
        });
        deviceRow.spinControlModule.setText(deviceRow.control_module_name);
        deviceRow.spinControlModule.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showListDialog("Control Modules", deviceRow.controlModuleArrayAdapter, deviceRow.spinControlModule, null, deviceRow);
                }
                return false;
            }
        });
        deviceRow.spinControlProtocol.setText(deviceRow.module_protocol);
        deviceRow.spinControlProtocol.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showListDialog("Control Protocols", deviceRow.controlProtocolArrayAdapter, deviceRow.spinControlProtocol, null, deviceRow);
                }
                return false;
            }
        });
        deviceRow.spinManufacturer.setText(deviceRow.device_brand);
        deviceRow.spinManufacturer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showListDialog("Manufacturer", deviceRow.manufacturerArrayAdapter, deviceRow.spinManufacturer, null, deviceRow);
                }
                return false;
            }
        });

        // The value is shown as text. The watcher below parses it back with Integer.parseInt, and
        // the picker offers only the numbers 1 to 5.
        deviceRow.spinHardwareModule.setText(String.valueOf(deviceRow.hardware_module));
        deviceRow.spinHardwareModule.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showListDialog("Hardware Module", deviceRow.numericArrayAdapter, deviceRow.spinHardwareModule, null, deviceRow);
                }
                // Returning true consumes the whole gesture, so this listener also receives the UP
                // even if the TextView itself would not take the DOWN.
                return true;
            }
        });
        deviceRow.spinHardwarePort.setText(String.valueOf(deviceRow.hardware_port));
        deviceRow.spinHardwarePort.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showListDialog("Hardware Port", deviceRow.numericArrayAdapter, deviceRow.spinHardwarePort, null, deviceRow);
                }
                return true;
            }
        });
        deviceRow.txtSerialNumber.setText(String.valueOf(deviceRow.device_serial_id));
        // The stored int is shown as text. The test dialog and the watcher parse it back and match
        // it against the code set list as a string.
        deviceRow.spinCodeSet.setText(String.valueOf(deviceRow.codeset));
        deviceRow.spinCodeSet.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    showListDialog("CodeSet", deviceRow.codesetArrayAdapter, deviceRow.spinCodeSet, null, deviceRow);
                }
                return false;
            }
        });
        // Zone names are edited in a separate dialog, and what it confirms is written only into
        // the row object.
        deviceRow.btnZoneNames.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnZoneNames.setBackgroundResource(R.drawable.button_left_focus);
                    showZoneNamesDialog(deviceRow);
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnZoneNames.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnZoneNames.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });
        deviceRow.btnSourceTypes.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnSourceTypes.setBackgroundResource(R.drawable.button_left_focus);
                    showSourceTypesDialog(deviceRow);
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnSourceTypes.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnSourceTypes.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });

        // The test dialog first applies the wizard's changes to the row and, for a new device,
        // adds it on the server.
        deviceRow.btnTestCodeSet.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnTestCodeSet.setBackgroundResource(R.drawable.button_left_focus);
                    showCodeSetTestDialog(deviceRow);

                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnTestCodeSet.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnTestCodeSet.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }

        });
        // The icon shows save at step 4 and next otherwise, matching what sendNext does at that
        // step.
        deviceRow.btnConfirmNext.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    if (deviceRow.currentStep == 4)
                        deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.save);
                    else
                        deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.next);

                    sendNext(deviceRow);
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    if (deviceRow.currentStep == 4)
                        deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.save_tra);
                    else
                        deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.next_tra);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (deviceRow.currentStep == 4)
                        deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.save);
                    else
                        deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.next);
                }

                return false;
            }
        });

        // sendBack moves one step back and does nothing at step 1.
        deviceRow.btnBack.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnBack.setBackgroundResource(R.drawable.back);
                    sendBack(deviceRow);
                    if (deviceRow.currentStep == 4)
                        editDialog.dismiss();
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnBack.setBackgroundResource(R.drawable.back_tra);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnBack.setBackgroundResource(R.drawable.back);
                }
                return false;
            }
        });
        // An unchanged row closes directly, with nothing to restore. A changed row, which includes
        // every new one since adding sets changed, goes through the discard confirmation, and that
        // confirmation reloads from the server.
        deviceRow.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (arg1.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    if (deviceRow.changed)
                        showDialogOnCancelChanges(deviceRow);
                    else
                        editDialog.dismiss();
                } else if (arg1.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (arg1.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }

                return false;
            }
        });
        // Each watcher copies its field straight into the DeviceRow and sets changed. The row
        // object therefore holds unsaved edits until a save sends them or a reload replaces the
        // rows.
        deviceRow.txtDeviceNameDialog.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                deviceRow.device_name = deviceRow.txtDeviceNameDialog.getText().toString();
            }
        });

        deviceRow.spinDeviceType.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // Changing the type rebuilds the module list. Through the module field's own
                // watcher, that in turn rebuilds the protocol list.
                changeDeviceType(deviceRow);
            }
        });
        deviceRow.spinControlModule.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // Changing the module records its name and code, then rebuilds the protocol list
                // for it.
                changeControlModule(deviceRow);
            }
        });
        deviceRow.spinControlProtocol.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // The protocol text is stored as is. The manufacturer and code set replies match
                // rows on it ignoring case.
                deviceRow.module_protocol = deviceRow.spinControlProtocol.getText().toString();
            }
        });
        deviceRow.spinManufacturer.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // device_brand is also the key that later selects which manufacturer's code sets
                // are loaded and tested.
                deviceRow.device_brand = deviceRow.spinManufacturer.getText().toString();
            }
        });
        deviceRow.spinHardwareModule.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // The text here is the initial int value or a picker choice from 1 to 5, so it
                // parses as a number.
                deviceRow.hardware_module = Integer.parseInt(deviceRow.spinHardwareModule.getText().toString());
            }
        });
        deviceRow.spinHardwarePort.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                deviceRow.hardware_port = Integer.parseInt(deviceRow.spinHardwarePort.getText().toString());
            }
        });
        deviceRow.txtSerialNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // The serial number is kept as raw text, with no parsing.
                deviceRow.device_serial_id = deviceRow.txtSerialNumber.getText().toString();
            }
        });
        deviceRow.spinCodeSet.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                deviceRow.changed = true;
                // Fires on every codeset text change, including the "" that loadCodeSetLoop sets
                // when the list is empty; text that is not a number keeps the code set as it was.
                if (Tools.tryParseInt(deviceRow.spinCodeSet.getText().toString()))
                    deviceRow.codeset = Integer.parseInt(deviceRow.spinCodeSet.getText().toString());
            }
        });

        // These run after the watchers are attached, so any field they change triggers the cascade
        // and marks the row changed. Example: if the row's module is not among its type's modules,
        // the first module is set, which through changeControlModule reloads the protocols.
        loadTypesLoop(deviceRow);
        loadControlModulesLoop(deviceRow);
        loadControlProtocolsLoop(deviceRow);
        // Applied after the loads, so a locked type stays disabled from the first step on.
        deviceRow.spinDeviceType.setEnabled(!lockType);

        // setCanceledOnTouchOutside(false) keeps a stray tap from dropping the wizard. The
        // transparent window background lets the layout's own drawable form the visible frame.
        editDialog.show();
        editDialog.setCanceledOnTouchOutside(false);

        final Window d = editDialog.getWindow();
        d.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Edits the six zone names in a dialog built once and reused. Each open rebinds its fields and
     * buttons into the given row and refills them from it. Confirm copies the texts into the row
     * only; nothing is sent until the wizard is saved, and cancel leaves the row as it was.
     */
    void showZoneNamesDialog(final DeviceRow deviceRow) {
        if (nilesZonesDialog != null && nilesZonesDialog.isShowing())
            return;

        if (nilesZonesDialog == null) {
            nilesZonesDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
            nilesZonesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nilesZonesDialog.setContentView(R.layout.settings_zone_names_popup);
        }
        deviceRow.txtZone1 = (EditText) nilesZonesDialog.findViewById(R.id.txtZone1);
        deviceRow.txtZone2 = (EditText) nilesZonesDialog.findViewById(R.id.txtZone2);
        deviceRow.txtZone3 = (EditText) nilesZonesDialog.findViewById(R.id.txtZone3);
        deviceRow.txtZone4 = (EditText) nilesZonesDialog.findViewById(R.id.txtZone4);
        deviceRow.txtZone5 = (EditText) nilesZonesDialog.findViewById(R.id.txtZone5);
        deviceRow.txtZone6 = (EditText) nilesZonesDialog.findViewById(R.id.txtZone6);
        deviceRow.btnConfirm = (ImageButton) nilesZonesDialog.findViewById(R.id.btnConfirm);
        // The row's btnCancel field now refers to this dialog's cancel button.
        deviceRow.btnCancel = (ImageButton) nilesZonesDialog.findViewById(R.id.btnCancel);
        deviceRow.txtZone1.setText(deviceRow.zone_name1);
        deviceRow.txtZone2.setText(deviceRow.zone_name2);
        deviceRow.txtZone3.setText(deviceRow.zone_name3);
        deviceRow.txtZone4.setText(deviceRow.zone_name4);
        deviceRow.txtZone5.setText(deviceRow.zone_name5);
        deviceRow.txtZone6.setText(deviceRow.zone_name6);
        deviceRow.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnConfirm.setBackgroundResource(R.drawable.save);
                    // All six are copied even when unchanged. changed is not set here, so these
                    // edits alone do not make the wizard's cancel ask for confirmation.
                    deviceRow.zone_name1 = deviceRow.txtZone1.getText().toString();
                    deviceRow.zone_name2 = deviceRow.txtZone2.getText().toString();
                    deviceRow.zone_name3 = deviceRow.txtZone3.getText().toString();
                    deviceRow.zone_name4 = deviceRow.txtZone4.getText().toString();
                    deviceRow.zone_name5 = deviceRow.txtZone5.getText().toString();
                    deviceRow.zone_name6 = deviceRow.txtZone6.getText().toString();
                    nilesZonesDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return false;
            }
        });

        deviceRow.btnCancel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    nilesZonesDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });
        nilesZonesDialog.show();
        nilesZonesDialog.setCanceledOnTouchOutside(false);

        final Window d = nilesZonesDialog.getWindow();
        d.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Edits the four source slots in a dialog built once and reused. Each slot shows a source name
     * and its image. A picker replaces both, and confirm maps the shown names back to img_id keys
     * in the row; the wizard save sends them.
     */
    void showSourceTypesDialog(final DeviceRow deviceRow) {
        if (nilesSourcesDialog != null && nilesSourcesDialog.isShowing())
            return;

        if (nilesSourcesDialog == null) {
            nilesSourcesDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
            nilesSourcesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            nilesSourcesDialog.setContentView(R.layout.settings_source_types_popup);
        }
        deviceRow.spinSource3 = (TextView) nilesSourcesDialog.findViewById(R.id.spinSource3);
        deviceRow.btnIMG_Source3 = (ImageButton) nilesSourcesDialog.findViewById(R.id.btnIMG_Source3);
        deviceRow.spinSource4 = (TextView) nilesSourcesDialog.findViewById(R.id.spinSource4);
        deviceRow.btnIMG_Source4 = (ImageButton) nilesSourcesDialog.findViewById(R.id.btnIMG_Source4);
        deviceRow.spinSource5 = (TextView) nilesSourcesDialog.findViewById(R.id.spinSource5);
        deviceRow.btnIMG_Source5 = (ImageButton) nilesSourcesDialog.findViewById(R.id.btnIMG_Source5);
        deviceRow.spinSource6 = (TextView) nilesSourcesDialog.findViewById(R.id.spinSource6);
        deviceRow.btnIMG_Source6 = (ImageButton) nilesSourcesDialog.findViewById(R.id.btnIMG_Source6);
        deviceRow.btnConfirm = (ImageButton) nilesSourcesDialog.findViewById(R.id.btnConfirm);
        deviceRow.btnCancel = (ImageButton) nilesSourcesDialog.findViewById(R.id.btnCancel);

        // Each slot shows the source whose img_id equals the row's stored value. Its image is the
        // cached drawable named remote_niles_source plus img_id plus _focus; for example, img_id 4
        // uses remote_niles_source4_focus.
        deviceRow.spinSource3.setText(nilesSource.get(deviceRow.source_img3).name);
        deviceRow.btnIMG_Source3.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + nilesSource.get(deviceRow.source_img3).img_id + "_focus"));
        deviceRow.spinSource4.setText(nilesSource.get(deviceRow.source_img4).name);
        deviceRow.btnIMG_Source4.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + nilesSource.get(deviceRow.source_img4).img_id + "_focus"));
        deviceRow.spinSource5.setText(nilesSource.get(deviceRow.source_img5).name);
        deviceRow.btnIMG_Source5.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + nilesSource.get(deviceRow.source_img5).img_id + "_focus"));
        deviceRow.spinSource6.setText(nilesSource.get(deviceRow.source_img6).name);
        deviceRow.btnIMG_Source6.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + nilesSource.get(deviceRow.source_img6).img_id + "_focus"));
        // Fills the one source name list that all four slot pickers share.
        loadNilesSourceLoop(deviceRow);
        OnTouchListener sourceTypeListener = new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The four spinners share one listener. It tells them apart by comparing the
                    // view id with ids cached under the spinner names, then passes the matching
                    // image button so a choice updates both text and image.
                    if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("spinSource3")) {
                        showListDialog("spinSource3", deviceRow.nilesSourceArrayAdapter, deviceRow.spinSource3, deviceRow.btnIMG_Source3, deviceRow);
                    } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("spinSource4")) {
                        showListDialog("spinSource4", deviceRow.nilesSourceArrayAdapter, deviceRow.spinSource4, deviceRow.btnIMG_Source4, deviceRow);
                    } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("spinSource5")) {
                        showListDialog("spinSource5", deviceRow.nilesSourceArrayAdapter, deviceRow.spinSource5, deviceRow.btnIMG_Source5, deviceRow);
                    } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("spinSource6")) {
                        showListDialog("spinSource6", deviceRow.nilesSourceArrayAdapter, deviceRow.spinSource6, deviceRow.btnIMG_Source6, deviceRow);
                    }
                }
                // Will always consume events, (also ACTION_DOWN)
                return true;
            }
        };

        deviceRow.spinSource3.setOnTouchListener(sourceTypeListener);
        deviceRow.spinSource4.setOnTouchListener(sourceTypeListener);
        deviceRow.spinSource5.setOnTouchListener(sourceTypeListener);
        deviceRow.spinSource6.setOnTouchListener(sourceTypeListener);
        deviceRow.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnConfirm.setBackgroundResource(R.drawable.save);
                    // For each source, the slots are tested in order 3 to 6, and only the first
                    // matching slot takes that key. With slots 3 and 4 both showing the source
                    // with key 2, source_img3 becomes 2 and source_img4 keeps its old value. Names
                    // are compared ignoring case.
                    for (Map.Entry<Integer, NilesSource> n : nilesSource.entrySet()) {
                        if (n.getValue().name.equalsIgnoreCase(deviceRow.spinSource3.getText().toString()))
                            deviceRow.source_img3 = n.getKey();

                        else if (n.getValue().name.equalsIgnoreCase(deviceRow.spinSource4.getText().toString()))
                            deviceRow.source_img4 = n.getKey();

                        else if (n.getValue().name.equalsIgnoreCase(deviceRow.spinSource5.getText().toString()))
                            deviceRow.source_img5 = n.getKey();

                        else if (n.getValue().name.equalsIgnoreCase(deviceRow.spinSource6.getText().toString()))
                            deviceRow.source_img6 = n.getKey();
                    }
                    nilesSourcesDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return false;
            }
        });

        deviceRow.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    nilesSourcesDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }

                return false;
            }
        });

        nilesSourcesDialog.show();
        nilesSourcesDialog.setCanceledOnTouchOutside(false);

        final Window d = nilesSourcesDialog.getWindow();
        d.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the code set at codeSetElevator for the current brand and the position as one-based
     * index over total; index 2 of 5 shows 3/5. It then sends a test at once with that code set,
     * parsed from the text.
     */
    void setDataToCodeSetTestResourcesDialog(final DeviceRow deviceRow) {
        deviceRow.txtCodeset.setText(deviceRow.manufacturers.get(deviceRow.device_brand).codesets[deviceRow.codeSetElevator]);
        deviceRow.txtCurrent_Total.setText((deviceRow.codeSetElevator + 1) + "/" + deviceRow.manufacturers.get(deviceRow.device_brand).codesets.length);
        testCodeSet(deviceRow, Integer.parseInt(deviceRow.txtCodeset.getText().toString()));
    }

    /**
     * Moves codeSetElevator and retests, on the UI thread. gravityStatus true moves up and false
     * moves down. At the top, nextCodeSet wraps to 0 while a plain up stays put; down stops at 0.
     * With 4 code sets at index 3, Up keeps 3 and Next gives 0. The test is resent even when the
     * index did not move.
     */
    void codeSetElevatorUPDown(final DeviceRow deviceRow, final boolean gravityStatus, final boolean nextCodeSet) {
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Everything, including the resend, is skipped when the stored index lies outside
                // the current brand's list.
                if (deviceRow.codeSetElevator >= 0 && deviceRow.codeSetElevator < deviceRow.manufacturers.get(deviceRow.device_brand).codesets.length) {
                    if (gravityStatus) {
                        if (deviceRow.codeSetElevator != deviceRow.manufacturers.get(deviceRow.device_brand).codesets.length - 1)
                            deviceRow.codeSetElevator++;
                        else // don't increment
                        {
                            if (nextCodeSet)
                                deviceRow.codeSetElevator = 0;
                        }
                    } else {
                        if (deviceRow.codeSetElevator != 0)
                            deviceRow.codeSetElevator--;
                    }
                    // Set Data
                    setDataToCodeSetTestResourcesDialog(deviceRow);
                }
            }
        });
    }

    /**
     * Opens the code set test dialog, built once and reused. prepareDeviceTestCodeset runs first
     * so a new device exists on the server before any test. The index is then set from the
     * wizard's code set, and the first test is sent right away.
     */
    void showCodeSetTestDialog(final DeviceRow deviceRow) {
        if (codesetDialog != null && codesetDialog.isShowing())
            return;

        if (codesetDialog == null) {
            codesetDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
            codesetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            codesetDialog.setContentView(R.layout.setting_codeset_test_dialog);
        }

        prepareDeviceTestCodeset(deviceRow);

        deviceRow.txtCodeset = (EditText) codesetDialog.findViewById(R.id.txtCodeset);
        deviceRow.txtCurrent_Total = (TextView) codesetDialog.findViewById(R.id.txtCurrent_Total);
        deviceRow.btnUp = (ImageButton) codesetDialog.findViewById(R.id.btnUp);
        deviceRow.btnDown = (ImageButton) codesetDialog.findViewById(R.id.btnDown);
        deviceRow.btnTryAgain = (Button) codesetDialog.findViewById(R.id.btnTryAgain);
        deviceRow.btnNext = (Button) codesetDialog.findViewById(R.id.btnNext);
        deviceRow.btnConfirmCodeSet = (Button) codesetDialog.findViewById(R.id.btnConfirmCodeSet);
        deviceRow.btnCancelCodeSet = (Button) codesetDialog.findViewById(R.id.btnCancelCodeSet);

        // Set Elevator
        if (deviceRow.codesetArrayAdapter.getCount() > 0) {
            // The loop does not break, so the last matching position wins. If nothing matches, or
            // the list is empty, codeSetElevator keeps whatever it held before.
            for (int i = 0; i < deviceRow.manufacturers.get(deviceRow.device_brand).codesets.length; i++) {
                if (deviceRow.spinCodeSet.getText().toString().equalsIgnoreCase(deviceRow.manufacturers.get(deviceRow.device_brand).codesets[i])) {
                    deviceRow.codeSetElevator = i;
                }
            }
        }
        // Set Data
        setDataToCodeSetTestResourcesDialog(deviceRow);
        // Up moves to the next code set and tests it, stopping at the last one.
        deviceRow.btnUp.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnUp.setBackgroundResource(R.drawable.up_codeset);
                    codeSetElevatorUPDown(deviceRow, true, false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnUp.setBackgroundResource(R.drawable.up_codeset_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnUp.setBackgroundResource(R.drawable.up_codeset);
                }

                return false;
            }
        });
        // Down moves to the previous code set and tests it, stopping at index 0.
        deviceRow.btnDown.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnDown.setBackgroundResource(R.drawable.down_codeset);
                    codeSetElevatorUPDown(deviceRow, false, false);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnDown.setBackgroundResource(R.drawable.down_codeset_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnDown.setBackgroundResource(R.drawable.down_codeset);
                }

                return false;
            }
        });
        deviceRow.btnTryAgain.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnTryAgain.setBackgroundResource(R.drawable.button_left_focus);
                    // The code set field is editable, so text that is not a number is refused.
                    if (Tools.tryParseInt(deviceRow.txtCodeset.getText().toString()))
                        testCodeSet(deviceRow, Integer.parseInt(deviceRow.txtCodeset.getText().toString()));
                    else
                        Toast.makeText(parent.getContext(), "Code set must be a number.", Toast.LENGTH_SHORT).show();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnTryAgain.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnTryAgain.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });
        // Next steps forward like Up but wraps from the last code set back to the first, so the
        // user can cycle through the whole list.
        deviceRow.btnNext.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnNext.setBackgroundResource(R.drawable.button_left_focus);
                    codeSetElevatorUPDown(deviceRow, true, true);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnNext.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnNext.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });
        deviceRow.btnConfirmCodeSet.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnConfirmCodeSet.setBackgroundResource(R.drawable.button_left_focus);
                    // Writing the wizard's field fires its watcher. The watcher parses the text
                    // into deviceRow.codeset and marks the row changed, and the row is sent with
                    // the wizard's save.
                    deviceRow.spinCodeSet.setText(deviceRow.txtCodeset.getText().toString());
                    cleanDeviceTestCodeset(deviceRow);
                    codesetDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnConfirmCodeSet.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnConfirmCodeSet.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });
        deviceRow.btnCancelCodeSet.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    deviceRow.btnCancelCodeSet.setBackgroundResource(R.drawable.button_left_focus);
                    // Each test saved the code set it tried; the one the wizard still shows is saved back.
                    if (Tools.tryParseInt(deviceRow.spinCodeSet.getText().toString())) {
                        deviceRow.codeset = Integer.parseInt(deviceRow.spinCodeSet.getText().toString());
                        deviceRow.editRow();
                    }
                    // testingCodeSet is cleared before the dialog closes, so later add/update
                    // replies behave normally again.
                    cleanDeviceTestCodeset(deviceRow);
                    codesetDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    deviceRow.btnCancelCodeSet.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    deviceRow.btnCancelCodeSet.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        codesetDialog.show();
        codesetDialog.setCanceledOnTouchOutside(false);

        final Window d = codesetDialog.getWindow();
        d.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Rebuilds the two parallel type adapters in the order of the types map, so a label and its
     * key share a position.
     */
    void loadTypesLoop(DeviceRow deviceRow) {
        deviceRow.typesArrayAdapter.clear();
        deviceRow.typeKeyArrayAdapter.clear();
        for (Map.Entry<String, Type> typesEntry : types.entrySet()) {
            // display names are string resources named "A" + type_display
            deviceRow.typesArrayAdapter.add(parent.getContext().getResources().getString(
                    parent.getContext().getResources().getIdentifier("A" + typesEntry.getValue().type_display, "string", parent.getContext().getPackageName())));
            deviceRow.typeKeyArrayAdapter.add(typesEntry.getValue().type_name);
        }
        // Writes the field only when it is empty. With no types at all, the field is cleared.
        if (deviceRow.typeKeyArrayAdapter.getCount() > 0) {
            if (deviceRow.spinDeviceType.getText().toString().isEmpty())
                deviceRow.spinDeviceType.setText(deviceRow.typeKeyArrayAdapter.getItem(0).toString());

        } else
            deviceRow.spinDeviceType.setText("");
    }

    /**
     * Lists the module names of the row's current type. If the shown module is not among them, the
     * first one is shown, which fires changeControlModule; with none, the field is cleared.
     */
    void loadControlModulesLoop(DeviceRow deviceRow) {
        deviceRow.controlModuleArrayAdapter.clear();
        for (Map.Entry<String, ControlModule> controlModuleEntry : types.get(deviceRow.device_type).controlModules.entrySet())
            deviceRow.controlModuleArrayAdapter.add(controlModuleEntry.getValue().control_module_name);

        if (deviceRow.controlModuleArrayAdapter.getCount() > 0) {
            if (deviceRow.controlModuleArrayAdapter.getPosition(deviceRow.spinControlModule.getText().toString()) == -1)
                deviceRow.spinControlModule.setText(deviceRow.controlModuleArrayAdapter.getItem(0).toString());

        } else
            deviceRow.spinControlModule.setText("");
    }

    /**
     * Lists the protocols of the row's module, found by control_module_name. An unknown module
     * gives an empty list and a cleared field, which keeps sendNext from leaving step 2.
     */
    void loadControlProtocolsLoop(DeviceRow deviceRow) {
        deviceRow.controlProtocolArrayAdapter.clear();
        if (types.get(deviceRow.device_type).controlModules.get(deviceRow.control_module_name) != null) {
            for (String module_protocol : types.get(deviceRow.device_type).controlModules.get(deviceRow.control_module_name).moduleProtocols)
                deviceRow.controlProtocolArrayAdapter.add(module_protocol);
        }
        if (deviceRow.controlProtocolArrayAdapter.getCount() > 0) {
            if (deviceRow.controlProtocolArrayAdapter.getPosition(deviceRow.spinControlProtocol.getText().toString()) == -1)
                deviceRow.spinControlProtocol.setText(deviceRow.controlProtocolArrayAdapter.getItem(0).toString());
        } else
            deviceRow.spinControlProtocol.setText("");
    }

    /**
     * Fills the list from the manufacturers that the manufacturer reply stored in the row. It
     * keeps the shown manufacturer if it is listed and otherwise shows the first one, which fires
     * the watcher that sets device_brand. Then it reveals the step 3 field.
     */
    void loadManufacturerLoop(DeviceRow deviceRow) {
        deviceRow.manufacturerArrayAdapter.clear();
        for (Map.Entry<String, Manufacturer> manufacturerEntry : deviceRow.manufacturers.entrySet())
            deviceRow.manufacturerArrayAdapter.add(manufacturerEntry.getValue().manufacturer);

        if (deviceRow.manufacturerArrayAdapter.getCount() > 0) {
            if (deviceRow.manufacturerArrayAdapter.getPosition(deviceRow.spinManufacturer.getText().toString()) == -1)
                deviceRow.spinManufacturer.setText(deviceRow.manufacturerArrayAdapter.getItem(0).toString());
        } else
            deviceRow.spinManufacturer.setText("");

        deviceRow.layoutOfManufacturer.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * Lists the code sets of the manufacturer named by device_brand and reveals the code set
     * field. A shown value that is not listed is replaced by the first code set.
     */
    void loadCodeSetLoop(DeviceRow deviceRow) {
        deviceRow.codesetArrayAdapter.clear();

        for (String codeset : deviceRow.manufacturers.get(deviceRow.device_brand).codesets)
            deviceRow.codesetArrayAdapter.add(codeset);

        if (deviceRow.codesetArrayAdapter.getCount() > 0) {
            if (deviceRow.codesetArrayAdapter.getPosition(deviceRow.spinCodeSet.getText().toString()) == -1)
                deviceRow.spinCodeSet.setText(deviceRow.codesetArrayAdapter.getItem(0).toString());
        } else
            deviceRow.spinCodeSet.setText("");

        deviceRow.layoutOfCodeSet.setVisibility(LinearLayout.VISIBLE);
    }

    /**
     * The hardware module and port pickers both offer the numbers 1 to 5 as text.
     */
    void loadNumericArrayAdepter(DeviceRow deviceRow) {
        deviceRow.numericArrayAdapter.clear();
        for (int i = 1; i <= 5; i++)
            deviceRow.numericArrayAdapter.add(String.valueOf(i));
    }

    /**
     * Source names in the order of the nilesSource map. Confirm in the source dialog maps these
     * names back to keys.
     */
    void loadNilesSourceLoop(DeviceRow deviceRow) {
        deviceRow.nilesSourceArrayAdapter.clear();
        for (Map.Entry<Integer, NilesSource> nilesSource : nilesSource.entrySet())
            deviceRow.nilesSourceArrayAdapter.add(nilesSource.getValue().name);
    }

    /**
     * Advances the wizard one step. Step 1 reveals module and protocol. Step 2 needs both filled
     * and requests manufacturers. Step 3 needs a manufacturer, switches to the second page and,
     * for every module but the relay one, requests code sets. Step 4 asks to save. Any step that
     * waits on the server arms a 10-second timeout that steps back.
     */
    void sendNext(final DeviceRow deviceRow) {
        if (deviceRow.currentStep == 1) {
            deviceRow.currentStep = 2;
            deviceRow.btnBack.setVisibility(View.VISIBLE);
            // The type is frozen from step 2 on because the module and protocol lists depend on
            // it.
            deviceRow.spinDeviceType.setEnabled(false);
            deviceRow.spinDeviceType.setBackgroundResource(R.drawable.spinner_bg_tra);
            deviceRow.layoutOfControlModule.setVisibility(LinearLayout.VISIBLE);
            deviceRow.layoutOfControlProtocol.setVisibility(LinearLayout.VISIBLE);
        } else if (deviceRow.currentStep == 2) {
            if (!deviceRow.spinControlModule.getText().toString().equalsIgnoreCase("") &&
                    !deviceRow.spinControlProtocol.getText().toString().equalsIgnoreCase("")) {
                deviceRow.currentStep = 3;
                deviceRow.spinControlModule.setEnabled(false);
                deviceRow.spinControlModule.setBackgroundResource(R.drawable.spinner_bg_tra);
                deviceRow.spinControlProtocol.setEnabled(false);
                deviceRow.spinControlProtocol.setBackgroundResource(R.drawable.spinner_bg_tra);
                // The progress dialog and timer are set up before the request goes out, so the
                // reply handler finds waiting set and has a timer to cancel.
                showProgressDialog("Loading Manufacturer...");
                saveTimout = new Timer();
                saveTimout.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (!cancel()) {
                            SettingActivity.runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(parent.getContext(), "Loading Manufacturer Error !", Toast.LENGTH_LONG).show();
                                    sendBack(deviceRow);
                                }
                            });
                        }
                    }
                }, 10000);
                // Recorded so that the manufacturer reply advances this row.
                currentDeviceRow = deviceRow;
                // The manufacturer branch of the query handler then matches the reply to rows by
                // protocol and type.
                deviceRow.loadManufacturer();
            } else
                Toast.makeText(parent.getContext(), "Select Control Module and Protocol to continue.", Toast.LENGTH_LONG).show();
        } else if (deviceRow.currentStep == 3) {
            if (!deviceRow.spinManufacturer.getText().toString().equalsIgnoreCase("")) {
                deviceRow.currentStep = 4;
                // Child 1 of the view switcher is the second page, which holds the hardware,
                // serial, code set, zone and source fields.
                deviceRow.viewSwitcher.setDisplayedChild(1);
                deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.save);
                loadNumericArrayAdepter(deviceRow);
                // For this module name only the hardware module and port are asked for, and no
                // code set request is made.
                if (deviceRow.spinControlModule.getText().toString().equalsIgnoreCase("GC-Relay")) {
                    deviceRow.layoutOfHardwareModule.setVisibility(LinearLayout.VISIBLE);
                    deviceRow.layoutOfHardwarePort.setVisibility(LinearLayout.VISIBLE);
                } else {
                    deviceRow.layoutOfCodeSetButton.setVisibility(LinearLayout.VISIBLE);
                    showProgressDialog("Loading Code Sets...");
                    saveTimout = new Timer();
                    saveTimout.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!cancel()) {
                                SettingActivity.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        Toast.makeText(parent.getContext(), "Loading Code Sets Error !", Toast.LENGTH_LONG).show();
                                        sendBack(deviceRow);
                                    }
                                });
                            }
                        }
                    }, 10000);
                    currentDeviceRow = deviceRow;
                    deviceRow.loadCodeset();

                    // The protocol and manufacturer choose the extra fields. GC-IR adds hardware
                    // module and port. Serial adds a serial number, except for one manufacturer,
                    // which gets the zone name and source type dialogs instead.
                    if (deviceRow.spinControlProtocol.getText().toString().equalsIgnoreCase("GC-IR")) {
                        deviceRow.layoutOfHardwareModule.setVisibility(LinearLayout.VISIBLE);
                        deviceRow.layoutOfHardwarePort.setVisibility(LinearLayout.VISIBLE);
                    } else if (deviceRow.spinControlProtocol.getText().toString().equalsIgnoreCase("Serial") &&
                            !deviceRow.spinManufacturer.getText().toString().equalsIgnoreCase("Niles Audio")) {
                        deviceRow.layoutOfSerialNumber.setVisibility(LinearLayout.VISIBLE);
                    } else if (deviceRow.spinControlProtocol.getText().toString().equalsIgnoreCase("Serial") &&
                            deviceRow.spinManufacturer.getText().toString().equalsIgnoreCase("Niles Audio")) {
                        deviceRow.layoutOfZoneNames.setVisibility(LinearLayout.VISIBLE);
                        deviceRow.layoutOfSourceTypes.setVisibility(LinearLayout.VISIBLE);
                    }
                }
            } else
                Toast.makeText(parent.getContext(), "Select Manufacturer to continue.", Toast.LENGTH_LONG).show();
        } else if (deviceRow.currentStep == 4) {
            // Step 4 does not advance further; it opens the save confirmation, which sends the add
            // or edit.
            showDialogOnSaveChanges(deviceRow);
        }
    }

    /**
     * Undoes one step of sendNext, unlocking what that step froze and hiding what it revealed. At
     * step 1 it does nothing. It is also the rollback used when a manufacturer or code set request
     * fails or times out.
     */
    void sendBack(final DeviceRow deviceRow) {
        if (deviceRow.currentStep == 2) {
            deviceRow.currentStep = 1;
            deviceRow.btnBack.setVisibility(View.INVISIBLE);
            deviceRow.spinDeviceType.setEnabled(true);
            deviceRow.spinDeviceType.setBackgroundResource(R.drawable.spinner_bg);
            deviceRow.layoutOfControlModule.setVisibility(LinearLayout.GONE);
            deviceRow.layoutOfControlProtocol.setVisibility(LinearLayout.GONE);
            // Re-applies lockType after the unconditional enable above, so a locked type stays
            // disabled.
            deviceRow.spinDeviceType.setEnabled(!lockType);

        } else if (deviceRow.currentStep == 3) {
            deviceRow.currentStep = 2;
            deviceRow.spinControlModule.setEnabled(true);
            deviceRow.spinControlModule.setBackgroundResource(R.drawable.spinner_bg);
            deviceRow.spinControlProtocol.setEnabled(true);
            deviceRow.spinControlProtocol.setBackgroundResource(R.drawable.spinner_bg);
            // Only the field is hidden. Its list stays as it was until the next manufacturer reply
            // refills it.
            deviceRow.layoutOfManufacturer.setVisibility(LinearLayout.GONE);

        } else if (deviceRow.currentStep == 4) {
            deviceRow.currentStep = 3;
            deviceRow.viewSwitcher.setDisplayedChild(0);
            deviceRow.btnConfirmNext.setBackgroundResource(R.drawable.next);
            // Every second-page field is hidden, so the next advance shows only the ones that its
            // module, protocol and manufacturer call for.
            resetAllResourcesOfSecondView(deviceRow);
        }
    }

    /**
     * Returns the second page to the state sendNext expects, with every optional field GONE.
     */
    void resetAllResourcesOfSecondView(final DeviceRow deviceRow) {
        deviceRow.layoutOfHardwareModule.setVisibility(LinearLayout.GONE);
        deviceRow.layoutOfHardwarePort.setVisibility(LinearLayout.GONE);
        deviceRow.layoutOfSerialNumber.setVisibility(LinearLayout.GONE);
        deviceRow.layoutOfCodeSet.setVisibility(LinearLayout.GONE);
        deviceRow.layoutOfZoneNames.setVisibility(LinearLayout.GONE);
        deviceRow.layoutOfSourceTypes.setVisibility(LinearLayout.GONE);
        deviceRow.layoutOfCodeSetButton.setVisibility(LinearLayout.GONE);

    }

    /**
     * Shows a picker for a wizard field. A title containing spinSource builds an image-and-name
     * row for each source and writes both the name and the image. Any other title shows the given
     * adapter as a plain list. In both modes the chosen text goes into the field, which fires that
     * field's watcher.
     */
    void showListDialog(String title, ArrayAdapter ArrayAdapter, final TextView spinner, final ImageButton imageButton, final DeviceRow deviceRow) {
        final Dialog dialog = new Dialog(parent.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // imageButton is used only in this mode, so callers of the image mode pass a non-null
        // button.
        if (title.contains("spinSource")) {

            dialog.setContentView(R.layout.list_menu_with_images);

            LinearLayout popupContainer = (LinearLayout) dialog.findViewById(R.id.settings_popup_container);

            TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            dialogTitle.setText("Source Types");

            // One row per source in map order. Each row's views are stored on the NilesSource
            // object, replacing the ones from the previous open.
            for (final Map.Entry<Integer, NilesSource> entry : nilesSource.entrySet()) {
                final LinearLayout linearLayoutSourceTypeRow = new LinearLayout(ServerConnection.getInstance().cache.settingActivity.getContext());
                LinearLayout.LayoutParams btnSourceType_Params = new LinearLayout.LayoutParams(60, 60);
                LinearLayout.LayoutParams txtSourceTypeName_Params = new LinearLayout.LayoutParams(100, LinearLayout.LayoutParams.WRAP_CONTENT);

                entry.getValue().btnSourceTypeImage = new ImageButton(ServerConnection.getInstance().cache.settingActivity.getContext());
                entry.getValue().txtSourceTypeName = new TextView(ServerConnection.getInstance().cache.settingActivity.getContext());

                linearLayoutSourceTypeRow.setOrientation(LinearLayout.HORIZONTAL);
                linearLayoutSourceTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);

                btnSourceType_Params.gravity = Gravity.CENTER;
                txtSourceTypeName_Params.gravity = Gravity.CENTER;

                btnSourceType_Params.setMargins(0, 5, 10, 10);
                txtSourceTypeName_Params.setMargins(0, 5, 10, 10);

                entry.getValue().txtSourceTypeName.setTextColor(Color.WHITE);
                entry.getValue().txtSourceTypeName.setTextSize(20);
                entry.getValue().txtSourceTypeName.setText(entry.getValue().name);
                entry.getValue().btnSourceTypeImage.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + entry.getValue().img_id + "_focus"));

                linearLayoutSourceTypeRow.addView(entry.getValue().btnSourceTypeImage, btnSourceType_Params);
                linearLayoutSourceTypeRow.addView(entry.getValue().txtSourceTypeName, txtSourceTypeName_Params);

                popupContainer.addView(linearLayoutSourceTypeRow);

                linearLayoutSourceTypeRow.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            linearLayoutSourceTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);

                            // Set spinner Data
                            spinner.setText(entry.getValue().name);
                            // The image button is updated together with the text, using the same
                            // drawable lookup as the source dialog.
                            imageButton.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("remote_niles_source" + entry.getValue().img_id + "_focus"));
                            dialog.dismiss();
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            linearLayoutSourceTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            linearLayoutSourceTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                        }
                        // Will always consume events, (also ACTION_DOWN)
                        return true;
                    }
                });

                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }

        } else {
            dialog.setContentView(R.layout.setting_list_menu);

            TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
            dialogTitle.setText(title);

            final ListView listView = (ListView) dialog.findViewById(R.id.listview);
            listView.setAdapter(ArrayAdapter);

            // The chosen text goes into the field, and the field's watcher then updates the row
            // and cascades as that field requires.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parentAdapterView, final View clickedView, int position, long id) {
                    spinner.setText(listView.getItemAtPosition(position).toString());
                    dialog.dismiss();
                }
            });
        }

        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Maps the shown label to its type key by position in the parallel adapters. The module field
     * is then set to the first entry of the previous type's module list before
     * loadControlModulesLoop refills the list for the new type. If the shown module is not in the
     * new list, the first new module replaces it.
     */
    void changeDeviceType(final DeviceRow deviceRow) {
        deviceRow.device_type = deviceRow.typeKeyArrayAdapter.getItem(
                deviceRow.typesArrayAdapter.getPosition(deviceRow.spinDeviceType.getText().toString()));
        if (deviceRow.controlModuleArrayAdapter.getCount() > 0)
            deviceRow.spinControlModule.setText(deviceRow.controlModuleArrayAdapter.getItem(0).toString());

        loadControlModulesLoop(deviceRow);
    }

    /**
     * Stores the module name and, when the current type has that module, its control_module value;
     * an unknown name leaves control_module as it was. The protocol field is then set from the old
     * protocol list before loadControlProtocolsLoop rebuilds it for the new module.
     */
    void changeControlModule(final DeviceRow deviceRow) {
        deviceRow.control_module_name = deviceRow.spinControlModule.getText().toString();
        if (types.get(deviceRow.device_type).controlModules.get(deviceRow.control_module_name) != null)
            deviceRow.control_module = types.get(deviceRow.device_type).controlModules.get(deviceRow.control_module_name).control_module;

        if (deviceRow.controlProtocolArrayAdapter.getCount() > 0)
            deviceRow.spinControlProtocol.setText(deviceRow.controlProtocolArrayAdapter.getItem(0).toString());

        loadControlProtocolsLoop(deviceRow);
    }

    /**
     * Asks before deleting. setupDialog wires the layout's delete button to send the delete.
     */
    void showDialogDeleteConfirmation(final DeviceRow deviceRow) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);

        setupDialog("showDialogDelete", dialog, deviceRow);
    }

    /**
     * Asks whether to discard a changed row. In this mode setupDialog hides the save button and
     * wires no-save and cancel.
     */
    void showDialogOnCancelChanges(final DeviceRow deviceRow) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);

        setupDialog("showDialogOnCancelChanges", dialog, deviceRow);
    }

    /**
     * Asks before saving at step 4. setupDialog's save button sends an add for a new row and an
     * edit otherwise.
     */
    void showDialogOnSaveChanges(final DeviceRow deviceRow) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);

        setupDialog("showDialogOnSaveChanges", dialog, deviceRow);
    }

    /**
     * Wires the confirmation dialogs, using action to pick the buttons. For a delete the save role
     * goes to the delete button. For discarding changes, save is hidden and no-save closes the
     * wizard. Cancel only closes the confirmation.
     */
    void setupDialog(final String action, final Dialog dialog, final DeviceRow deviceRow) {
        Button btnSave = null;
        if (action.equalsIgnoreCase("showDialogDelete"))
            btnSave = (Button) dialog.findViewById(R.id.btnDelete);
        else
            btnSave = (Button) dialog.findViewById(R.id.btnSave);

        Button btnNoSave = null;
        if (action.equalsIgnoreCase("showDialogOnCancelChanges")) {
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
            btnSave.setVisibility(View.GONE);
        }
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        final Button finalBtnSave = btnSave;
        final Button finalBtnNoSave = btnNoSave;
        final Button finalBtnCancel = btnCancel;

        finalBtnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                    // A delete always sends. A save sends only when takeChangesAndSave reports
                    // something to send; otherwise only the confirmation closes and the wizard
                    // stays open.
                    boolean toSend = false;
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        toSend = true;
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    } else {
                        toSend = deviceRow.takeChangesAndSave();
                        dialog.dismiss();

                        if (toSend) {
                            editDialog.dismiss();
                            showProgressDialog("Sending changes to server...");
                        }
                    }
                    if (toSend) {
                        // The timeout is armed before the request goes out. If no reply ends the
                        // wait within 10 seconds, it shows an error and reloads the list from the
                        // server.
                        saveTimout = new Timer();
                        saveTimout.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                if (!cancel()) {
                                    resetProgressDialog();
                                    SettingActivity.runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
                                            requestSettingFromServer();
                                        }
                                    });
                                }
                            }
                        }, 10000);
                        // Delete, add for a new row, or edit for an existing one. The replies come
                        // back through the matching OnSettingsCommandRecieved overload.
                        if (action.equalsIgnoreCase("showDialogDelete"))
                            deviceRow.deleteRow();
                        else {
                            if (deviceRow.adding)
                                deviceRow.addRow();

                            else
                                deviceRow.editRow();
                        }
                    }
                    // This runs on every save or delete press, including when nothing was sent.
                    parent.changeApplyButtonBackgroundOnChanges(true);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });

        finalBtnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });

        if (action.equalsIgnoreCase("showDialogOnCancelChanges") && finalBtnNoSave != null) {
            finalBtnNoSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        dialog.dismiss();
                        // Discarding closes both dialogs. If the row was changed it also reloads,
                        // so the edits the watchers wrote into the row objects are replaced with
                        // server data.
                        editDialog.dismiss();
                        if (deviceRow.changed)
                            requestSettingFromServer();
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                    }
                    return false;
                }
            });
        }

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        final Window d = dialog.getWindow();
        d.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Begins a wait: it clears canceled and sets waiting at once, then shows the shared dialog on
     * the UI thread with the given text and a cancel button.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Dismissed first so the shared dialog can be shown again for a new request.
                // Setting the click listener again replaces the one from the previous wait.
                progressDialog.dismiss();
                ProgressBar progBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);


                TextView txtDialogWaiting = (TextView) progressDialog.findViewById(R.id.textView2);
                txtDialogWaiting.setText(dialogText);
                progBar.setIndeterminate(true);
                progBar.setProgress(50);
                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the wait canceled so a late reply is ignored. The server is not
                        // told to stop, as the toast says.
                        canceled = true;
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                progBar.setIndeterminate(true);
                progBar.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
    }

    /**
     * Ends a wait: it clears waiting, stops the pending timeout and closes the progress dialog.
     */
    private void resetProgressDialog() {
        waiting = false;
        // Timer.cancel discards the scheduled timeout and purge drops it from the queue. Both need
        // saveTimout to have been created by an earlier request.
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();

        // Any server reply or timeout that gets this far also closes the add/edit wizard, except
        // while a code set is tested over it.
        if (editDialog != null && !testingCodeSet)
            editDialog.dismiss();
    }

    /************************************************ 'Set Code' methods ************************************************/
    void prepareDeviceTestCodeset(final DeviceRow deviceRow) {
        testingCodeSet = true;
        deviceRow.takeChangesAndSave();
        // Only a new device needs server work before a test: it is added with a progress dialog
        // and timeout. testingCodeSet keeps that add reply from reloading the list or closing the
        // wizard.
        if (deviceRow.adding) {
            showProgressDialog("Preparing Test ....");
            saveTimout = new Timer();
            saveTimout.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!cancel()) {
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(parent.getContext(), "Error preparing Code Set Test !", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                }
            }, 10000);

            deviceRow.addRow();
        }
    }

    /**
     * Ends the test mode that prepareDeviceTestCodeset began.
     */
    void cleanDeviceTestCodeset(final DeviceRow deviceRow) {
        testingCodeSet = false;
    }

    /**
     * Saves the given code set on the row and on the server, then sends one control command to the
     * device so the user can see whether it responds. The Cancel button of the test dialog later
     * restores the wizard's code set the same way.
     */
    void testCodeSet(final DeviceRow deviceRow, int codeset) {
        deviceRow.codeset = codeset;
        // Each try is written to the server before the command is sent, so the device is driven
        // with the code set being tried.
        deviceRow.editRow();
        String btnKey;
        String btnTitle;
        // valueOf throws IllegalArgumentException when device_type names no TypeDevice constant.
        // An ac device gets an off command and every other type gets volume up.
        if (Enums.TypeDevice.valueOf(deviceRow.device_type) == Enums.TypeDevice.ac) {
            btnKey = "off___";
            btnTitle = "AC OFF";
        } else {
            btnKey = "vol_up";
            btnTitle = "Volume UP";
        }
        // The command names the device by device_sys_id. The toast only confirms that it was sent,
        // not that the device reacted.
        JsonCommandClasses.DeviceControlCommand command = new JsonCommandClasses.DeviceControlCommand(Enums.TypeDevice.valueOf(deviceRow.device_type), deviceRow.device_sys_id, btnKey, null);
        ServerConnection.getInstance().send(command.jsonCommand);
        Toast.makeText(parent.getContext(), "'" + btnTitle + "' command sent.", Toast.LENGTH_SHORT).show();
    }
}
