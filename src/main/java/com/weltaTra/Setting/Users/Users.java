/*
 * Loads the user list and the security roles from the server, shows the users as tappable rows,
 * and drives the add, edit, password and delete popups for each user. requestSettingFromServer
 * sends two get commands, and the OnSettingsCommandRecieved overloads take the replies. A setting
 * reply replaces rows and, when a load is pending, rebuilds the list through loadGUI; add, update
 * and delete replies show a toast and trigger a fresh load. The flags active, canceled and
 * waiting, the single progressDialog and the single saveTimout timer are shared by every request.
 * These decide whether a late reply may still touch the screen, and a request that gets no answer
 * within 10 seconds ends in an error toast.
 */
package com.weltaTra.Setting.Users;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import static com.weltaTra.Setting.SettingActivity.runOnUI;

public class Users {
    /**
     * Supplies the context, the layoutListOfButtons container that holds the rows, and the apply
     * button that changeApplyButtonBackgroundOnChanges updates after a save or delete is sent.
     */
    SettingActivity parent;
    /**
     * One timer serves both loads and saves. Each new request cancels the old timer before making
     * a new one, so at most one timeout is pending; resetProgressDialog stops it when a reply
     * arrives or the user cancels.
     */
    Timer saveTimout;

    /**
     * Keyed by user_id in the order the server sent them. Each setting reply swaps in a whole new
     * map, so a UserRow object held from an earlier load is no longer in rows after a reload.
     */
    public LinkedHashMap<Integer, UserRow> rows = new LinkedHashMap<>();

    /**
     * Assigned from outside this class; loadGUI makes btnAddNew visible and wires it, so it must
     * be set before the first setting reply is handled.
     */
    public ImageButton btnAddNew;
    public Button btnSelect;

    /**
     * The add/edit popup opened last. resetProgressDialog, a confirmed save and the no-save choice
     * all dismiss it, so it must exist before those paths run.
     */
    Dialog editDialog;
    /**
     * Keyed by role name and filled from the securityUserRoles reply; the add/edit popup reads it
     * when it opens to build the role picker.
     */
    public LinkedHashMap<String, UserSecurityRole> securityRoles = new LinkedHashMap<>();
    /**
     * Set by requestSettingFromServer and cleared by the first setting reply that follows. Only a
     * reply that finds it true rebuilds the list; a later unsolicited reply only updates rows.
     */
    boolean active = false;
    /**
     * Set by the progress dialog's Cancel button and cleared when the next progress dialog is
     * shown. While true, replies leave the screen alone.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog. The add, update and delete handlers
     * ignore any reply that arrives while it is false, so a second reply for the same request
     * shows nothing.
     */
    boolean waiting = false;
    /**
     * Built once and reused for every request; showProgressDialog only swaps its text and rewires
     * its Cancel button.
     */
    Dialog progressDialog;

    public Users(SettingActivity parent) {
        this.parent = parent;
        // The progress popup is inflated here, once, so later calls only need to find its views
        // and show it.
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Handles the query replies. The setting sub-module carries the user list and the
     * securityUserRoles sub-module carries the roles; any other sub-module is ignored.
     */
    public void OnSettingsCommandRecieved(DatabaseQueryCommand command) {
        try {
            if (command.subModule == Enums.SubModuleDB.setting) {
                // Parsing goes into a fresh map and is swapped in only after every element
                // succeeds, so a bad reply never leaves rows half-filled.
                LinkedHashMap<Integer, UserRow> loaded = new LinkedHashMap<>();
                JSONArray jsonArray = new JSONArray(command.query);
                // Every element needs all five keys. A missing key throws JSONException, which
                // stops the loop, leaves the previous rows in place and skips building the list. A
                // repeated user_id keeps its first position but takes the last values.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    UserRow row = new UserRow();
                    row.user_id = object.getInt("user_id");
                    row.user_name = object.getString("user_name");
                    row.user_email = object.getString("user_email");
                    row.user_role = object.getString("user_role");
                    row.user_phone = object.getString("user_phone");
                    // Each loaded row gets its room, door and camera locks from the reply, so a save
                    // sends them back as they were.
                    row.user_locks = new UserLocks();
                    row.user_locks.addRoomsLocks(object.getJSONObject("user_locks").getJSONArray("rooms"));
                    row.user_locks.addDoorsLocks(object.getJSONObject("user_locks").getJSONArray("doors"));
                    row.user_locks.addCamerasLocks(object.getJSONObject("user_locks").getJSONArray("cameras"));
                    loaded.put(row.user_id, row);
                }
                rows = loaded;
                // Clearing active here means only the reply to the pending load builds the list.
                // For example, two setting replies in a row build it once.
                if (active) {
                    active = false;
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            // A load the user cancelled still updates rows but does not redraw the
                            // list or reset the progress dialog.
                            if (!canceled) loadGUI();
                        }
                    });
                }
            } else if (command.subModule == Enums.SubModuleDB.securityUserRoles) {
                // Unlike rows, the roles map is cleared before parsing. An element without
                // role_name or role_description throws mid-loop and leaves only the roles read
                // before it.
                securityRoles.clear();
                JSONArray jsonArray = new JSONArray(command.query);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    UserSecurityRole role = new UserSecurityRole();
                    role.name = object.getString("role_name");
                    role.description = object.getString("role_description");
                    // A repeated role name keeps its first position in the picker and takes the
                    // later description.
                    securityRoles.put(role.name, role);
                }
            }
        } catch (JSONException e) {
            // Parse errors are only printed. No toast is shown, and the progress dialog stays up
            // until the load timer fires.
            e.printStackTrace();
        }
    }

    /**
     * Delete reply. It is acted on only while a progress dialog is waiting and was not cancelled
     * by the user.
     */
    public void OnSettingsCommandRecieved(DatabaseDeleteCommand command) {
        if (!canceled && waiting) {
            // Stops the save timer and closes the progress and edit popups before the result is
            // reported.
            resetProgressDialog();
            final String finaltoastMessage;
            // parseBoolean is true only for the text "true" in any letter case. For example "TRUE"
            // gives the success toast, while "1", "yes" or null give the error toast.
            if (Boolean.parseBoolean(command.value))
                finaltoastMessage = "User Zone has been deleted.";
            else
                finaltoastMessage = "User Zone delete error.";

            runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    // The list is reloaded after success and after failure alike, so the screen
                    // always shows what the server now holds.
                    requestSettingFromServer();
                }
            });
        }
    }

    /**
     * Add and update reply; same waiting and canceled rules as the delete reply.
     */
    public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand command) {
        if (!canceled && waiting) {
            resetProgressDialog();

            final String finaltoastMessage;
            if (command.type == Enums.TypeDB.update) {
                // value is turned into text first, so a Boolean true or the string "true" both
                // count as success.
                if (Boolean.parseBoolean(command.value.toString()))
                    finaltoastMessage = "User has been updated.";
                else
                    finaltoastMessage = "User Update ERROR.";
            } else if (command.type == Enums.TypeDB.add) {
                if (Boolean.parseBoolean(command.value.toString()))
                    finaltoastMessage = "User has been added..";
                else
                    finaltoastMessage = "User Add ERROR.";
            } else {
                // A reply type other than add or update still resets the dialogs and reloads,
                // showing an empty toast.
                finaltoastMessage = "";
            }
            runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestSettingFromServer();
                }
            });
        }
    }

    /**
     * Starts a full reload: clears the shown rows, shows the progress dialog, arms the 10 second
     * timeout and asks the server for roles, then users.
     */
    public void requestSettingFromServer() {
        // loadGUI only appends rows, so the old ones are removed here to avoid showing each user
        // twice.
        parent.layoutListOfButtons.removeAllViews();
        // Marks a load as pending so the next setting reply builds the list.
        active = true;
        // This also sets waiting and clears canceled, so a cancel from an earlier request does not
        // block this load.
        showProgressDialog("Loading...");
        if (saveTimout != null)
            saveTimout.cancel();
        saveTimout = new Timer();
        // Fires only if no reply cancels the timer within 10 seconds
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d("SETTINGS", "loadTimout: this.cancel() " + this.cancel());
                // A one-shot task that is already running can no longer be cancelled, so cancel()
                // returns false inside run and the error branch is taken whenever the timer fires.
                if (!this.cancel()) {
                    runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                            // The placeholder background is shown when a load fails, the same
                            // image an empty list gets.
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }
        }, 10000L);

        // Roles are requested before users so the role picker can be filled by the time a user is
        // opened; both replies arrive through the query handler.
        DatabaseGetCommand command = new DatabaseGetCommand(Enums.ModuleDB.user, Enums.SubModuleDB.securityUserRoles, null);
        ServerConnection.getInstance().send(command.jsonCommand);

        command = new DatabaseGetCommand(Enums.ModuleDB.user, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(command.jsonCommand);

    }

    /**
     * Only the empty case is handled; a non-empty list keeps whatever background the container
     * already has.
     */
    void displayImageIfNoRowsFound() {
        runOnUI(new Runnable() {
                    @Override
                    public void run() {
                        if (rows.size() == 0)
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);

                    }
                }

        );
    }

    /**
     * Builds one row per user into layoutListOfButtons, in rows order, and wires the add button.
     * It runs only from the setting reply while a load is pending.
     */
    void loadGUI() {
        // Stops the load timeout and closes the progress dialog before the rows appear.
        resetProgressDialog();
        displayImageIfNoRowsFound();
        btnAddNew.setVisibility(View.VISIBLE);
        // Rewired on every load; setting a new listener replaces the previous one, so a tap opens
        // one dialog and not one per load.
        btnAddNew.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    // A new row starts as adding and already changed, so its Confirm button always
                    // leads to the save confirmation, even if nothing was typed.
                    UserRow u = new UserRow();
                    u.adding = true;
                    u.changed = true;
                    showDialogAddEditUser(u);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }
                // Returning false lets the button's normal click handling see the touch as well.
                return false;
            }
        });
        // These two parameter objects are shared by every row; the delete and name parameters are
        // built per row because their size depends on the user.
        final LinearLayout.LayoutParams linearLayoutParamsLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 70);
        final LinearLayout.LayoutParams linearLayoutParamsEditImage = new LinearLayout.LayoutParams(50, 50);

        for (final Map.Entry<Integer, UserRow> userEntry : rows.entrySet()) {

            userEntry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            userEntry.getValue().txtUserNameRow = new TextView(parent.getContext());
            userEntry.getValue().btnUserEditButton = new ImageButton(parent.getContext());
            userEntry.getValue().btnUserDeleteButton = new ImageButton(parent.getContext());
            LinearLayout.LayoutParams linearLayoutParamsDeleteImage, linearLayoutParamsUserNameRow;
            // User id 1 cannot be deleted. Its delete button is hidden and its name takes the
            // freed space: 660 + 50 for the delete icon + 5 + 5 margins = 720.
            if (userEntry.getValue().user_id == 1) {
                userEntry.getValue().btnUserDeleteButton.setVisibility(View.GONE);
                linearLayoutParamsDeleteImage = new LinearLayout.LayoutParams(0, 0);
                linearLayoutParamsUserNameRow = new LinearLayout.LayoutParams(720, LinearLayout.LayoutParams.WRAP_CONTENT);
            } else {
                linearLayoutParamsDeleteImage = new LinearLayout.LayoutParams(50, 50);
                linearLayoutParamsUserNameRow = new LinearLayout.LayoutParams(660, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            linearLayoutParamsUserNameRow.gravity = Gravity.CENTER;
            linearLayoutParamsDeleteImage.gravity = Gravity.CENTER;
            linearLayoutParamsEditImage.gravity = Gravity.CENTER;

            // Setting margins again on each pass is harmless because the values never differ
            // between rows.
            linearLayoutParamsLayout.setMargins(0, 0, 0, 0);
            linearLayoutParamsUserNameRow.setMargins(10, 0, 0, 0);
            linearLayoutParamsEditImage.setMargins(5, 5, 5, 5);
            linearLayoutParamsDeleteImage.setMargins(5, 5, 5, 5);

            userEntry.getValue().linearLayoutSingleRow.setLayoutParams(linearLayoutParamsLayout);
            userEntry.getValue().txtUserNameRow.setTextColor(Color.WHITE);
            userEntry.getValue().txtUserNameRow.setTextSize(18);
            userEntry.getValue().txtUserNameRow.setText(userEntry.getValue().user_name);
            userEntry.getValue().btnUserDeleteButton.setBackgroundResource(R.drawable.delete_row);
            userEntry.getValue().btnUserEditButton.setBackgroundResource(R.drawable.edit_row);
            userEntry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);

            // Child order in the row is name, edit icon, then delete icon.
            userEntry.getValue().linearLayoutSingleRow.addView(userEntry.getValue().txtUserNameRow, linearLayoutParamsUserNameRow);
            userEntry.getValue().linearLayoutSingleRow.addView(userEntry.getValue().btnUserEditButton, linearLayoutParamsEditImage);
            userEntry.getValue().linearLayoutSingleRow.addView(userEntry.getValue().btnUserDeleteButton, linearLayoutParamsDeleteImage);
            // Rows are built even when the container is missing, but they are only shown when it
            // exists.
            if (parent.layoutListOfButtons != null)
                parent.layoutListOfButtons.addView(userEntry.getValue().linearLayoutSingleRow);

            // The edit icon and a tap on the row itself both open the same dialog in edit mode for
            // this user.
            userEntry.getValue().btnUserEditButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        userEntry.getValue().btnUserEditButton.setBackgroundResource(R.drawable.edit_row);
                        // Clears adding so the password dialog asks for the old password and the
                        // confirm step edits instead of adds.
                        userEntry.getValue().adding = false;
                        showDialogAddEditUser(userEntry.getValue());

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                        userEntry.getValue().btnUserEditButton.setBackgroundResource(R.drawable.edit_row_tra);

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        userEntry.getValue().btnUserEditButton.setBackgroundResource(R.drawable.edit_row);
                    }
                    return false;
                }
            });
            // The row's selected state follows the finger, giving pressed feedback until the touch
            // ends or is cancelled.
            userEntry.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        userEntry.getValue().linearLayoutSingleRow.setSelected(false);
                        userEntry.getValue().adding = false;
                        showDialogAddEditUser(userEntry.getValue());
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        userEntry.getValue().linearLayoutSingleRow.setSelected(true);

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        userEntry.getValue().linearLayoutSingleRow.setSelected(false);

                    }
                    // The row consumes all of its own touches.
                    return true;
                }
            });
            userEntry.getValue().btnUserDeleteButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        userEntry.getValue().btnUserDeleteButton.setBackgroundResource(R.drawable.delete_row);
                        // Deletion is not sent from here; the confirmation dialog sends it.
                        showDialogDeleteConfirmation(userEntry.getValue());

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        userEntry.getValue().btnUserDeleteButton.setBackgroundResource(R.drawable.delete_row_tra);

                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        userEntry.getValue().btnUserDeleteButton.setBackgroundResource(R.drawable.delete_row);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Opens the add/edit popup for one row. The row keeps references to the popup's views, and
     * every change in the popup sets row.changed, which decides what Confirm and Cancel do.
     */
    void showDialogAddEditUser(final UserRow userRow) {
        // The context comes from the cached setting activity held by the connection singleton, not
        // from parent.
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_user_popup);

        userRow.txtUserNameTitle = editDialog.findViewById(R.id.txtUserNameTitle);
        userRow.txtUserName = editDialog.findViewById(R.id.txtUserName);
        userRow.btnPassword = editDialog.findViewById(R.id.btnPassword);
        userRow.txtEmail = editDialog.findViewById(R.id.txtEmail);
        userRow.txtPhoneNumber = editDialog.findViewById(R.id.txtPhoneNumber);
        userRow.spinSecurityRole = editDialog.findViewById(R.id.spinSecurityRole);
        userRow.btnSecurityPassword = editDialog.findViewById(R.id.btnSecurityPassword);
        // Tapping password, security password or locks marks the row changed even if the
        // sub-dialog is later closed without saving.
        userRow.btnLocks = editDialog.findViewById(R.id.btnLocks);


        userRow.btnPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userRow.btnPassword.setBackgroundResource(R.drawable.button_left_focus);
                    userRow.changed = true;
                    changeUserPassword(userRow);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userRow.btnPassword.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    userRow.btnPassword.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });
        userRow.btnSecurityPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userRow.btnSecurityPassword.setBackgroundResource(R.drawable.button_left_focus);
                    userRow.changed = true;
                    changeSecurityPassword(userRow);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userRow.btnSecurityPassword.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    userRow.btnSecurityPassword.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });
        userRow.btnLocks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userRow.btnLocks.setBackgroundResource(R.drawable.button_left_focus);
                    userRow.changed = true;
                    //TODO Configure Locks
                    Toast.makeText(parent.getContext(), "Configure Locks", Toast.LENGTH_LONG).show();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userRow.btnLocks.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    userRow.btnLocks.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });

        userRow.btnConfirm = editDialog.findViewById(R.id.btnConfirm);
        userRow.btnCancel = editDialog.findViewById(R.id.btnCancel);

        // Fields are filled before the text watchers are added below, so opening a user does not
        // by itself mark the row changed.
        userRow.txtUserNameTitle.setText(userRow.user_name);
        userRow.txtUserName.setText(userRow.user_name);
        userRow.txtEmail.setText(String.valueOf(userRow.user_email));
        userRow.txtPhoneNumber.setText(String.valueOf(userRow.user_phone));
        userRow.spinSecurityRole.setText(String.valueOf(userRow.user_role));
        // Role names are copied into the picker when the popup opens, in securityRoles order;
        // roles that arrive later are not shown until the popup is opened again.
        final ArrayAdapter<String> securityRolesArrayAdapter = new ArrayAdapter<>(ServerConnection.getInstance().cache.settingActivity.getContext(), R.layout.custom_textview);
        for (Map.Entry<String, UserSecurityRole> role : securityRoles.entrySet())
            securityRolesArrayAdapter.add(role.getValue().name);
        userRow.spinSecurityRole.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking a role writes into the role text field, which fires its watcher and
                // marks the row changed, even when the same role is picked again.
                showListDialog("Security Role", securityRolesArrayAdapter, userRow.spinSecurityRole);
            }
        });
        userRow.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userRow.btnConfirm.setBackgroundResource(R.drawable.save);
                    // An unchanged row just closes; a changed row must be confirmed first, and the
                    // confirmation sends it.
                    if (userRow.changed) showDialogOnSaveChanges(userRow);
                    else editDialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userRow.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    userRow.btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return true;
            }
        });

        userRow.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    userRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // A changed row offers save, discard or go back instead of closing at once.
                    if (userRow.changed) showDialogOnCancelChanges(userRow);
                    else editDialog.dismiss();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    userRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    userRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });
        // For user id 1 the name, role and locks cannot be edited, though email, phone and both
        // passwords still can.
        if (userRow.user_id == 1) {
            userRow.txtUserName.setFocusable(false);
            userRow.txtUserName.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            userRow.spinSecurityRole.setEnabled(false);
            userRow.spinSecurityRole.setTextColor(Color.LTGRAY);
            userRow.btnLocks.setEnabled(false);
            userRow.btnLocks.setTextColor(Color.LTGRAY);
        }

        userRow.txtUserName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit, including typing and then deleting the same characters, marks the row
                // changed.
                userRow.changed = true;
            }
        });
        userRow.txtEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userRow.changed = true;
            }
        });
        userRow.txtPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userRow.changed = true;
            }
        });
        userRow.spinSecurityRole.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                userRow.changed = true;
            }
        });
        editDialog.show();
        // Taps outside the popup do not close it, so edits are only left through Confirm or
        // Cancel.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows a list popup and writes the picked item's text into the given TextView. The popup
     * closes on a pick, and nothing changes if it is closed any other way.
     */
    void showListDialog(
            String title
            , ArrayAdapter<String> arrayAdapter
            , final TextView spinner) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_list_menu);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        final ListView listView = dialog.findViewById(R.id.listview);
        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                spinner.setText(listView.getItemAtPosition(position).toString());
                dialog.dismiss();
            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Collects a new login password for the row. The values are only stored on the row here; they
     * reach the server when the row is saved.
     */
    void changeUserPassword(final UserRow user) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.password_change);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Change User Password");
        final TextView txtOldPassword = dialog.findViewById(R.id.txtOldPassword);
        final TextView txtNewPassword = dialog.findViewById(R.id.txtNewPassword);
        final TextView txtNewPasswordConfirm = dialog.findViewById(R.id.txtNewPasswordConfirm);
        final Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnConfirm.setBackgroundResource(R.drawable.button_left_focus);
                    boolean check = true;
                    // Highlights from a previous failed try are cleared first, so only the fields
                    // that fail this time turn yellow.
                    txtOldPassword.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    txtNewPassword.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    txtNewPasswordConfirm.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);


                    // An existing user must give the old password. A new user skips this check
                    // because its old-password field is disabled below.
                    if (!user.adding && txtOldPassword.getText().toString().equalsIgnoreCase("")) {
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "Please enter user old password.", Toast.LENGTH_LONG).show();
                                txtOldPassword.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);

                            }
                        });
                        check = false;
                    } else {
                        // Empty new passwords and mismatches are both rejected, and the comparison
                        // is case-sensitive. For example "abc" with a confirm of "ABC" fails.
                        if (txtNewPassword.getText().toString().equalsIgnoreCase("") || !txtNewPassword.getText().toString().equals(txtNewPasswordConfirm.getText().toString())) {
                            runOnUI(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "New passwords must match and not empty.", Toast.LENGTH_LONG).show();
                                    txtNewPassword.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                                    txtNewPasswordConfirm.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                                }
                            });
                            check = false;
                        }
                    }
                    // Passwords are copied to the row and the dialog closes only when every check
                    // passed; otherwise it stays open for another try.
                    if (check) {
                        user.user_oldpassword = txtOldPassword.getText().toString();
                        user.user_newpassword = txtNewPassword.getText().toString();
                        dialog.dismiss();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnConfirm.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnConfirm.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });
        final Button btnCancel = dialog.findViewById(R.id.btnCancel);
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
                // Cancel leaves the row's stored passwords as they were, but the row is already
                // marked changed.
                return false;
            }
        });

        // For a new user the old password field is greyed and disabled, which matches the skipped
        // check above.
        if (user.adding) {
            txtOldPassword.getBackground().setColorFilter(Color.LTGRAY, PorterDuff.Mode.SRC_ATOP);
            txtOldPassword.setEnabled(false);
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Same flow as changeUserPassword, but for the security password, and the old password is
     * never checked. It is copied as typed, even if empty.
     */
    void changeSecurityPassword(final UserRow user) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.password_change);
        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText("Change Security Password");
        final TextView txtOldPassword = dialog.findViewById(R.id.txtOldPassword);
        final TextView txtNewPassword = dialog.findViewById(R.id.txtNewPassword);
        final TextView txtNewPasswordConfirm = dialog.findViewById(R.id.txtNewPasswordConfirm);
        final Button btnConfirm = dialog.findViewById(R.id.btnConfirm);
        btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnConfirm.setBackgroundResource(R.drawable.button_left_focus);
                    boolean check = true;
                    txtOldPassword.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    txtNewPassword.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    txtNewPasswordConfirm.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
                    // A new password that is empty or differs from its confirmation is rejected;
                    // for example "1234" and "1243" fail.
                    if (txtNewPassword.getText().toString().equalsIgnoreCase("") || !txtNewPassword.getText().toString().equals(txtNewPasswordConfirm.getText().toString())) {
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "New passwords must match and not empty.", Toast.LENGTH_LONG).show();
                                txtNewPassword.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                                txtNewPasswordConfirm.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                            }
                        });
                        check = false;

                    }
                    if (check) {
                        user.security_oldpassword = txtOldPassword.getText().toString();
                        user.security_newpassword = txtNewPassword.getText().toString();
                        dialog.dismiss();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnConfirm.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnConfirm.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
            }
        });
        final Button btnCancel = dialog.findViewById(R.id.btnCancel);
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

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Each of these three dialogs differs only in its layout and in the action text passed to
     * setupDialog, which must match one of the three strings setupDialog tests.
     */
    void showDialogDeleteConfirmation(final UserRow row) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);
        setupDialog("showDialogDelete", dialog, row);
    }

    void showDialogOnCancelChanges(final UserRow row) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", dialog, row);
    }

    void showDialogOnSaveChanges(final UserRow row) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", dialog, row);
    }

    /**
     * Wires a confirmation popup. The action text picks the layout's buttons and what the main
     * button does: delete this user, or save its edits as an add or an update. It also starts the
     * 10 second reply timeout shared with loads.
     */
    void setupDialog(final String action, final Dialog dialog, final UserRow user) {
        Button btnNoSave = null;
        // Only the cancel-changes layout has a no-save button; in the other two it stays null and
        // is never wired.
        if (action.equalsIgnoreCase("showDialogOnCancelChanges"))
            btnNoSave = dialog.findViewById(R.id.btnNoSave);
        final Button finalBtnNoSave = btnNoSave;
        // The delete layout names its main button btnDelete; the save and cancel-changes layouts
        // use btnSave.
        final Button btnSave = action.equalsIgnoreCase("showDialogDelete") ? dialog.findViewById(R.id.btnDelete) : dialog.findViewById(R.id.btnSave);
        final Button finalBtnCancel = dialog.findViewById(R.id.btnCancel);
        btnSave.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                    boolean showProgress = false;
                    if (action.equalsIgnoreCase("showDialogDelete")) {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                        showProgress = true;
                    } else {
                        // takeChangesAndSave decides whether anything is sent. When it returns
                        // false, only the confirmation closes and the edit popup stays open.
                        showProgress = user.takeChangesAndSave();
                        dialog.dismiss();
                        if (showProgress) {
                            // Closing the edit popup before the progress dialog keeps only one
                            // popup in front while the request is pending.
                            editDialog.dismiss();
                            showProgressDialog("Sending changes to server...");
                        }
                    }
                    if (showProgress) {
                        // Any pending timeout, such as one left from a load, is replaced so only
                        // this request's timer can fire.
                        if (saveTimout != null)
                            saveTimout.cancel();
                        saveTimout = new Timer();
                        saveTimout.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Log.d("SETTINGS", "saveTimout: this.cancel() " + this.cancel());
                                // As with the load timer, this branch runs whenever the timer
                                // fires. It clears waiting first, so a reply that comes after the
                                // error toast is ignored.
                                if (!this.cancel()) {
                                    resetProgressDialog();
                                    runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
                                            requestSettingFromServer();
                                        }
                                    });
                                }
                            }
                        }, 10000L);

                        // The request is sent only after the progress dialog and timer are in
                        // place, so a fast reply finds waiting already set.
                        if (action.equalsIgnoreCase("showDialogDelete"))
                            user.deleteRow();
                        else if (user.adding)
                            user.addRow();
                        else
                            user.editRow();

                        // The apply button is marked as soon as the request is sent, before any
                        // reply.
                        parent.changeApplyButtonBackgroundOnChanges(true);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnSave.setBackgroundResource(R.drawable.button_left_focus);
                }
                return true;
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
        // Discarding edits closes both popups and reloads from the server.
        if (action.equalsIgnoreCase("showDialogOnCancelChanges"))
            if (finalBtnNoSave != null) {
                finalBtnNoSave.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                            dialog.dismiss();
                            editDialog.dismiss();
                            // The reload replaces rows with fresh objects, which drops the
                            // passwords and other values this row object was holding.
                            if (user.changed)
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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Shows the shared progress popup with new text and arms a fresh request by clearing canceled
     * and setting waiting.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;
        runOnUI(new Runnable() {
            @Override
            public void run() {
                // Dismissing first lets the same popup be shown again with new text when a new
                // request starts while it is still up.
                progressDialog.dismiss();
                final ProgressBar mProgress;
                mProgress = progressDialog.findViewById(R.id.progressBar2);
                TextView t = progressDialog.findViewById(R.id.textView2);
                t.setText(dialogText);

                Button btnCancel = progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Setting canceled makes the reply handlers leave the screen alone. The
                        // toast says so because the request has already been sent and cannot be
                        // recalled.
                        canceled = true;
                        resetProgressDialog();
                        runOnUI(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                mProgress.setIndeterminate(true);
                // The value is ignored while the bar is indeterminate.
                mProgress.setProgress(50);

                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
    }

    /**
     * Ends the current request on the client side: clears waiting, stops the shared timer and
     * closes the progress and edit popups.
     */
    private void resetProgressDialog() {
        waiting = false;
        // A cancelled Timer cannot be rescheduled, which is why every request creates a new one
        // instead of reusing it.
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        if (editDialog != null)
            editDialog.dismiss();
    }
}
