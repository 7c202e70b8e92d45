/*
 * Runs the intercom settings screen: it loads the intercom list from the server, draws one row per
 * entry, and drives the add, edit and delete flows through a chain of dialogs.
 * requestSettingFromServer sends a database get command, and the query response handler parses the
 * JSON reply into rows and then builds the list with loadGUI. From a row, the edit dialog or the
 * delete confirmation leads to setupDialog, which sends an add, edit or delete through the row
 * object and waits for the matching response handler, which then reloads the list. The flags
 * active, waiting and canceled, the shared progress dialog and the saveTimout timer tie each
 * request either to its response or to a 10000 ms timeout, and resetProgressDialog ends whichever
 * wait is pending.
 */
package com.weltaTra.Setting.Intercom;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import io.sentry.Sentry;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Intercoms {

    public Button btnSelect;

    /**
     * Must be set from outside before loadGUI runs, because loadGUI dereferences it to make it
     * visible and attach the add-new handler.
     */
    public ImageButton btnAddNew;

    /**
     * Intercom entries keyed by their server id. As a LinkedHashMap it keeps the order of the
     * server's JSON array, and loadGUI draws rows in that order; each parsed query response
     * replaces the whole map.
     */
    public LinkedHashMap<Integer, IntercomRow> rows = new LinkedHashMap<>();
    /**
     * Set when a list load is requested and cleared by the first query response after that; only
     * that response rebuilds the list.
     */
    boolean active = false;
    /**
     * Set by the progress dialog's cancel button and cleared by showProgressDialog. While it is
     * set, responses show no toast, trigger no reload and do not rebuild the list.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog. The delete and add/update handlers
     * act only while it is set, so a second response to the same request is ignored.
     */
    boolean waiting = false;
    /**
     * Holds the most recent 10000 ms timeout, for either a load or a save/delete;
     * resetProgressDialog cancels only the timer stored here at that moment.
     */
    Timer saveTimout;
    Dialog progressDialog;
    /**
     * The add/edit dialog opened most recently, kept so the confirmation dialogs and
     * resetProgressDialog can close it; null until the first add or edit.
     */
    Dialog editDialog;

    SettingActivity parent;

    public Intercoms(SettingActivity parent) {
        this.parent = parent;

        // Built once; showProgressDialog sets its text and cancel handler each time it is shown
        // again.
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);

    }

    // When query for this screen is recieved ...
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand Response) {
        // Rows are parsed only for the setting submodule, but the active check below runs for any
        // query response. Whichever query response arrives first after a load request triggers the
        // rebuild, with the old rows if its submodule differs.
        Log.d("SETTINGS", "OnSettingsCommandRecieved() method fired");
        try {
            if (Response.subModule == Enums.SubModuleDB.setting) {
                // The new rows are parsed into a separate map, which replaces rows only when
                // parsing completes. If parsing fails partway, rows keeps the old entries. active
                // then stays set and the list is not rebuilt, so the load timeout ends the wait.
                LinkedHashMap<Integer, IntercomRow> newRows = new LinkedHashMap<>();
                JSONArray rowsArray = new JSONArray(Response.query);
                for (int i = 0; i < rowsArray.length(); i++) {
                    JSONObject rowJson = rowsArray.optJSONObject(i);
                    IntercomRow row = new IntercomRow();
                    // Each element needs all seven keys; a missing key makes getInt or getString
                    // throw JSONException, which goes to the catch below.
                    row.id = rowJson.getInt("id");
                    row.name = rowJson.getString("name");
                    row.ip = rowJson.getString("ip");
                    row.extension = rowJson.getString("extension");
                    row.username = rowJson.getString("username");
                    row.password = rowJson.getString("password");
                    row.maxRingTime = rowJson.getString("maxRingTime");

                    // Keyed by id: for example, two elements both with id 3 leave one entry that
                    // holds the second element's fields at the first element's position.
                    newRows.put(row.id, row);
                }
                this.rows = newRows;
            }

            // Clearing active before posting means a later query response only refreshes rows and
            // does not rebuild the list again.
            if (active) {
                active = false;
                SettingActivity.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the UI thread when the runnable runs, so pressing cancel on
                        // the progress dialog before then still stops the rebuild.
                        if (!canceled)
                            loadGUI();
                    }
                });
            }
        } catch (JSONException e) {
            // Reports the parse failure to Sentry and returns without touching the UI.
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    // When DELETE respone is recieved
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand Response) {
        // Both checks matter: canceled drops a response that arrives after the user stopped
        // waiting, and waiting drops repeats once resetProgressDialog has run for the first
        // response.
        if (!canceled && waiting) {

            // Cancels the delete timeout so that its error toast and reload do not also appear.
            resetProgressDialog();
            String finaltoastMessage;

            // On Delete Response ...
            if (Boolean.parseBoolean(Response.value)) {
                finaltoastMessage = "Intercom has been deleted.";
            } else
                finaltoastMessage = "Intercom delete error.";

            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG);
                    toast.show();
                    // Reloads whatever the outcome, so the list reflects the server's state after
                    // the delete.
                    requestSettingFromServer();
                }
            });
        }
    }

    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand Response) {
        if (!canceled && waiting) {
            resetProgressDialog();
            // Stays empty when the type is neither update nor add, and in that case an empty toast
            // is still shown before the reload.
            String finaltoastMessage = "";

            // On Update Response ...
            if (Response.type == Enums.TypeDB.update) {
                // value is turned into text first, so for example a value of Boolean true or the
                // string TRUE counts as success and anything else as an error.
                if (Boolean.parseBoolean(Response.value.toString())) {
                    finaltoastMessage = "Intercom has been updated.";
                } else
                    finaltoastMessage = "Intercom Update ERROR.";
            }
            // On Add Response ...
            else if (Response.type == Enums.TypeDB.add) {
                if (Boolean.parseBoolean(Response.value.toString())) {
                    finaltoastMessage = "Intercom has been added..";
                } else
                    finaltoastMessage = "Intercom Add ERROR.";
            }

            // Copied into a final local because finaltoastMessage is reassigned above and so
            // cannot be captured by the anonymous Runnable.
            final String finaltoastMsg = finaltoastMessage;

            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast toast = Toast.makeText(parent.getContext(), finaltoastMsg, Toast.LENGTH_LONG);
                    toast.show();
                    requestSettingFromServer();
                }
            });
        }
    }

    //Send the request to Load all rows from the server ...
    public void requestSettingFromServer() {

        // Empties the list immediately, so no rows are shown while the load is pending; loadGUI
        // appends to this empty layout, which keeps rows from being duplicated.
        parent.layoutListOfButtons.removeAllViews();

        // Set before the request goes out so the query handler sees it even when the reply comes
        // back quickly.
        active = true;
        // Also clears canceled and sets waiting, so a load started after a cancelled save can
        // still rebuild the list.
        showProgressDialog("Loading...");
        // Stored in saveTimout before the command is sent, so loadGUI's resetProgressDialog finds
        // and cancels this timer when the reply is handled.
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                // Reached when resetProgressDialog has not cancelled this Timer within 10000 ms,
                // meaning loadGUI never ran; the list then stays empty and shows the placeholder
                // background.
                if (!cancel()) {
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast toast = Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG);
                            toast.show();
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }
        }, 10000);

        // Query Intercoms from server
        JsonCommandClasses.DatabaseGetCommand command = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.intercom, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(command.jsonCommand);

    }

    void displayImageIfNoRowsFound() {
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // An empty map shows the placeholder drawable; with any entry, resource id 0
                // clears the background.
                if (rows.size() == 0)
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                else
                    parent.layoutListOfButtons.setBackgroundResource(0);
            }
        });
    }

    //Load all returned rows into the list to show it to the user
    void loadGUI() {
        // Ends the load wait by cancelling the timeout and closing the progress dialog and any
        // open edit dialog.
        resetProgressDialog();
        displayImageIfNoRowsFound();

        btnAddNew.setVisibility(View.VISIBLE);
        btnAddNew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A blank row marked adding, so setupDialog sends addRow, and changed, so
                    // confirm and cancel always go through their confirmation dialogs even when
                    // nothing was typed.
                    IntercomRow row = new IntercomRow();
                    row.adding = true;
                    row.changed = true;
                    showDialogAddEditIntercom(row);
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }
                // Returns false so the button's own touch handling still runs after the image
                // swap.
                return false;
            }
        });


        // The sizes are raw pixels: each row is 70 high, the name is 660 wide and each icon is 50
        // by 50.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(660, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(50, 50);
        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(50, 50);

        for (final Map.Entry<Integer, IntercomRow> intercomEntry : this.rows.entrySet()) {

            // New views are made for every row on every rebuild and stored on the row object,
            // where the touch handlers below look them up.
            intercomEntry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            intercomEntry.getValue().txtIntercomName = new TextView(parent.getContext());
            intercomEntry.getValue().btnIntercomEditButton = new ImageButton(parent.getContext());
            intercomEntry.getValue().btnIntercomDeleteButton = new ImageButton(parent.getContext());

            //set layout params for views;
            params2.gravity = Gravity.CENTER;
            // The four LayoutParams objects are shared by every row, so these settings come out
            // the same on every pass.
            params3.gravity = Gravity.CENTER;
            params4.gravity = Gravity.CENTER;

            params.setMargins(0, 0, 0, 0);

            params2.setMargins(10, 0, 0, 0);
            params4.setMargins(5, 5, 5, 5);
            params3.setMargins(5, 5, 5, 5);

            intercomEntry.getValue().linearLayoutSingleRow.setLayoutParams(params);
            intercomEntry.getValue().txtIntercomName.setTextColor(Color.WHITE);
            intercomEntry.getValue().txtIntercomName.setTextSize(18);
            intercomEntry.getValue().txtIntercomName.setText(intercomEntry.getValue().name);
            intercomEntry.getValue().btnIntercomEditButton.setBackgroundResource(R.drawable.edit_row);
            intercomEntry.getValue().btnIntercomDeleteButton.setBackgroundResource(R.drawable.delete_row);
            intercomEntry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            intercomEntry.getValue().linearLayoutSingleRow.addView(intercomEntry.getValue().txtIntercomName, params2);
            intercomEntry.getValue().linearLayoutSingleRow.addView(intercomEntry.getValue().btnIntercomEditButton, params4);
            intercomEntry.getValue().linearLayoutSingleRow.addView(intercomEntry.getValue().btnIntercomDeleteButton, params3);


            if (parent.layoutListOfButtons != null) {
                parent.layoutListOfButtons.addView(intercomEntry.getValue().linearLayoutSingleRow);
            }
            intercomEntry.getValue().btnIntercomEditButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        intercomEntry.getValue().btnIntercomEditButton.setBackgroundResource(R.drawable.edit_row);
                        // adding is cleared so that a save from this dialog goes to editRow rather
                        // than addRow.
                        intercomEntry.getValue().adding = false;
                        showDialogAddEditIntercom(intercomEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        intercomEntry.getValue().btnIntercomEditButton.setBackgroundResource(R.drawable.edit_row_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        intercomEntry.getValue().btnIntercomEditButton.setBackgroundResource(R.drawable.edit_row);
                    }
                    return false;
                }
            });
            intercomEntry.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        intercomEntry.getValue().linearLayoutSingleRow.setSelected(false);
                        intercomEntry.getValue().adding = false;
                        showDialogAddEditIntercom(intercomEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        intercomEntry.getValue().linearLayoutSingleRow.setSelected(true);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        intercomEntry.getValue().linearLayoutSingleRow.setSelected(false);
                    }
                    // Returns true because the row layout is not made clickable here; Android
                    // delivers the later ACTION_UP that opens the dialog only if ACTION_DOWN is
                    // consumed.
                    return true;
                }
            });
            intercomEntry.getValue().btnIntercomDeleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        intercomEntry.getValue().btnIntercomDeleteButton.setBackgroundResource(R.drawable.delete_row);
                        // Nothing is sent yet; the delete request goes out only when the
                        // confirmation dialog's delete button is pressed.
                        showDialogDeleteConfirmation(intercomEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        intercomEntry.getValue().btnIntercomDeleteButton.setBackgroundResource(R.drawable.delete_row_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        intercomEntry.getValue().btnIntercomDeleteButton.setBackgroundResource(R.drawable.delete_row);
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Every opening builds a new dialog and points the row's field references at this dialog's
     * views, replacing any from an earlier opening.
     */
    void showDialogAddEditIntercom(final IntercomRow intercom) {

        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        editDialog.setContentView(R.layout.settings_add_intercom_popup);

        intercom.txtIntercomNameTitle = editDialog.findViewById(R.id.txtIntercomNameTitle);
        intercom.txtIntercomNameEdit = editDialog.findViewById(R.id.txtIntercomName);
        intercom.txtIntercomIP = editDialog.findViewById(R.id.txtIntercomIP);
        intercom.txtIntercomExtension = editDialog.findViewById(R.id.txtIntercomExtension);
        intercom.txtIntercomUsername = editDialog.findViewById(R.id.txtIntercomUsername);
        intercom.txtIntercomPassword = editDialog.findViewById(R.id.txtIntercomPassword);
        intercom.txtIntercomMaxRingTime = editDialog.findViewById(R.id.txtIntercomMaxRingTime);

        Tools.editText_setIPFiler(intercom.txtIntercomIP);

        final ImageButton btnConfirm = editDialog.findViewById(R.id.btnConfirm);
        final ImageButton btnCancel = editDialog.findViewById(R.id.btnCancel);

        // Fields are filled before the text watchers are attached, so loading the current values
        // does not mark the row as changed.
        intercom.txtIntercomNameTitle.setText(intercom.name);
        intercom.txtIntercomNameEdit.setText(intercom.name);
        intercom.txtIntercomIP.setText(intercom.ip);
        intercom.txtIntercomExtension.setText(intercom.extension);
        intercom.txtIntercomUsername.setText(intercom.username);
        intercom.txtIntercomPassword.setText(intercom.password);
        intercom.txtIntercomMaxRingTime.setText(intercom.maxRingTime);

        // Any edit to any field sets changed, even if the text is later typed back to its old
        // value; nothing in this dialog clears the flag.
        intercom.txtIntercomNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                intercom.changed = true;
            }
        });
        intercom.txtIntercomIP.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                intercom.changed = true;
            }
        });
        intercom.txtIntercomExtension.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                intercom.changed = true;
            }
        });
        intercom.txtIntercomUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                intercom.changed = true;
            }
        });
        intercom.txtIntercomPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                intercom.changed = true;
            }
        });
        intercom.txtIntercomMaxRingTime.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                intercom.changed = true;
            }
        });

        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnConfirm.setBackgroundResource(R.drawable.save);
                    // An unchanged row simply closes; a changed row, which includes every new row,
                    // goes to the save confirmation.
                    if (intercom.changed)
                        showDialogOnSaveChanges(intercom);
                    else
                        editDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return false;
            }
        });
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // With pending edits the user must choose between saving, discarding and
                    // returning to the edit dialog.
                    if (intercom.changed)
                        showDialogOnCancelChanges(intercom);
                    else
                        editDialog.dismiss();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });

        editDialog.show();
        // Touches outside are ignored, so the dialog closes only through its buttons; the
        // transparent window background leaves only the layout itself visible.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shares setupDialog with the save dialogs; the action name tells it to use the delete button
     * and send deleteRow.
     */
    void showDialogDeleteConfirmation(IntercomRow intercom) {
        Dialog dialogDeleteConf = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialogDeleteConf.requestWindowFeature(Window.FEATURE_NO_TITLE);


        dialogDeleteConf.setContentView(R.layout.delete_room_confirmation);

        //Setup Dialog
        setupDialog("showDialogDelete", dialogDeleteConf, intercom);


    }

    /**
     * Opened only from the edit dialog's cancel button when changed is set; setupDialog adds the
     * discard button for this action.
     */
    void showDialogOnCancelChanges(IntercomRow intercom) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);

        //Setup Dialog
        setupDialog("showDialogOnCancelChanges", dialog, intercom);
    }

    void showDialogOnSaveChanges(IntercomRow intercom) {
        Dialog saveChanges = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        saveChanges.requestWindowFeature(Window.FEATURE_NO_TITLE);


        saveChanges.setContentView(R.layout.save_add_edit_confirmation);

        setupDialog("showDialogOnSaveChanges", saveChanges, intercom);

    }

    /**
     * The action name picks the behaviour, compared ignoring case: showDialogDelete uses btnDelete
     * and sends deleteRow, showDialogOnCancelChanges also wires btnNoSave, and any other name uses
     * btnSave and sends addRow or editRow depending on the row's adding flag.
     */
    void setupDialog(final String action, final Dialog dialog, final IntercomRow intercom) {

        final Button btnSave;
        final Button btnCancel;
        Button btnNoSave = null;

        if (action.equalsIgnoreCase("showDialogOnCancelChanges")) {
            btnNoSave = dialog.findViewById(R.id.btnNoSave);
        }

        if (action.equalsIgnoreCase("showDialogDelete")) {
            btnSave = dialog.findViewById(R.id.btnDelete);
        } else
            btnSave = dialog.findViewById(R.id.btnSave);

        btnCancel = dialog.findViewById(R.id.btnCancel);

        btnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                    boolean validation = true;
                    // A delete needs no validation, so the progress dialog comes up at once;
                    // showProgressDialog sets waiting before the request is sent, which the
                    // response handler requires.
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                        validation = true;
                    } else {
                        // takeChangesAndSave gives the validation result. On false the
                        // confirmation closes but the edit dialog stays open, and no timer or
                        // request follows.
                        validation = intercom.takeChangesAndSave();
                        dialog.dismiss();
                        if (validation) {
                            editDialog.dismiss();
                            showProgressDialog("Sending changes to server...");
                        }
                    }


                    if (validation) {
                        // Stored in saveTimout before the request goes out, so the response
                        // handler's resetProgressDialog cancels this timer rather than an earlier
                        // one.
                        saveTimout = new Timer();
                        saveTimout.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the timer thread after 10000 ms unless
                                // resetProgressDialog cancelled the Timer first; it then ends the
                                // wait, shows the error and reloads the list.
                                if (!cancel()) {
                                    resetProgressDialog();
                                    SettingActivity.runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast toast = Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG);
                                            toast.show();
                                            requestSettingFromServer();
                                        }
                                    });
                                }
                            }
                        }, 10000);

                        if (action.equalsIgnoreCase("showDialogDelete")) {
                            intercom.deleteRow();
                        } else if (intercom.adding) {
                            intercom.addRow();
                        } else {
                            intercom.editRow();
                        }
                    }

                    // Runs on every confirm press, whether or not validation passed, and for
                    // deletes as well.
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
                    // Closes only this confirmation; the edit dialog beneath it stays open with
                    // its edits.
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
            final Button finalBtnNoSave = btnNoSave;
            btnNoSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        dialog.dismiss();
                        editDialog.dismiss();
                        // This dialog opens only when changed is set, so this check passes every
                        // time and the reload replaces the row objects that hold the edits.
                        if (intercom.changed) {
                            // reload the rows from server to drop the local changes
                            requestSettingFromServer();
                        }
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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    void showProgressDialog(final String dialogText) {
        // The flags are set right away on the calling thread, before any request is sent; only the
        // view work is posted to the UI thread.
        canceled = false;
        waiting = true;
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                // Dismissing first lets the one shared dialog be shown again with new text when a
                // new wait starts while it is still open.
                progressDialog.dismiss();

                ProgressBar progBar = progressDialog.findViewById(R.id.progressBar2);
                TextView text = progressDialog.findViewById(R.id.textView2);
                Button btnCancel = progressDialog.findViewById(R.id.btnCancel);
                text.setText(dialogText);

                btnCancel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Marks the wait as cancelled so a late response is ignored; no command is
                        // sent to the server.
                        canceled = true;
                        // Also cancels the timeout, so its error toast and reload do not follow
                        // the cancel message.
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Toast toast = Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG);
                                toast.show();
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
     * Called on a response, a timeout, a cancel and a list rebuild; it dereferences saveTimout, so
     * a load or save must have created a timer before it runs.
     */
    private void resetProgressDialog() {
        waiting = false;
        // Cancelling the Timer drops its pending timeout task, which is how a response stops the
        // timeout's error toast and reload.
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        // Also closes the edit dialog, so a finished save or a rebuilt list leaves no stale edit
        // form open.
        if (editDialog != null) {
            editDialog.dismiss();
        }
    }

}
