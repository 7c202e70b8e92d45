/*
 * Manages the settings screen's list of profiles: it asks the server for room and profile
 * settings, builds one tappable row per profile in the parent's button layout, and opens an edit
 * popup for a profile's name, control room and enable state. Server replies arrive through the
 * OnSettingsCommandRecieved overloads; a setting query reply refills rows and, while a load is
 * pending, draws the GUI, and an add/update reply shows a toast and reloads. One shared progress
 * dialog and a 10-second Timer kept in saveTimout guard each request, while the canceled, waiting
 * and active flags decide whether a late reply or timeout still acts. Only
 * requestSettingFromServer sets active, so it must run before a query reply for loadGUI to be
 * reached.
 */
package com.weltaTra.Setting.Profile;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Setting.Lighting.RoomRow;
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

/**
 * Holds the profile rows and dialog state for the settings screen; its handlers are called with
 * server replies, and its GUI methods run on the UI thread through runOnUI.
 */
public class Profiles {
    public Button btnSelect;
    /**
     * A LinkedHashMap keeps rows in the order the server sent them, which is also the order
     * loadGUI draws them.
     */
    public LinkedHashMap<Integer, ProfileRow> rows = new LinkedHashMap<Integer, ProfileRow>(); //<Profile_id , ProfileRow>
    SettingActivity parent;
    Dialog editDialog;
    Dialog progressDialog;
    /**
     * Holds whichever timeout timer was armed last, either the load or the save one;
     * resetProgressDialog cancels only this reference.
     */
    Timer saveTimout ;
    /**
     * Set by the progress dialog's Cancel button; pending replies and the load's UI step check it
     * and skip their work.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog; the add/update handler acts only
     * while it is set.
     */
    boolean waiting = false;
    /**
     * Set when a load starts and cleared by the first matching query reply, so only that reply
     * draws the GUI.
     */
    boolean active = false;

    public Profiles(SettingActivity parent)
    {
        this.parent = parent;
        // The progress dialog is built once here and reused by every showProgressDialog call.
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }


    /*******************************************************                                                    **********************************************************/
    /*************************************************************   SERVER RECIEVES -> START   ***********************************************************/
    /*******************************************************                                                    **********************************************************/
    public void OnSettingsCommandRecieved(DatabaseQueryCommand cmd) {
        try {
            // Replies for any other submodule are ignored and leave rows untouched.
            if ( cmd.subModule == Enums.SubModuleDB.setting ) {
                // Rows are rebuilt from scratch on each reply, so profiles no longer sent by the
                // server disappear.
                rows.clear();

                // cmd.query holds the rows as JSON array text, one object per profile.
                JSONArray queryJA = new JSONArray(cmd.query);
                for(int n = 0 ; n < queryJA.length() ; n++)
                {
                    JSONObject row = queryJA.optJSONObject(n);


                    ProfileRow profileRow = new ProfileRow();
                    profileRow.profile_id = row.getInt("profile_id");
                    profileRow.profile_name = row.getString("profile_name");
                    profileRow.room_id = row.getInt("room_id");
                    profileRow.room_name = row.getString("room_name");
                    profileRow.profile_lc_active = row.getBoolean("profile_lc_active");
                    profileRow.profile_ac_active = row.getBoolean("profile_ac_active");
                    profileRow.sys_profile_id = row.getInt("sys_profile_id");
                    profileRow.sys_room_id = row.getInt("sys_room_id");

                    // A repeated profile_id overwrites the earlier row but keeps its original
                    // position, since re-putting a key does not change LinkedHashMap order.
                    rows.put(profileRow.profile_id , profileRow);
                }

                // Later setting replies with no load pending only refresh rows and draw nothing.
                if(active)
                {
                    active = false;
                    runOnUI(new Runnable() {
                        @Override
                        public void run()
                        {
                            // If the user pressed Cancel on the progress dialog, the fresh rows
                            // are kept but not shown.
                            if (!canceled)
                                loadGUI();
                        }
                    });
                }


            }
        } catch (JSONException e) {
            // A missing or mistyped key throws here, stopping the loop; rows keep the entries
            // parsed before it and the GUI is not drawn.
            e.printStackTrace();
        }
    }
    /**
     * Acts only while a request is pending and not canceled; resetProgressDialog clears waiting,
     * so a second reply for the same save is ignored.
     */
    public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand cmd) {
        if(!canceled && waiting) {
            resetProgressDialog();
            boolean saveSucess = false;

            // Only an update reply is read; an add or any other type leaves saveSucess false and
            // shows the error toast.
            if( cmd.type == Enums.TypeDB.update ) {
                // parseBoolean gives true only for the text "true" in any case, so any other value
                // counts as a failed save.
                saveSucess = Boolean.parseBoolean(cmd.value.toString());
            }
            final String finaltoastMessage =  (saveSucess == true) ? "Profile has been updated." : "Profile Update ERROR.";

            runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    // Reloads after every save result so the list shows what the server holds.
                    requestSettingFromServer();
                }
            });
        }
    }
    /**
     * Delete replies are received but ignored.
     */
    public void OnSettingsCommandRecieved(DatabaseDeleteCommand cmd) {
    }


    /**
     * Requests the room and profile settings from the server.
     */
    public void requestSettingFromServer() {
        // Old rows are removed first so a failed load leaves an empty list rather than stale rows.
        parent.layoutListOfButtons.removeAllViews();

        active = true;
        // showProgressDialog also resets canceled and sets waiting for the new request.
        showProgressDialog("Loading...");
        final Timer loadTimer = new Timer();
        // Stored so resetProgressDialog, called from loadGUI when data arrives, stops this timer
        // before it fires.
        saveTimout = loadTimer;
        loadTimer.schedule(new TimerTask() {
            @Override
            public void run()
            {
                loadTimer.cancel();
                // cancel() on a one-shot task that the timer has already started returns false, so
                // reaching here normally takes the error path.
                if (!cancel())
                    runOnUI(new Runnable() {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(),"Loading Error !",Toast.LENGTH_LONG).show();
                            // The background image marks the list as empty after a failed load.
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
            }
        }, 10*1000);     // Timout is 10 sec for all the send data process



        // Rooms are requested before profiles; both use the setting submodule with no payload.
        DatabaseGetCommand getProfileCommand_1 = new DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.setting , null );
        ServerConnection.getInstance().send(getProfileCommand_1.jsonCommand);

        DatabaseGetCommand getProfileCommand_2 = new DatabaseGetCommand(Enums.ModuleDB.profile, Enums.SubModuleDB.setting , null );
        ServerConnection.getInstance().send(getProfileCommand_2.jsonCommand);
    }


    /**
     * The size check runs inside the posted Runnable, so it sees rows as they are when the UI
     * thread runs it.
     */
    void displayImageIfNoRowsFound()
    {
        runOnUI(new Runnable() {
            @Override
            public void run() {
                if(rows.size() == 0)
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
            }
        });
    }


    /**
     * Runs on the UI thread from the query handler; it builds new views for every row each time it
     * is called.
     */
    void loadGUI()
    {
        // Stops the load timeout and hides the progress and edit dialogs before drawing.
        resetProgressDialog();
        displayImageIfNoRowsFound();   // if rows are empty display SOLACE image in background

        // These LayoutParams take sizes in pixels; for example each row is 70 px high and the name
        // column 330 px wide.
        android.widget.LinearLayout.LayoutParams rowLayoutParams = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 70);
        android.widget.LinearLayout.LayoutParams nameLayoutParams = new android.widget.LinearLayout.LayoutParams(330, LayoutParams.WRAP_CONTENT);
        android.widget.LinearLayout.LayoutParams controlRoomsLayoutParams = new android.widget.LinearLayout.LayoutParams(280, LayoutParams.WRAP_CONTENT);
        android.widget.LinearLayout.LayoutParams buttonsLayoutParams = new android.widget.LinearLayout.LayoutParams(50, 50);

        // The four LayoutParams objects are shared by every row, so the gravity and margins set
        // inside the loop are the same for all rows.
        for (final Map.Entry<Integer, ProfileRow> entry : rows.entrySet()) //loop on hashmap rows to get rows originally from server
        {
            // Fresh views replace any held by the row from an earlier load, so old listeners are
            // no longer referenced here.
            entry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            entry.getValue().txtProfileName = new TextView(parent.getContext());
            entry.getValue().txtProfileControlRoom = new TextView(parent.getContext());
            entry.getValue().btnProfileEditButton = new ImageButton(parent.getContext());

            nameLayoutParams.gravity = Gravity.CENTER;
            controlRoomsLayoutParams.gravity = Gravity.CENTER;
            buttonsLayoutParams.gravity = Gravity.CENTER;

            rowLayoutParams.setMargins(0,0,0,0);
            nameLayoutParams.setMargins(10,0,0,0);
            controlRoomsLayoutParams.setMargins(5,5,100,5);
            buttonsLayoutParams.setMargins(5, 5, 5, 5);


            entry.getValue().linearLayoutSingleRow.setLayoutParams(rowLayoutParams);  // set params for each row
            entry.getValue().txtProfileName.setTextColor(Color.WHITE);
            entry.getValue().txtProfileControlRoom.setTextColor(Color.WHITE);
            entry.getValue().txtProfileName.setTextSize(18);
            entry.getValue().txtProfileControlRoom.setTextSize(18);

            entry.getValue().txtProfileName.setText(entry.getValue().profile_name);
            // The room label shows room_name as received, prefixed by "Control room: ".
            entry.getValue().txtProfileControlRoom.setText("Control room: " + entry.getValue().room_name);
            entry.getValue().btnProfileEditButton.setBackgroundResource(R.drawable.edit_row);

            entry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtProfileName, nameLayoutParams);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtProfileControlRoom, controlRoomsLayoutParams);
            entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnProfileEditButton, buttonsLayoutParams );
            // Views are built even when the parent layout is missing; they are then simply not
            // shown.
            if(parent.layoutListOfButtons != null)
                parent.layoutListOfButtons.addView(entry.getValue().linearLayoutSingleRow);

            // The edit icon swaps its image for press feedback and opens the editor on release;
            // returning false lets the button's own touch handling continue.
            entry.getValue().btnProfileEditButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        entry.getValue().btnProfileEditButton.setBackgroundResource(R.drawable.edit_row);
                        showDialogEditProfile(entry.getValue());
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        entry.getValue().btnProfileEditButton.setBackgroundResource(R.drawable.edit_row_tra);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        entry.getValue().btnProfileEditButton.setBackgroundResource(R.drawable.edit_row);
                    }
                    return false;
                }
            });

            // Returning true claims the whole gesture, so the row also receives the matching up or
            // cancel event and its selected state never stays stuck.
            entry.getValue().linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                        entry.getValue().linearLayoutSingleRow.setSelected(false);
                        showDialogEditProfile(entry.getValue());
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        entry.getValue().linearLayoutSingleRow.setSelected(true);
                    } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                        entry.getValue().linearLayoutSingleRow.setSelected(false);
                    }
                    return true;
                }
            });
        }
    }



    /*******************************************************                                                    **********************************************************/
    /*************************************************************  GUI Functions -> START   **********************************************************/
    /*******************************************************                                                    **********************************************************/
    void showDialogEditProfile(final ProfileRow profile) {
        // Guards against opening a second editor while one is already visible.
        if (editDialog != null)
            if (editDialog.isShowing())
                return;

        //////////////////////////////////////   Editing row   ///////////////////////////////////////////////
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_profile_popup);

        // The popup's views are stored on the profile row so its listeners and later save calls
        // can reach them.
        profile.txtProfileNameTitle = (TextView) editDialog.findViewById(R.id.txtProfileNameTitle);
        profile.txtProfileNameEdit = (EditText) editDialog.findViewById(R.id.txtProfileName);
        profile.spinControlRoom = (TextView) editDialog.findViewById(R.id.spinControlRoom);
        profile.toggleEnable = (ToggleButton) editDialog.findViewById(R.id.toggleEnable);

        profile.btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);
        profile.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);

        profile.txtProfileNameTitle.setText("Edit (" + profile.profile_name + ")");
        // Text is set before the TextWatcher is attached below, so filling the field does not mark
        // the profile changed.
        profile.txtProfileNameEdit.setText(profile.profile_name);
        profile.spinControlRoom.setText(profile.room_name);

        // The toggle reflects only profile_lc_active; it is set before its listeners are attached,
        // so this does not count as a change.
        if (profile.profile_lc_active) {
            profile.toggleEnable.setChecked(true);
        } else {
            profile.toggleEnable.setChecked(false);
        }

        // To display rooms at Control Room spinner
        final ArrayAdapter<String> roomNameArrayAdapter = new ArrayAdapter<String>(parent.getContext(), R.layout.custom_textview);
        // The room list comes from the lighting rows in that map's order, not from the rooms in
        // this class's rows.
        for (Map.Entry<Integer, RoomRow> e : parent.lightings.rows.entrySet()) {
            roomNameArrayAdapter.add(e.getValue().name);
        }

        profile.spinControlRoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the picker marks the profile changed even if the same room is chosen or
                // the list is closed.
                profile.changed = true;
                final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.setting_list_menu);
                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                title.setText("Control rooms");
                final ListView listview = (ListView) dialog.findViewById(R.id.listview);
                listview.setAdapter(roomNameArrayAdapter);


                listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
                        // Only the label changes here; the chosen room name is what the field
                        // shows until a save.
                        profile.spinControlRoom.setText(listview.getItemAtPosition(myItemInt).toString());
                        dialog.dismiss();
                    }
                });

                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        profile.btnConfirm.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    profile.btnConfirm.setBackgroundResource(R.drawable.save);
                    // With no edits the editor just closes; otherwise the save confirmation opens
                    // on top of it.
                    if (profile.changed) {
                        showDialogOnSaveChanges(profile);
                    } else {
                        editDialog.dismiss();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    profile.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    profile.btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return false;
            }
        });

        profile.btnCancel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    profile.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // With edits pending, Cancel asks whether to discard, save or go back instead
                    // of closing.
                    if (profile.changed) {
                        showDialogOnCancelChanges(profile);
                    } else {
                        editDialog.dismiss();
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    profile.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    profile.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });

        profile.txtProfileNameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                profile.changed = true;
            }
        });

        // ToggleButton extends TextView, so a change of its label text also marks the profile
        // changed.
        profile.toggleEnable.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                profile.changed = true;
            }
        });

        profile.toggleEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                profile.changed = true;
            }
        });

        editDialog.show();
        // Set after show; tapping outside will not close the editor, so it ends through Confirm or
        // Cancel.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Uses the layout with three buttons, including btnNoSave, for discarding edits.
     */
    void showDialogOnCancelChanges(ProfileRow row) {
        final Dialog alertDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", alertDialog, row);
    }

    /**
     * Uses the save layout, which has only Save and Cancel buttons.
     */
    void showDialogOnSaveChanges(ProfileRow row) {
        final Dialog alertDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", alertDialog, row);
    }

    /**
     * dialogName picks which buttons to wire; the match is case-insensitive, and any name other
     * than the cancel one gets only Save and Cancel.
     */
    void setupDialog(final String dialogName, final Dialog dialog, final ProfileRow profile) {
        Button btnSave, btnCancel, btnNoSave = null;
        if (dialogName.equalsIgnoreCase("showDialogOnCancelChanges")) {
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        }
        btnSave = (Button) dialog.findViewById(R.id.btnSave);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);



        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Changes are taken into the row before the dialogs close and the request goes
                // out.
                profile.takeChangesAndSave();
                dialog.dismiss();
                editDialog.dismiss();

                // Sets waiting, which lets the add/update reply handler show the result.
                showProgressDialog("Sending changes to server...");
                // Replaces saveTimout, so the reply handler's resetProgressDialog cancels this
                // save timer rather than an older one.
                saveTimout = new Timer();
                saveTimout.schedule(new TimerTask() {
                    @Override
                    public void run()
                    {
                        // Reached only when no reply cancelled the timer within 10 seconds; the
                        // pending state is cleared and the list reloaded.
                        if (!cancel())
                        {
                            // Called from the timer thread; clearing waiting makes a reply that
                            // arrives later do nothing.
                            resetProgressDialog();
                            runOnUI(new Runnable() {
                                @Override
                                public void run()
                                {
                                    Toast.makeText(parent.getContext() ,"Error has occurred, No changes has been made !" ,Toast.LENGTH_LONG).show();
                                    requestSettingFromServer();      //to request the loading again
                                }
                            });
                        }
                    }
                }, 10*1000);     // Timout is 10 sec for all the send data process
                // The timeout is armed before the edit is sent, so the send is covered from the
                // start.
                profile.editRow();
                // Marks the parent's apply button to show there are changes.
                parent.changeApplyButtonBackgroundOnChanges(true);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes only the confirmation; the editor stays open with its edits.
                dialog.dismiss();
            }
        });

        if (dialogName.equalsIgnoreCase("showDialogOnCancelChanges")) {
            if (btnNoSave != null)
                btnNoSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Discarding closes both dialogs; the reload redraws the list from server
                        // data without the edits.
                        editDialog.dismiss();
                        // This dialog only opens when changed is set, so in practice the reload
                        // always happens.
                        if(profile.changed)
                            requestSettingFromServer();
                    }
                });
        }

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    void showProgressDialog(final String dialogText) {
        // Flags are set on the calling thread before the UI post, so a reply arriving before the
        // dialog appears still finds waiting set.
        canceled = false;
        waiting = true;
        runOnUI(new Runnable() {
            @Override
            public void run()
            {
                // The shared dialog is dismissed first so it can be shown again with the new text.
                progressDialog.dismiss();
                final ProgressBar progressBar = (ProgressBar)progressDialog.findViewById(R.id.progressBar2);
                final TextView text = (TextView)progressDialog.findViewById(R.id.textView2);
                text.setText(dialogText);
                final Button cancelButton = (Button)progressDialog.findViewById(R.id.btnCancel);
                // The listener is replaced on every show, so only the latest request's cancel
                // logic is attached.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        // Cancel only stops this client from acting on the reply; no message goes
                        // to the server, as the toast says.
                        canceled = true;
                        resetProgressDialog();
                        runOnUI(new Runnable() {
                            @Override
                            public void run()
                            {
                                Toast.makeText(parent.getContext() , "Action canceled but Server may continue to finish the action." , Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
                progressBar.setIndeterminate(true);
                progressBar.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

    }

    /**
     * Called from the UI thread, the timer thread and the reply handler to end a pending request.
     */
    private void resetProgressDialog()
    {
        waiting = false;
        // Cancelling the Timer itself ends its thread, so any task still scheduled on it never
        // runs.
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        // The editor is also closed, so a reply arriving while it is open closes it.
        if (editDialog != null)
            editDialog.dismiss();
    }
}
