/*
 * Runs the automation settings screen: it sends database get, add, update and delete requests
 * through the ServerConnection singleton, and the three OnSettingsCommandRecieved overloads take
 * the replies. Those replies fill the two media detection objects, the condition and action type
 * maps and the condition rows. Each request sets a pending flag (activeMediaDetect or
 * activeScenario), shows the shared progress dialog and starts a 10 second timer; the matching
 * reply clears the flag and, unless the user canceled, dismisses the dialog on the UI thread. The
 * flags canceled and waiting, the timer in saveTimout and the one progressDialog are shared by
 * every path, so showProgressDialog must run before a request goes out. resetProgressDialog also
 * needs saveTimout to already hold a timer.
 */
package com.weltaTra.Setting.Automation;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Automation {
    /**
     * Filled from the reply entry whose type is "movie", compared without case; until a reply
     * arrives it keeps the -1 ids from MediaDetect.
     */
    public MediaDetect mediaDetectMovie = new MediaDetect();
    /**
     * Filled from the reply entry whose type is "song"; all other types are ignored.
     */
    public MediaDetect mediaDetectMusic = new MediaDetect();
    /**
     * Keyed by smart_id in server order; cleared and rebuilt on each "condition" type reply.
     */
    public LinkedHashMap<String, SmartType> smartConditionTypes = new LinkedHashMap<>();
    /**
     * Same as smartConditionTypes, but rebuilt from the "action" type reply.
     */
    public LinkedHashMap<String, SmartType> smartActionTypes = new LinkedHashMap<>();
    /**
     * Keyed by cond_id; if a reply repeats a cond_id, the later row replaces the earlier one but
     * keeps its first place in iteration order.
     */
    public LinkedHashMap<Integer, ConditionRow> rows = new LinkedHashMap<>();

    SettingActivity parent;
    public  android.widget.Button btnSelect;
    /**
     * Set by requestMediaDetectSettingFromServer and cleared only when a mediaDetect query reply
     * arrives; the save timeout also reads it to pick which view to reload.
     */
    boolean activeMediaDetect = false;
    /**
     * Set by requestScenarioSettingFromServer and cleared only by the setting query reply, not by
     * the two type replies.
     */
    boolean activeScenario    = false;
    /**
     * True once the scenario view has been loaded, until the media detection view is requested.
     */
    boolean scenarioShown = false;

    /**
     * Set by the progress dialog's Cancel button and cleared by the next showProgressDialog; while
     * true, replies update data but don't touch the GUI.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog; delete and add/update replies are
     * dropped unless it is true and canceled is false.
     */
    boolean waiting = false;

    Dialog progressDialog;
    /**
     * Holds only the newest timer, so resetProgressDialog can cancel only the timer of the latest
     * request.
     */
    Timer  saveTimout;
    Dialog editDialog;

    /**
     * Builds the progress dialog once from the parent's context; later calls only change its text
     * and show or dismiss it.
     */
    public Automation(SettingActivity theParent) {
        parent = theParent;

        progressDialog = new Dialog(theParent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Chooses the branch by subModule. A missing key or wrong type in any entry throws
     * JSONException, which ends the whole parse at that entry. The entries read before it stay
     * applied, the pending flag stays set and no GUI load is posted.
     */
    public void OnSettingsCommandRecieved(DatabaseQueryCommand command) {
        try {
            if (command.subModule == Enums.SubModuleDB.mediaDetect) {
                JSONArray mediaDetect = new JSONArray(command.query);
                for (int i = 0; i < mediaDetect.length(); i++) {
                    JSONObject jobj = mediaDetect.optJSONObject(i);
                    if (jobj.getString("type").equalsIgnoreCase("movie")) {
                        mediaDetectMovie.id = jobj.getInt("id");
                        mediaDetectMovie.type = jobj.getString("type");
                        mediaDetectMovie.active = jobj.getBoolean("active");
                        mediaDetectMovie.room_id = jobj.getInt("room_id");
                        mediaDetectMovie.profile_id = jobj.getInt("profile_id");
                    } else if (jobj.getString("type").equalsIgnoreCase("song")) {
                        mediaDetectMusic.id = jobj.getInt("id");
                        mediaDetectMusic.type = jobj.getString("type");
                        mediaDetectMusic.active = jobj.getBoolean("active");
                        mediaDetectMusic.room_id = jobj.getInt("room_id");
                        mediaDetectMusic.profile_id = jobj.getInt("profile_id");
                    }
                }
                // The flag is cleared before posting, so a second mediaDetect reply does not
                // reload the view; canceled is read when the runnable runs, not when it is posted.
                if (activeMediaDetect) {
                    activeMediaDetect = false;
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled)
                                loadGUIMediaDetect();
                        }
                    });
                }
            } else if (command.subModule == Enums.SubModuleDB.type) {
                // String.valueOf turns a null value into "null", which matches neither branch, so
                // both maps stay as they were.
                if (String.valueOf(command.value).equalsIgnoreCase("condition")) {
                    // Cleared first so types removed on the server disappear. If parsing fails at
                    // entry 3, the map holds only entries 0 to 2.
                    smartConditionTypes.clear();
                    JSONArray conditionArray = new JSONArray(command.query);
                    for (int i = 0; i < conditionArray.length(); i++) {
                        JSONObject jobj = conditionArray.optJSONObject(i);
                        SmartType condition = new SmartType();
                        condition.smart_id = jobj.getString("smart_id");
                        condition.smart_display = jobj.getString("smart_display");
                        condition.device_label = jobj.getString("device_label");
                        // addDeviceTypes catches its own errors, so a bad device entry cuts short
                        // only that type's device list; a missing "device_types" key still throws
                        // here and ends the loop.
                        condition.addDeviceTypes(jobj.getJSONArray("device_types"));
                        smartConditionTypes.put(condition.smart_id, condition);
                    }
                } else if (String.valueOf(command.value).equalsIgnoreCase("action")) {
                    smartActionTypes.clear();
                    JSONArray actionsArray = new JSONArray(command.query);
                    for (int i = 0; i < actionsArray.length(); i++) {
                        JSONObject jobj = actionsArray.optJSONObject(i);
                        SmartType actions = new SmartType();
                        actions.smart_id = jobj.getString("smart_id");
                        actions.smart_display = jobj.getString("smart_display");
                        actions.device_label = jobj.getString("device_label");
                        actions.addDeviceTypes(jobj.getJSONArray("device_types"));
                        smartActionTypes.put(actions.smart_id, actions);
                    }
                }
            } else if (command.subModule == Enums.SubModuleDB.setting) {
                // Rows are replaced, not merged, so local edits not yet saved are lost on every
                // settings reply.
                rows.clear();
                JSONArray settingsArray = new JSONArray(command.query);
                for (int i = 0; i < settingsArray.length(); i++) {
                    JSONObject jobj = settingsArray.optJSONObject(i);
                    ConditionRow row = new ConditionRow();
                    row.cond_id = jobj.getInt("cond_id");
                    row.cond_name = jobj.getString("cond_name");
                    row.smart_id = jobj.getString("smart_id");
                    row.smart_display = jobj.getString("smart_display");
                    row.device_id = jobj.getString("device_id");
                    row.device_display = jobj.getString("device_display");
                    row.device_label = jobj.getString("device_label");
                    row.sys_id = jobj.getInt("sys_id");
                    row.sys_display = jobj.getString("sys_display");
                    row.sys_label = jobj.getString("sys_label");
                    row.command_id = jobj.getString("command_id");
                    row.command_display = jobj.getString("command_display");
                    row.command_label = jobj.getString("command_label");
                    row.command_var_id = jobj.getString("command_var_id");
                    row.command_var_display = jobj.getString("command_var_display");
                    row.command_var_label = jobj.getString("command_var_label");
                    row.active = jobj.getInt("active");
                    // addActions also swallows its own JSONException, so a bad action only
                    // shortens that row's action list.
                    row.addActions(jobj.getJSONArray("device_types")); //device_types actually contains a list of actions
                    rows.put(row.cond_id, row);
                }
                // Only this reply loads the scenario view; the condition and action type replies
                // just refresh their maps, and nothing here waits for them to arrive first.
                if (activeScenario) {
                    activeScenario = false;
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled)
                                loadGUIScenario();
                        }
                    });
                }
            }
        } catch (JSONException e) {
            // The error is only printed; the progress dialog stays until its timer fires or the
            // user cancels.
            e.printStackTrace();
        }
    }

    /**
     * Boolean.parseBoolean yields true only for "true" in any case, so a null or other value is
     * reported as a delete error. Either way the list is reloaded so it matches the server.
     */
    public void OnSettingsCommandRecieved(DatabaseDeleteCommand command) {
        String finaltoastMessage   = "";
        if (canceled || !waiting)
            return;
        resetProgressDialog();

        if (Boolean.parseBoolean(command.value))
            finaltoastMessage = "Condition has been deleted.";
        else
            finaltoastMessage = "Condition delete error.";

        final String msg = finaltoastMessage;
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                android.widget.Toast.makeText(parent.getContext(), msg, android.widget.Toast.LENGTH_LONG).show();
                requestScenarioSettingFromServer();
            }
        });
    }

    /**
     * A mediaDetect reply reloads the media view without a toast; a setting reply toasts by type
     * and reloads the scenario. Any other subModule only resets the progress dialog.
     */
    public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand command) {
        String finaltoastMessage   = "";
        if (canceled || !waiting)
            return;
        resetProgressDialog();

        if (command.subModule == Enums.SubModuleDB.mediaDetect) {
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    requestMediaDetectSettingFromServer();
                }
            });
        } else if (command.subModule == Enums.SubModuleDB.setting) {
            if (command.type == Enums.TypeDB.update) {
                // Unlike the delete handler, value.toString() is called directly here, so value
                // must not be null.
                if (Boolean.parseBoolean(command.value.toString()))
                    finaltoastMessage = "Condition has been updated.";
                else
                    finaltoastMessage = "Condition Update ERROR.";
            } else if (command.type == Enums.TypeDB.add) {
                if (Boolean.parseBoolean(command.value.toString()))
                    finaltoastMessage = "Condition has been added..";
                else
                    finaltoastMessage = "Condition Add ERROR.";
            }

            final String msg = finaltoastMessage;
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    android.widget.Toast.makeText(parent.getContext(), msg, android.widget.Toast.LENGTH_LONG).show();
                    requestScenarioSettingFromServer();
                }
            });
        }
    }

    /**
     * Clears the button list, marks media detection pending and no longer scenario, then starts a
     * 10 second timeout before sending three get requests. The requests are the room setting, the
     * profile setting and the smart mediaDetect setting. Of these, only the mediaDetect reply is
     * read by this class.
     */
    public void requestMediaDetectSettingFromServer() {
        parent.layoutListOfButtons.removeAllViews();
        activeMediaDetect = true;
        scenarioShown = false;
        showProgressDialog("Loading...");
        // The timer is kept in a local as well, so the task stops this very timer even after
        // saveTimout is replaced.
        final Timer loadTimer = new Timer();
        saveTimout      = loadTimer;
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                // For a one-shot task, TimerTask.cancel() called inside run() returns false, so
                // the error branch runs each time the timer fires; only resetProgressDialog
                // cancelling the timer first stops it.
                if (cancel()) {

                } else {
                    // Ends the timer's thread, since this timer has no further use.
                    loadTimer.cancel();
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // The timeout leaves activeMediaDetect and waiting set, so a reply
                            // that comes late still loads the view and resets the dialog.
                            progressDialog.dismiss();
                            android.widget.Toast.makeText(parent.getContext(), "Loading Error !", android.widget.Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, 10000);
        DatabaseGetCommand deviceCommand = new DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(deviceCommand.jsonCommand);
        DatabaseGetCommand roomCommand = new DatabaseGetCommand(Enums.ModuleDB.profile, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(roomCommand.jsonCommand);
        DatabaseGetCommand smartCommand = new DatabaseGetCommand(Enums.ModuleDB.smart, Enums.SubModuleDB.mediaDetect, null);
        ServerConnection.getInstance().send(smartCommand.jsonCommand);
    }

    /**
     * Sends, in order, the condition type query, the action type query and the settings query;
     * only the settings reply clears activeScenario and loads the view.
     */
    public void requestScenarioSettingFromServer() {
        parent.layoutListOfButtons.removeAllViews();
        activeScenario = true;
        showProgressDialog("Loading...");
        // Any timer already in saveTimout is not cancelled here; the callers in this class reach
        // this point after resetProgressDialog has already run.
        saveTimout      = new Timer();
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cancel()) {

                } else {
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            android.widget.Toast.makeText(parent.getContext(), "Loading Error !", android.widget.Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }, 10000);
        DatabaseGetCommand conditionCommand = new DatabaseGetCommand(Enums.ModuleDB.smart, Enums.SubModuleDB.type, "condition");
        ServerConnection.getInstance().send(conditionCommand.jsonCommand);
        DatabaseGetCommand actionCommand = new DatabaseGetCommand(Enums.ModuleDB.smart, Enums.SubModuleDB.type, "action");
        ServerConnection.getInstance().send(actionCommand.jsonCommand);
        DatabaseGetCommand smartCommand = new DatabaseGetCommand(Enums.ModuleDB.smart, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(smartCommand.jsonCommand);
    }

    /**
     * Marks the scenario view as shown so a later save or its timeout still takes the scenario
     * path once activeScenario is false.
     */
    void loadGUIScenario() {
        scenarioShown = true;
        resetProgressDialog();
    }

    void loadGUIMediaDetect() {
        resetProgressDialog();
    }

    /**
     * Sends the update without showing progress or starting a timer, so waiting is not set for it
     * and the add/update handler drops its reply unless some other request is pending.
     */
    void editMediaDetect(MediaDetect media) {
        DatabaseAddUpdateCommand mediaDetectDBCommand = new DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.security, Enums.SubModuleDB.mediaDetect, media);
        ServerConnection.getInstance().send(mediaDetectDBCommand.jsonCommand);
    }

    /**
     * Takes its context from the ServerConnection cache, not from parent; the action string passed
     * on selects the delete button id in setupDialog.
     */
    void showDialogDeleteConfirmation(ConditionRow row) {
        // Create the Dialog here
        Dialog deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteDialog.setContentView(R.layout.delete_room_confirmation);
        setupDialog("showDialogDelete", deleteDialog, row);
    }

    void showDialogOnCancelChanges(ConditionRow row) {
        // Create the Dialog here
        Dialog saveDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", saveDialog, row);
    }

    void showDialogOnSaveChanges(ConditionRow row) {
        // Create the Dialog here
        Dialog saveDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        saveDialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", saveDialog, row);
    }

    /**
     * The action string picks the buttons: the delete layout uses btnDelete, the others btnSave,
     * and only the cancel-changes layout gets btnNoSave. All three layouts must contain btnCancel.
     */
    void setupDialog(String action, final Dialog dialog, final ConditionRow condition) {
        //layout for delete page was different ids were different!
        Button btnSave = null;
        Button btnNoSave;

        if (action.equalsIgnoreCase("showDialogOnCancelChanges"))
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        else
            btnNoSave = null;
        if (action.equalsIgnoreCase("showDialogDelete"))
            btnSave = (Button) dialog.findViewById(R.id.btnDelete);
        else
            btnSave = (Button) dialog.findViewById(R.id.btnSave);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        final Button finalBtnSave = btnSave;
        // Each listener returns false, so the touch is not consumed and the button's normal click
        // handling still runs.
        btnSave.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Work happens on finger release; DOWN and CANCEL only swap the pressed
                // background.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                    // Progress is shown and the timeout started before the request is sent. The
                    // reply handler checks waiting, which showProgressDialog sets.
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    } else {
                        dialog.dismiss();
                        // The save and cancel-changes paths dismiss editDialog, so it must be set
                        // before those dialogs are used; the delete path does not touch it.
                        editDialog.dismiss();
                        showProgressDialog("Sending changes to server...");
                    }
                    // Replaces saveTimout so that the reply handler's resetProgressDialog cancels
                    // this timer.
                    saveTimout = new Timer();
                    saveTimout.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (cancel()) {
                            } else if (activeScenario || scenarioShown) {
                                resetProgressDialog();
                                SettingActivity.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        android.widget.Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", android.widget.Toast.LENGTH_LONG).show();
                                        requestScenarioSettingFromServer();
                                    }
                                });
                            } else if (activeMediaDetect) {
                                resetProgressDialog();
                                SettingActivity.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        android.widget.Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", android.widget.Toast.LENGTH_LONG).show();
                                        requestMediaDetectSettingFromServer();
                                    }
                                });
                            }
                        }
                    }, 10000);
                    // Delete sends only the row's cond_id; its reply goes to the
                    // DatabaseDeleteCommand handler.
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        condition.deleteRow();
                    } else {
                        // Inside takeChangesAndSave the row's adding flag decides between an add
                        // and an update request.
                        if (activeScenario || scenarioShown)
                            condition.takeChangesAndSave();
                        else if (activeMediaDetect) ;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }

        });
        // Cancel closes only this confirmation; the edit dialog behind it stays open.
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

        if (action.equalsIgnoreCase("showDialogOnCancelChanges")) {
            if (btnNoSave != null) {
                final Button finalBtnNoSave = btnNoSave;
                btnNoSave.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                            dialog.dismiss();
                            editDialog.dismiss();
                            // A reload runs only when the row was changed, which replaces rows
                            // from the server and drops the unsaved local edits; otherwise no
                            // request is made.
                            if (condition.changed)
                                requestScenarioSettingFromServer();
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        }
                        return false;
                    }
                });

            }

        }
        // Shown before the window is styled, since getWindow styling is applied to the dialog once
        // it is showing.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own shape show instead of the default
        // frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The flags are set at once on the caller's thread, before the UI work is posted, so a reply
     * that arrives before the runnable runs still sees waiting as true.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Dismissing first lets the same dialog be shown again with new text when it is
                // already open.
                progressDialog.dismiss();
                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView textView = (TextView) progressDialog.findViewById(R.id.textView2);
                textView.setText(dialogText);
                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Replies that arrive later still update the data maps, but the handlers
                        // skip the GUI and the toasts.
                        canceled = true;
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                android.widget.Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", android.widget.Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                // Indeterminate mode shows an animation, so the progress value set next has no
                // visible effect.
                progressBar.setIndeterminate(true);
                progressBar.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        });
    }

    /**
     * Clears waiting, cancels and purges the current timer and closes the progress and edit
     * dialogs. saveTimout must be non-null here; cancelling a timer that is already cancelled has
     * no effect.
     */
    private void resetProgressDialog() {
        waiting = false;
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        if (editDialog != null)
            editDialog.dismiss();
    }
}
