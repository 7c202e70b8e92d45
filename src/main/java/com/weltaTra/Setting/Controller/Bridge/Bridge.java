/*
 * Runs the bridge settings page: it asks the server for the bridge's enabled flag, ID, bridged
 * user and live status, shows them in an editor dialog, and sends edited values back as update
 * commands. requestSettingFromServer starts each load with a progress dialog and a ten-second
 * timer. Each handled reply stores its values in a ConfigItem and calls reflectGUI, whose loadGUI
 * cancels that timer and opens the editor if it is not showing. Edits flow through
 * ConfigItem.setValue, which flags the item and calls onSettingChanged to mark the page dirty.
 * Saving sends only flagged items and tracks each command's jsonid in sentCommandID, then reloads
 * from the server once every reply has arrived or the shared saveTimout runs out.
 */
package com.weltaTra.Setting.Controller.Bridge;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weltaTra.Connection.JSONParser;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Setting.SettingActivity;
import com.weltaTra.Setting.SettingChanged;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives query replies and update replies through the two OnSettingsCommandRecieved overloads,
 * and bridge status through OnBridgeCommand.
 */
public class Bridge implements SendBridgeChangesToSettings, SettingChanged {
    public Button btnSelect;
    SettingActivity parent;
    Dialog editDialog;
    ToggleButton toggleBridgeEnabled;
    EditText txtBridgeID;
    TextView txtBridgedUser, txtBridgeStatus;
    /**
     * True while reflectGUI puts loaded values into the page, so its own changes are no edits.
     */
    boolean reflecting = false;
    /**
     * Maps the jsonid of each update still waiting for a server reply to its item's label;
     * insertion order keeps the timeout message in send order. Empty means no save is pending.
     */
    LinkedHashMap<Long, String> sentCommandID = new LinkedHashMap<>();
    /**
     * Shared by the load timeout and the save timeout; each new schedule replaces the field, and
     * loadGUI or the last update reply cancels it.
     */
    Timer saveTimout;
    /**
     * Built once here and reused; showProgressDialog only changes its text before showing it
     * again.
     */
    Dialog progressDialog;

    public Bridge(SettingActivity parent) {
        this.parent = parent;
        // Only the two editable items report edits; bridgedUser and bridgedStatus are
        // display-only. The ConfigItem fields declared at the end of the class are already set
        // here, because field initializers run before the constructor body.
        bridgeEnabled.setListerner(this);
        bridgeID.setListerner(this);
        // bridgedStatus never comes in a query reply, so its description is fixed here.
        bridgedStatus.discription = "Status of the bridge";

        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Handles the replies to the three DatabaseGetCommand requests, matched by subModule.
     * command.query holds a JSON array of rows; each row overwrites the item, so the last row
     * wins, and an empty array leaves the item as it was but still refreshes the page. A missing
     * key throws JSONException, which is only printed, and reflectGUI is then not called for that
     * reply.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand command) {
        try {

            if (command.subModule == Enums.SubModuleDB.bridgeEnabled) {
                JSONArray arr = new JSONArray(command.query);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject js = arr.optJSONObject(i);
                    bridgeEnabled.value = js.getString("value");
                    bridgeEnabled.discription = js.getString("discription");
                    bridgeEnabled.defaultValue = js.getString("defaultValue");
                    // Clears the item's own edit flag, since the value now matches the server;
                    // sendChanges skips the item until the user edits it again.
                    bridgeEnabled.changed = false;
                }
                parent.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        reflectGUI();
                    }
                });
            } else if (command.subModule == Enums.SubModuleDB.bridgeID) {
                JSONArray arr = new JSONArray(command.query);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject js = arr.optJSONObject(i);
                    bridgeID.value = js.getString("value");
                    bridgeID.discription = js.getString("discription");
                    bridgeID.defaultValue = js.getString("defaultValue");
                    bridgeID.changed = false;
                }
                parent.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        reflectGUI();
                    }
                });
            } else if (command.subModule == Enums.SubModuleDB.bridgedUser) {
                JSONArray arr = new JSONArray(command.query);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject js = arr.optJSONObject(i);
                    bridgedUser.value = js.getString("value");
                    bridgedUser.discription = js.getString("discription");
                    // bridgedUser is read-only and never sent, so its changed flag is left alone.
                    bridgedUser.defaultValue = js.getString("defaultValue");
                }
                parent.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        reflectGUI();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles one reply to an update sent by editConfig. The reply's jsonid is removed from the
     * pending map, and the save counts as finished only when the map is empty. Example: updates
     * with ids 7 and 8 are sent; reply 7 leaves {8} and nothing happens, then reply 8 empties the
     * map, cancels the timeout, shows the toast and reloads.
     */
    public void OnSettingsCommandRecieved(final JsonCommandClasses.DatabaseAddUpdateCommand command) {
        if (sentCommandID.containsKey(command.jsonid)) {
            sentCommandID.remove((command.jsonid));
        }

        // A reply whose jsonid was never recorded still reaches this branch when nothing else is
        // pending.
        if (sentCommandID.size() == 0) {
            saveTimout.cancel();
            saveTimout.purge();
            // Only the last reply decides the message. It reports success only for an update whose
            // value parses as true, ignoring case, so an earlier failed reply is not reported.
            final String finaltoastMessage = (command.type == Enums.TypeDB.update &&
                    Boolean.parseBoolean(command.value.toString()))
                    ?
                    "Settings has been updated." : "Settings Update ERROR.";
            parent.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    // Reloading resets the edit flags and puts the server's stored values back
                    // into the page.
                    requestSettingFromServer();
                }
            });
        }

    }

    /**
     * Starts a load: clears pending update ids and the page's dirty flag, shows the progress
     * dialog, arms the timeout, then sends three database reads and one status request. Each reply
     * arrives later through a handler that calls reflectGUI.
     */
    public void requestSettingFromServer() {
        sentCommandID.clear();
        changed = false;
        showProgressDialog("Loading...");
        // If no reply opens the page within 10000 ms, the progress dialog closes with an error
        // toast. The timer must be armed before sending, because the first reply's loadGUI cancels
        // it.
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                // Inside run of a one-shot task that is already executing, cancel() returns false,
                // so this body runs whenever the task fires.
                if (!this.cancel()) parent.runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                    }
                });
            }
        }, 10000);
        JsonCommandClasses.DatabaseGetCommand cmd = new JsonCommandClasses.DatabaseGetCommand(
                Enums.ModuleDB.bridge,
                Enums.SubModuleDB.bridgeEnabled,
                null);
        ServerConnection.getInstance().send(cmd.jsonCommand);

        cmd = new JsonCommandClasses.DatabaseGetCommand(
                Enums.ModuleDB.bridge,
                Enums.SubModuleDB.bridgeID,
                null);
        ServerConnection.getInstance().send(cmd.jsonCommand);
        cmd = new JsonCommandClasses.DatabaseGetCommand(
                Enums.ModuleDB.bridge,
                Enums.SubModuleDB.bridgedUser,
                null);
        ServerConnection.getInstance().send(cmd.jsonCommand);

        // Status replies come back through OnBridgeCommand, not through the database handlers.
        JsonCommandClasses.BridgeRequestStatusCommand bridgeCommand = new JsonCommandClasses.BridgeRequestStatusCommand();
        ServerConnection.getInstance().send(bridgeCommand.jsonCommand);
    }

    @Override
    public void OnBridgeCommand(JsonCommandClasses.BridgeCommand command, String json) {
        if (command.type == Enums.BridgeType.requestStatus) {
            JsonCommandClasses.BridgeRequestStatusCommand cmd = JSONParser.gson.fromJson(json, JsonCommandClasses.BridgeRequestStatusCommand.class);
            bridgedStatus.value = cmd.message;
            this.bridgedStatusCheck = cmd.status;
            parent.runOnUI(new Runnable() {
                @Override
                public void run() {
                   reflectGUI();
                }
            });
        }
    }

    /**
     * Puts the items' current values into the page, which loadGUI opens if it is not showing.
     */
    void reflectGUI(){
        // Called first so the views below exist; it also cancels the pending load timeout.
        loadGUI();
        // The flag suppresses the toggle and text listeners, so writing loaded values does not
        // call setValue, flag the items or set the page's dirty flag.
        reflecting = true;
        toggleBridgeEnabled.setChecked(Boolean.parseBoolean(bridgeEnabled.value));
        txtBridgeID.setText(bridgeID.value);
        reflecting = false;
        // The user and status views have no listeners, so they are set outside the flag.
        txtBridgedUser.setText(bridgedUser.value);
        txtBridgeStatus.setText(bridgedStatus.value);
        txtBridgeStatus.setCompoundDrawablesWithIntrinsicBounds(bridgedStatusCheck ? R.drawable.status_on : R.drawable.status_off, 0, 0, 0);
    }


    /**
     * Stops the loading timeout before it fires, then hides the progress dialog and opens the
     * page, unless it is already showing.
     */
    void loadGUI() {
        // Timer.cancel discards any task still scheduled, so a load timeout that has not fired yet
        // never shows its error once a reply has arrived.
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        // Later replies then only update the views of the page already open.
        if (editDialog != null && editDialog.isShowing())
            return;

        // A new dialog and new views are built each time the page was closed, and the view fields
        // are reassigned to them.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_bridge_popup);

        // Edits go through setValue, so the listener marks the page as changed.
        toggleBridgeEnabled = (ToggleButton) editDialog.findViewById(R.id.toggleBridgeEnabled);
        toggleBridgeEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean enabled) {
                // Stores the toggle state as the text true or false, which is what reflectGUI
                // parses back.
                if (!reflecting) bridgeEnabled.setValue(String.valueOf(enabled));
            }
        });
        txtBridgeID = (EditText) editDialog.findViewById(R.id.txtBridgeID);
        txtBridgeID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke writes the whole text into the item, so the item always holds
                // what the field shows.
                if (!reflecting) bridgeID.setValue(s.toString());
            }
        });
        txtBridgedUser = (TextView) editDialog.findViewById(R.id.txtBridgedUser);
        txtBridgeStatus = (TextView) editDialog.findViewById(R.id.txtBridgeStatus);

        final ImageButton btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);
        // Swaps the background on press and release as pressed feedback; returning false leaves
        // the event unconsumed. Only a release opens the save confirmation.
        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnConfirm.setBackgroundResource(R.drawable.save);
                    showDialogOnSaveChanges();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return false;
            }
        });
        final ImageButton btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
        // Same pressed feedback as the confirm button.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // An untouched page closes without asking.
                    if (changed)
                        showDialogOnCancelChanges();
                    else
                        editDialog.dismiss();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });

        editDialog.show();
        // Only the page's buttons can close it, not a touch outside it.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Asks whether to discard edits; setupDialog wires its no-save and cancel buttons.
     */
    void showDialogOnCancelChanges() {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", dialog);
    }

    /**
     * Asks whether to save; setupDialog wires its save and cancel buttons.
     */
    void showDialogOnSaveChanges() {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", dialog);
    }

    /**
     * type chooses which buttons are looked up: the cancel form has btnNoSave, any other type has
     * btnSave, and both have btnCancel. Matching ignores case, and an unknown type is treated as
     * the save form.
     */
    void setupDialog(String type, final Dialog dialog) {
        Button btnNoSave = null, btnCancel, btnSave = null;
        if (type.equalsIgnoreCase("showDialogOnCancelChanges")) {
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        } else {
            btnSave = (Button) dialog.findViewById(R.id.btnSave);
        }
        final Button finalBtnCancel = btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        final Button finalBtnSave = btnSave;
        if (btnSave != null) {
            btnSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                        dialog.dismiss();
                        // Order matters: close the editor, show progress, start the timeout that
                        // covers the replies (the last reply cancels it on the connection's
                        // thread, so it must be scheduled first), then send.
                        if (validate()) {
                            editDialog.dismiss();
                            showProgressDialog("Sending changes to server...");
                            // Values still pending after the timeout were not confirmed by the server
                            saveTimout = new Timer();
                            saveTimout.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Lists the label of each update still pending, one per line,
                                    // and shows the list only if some remain; the reload then runs
                                    // in either case.
                                    if (!this.cancel()) {
                                        String message = "Below values are not saved.\n";
                                        for (Map.Entry<Long, String> str : sentCommandID.entrySet()) {
                                            message += str.getValue() + ". \n";
                                        }
                                        final String finalMessage = message;
                                        final boolean unsaved = !sentCommandID.isEmpty();
                                        parent.runOnUI(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (unsaved)
                                                    Toast.makeText(parent.getContext(), finalMessage, Toast.LENGTH_LONG).show();
                                            }
                                        });
                                        requestSettingFromServer();
                                    }
                                }
                            }, 10000);
                            // If no item was flagged, nothing is sent and no reply comes, so this
                            // timeout ends the save after 10000 ms with a silent reload.
                            sendChanges();
                        }

                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                    }

                    return false;
                }
            });
        }
        // In both forms this button only closes the confirmation and leaves the editor and its
        // edits as they are.
        btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        // findViewById returns null when the layout lacks the button, so the button is wired only
        // if it exists.
        if (type.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave != null) {
            final Button finalBtnNoSave = btnNoSave;
            btnNoSave.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        // Closes both dialogs. If edits were made, reloading puts the server's
                        // values back, because setValue has already changed the items locally.
                        dialog.dismiss();
                        editDialog.dismiss();
                        if (changed)
                            requestSettingFromServer();
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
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

    /**
     * Dismissing before showing lets the same dialog appear again with new text, whether it was
     * open or not. The work goes through parent.runOnUI because callers include reply handlers and
     * timer tasks.
     */
    void showProgressDialog(final String dialogText) {
        parent.runOnUI(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                ProgressBar progressBar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView textView = (TextView) progressDialog.findViewById(R.id.textView2);
                textView.setText(dialogText);
                progressBar.setIndeterminate(true);
                progressBar.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

    }

    /**
     * Sends only the items the user edited since the last load; bridgedUser and bridgedStatus are
     * never sent, and nothing is sent when no flag is set.
     */
    void sendChanges() {
        if (bridgeEnabled.changed) {
            editConfig(Enums.SubModuleDB.bridgeEnabled, bridgeEnabled);
        }
        if (bridgeID.changed) {
            editConfig(Enums.SubModuleDB.bridgeID, bridgeID);
        }
    }

    /**
     * Records the command's jsonid with the item's label before sending, so a reply that comes
     * back at once is already matched and removed.
     */
    void editConfig(Enums.SubModuleDB subModule, ConfigItem conf) {
        JsonCommandClasses.DatabaseAddUpdateCommand cmd = new JsonCommandClasses.DatabaseAddUpdateCommand(
                Enums.TypeDB.update,
                Enums.ModuleDB.bridge,
                subModule,
                conf
        );
        sentCommandID.put(cmd.jsonid, conf.label);
        ServerConnection.getInstance().send(cmd.jsonCommand);
    }


    /**
     * Always returns true, so every save goes through.
     */
    boolean validate() {
        return true;
    }

    @Override
    public void onSettingChanged() {
        changed = true;
    }

    ConfigItem bridgeEnabled = new ConfigItem();
    ConfigItem bridgeID = new ConfigItem();
    ConfigItem bridgedUser = new ConfigItem();
    ConfigItem bridgedStatus = new ConfigItem();
    /**
     * Set from the last status reply; reflectGUI shows status_on when it is true and status_off
     * otherwise.
     */
    boolean bridgedStatusCheck = false;
    /**
     * Page-level dirty flag: set by any edit, cleared only by requestSettingFromServer.
     */
    boolean changed = false;

}
