/*
 * Runs the lighting part of the settings screen. It asks the server for room types, zone settings,
 * gang types and rooms, and parses the replies into maps. It draws one row per room and opens
 * dialogs that edit, add or delete a room and its light groups before handing the change to the
 * room's own add, edit or delete call. Each request shows one shared progress dialog and starts a
 * ten second timer in saveTimout, and the reply handlers stop that timer through
 * resetProgressDialog. The flags active, waiting and canceled are set on the request side and read
 * on the reply side to decide whether a reply still updates the screen.
 */
package com.weltaTra.Setting.Lighting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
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
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Setting.AC.ACRow;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import io.sentry.Sentry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one SettingActivity. Server replies reach it through the three overloaded
 * OnSettingsCommandRecieved methods, which post any view work through SettingActivity.runOnUI.
 */
public class Lightings {

    /**
     * Supplies the context, the list container layoutListOfButtons, the AC rows listed in the zone
     * picker, and the apply button highlight.
     */
    SettingActivity parent;
    public Button btnSelect;
    /**
     * loadGUI and the shared touch listener dereference btnAddNew and btnReOrder, so the owner
     * must assign both before the first room list is drawn.
     */
    public ImageButton btnAddNew;
    public ImageButton btnReOrder;
    /**
     * Rooms are keyed by database id and kept in the order the server array listed them. A
     * repeated id overwrites the earlier room but keeps its first place, because a LinkedHashMap
     * keeps insertion order when a key is put again.
     */
    public LinkedHashMap<Integer, RoomRow> rows = new LinkedHashMap<>();
    /**
     * Room type names keyed by type_id, rebuilt on each type reply. The edit dialog lists them in
     * this map's order and looks up the room's current label here.
     */
    public LinkedHashMap<Integer, Type> roomTypes = new LinkedHashMap<>();
    public LinkedHashMap<Integer, Type> gangTypes = new LinkedHashMap<>();

    /**  Important Variables     */

    Timer saveTimout;
    /**
     * The single room edit dialog. showDialogEditAdd will not open a second one while this one is
     * showing, and resetProgressDialog dismisses it when a reply arrives, when the save timer
     * fires, or when the user cancels the progress dialog.
     */
    Dialog editDialog;
    /**
     * Created once in the constructor and reused for every load, save and delete;
     * showProgressDialog only changes its text and its cancel handler.
     */
    Dialog progressDialog;
    /**
     * Set by requestSettingFromServer and cleared by the room reply, so only the first room reply
     * after a request rebuilds the list.
     */
    boolean active = false;
    /**
     * Set by the progress dialog's cancel button and cleared by the next showProgressDialog. While
     * it is set, room lists are still parsed into rows, but no reply redraws the list or shows its
     * toast.
     */
    boolean canceled = false;
    boolean waiting = false;   //if click on save or delete and waiting for response
    /**
     * Highest sys_gang_id seen in the room now open in the edit dialog; each new group takes the
     * next number.
     */
    int lastGangID;

    /**
     * The progress dialog is built once here. Its layout is expected to contain progressBar2,
     * textView2 and btnCancel, because showProgressDialog looks these up on every use.
     */
    public Lightings(SettingActivity parent) {
        this.parent = parent;

        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }
    // Receiving server data (Setting or Room Types or Gang Types)
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand command) {

        // A missing key or wrong type throws JSONException and ends parsing at that element.
        // Because the target map was cleared first, it then holds only the entries parsed before
        // the bad one, and for a room reply active stays set.
        try {

            // This branch is chosen by subModule alone, so any reply whose subModule is setting is
            // parsed here as a room list. The two type branches below check the module as well.
            if (command.subModule == Enums.SubModuleDB.setting) {
                rows.clear();

                JSONArray array = new JSONArray(command.query);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonRow = array.optJSONObject(i);

                    RoomRow r = new RoomRow();

                    r.id = jsonRow.getInt("id");
                    r.name = jsonRow.getString("name");
                    r.type_id = jsonRow.getInt("type_id");
                    r.sys_room_id = jsonRow.getInt("sys_room_id");
                    r.db_zone_id = jsonRow.getInt("db_zone_id");
                    r.sys_zone_id = jsonRow.getInt("sys_zone_id");
                    r.cat_id = jsonRow.getInt("cat_id");
                    r.active = jsonRow.getBoolean("active");
                    r.position = jsonRow.getInt("position");

                    // add room gangs
                    r.addRoomGangs(jsonRow.getJSONArray("room_gangs"));

                    this.rows.put(r.id, r);
                }
                // Only a reply that follows requestSettingFromServer redraws. active is cleared
                // first, so a second room reply for the same request fills rows but draws nothing.
                // The redraw is posted to the UI thread and skipped if the user canceled the
                // progress dialog in the meantime.
                if (active) {
                    active = false;
                    SettingActivity.runOnUI(new Runnable() {
                        @Override
                        public void run() {
                            if (!canceled) {
                                loadGUI();
                            }
                        }
                    });
                }
            } else if (command.module == Enums.ModuleDB.room && command.subModule == Enums.SubModuleDB.type) {


                // Room types are rebuilt from scratch in server order, and that order later
                // becomes each type's index in the edit dialog's type list.
                roomTypes.clear();
                JSONArray array = new JSONArray(command.query);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.optJSONObject(i);

                    Type r = new Type();

                    r.type_id = t.getInt("type_id");
                    r.type_name = t.getString("type_name");

                    roomTypes.put(r.type_id, r);
                }
            } else if (command.module == Enums.ModuleDB.gang && command.subModule == Enums.SubModuleDB.type) {
                gangTypes.clear();
                JSONArray array = new JSONArray(command.query);

                for (int i = 0; i < array.length(); i++) {
                    JSONObject t = array.optJSONObject(i);

                    Type r = new Type();

                    r.type_id = t.getInt("type_id");
                    r.type_name = t.getString("type_name");

                    gangTypes.put(r.type_id, r);
                }
            }


        } catch (JSONException e) {
            // The error goes to Sentry and the log only. Because loadGUI is not posted, the
            // progress dialog stays up until the request's ten second timer reports the loading
            // error.
            Sentry.capture(e);
            e.printStackTrace();
        }
    }

    // Delete Room
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand command) {
        // A delete reply is acted on only while a request is pending and has not been canceled.
        // Boolean.parseBoolean counts only the text true, in any letter case, as success, and null
        // or any other text shows the error toast. Either way the list is reloaded afterwards.
        if (!canceled && waiting) {
            resetProgressDialog();
            final String finaltoastMessage = Boolean.parseBoolean(command.value) ? "Room has been deleted." : "Room delete error.";
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestSettingFromServer();
                }
            });
        }
    }

    // Update OR Insert Room
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand command) {
        // Uses the same gate as the delete reply. The reply type picks the toast text, and a type
        // other than update or add leaves the message empty; the list is then reloaded in every
        // case.
        if (!canceled && waiting) {
            resetProgressDialog();
            final String finaltoastMessage;
            if (command.type == Enums.TypeDB.update) {
                finaltoastMessage = Boolean.parseBoolean(command.value.toString()) ? "Room has been updated." : "Room Update ERROR.";
            } else if (command.type == Enums.TypeDB.add) {
                finaltoastMessage = Boolean.parseBoolean(command.value.toString()) ? "Room has been added.." : "Room Add ERROR.";
            } else {
                finaltoastMessage = "";
            }
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestSettingFromServer();
                }
            });
        }
    }

    /**
     * *****************************************************
     * Request new Data from server after Edit or Add  or Delete Changes
     */
    public void requestSettingFromServer() {
        // The visible list is cleared before asking, so old rows vanish until loadGUI redraws
        // them. Setting active here is what lets the next room reply rebuild the list.
        parent.layoutListOfButtons.removeAllViews();
        active = true;

        // showProgressDialog clears canceled and sets waiting before any request goes out.
        showProgressDialog("Loading...");
        // A new timer replaces saveTimout. If no room reply resets it within 10000 ms, the
        // progress dialog closes, a loading error toast appears and the placeholder background is
        // shown.
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask() {
            @Override
            public void run() {
                // Inside run of a one-shot TimerTask, cancel() returns false because the task
                // already counts as executed, so this body runs every time the timer fires.
                // Stopping it early depends on resetProgressDialog cancelling the Timer itself.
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
            }
        }, 10000);

        // The four requests go out in this order: room types, zone settings, gang types, then
        // rooms. roomTypes must be filled before the edit dialog looks up a room's type label, and
        // the rooms reply is the one that triggers loadGUI.
        JsonCommandClasses.DatabaseGetCommand databaseGetCommandRoomTypes = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.type, null);
        ServerConnection.getInstance().send(databaseGetCommandRoomTypes.jsonCommand);

        JsonCommandClasses.DatabaseGetCommand databaseGetCommandAC = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(databaseGetCommandAC.jsonCommand);

        JsonCommandClasses.DatabaseGetCommand getGangTypes = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.gang, Enums.SubModuleDB.type, null);
        ServerConnection.getInstance().send(getGangTypes.jsonCommand);

        // Load Rooms
        JsonCommandClasses.DatabaseGetCommand getSetting = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(getSetting.jsonCommand);

    }

    /**
     * Sets the placeholder background when rows holds at most one entry. loadGUI skips a room with
     * id 0, so a map holding only such a room also shows no rows. With two or more entries the
     * background is left unchanged.
     */
    void displayImageIfNoRowsFound() {
        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (rows.size() <= 1)
                    parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
            }
        });
    }

    /**
     * Runs on the UI thread after a room reply. It closes the dialogs, wires the add and reorder
     * buttons, then appends one horizontal row per room to parent.layoutListOfButtons, which
     * requestSettingFromServer emptied beforehand.
     */
    void loadGUI() {

        // Stopping the timer here keeps the loading error toast from appearing after a successful
        // load.
        resetProgressDialog();

        btnAddNew.setVisibility(View.VISIBLE);

        onTouchListener(btnAddNew);
        onTouchListener(btnReOrder);


        displayImageIfNoRowsFound();



        // create the layout params that will be used to define how the
        // row will be displayed

        LinearLayout.LayoutParams pRow = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 70);
        // Every row shares these same LayoutParams objects, so the raw pixel sizes apply to all
        // rows: 70 high and full width, a name 350 wide, an ID 160 wide, a group count 150 wide,
        // and 50 by 50 edit and delete buttons.
        LinearLayout.LayoutParams pRoomName = new LinearLayout.LayoutParams(
                350, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams pID = new LinearLayout.LayoutParams(
                160, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams pCount = new LinearLayout.LayoutParams(
                150, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams pEdit = new LinearLayout.LayoutParams(
                50, 50);
        LinearLayout.LayoutParams pDelete = new LinearLayout.LayoutParams(
                50, 50);


        // loop through all items in the array
        for (final Map.Entry<Integer, RoomRow> entryRow : rows.entrySet()) {

            // A room with id 0 gets no row.
            if (entryRow.getValue().id == 0) continue;

            // Create The Row Components  that contain :
            // ID, Name, Room Gangs Size
            entryRow.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());
            entryRow.getValue().roomName = new TextView(parent.getContext());
            entryRow.getValue().roomID = new TextView(parent.getContext());
            entryRow.getValue().numOfGangs = new TextView(parent.getContext());
            entryRow.getValue().btnEditRoom = new ImageButton(parent.getContext());
            entryRow.getValue().btnDeleteRoom = new ImageButton(parent.getContext());

            // Gravity and margins are set again on every pass, but the objects are shared, so each
            // row ends up with the same values.
            pRoomName.gravity = Gravity.CENTER;
            pID.gravity = Gravity.CENTER;
            pCount.gravity = Gravity.CENTER;
            pEdit.gravity = Gravity.CENTER;
            pDelete.gravity = Gravity.CENTER;

            pRow.setMargins(0, 0, 0, 0);
            pRoomName.setMargins(10, 0, 0, 0);
            pEdit.setMargins(5, 5, 5, 5);
            pDelete.setMargins(5, 5, 5, 5);


            entryRow.getValue().linearLayoutSingleRow.setLayoutParams(pRow);

            entryRow.getValue().roomName.setTextColor(Color.WHITE);
            entryRow.getValue().roomID.setTextColor(Color.WHITE);
            entryRow.getValue().numOfGangs.setTextColor(Color.WHITE);

            entryRow.getValue().roomName.setTextSize(18);
            entryRow.getValue().roomID.setTextSize(18);
            entryRow.getValue().numOfGangs.setTextSize(18);


            entryRow.getValue().roomName.setText(entryRow.getValue().name);
            // The row shows sys_room_id rather than the map key id, and it shows the size of
            // room_gangs as the number of groups.
            entryRow.getValue().roomID.setText("ID: " + entryRow.getValue().sys_room_id);
            entryRow.getValue().numOfGangs.setText("Groups: " + entryRow.getValue().room_gangs.size());

            entryRow.getValue().btnEditRoom.setBackgroundResource(R.drawable.edit_row);
            entryRow.getValue().btnDeleteRoom.setBackgroundResource(R.drawable.delete_row);

            entryRow.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);


            entryRow.getValue().linearLayoutSingleRow.addView(entryRow.getValue().roomName, pRoomName);
            entryRow.getValue().linearLayoutSingleRow.addView(entryRow.getValue().roomID, pID);
            entryRow.getValue().linearLayoutSingleRow.addView(entryRow.getValue().numOfGangs, pCount);
            entryRow.getValue().linearLayoutSingleRow.addView(entryRow.getValue().btnEditRoom, pEdit);
            entryRow.getValue().linearLayoutSingleRow.addView(entryRow.getValue().btnDeleteRoom, pDelete);


            // add it to the gui
            if (parent.layoutListOfButtons != null)
                parent.layoutListOfButtons.addView(entryRow.getValue().linearLayoutSingleRow);


            // Return if click on Edit or Row
            entryRow.getValue().btnEditRoom
                    .setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View arg0, MotionEvent event) {
                            // On release the normal icon is restored and the room opens for
                            // editing with adding cleared; on press the pressed icon is shown.
                            // Returning false lets the ImageButton's own touch handling keep
                            // receiving the gesture.
                            if (event.getAction() == MotionEvent.ACTION_UP) {

                                entryRow.getValue().btnEditRoom.setBackgroundResource(R.drawable.edit_row);
                                entryRow.getValue().adding = false;
                                showDialogEditAdd(entryRow.getValue());

                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                entryRow.getValue().btnEditRoom.setBackgroundResource(R.drawable.edit_row_tra);
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                entryRow.getValue().btnEditRoom.setBackgroundResource(R.drawable.edit_row);
                            }


                            return false;
                        }
                    });
            entryRow.getValue().linearLayoutSingleRow
                    .setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {


                            // Tapping the row itself opens the same edit dialog. This listener
                            // returns true because a plain LinearLayout is not clickable, and
                            // declining ACTION_DOWN would stop the later ACTION_UP from reaching
                            // it. setSelected marks the row while it is pressed.
                            if (event.getAction() == MotionEvent.ACTION_UP) {

                                entryRow.getValue().linearLayoutSingleRow.setSelected(false);
                                entryRow.getValue().adding = false;
                                showDialogEditAdd(entryRow.getValue());
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {

                                entryRow.getValue().linearLayoutSingleRow.setSelected(true);

                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                entryRow.getValue().linearLayoutSingleRow.setSelected(false);
                            }
                            return true;
                        }
                    });

            //Return if click on delete
            entryRow.getValue().btnDeleteRoom
                    .setOnTouchListener(new OnTouchListener() {

                        @Override
                        public boolean onTouch(View arg0, MotionEvent event) {
                            // Release opens the delete confirmation for this room; nothing is sent
                            // until that dialog is confirmed.
                            if (event.getAction() == MotionEvent.ACTION_UP) {

                                entryRow.getValue().btnDeleteRoom.setBackgroundResource(R.drawable.delete_row);
                                showDialogDeleteRoom(entryRow.getValue());
                            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                entryRow.getValue().btnDeleteRoom.setBackgroundResource(R.drawable.delete_row_tra);
                            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                entryRow.getValue().btnDeleteRoom.setBackgroundResource(R.drawable.delete_row);
                            }


                            return false;
                        }
                    });

        }


    }

    /**
     * One listener body serves both buttons and tells them apart by comparing the touched view's
     * id with the ids stored under btnAddNew and btnReOrder in the server connection cache. A view
     * whose id matches neither gets no reaction. Returning false leaves the buttons' own handling
     * active.
     */
    void onTouchListener(final ImageButton btn) {
        btn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnAddNew")) {

                    // A fresh RoomRow starts with adding and changed both set. Confirming it
                    // therefore always passes through the save confirmation and then addRow, and
                    // cancelling it always asks whether to discard.
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        RoomRow room = new RoomRow();
                        room.adding = true;
                        room.changed = true;
                        showDialogEditAdd(room);
                        btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    }

                } else if (v.getId() == ServerConnection.getInstance().cache.activitiesResourceID.get("btnReOrder")) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        btnReOrder.setBackgroundResource(R.drawable.reorder);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        btnReOrder.setBackgroundResource(R.drawable.reorder_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        btnReOrder.setBackgroundResource(R.drawable.reorder);
                    }
                }

                return false;
            }
        });
    }

    /**
     * ******************************************************
     * Dialogs Add/Edit/Delete
     */
    void showDialogEditAdd(final RoomRow room) {

        // Returns early while an edit dialog is already on screen, so repeated taps cannot stack a
        // second one.
        if (editDialog != null && editDialog.isShowing())
            return;
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_add_room_popup);

        // The dialog's widgets are stored on the room object itself, so the listeners below and
        // the room's own save code work on the views of the dialog that is open now. Opening the
        // dialog again replaces them.
        room.txtRoomNameTitle = (TextView) editDialog.findViewById(R.id.txtRoomNameTitle);
        room.txtRoomName = (EditText) editDialog.findViewById(R.id.txtRoomName);
        room.txtRoomType = (TextView) editDialog.findViewById(R.id.spinRoomType);
        room.txtLightingCurtainZoneNumber = (EditText) editDialog.findViewById(R.id.txtLightingCurtainZoneNumber);
        room.txtAC_Zone = (TextView) editDialog.findViewById(R.id.txtAC_Zone);
        room.toggleRoomHidden = (ToggleButton) editDialog.findViewById(R.id.toggleRoomHidden);
        room.btnAddLight = (ImageButton) editDialog.findViewById(R.id.btnAddLight);
        room.btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);
        room.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
        room.scrollLayoutOfGangs = (LinearLayout) editDialog.findViewById(R.id.scrollLayoutOfGangs);


        //init room title
        room.txtRoomNameTitle.setText(room.name);

        // init text box name
        room.txtRoomName.setText(room.name.toString());

        // init room type spinner
        final ArrayAdapter<String> roomArrayAdapter = new ArrayAdapter<>(
                parent.getContext(), R.layout.custom_textview);
        // Each room type is added to the list in map order and records its index there in
        // spinner_position. For example, types 3, 5 and 7 arriving in that order get positions 0,
        // 1 and 2.
        int iiii = 0;
        for (Map.Entry<Integer, Type> iii : roomTypes.entrySet()) {
            roomArrayAdapter.add(iii.getValue().type_name);
            iii.getValue().spinner_position = iiii;
            iiii++;
        }
        // The current label is looked up in roomTypes by type_id, so the room's type must already
        // be a key there. A pick from the list only replaces this text, and that text change is
        // what marks the room as changed.
        room.txtRoomType.setText(roomTypes.get(room.type_id).type_name);
        room.txtRoomType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a small list dialog over the shared adapter, writes the chosen name into
                // txtRoomType, and closes.
                final Dialog dialog = new Dialog(parent.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.setting_list_menu);
                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                final ListView listView = (ListView) dialog.findViewById(R.id.listview);
                title.setText("Room Types");
                listView.setAdapter(roomArrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> av, View view, int position, long args) {

                        room.txtRoomType.setText(listView.getItemAtPosition(position).toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            }
        });

        // init AC room Zone Id
        final ArrayAdapter<String> acZoneArrayAdapter = new ArrayAdapter<>(
                parent.getContext(), R.layout.custom_textview);
        // Zone names are listed in the iteration order of parent.acs.rows. Raw Map.Entry types are
        // used, so each value is cast to ACRow.
        Iterator iii = parent.acs.rows.entrySet().iterator();
        while (iii.hasNext()) {
            Map.Entry map = (Map.Entry) iii.next();
            acZoneArrayAdapter.add(((ACRow) map.getValue()).zone_name);
            Log.d("Lighting", "Settings -> Lighting -> acZoneArrayAdapter zone name: " + ((ACRow) map.getValue()).zone_name);
        }
        // A db_zone_id of -1 shows No AC. Any other value is named by the first AC row whose
        // zone_id equals it, and if none matches, the field keeps the layout's own text.
        if (room.db_zone_id != -1) {

            iii = parent.acs.rows.entrySet().iterator();
            while (iii.hasNext()) {
                Map.Entry map = (Map.Entry) iii.next();
                if (((ACRow) map.getValue()).zone_id == room.db_zone_id) {
                    room.txtAC_Zone.setText(((ACRow) map.getValue()).zone_name);
                    break;
                }
            }
        }else
        {
            room.txtAC_Zone.setText("No AC");
        }
        room.txtAC_Zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(parent.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.setting_list_menu);
                TextView title = (TextView) dialog.findViewById(R.id.txtTitle);
                final ListView listView = (ListView) dialog.findViewById(R.id.listview);
                title.setText("AC Zones");
                listView.setAdapter(acZoneArrayAdapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public void onItemClick(AdapterView<?> av, View view, int position, long args) {

                        room.txtAC_Zone.setText(listView.getItemAtPosition(position).toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


            }
        });


        // init text box Hardware No
        room.txtLightingCurtainZoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The hardware number field starts at sys_room_id, and the keyboard offers a Done action
        // for it.
        room.txtLightingCurtainZoneNumber.setText(String.valueOf(room.sys_room_id));

        // Init Gangs
        lastGangID = 0;
        // lastGangID is reset before the gang rows are built because insertGangRowToRoom raises it
        // to the highest sys_gang_id in this room. With gangs 2, 5 and 3 it ends at 5, so the next
        // added group gets 6.
        gangRowGenerator(room);

        // init toggle room hidden off / on
        Log.d("Settings", "Lighting --> showDialogEditAdd() --> is room active: " + room.active);
        // The toggle means hidden, so it is checked exactly when the room is not active.
        if (room.active)
            room.toggleRoomHidden.setChecked(false);
        else
            room.toggleRoomHidden.setChecked(true);


        // The change listeners are attached only after every field has been filled, so the setText
        // and setChecked calls above do not mark the room as changed. Any later edit does,
        // including a pick from either list dialog.
        room.txtRoomName.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable input) {

                room.changed = true;
            }
        });
        room.txtLightingCurtainZoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable input) {
                room.changed = true;
            }
        });
        room.txtAC_Zone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable input) {
                room.changed = true;
            }
        });
        room.txtRoomType.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable input) {
                room.changed = true;
            }
        });
        room.toggleRoomHidden.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                room.changed = true;

            }
        });

        room.btnAddLight.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    room.btnAddLight.setImageResource(R.drawable.spinner_arrow_forward_focus);

                    // The new group is added through a runnable posted to the UI thread, while
                    // changed is set at once, before the row appears.
                    SettingActivity.runOnUI(new Runnable() {

                        @Override
                        public void run() {
                            addNewGangToRoom(room);
                        }
                    });
                    room.changed = true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    room.btnAddLight.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    room.btnAddLight.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }

                return false;
            }
        });

        room.btnConfirm.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    room.btnConfirm.setBackgroundResource(R.drawable.save);

                    // Asks for confirmation only when something changed; an untouched room just
                    // closes the dialog without any server request.
                    if (room.changed) {
                        showDialogOnSaveChanges(room);
                    } else {
                        editDialog.dismiss();
                    }


                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    room.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    room.btnConfirm.setBackgroundResource(R.drawable.save);
                }

                return false;
            }
        });
        room.btnCancel.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    room.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // Cancel likewise asks whether to discard only when changed is set; otherwise
                    // it just closes.
                    if (room.changed) {
                        showDialogOnCancelChanges(room);
                    } else {
                        editDialog.dismiss();
                    }

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    room.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {

                    room.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }

                return false;
            }
        });


        editDialog.show();
        // Touches outside do not close the dialog, so it ends only through its own buttons or
        // through resetProgressDialog.
        editDialog.setCanceledOnTouchOutside(false);

        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Builds one row for each entry of room_gangs, in list order, into scrollLayoutOfGangs, which
     * showDialogEditAdd must already have bound.
     */
    void gangRowGenerator(RoomRow room) {
        for (GangRow gangRow : room.room_gangs) {
            insertGangRowToRoom(gangRow, room);
        }
    }

    /**
     * Each gang row lays out the name, the ID, a Type label, a 50 by 50 type button, and edit and
     * delete buttons, using raw pixel widths; the 130 right margin spaces the type button from the
     * edit button.
     */
    void insertGangRowToRoom(final GangRow gangRow, final RoomRow room) {
        LinearLayout.LayoutParams pGangName = new LinearLayout.LayoutParams(270, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout.LayoutParams pGangID = new LinearLayout.LayoutParams(240, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams pGangTypeLabel = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams pGangType = new LinearLayout.LayoutParams(50, 50);

        LinearLayout.LayoutParams pEdit = new LinearLayout.LayoutParams(50, 50);
        LinearLayout.LayoutParams pDelete = new LinearLayout.LayoutParams(50, 50);

        pGangName.setMargins(10, 0, 0, 0);
        pGangType.setMargins(0, 0, 130, 0);
        pEdit.setMargins(0, 0, 10, 0);


        pGangName.gravity = Gravity.CENTER;
        pGangID.gravity = Gravity.CENTER;
        pGangTypeLabel.gravity = Gravity.CENTER;
        pGangType.gravity = Gravity.CENTER;

        pEdit.gravity = Gravity.CENTER;
        pDelete.gravity = Gravity.CENTER;

        // one raw gang
        gangRow.linearLayoutOfGangs = new LinearLayout(parent.getContext());
        gangRow.txtGangID = new TextView(parent.getContext());
        gangRow.txtGangName = new TextView(parent.getContext());
        gangRow.txtGangTypeLabel = new TextView(parent.getContext());
        gangRow.btnGangType = new ImageButton(parent.getContext());
        gangRow.btnEditGang = new ImageButton(parent.getContext());
        gangRow.btnDeleteGang = new ImageButton(parent.getContext());


        gangRow.txtGangID.setTextColor(Color.WHITE);
        gangRow.txtGangName.setTextColor(Color.WHITE);
        gangRow.txtGangTypeLabel.setTextColor(Color.WHITE);

        gangRow.txtGangID.setTextSize(18);
        gangRow.txtGangName.setTextSize(18);
        gangRow.txtGangTypeLabel.setTextSize(18);

        // Adjust Gang last id
        if (lastGangID <= gangRow.sys_gang_id)
            lastGangID = gangRow.sys_gang_id;

        // Together with the check just above, this keeps lastGangID at the largest gang number
        // drawn since the last reset.
        gangRow.txtGangID.setText("ID: " + gangRow.sys_gang_id);
        gangRow.txtGangName.setText(gangRow.gang_name + "");
        gangRow.txtGangTypeLabel.setText("Type: ");
        gangRow.setBackgroundForGangTypeButton(gangRow.gang_types_type_id);


        gangRow.btnEditGang.setBackgroundResource(R.drawable.edit_row);
        gangRow.btnDeleteGang.setBackgroundResource(R.drawable.delete_row);

        gangRow.linearLayoutOfGangs.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
        gangRow.linearLayoutOfGangs.setOrientation(LinearLayout.HORIZONTAL);

        gangRow.linearLayoutOfGangs.addView(gangRow.txtGangName, pGangName);
        gangRow.linearLayoutOfGangs.addView(gangRow.txtGangID, pGangID);
        gangRow.linearLayoutOfGangs.addView(gangRow.txtGangTypeLabel, pGangTypeLabel);
        gangRow.linearLayoutOfGangs.addView(gangRow.btnGangType, pGangType);
        gangRow.linearLayoutOfGangs.addView(gangRow.btnEditGang, pEdit);
        gangRow.linearLayoutOfGangs.addView(gangRow.btnDeleteGang, pDelete);

        // The row goes only into the open dialog's gang list; adding the gang to room_gangs is
        // left to the caller.
        room.scrollLayoutOfGangs.addView(gangRow.linearLayoutOfGangs);


        // The whole gang row opens the gang editor and returns true, so the non-clickable
        // LinearLayout keeps the gesture after ACTION_DOWN. The edit button also returns true,
        // which keeps its own click handling from running.
        gangRow.linearLayoutOfGangs.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    gangRow.linearLayoutOfGangs.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                    gangRow.showDialogEditGang();
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gangRow.linearLayoutOfGangs.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons_tra_dark);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    gangRow.linearLayoutOfGangs.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                }

                return true;
            }
        });

        gangRow.btnEditGang.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    gangRow.btnEditGang.setBackgroundResource(R.drawable.edit_row);
                    gangRow.showDialogEditGang();

                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gangRow.btnEditGang.setBackgroundResource(R.drawable.edit_row_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    gangRow.btnEditGang.setBackgroundResource(R.drawable.edit_row);
                }

                return true;
            }
        });


        // Asks for confirmation first, then restores the delete icon.
        gangRow.btnDeleteGang.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    showDialogDeleteGang(gangRow, room);
                    gangRow.btnDeleteGang.setBackgroundResource(R.drawable.delete_row);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    gangRow.btnDeleteGang.setBackgroundResource(R.drawable.delete_row_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    gangRow.btnDeleteGang.setBackgroundResource(R.drawable.delete_row);
                }

                return false;
            }
        });


        // The type button reacts to a click rather than a raw touch and opens the same gang
        // editor.
        gangRow.btnGangType.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gangRow.showDialogEditGang();
            }
        });
    }

    /**
     * Gang numbers continue from lastGangID, so in a room whose highest gang is 5 the new one
     * becomes 6 and is named Light group 6. Its type id starts at 0 and edit at 2. It is stored in
     * room_gangs and appended to the end of the drawn list.
     */
    void addNewGangToRoom(final RoomRow room) {

        lastGangID++;
        GangRow gangRow = new GangRow(room);
        gangRow.sys_gang_id = lastGangID;
        gangRow.gang_name = "Light group " + gangRow.sys_gang_id;
        gangRow.gang_types_type_id = 0;
        gangRow.edit = 2;
        room.room_gangs.add(gangRow);


        insertGangRowToRoom(gangRow, room);

    }


    /**
     * The three room confirmations differ only in their layout and in the mode string passed to
     * setupDialog, which decides which buttons exist and what confirming does.
     */
    void showDialogOnCancelChanges(final RoomRow room) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);
        setupDialog("showDialogOnCancelChanges", dialog, room);
    }

    void showDialogOnSaveChanges(final RoomRow room) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges", dialog, room);
    }

    void showDialogDeleteRoom(final RoomRow room) {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);
        setupDialog("showDialogDelete", dialog, room );
    }

    // are you sure you want to delete this gangRow ?
    // Yes   Cancel
    void showDialogDeleteGang(final GangRow gangRow, final RoomRow room) {
        // Reuses the room delete layout with its own question text, and wires its buttons here
        // instead of going through setupDialog.
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);

        TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);
        final Button btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        txtQuestion.setText("Are you sure you want to delete this group?");


        btnDelete.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                    // The row disappears at once. A gang not yet marked 3 stays in room_gangs with
                    // edit set to 3, so its removal stays recorded on the room; only a gang
                    // already marked 3 is dropped from the list.
                    room.scrollLayoutOfGangs.removeView(gangRow.linearLayoutOfGangs);
                    if (gangRow.edit == 3) //3 --> plan to delete
                        room.room_gangs.remove(gangRow);
                    else
                        gangRow.edit = 3;
                    dialog.dismiss();
                    // Deleting a group marks the room changed, so leaving the edit dialog
                    // afterwards goes through a confirmation; the parent's apply button is also
                    // highlighted.
                    room.changed = true;
                    parent.changeApplyButtonBackgroundOnChanges(room.changed);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });
        btnCancel.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    }

    /**
     * Wires a confirmation dialog for one of three mode strings, compared ignoring case.
     * showDialogOnCancelChanges adds a discard button, showDialogDelete uses btnDelete as the
     * confirm button, and any other mode uses btnSave. The layout passed in must contain the ids
     * its mode needs.
     */
    void setupDialog(final String mode, final Dialog dialog, final RoomRow room) {
        Button btnNoSave = null;
        if (mode.equalsIgnoreCase("showDialogOnCancelChanges"))
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);

        Button btnSave_Delete = null;
        if (mode.equalsIgnoreCase("showDialogDelete"))
            btnSave_Delete = (Button) dialog.findViewById(R.id.btnDelete);
        else
            btnSave_Delete = (Button) dialog.findViewById(R.id.btnSave);

        final Button finalBtnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        final Button finalBtnSave = btnSave_Delete;
        btnSave_Delete.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);

                    // In delete mode the request is always ready. In the save modes
                    // takeChangesAndSave decides, and when it returns false the confirmation
                    // closes while the edit dialog stays open, with no progress dialog or timer.
                    boolean canDeleteorEditoradd_JSONCommand_isReady = true;
                    if (mode.equalsIgnoreCase("showDialogDelete")) {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    } else {
                        canDeleteorEditoradd_JSONCommand_isReady = room.takeChangesAndSave();
                        dialog.dismiss();
                        if (canDeleteorEditoradd_JSONCommand_isReady) {
                            editDialog.dismiss();
                            showProgressDialog("Sending changes to server...");
                        }
                    }

                    if (canDeleteorEditoradd_JSONCommand_isReady) {
                        // The timer is stored in saveTimout before the command is sent, so a reply
                        // that calls resetProgressDialog cancels this timer and not an older one.
                        // If no reply comes within ten seconds, the dialogs close, an error toast
                        // appears and the list is reloaded.
                        saveTimout = new Timer();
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
                            }
                        }, 10000);

                        // Delete mode deletes the room. Otherwise adding chooses addRow for a new
                        // room and editRow for an existing one.
                        if (mode.equalsIgnoreCase( "showDialogDelete"))
                            room.deleteRow();
                        else if (room.adding)
                            room.addRow();
                        else
                            room.editRow();



                    }
                    // The apply button is highlighted after any confirm, including one where
                    // takeChangesAndSave returned false.
                    parent.changeApplyButtonBackgroundOnChanges(true);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                }

                return false;
            }
        });

        finalBtnCancel.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {

                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    // Closes only this confirmation; the edit dialog underneath stays open with
                    // its edits.
                    dialog.dismiss();


                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        if (mode.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave != null) {
            final Button finalBtnNoSave = btnNoSave;
            btnNoSave.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View arg0, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {

                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        // Closes both dialogs. Adding and deleting groups changed room_gangs in
                        // place, so the rooms are reloaded from the server to drop those edits.
                        // From the edit dialog's cancel button this path is reached only when
                        // changed is already set.
                        dialog.dismiss();
                        editDialog.dismiss();
                        if (room.changed) {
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
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    }

    /**
     * The flags are set at once on the calling thread, before the dialog is posted, so a reply
     * that arrives in between is already accepted. Dismissing first lets repeated calls reuse the
     * same dialog with new text.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;

        SettingActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
                ProgressBar mProgress = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView txtLoadingPercent = (TextView) progressDialog.findViewById(R.id.textView2);
                txtLoadingPercent.setText(dialogText);
                Button b = (Button) progressDialog.findViewById(R.id.btnCancel);
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only stops the wait on this side. canceled makes later replies
                        // skip their toast and redraw, and resetProgressDialog stops the timer,
                        // but the request already sent is not withdrawn.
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


                // An indeterminate bar animates on its own, so the progress value set next is not
                // shown.
                mProgress.setIndeterminate(true);
                mProgress.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            }
        });
    }

    /**
     * Ends every wait. It clears waiting, so delete and save replies are ignored until the next
     * showProgressDialog, stops and purges the current timer, and closes the progress and edit
     * dialogs. saveTimout must already have been created before this runs.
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
