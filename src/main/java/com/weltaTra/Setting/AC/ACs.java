/*
 * Runs the AC zone settings screen: it asks the server for zones and control modules, rebuilds the
 * zone list from the replies, and drives the dialogs that add, edit and delete zones and their
 * control units. requestSettingFromServer shows a shared progress dialog, arms a ten-second timer
 * and sends five database queries. The zone-setting reply refills rows and, while the active flag
 * is set, posts loadGUI to the UI thread. Save and delete confirmations in setupDialog show the
 * same progress dialog, arm a new timer and hand the row to ACRow to send. The add/update and
 * delete replies toast the result and reload. The canceled and waiting flags and the timer in
 * saveTimout are the shared state that lets a reply, a timeout and the progress dialog's cancel
 * button exclude each other.
 */
package com.weltaTra.Setting.AC;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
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
 * Keeps the parsed zone data and module lists next to the Android views built for them. UI work
 * triggered by server replies or timers is posted through SettingActivity.runOnUI.
 */
public class ACs {
    /**
     * The single zone add/edit dialog. showDialogEditAdd will not open another while this one is
     * showing, and resetProgressDialog dismisses it, so a finished load or save also closes any
     * open edit.
     */
    Dialog editDialog;
    SettingActivity parent;
    /**
     * Zones keyed by zone_id, in server order. The map is cleared and refilled on every
     * zone-setting reply, so each reply replaces all ACRow objects held here with fresh ones from
     * the server.
     */
    public LinkedHashMap<Integer, ACRow> rows = new LinkedHashMap<>();
    /**
     * Entries whose control_module_type is "module" (compared ignoring case), keyed by name, so a
     * later entry with the same name overwrites an earlier one. Insertion order matters: adding a
     * zone or a control unit takes the first key as its default module.
     */
    public LinkedHashMap<String, ACControlModule> modules = new LinkedHashMap<>();
    /**
     * Same as modules but for entries typed "device". An entry with any other type ends up in
     * neither map.
     */
    public LinkedHashMap<String, ACControlModule> devices = new LinkedHashMap<>();
    public Button btnSelect;
    /**
     * Must be assigned before loadGUI runs, since loadGUI makes it visible and attaches the
     * add-zone listener without a null check.
     */
    public ImageButton btnAddNew;
    /**
     * Set by requestSettingFromServer and cleared by the next zone-setting reply. Only a reply
     * that finds it set rebuilds the list, so a later reply in the same cycle updates rows without
     * touching the views.
     */
    boolean active = false;
    /**
     * Ten-second timeout for the current load or save. It is replaced on each request and
     * cancelled by resetProgressDialog, which therefore needs it to be non-null.
     */
    Timer saveTimout;
    /**
     * Created once in the constructor and reused for loading, saving and deleting. Its text and
     * cancel listener are rewritten each time it is shown.
     */
    Dialog progressDialog;
    /**
     * Set when the user taps cancel in the progress dialog. It suppresses loadGUI, the
     * control-module refresh and the result toasts until the next showProgressDialog clears it.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog. Add/update and delete replies are
     * acted on only while it is true, so a reply that comes after a timeout or a cancel is
     * ignored.
     */
    boolean waiting = false;
    /**
     * The zone last opened in the edit dialog. A control-module reply uses it to reach and refresh
     * that zone's open control-unit dialog.
     */
    ACRow currentACRow;


    /**
     * Builds the title-less progress dialog up front from the parent's context. No request is made
     * until requestSettingFromServer is called.
     */
    public ACs(SettingActivity parent) {
        this.parent = parent;
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);

    }

    // receive setting from server
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand m) {
        // Handles query replies. Only the setting and controlModules sub-modules are processed
        // here; any other sub-module passes through untouched. A JSONException from a missing key
        // stops the loop, and because the map was cleared first, it is left holding only the
        // entries parsed so far.
        try {
            if (m.subModule == Enums.SubModuleDB.setting) {
                rows.clear();
                // m.query is JSON array text with one object per zone. Each object's unit_control
                // array is handed to ACRow.addUnitControl.
                JSONArray jsonArrayRow = new JSONArray(m.query);
                for (int i = 0; i < jsonArrayRow.length(); i++) {
                    JSONObject item = jsonArrayRow.optJSONObject(i);
                    ACRow row = new ACRow();
                    row.zone_id = item.getInt("zone_id");
                    row.zone_name = item.getString("zone_name");
                    row.zone_sys_id = item.getInt("zone_sys_id");
                    row.zone_thermostat_module_id = item.getInt("zone_thermostat_module_id");
                    row.zone_thermostat_module_name = item.getString("zone_thermostat_module_name");
                    JSONArray rowArray = item.getJSONArray("unit_control");
                    row.addUnitControl(rowArray);
                    // Keyed by zone_id, so two zones with the same id keep only the later object,
                    // which takes the earlier one's place in iteration order.
                    rows.put(row.zone_id, row);

                }
                // Clearing active first makes any further setting reply in the same cycle a
                // data-only update. loadGUI creates views, so it is posted to the UI thread, and
                // it is skipped there if the user cancelled the load in the meantime.
                if(active) {
                    active = false;
                    SettingActivity.runOnUI(new Runnable() {
                        public void run() {
                            if(!canceled)
                                loadGUI();
                        }
                    });
                }
            }else if (m.subModule == Enums.SubModuleDB.controlModules) {
                // Both lists are rebuilt from scratch on each reply. For example, items {4, "A",
                // "module"} and {7, "B", "Device"} give modules = {A→4} and devices = {B→7}.
                modules.clear();
                devices.clear();
                JSONArray jsonArrayRow = new JSONArray(m.query);
                for (int i = 0; i < jsonArrayRow.length(); i++) {
                    JSONObject item = jsonArrayRow.optJSONObject(i);

                    ACControlModule controlModule = new ACControlModule();
                    controlModule.control_module_id = item.getInt("control_module_id");
                    controlModule.control_module_name = item.getString("control_module_name");
                    if(item.getString("control_module_type").equalsIgnoreCase("module"))
                        modules.put(controlModule.control_module_name, controlModule);
                    else if(item.getString("control_module_type").equalsIgnoreCase("device"))
                        devices.put(controlModule.control_module_name, controlModule);
                }

                //refresh the module and device lists if the control unit edit dialog is open
                if(editDialog!=null && editDialog.isShowing())
                    if(currentACRow != null)
                        if(currentACRow.currentControlRow!=null)
                            if(currentACRow.currentControlRow.editDialog!=null)
                                if(currentACRow.currentControlRow.editDialog.isShowing())
                                    SettingActivity.runOnUI(new Runnable() {
                                        public void run() {
                                            // Refills both pickers of the open control-unit dialog
                                            // so it offers the fresh lists. The nested checks
                                            // above make sure every link, from editDialog down to
                                            // that dialog, is non-null and showing before this is
                                            // posted.
                                            if(!canceled) {
                                                currentACRow.currentControlRow.fillDeviceArrayAdapter();
                                                currentACRow.currentControlRow.fillModuleArrayAdapter();
                                            }
                                        }
                                    });

            }
        } catch (JSONException e) {
            // Parse errors are only printed. In the setting branch active then stays set and
            // loadGUI never runs, so what the user sees is the loading timeout firing.
            e.printStackTrace();
        }
    }

    //get result of delete
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand m){
        // Acts only while a save or delete is pending and was not cancelled. m.value goes through
        // Boolean.parseBoolean, so only "true" in any letter case counts as success; anything
        // else, including null, reports an error.
        if(!canceled && waiting) {
            resetProgressDialog();
            final String finaltoastMessage = (Boolean.parseBoolean(m.value)) ? "AC Zone has been deleted." : "AC Zone delete error.";
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    // Reloading from the server rebuilds the zone list so it reflects the deletion
                    // or its failure.
                    requestSettingFromServer();
                }
            });
        }
    }

    //get result of update Or add
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand m) {
        if(!canceled && waiting) {
            resetProgressDialog();
            // Picks the message from m.type and m.value. An update with "true" gives "AC Zone has
            // been updated.", and an add with "false" gives "AC Zone Add ERROR.". Any other type
            // gives an empty message that is still toasted.
            final String finaltoastMessage = (m.type == Enums.TypeDB.update) ? ((Boolean.parseBoolean(m.value.toString())) ? "AC Zone has been updated." : "AC Zone Update ERROR.") : (m.type == Enums.TypeDB.add) ? ((Boolean.parseBoolean(m.value.toString()) ? "AC Zone has been added.." : "AC Zone Add ERROR.")) : "";

            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    // The reload afterwards replaces rows with the server's copy, whether or not
                    // the save succeeded.
                    requestSettingFromServer();
                }
            });
        }
    }

    // request ac setting from server
    public void requestSettingFromServer(){

        // Removes the current zone strips at once so no stale views stay on screen while the reply
        // is awaited. loadGUI adds them back when the setting reply arrives.
        parent.layoutListOfButtons.removeAllViews();
        active=true;
        showProgressDialog("Loading...");
        saveTimout=new Timer();
        // If nothing has called resetProgressDialog within 10 s, the timer thread posts a
        // loading-error toast and shows the setting_solace background. cancel() returns false
        // inside a one-shot task's own run, so this block runs whenever the timer fires at all.
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                if (!cancel()) {
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }}, 10000);

        // Five queries go out in this order. Of their replies, this class's query handler
        // processes only controlModules and setting; the list is rebuilt when the setting reply
        // arrives.
        JsonCommandClasses.DatabaseGetCommand type = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.device, Enums.SubModuleDB.type, null);
        ServerConnection.getInstance().send(type.jsonCommand);

        JsonCommandClasses.DatabaseGetCommand protocol = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.module, Enums.SubModuleDB.protocol, null);
        ServerConnection.getInstance().send(protocol.jsonCommand);

        JsonCommandClasses.DatabaseGetCommand newModuleID = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.module, Enums.SubModuleDB.newModuleID, null);
        ServerConnection.getInstance().send(newModuleID.jsonCommand);

        // Its reply fills modules and devices, which the add buttons and the thermostat picker
        // depend on.
        JsonCommandClasses.DatabaseGetCommand controlUnitModules = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.controlModules, null);
        ServerConnection.getInstance().send(controlUnitModules.jsonCommand);

        // Sent last. Its reply triggers loadGUI while active is set.
        JsonCommandClasses.DatabaseGetCommand i = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(i.jsonCommand);

    }

    /**
     * The size check runs inside the posted runnable, so it sees rows as they are when the
     * runnable executes. An empty list gets the setting_solace background in place of zone strips.
     */
    void displayImageIfNoRowsFound(){
        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                if(rows.size()==0)
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
            }
        });
    }


    // generate rows and setup buttons listener
    void loadGUI(){
        // Closes the loading dialog, cancels the timeout and also dismisses any open edit dialog,
        // so no edit dialog stays bound to an ACRow that the reload has replaced.
        resetProgressDialog();
        displayImageIfNoRowsFound();
        btnAddNew.setVisibility(View.VISIBLE);
        // On release, starts a new zone only if at least one module exists, pre-selecting the
        // first module in insertion order as its thermostat. The row is flagged adding and
        // changed, so confirming it always goes through the save prompt and then addRow.
        btnAddNew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Reads the module map through ServerConnection's cached settings activity
                    // rather than through this object's own field.
                    if(ServerConnection.getInstance().cache.settingActivity.acs.modules.size()>0) {
                        ACRow acRow = new ACRow();
                        acRow.adding = true;
                        acRow.changed = true;
                        String firstACModule = ServerConnection.getInstance().cache.settingActivity.acs.modules.keySet().iterator().next();
                        ACControlModule controlModule = ServerConnection.getInstance().cache.settingActivity.acs.modules.get(firstACModule);
                        acRow.zone_thermostat_module_id  = controlModule.control_module_id;
                        acRow.zone_thermostat_module_name  = controlModule.control_module_name;
                        showDialogEditAdd(acRow);
                    }else{
                        Toast.makeText(parent.getContext(), "You need to add AC hardware module first.", Toast.LENGTH_LONG).show();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {

                }


                // Returning false leaves the ImageButton's own touch handling in place; because
                // the button is clickable, it keeps receiving the rest of the gesture, including
                // ACTION_UP.
                return false;
            }
        });



        // These params objects are created once and shared by every strip, so the gravity and
        // margins set inside the loop are identical for all rows. All sizes are raw pixels.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,70);
        LinearLayout.LayoutParams textViewParamsZoneName = new LinearLayout.LayoutParams(350,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams textViewParamsZoneID = new LinearLayout.LayoutParams(310,LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(50,50);
        LinearLayout.LayoutParams imageButtonDeleteParams = new LinearLayout.LayoutParams(50,50);

        // Builds one horizontal strip per zone in the map's iteration order: the name, "ID: " plus
        // zone_sys_id, an edit button and a delete button. For example, zone_sys_id 12 is shown as
        // "ID: 12".
        for (Map.Entry<Integer, ACRow> entry : rows.entrySet()) {

            //create layout, textview , button
            entry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            entry.getValue().acZoneName = new TextView(parent.getContext());
            entry.getValue().acZoneID = new TextView(parent.getContext());
            entry.getValue().btnEditACZone = new ImageButton(parent.getContext());
            entry.getValue().btnDeleteACZone = new ImageButton(parent.getContext());

            //layout params
            linearParams.gravity = Gravity.CENTER;
            textViewParamsZoneName.gravity = Gravity.CENTER;
            textViewParamsZoneID.gravity = Gravity.CENTER;
            imageButtonParams.gravity = Gravity.CENTER;
            imageButtonDeleteParams.gravity = Gravity.CENTER;

            linearParams.setMargins(0, 0, 0, 0);
            textViewParamsZoneName.setMargins(10, 0, 0, 0);
            imageButtonParams.setMargins(5, 5, 5, 5);
            imageButtonDeleteParams.setMargins(5, 5, 5, 5);

            //setup row
            entry.getValue().linearLayoutSingleRow.setLayoutParams(linearParams);
            entry.getValue().acZoneName.setTextColor(Color.WHITE);
            entry.getValue().acZoneID.setTextColor(Color.WHITE);
            entry.getValue().acZoneName.setTextSize(18);
            entry.getValue().acZoneID.setTextSize(18);
            entry.getValue().acZoneName.setText(entry.getValue().zone_name);
            entry.getValue().acZoneID.setText("ID: " + entry.getValue().zone_sys_id);
            entry.getValue().btnEditACZone.setBackgroundResource(R.drawable.edit_row);
            entry.getValue().btnDeleteACZone.setBackgroundResource(R.drawable.delete_row);
            entry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().acZoneName, textViewParamsZoneName);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().acZoneID, textViewParamsZoneID);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnEditACZone, imageButtonParams);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnDeleteACZone, imageButtonDeleteParams);


            //add row to layout of buttons
            if (parent.layoutListOfButtons != null) {
                parent.layoutListOfButtons.addView(entry.getValue().linearLayoutSingleRow);

            }

            //edit button listener
            entry.getValue().btnEditACZone.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Release opens the dialog in edit mode for this zone. The pressed image is
                    // swapped in on down and restored on up or cancel.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        entry.getValue().btnEditACZone.setBackgroundResource(R.drawable.edit_row);
                        entry.getValue().adding = false;
                        showDialogEditAdd(entry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        entry.getValue().btnEditACZone.setBackgroundResource(R.drawable.edit_row_tra);

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        entry.getValue().btnEditACZone.setBackgroundResource(R.drawable.edit_row);

                    return false;
                }
            });

            //row listener
            entry.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The strip returns true so it keeps receiving the gesture; a plain
                    // LinearLayout is not clickable and would otherwise not get ACTION_UP. Tapping
                    // anywhere on the strip edits the zone, just like the edit button.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        entry.getValue().linearLayoutSingleRow.setSelected(false);
                        entry.getValue().adding = false;
                        showDialogEditAdd(entry.getValue());

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        entry.getValue().linearLayoutSingleRow.setSelected(true);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        entry.getValue().linearLayoutSingleRow.setSelected(false);

                    return true;
                }
            });

            //delete button set up
            entry.getValue().btnDeleteACZone.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Release only opens the delete confirmation. Nothing is sent until that
                    // dialog's delete button is pressed.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        entry.getValue().btnDeleteACZone.setBackgroundResource(R.drawable.delete_row);
                        showDialogDeleteAC(entry.getValue());

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        entry.getValue().btnDeleteACZone.setBackgroundResource(R.drawable.delete_row_tra);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        entry.getValue().btnDeleteACZone.setBackgroundResource(R.drawable.delete_row);
                    return false;
                }
            });

        }
    }


    //dialog to edit ac
    void showDialogEditAdd(final ACRow acRow){
        // Only one zone edit dialog can be open at a time, so a second tap while it is showing is
        // ignored.
        if(editDialog !=null)
            if(editDialog.isShowing())
                return;


        // The popup's views are stored on acRow. scrollLayoutOfControlUnits, for example, is where
        // insertControlUnitRowToAC adds control-unit strips and showDialogDeleteControl removes
        // them.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_ac_popup);

        acRow.txtZoneNameTitle = (TextView)editDialog.findViewById(R.id.txtZoneNameTitle);
        acRow.txtZoneName = (EditText)editDialog.findViewById(R.id.txtZoneName);
        acRow.txtZoneID = (EditText)editDialog.findViewById(R.id.txtZoneID);
        acRow.txtZoneID.setImeOptions(EditorInfo.IME_ACTION_DONE);
        acRow.txtThermostat= (TextView)editDialog.findViewById(R.id.txtThermostat);
        acRow.btnAddControlUnit = (ImageButton)editDialog.findViewById(R.id.btnAddControlUnit);
        acRow.btnConfirm = (ImageButton)editDialog.findViewById(R.id.btnConfirm);
        acRow.btnCancel= (ImageButton)editDialog.findViewById(R.id.btnCancel);
        acRow.scrollLayoutOfControlUnits= (LinearLayout)editDialog.findViewById(R.id.scrollLayoutOfControlUnits);



        acRow.txtZoneNameTitle.setText(acRow.zone_name);
        // The thermostat picker lists module names as they are when the dialog opens. A later
        // control-module reply does not update this adapter.
        final ArrayAdapter acZoneArrayAdapter = new ArrayAdapter(parent.getContext(), R.layout.custom_textview);

        for(Map.Entry<String, ACControlModule> entry : modules.entrySet()) {
            acZoneArrayAdapter.add(entry.getValue().control_module_name);
        }

        acRow.txtThermostat.setText(acRow.zone_thermostat_module_name);
        acRow.txtThermostat.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each tap on the thermostat field opens a fresh list dialog. Choosing an item
                // only changes the displayed text, which fires the watcher below and marks the
                // zone changed.
                final Dialog listDialog = new Dialog(parent.getContext());
                listDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                listDialog.setContentView(R.layout.setting_list_menu);

                TextView txtTitle = (TextView) listDialog.findViewById(R.id.txtTitle);

                ListView listView = (ListView) listDialog.findViewById(R.id.listview);
                txtTitle.setText("Thermostat");
                listView.setAdapter(acZoneArrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        acRow.txtThermostat.setText(listView.getItemAtPosition(position).toString());
                        listDialog.dismiss();
                    }
                });

                listDialog.show();
                listDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });


        // The fields are filled before the watchers are attached, so loading the current values
        // does not set changed. Any later edit, including a thermostat pick, does set it.
        acRow.txtZoneName.setText(acRow.zone_name);
        acRow.txtZoneID.setText(String.valueOf(acRow.zone_sys_id));
        acRow.txtZoneName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                acRow.changed= true;
            }
        });
        acRow.txtZoneID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                acRow.changed= true;
            }
        });
        acRow.txtThermostat.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                acRow.changed= true;
            }
        });

        // Adds a strip for every existing control unit to the dialog's scroll layout before the
        // dialog is shown.
        controlUnitRowGenerator(acRow);

        acRow.btnAddControlUnit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    acRow.btnAddControlUnit.setImageResource(R.drawable.spinner_arrow_forward_focus);

                    // addNewControlToACZone is run through runOnUI. It needs at least one module,
                    // since it takes the first key of modules.
                    SettingActivity.runOnUI(new Runnable() {
                        public void run() {
                            addNewControlToACZone(acRow);
                        }
                    });
                    acRow.changed= true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    acRow.btnAddControlUnit.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    acRow.btnAddControlUnit.setImageResource(R.drawable.spinner_arrow_forward_focus);

                return false;
            }
        });
        //save
        acRow.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    acRow.btnConfirm.setBackgroundResource(R.drawable.save);
                        // Confirm with no changes just closes the dialog. With changes, the save
                        // prompt decides whether anything is sent.
                        if(acRow.changed) {
                            showDialogOnSaveChanges(acRow);
                        }else{
                            editDialog.dismiss();
                        }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    acRow.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    acRow.btnConfirm.setBackgroundResource(R.drawable.save);
                return false;
            }
        });
        //cancel
        acRow.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    acRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // Cancel with changes asks whether to save, discard or keep editing. Without
                    // changes it simply closes.
                    if(acRow.changed) {
                        showDialogOnCancelChanges(acRow);
                    }else{
                        editDialog.dismiss();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    acRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                }else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    acRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                return false;
            }
        });

        // Remembered so a later control-module reply can refresh this zone's open control-unit
        // dialog.
        currentACRow=acRow;
        editDialog.show();
        // Touching outside does not close the edit dialog, so edits are left only through the
        // confirm or cancel buttons.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    //generate control unit
    void controlUnitRowGenerator(final ACRow acRow){
        // Creates one strip per control unit, in list order, by delegating each one to
        // insertControlUnitRowToAC.
        for (final ControlRow c : acRow.unit_control) {
            insertControlUnitRowToAC(c, acRow);
        }
    }

    //add button clicked, step 1
    void addNewControlToACZone(final ACRow acRow){
        // A new control unit defaults to type "module" and the first module in insertion order.
        // modules must not be empty, because iterator().next() throws NoSuchElementException
        // otherwise. The unit is flagged adding and changed, made the zone's current control row
        // so module refreshes reach it, and its own dialog takes over from here.
        final ControlRow c = new ControlRow(acRow);
        c.unit_control_module_type = "module";
        String firstACModule =  modules.keySet().iterator().next();
        ACControlModule controlModule = modules.get(firstACModule);
        c.unit_control_module_id = controlModule.control_module_id;
        c.unit_control_module_name = controlModule.control_module_name;

        c.adding=true;
        c.changed=true;
        acRow.currentControlRow=c;
        c.showDialogEditControl();
    }

    //addNewControlToACZone step2
    public void insertControlUnitRowToAC(final ControlRow c,final ACRow acRow ) {

        // Both text views are 360 px wide. Only the name gets a left margin, and only the edit
        // button gets a right margin.
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(360,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams linearParams2 =
                new LinearLayout.LayoutParams(360,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams imageButtonParams = new LinearLayout.LayoutParams(50,50);
        LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(50,50);

        linearParams.setMargins(10, 0, 0, 0);
        imageButtonParams.setMargins(0, 0, 10, 0);

        linearParams.gravity = Gravity.CENTER;
        linearParams2.gravity = Gravity.CENTER;
        imageButtonParams.gravity=Gravity.CENTER;
        deleteButtonParams.gravity=Gravity.CENTER;

        //initialize buttons for unit control
        c.linearLayoutOfControlUnit =  new LinearLayout(parent.getContext());
        c.txtControlTypeRow = new TextView(parent.getContext());
        c.txtControlUnitName = new TextView(parent.getContext());
        c.btnEditControlRow = new ImageButton(parent.getContext());
        c.btnDeleteControlRow = new ImageButton(parent.getContext());

        c.txtControlTypeRow.setTextColor(Color.WHITE);
        c.txtControlUnitName.setTextColor(Color.WHITE);
        c.txtControlTypeRow.setTextSize(18);
        c.txtControlUnitName.setTextSize(18);
        // Maps the stored type to a label: "device" shows "Type: Infrared", "module" shows "Type:
        // Module", and anything else shows "Type: " with nothing after it. This comparison is
        // case-sensitive, unlike the equalsIgnoreCase used when modules are parsed.
        String unitType = (c.unit_control_module_type.equals("device"))? "Infrared" : (c.unit_control_module_type.equals("module")) ? "Module": "";
        c.txtControlTypeRow.setText("Type: " +unitType);
        c.txtControlUnitName.setText(String.valueOf(c.unit_control_module_name));
        c.btnEditControlRow.setBackgroundResource(R.drawable.edit_row);
        c.btnDeleteControlRow.setBackgroundResource(R.drawable.delete_row);
        //add all to linear layout
        c.linearLayoutOfControlUnit.setBackgroundResource(R.drawable.a_drawable_button_drawable);
        c.linearLayoutOfControlUnit.setOrientation(LinearLayout.HORIZONTAL);
        c.linearLayoutOfControlUnit.addView(c.txtControlUnitName, linearParams);
        c.linearLayoutOfControlUnit.addView(c.txtControlTypeRow, linearParams2);
        c.linearLayoutOfControlUnit.addView(c.btnEditControlRow, imageButtonParams);
        c.linearLayoutOfControlUnit.addView(c.btnDeleteControlRow, deleteButtonParams);
        //add to the control units layout of the edit dialog
        acRow.scrollLayoutOfControlUnits.addView(c.linearLayoutOfControlUnit);

        //set listener for row
        c.linearLayoutOfControlUnit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Tapping the strip or its edit button makes this unit the zone's current control
                // row before its dialog opens, so module-list refreshes reach the right dialog.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    c.linearLayoutOfControlUnit.setSelected(false);

                    acRow.currentControlRow=c;
                    c.showDialogEditControl();


                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    c.linearLayoutOfControlUnit.setSelected(true);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    c.linearLayoutOfControlUnit.setSelected(false);

                return true;
            }
        });

        //btnEditControlRow edit button listener
        c.btnEditControlRow.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    c.btnEditControlRow.setBackgroundResource(R.drawable.edit_row);

                    acRow.currentControlRow=c;
                    c.showDialogEditControl();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    c.btnEditControlRow.setBackgroundResource(R.drawable.edit_row_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    c.btnEditControlRow.setBackgroundResource(R.drawable.edit_row);

                // Returns true like the strip, so this listener consumes the whole gesture itself.
                return true;
            }
        });
        //btnDeleteControlRow delete
        c.btnDeleteControlRow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Release opens a confirmation first. The strip is removed only if that dialog's
                // delete button is pressed.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogDeleteControl(c, acRow);
                    c.btnDeleteControlRow.setBackgroundResource(R.drawable.delete_row);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    c.btnDeleteControlRow.setBackgroundResource(R.drawable.delete_row_tra);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    c.btnDeleteControlRow.setBackgroundResource(R.drawable.delete_row);
                return false;
            }
        });
    }


    //show dialog delete AC
    void showDialogDeleteAC(final ACRow ac){

        // The three zone-level confirmations differ only in their layout and in the type string
        // that setupDialog uses to pick buttons and actions.
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);

        setupDialog("showDialogDelete",dialog,ac);
    }

    //show dialog cancel
    void showDialogOnCancelChanges(final ACRow ac){

        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);

        setupDialog("showDialogOnCancelChanges",dialog,ac);
    }
    //show dialog save
    void showDialogOnSaveChanges(final ACRow ac){
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);

        setupDialog("showDialogOnSaveChanges",dialog,ac);
    }
    //setup for three dialogs
    void setupDialog(final String type, final Dialog dialog, final ACRow ac){

        // Only the cancel-changes layout has a "don't save" button. The delete layout names its
        // confirm button btnDelete; the other two use btnSave.
        Button btnNoSave = null;
        if (type.equalsIgnoreCase("showDialogOnCancelChanges"))
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);

        Button btnSave =  (type.equalsIgnoreCase("showDialogDelete")) ? (Button) dialog.findViewById(R.id.btnDelete) : (Button) dialog.findViewById(R.id.btnSave);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);



        btnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Confirming a delete always sends. Confirming a save sends only when
                // takeChangesAndSave reports something to send, and only then is the edit dialog
                // closed and progress shown. The same path also runs for the save button of the
                // cancel-changes prompt.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                    boolean toSendToServer = false;
                    if(type.equalsIgnoreCase("showDialogDelete")) {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                        toSendToServer=true;
                    }else {
                        toSendToServer = ac.takeChangesAndSave();
                        dialog.dismiss();

                   // if the zone was changed then send to server and show progress dialog
                    if (toSendToServer) {
                        editDialog.dismiss();
                        showProgressDialog("Sending changes to server...");
                    }
                    }

                    // showProgressDialog has already set waiting, so arming the timer before
                    // sending lets whichever comes first, the reply or the 10 s timeout, call
                    // resetProgressDialog and shut out the other. On timeout the user is told
                    // nothing changed and the zones are reloaded.
                    if (toSendToServer) {
                        saveTimout=new Timer();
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
                            }}, 10000);
                        // A delete goes out through deleteRow. Otherwise the adding flag chooses
                        // addRow for a new zone and editRow for an existing one.
                        if(type.equalsIgnoreCase("showDialogDelete")) {
                            ac.deleteRow();

                        }else {
                            if (ac.adding) {
                                ac.addRow();
                            } else {
                                ac.editRow();
                            }
                        }
                    }
                    // Runs after every confirm tap, even when nothing was sent.
                    parent.changeApplyButtonBackgroundOnChanges(true);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);

                return false;
            }
        });

        // Closes only this confirmation. The edit dialog stays open with its changes intact.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);

                return false;
            }
        });

        // Discard path: closes both dialogs and, if the zone was changed, reloads from the server
        // so rows again match what is stored there.
        if( type.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave!=null) {
            final Button finalBtnNoSave = btnNoSave;
            btnNoSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        dialog.dismiss();
                        editDialog.dismiss();
                        if (ac.changed)//if has no changes, then it will not send query to server
                            requestSettingFromServer();

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);

                    return false;
                }
            });
        }

        // Shown only after all listeners are attached. Touching outside does not dismiss it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //show dialog delete control unit
    void showDialogDeleteControl(final ControlRow c,  final ACRow ac){

        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);

        // Reuses the zone delete layout and only rewrites its question text for a control unit.
        TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);
        Button btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        txtQuestion.setText("Are you sure you want to delete this Control Unit?");


        btnDelete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                    // Removes the strip at once. In the list, a unit whose edit value is already 3
                    // is dropped; otherwise its edit becomes 3 and it stays in unit_control. The
                    // zone is marked changed, so confirming or cancelling the edit dialog
                    // afterwards goes through its prompts.
                    ac.scrollLayoutOfControlUnits.removeView(c.linearLayoutOfControlUnit);

                    if (c.edit == 3)
                        ac.unit_control.remove(c);
                    else
                        c.edit = 3;
                    ac.changed = true;
                    // Passes the zone's changed flag, which is always true at this point, so the
                    // apply button shows pending changes.
                    parent.changeApplyButtonBackgroundOnChanges(ac.changed);
                    dialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnDelete.setBackgroundResource(R.drawable.button_left_focus_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);

                return false;
            }
        });

        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    // Cancel only closes this prompt and leaves the control unit untouched.
                    dialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);

                return false;
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The flags are set on the calling thread right away, before the dialog is built, so a reply
     * arriving meanwhile is already accepted. The view work is posted to the UI thread.
     */
    void showProgressDialog(final String dialogText){
        canceled = false;
        waiting=true;
        SettingActivity.runOnUI(new Runnable() {
            public void run() {

                // Dismissing first means that calling this while the dialog is already up just
                // refreshes its text and cancel listener.
                progressDialog.dismiss();
                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView textView = (TextView) progressDialog.findViewById(R.id.textView2);
                textView.setText(dialogText);
                Button btnCancel =  (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel abandons the operation locally: the timer is stopped, the dialogs
                        // close and later replies are ignored, but nothing is sent to the server
                        // to stop the request.
                        canceled = true;
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            public void run() {
                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // In indeterminate mode the bar animates continuously, so the progress value set
                // next has no visible effect.
                progressBar.setIndeterminate(true);
                progressBar.setProgress(50);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });


    }

    /**
     * Ends the pending operation: it clears waiting, stops the timeout, and closes both the
     * progress and edit dialogs. saveTimout must already be assigned. A cancelled Timer cannot
     * schedule again, which is why each request creates a new one.
     */
    private void resetProgressDialog(){
        waiting = false;
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        if(editDialog!=null)
            editDialog.dismiss();
    }
}
