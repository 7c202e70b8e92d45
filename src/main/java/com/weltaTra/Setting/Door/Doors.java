/*
 * Drives the door settings screen: it asks the server for the door list and the control-module
 * catalogue, rebuilds in-memory maps from the JSON replies, draws one row per door with edit and
 * delete buttons, and runs the add/edit, confirmation and progress dialogs.
 * requestSettingFromServer sends both queries and arms a 10-second timeout, and the setting reply
 * triggers loadGUI only while the active flag is set. Saves and deletes show a progress dialog,
 * arm a timeout, then hand off to DoorRow. The add/update and delete replies are acted on only
 * while waiting is true and canceled is false, and each one ends by reloading the list.
 */
package com.weltaTra.Setting.Door;

import android.app.Dialog;
import android.graphics.Color;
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

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums.ModuleDB;
import com.weltaTra.Global.Enums.SubModuleDB;
import com.weltaTra.Global.Enums.TypeDB;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Setting.ControlModule;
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
 * Holds the door list and the dialog state for one settings screen; its flags are read and written
 * by network reply handlers, timer threads and UI callbacks.
 */
public class Doors {

    /**
     * Must be assigned before loadGUI runs, which makes it visible and attaches its touch
     * listener.
     */
    public ImageButton btnAddNew;
    public Button btnSelect;
    /**
     * Rebuilt from scratch on each setting reply; LinkedHashMap keeps the server's row order, so
     * rows are drawn in that order.
     */
    public LinkedHashMap<Integer, DoorRow> rows = new LinkedHashMap<Integer, DoorRow>();// Key is door_id
    /**
     * Keyed by control_module_name, so two modules with the same name leave only the later one;
     * the add button refuses to open the editor while this is empty.
     */
    public LinkedHashMap<String, ControlModule> controlModules = new LinkedHashMap<>();// key is name
    SettingActivity parent;
    /**
     * Set by requestSettingFromServer and cleared by the next setting reply, so only a reply that
     * was asked for rebuilds the list.
     */
    boolean active = false;
    /**
     * Set by the progress dialog's cancel button; while true, replies neither rebuild the list nor
     * show result toasts. showProgressDialog clears it again.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog; add, update and delete replies are
     * ignored unless it is set.
     */
    boolean waiting = false;
    /**
     * Created once in the constructor and reused for every load, save and delete.
     */
    Dialog progressDialog;
    /**
     * Latest add/edit dialog; replaced each time showDialogAddEditDoor runs and dismissed by
     * resetProgressDialog.
     */
    Dialog editDialog;
    /**
     * Timeout for the current operation; resetProgressDialog cancels it when a reply arrives, and
     * each new request or save replaces it with a new Timer.
     */
    Timer saveTimout;

    /**
     * Only the progress dialog is built here; the door list stays empty until
     * requestSettingFromServer gets a reply.
     */
    public Doors(SettingActivity parent) {
        this.parent = parent;
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Shares this object's lock with loadGUI and showDialogAddEditDoor, so rows is not rebuilt
     * while loadGUI iterates it. Only setting and controlModules replies are handled; other
     * sub-modules fall through untouched.
     */
    public synchronized void OnSettingsCommandRecieved(DatabaseQueryCommand command) {
        try {
            if (command.subModule == SubModuleDB.setting) {
                // Cleared before parsing, so a door removed on the server disappears here. If a
                // field is missing, getInt or getString throws, the catch below stops parsing,
                // rows keeps only the doors read so far, and active stays true.
                rows.clear();
                JSONArray jsonrows = new JSONArray(command.query);
                JSONObject row;
                for (int i = 0; i < jsonrows.length(); i++) {
                    row = jsonrows.optJSONObject(i);
                    DoorRow tmpDoorRow = new DoorRow();
                    tmpDoorRow.door_id = row.getInt("door_id");
                    tmpDoorRow.door_name = row.getString("door_name");
                    tmpDoorRow.door_sys_id = row.getInt("door_sys_id");
                    tmpDoorRow.control_module = row.getString("control_module");
                    tmpDoorRow.control_module_name = row.getString("control_module_name");
                    tmpDoorRow.module_protocol = row.getString("module_protocol");
                    tmpDoorRow.hardware_module = row.getInt("hardware_module");
                    tmpDoorRow.hardware_port = row.getInt("hardware_port");
                    tmpDoorRow.delay = row.getInt("delay");
                    // Example: two objects with door_id 3 leave a single entry holding the second
                    // object's values, at the position where the first was inserted.
                    this.rows.put(tmpDoorRow.door_id, tmpDoorRow);
                }
                // Clearing active before the redraw means a later setting reply that was not
                // requested only refreshes the map and draws nothing.
                if (active) {
                    active = false;
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // Checked when the runnable actually runs on the UI thread, so a
                            // cancel pressed in between still suppresses the redraw.
                            if (!canceled) {
                                loadGUI();
                            }
                        }
                    });

                }
            } else if (command.subModule == SubModuleDB.controlModules) {

                // Replaced wholesale like rows; the entries come from the controlModules query
                // sent with the door argument.
                controlModules.clear();
                JSONArray jsonrows = new JSONArray(command.query);
                JSONObject row;
                for (int i = 0; i < jsonrows.length(); i++) {
                    row = jsonrows.optJSONObject(i);
                    ControlModule tmpControlModule = new ControlModule();
                    tmpControlModule.control_module_name = row.getString("control_module_name");
                    tmpControlModule.control_module = row.getString("control_module");
                    // Each module carries its own list of protocols, read from its moduleProtocol
                    // array.
                    tmpControlModule.addModuleProtocols(row.getJSONArray("moduleProtocol"));
                    this.controlModules.put(tmpControlModule.control_module_name, tmpControlModule);
                }
            }


        } catch (JSONException e) {
            // Parse errors are only printed; since the timeout is not cancelled, the loading
            // timeout then reports the failure if no later reply gets through.
            e.printStackTrace();
        }
    }

    /**
     * Handles the server's answer to a delete, and only while a wait is pending and not canceled.
     * command.value goes through Boolean.parseBoolean, so only the text true in any letter case
     * counts as success; anything else, including null, reports an error.
     */
    public void OnSettingsCommandRecieved(DatabaseDeleteCommand command) {
        if (!canceled) {
            if (waiting) {
                // Stops the delete timeout before it can report a failure and clears waiting, so a
                // duplicate reply is ignored.
                resetProgressDialog();
                final String finaltoastMessage = Boolean.parseBoolean(command.value) ? "Door has been deleted." : "Door delete error.";
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                        // Reloads the list in both outcomes so the screen shows what the server
                        // now holds.
                        requestSettingFromServer();
                    }
                });
            }
        }
    }

    /**
     * Same flow as the delete reply, but the message depends on command.type: update and add each
     * pick a success or error text from value, and any other type gives an empty toast. Example:
     * type add with value true shows the added message.
     */
    public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand command) {
        if (!canceled) {
            if (waiting) {
                resetProgressDialog();
                final String finaltoastMessage = command.type == TypeDB.update ? (Boolean.parseBoolean(command.value.toString()) ? "Door has been updated." : "Door Update ERROR.") : command.type == TypeDB.add ? (Boolean.parseBoolean(command.value.toString()) ? "Door has been added.." : "Door Add ERROR.") : "";
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                        requestSettingFromServer();
                    }
                });
            }
        }
    }

    /**
     * Clears the visible rows, sets active so the next setting reply redraws, shows the loading
     * dialog, arms a 10-second timeout, then sends the control-module query followed by the door
     * query.
     */
    public void requestSettingFromServer() {
        parent.layoutListOfButtons.removeAllViews();
        // Set before the queries go out, so the reply cannot arrive before the flag it depends on.
        active = true;
        showProgressDialog("Loading...");
        // AutoCancel the Progress Dialog after 10 seconds
        saveTimout = new Timer();
        // Captured locally because saveTimout may be replaced by a later request, while this task
        // must stop its own timer.
        final Timer loadTimer = saveTimout;
        saveTimout.schedule(new TimerTask() {

            @Override
            public void run() {
                // cancel() here is the TimerTask's own method. A reply within 10 seconds cancels
                // the whole timer through resetProgressDialog, so this body is reached only when
                // no reply arrived in time.
                if (!cancel()) {
                    // Ends this timer's background thread after its single use.
                    loadTimer.cancel();
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                            // Shows the empty-list placeholder, since nothing was loaded.
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }
        }, 10000);


        // get Control Modules Dictionary
        DatabaseGetCommand tmpDGC = new DatabaseGetCommand(ModuleDB.device, SubModuleDB.controlModules, "door");
        // The add button checks controlModules when it is pressed, not here, so the order in which
        // these two replies arrive does not matter to it.
        ServerConnection.getInstance().send(tmpDGC.jsonCommand);

        // get doors
        DatabaseGetCommand getDoorsCommand = new DatabaseGetCommand(ModuleDB.door, SubModuleDB.setting, null);
        // Its reply arrives in OnSettingsCommandRecieved with subModule setting and fills rows.
        ServerConnection.getInstance().send(getDoorsCommand.jsonCommand);


    }

    /**
     * Shows the placeholder image when there are no doors; resource 0 removes any background. The
     * work is posted to the UI thread, so this can be called from any thread.
     */
    void displayImageIfNoRowsFound() {
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (rows.size() == 0) {
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                } else {
                    parent.layoutListOfButtons.setBackgroundResource(0);
                }
            }
        });
    }

    /**
     * Runs on the UI thread. Builds fresh row views for every door, replacing the views stored in
     * each DoorRow, and attaches the edit, delete and row-tap handlers. resetProgressDialog first
     * stops the loading timeout and closes any open editor.
     */
    synchronized void loadGUI() {
        resetProgressDialog();
        displayImageIfNoRowsFound();
        btnAddNew.setVisibility(View.VISIBLE);
        btnAddNew.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    // With no control module there is nothing to pick in the editor, so the user
                    // is told to add one first.
                    if (controlModules.size() > 0) {

                        DoorRow tmpDoorRow = new DoorRow();
                        tmpDoorRow.adding = true;
                        // Marked changed up front so confirming a new door always goes through the
                        // save confirmation, even with no edits.
                        tmpDoorRow.changed = true;
                        showDialogAddEditDoor(tmpDoorRow);

                    } else {
                        Toast.makeText(parent.getContext(), "You need to add Relay hardware module first.", Toast.LENGTH_LONG).show();
                    }


                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }


                // Returning false leaves the button's own touch handling running, so it still
                // receives the rest of the gesture.
                return false;
            }
        });


        // Sizes are raw pixels: each row is 70 high, the name 660 wide, and each icon 50 by 50.
        LinearLayout.LayoutParams button_layout_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        LinearLayout.LayoutParams txt_layout_params = new LinearLayout.LayoutParams(660, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams delete_layout_params = new LinearLayout.LayoutParams(50, 50);
        LinearLayout.LayoutParams edit_layout_params = new LinearLayout.LayoutParams(50, 50);

        // The layout params objects are shared by all rows; setting the same values on each pass
        // leaves them identical.
        for (final Entry<Integer, DoorRow> doorEntry : rows.entrySet()) {
            doorEntry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            doorEntry.getValue().txtDoorName = new TextView(parent.getContext());
            doorEntry.getValue().btnDoorDeleteButton = new ImageButton(parent.getContext());
            doorEntry.getValue().btnDoorEditButton = new ImageButton(parent.getContext());


            txt_layout_params.gravity = Gravity.CENTER;
            delete_layout_params.gravity = Gravity.CENTER;
            edit_layout_params.gravity = Gravity.CENTER;

            button_layout_params.setMargins(0, 0, 0, 0);
            txt_layout_params.setMargins(10, 0, 0, 0);
            delete_layout_params.setMargins(5, 5, 5, 5);
            edit_layout_params.setMargins(5, 5, 5, 5);
            // Adding all this to the List View
            doorEntry.getValue().linearLayoutSingleRow.setLayoutParams(button_layout_params);
            doorEntry.getValue().txtDoorName.setTextColor(Color.WHITE);
            doorEntry.getValue().txtDoorName.setTextSize(18.0f);
            doorEntry.getValue().txtDoorName.setText(doorEntry.getValue().door_name);
            doorEntry.getValue().btnDoorDeleteButton.setBackgroundResource(R.drawable.delete_row);
            doorEntry.getValue().btnDoorEditButton.setBackgroundResource(R.drawable.edit_row);
            doorEntry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);

            doorEntry.getValue().linearLayoutSingleRow.addView(doorEntry.getValue().txtDoorName, txt_layout_params);
            doorEntry.getValue().linearLayoutSingleRow.addView(doorEntry.getValue().btnDoorEditButton, edit_layout_params);
            doorEntry.getValue().linearLayoutSingleRow.addView(doorEntry.getValue().btnDoorDeleteButton, delete_layout_params);


            // Rows are still built when the list container is null, but nothing is shown.
            if (parent.layoutListOfButtons != null) {
                parent.layoutListOfButtons.addView(doorEntry.getValue().linearLayoutSingleRow);
            }

            // Display Edit Dialog
            doorEntry.getValue().btnDoorEditButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        doorEntry.getValue().btnDoorEditButton.setBackgroundResource(R.drawable.edit_row);
                        // Cleared so the save flow calls editRow instead of addRow for an existing
                        // door.
                        doorEntry.getValue().adding = false;
                        showDialogAddEditDoor(doorEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        doorEntry.getValue().btnDoorEditButton.setBackgroundResource(R.drawable.edit_row_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        doorEntry.getValue().btnDoorEditButton.setBackgroundResource(R.drawable.edit_row);
                    }

                    return false;
                }
            });

            doorEntry.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        doorEntry.getValue().linearLayoutSingleRow.setSelected(false);

                        doorEntry.getValue().adding = false;
                        showDialogAddEditDoor(doorEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        doorEntry.getValue().linearLayoutSingleRow.setSelected(true);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        doorEntry.getValue().linearLayoutSingleRow.setSelected(false);
                    }

                    // Returns true because a plain LinearLayout is not clickable: returning false
                    // on ACTION_DOWN would stop the later events, and ACTION_UP would never
                    // arrive.
                    return true;
                }
            });

            // Delete Row
            doorEntry.getValue().btnDoorDeleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        doorEntry.getValue().btnDoorDeleteButton.setBackgroundResource(R.drawable.delete_row);
                        // Only opens a confirmation; nothing is sent until its delete button is
                        // released.
                        showDialogDeleteConfirmation(doorEntry.getValue());


                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        doorEntry.getValue().btnDoorDeleteButton.setBackgroundResource(R.drawable.delete_row_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        doorEntry.getValue().btnDoorDeleteButton.setBackgroundResource(R.drawable.delete_row);
                    }
                    return false;
                }
            });



        }
    }

    /**
     * Small picker: choosing an item writes it into the given TextView and closes the list.
     * Writing that text fires the view's TextWatcher, which marks the door changed.
     */
    void showListDialog(String title, final ArrayAdapter<String> adapter, final TextView spinner) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_list_menu);

        final TextView dialogTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final ListView listView = (ListView) dialog.findViewById(R.id.listview);

        dialogTitle.setText(title);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinner.setText(listView.getItemAtPosition(position).toString());
                dialog.dismiss();
            }
        });


        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Binds the editor's views onto the DoorRow itself, so the row can later read the edited
     * values from them. The fields are filled before any TextWatcher is attached, so the initial
     * fill does not set changed; any later edit or pick does.
     */
    synchronized void showDialogAddEditDoor(DoorRow door) {
        // custom dialog
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_door_popup);

        // set the custom dialog components - text, image and button
        door.txtDoorNameTitle = (TextView) editDialog.findViewById(R.id.txtDoorNameTitle);
        door.txtDoorNameEdit = (EditText) editDialog.findViewById(R.id.txtDoorName);
        door.spinDoorControlModule = (TextView) editDialog.findViewById(R.id.spinDoorControlModule);
        door.spinDoorHWModule = (TextView) editDialog.findViewById(R.id.spinDoorHWModule);
        door.spinDoorHWPort = (TextView) editDialog.findViewById(R.id.spinDoorHWPort);
        door.txtDoorDelayInSec = (EditText) editDialog.findViewById(R.id.txtDoorDelayInSec);
        door.btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);
        door.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);

        door.txtDoorNameTitle.setText(door.door_name);
        door.txtDoorNameEdit.setText(door.door_name);
        door.spinDoorControlModule.setText(door.control_module_name);
        door.spinDoorHWModule.setText(String.valueOf(door.hardware_module));
        door.spinDoorHWPort.setText(String.valueOf(door.hardware_port));
        door.txtDoorDelayInSec.setText(String.valueOf(door.delay));


        door.txtDoorNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                door.changed = true;
            }
        });

        door.txtDoorDelayInSec.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                door.changed = true;
            }
        });

        door.spinDoorControlModule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                door.changed = true;
            }
        });

        door.spinDoorHWModule.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                door.changed = true;
            }
        });

        door.spinDoorHWPort.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                door.changed = true;
            }
        });

        // Make Control Modules Adapter
        final ArrayAdapter<String> controlModuleArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(), R.layout.custom_textview);
        // Reads the module names through the cached setting activity's doors object rather than
        // this instance's map.
        for (Entry<String, ControlModule> controlModule : ServerConnection.getInstance().cache.settingActivity.doors.controlModules.entrySet()) {
            controlModuleArrayAdapter.add(controlModule.getValue().control_module_name);
        }
        door.spinDoorControlModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showListDialog("Control Modules", controlModuleArrayAdapter, door.spinDoorControlModule);

            }
        });
        // Add Hardware Modules
        final ArrayAdapter<String> doorHWModuleArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(), R.layout.custom_textview);
        // The hardware modules offered are 1 to 5.
        for (int i = 1; i <= 5; i++) {
            doorHWModuleArrayAdapter.add(String.valueOf(i));
        }
        door.spinDoorHWModule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showListDialog("Hardware Modules", doorHWModuleArrayAdapter, door.spinDoorHWModule);

            }
        });
        // Add Door Port
        final ArrayAdapter<String> doorHWPortArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(), R.layout.custom_textview);
        // The ports offered are 1 to 3.
        for (int i = 1; i <= 3; i++) {
            doorHWPortArrayAdapter.add(String.valueOf(i));
        }
        door.spinDoorHWPort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showListDialog("Hardware Ports", doorHWPortArrayAdapter, door.spinDoorHWPort);

            }
        });

        door.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    door.btnConfirm.setBackgroundResource(R.drawable.save);

                    // An unchanged door closes the editor without sending anything; a new door
                    // always has changed set, so it always asks for confirmation.
                    if (door.changed) {
                        showDialogOnSaveChanges(door);
                    } else {
                        editDialog.dismiss();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    door.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    door.btnConfirm.setBackgroundResource(R.drawable.save);
                }


                return false;
            }
        });

        door.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    door.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // Unsaved edits prompt before they are discarded.
                    if (door.changed) {
                        showDialogOnCancelChanges(door);
                    } else {

                        editDialog.dismiss();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    door.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    door.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }

                return false;
            }
        });

        // now that the dialog is set up, it's time to show it
        editDialog.show();
        // Tapping outside cannot close the editor, so it is left only through its two buttons.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The three confirmation helpers differ only in layout and in the action string, which
     * setupDialog uses to pick the buttons and the behaviour.
     */
    void showDialogDeleteConfirmation(DoorRow door) {
        Dialog mainDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainDialog.setContentView(R.layout.delete_room_confirmation);
        setupDialog("showDialogDelete", mainDialog, door);
    }

    void showDialogOnCancelChanges(DoorRow door) {

        Dialog mainDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainDialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", mainDialog, door);
    }

    void showDialogOnSaveChanges(DoorRow door) {

        Dialog mainDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        mainDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mainDialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", mainDialog, door);
    }

    /**
     * action must be one of the three strings the helpers pass, and it is compared ignoring case.
     * The delete dialog uses btnDelete as its confirm button and the others use btnSave; only the
     * cancel-changes dialog wires btnNoSave. The save button in the cancel-changes dialog saves
     * exactly as in the save dialog.
     */
    void setupDialog(final String action, final Dialog dialog, final DoorRow door) {

        final Button btnSave;
        final Button btnCancel;
        final Button btnNoSave;

        // set the custom dialog components - text, image and button
        if (action.equalsIgnoreCase("showDialogOnCancelChanges")) {
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        } else {
            btnNoSave = null;
        }

        if (action.equalsIgnoreCase("showDialogDelete")) {
            btnSave = (Button) dialog.findViewById(R.id.btnDelete);
        } else {
            btnSave = (Button) dialog.findViewById(R.id.btnSave);
        }
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);


        btnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);

                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        // A delete has no fields to check, so the confirmation closes at once.
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    } else {
                        // A refused field closes only this confirmation; the editor stays open.
                        if (!door.takeChangesAndSave()) {
                            dialog.dismiss();
                            return false;
                        }
                        dialog.dismiss();
                        editDialog.dismiss();
                        // Both dialogs close only after the values have been accepted.
                        showProgressDialog("Sending changes to server...");
                    }
                    // AutoCancel the Progress Dialog after 10 seconds
                    saveTimout = new Timer();
                    saveTimout.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            // On timeout the user is told nothing changed, and the list is
                            // reloaded from the server.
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

                    // The request goes out only after the timeout is armed.
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        door.deleteRow();
                    } else {
                        if (door.adding) {
                            door.addRow();
                        } else {
                            door.editRow();
                        }
                    }
                    // Tells the parent screen that there are changes to apply.
                    parent.changeApplyButtonBackgroundOnChanges(true);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });

        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });

        if (action.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave != null) {
            btnNoSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        dialog.dismiss();
                        editDialog.dismiss();

                        // Reloading rebuilds rows with new DoorRow objects from the server's copy,
                        // so any edits left on this row are dropped.
                        if (door.changed) {

                            requestSettingFromServer();
                        }

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                    }


                    return false;
                }
            });
        }

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * The flags are set right away rather than in the runnable, so a reply that arrives before the
     * UI work runs still sees waiting as true; the dialog itself is rebuilt on the UI thread.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Dismissed first so a dialog already on screen is reset with the new text.
                progressDialog.dismiss();

                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView txtProgressText = (TextView) progressDialog.findViewById(R.id.textView2);
                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only stops the local wait; the request already sent is not withdrawn,
                        // and replies are ignored until the next showProgressDialog.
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
                progressBar.setIndeterminate(true);
                // The bar is indeterminate, so this progress value has no visible effect.
                progressBar.setProgress(50);
                txtProgressText.setText(dialogText);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            }
        });
    }

    /**
     * Ends any pending wait: clears waiting, stops the current timeout and closes the progress and
     * edit dialogs. saveTimout must already exist; the flows above create it right after they show
     * the progress dialog.
     */
    private void resetProgressDialog() {
        waiting = false;
        saveTimout.cancel();
        // purge removes the cancelled tasks from the timer's queue.
        saveTimout.purge();
        progressDialog.dismiss();
        // Also closes the editor, so a finished save or reload leaves no stale editor open.
        if (editDialog != null) {
            editDialog.dismiss();
        }

    }


}
