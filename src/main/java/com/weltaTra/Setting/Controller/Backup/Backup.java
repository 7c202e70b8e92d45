/*
 * Runs the backup tab of the settings screen. It asks the server for the current backup status and
 * date, shows them in a dialog, and lets the user take, restore or delete the backup after a
 * confirmation. Each request shows the shared progress dialog and starts a Timer. The matching
 * OnSettingsCommandRecieved overload then stops the timer, dismisses the dialogs and toasts the
 * result. The flags active, waiting and canceled are shared by the UI listeners, the timer thread
 * and the reply handlers, and decide whether a reply is still wanted.
 */
package com.weltaTra.Setting.Controller.Backup;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backup {
	
	/**
	 * Owning settings screen; it supplies the context for toasts and the runOnUI hop used before
	 * touching views.
	 */
	SettingActivity parent;
    
	//Dialog controls
    Dialog editDialog;
    /**
     * Built once in the constructor and reused for every request; showProgressDialog only swaps
     * its text and its cancel listener.
     */
    Dialog progressDialog;
    /**
     * Timeout for the request in flight. It is replaced on each request and cancelled by
     * resetProgressDialog, so a reply that arrives first stops the error toast.
     */
    Timer saveTimout;
    /**
     * Values cached from the last server reply and shown by loadGUI. A reply with an empty array
     * keeps the previous values.
     */
    String backupDate = "";
    boolean backupStatus = false;
    /**
     * True only while a load started by requestSettingFromServer waits for its reply. The query
     * handler opens the dialog only in that state, so other backup replies just refresh the cache.
     */
    boolean active = false;
    /**
     * Set by the progress dialog's cancel button and cleared by showProgressDialog. While it is
     * set, a late reply neither opens the dialog nor toasts.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog. The add/update and delete handlers
     * return at once when it is false, so a reply after a timeout, or a second reply, is dropped.
     */
    boolean waiting = false;
    
    
	/**
	 * Only the progress dialog is built here; the backup dialog is rebuilt on each load in
	 * loadGUI.
	 */
	public Backup(SettingActivity parent) {

		this.parent=parent;

        //Setup dialogs
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
	}

    /**
     * Handles the reply to the get request sent by requestSettingFromServer; replies for other
     * sub-modules are ignored.
     */
    public void OnSettingsCommandRecieved(DatabaseQueryCommand jCommand) {

        try {

            if (jCommand.subModule == SubModuleDB.databaseBackup) {

                // The query string holds a JSON array of objects with "status" and "date". A
                // missing key or a non-array string throws JSONException, which is caught below,
                // and that can leave the cache partly updated.
                JSONArray jsonArray = new JSONArray(jCommand.query);

                for (int i = 0; i < jsonArray.length(); i++) {
                    // Each element overwrites the cache, so with several entries the last one
                    // wins.
                    JSONObject temp = jsonArray.optJSONObject(i);
                    //Cache Data
                    backupStatus = (temp.getBoolean("status"));
                    backupDate = (temp.getString("date"));
                }

                //If user is on backup tab load data
                if (active) {
                    // Cleared before posting, so a second reply for the same load does not open
                    // another dialog.
                    active = false;
                    parent.runOnUI(new Runnable() {
                        public void run() {
                            // Checked on the UI thread when the runnable runs, so a cancel pressed
                            // between the reply and this point still stops the dialog from
                            // opening.
                            if (!canceled) {
                                loadGUI();
                            }
                        }
                    });

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reply to the delete sent from the confirmation dialog; it is handled only while waiting is
     * true and canceled is false.
     */
    public void OnSettingsCommandRecieved(DatabaseDeleteCommand jCommand) {

        if (canceled || !waiting)
            return;

        resetProgressDialog();

        // Boolean.parseBoolean returns true only for "true" (ignoring case), so any other value,
        // including null, gives the error text.
        final String finaltoastMessage = (Boolean.parseBoolean(jCommand.value)) ? "Database backup has been deleted." : "Database backup delete error.";
        parent.runOnUI(new Runnable() {
            public void run() {
                Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                //Hide popup
                editDialog.dismiss();
            }
        });

    }

    /**
     * One overload serves both take, sent as TypeDB.add, and restore, sent as TypeDB.update; the
     * type field picks the message.
     */
    public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand jCommand) {

        if (canceled || !waiting)
            return;

        resetProgressDialog();

        // Example: type update with value "true" gives the restored message, and type add with
        // "false" gives the generate error. Any other type yields an empty toast.
        final String finaltoastMessage =
                (jCommand.type == TypeDB.update)?
                        (Boolean.parseBoolean(jCommand.value.toString())) ? "Database backup has been restored." : "Database backup restore ERROR."
                :
                    (jCommand.type == TypeDB.add)?
                        (Boolean.parseBoolean(jCommand.value.toString())) ? "Database backup has been generated.." : "Database backup generate ERROR."
                        : "";

        parent.runOnUI(new Runnable() {
            public void run() {
                Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                //Hide popup
                editDialog.dismiss();
            }
        });

    }

    //Send Query to server for backup data
    public void requestSettingFromServer() {

        //Set active and show progress dialog
        active = true;
        // showProgressDialog sets waiting and clears canceled before the command is sent, so the
        // reply is accepted.
        showProgressDialog("Loading...");

        //Prepare timeout
        saveTimout = new Timer();
        // If no reply arrives within ten seconds, the task clears active, so a later reply only
        // refreshes the cache and opens no dialog.
        saveTimout.schedule(new TimerTask() {
            public void run() {

                //if Timer canceled don't continue
                if (cancel()) {
                    return;
                }

                //If timeout show error
                active = false;
                // Sets waiting false and stops the timer before the error toast is posted.
                resetProgressDialog();
                parent.runOnUI(new Runnable() {
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, 10000L); //10 Seconds

        // Requests the databaseBackup sub-module of the system module, the same sub-module the
        // DatabaseQueryCommand overload checks for.
        DatabaseGetCommand jCommand = new DatabaseGetCommand(ModuleDB.system, SubModuleDB.databaseBackup, null);
        ServerConnection.getInstance().send(jCommand.jsonCommand);
    }

    void loadGUI() {

        // Runs with a reply in hand: it stops the load timeout and hides the progress dialog
        // before the backup dialog is built.
        resetProgressDialog();

        if(editDialog!=null && editDialog.isShowing())
        {
            return;
        }

        // The context comes from the settings activity held in the connection cache, not from
        // parent.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.setting_backup_dialog);

        //Initialize controls
        final EditText txtBackupDate = (EditText) editDialog.findViewById(R.id.txtBackupDate);
        final ImageButton btnbackupStatus = (ImageButton) editDialog.findViewById(R.id.btnbackupStatus);
        final ImageButton btnTake = (ImageButton) editDialog.findViewById(R.id.btnTake);
        final ImageButton btnRestore = (ImageButton) editDialog.findViewById(R.id.btnRestore);
        final ImageButton btnDelete = (ImageButton) editDialog.findViewById(R.id.btnDelete);
        final ImageButton btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);

        //Setup backup status
        if (backupStatus) {
            btnbackupStatus.setBackgroundResource(R.drawable.status_on);
        } else {
            btnbackupStatus.setBackgroundResource(R.drawable.status_off);
        }

        //Setup backup date
        txtBackupDate.setText(backupDate);


        //Take backup button click event
        btnTake.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                // Action 1 is MotionEvent.ACTION_UP, 0 is ACTION_DOWN and 3 is ACTION_CANCEL. The
                // button shows its pressed image on down and restores it on up or cancel, and only
                // up opens the confirmation. Returning false leaves the event to the view's own
                // handling.
                if (ev.getAction() == 1) {
                    btnTake.setBackgroundResource(R.drawable.instal);
                    // setupDialog matches "take" ignoring case; the restore and delete buttons
                    // below use the same scheme with their own action strings.
                    setupDialog("take");
                } else if (ev.getAction() == 0) {
                    btnTake.setBackgroundResource(R.drawable.install_tra);
                } else if (ev.getAction() == 3) {
                    btnTake.setBackgroundResource(R.drawable.instal);
                }
                return false;
            }
        });

        //Restore backup button click event
        btnRestore.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == 1) {
                    btnRestore.setBackgroundResource(R.drawable.update);
                    setupDialog("restore");
                } else if (ev.getAction() == 0) {
                    btnRestore.setBackgroundResource(R.drawable.update_tra);
                } else if (ev.getAction() == 3) {
                    btnRestore.setBackgroundResource(R.drawable.update);
                }
                return false;
            }
        });

        //Delete backup button click event
        btnDelete.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == 1) {
                    btnDelete.setBackgroundResource(R.drawable.delete_row);
                    setupDialog("delete");
                } else if (ev.getAction() == 0) {
                    btnDelete.setBackgroundResource(R.drawable.delete_row_tra);
                } else if (ev.getAction() == 3) {
                    btnDelete.setBackgroundResource(R.drawable.delete_row);
                }
                return false;
            }
        });

        //Cancel dialog
        btnCancel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == 1) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    //Hide popup
                    editDialog.dismiss();
                } else if (ev.getAction() == 0) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (ev.getAction() == 3) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });

        //Show dialog
        editDialog.show();
        // Touches outside the dialog are ignored, so it closes only through Cancel or when an
        // action finishes.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Builds the confirmation dialog for one action; nothing is sent until OK is released. An
     * action other than take, restore or delete leaves the question text unset and sends no
     * command.
     */
    void setupDialog(String action) {

        //Build a new dialog with ok/cancel buttons
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);
        final Button finalBtnSave = (Button) dialog.findViewById(R.id.btnSave);
        final Button finalBtnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        TextView txttitle = (TextView) dialog.findViewById(R.id.settings_text);
        txttitle.setText("Backup database");
        final TextView txtMessage = (TextView) dialog.findViewById(R.id.txtQuestion);

        if (action.equalsIgnoreCase("take")) {
            txtMessage.setText("Are you sure you want to backup ? \nThis will overwrite the current backup.");
        } else if (action.equalsIgnoreCase("restore")) {
            txtMessage.setText("Are you sure you want to restore? \nYour current configuration will be lost.");
        } else if (action.equalsIgnoreCase("delete")) {
            txtMessage.setText("Are you sure you want to delete current backup ?");
        }
        //Attach OK event
        finalBtnSave.setText("Ok");
        finalBtnSave.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == 1) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);

                    //Hide dialog
                    dialog.dismiss();

                    //Show progress dialog
                    if (action.equalsIgnoreCase("take")) {
                        // showProgressDialog sets waiting on the calling thread before the command
                        // goes out, so even a fast reply is accepted by the handlers.
                        showProgressDialog("Generating backup this may take minutes ....");
                    } else if (action.equalsIgnoreCase("restore")) {
                        showProgressDialog("Restoring backup this may take minutes ....");
                    } else if (action.equalsIgnoreCase("delete")) {
                        showProgressDialog("Deleting backup ....");
                    }

                    //Prepare timeout
                    saveTimout = new Timer();
                    // When the limit passes, resetProgressDialog sets waiting false and closes the
                    // dialogs, so a reply arriving later is dropped by the add/update and delete
                    // handlers.
                    saveTimout.schedule(new TimerTask() {
                        public void run() {

                            //if Timer canceled don't continue
                            if (cancel()) {
                                return;
                            }

                            //If timeout show error

                            resetProgressDialog();
                            parent.runOnUI(new Runnable() {
                                public void run() {
                                    Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
                                }
                            });

                        }
                    }, 150000L); //2min 30 Seconds


                    //Send change to server
                    if (action.equalsIgnoreCase("take")) {
                        // An empty JSONObject is sent as the value. The add type asks for a new
                        // backup and update asks for a restore, matching the message choice in the
                        // add/update handler.
                        DatabaseAddUpdateCommand jCommand = new DatabaseAddUpdateCommand(TypeDB.add, ModuleDB.system, SubModuleDB.databaseBackup, new JSONObject());
                        ServerConnection.getInstance().send(jCommand.jsonCommand);
                    } else if (action.equalsIgnoreCase("restore")) {
                        DatabaseAddUpdateCommand jCommand = new DatabaseAddUpdateCommand(TypeDB.update, ModuleDB.system, SubModuleDB.databaseBackup, new JSONObject());
                        ServerConnection.getInstance().send(jCommand.jsonCommand);
                    } else if (action.equalsIgnoreCase("delete")) {
                        DatabaseDeleteCommand jCommand = new DatabaseDeleteCommand(ModuleDB.system, SubModuleDB.databaseBackup, null);
                        ServerConnection.getInstance().send(jCommand.jsonCommand);
                    }

                    //Set flag to show the setting is changed by the user
                    parent.changeApplyButtonBackgroundOnChanges(true);

                } else if (ev.getAction() == 0) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (ev.getAction() == 3) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        //Attach Cancel event
        finalBtnCancel.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {
                if (ev.getAction() == 1) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    //Hide dialog
                    dialog.dismiss();
                } else if (ev.getAction() == 0) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (ev.getAction() == 3) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    void showProgressDialog(final String dialogText) {

        // The flags are reset on the calling thread before the UI work is posted, so replies are
        // accepted from this point on.
        canceled = false;
        waiting = true;
        parent.runOnUI(new Runnable() {
            public void run() {
                // Dismissed first so the shared dialog, which may still be open from an earlier
                // request, is shown again with the new text.
                progressDialog.dismiss();
                ProgressBar pb = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView tx = (TextView) progressDialog.findViewById(R.id.textView2);
                tx.setText(dialogText);
                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                // Replaced on every call. Cancel only hides the dialogs, stops the timer and sets
                // canceled; no command is sent to the server.
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        canceled = true;
                        resetProgressDialog();
                        parent.runOnUI(new Runnable() {
                            public void run() {
                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                pb.setIndeterminate(true);
                // In indeterminate mode the progress value is not drawn.
                pb.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        });

    }

    /**
     * Needs saveTimout to be non-null, which holds once any request has started. Timer.cancel also
     * ends the timer's thread, so each request creates a fresh Timer.
     */
    private void resetProgressDialog() {
        //Reset Timer
        waiting = false;
        saveTimout.cancel();
        saveTimout.purge();
        //Close all dialogs
        progressDialog.dismiss();
        // editDialog stays null until loadGUI first runs.
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

}
