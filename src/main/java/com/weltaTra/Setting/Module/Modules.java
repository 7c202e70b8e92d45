/*
 * Manages the module list screen of the settings view. It asks the server for protocols, security
 * hardware names, fresh module ids and the module list, parses each reply into shared maps and
 * arrays, and builds one touchable row per module. Tapping a row or the add button opens a
 * two-page edit dialog whose pickers cascade from module type to sub-type, then to connection
 * type, port and security hardware. Saving or deleting goes through a confirmation dialog and a
 * progress dialog with a ten-second timeout, and ends in the reply handlers, which reload the
 * list. The flags waiting and canceled decide which replies are acted on.
 */
package com.weltaTra.Setting.Module;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums.ModuleDB;
import com.weltaTra.Global.Enums.SubModuleDB;
import com.weltaTra.Global.Enums.TypeDB;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Map.Entry;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is bound to a SettingActivity. Its rows and moduleProtocols maps are rebuilt from
 * server replies and read by the dialogs, so a dialog opened before a reply arrives sees whatever
 * the last reply left.
 */
public class Modules {
    /**
     * requestSettingFromServer sets active, and the next setting reply clears it, so each request
     * builds the list at most once. waiting is true from showProgressDialog until
     * resetProgressDialog, and canceled is set by the progress dialog's Cancel button. The delete
     * and add/update reply handlers act only while waiting is true and canceled is false.
     */
    boolean active = false, canceled = false, waiting = false;
    /**
     * Names from the last secHardware reply, in reply order. It starts empty, so the security
     * picker and the default in changeConnectionType offer nothing until that reply arrives.
     */
    public String[] secHardware = new String[]{};
    /**
     * The single add/edit dialog. showDialogEditAdd will not open another while this one is
     * showing, and resetProgressDialog dismisses it.
     */
    Dialog editDialog;
    /**
     * Set in changeSubModuleType when the type is Air Condition with sub-type Virtual AC. The
     * confirm button then saves from the first page instead of moving on to a second one.
     */
    private boolean noSecondDialog;
    /**
     * The rSetting passed to showDialogEditAdd. When it equals "acs" in any case, a successful add
     * or update sends a zone controlModules request instead of the usual toast and reload.
     */
    String recallSetting;

    /**
     * Modules keyed by module_id, in reply order. A repeated id replaces the earlier row's value
     * but keeps that row's first position.
     */
    public LinkedHashMap<Integer, ModuleRow> rows = new LinkedHashMap<Integer, ModuleRow>();
    /**
     * Protocols keyed by protocol_key. changeModuleType looks up row.protocol_key here, so the key
     * must be present before an edit dialog opens.
     */
    public LinkedHashMap<String, ModuleProtocol> moduleProtocols = new LinkedHashMap<String, ModuleProtocol>();
    /**
     * Next free ids for each protocol key, taken from the newModuleID reply. changeModuleType
     * copies one of them into a row that is being added.
     */
    public String newControlKey = "", newHMMControlKey = "", newACKey = "", newSecurityKey = "", newToggleKey = "";

    SettingActivity parent;
    /**
     * Shared by every edit dialog. changeModuleType refills it with the sub-protocols of the
     * current protocol.
     */
    private ArrayAdapter<String> moduleSubTypeArrayAdapter;

    /**
     * Refilled by changeConnectionType with the connection types allowed for the current type and
     * sub-type.
     */
    ArrayAdapter<String> connectionTypeArrayAdapter;

    public Button btnSelect;
    /**
     * The owner must assign this before the first loadGUI, which makes it visible and binds its
     * listener.
     */
    public ImageButton btnAddNew;
    /**
     * Built once in the constructor and reused for every loading, saving and deleting wait.
     */
    Dialog progressDialog;
    /**
     * Holds whichever ten-second timeout was scheduled last, either by requestSettingFromServer or
     * by a confirmed save or delete in setupDialog. resetProgressDialog cancels it.
     */
    Timer saveTimout;


    /**
     * Prepares the reusable progress dialog and the two picker adapters. The adapters start empty
     * and are filled when an edit dialog runs changeModuleType.
     */
    public Modules(SettingActivity parent) {
        super();
        this.parent = parent;
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
        moduleSubTypeArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        connectionTypeArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
    }

    /**
     * Dispatches one query reply on its subModule. A setting reply rebuilds rows and, if a request
     * is pending, schedules loadGUI on the UI thread; newModuleID, secHardware and protocol
     * replies refresh their fields. A JSONException stops that reply after the entries already
     * parsed have been stored. In the setting case it also leaves active set, so no list is built
     * for that request.
     */
    public void OnSettingsCommandRecieved(DatabaseQueryCommand command) {
        try {
            if (command.subModule == SubModuleDB.setting) {
                // Clearing first means a module that is missing from the reply disappears from the
                // list.
                rows.clear();
                JSONArray rooms = new JSONArray(command.query);
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject o = rooms.optJSONObject(i);
                    ModuleRow r = new ModuleRow();
                    r.module_id = o.getInt("module_id");
                    r.module_name = o.getString("module_name");
                    r.protocol = o.getString("protocol");
                    // Each protocol value must contain a hyphen. "control-3" gives protocol_key
                    // "control" and protocol_id "3"; any text after a second hyphen is dropped.
                    r.protocol_key = r.protocol.split("-")[0];
                    r.protocol_id = r.protocol.split("-")[1];
                    r.ip = o.getString("ip");
                    r.port = o.getString("port");
                    r.sub_protocol = o.getString("sub_protocol");
                    // A sub_protocol of "GC Security&Panel A" splits into key "GC Security" and
                    // security hardware "Panel A". Without an ampersand the whole value is the key
                    // and the hardware is empty.
                    if (r.sub_protocol.contains("&")) {
                        r.sub_protocol_key = r.sub_protocol.split("&")[0];
                        r.sub_protocol_secHardware = r.sub_protocol.split("\\&")[1];
                    } else {
                        r.sub_protocol_key = r.sub_protocol;
                        r.sub_protocol_secHardware = "";
                    }

                    // For serial modules only the last character of port is kept, so a port of
                    // "P2" gives port_key "2"; the port must then be non-empty. Other connection
                    // types keep the whole port text.
                    if (r.ip.equalsIgnoreCase("Serial")) {
                        r.port_key = r.port.substring(r.port.length() - 1);
                    } else {
                        r.port_key = r.port;
                    }
                    // Only the text "connected", in any case, counts as online; every other status
                    // gets the off icon in loadGUI.
                    r.status = o.getString("status").equalsIgnoreCase("connected");
                    rows.put(r.module_id, r);
                }
                // Only a reply that answers a pending requestSettingFromServer builds the list,
                // and clearing active first stops a second setting reply from building it again.
                // The canceled check runs on the UI thread at build time, so a Cancel pressed in
                // between still prevents the build.
                if (active) {
                    active = false;
                    SettingActivity.runOnUI(new Runnable() {
                        public void run() {
                            if (!canceled) loadGUI();
                        }
                    });
                }
            } else if (command.subModule == SubModuleDB.newModuleID) {
                JSONArray rooms = new JSONArray(command.query);
                // Each element overwrites all five ids, so with several elements the last one
                // wins. An empty array leaves the previous ids in place.
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject o = rooms.optJSONObject(i);
                    newControlKey = o.getString("control_id");
                    newHMMControlKey = o.getString("hmm_id");
                    newACKey = o.getString("ac_id");
                    newSecurityKey = o.getString("security_id");
                    newToggleKey = o.getString("toggle_id");
                }
            } else if (command.subModule == SubModuleDB.secHardware) {
                JSONArray rooms = new JSONArray(command.query);
                // The array is replaced rather than appended to, and is sized to the reply.
                secHardware = new String[rooms.length()];
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject o = rooms.optJSONObject(i);
                    secHardware[i] = o.getString("hardware_name");
                }
            } else if (command.subModule == SubModuleDB.protocol) {
                // Cleared first, so protocols absent from the reply are dropped. If a protocol_key
                // repeats, the later entry is kept.
                moduleProtocols.clear();
                JSONArray rooms = new JSONArray(command.query);
                for (int i = 0; i < rooms.length(); i++) {
                    JSONObject o = rooms.optJSONObject(i);
                    ModuleProtocol r = new ModuleProtocol();
                    r.protocol_name = o.getString("protocol_name");
                    r.protocol_key = o.getString("protocol_key");
                    r.addSubProtocol(o.getJSONArray("subProtocol"));
                    moduleProtocols.put(r.protocol_key, r);
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles the server's answer to a delete, and drops it if the user canceled or nothing is
     * waiting. The value counts as success only when it parses as true in any case. Either way a
     * toast reports the result and the list is reloaded on the UI thread.
     */
    public void OnSettingsCommandRecieved(DatabaseDeleteCommand command) {
        if (canceled || !waiting) return;
        resetProgressDialog();
        final String finaltoastMessage = Boolean.parseBoolean(command.value) ? "Module has been deleted." : "Module delete error.";

        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                requestSettingFromServer();
            }
        });
    }

    /**
     * Handles the answer to an add or update. On success with recallSetting "acs" it sends a zone
     * controlModules request and returns, with no toast and no reload. Every other outcome shows a
     * matching toast and reloads the list; a type other than update or add leaves the toast text
     * empty but still reloads.
     */
    public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand command) {
        if (canceled || !waiting) return;
        resetProgressDialog();
        String toastMessage = "";
        if (command.type == TypeDB.update) {
            if (Boolean.parseBoolean(command.value.toString())) {
                if (recallSetting != null && recallSetting.equalsIgnoreCase("acs")) {
                    // The progress dialog was already reset above, so returning here leaves
                    // nothing waiting.
                    DatabaseGetCommand c = new DatabaseGetCommand(ModuleDB.zone, SubModuleDB.controlModules, null);
                    ServerConnection.getInstance().send(c.jsonCommand);
                    return;
                }
                toastMessage = "Module has been updated.";
            } else {
                toastMessage = "Module Update ERROR.";
            }
        } else if (command.type == TypeDB.add) {
            if (Boolean.parseBoolean(command.value.toString())) {
                if (recallSetting != null && recallSetting.equalsIgnoreCase("acs")) {
                    DatabaseGetCommand c = new DatabaseGetCommand(ModuleDB.zone, SubModuleDB.controlModules, null);
                    ServerConnection.getInstance().send(c.jsonCommand);
                    return;
                }
                toastMessage = "Module has been added..";
            } else {
                toastMessage = "Module Add ERROR.";
            }
        }
        final String finaltoastMessage = toastMessage;
        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                requestSettingFromServer();
            }
        });
    }

    /**
     * Starts a full reload; it clears the list views directly, and every caller shown runs it on
     * the UI thread. It sets active so the next setting reply builds the list, shows the progress
     * dialog and replaces any pending timeout with a new ten-second one. It then sends four get
     * requests.
     */
    public void requestSettingFromServer() {
        parent.layoutListOfButtons.removeAllViews();
        active = true;
        showProgressDialog("Loading...");
        // Cancelling the old timer first keeps an earlier timeout from firing in the middle of
        // this load.
        if (saveTimout != null) saveTimout.cancel();
        saveTimout = new Timer();
        // Fires after 10000 ms unless resetProgressDialog has cancelled the timer, which loadGUI
        // does. It closes the progress dialog, shows an error toast and sets the empty-list
        // background.
        saveTimout.schedule(new TimerTask() {
            public void run() {
                if (cancel()) return;
                SettingActivity.runOnUI(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                        parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                    }

                });
            }
        }, 10000);


        //get protocol
        DatabaseGetCommand cmd1 = new DatabaseGetCommand(ModuleDB.module, SubModuleDB.protocol, null);
        ServerConnection.getInstance().send(cmd1.jsonCommand);

        //get security hardware
        DatabaseGetCommand cmd2 = new DatabaseGetCommand(ModuleDB.module, SubModuleDB.secHardware, null);
        ServerConnection.getInstance().send(cmd2.jsonCommand);

        //get new module id
        DatabaseGetCommand cmd3 = new DatabaseGetCommand(ModuleDB.module, SubModuleDB.newModuleID, null);
        ServerConnection.getInstance().send(cmd3.jsonCommand);

        //get setting list
        DatabaseGetCommand cmd4 = new DatabaseGetCommand(ModuleDB.module, SubModuleDB.setting, null);
        // Sent last of the four, and only this reply leads to loadGUI. The earlier requests fill
        // moduleProtocols, secHardware and the new ids that the edit dialog reads, but nothing
        // here waits for their replies.
        ServerConnection.getInstance().send(cmd4.jsonCommand);
    }

    // show the background image when there are no modules
    void displayImageIfNoRowsFound() {
        // The size check runs inside the posted runnable, so it sees rows as they are when the UI
        // thread reaches it.
        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                if (rows.size() == 0)
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
            }
        });
    }

    // load the form once the program has been fully updated with the data from the server.
    void loadGUI() {
        // Cancels the load timeout, clears waiting, hides the progress dialog and closes any open
        // edit dialog before the rows are rebuilt.
        resetProgressDialog();
        displayImageIfNoRowsFound();
        // btnAddNew must already be assigned. Its listener is bound again on every load, replacing
        // the previous one.
        btnAddNew.setVisibility(View.VISIBLE);

        btnAddNew.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A new row starts with adding and changed both set. Cancelling it asks for
                    // confirmation, and saving it goes through addRow.
                    final ModuleRow row = new ModuleRow();
                    row.adding = true;
                    row.changed = true;
                    showDialogEditAdd(row, false, null);
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                // Returning false lets the button's own touch handling go on, so the UP event
                // still arrives after DOWN.
                return false;
            }
        });

        // These LayoutParams objects are shared by every row built below, and their sizes are raw
        // pixels. The gravity and margin assignments inside the loop give them the same values on
        // every pass.
        LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);
        LinearLayout.LayoutParams lp285_ww = new LinearLayout.LayoutParams(285, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp260_ww = new LinearLayout.LayoutParams(260, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp50_ww = new LinearLayout.LayoutParams(50, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams lp30_30 = new LinearLayout.LayoutParams(30, 30);
        LinearLayout.LayoutParams lp50_50 = new LinearLayout.LayoutParams(50, 50);
        LinearLayout.LayoutParams lp55_55 = new LinearLayout.LayoutParams(50, 50);

        // Builds one horizontal row per module, in rows order: name, type, id, status icon, edit
        // button and delete button. The views are stored on the ModuleRow so the listeners can
        // change their look later.
        for (Entry<Integer, ModuleRow> row : rows.entrySet()) {
            // A final copy of the entry, so the anonymous listeners below can capture it.
            final Entry<Integer, ModuleRow> moduleEntry = row;
            row.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            row.getValue().moduleName = new TextView(parent.getContext());
            row.getValue().moduleType = new TextView(parent.getContext());
            row.getValue().moduleID = new TextView(parent.getContext());
            row.getValue().btnStatus = new ImageButton(parent.getContext());
            row.getValue().btnEditModule = new ImageButton(parent.getContext());
            row.getValue().btnDeleteModule = new ImageButton(parent.getContext());

            lp285_ww.gravity = Gravity.CENTER;
            lp260_ww.gravity = Gravity.CENTER;
            lp50_ww.gravity = Gravity.CENTER;
            lp30_30.gravity = Gravity.CENTER;
            lp50_50.gravity = Gravity.CENTER;
            lp55_55.gravity = Gravity.CENTER;

            lparam.setMargins(0, 0, 0, 0);
            lp285_ww.setMargins(10, 0, 0, 0);
            lp30_30.setMargins(0, 0, 40, 0);
            lp50_50.setMargins(5, 5, 5, 5);
            lp55_55.setMargins(5, 5, 5, 5);

            row.getValue().linearLayoutSingleRow.setLayoutParams(lparam);
            row.getValue().moduleName.setTextColor(Color.WHITE);
            row.getValue().moduleType.setTextColor(Color.WHITE);
            row.getValue().moduleID.setTextColor(Color.WHITE);
            row.getValue().moduleName.setTextSize(18);
            row.getValue().moduleType.setTextSize(18);
            row.getValue().moduleID.setTextSize(18);

            row.getValue().moduleName.setText(row.getValue().module_name);
            // The type text comes from protocol_key_display, and the ID is the protocol_id split
            // out of the protocol value.
            row.getValue().moduleType.setText("Type: " + row.getValue().protocol_key_display());
            row.getValue().moduleID.setText("ID: " + row.getValue().protocol_id);
            if (row.getValue().status)
                row.getValue().btnStatus.setBackgroundResource(R.drawable.status_on);
            else
                row.getValue().btnStatus.setBackgroundResource(R.drawable.status_off);

            row.getValue().btnEditModule.setBackgroundResource(R.drawable.edit_row);
            row.getValue().btnDeleteModule.setBackgroundResource(R.drawable.delete_row);

            row.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            row.getValue().linearLayoutSingleRow.addView(row.getValue().moduleName, lp285_ww);
            row.getValue().linearLayoutSingleRow.addView(row.getValue().moduleType, lp260_ww);
            row.getValue().linearLayoutSingleRow.addView(row.getValue().moduleID, lp50_ww);
            row.getValue().linearLayoutSingleRow.addView(row.getValue().btnStatus, lp30_30);

            row.getValue().linearLayoutSingleRow.addView(row.getValue().btnEditModule, lp50_50);
            row.getValue().linearLayoutSingleRow.addView(row.getValue().btnDeleteModule, lp55_55);

            // Rows are attached only if the activity's list layout exists; otherwise they are
            // still built and wired.
            if (parent.layoutListOfButtons != null)
                parent.layoutListOfButtons.addView(row.getValue().linearLayoutSingleRow);

            row.getValue().btnEditModule.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        moduleEntry.getValue().btnEditModule.setBackgroundResource(R.drawable.edit_row);
                        // Editing an existing row clears adding, so a later save goes through
                        // editRow.
                        moduleEntry.getValue().adding = false;
                        showDialogEditAdd(moduleEntry.getValue(), false, null);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        moduleEntry.getValue().btnEditModule.setBackgroundResource(R.drawable.edit_row_tra);
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        moduleEntry.getValue().btnEditModule.setBackgroundResource(R.drawable.edit_row);
                    return false;
                }
            });
            // Tapping anywhere on the row also opens the edit dialog.
            row.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        moduleEntry.getValue().linearLayoutSingleRow.setSelected(false);
                        moduleEntry.getValue().adding = false;
                        showDialogEditAdd(moduleEntry.getValue(), false, null);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        moduleEntry.getValue().linearLayoutSingleRow.setSelected(true);
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        moduleEntry.getValue().linearLayoutSingleRow.setSelected(false);
                    // Returning true claims the gesture. A plain LinearLayout is not clickable by
                    // default, so without this the row would not receive the matching ACTION_UP.
                    return true;
                }
            });

            row.getValue().btnDeleteModule.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        moduleEntry.getValue().btnDeleteModule.setBackgroundResource(R.drawable.delete_row);
                        // Deletion is not sent at once; it waits for the confirmation dialog.
                        showDialogDeleteConfirmation(moduleEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        moduleEntry.getValue().btnDeleteModule.setBackgroundResource(R.drawable.delete_row_tra);
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        moduleEntry.getValue().btnDeleteModule.setBackgroundResource(R.drawable.delete_row);
                    return false;
                }
            });
        }
    }

    // Create the edit dialog boxes. They double as "Add" dialogs depending on row.adding
    public void showDialogEditAdd(final ModuleRow row, boolean disableTypeChange, String rSetting) {
        // Opening is refused while the edit dialog is showing, so a second tap cannot stack
        // dialogs or rebind the shared row fields.
        if (editDialog != null && editDialog.isShowing()) return;
        // Stored on every open, so a null rSetting clears any earlier "acs" request.
        this.recallSetting = rSetting;
        // The dialog's views are looked up and stored on the row, where the change methods and the
        // row's own save logic read them.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_module_popup);
        row.viewSwitcherContainer = (ViewSwitcher) editDialog.findViewById(R.id.viewSwitcherContainer);
        row.viewSwitcherOfMainModuleAndNetworkLayout = (ViewSwitcher) editDialog
                .findViewById(R.id.viewSwitcherOfMainModuleAndNetworkLayout);
        row.viewSwitcherOfSerialLayout = (ViewSwitcher) editDialog.findViewById(R.id.viewSwitcherOfSerialLayout);
        row.txtModuleNameTitle = (TextView) editDialog.findViewById(R.id.txtModuleNameTitle);
        row.btnBack = (ImageButton) editDialog.findViewById(R.id.btnBack);
        row.btnConfirmNext = (ImageButton) editDialog.findViewById(R.id.btnConfirmNext);
        row.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);

        row.txtModuleName = (EditText) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.txtModuleName);
        row.spinModuleType = (TextView) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.spinModuleType);
        row.txtModuleID = (EditText) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.txtModuleID);
        row.spinModuleSubType = (TextView) row.viewSwitcherOfMainModuleAndNetworkLayout
                .findViewById(R.id.spinModuleSubType);
        row.spinConnectionType = (TextView) row.viewSwitcherOfMainModuleAndNetworkLayout
                .findViewById(R.id.spinConnectionType);

        row.txtIP = (EditText) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.txtIP);
        row.txtPort = (EditText) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.txtPort);
        row.spinSecModule = (TextView) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.spinModule);
        row.rowSecModule = (LinearLayout) row.viewSwitcherOfMainModuleAndNetworkLayout.findViewById(R.id.rowSecModule);
        // Tools.editText_setIPFiler is applied to the IP field before any text is put into it.
        Tools.editText_setIPFiler(row.txtIP);

        row.spinPort = (TextView) row.viewSwitcherOfSerialLayout.findViewById(R.id.spinPort);

        // Every open starts on the first page, the main details held inside the main/network
        // switcher.
        row.viewSwitcherContainer.setDisplayedChild(0);
        row.viewSwitcherOfMainModuleAndNetworkLayout.setDisplayedChild(0);

        row.txtModuleNameTitle.setText(row.module_name);
        row.txtModuleName.setText(row.module_name);
        row.txtModuleID.setText(row.protocol_id);
        // The module id is greyed out and cannot be edited. For new rows, changeModuleType fills
        // it from the ids the server issued.
        row.txtModuleID.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
        row.txtModuleID.setEnabled(false);

        // Type names are listed in moduleProtocols order, and changeModuleType maps the picked
        // name back to its key.
        final ArrayAdapter<String> moduleTypeArrayAdapter = new ArrayAdapter<String>(parent.getContext(),
                R.layout.custom_textview);
        for (Entry<String, ModuleProtocol> item : this.moduleProtocols.entrySet()) {
            moduleTypeArrayAdapter.add(item.getValue().protocol_name);
        }

        // The enabled state set here is applied again at the end of this method, together with
        // disableTypeChange.
        if (!row.adding) {

            row.spinModuleType.setEnabled(false);
            row.spinModuleType.setTextColor(Color.LTGRAY);
        }

        row.spinModuleType.setText(row.protocol_key_display());
        // Each picker opens a fresh list dialog. Picking an item sets the text and runs the next
        // step of the cascade; here that is changeModuleType, which works out the sub-type and
        // connection choices again.
        row.spinModuleType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Dialog pDialog = new Dialog(parent.getContext());
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) pDialog.findViewById(R.id.txtTitle);
                ListView lv = (ListView) pDialog.findViewById(R.id.listview);
                txtTitle.setText("Module Types");
                lv.setAdapter(moduleTypeArrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
                        row.spinModuleType.setText(lv.getItemAtPosition(arg2).toString());
                        changeModuleType(row);
                        pDialog.dismiss();
                    }
                });
                pDialog.show();
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        });
        // The sub-type list uses the shared adapter, so it shows whatever changeModuleType loaded
        // last.
        row.spinModuleSubType.setText(row.sub_protocol_key);
        row.spinModuleSubType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Dialog pDialog = new Dialog(parent.getContext());
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) pDialog.findViewById(R.id.txtTitle);
                ListView lv = (ListView) pDialog.findViewById(R.id.listview);
                txtTitle.setText("Sub-Module Types");
                lv.setAdapter(moduleSubTypeArrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
                        row.spinModuleSubType.setText(lv.getItemAtPosition(arg2).toString());
                        changeSubModuleType(row);
                        pDialog.dismiss();
                    }
                });
                pDialog.show();
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        });

        // The stored ip doubles as the connection type. "Serial" and "Local" are kept as they are,
        // and any other value is treated as a network address.
        if (row.ip.equalsIgnoreCase("Serial")) {
            row.spinConnectionType.setText("Serial");
        } else if (row.ip.equalsIgnoreCase("Local")) {
            row.spinConnectionType.setText("Local");
        } else {
            row.spinConnectionType.setText("Network");
        }

        row.spinConnectionType.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Dialog pDialog = new Dialog(parent.getContext());
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) pDialog.findViewById(R.id.txtTitle);
                ListView lv = (ListView) pDialog.findViewById(R.id.listview);
                txtTitle.setText("Connection Types");
                lv.setAdapter(connectionTypeArrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int itemPos, long id) {
                        row.spinConnectionType.setText(lv.getItemAtPosition(itemPos).toString());
                        changeConnectionType(row);
                        pDialog.dismiss();
                    }
                });
                pDialog.show();
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        // The IP and port fields are only prefilled for non-serial rows; a serial row's port goes
        // to the serial port picker instead.
        if (!row.ip.equalsIgnoreCase("Serial")) {
            row.txtIP.setText(row.ip);
            row.txtPort.setText(row.port_key);

        }
        // Shows the hardware part of sub_protocol. It stays empty unless the stored value had an
        // ampersand.
        row.spinSecModule.setText(row.sub_protocol_secHardware);

        final ArrayAdapter<String> moduleOfNetworkLayoutArrayAdapter = new ArrayAdapter<String>(parent.getContext(),
                R.layout.custom_textview);
        // Built from secHardware as it is when the dialog opens; a later secHardware reply does
        // not update a dialog that is already open.
        for (int i = 0; i < secHardware.length; i++) {
            moduleOfNetworkLayoutArrayAdapter.add(secHardware[i]);
        }
        row.spinSecModule.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Dialog pDialog = new Dialog(parent.getContext());
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) pDialog.findViewById(R.id.txtTitle);
                ListView lv = (ListView) pDialog.findViewById(R.id.listview);
                txtTitle.setText("Security Module");
                lv.setAdapter(moduleOfNetworkLayoutArrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
                        row.spinSecModule.setText(lv.getItemAtPosition(arg2).toString());
                        pDialog.dismiss();
                    }
                });
                pDialog.show();
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        row.spinPort.setText(row.port_key);
        final ArrayAdapter<String> portOfSerialLayoutArrayAdapter = new ArrayAdapter<String>(parent.getContext(),
                R.layout.custom_textview);
        // The picker offers ports 1 to 4, while changeConnectionType accepts any integer from 0 to
        // 8 that is already in the field.
        for (int i = 1; i <= 4; i++) {
            portOfSerialLayoutArrayAdapter.add(String.valueOf(i));
        }
        row.spinPort.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Dialog pDialog = new Dialog(parent.getContext());
                pDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                pDialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) pDialog.findViewById(R.id.txtTitle);
                ListView lv = (ListView) pDialog.findViewById(R.id.listview);
                txtTitle.setText("Ports");

                lv.setAdapter(portOfSerialLayoutArrayAdapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View view, int arg2, long id) {
                        row.spinPort.setText(lv.getItemAtPosition(arg2).toString());
                        pDialog.dismiss();
                    }
                });
                pDialog.show();
                pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        row.btnConfirmNext.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (noSecondDialog) {
                        row.btnConfirmNext.setBackgroundResource(R.drawable.save);
                        if (row.changed)
                            showDialogOnSaveChanges(row);
                        else
                            editDialog.dismiss();
                    } else {
                        // True when the network page (outer 0, inner 1) or the serial page (outer
                        // 1, serial 0) is shown, which means the user is already past the first
                        // page.
                        if ((row.viewSwitcherContainer.getDisplayedChild() == 0
                                && row.viewSwitcherOfMainModuleAndNetworkLayout.getDisplayedChild() == 1)
                                || (row.viewSwitcherContainer.getDisplayedChild() == 1
                                && row.viewSwitcherOfSerialLayout.getDisplayedChild() == 0)) {
                            row.btnConfirmNext.setBackgroundResource(R.drawable.save);
                            if (row.changed)
                                showDialogOnSaveChanges(row);
                            else
                                editDialog.dismiss();
                        } else {
                            if (row.viewSwitcherOfMainModuleAndNetworkLayout.getDisplayedChild() == 1
                                    || row.viewSwitcherOfSerialLayout.getDisplayedChild() == 0)
                                row.btnConfirmNext.setBackgroundResource(R.drawable.save);
                            else
                                row.btnConfirmNext.setBackgroundResource(R.drawable.next);

                            // Only the text "Network" in any case leads to the network page;
                            // "Serial", "Local" and "N/A" all go to the serial page.
                            if (row.spinConnectionType.getText().toString().equalsIgnoreCase("Network")) {
                                row.viewSwitcherContainer.setDisplayedChild(0);
                                row.viewSwitcherOfMainModuleAndNetworkLayout.setDisplayedChild(1);
                            } else {
                                row.viewSwitcherContainer.setDisplayedChild(1);
                                row.viewSwitcherOfSerialLayout.setDisplayedChild(0);
                            }
                            // Back becomes visible only once a second page is shown.
                            row.btnBack.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The pressed-state icons follow the same save-or-next choice as the release
                    // branch.
                    if (noSecondDialog)
                        row.btnConfirmNext.setBackgroundResource(R.drawable.save_tra);
                    else {
                        if (row.viewSwitcherOfMainModuleAndNetworkLayout.getDisplayedChild() == 1
                                || row.viewSwitcherOfSerialLayout.getDisplayedChild() == 0) {
                            row.btnConfirmNext.setBackgroundResource(R.drawable.save_tra);
                        } else {
                            row.btnConfirmNext.setBackgroundResource(R.drawable.next_tra);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (noSecondDialog)
                        row.btnConfirmNext.setBackgroundResource(R.drawable.save);
                    else {
                        if (row.viewSwitcherOfMainModuleAndNetworkLayout.getDisplayedChild() == 1
                                || row.viewSwitcherOfSerialLayout.getDisplayedChild() == 0) {
                            row.btnConfirmNext.setBackgroundResource(R.drawable.save);
                        } else {
                            row.btnConfirmNext.setBackgroundResource(R.drawable.next);
                        }
                    }
                }
                return false;
            }
        });
        // Back returns to the first page, restores the Next icon and then hides itself.
        row.btnBack.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    row.btnConfirmNext.setBackgroundResource(R.drawable.next);
                    row.btnBack.setBackgroundResource(R.drawable.back);
                    row.viewSwitcherContainer.setDisplayedChild(0);
                    row.viewSwitcherOfMainModuleAndNetworkLayout.setDisplayedChild(0);
                    row.btnBack.setVisibility(View.INVISIBLE);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    row.btnBack.setBackgroundResource(R.drawable.back_tra);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    row.btnBack.setBackgroundResource(R.drawable.back);
                return false;
            }
        });
        // cancel event
        row.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    row.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);

                    // With unsaved changes the user is asked whether to discard them. A new row
                    // always counts as changed, because it starts with changed set.
                    if (row.changed) {
                        showDialogOnCancelChanges(row);
                    } else
                        editDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    row.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    row.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                return false;
            }
        });

        // Runs the cascade once before the text watchers are attached, so values it fills in or
        // corrects do not trigger them. Any correction it makes sets row.changed itself.
        this.changeModuleType(row);

        // From here on, any edit of a field, whether by typing or by a picker, marks the row
        // changed. The watchers stay on the row's views for as long as this dialog lives.
        row.txtModuleName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.spinPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.spinSecModule.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.txtPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.txtIP.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.spinConnectionType.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.spinModuleSubType.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });
        row.spinModuleType.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                row.changed = true;
            }
        });

        // Applied last, so it overrides the earlier disabling: the type picker is enabled only for
        // new rows, and only when disableTypeChange is false. The grey text set for existing rows
        // is not reverted.
        row.spinModuleType.setEnabled(!disableTypeChange && row.adding);

        // Outside taps are ignored, so the dialog can only be closed through its own buttons,
        // which run the changed checks.
        editDialog.show();
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * If the type name shown belongs to a protocol with a different key, the row adopts that key
     * and is marked changed. The method then reloads the sub-type choices, gives a new row the
     * next free id for its key, and continues with changeSubModuleType. row.protocol_key must be a
     * key of moduleProtocols, because its sub-protocol array is read without a check.
     */
    void changeModuleType(ModuleRow row) {
        for (Entry<String, ModuleProtocol> item : this.moduleProtocols.entrySet()) {
            if (row.spinModuleType.getText().toString().equalsIgnoreCase(item.getValue().protocol_name)
                    && !row.protocol_key.equalsIgnoreCase(item.getValue().protocol_key)) {
                row.protocol_key = item.getValue().protocol_key;
                row.changed = true;
            }
        }

        moduleSubTypeArrayAdapter.clear();
        for (int k = 0; k < moduleProtocols.get(row.protocol_key).subProtocol.length; k++) {
            moduleSubTypeArrayAdapter.add(moduleProtocols.get(row.protocol_key).subProtocol[k]);
        }

        // Only rows being added get a fresh id; for example, picking a type whose key is "ac"
        // copies newACKey. A key other than the five listed keeps the current protocol_id, and
        // existing rows keep their id.
        if (row.adding) {
            if (row.protocol_key.equalsIgnoreCase("hmm")) {
                row.protocol_id = newHMMControlKey;
            } else if (row.protocol_key.equalsIgnoreCase("ac")) {
                row.protocol_id = newACKey;
            } else if (row.protocol_key.equalsIgnoreCase("control")) {
                row.protocol_id = newControlKey;
            } else if (row.protocol_key.equalsIgnoreCase("security")) {
                row.protocol_id = newSecurityKey;
            } else if (row.protocol_key.equalsIgnoreCase("toggle")) {
                row.protocol_id = newToggleKey;
            }
            row.txtModuleID.setText(row.protocol_id);
        }

        changeSubModuleType(row);
    }

    /**
     * Decides the single-page flow. It then keeps the shown sub-type if it belongs to the current
     * protocol, compared without case, or else replaces it with that protocol's first sub-protocol
     * and marks the row changed. Either way it finishes with changeConnectionType.
     */
    void changeSubModuleType(ModuleRow row) {
        if (row.spinModuleType.getText().toString().equalsIgnoreCase("Air Condition")
                && row.spinModuleSubType.getText().toString().equalsIgnoreCase("Virtual AC")) {
            row.btnConfirmNext.setBackgroundResource(R.drawable.save);
            this.noSecondDialog = true;
        } else {
            row.btnConfirmNext.setBackgroundResource(R.drawable.next);
            this.noSecondDialog = false;
        }

        String def = "";
        for (Entry<String, ModuleProtocol> item : this.moduleProtocols.entrySet()) {
            if (row.protocol_key.equalsIgnoreCase(item.getValue().protocol_key)) {
                // The protocol's sub-protocol array must hold at least one entry for this default.
                def = item.getValue().subProtocol[0];
                for (int k = 0; k < item.getValue().subProtocol.length; k++) {
                    if (item.getValue().subProtocol[k]
                            .equalsIgnoreCase(row.spinModuleSubType.getText().toString())) {
                        changeConnectionType(row);
                        return;
                    }
                }
            }
        }

        // For example, moving a row from a protocol that lists "Serial-Device" to one that does
        // not replaces that text with the new protocol's first sub-protocol.
        row.spinModuleSubType.setText(def);
        row.changed = true;

        changeConnectionType(row);
    }

    /**
     * Rebuilds the connection-type choices from the protocol key and sub-type, then makes the
     * shown connection type, serial port and security hardware fit them.
     */
    void changeConnectionType(ModuleRow row) {
        connectionTypeArrayAdapter.clear();

        // Serial is offered for hmm and ac, for toggle unless the sub-type is Virtual AC, for
        // control only with Serial-Device, and for security only with the three sub-types listed.
        if (row.protocol_key.equalsIgnoreCase("hmm")
                || row.protocol_key.equalsIgnoreCase("ac")
                || (row.protocol_key.equalsIgnoreCase("toggle") && !row.spinModuleSubType.getText().toString()
                .equalsIgnoreCase("Virtual AC"))
                || (row.protocol_key.equalsIgnoreCase("control") && row.spinModuleSubType.getText().toString()
                .equalsIgnoreCase("Serial-Device"))
                || (row.protocol_key.equalsIgnoreCase("security")
                && (row.spinModuleSubType.getText().toString().equalsIgnoreCase("Numato Security GPIO")
                || row.spinModuleSubType.getText().toString().equalsIgnoreCase("Numato Security 2CH")
                || row.spinModuleSubType.getText().toString()
                .equalsIgnoreCase("Solace Security 2CH")))) {
            connectionTypeArrayAdapter.add("Serial");
        }

        // Network is offered for hmm, for ac unless the sub-type is Virtual AC, for control with
        // any sub-type, and for security with Vista-21iP or GC Security.
        if (row.protocol_key.equalsIgnoreCase("hmm") || (row.protocol_key.equalsIgnoreCase("ac") && !row.spinModuleSubType
                .getText().toString().equalsIgnoreCase("Virtual AC"))
                || row.protocol_key.equalsIgnoreCase("control")
                || (row.protocol_key.equalsIgnoreCase("security") && (row.spinModuleSubType.getText().toString()
                .equalsIgnoreCase("Vista-21iP")
                || row.spinModuleSubType.getText().toString().equalsIgnoreCase("GC Security")))) {
            connectionTypeArrayAdapter.add("Network");
        }

        // For example, ac with Virtual AC yields Serial then Local, because ac always gets Serial.
        // Control with any sub-type other than Serial-Device yields only Network.
        if (row.protocol_key.equalsIgnoreCase("ac") && row.spinModuleSubType.getText().toString()
                .equalsIgnoreCase("Virtual AC")) {
            connectionTypeArrayAdapter.add("Local");
        }

        // getPosition needs an exact match, case included. A value outside the list is replaced by
        // the first allowed type, or by "N/A" when none apply, such as security with a sub-type
        // that is in neither list.
        if (connectionTypeArrayAdapter.getPosition(row.spinConnectionType.getText().toString()) == -1) {
            if (connectionTypeArrayAdapter.getCount() > 0)
                row.spinConnectionType.setText(connectionTypeArrayAdapter.getItem(0));
            else
                row.spinConnectionType.setText("N/A");
            row.changed = true;
        }

        // A serial connection needs a whole number from 0 to 8 in the port picker, as
        // Tools.tryParseInt judges it. "9" or non-numeric text becomes "0", while "3" is kept.
        if (row.spinConnectionType.getText().toString().equalsIgnoreCase("Serial")) {
            if (Tools.tryParseInt(row.spinPort.getText().toString())) {
                int temp = Integer.parseInt(row.spinPort.getText().toString());
                if (temp < 0 || temp > 8) {
                    row.spinPort.setText("0");
                    row.changed = true;
                }
            } else {
                row.spinPort.setText("0");
                row.changed = true;
            }
        }

        // security module if
        if (row.protocol_key.equalsIgnoreCase("security")
                && row.spinModuleSubType.getText().toString().equalsIgnoreCase("GC Security")) {
            // The hardware row is shown only for security with GC Security. An empty choice takes
            // the first known hardware name, if there is one.
            row.rowSecModule.setVisibility(View.VISIBLE);
            if (row.spinSecModule.getText().toString().equalsIgnoreCase("") && secHardware.length > 0) {
                row.spinSecModule.setText(secHardware[0]);
                row.changed = true;
            }
        } else {
            // INVISIBLE rather than GONE, so the row keeps its space in the layout.
            row.rowSecModule.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each of the three confirmation builders only picks a layout and passes an action name;
     * setupDialog wires the buttons according to that name.
     */
    void showDialogDeleteConfirmation(final ModuleRow row) {
        Dialog deleteDialog;
        deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_room_confirmation);
        setupDialog("showDialogDelete", deleteDialog, row);
    }

    /**
     * Used when leaving a changed edit dialog. Its layout is the one that provides btnNoSave.
     */
    void showDialogOnCancelChanges(final ModuleRow row) {
        Dialog dialog;
        dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", dialog, row);
    }

    void showDialogOnSaveChanges(final ModuleRow row) {
        Dialog dialog;
        dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", dialog, row);
    }

    /**
     * Wires the confirmation buttons by action: the confirm button is btnDelete for
     * "showDialogDelete" and btnSave otherwise. Confirming starts a wait with a ten-second timeout
     * and calls the row's delete, add or edit method; the answers then reach the reply handlers
     * above.
     */
    void setupDialog(final String action, final Dialog dialog, final ModuleRow module) {
        // The three layouts have different buttons, so the lookup follows the action. btnNoSave
        // stays null for the delete and save dialogs.
        final Button btnNoSave = (action.equalsIgnoreCase("showDialogOnCancelChanges"))
                ? (Button) dialog.findViewById(R.id.btnNoSave)
                : null;
        final Button btnSave = (action.equalsIgnoreCase("showDialogDelete"))
                ? (Button) dialog.findViewById(R.id.btnDelete)
                : (Button) dialog.findViewById(R.id.btnSave);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        btnSave.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                    // For delete the wait always starts. For save it starts only if
                    // takeChangesAndSave returns true; on false the edit dialog stays open.
                    boolean result = false;
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        result = true;
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    } else {
                        result = module.takeChangesAndSave();
                        dialog.dismiss();
                        if (result) {
                            editDialog.dismiss();
                            showProgressDialog("Sending changes to server...");
                        }
                    }
                    // The timeout is scheduled before the row method is called, so it is in place
                    // before any reply can arrive. If it fires, the user is told nothing changed
                    // and the list reloads.
                    if (result) {
                        saveTimout = new Timer();
                        saveTimout.schedule(new TimerTask() {
                            public void run() {
                                if (cancel()) return;
                                resetProgressDialog();
                                SettingActivity.runOnUI(new Runnable() {
                                    public void run() {
                                        Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !",
                                                Toast.LENGTH_LONG).show();
                                        requestSettingFromServer();
                                    }
                                });
                            }
                        }, 10000);
                        if (action.equalsIgnoreCase("showDialogDelete")) {
                            module.deleteRow();
                        } else {
                            if (module.adding)
                                module.addRow();
                            else
                                module.editRow();
                        }
                    }
                    // Runs on every confirm tap, whether or not the save went through.
                    parent.changeApplyButtonBackgroundOnChanges(true);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                return false;
            }
        });

        // Cancel only closes the confirmation; the edit dialog underneath stays open.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                return false;
            }
        });

        // Discarding closes both dialogs. If the row was changed, the list is reloaded so the
        // in-memory row, whose key and id the cascade may have altered, is replaced from the
        // server.
        if (action.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave != null) {
            btnNoSave.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        dialog.dismiss();
                        editDialog.dismiss();
                        if (module.changed)
                            requestSettingFromServer();// reload from server to discard local changes
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        btnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                    return false;
                }
            });
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sets the flags before posting to the UI thread, so a reply that arrives before the dialog
     * appears is already accepted. On the UI thread it hides and shows again the single progress
     * dialog, with the new text and an indeterminate bar.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;
        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                progressDialog.dismiss();
                ProgressBar pb = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView progressMessage = (TextView) progressDialog.findViewById(R.id.textView2);
                progressMessage.setText(dialogText);
                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // Cancelling sets canceled, which makes the delete and add/update handlers
                        // and any pending list build ignore their replies. No request is
                        // withdrawn, as the toast says.
                        canceled = true;
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            public void run() {
                                Toast.makeText(parent.getContext(),
                                        "Action canceled but Server may continue to finish the action.",
                                        Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // Because the bar is indeterminate, the progress value set next is not shown.
                pb.setIndeterminate(true);
                pb.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
    }

    /**
     * Ends any wait: it clears waiting so later replies are ignored, stops the pending timeout and
     * closes the progress and edit dialogs. saveTimout must exist by then; in the paths shown a
     * timer is scheduled before requests are sent. purge drops the cancelled tasks from the
     * timer's queue.
     */
    private void resetProgressDialog() {
        waiting = false;
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        if (editDialog != null) editDialog.dismiss();
    }
}
