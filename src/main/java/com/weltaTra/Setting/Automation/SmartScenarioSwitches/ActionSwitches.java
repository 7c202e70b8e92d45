/*
 * Loads the on/off switches of the sas config from the server, shows them as toggle rows in a
 * popup, and sends one update command for each toggle the user changed. requestDataFromCore sends
 * a get command and starts a 10-second timeout; the query reply is parsed into switches and the
 * toggle popup is built from it. Saving goes through a confirmation dialog, a progress dialog and
 * a second timeout, then editRow. The canceled and waiting flags, the shared saveTimout and the
 * single progressDialog link these steps. showProgressDialog must run before a reply arrives, and
 * resetProgressDialog clears waiting, stops the timer and closes the dialogs.
 */
package com.weltaTra.Setting.Automation.SmartScenarioSwitches;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionSwitches {

    private String TAG = "ActionSwitches";

    private SettingActivity parent;
    /**
     * Replaced as a whole by each query reply. Its transient fields also hold the popup's buttons
     * and the change flags, so the listeners reach them through this field.
     */
    private Switches switches;
    private Dialog progressDialog;
    private Dialog editDialog;
    private Gson gson;

    /**
     * canceled is set by the progress dialog's cancel button. waiting is true from
     * showProgressDialog until resetProgressDialog, and the delete and add/update reply handlers
     * act only while it is true.
     */
    boolean canceled = false;
    boolean waiting = false;
    boolean active = false;

    /**
     * A single timer shared by the load timeout and the save timeout.
     */
    private Timer saveTimout;

    /**
     * The progress dialog is inflated once here and reused for every load and save, so
     * showProgressDialog reconfigures and re-shows this same instance.
     */
    public ActionSwitches(SettingActivity parent) {

        this.parent = parent;
        gson = new Gson();
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Shows the loading dialog, arms a 10-second timeout, then sends a get command for the sas
     * config.
     */
    public void requestDataFromCore() {
        Log.d(TAG, "requestDataFromCore() called");
        active = true;

        showProgressDialog("Loading...");

        // Cancelling the previous timer first leaves at most one load timeout pending from this
        // method.
        if (saveTimout != null) {
            saveTimout.cancel();
        }
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                // Inside run of a one-shot task, cancel() returns false because no execution is
                // left to prevent. The error branch therefore runs whenever the timer fires,
                // unless resetProgressDialog cancelled the Timer before that.
                if (!this.cancel()) {
                    SettingActivity.runOnUI(new Runnable() {
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(),"Loading Error !",Toast.LENGTH_LONG).show();
                            // On timeout the progress dialog closes and the parent's button list
                            // gets a different background resource.
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }

        }, 10000L);

        JsonCommandClasses.DatabaseGetCommand command = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.sas, Enums.SubModuleDB.config,null);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    /**
     * Each reply replaces switches entirely, so unsaved toggle state is dropped. Unlike the other
     * handlers, this one checks canceled but not waiting.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand command) {

        if (canceled) {
            return;
        }

        JSONObject result = null;
        try {
            result = Tools.decodeResult(command);
            Log.d(TAG, "OnSettingsCommandRecieved --> Query: " + result);
            // Gson fills only the serialized fields, so the transient change flags and view
            // references on the new object start as false, 0 or null.
            switches = gson.fromJson(result.toString(), Switches.class);

            // The popup is built on the UI thread because this reply may arrive on another thread.
            SettingActivity.runOnUI(new Runnable() {
                public void run() {
                    showActionTogglesDialog();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only if the user did not cancel and a progress dialog is still waiting, then closes the
     * dialog and reports the outcome.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand command) {

        if (!canceled && waiting)
        {
            resetProgressDialog();

            // Boolean.parseBoolean is true only for "true" in any case; any other value, null
            // included, gives the error text.
            final String finaltoastMessage = Boolean.parseBoolean(command.value) ? "Action has been deleted." : "Action delete error.";

            SettingActivity.runOnUI(new Runnable() {
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Ignored unless a progress dialog is waiting. Because resetProgressDialog clears waiting,
     * only the first reply after a save shows a toast.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand command) {

        if (!canceled && waiting)
        {
            resetProgressDialog();

            // Example: type update with value "true" gives "Action has been updated.", and type
            // add with "false" gives "Action Add ERROR.". Any other type gives an empty message.
            final String finaltoastMessage =
                    (command.type == Enums.TypeDB.update) ?
                            (Boolean.parseBoolean(command.value.toString())?"Action has been updated.":"Action Update ERROR.") :
                    ((command.type == Enums.TypeDB.add) ?
                            (Boolean.parseBoolean(command.value.toString())?"Action has been added..":"Action Add ERROR."):"");


            SettingActivity.runOnUI(new Runnable() {
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Closes the progress dialog, then builds the toggle popup from the current switches. It adds
     * one row per query item and wires the confirm and cancel buttons.
     */
    void showActionTogglesDialog() {
        resetProgressDialog();


        if(editDialog != null && editDialog.isShowing())
            return;

        // The dialog context comes from the connection's cached setting activity rather than from
        // parent.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());

        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_actions_config_popup);
        // The buttons and the scroll layout are stored on switches, so the touch listeners below
        // reach them through that object.
        switches.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
        switches.btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);

        switches.scrollLayoutOfActionToggles = (LinearLayout) editDialog.findViewById(R.id.scrollLayoutOfActionToggles);
        insertRowIntoActionToggleLayout(this.switches.scrollLayoutOfActionToggles);

        // On release the confirm button asks for confirmation only if a toggle changed; otherwise
        // it just closes the popup. Press and cancel swap between the pressed and normal
        // drawables.
        switches.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    switches.btnConfirm.setBackgroundResource(R.drawable.save);
                    if (switches.changed) {
                        showDialogOnSaveChanges(switches);
                    } else {
                        editDialog.dismiss();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switches.btnConfirm.setBackgroundResource(R.drawable.save_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    switches.btnConfirm.setBackgroundResource(R.drawable.save);

                }
                // Returning false leaves the touch event unconsumed, so normal view handling still
                // runs.
                return false;
            }
        });

        // Closes the popup without sending anything. Changed values stay in switches until the
        // next query reply replaces it.
        switches.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    switches.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);

                    editDialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    switches.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    switches.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });

        editDialog.show();
        editDialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets only the layout's own drawables show around the
        // popup.
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Sets the flags synchronously, before posting the UI work. A reply that arrives right after
     * this call therefore already sees waiting as true.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;

        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                // Dismissing first lets the same dialog instance be relabelled and shown again
                // without a second window.
                progressDialog.dismiss();
                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);

                TextView textView = (TextView) progressDialog.findViewById(R.id.textView2);
                textView.setText(dialogText);

                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Once canceled is true, all three reply handlers ignore later replies.
                        // The server may still complete the request.
                        canceled = true;
                        resetProgressDialog();

                        SettingActivity.runOnUI(new Runnable() {
                            public void run() {
                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });


                progressBar.setIndeterminate(true);
                progressBar.setProgress(50);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        });

    }

    /**
     * Builds one row for each query item: a name label with weight 1 and a toggle whose initial
     * state comes from the item's value. Each row's views are kept on the item.
     */
    private void insertRowIntoActionToggleLayout(LinearLayout myScrollLayout){

        // The three parameter objects are shared by every row. The values set on them inside the
        // loop are the same on each pass.
        LinearLayout.LayoutParams layoutParamsLarge = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);//make layout
        LinearLayout.LayoutParams layoutParamsTxt = new LinearLayout.LayoutParams(240,LinearLayout.LayoutParams.WRAP_CONTENT);//for id txt
        LinearLayout.LayoutParams toggleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 40); //for tgl

        for (final QueryItem switchItem : this.switches.getQuery()) {


            switchItem.linearLayoutSingleRow = new LinearLayout(this.parent.getContext());

            switchItem.txtNameRow = new TextView(this.parent.getContext());

            switchItem.toggleButton = new ToggleButton(this.parent.getContext());


            layoutParamsTxt.gravity = Gravity.CENTER ;
            layoutParamsTxt.weight = 1.0f;


            toggleParams.gravity = Gravity.CENTER;
            layoutParamsLarge.setMargins(0, 0, 0, 0);
            layoutParamsTxt.setMargins(10, 0, 0, 0);
            toggleParams.setMargins(10, 0, 20, 0);

            switchItem.linearLayoutSingleRow.setLayoutParams(layoutParamsLarge);
            switchItem.txtNameRow.setTextColor(Color.parseColor("#ffffff"));


            switchItem.toggleButton.setBackgroundResource(R.drawable.toggle_style);

            switchItem.txtNameRow.setTextSize(18.0f);

            switchItem.toggleButton.setTextOff("");
            switchItem.toggleButton.setTextOn("");

            switchItem.linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);

            switchItem.txtNameRow.setText(switchItem.getName());

            // Only "true" in any letter case checks the toggle; every other value leaves it off.
            if (switchItem.getValue().equalsIgnoreCase("true")) {
                switchItem.toggleButton.setChecked(true);
            } else {
                switchItem.toggleButton.setChecked(false);
            }

            // Any toggle flip marks both the item and switches as changed. The new state is stored
            // in the item's value as the string "true" or "false", which editRow later sends.
            switchItem.toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Log.d(TAG, "insertRowIntoActionToggleLayout() -> switchItem.toggleButton called: " + isChecked);
                    switches.changed = true;
                    switchItem.changed = true;
                    switches.edit = 3;

                    // Calls setValue on switchItem once for each list entry whose id equals its
                    // own, and switchItem itself is one of those entries.
                    for (int i = 0; i < switches.getQuery().size(); i++) {

                        if (switches.getQuery().get(i).getId() == switchItem.getId()) {
                            switchItem.setValue(String.valueOf(isChecked));
                        }
                    }
                }
            });

            switchItem.linearLayoutSingleRow.addView(switchItem.txtNameRow, layoutParamsTxt);
            switchItem.linearLayoutSingleRow.addView(switchItem.toggleButton, toggleParams);

            // With a null layout the rows are still built but are not attached to anything.
            if (myScrollLayout != null) {
                myScrollLayout.addView(switchItem.linearLayoutSingleRow);

            }
        }
    }

    /**
     * Opens the save confirmation layout and wires it through setupDialog with the save action.
     */
    void showDialogOnSaveChanges(Switches switches) {

        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);


        setupDialog("showDialogOnSaveChanges", dialog, switches);
    }

    /**
     * The action string picks the buttons. "showDialogOnCancelChanges" adds a no-save button, and
     * "showDialogDelete" uses the delete button in place of save. Any other action, such as the
     * one showDialogOnSaveChanges passes, uses save and cancel only.
     */
    void setupDialog(final String action, final Dialog dialog, Switches switches)
    {
        final Button finalBtnNoSave;
        if (action.equalsIgnoreCase("showDialogOnCancelChanges"))
            finalBtnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        else
            finalBtnNoSave = null;

        final Button finalBtnSave;
        if (action.equalsIgnoreCase("showDialogDelete"))
            finalBtnSave = (Button) dialog.findViewById(R.id.btnDelete);
        else
            finalBtnSave = (Button) dialog.findViewById(R.id.btnSave);

        final Button finalBtnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        finalBtnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);

                    // A delete keeps the edit popup open. A save closes it before showing
                    // progress.
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    } else {
                        dialog.dismiss();
                        editDialog.dismiss();
                        showProgressDialog("Sending changes to server...");
                    }

                    // If no reply resets progress within 10 seconds, the user is told nothing
                    // changed and the data is reloaded from the server.
                    saveTimout = new Timer();
                    saveTimout.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Same one-shot cancel behaviour as in requestDataFromCore: this
                            // branch runs whenever the timer fires.
                            if (!this.cancel()) {
                                resetProgressDialog();
                                SettingActivity.runOnUI(new Runnable() {
                                    public void run() {
                                        Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
                                        requestDataFromCore();
                                    }
                                });
                            }
                        }
                    }, 10000L);

                    // Only a non-delete save with adding false sends updates; when adding is true
                    // the tap is just logged.
                    if (!action.equalsIgnoreCase("showDialogDelete")) {
                        if (ActionSwitches.this.switches.adding) {
                            Log.d(TAG, "Switch.adding: "+ActionSwitches.this.switches.adding );
                        } else {
                            editRow();
                        }
                    }
                    // Tells the parent screen that changes were made, right after the commands are
                    // sent.
                    parent.changeApplyButtonBackgroundOnChanges(true);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;

            }
        });

        // Closes only the confirmation dialog and keeps the edit popup and its changes.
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


        // Wired only for the cancel-changes action, where the no-save button closes both the
        // confirmation and the edit popup.
        if (action.equalsIgnoreCase("showDialogOnCancelChanges") && finalBtnNoSave != null) {
            finalBtnNoSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);

                        dialog.dismiss();
                        editDialog.dismiss();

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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * Example: if three toggles changed, three separate update commands go out, each carrying its
     * whole item. Only the first reply is reported, since it clears waiting.
     */
    void editRow() {

        // send an update for every toggle the user changed
        for (QueryItem item : switches.getQuery()) {
            if (item.changed) {
                JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.sas, Enums.SubModuleDB.config,item);
                ServerConnection.getInstance().send(command.jsonCommand);
            }
        }
    }

    /**
     * Clears waiting, stops any pending timeout and closes both the progress dialog and the edit
     * popup.
     */
    private void resetProgressDialog() {
        waiting = false;

        // Timer.cancel drops every task still scheduled on it, and purge removes cancelled tasks
        // from its queue.
        saveTimout.cancel();
        saveTimout.purge();

        progressDialog.dismiss();
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }
}
