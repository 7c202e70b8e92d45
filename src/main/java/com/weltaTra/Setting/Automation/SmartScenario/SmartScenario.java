/*
 * Lets the user list, add, edit and delete automation conditions stored on a core server, each
 * with trigger rooms and ordered actions that carry their own rooms. requestDataFromCore sends
 * database get commands and arms a ten-second timeout; the query reply is parsed with Gson into
 * orignalconditions, and loadSmartScenariosRow builds one row per condition. Touching a row opens
 * the edit dialog, whose room and action dialogs change the same QueryItem in memory and tag each
 * child with an edit code. Saving goes through setupDialog to addRow, editRow or deleteRow, and
 * the add, update or delete reply shows a toast and reloads the list.
 */
package com.weltaTra.Setting.Automation.SmartScenario;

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

import com.google.gson.Gson;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.Lighting.GangRow;
import com.weltaTra.Setting.Lighting.RoomRow;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves the settings activity passed in. It keeps a single progress dialog, a single
 * edit dialog and one timeout timer, so only one load or save is tracked at a time, through the
 * waiting and canceled flags.
 */
public class SmartScenario
{
    private String TAG = "SmartScenario";
    private SettingActivity parent;
    private Gson gson;
    /**
     * Last condition list parsed from a query reply. Rows are built from its getQuery() items, and
     * editRow and deleteRow look condition ids up in it, so it must be loaded before either is
     * called.
     */
    private Conditions orignalconditions;
    /**
     * The item whose edit button, delete button or row was last released. It is the row's own
     * QueryItem object, so edits made through it land on that item.
     */
    private QueryItem copyConditions;

    /**
     * Created once in the constructor and reused for every load, save and delete;
     * showProgressDialog rewires its text and cancel button each time it is shown.
     */
    private Dialog progressDialog;
    /**
     * Timeout for the latest request. A new Timer replaces it on each load or save, and
     * resetProgressDialog cancels whichever one it holds at that moment, which stops the pending
     * error toast.
     */
    private Timer saveTimout;
    /**
     * The one add/edit condition dialog. showDialogAddEditZone builds a new one only when this is
     * null or not showing, and confirm, cancel, save and resetProgressDialog dismiss it.
     */
    private Dialog editDialog;

    /**
     * Assigned by the owning activity. loadSmartScenariosRow makes it visible and attaches its
     * touch handler, so it must be set before the first query reply is drawn.
     */
    public ImageButton btnAddNew;
    public Button btnSelect;

    /**
     * Shared by the condition dialog and the action dialog. Each opening rebuilds it with LIGHT,
     * CURTAIN and AC, so the list shown is the one built by the dialog opened last.
     */
    private ArrayAdapter<String> conditionTypeArrayAdapter;
    /**
     * Rebuilt on each dialog opening, with ROOM and DEVICE for conditions and Room and Device for
     * actions. Every comparison against these texts uses equalsIgnoreCase, so either spelling
     * matches.
     */
    private ArrayAdapter<String> selectACByArrayAdapter;

    /**
     * Text of the item last picked in the room or group list. Both pickers overwrite it before
     * reading it, so no value carries over from one pick to the next.
     */
    private String selectedRoomToAddTOZoneRooms = "";
    /**
     * Set by the progress dialog's cancel button and cleared by showProgressDialog. While it is
     * true, add, update and delete replies return at once without touching the dialogs or
     * reloading.
     */
    boolean canceled = false;
    /**
     * True from showProgressDialog until resetProgressDialog. Add, update and delete replies act
     * only while it is set, so a reply arriving after a timeout or after an earlier reply is
     * dropped.
     */
    boolean waiting = false;
    boolean active =false;

    /**
     * Set true by either add-room button, the condition's or an action's, and false by tapping an
     * existing room row. The room dialog's confirm reads it to choose between appending the
     * RoomsItem and redrawing the list.
     */
    private boolean isNewConditionRoom;
    /**
     * True when the action dialog was opened from the add-action button, false when opened from an
     * existing action row; the action dialog's confirm uses it to append, or to update and
     * re-sort.
     */
    private boolean isNewAction;
    private boolean isNewActionRoom;

    /**
     * The progress dialog is built here, once and without a title bar; later calls only change its
     * text and its cancel listener.
     */
    public SmartScenario(SettingActivity parent)
    {
        this.parent = parent;
        gson = new Gson();
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);
    }

    /**
     * Starts a load: clears the rows, shows the progress dialog and arms a ten-second timer, then
     * sends get commands for the sas conditions and the room settings. The timer is cancelled by
     * resetProgressDialog when the query reply is drawn; if it fires first, the user sees a
     * loading error and the list area's background is set to setting_solace. Also called after
     * each add, update or delete reply and from the edit dialog's cancel, to drop local edits.
     */
    public void requestDataFromCore()
    {
        Log.d(TAG, "requestDataFromCore() called");
        // Emptying the list first keeps stale rows from an earlier load from sitting beside the
        // new ones while the reply is awaited.
        parent.layoutListOfButtons.removeAllViews();
        active = true;
        showProgressDialog("Loading...");
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                // For a one-shot task the Timer marks it as executed before run starts, so
                // cancel() returns false here and the error branch runs whenever the timer
                // actually fires.
                if(!this.cancel())
                {
                    // Dialog and toast work is posted to the UI thread because TimerTask.run
                    // executes on the Timer's own background thread.
                    SettingActivity.runOnUI(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            progressDialog.dismiss();
                            Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                            parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
                        }
                    });
                }
            }
        },10000);


        JsonCommandClasses.DatabaseGetCommand command = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.sas, Enums.SubModuleDB.conditions, null);
        ServerConnection.getInstance().send(command.jsonCommand);
        JsonCommandClasses.DatabaseGetCommand zone = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.sas, Enums.SubModuleDB.conditions, null);
        ServerConnection.getInstance().send(zone.jsonCommand);
        // The edit dialogs read room and gang names and ids from parent.lightings.rows, not from
        // orignalconditions.
        zone = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.setting, null);
        ServerConnection.getInstance().send(zone.jsonCommand);
        command = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.sas, Enums.SubModuleDB.conditions, null);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    /**
     * Handles the query reply: decodes it with Tools.decodeResult, maps the JSON onto Conditions
     * with Gson, then builds the rows on the UI thread. Unlike the add, update and delete handlers
     * it does not check waiting or canceled, so a reply that comes in after the user cancelled
     * still replaces the list. A JSONException is only printed, leaving orignalconditions as it
     * was and the load timer running until it fires.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand command)
    {
        try
        {
            JSONObject result = Tools.decodeResult(command);
            Log.d(TAG, "OnSettingsCommandRecieved --> Query: " + result);

            // Gson fills a new Conditions object from the JSON keys, so every QueryItem is a new
            // object after each load and view references stored on earlier items are no longer on
            // screen.
            orignalconditions = gson.fromJson(result.toString(), Conditions.class);
            // Row building touches views, so it is posted to the UI thread.
            SettingActivity.runOnUI(new Runnable()
            {
                @Override
                public void run()
                {
                    loadSmartScenariosRow();
                }
            });



        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Reports the result of a delete. The reply is ignored after the user pressed cancel on the
     * progress dialog, or when no request is pending; otherwise the timer stops, the dialogs
     * close, and the list reloads after the toast. Boolean.parseBoolean gives true only for the
     * text true in any letter case, so null or any other value shows the error toast.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand command)
    {
        if (canceled)
            return;

        if (waiting)
        {
            resetProgressDialog();
            final String finaltoastMessage;
            if (Boolean.parseBoolean(command.value) == true)
                finaltoastMessage = "Condition has been deleted.";
            else
                finaltoastMessage = "Condition delete error.";
            SettingActivity.runOnUI(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestDataFromCore();
                }
            });
        }
    }

    /**
     * Reports the result of an add or an update, gated by canceled and waiting like the delete
     * reply. The type picks the message family and value decides success: an update whose value
     * prints as true shows the updated toast, and a type that is neither add nor update shows an
     * empty toast. Either way the list is then reloaded from the core.
     */
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand command)
    {
        if (canceled)
            return;

        if (waiting)
        {
            resetProgressDialog();

            final String finaltoastMessage;
            if (command.type == Enums.TypeDB.update)
            {
               if (Boolean.parseBoolean(command.value.toString()) == true)
                    finaltoastMessage = "Condition has been updated.";
                else
                    finaltoastMessage = "Condition Update ERROR.";
            }
            else if(command.type == Enums.TypeDB.add)
            {
                if (Boolean.parseBoolean(command.value.toString()) == true)
                    finaltoastMessage = "Condition has been added..";
                else
                    finaltoastMessage = "Condition Add ERROR.";
            }
            else
                finaltoastMessage = "";


            SettingActivity.runOnUI(new Runnable()
            {
                @Override
                public void run()
                {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                    requestDataFromCore();
                }
            });

        }
    }

    /**
     * Builds the list from orignalconditions on the UI thread. It clears the list area and ends
     * the pending load through resetProgressDialog, shows the add button, then for each condition
     * creates a row whose views are stored on that QueryItem. The row body and the edit button
     * both open the add/edit dialog for the item; the delete button opens the delete confirmation.
     */
    private void loadSmartScenariosRow()
    {
        Log.d(TAG,"loadSmartScenariosRow() called");
        parent.layoutListOfButtons.removeAllViews();
        // Cancels the load timer, so the loading-error toast does not appear once the rows are
        // drawn.
        resetProgressDialog();
        btnAddNew.setVisibility(View.VISIBLE);

        // Swaps the arrow image on press and release; on release it opens the dialog for a new
        // QueryItem flagged adding, which later makes setupDialog call addRow instead of editRow.
        // Returning false leaves the ImageButton's own touch handling in place, so it keeps
        // receiving the rest of the gesture.
        btnAddNew.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    QueryItem itemQueryItem = new QueryItem();
                    itemQueryItem.adding = true;
                    showDialogAddEditZone(itemQueryItem);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }
                return false;
            }

        });

        // Pixel sizes are fixed: a 70-pixel-high row, 240- and 250-pixel-wide name and type
        // labels, a 30-pixel status dot and 50-pixel edit and delete buttons. These params objects
        // are created once and shared by every row.
        LinearLayout.LayoutParams paramsSmartScenarioSingleRow = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 70);
        LinearLayout.LayoutParams paramsTextViewName = new LinearLayout.LayoutParams(240, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsTextViewType = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsBtnStatus = new LinearLayout.LayoutParams(30, 30);
        LinearLayout.LayoutParams paramsBtnEdit = new LinearLayout.LayoutParams(50, 50);
        LinearLayout.LayoutParams paramsBtnSelect = new LinearLayout.LayoutParams(50, 50);


        paramsTextViewName.gravity = Gravity.CENTER;
        paramsTextViewType.gravity = Gravity.CENTER;
        paramsBtnStatus.gravity = Gravity.CENTER;
        paramsBtnEdit.gravity = Gravity.CENTER;
        paramsBtnSelect.gravity = Gravity.CENTER;


        paramsSmartScenarioSingleRow.setMargins(0, 0, 0, 0);
        paramsTextViewName.setMargins(10, 0, 0, 0);
        paramsTextViewType.setMargins(10, 0, 0, 0);
        // The 120-pixel right margin leaves a gap between the status dot and the edit and delete
        // buttons.
        paramsBtnStatus.setMargins(10, 0, 120, 0);
        paramsBtnEdit.setMargins(5, 5, 5, 5);
        paramsBtnSelect.setMargins(5, 5, 5, 5);


        // Each QueryItem gets new views on every load, so references left from a previous load are
        // replaced rather than reused.
        for (final QueryItem modes : orignalconditions.getQuery())
        {

            modes.linearLayoutSingleRow = new LinearLayout(parent.getContext());

            modes.txtSASNameRow = new TextView(parent.getContext());
            modes.txtSASTypeRow = new TextView(parent.getContext());
            modes.btnStatus = new ImageButton(parent.getContext());
            modes.btnEdit = new ImageButton(parent.getContext());
            modes.btnDelete = new ImageButton(parent.getContext());

            modes.linearLayoutSingleRow.setLayoutParams(paramsSmartScenarioSingleRow);

            modes.txtSASNameRow.setTextColor(Color.WHITE);
            modes.txtSASTypeRow.setTextColor(Color.WHITE);

            modes.txtSASNameRow.setTextSize(18);
            modes.txtSASTypeRow.setTextSize(18);

            modes.btnEdit.setBackgroundResource(R.drawable.edit_row);
            modes.btnDelete.setBackgroundResource(R.drawable.delete_row);
            modes.linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
            modes.txtSASNameRow.setText(modes.getCondName());

            modes.txtSASTypeRow.setText("Type: " + modes.getType());

            // The active flag picks the status_on or status_off image; the name and Type: labels
            // come straight from the item.
            if (modes.isActive())
                modes.btnStatus.setBackgroundResource(R.drawable.status_on);
            else
                modes.btnStatus.setBackgroundResource(R.drawable.status_off);

            modes.linearLayoutSingleRow.addView(modes.txtSASNameRow, paramsTextViewName);
            modes.linearLayoutSingleRow.addView(modes.txtSASTypeRow, paramsTextViewType);
            modes.linearLayoutSingleRow.addView(modes.btnStatus, paramsBtnStatus);
            modes.linearLayoutSingleRow.addView(modes.btnEdit, paramsBtnEdit);
            modes.linearLayoutSingleRow.addView(modes.btnDelete, paramsBtnSelect);


            // When the list area is null the row views are still created and wired below, but
            // nothing is added to the screen.
            if (parent.layoutListOfButtons != null)
                parent.layoutListOfButtons.addView(modes.linearLayoutSingleRow);// a row for each condition

            // On release it clears adding, so a save from the dialog takes the editRow path, and
            // remembers the item in copyConditions before opening the dialog for it.
            modes.btnEdit.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        modes.btnEdit.setBackgroundResource(R.drawable.edit_row);
                        modes.adding = false;
                        copyConditions = modes;
                        showDialogAddEditZone(copyConditions);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        modes.btnEdit.setBackgroundResource(R.drawable.edit_row_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        modes.btnEdit.setBackgroundResource(R.drawable.edit_row);
                    }
                    return false;
                }
            });

            // Returns true so the non-clickable LinearLayout keeps receiving the gesture after
            // ACTION_DOWN; with false it would not get ACTION_UP. The pressed look comes from
            // setSelected while the finger is down.
            modes.linearLayoutSingleRow.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    modes.linearLayoutSingleRow.setSelected(false);
                    modes.adding = false;
                    copyConditions = modes;
                    showDialogAddEditZone(copyConditions);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    modes.linearLayoutSingleRow.setSelected(true);

                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    modes.linearLayoutSingleRow.setSelected(false);
                }
                    return true;
                }
            });

            // Opens the delete confirmation, whose confirm sends a delete for this item's id
            // through deleteRow.
            modes.btnDelete.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        modes.btnDelete.setBackgroundResource(R.drawable.delete_row);
                        copyConditions = modes;
                        showDialogDeleteCondition(copyConditions);
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        modes.btnDelete.setBackgroundResource(R.drawable.delete_row_tra);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        modes.btnDelete.setBackgroundResource(R.drawable.delete_row);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Confirms removing a room row from a condition's or an action's room list. Confirming only
     * takes the row off the screen and marks the condition changed, so the condition dialog's
     * confirm will lead to the save dialog.
     */
    void showDialogDeleteRoom(final QueryItem condition, final RoomsItem roomsItem, final LinearLayout scrollLayoutOfRooms, final ActionsItem actionsItem, final boolean isCondition)
    {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);
        TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);
        final Button btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        txtQuestion.setText("Are you sure you want to delete this room?");
        btnDelete.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                    // The row leaves the screen, while the RoomsItem stays in its list carrying
                    // the edit value 3 set by its delete button, so the core deletes it.
                    scrollLayoutOfRooms.removeView(roomsItem.layoutOfConditionRow);
                    dialog.dismiss();

                    condition.changed = true;
                    parent.changeApplyButtonBackgroundOnChanges(condition.changed);

                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });


        btnCancel.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();

                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        dialog.show();
        // Touches outside the dialog do not close it, so the user has to choose delete or cancel.
        dialog.setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own drawable frame the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    /**
     * Confirms removing an action from the condition being edited: the row leaves the action list
     * on screen and the condition is flagged changed, so the condition dialog's confirm leads to
     * the save dialog.
     */
    void showDialogDeleteAction(final QueryItem condition, final ActionsItem actionsItem)
    {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);
        TextView txtQuestion = (TextView) dialog.findViewById(R.id.txtQuestion);
        final Button btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        txtQuestion.setText("Are you sure you want to delete this room?");
        btnDelete.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                    condition.scrollLayoutOfActions.removeView(actionsItem.layoutOfConditionRow);
                    // The action is marked with edit 3 and stays in getActions(), so the core
                    // deletes it.
                    actionsItem.edit=3;
                    dialog.dismiss();

                    condition.changed = true;
                    parent.changeApplyButtonBackgroundOnChanges(condition.changed);

                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    btnDelete.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });


        btnCancel.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();

                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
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
     * Uses the shared setupDialog with the showDialogDelete action, which wires the layout's
     * btnDelete and ends in deleteRow for the condition's id.
     */
    void showDialogDeleteCondition(final QueryItem condition)
    {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.delete_room_confirmation);
        setupDialog("showDialogDelete",dialog, condition);
    }
    /**
     * Opens the add/edit dialog for one condition; its view references are stored on the QueryItem
     * itself so the room and action helpers can reach them. It fills the fields, builds the
     * room-name adapter, draws existing rooms and actions, then attaches listeners. Room and
     * action changes are applied to the QueryItem in memory; nothing is sent until confirm leads
     * through the save dialog. A call while the dialog is already showing does nothing, which
     * absorbs repeated taps.
     */
    void showDialogAddEditZone(final QueryItem condition)
    {


        if (editDialog == null || !editDialog.isShowing())
        {
            editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
            editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            editDialog.setContentView(R.layout.settings_add_condition_popup);
            condition.lloSelectACBy = (LinearLayout) editDialog.findViewById(R.id.lloSelectACBy);
            condition.lloDeviceID = (LinearLayout) editDialog.findViewById(R.id.lloDeviceID);
            condition.btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
            condition.btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);

            condition.txtConditionNameTitle = (TextView) editDialog.findViewById(R.id.txtConditionNameTitle);
            condition.txtConditionName = (EditText) editDialog.findViewById(R.id.txtConditionName);
            condition.spinConditionType = (TextView) editDialog.findViewById(R.id.spinConditionType);
            condition.spinSelectACType = (TextView) editDialog.findViewById(R.id.spinSelectACType);
            condition.txtDeviceID = (EditText) editDialog.findViewById(R.id.txtDeviceID);
            condition.toggleConditionActive = (ToggleButton) editDialog.findViewById(R.id.toggleConditionActive);


            condition.btnAddRoom = (ImageButton) editDialog.findViewById(R.id.btnAddRoom);
            condition.btnAddAction = (ImageButton) editDialog.findViewById(R.id.btnAddAction);
            condition.scrollLayoutOfRooms = (LinearLayout) editDialog.findViewById(R.id.scrollLayoutOfRooms);
            condition.scrollLayoutOfActions = (LinearLayout) editDialog.findViewById(R.id.scrollLayoutOfActions);



            // The fields are filled before the text watchers and toggle listener are attached
            // further down, so loading the stored values does not set changed.
            condition.txtConditionNameTitle.setText(condition.getCondName());
            condition.txtConditionName.setText(condition.getCondName());
            condition.spinConditionType.setText(condition.getType());
            condition.spinSelectACType.setText(condition.getSelectAcBy());
            // The id is shown as text; confirm parses it back into an int.
            condition.txtDeviceID.setText(String.valueOf(condition.getDeviceSysId()));
            condition.toggleConditionActive.setChecked(condition.isActive());

            // Type AC shows both the select-by row and the device id row; the next check then
            // keeps the device id row only when select-by reads Device, so AC with ROOM shows the
            // select-by row alone.
            if(condition.spinConditionType.getText().toString().equalsIgnoreCase("AC"))
            {
                condition.lloSelectACBy.setVisibility(View.VISIBLE);
                condition.lloDeviceID.setVisibility(View.VISIBLE);

            }
            else
            {
                condition.lloSelectACBy.setVisibility(View.GONE);
                condition.lloDeviceID.setVisibility(View.GONE);

            }

            if(condition.spinSelectACType.getText().toString().equalsIgnoreCase("Device"))
            {
                condition.lloDeviceID.setVisibility(View.VISIBLE);

            }
            else
            {
                condition.lloDeviceID.setVisibility(View.GONE);

            }

            // Rebuilt each time this dialog opens; the action dialog rebuilds the same field too.
            conditionTypeArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
            conditionTypeArrayAdapter.add("LIGHT");
            conditionTypeArrayAdapter.add("CURTAIN");
            conditionTypeArrayAdapter.add("AC");

            condition.spinConditionType.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Dialog dialog = new Dialog(parent.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.setting_list_menu);
                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                    final ListView listview = (ListView) dialog.findViewById(R.id.listview);
                    txtTitle.setText("Condition Type");
                    listview.setAdapter(conditionTypeArrayAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Choosing a type different from the current one rebuilds the
                            // room-name adapter and empties the room list, in memory and on
                            // screen, because the status values offered for a room depend on the
                            // type. Picking the same type keeps the rooms.
                            if(!listview.getItemAtPosition(position).toString().equalsIgnoreCase(condition.spinConditionType.getText().toString()))
                            {
                                condition.conditionRoomArrayAdapter = new ArrayAdapter<>(SmartScenario.this.parent.getContext(), R.layout.custom_textview);
                                //get list of all rooms names to fill add,edit room condition list popup.
                                for (Map.Entry<Integer, RoomRow> rooms : SmartScenario.this.parent.lightings.rows.entrySet())
                                {
                                    // Rooms with id 0 are left out of the names the user can pick.
                                    if (rooms.getValue().id != 0)
                                        condition.conditionRoomArrayAdapter.add(rooms.getValue().name);
                                }

                                condition.scrollLayoutOfRooms.removeAllViews();
                                condition.setRooms(new ArrayList<RoomsItem>());
                            }
                            if(listview.getItemAtPosition(position).toString().equalsIgnoreCase("AC"))
                            {
                                condition.lloSelectACBy.setVisibility(View.VISIBLE);
                                condition.lloDeviceID.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                condition.lloSelectACBy.setVisibility(View.GONE);
                                condition.lloDeviceID.setVisibility(View.GONE);

                            }
                            // The label is updated last, after the comparison above has read the
                            // previous type.
                            condition.spinConditionType.setText(listview.getItemAtPosition(position).toString());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });

            selectACByArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
            selectACByArrayAdapter.add("ROOM");
            selectACByArrayAdapter.add("DEVICE");
            condition.spinSelectACType.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Dialog dialog = new Dialog(parent.getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.setting_list_menu);
                    TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                    final ListView listview = (ListView) dialog.findViewById(R.id.listview);
                    txtTitle.setText("Select AC by");
                    listview.setAdapter(selectACByArrayAdapter);
                    listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                        {
                            // Device shows the device id row; any other choice hides it.
                            if(listview.getItemAtPosition(position).toString().equalsIgnoreCase("Device"))
                            {
                                condition.lloDeviceID.setVisibility(View.VISIBLE);

                            }
                            else
                            {
                                condition.lloDeviceID.setVisibility(View.GONE);

                            }
                            condition.spinSelectACType.setText(listview.getItemAtPosition(position).toString());
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                }
            });

            // The adapter has to exist before the rooms are drawn below, because
            // insertConditionRoom removes each drawn room's name from it. With rooms Hall, Kitchen
            // and Bed and a condition already on Kitchen, the picker then offers Hall and Bed.
            condition.conditionRoomArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
            //get list of all rooms names to fill add,edit room condition list popup.
            for (Map.Entry<Integer, RoomRow> rooms : parent.lightings.rows.entrySet())
            {
                if (rooms.getValue().id != 0)
                    condition.conditionRoomArrayAdapter.add(rooms.getValue().name);
            }

            // getRooms() and getActions() are checked for null before iterating, so a condition
            // with no room or action list opens with empty lists.
            if(condition.getRooms()!=null)
            {
                for (RoomsItem roomsItem:condition.getRooms())
                {
                    insertConditionRoom(condition,roomsItem,condition.scrollLayoutOfRooms,null,true);
                }
            }
            if(condition.getActions()!=null)
            {
                for(ActionsItem actionsItem:condition.getActions())
                {
                    // An action keeps its own room-name adapter across openings of this dialog; it
                    // is built here only when still null, and rebuilt when the action's type
                    // changes.
                    if(actionsItem.conditionRoomArrayAdapter==null)
                    {
                        actionsItem.conditionRoomArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
                        //get list of all rooms names to fill add,edit room condition list popup.
                        for (Map.Entry<Integer, RoomRow> rooms : parent.lightings.rows.entrySet())
                        {
                            if (rooms.getValue().id != 0)
                                actionsItem.conditionRoomArrayAdapter.add(rooms.getValue().name);
                        }
                    }

                    // Actions are drawn in list order here; sorting by sequence happens only after
                    // an existing action is confirmed.
                    insertConditionAction(condition,actionsItem);
                }
            }


            // On release it posts the room dialog for a new RoomsItem marked edit 2 and sets
            // isNewConditionRoom, so the room confirm appends it. The condition is flagged changed
            // at once, whether or not the room dialog is then confirmed.
            condition.btnAddRoom.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        condition.btnAddRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);

                        SettingActivity.runOnUI(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                isNewConditionRoom = true;
                                condition.changed = true;
                                RoomsItem roomsItem= new RoomsItem();

                                roomsItem.edit=2;
                                showAddRoomToConditionDialog(condition, roomsItem,true,null);// true when it is a room within a condition item
                            }
                        });
                        condition.changed = true;

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        condition.btnAddRoom.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        condition.btnAddRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    }
                    return false;
                }

            });

            // Same pattern for actions: a new ActionsItem marked edit 2, isNewAction set, the
            // condition flagged changed, and the action dialog opened for it.
            condition.btnAddAction.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        condition.btnAddAction.setImageResource(R.drawable.spinner_arrow_forward_focus);
                        SettingActivity.runOnUI(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                isNewAction = true;
                                condition.changed = true;
                                ActionsItem actionsItem= new ActionsItem();
                                actionsItem.edit=2;
                                showAddActionToConditionDialog(condition, actionsItem);
                            }
                        });
                        condition.changed = true;

                    } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        condition.btnAddAction.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        condition.btnAddAction.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    }
                    return false;
                }

            });

            // Copies the dialog fields back into the condition, then opens the save confirmation
            // only when changed is set; otherwise the dialog just closes. The device id text is
            // cut at its first dot before parsing, so 12.0 becomes 12 and 7 stays 7.
            condition.btnConfirm.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        condition.btnConfirm.setBackgroundResource(R.drawable.save);


                        condition.setCondName(condition.txtConditionName.getText().toString());
                        condition.setType(condition.spinConditionType.getText().toString());
                        condition.setSelectAcBy(condition.spinSelectACType.getText().toString());
                        if (condition.txtDeviceID.getText().toString().contains("."))
                            condition.setDeviceSysId(Integer.parseInt(condition.txtDeviceID.getText().toString().substring(0, condition.txtDeviceID.getText().toString().indexOf("."))));
                        else
                        condition.setDeviceSysId(Integer.parseInt(condition.txtDeviceID.getText().toString()));

                        condition.setActive(condition.toggleConditionActive.isChecked());
                        if (condition.changed)
                        {

                            showDialogOnSaveChanges(condition);
                        } else
                        {
                            //nothing changed, just close
                            editDialog.dismiss();
                        }

                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        condition.btnConfirm.setBackgroundResource(R.drawable.save_tra);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        condition.btnConfirm.setBackgroundResource(R.drawable.save);
                    }
                    return false;
                }
            });

            // Room and action changes made from this dialog already live in the in-memory
            // QueryItem, so cancelling reloads the whole list from the core to throw them away.
            condition.btnCancel.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (event.getAction() == MotionEvent.ACTION_UP)
                    {
                        condition.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                        //cancel all changes
                        requestDataFromCore();
                        editDialog.dismiss();
                    }
                    else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    {
                        condition.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    {
                        condition.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    }

                    return false;
                }
            });


            // Any edit to the name or device id text marks the condition changed, which is what
            // makes confirm ask to save; typing and then restoring the same text still counts.
            condition.txtConditionName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    condition.changed = true;
                }
            });

            condition.txtDeviceID.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    condition.changed = true;
                }
            });


            // A toggle flip counts as a change even when the toggle is flipped back to its earlier
            // state.
            condition.toggleConditionActive.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton v, boolean active)
                {
                    condition.changed = true;
                }
            });




            // Shown only after every view is wired; touches outside do not dismiss it.
            editDialog.show();
            editDialog.setCanceledOnTouchOutside(false);
            editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
    /**
     * Asks for confirmation before sending: setupDialog wires the layout's btnSave to add or
     * update the condition.
     */
    void  showDialogOnSaveChanges(final QueryItem condition)
    {
        Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);
        setupDialog("showDialogOnSaveChanges",dialog,condition);
    }
    /**
     * Wires a confirmation dialog for the given action string: showDialogDelete uses btnDelete and
     * ends in deleteRow; any other action uses btnSave and ends in addRow when the item is flagged
     * adding, otherwise editRow; showDialogOnCancelChanges also gets a discard button. Every
     * confirm shows the progress dialog and arms a ten-second timeout before sending, so the reply
     * handlers find waiting set.
     */
    void setupDialog(final String action, final Dialog dialog, final QueryItem condition)
    {
        Button finalBtnSave;
        Button btnNoSave = null;
        // btnNoSave is looked up only for showDialogOnCancelChanges and stays null for the other
        // actions.
        if(action.equalsIgnoreCase("showDialogOnCancelChanges"))
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);

        if(action.equalsIgnoreCase("showDialogDelete"))
            finalBtnSave = (Button) dialog.findViewById(R.id.btnDelete);
        else
            finalBtnSave = (Button) dialog.findViewById(R.id.btnSave);


        final Button finalBtnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        finalBtnSave.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                    // The delete confirmation is opened from the list, so only it is dismissed;
                    // the save path closes the edit dialog too before the progress dialog appears.
                    if(action.equalsIgnoreCase("showDialogDelete"))
                    {
                        dialog.dismiss();
                        showProgressDialog("deleting ....");
                    }
                    else
                    {
                        dialog.dismiss();
                        editDialog.dismiss();
                        showProgressDialog("Sending changes to server...");
                    }
                    // The timeout is armed after showProgressDialog has set waiting and before the
                    // command is sent. If no reply resets it within 10000 ms, the progress dialog
                    // is reset, an error toast shows and the list reloads.
                    saveTimout = new Timer();
                    saveTimout.schedule(new TimerTask()
                    {
                        @Override
                        public void run()
                        {
                            // As in requestDataFromCore, cancel() inside a running one-shot task
                            // returns false, so this branch runs whenever the timer fires; a reply
                            // calling resetProgressDialog cancels the Timer before that.
                            if (!this.cancel())
                            {

                                resetProgressDialog();
                                SettingActivity.runOnUI(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
                                        requestDataFromCore();
                                    }
                                });
                            }
                        }
                    }, 10000);
                    if(action.equalsIgnoreCase("showDialogDelete"))
                    {
                        deleteRow(condition.getCondId());
                    }
                    else
                    {
                        // adding is true only on the QueryItem made by the add-new button; edit
                        // buttons and row taps clear it.
                        if(condition.adding)
                        {
                            Log.d(TAG,"condition.adding: " +condition.adding);
                            addRow(condition,condition.getCondId());
                        }
                        else
                            editRow(condition.getCondId());
                    }
                    parent.changeApplyButtonBackgroundOnChanges(true);
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        finalBtnCancel.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();
                }
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                }
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        // With showDialogOnCancelChanges a third button discards edits: it closes both dialogs and
        // reloads from the core.
        if(action.equalsIgnoreCase("showDialogOnCancelChanges"))
        {
            if (btnNoSave != null)
            {
                final Button finalBtnNoSave = btnNoSave;
                finalBtnNoSave.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if (event.getAction() == MotionEvent.ACTION_UP)
                        {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                            //cancel all changes
                            dialog.dismiss();
                            editDialog.dismiss();
                            // A reload is needed only when edits were written into the item; an
                            // unchanged item has nothing to undo.
                            if (condition.changed)
                            {
                                requestDataFromCore();//reload data with no changes
                            }
                        }
                        else if (event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                        }
                        else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                        {
                            finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        }
                        return false;
                    }
                });
            }
        }

        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Sends an update carrying the first item in orignalconditions whose id equals condId. If no
     * item matches, nothing is sent and the save timeout later shows the error toast and reloads.
     */
    void editRow(int condId)
    {


        for (QueryItem condition : orignalconditions.getQuery())
        {
            if (condition.getCondId() == condId)
            {

                JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.sas, Enums.SubModuleDB.conditions, condition);
                ServerConnection.getInstance().send(command.jsonCommand);
                break;

            }

        }


    }
    /**
     * Sends the new QueryItem as the payload of an add command for the sas conditions table; the
     * reply goes to the add/update handler.
     */
    void addRow(QueryItem condition, int condId)
    {

        JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add, Enums.ModuleDB.sas, Enums.SubModuleDB.conditions, condition);
        ServerConnection.getInstance().send(command.jsonCommand);

    }

    /**
     * Sends a delete command whose payload is just condId, and only when orignalconditions holds
     * an item with that id; the loop stops at the first match, so one command goes out.
     */
    void deleteRow(int condId)
    {
        for (QueryItem condition : orignalconditions.getQuery())
        {
            if (condition.getCondId() == condId)
            {

                JsonCommandClasses.DatabaseAddUpdateCommand command = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.delete, Enums.ModuleDB.sas, Enums.SubModuleDB.conditions, condId);
                ServerConnection.getInstance().send(command.jsonCommand);
                break;

            }

        }


    }

    /**
     * Marks a request as pending before posting any UI work, so a reply that races ahead of the
     * dialog is still accepted. On the UI thread it dismisses any showing instance, sets the new
     * text, rewires cancel and shows the dialog again. Cancel sets canceled, which makes the add,
     * update and delete handlers ignore the reply, and warns that the server may still finish the
     * action.
     */
    void showProgressDialog(final String dialogText)
    {
        canceled = false;
        waiting = true;
        SettingActivity.runOnUI(new Runnable()
        {
            @Override
            public void run()
            {
                progressDialog.dismiss();
                ProgressBar progressBar2 = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
                TextView txtView = (TextView) progressDialog.findViewById(R.id.textView2);
                txtView.setText(dialogText);

                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // canceled stays true until the next showProgressDialog, so any reply to
                        // the cancelled request is dropped.
                        canceled = true;
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable()
                        {
                            @Override
                            public void run()
                            {

                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                // An indeterminate bar spins without a value, so the progress of 50 has no visible
                // effect.
                progressBar2.setIndeterminate(true);
                progressBar2.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });
    }

    /**
     * Ends the pending request: clears waiting so further replies are ignored, cancels and purges
     * the current timeout Timer so its error branch never runs, and closes the progress and edit
     * dialogs. Timer.cancel discards the Timer's scheduled tasks; purge drops cancelled tasks from
     * its queue. It must run only after a request has created saveTimout.
     */
    private void resetProgressDialog()
    {
        waiting = false;
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        if (editDialog != null)
            editDialog.dismiss();
    }

    /**
     * Draws one room row, either in a condition's room list (isCondition true, using the
     * condition's adapter) or in an action's (false, using the action's adapter). The room's name
     * is first removed from that adapter so the picker does not offer the same room twice. Tapping
     * the row reopens the room dialog for editing; its delete button marks it edit 3 and asks for
     * confirmation.
     */
    void insertConditionRoom(final QueryItem condition, final RoomsItem roomItem, final LinearLayout scrollLayoutOfRooms, final ActionsItem actionsItem, final boolean isCondition)
    {

        if(isCondition)
        {
            // ArrayAdapter.remove drops the first equal entry and leaves the adapter as it was
            // when the name is absent, so redrawing a room that is already drawn does not change
            // the picker.
            condition.conditionRoomArrayAdapter.remove(roomItem.getRoom_name());
            condition.conditionRoomArrayAdapter.notifyDataSetChanged();
        }
        else
        {
            actionsItem.conditionRoomArrayAdapter.remove(roomItem.getRoom_name());
            actionsItem.conditionRoomArrayAdapter.notifyDataSetChanged();
        }


        // Fixed pixel widths: 250 for the room name and 170 each for group and status, which share
        // one params object.
        LinearLayout.LayoutParams paramsTextViewName = new LinearLayout.LayoutParams(250, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsTextViewGang = new LinearLayout.LayoutParams(170, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsBtnDelete = new LinearLayout.LayoutParams(50, 50);


        paramsTextViewName.setMargins(10, 0, 0, 0);
        paramsTextViewGang.setMargins(0, 0, 90, 0);
        paramsBtnDelete.setMargins(0, 0, 10, 0);

        paramsTextViewName.gravity = Gravity.CENTER;
        paramsTextViewGang.gravity = Gravity.CENTER;
        paramsBtnDelete.gravity = Gravity.CENTER;


        roomItem.layoutOfConditionRow=new LinearLayout(parent.getContext());
        roomItem.txtConditionRoomName = new TextView(parent.getContext());
        roomItem.txtConditionGangID = new TextView(parent.getContext());
        roomItem.txtConditionGangStatus = new TextView(parent.getContext());
        roomItem.btnDelete = new ImageButton(parent.getContext());


        roomItem.txtConditionRoomName.setTextColor(Color.WHITE);
        roomItem.txtConditionGangID.setTextColor(Color.WHITE);
        roomItem.txtConditionGangStatus.setTextColor(Color.WHITE);

        roomItem.txtConditionRoomName.setTextSize(18);
        roomItem.txtConditionGangID.setTextSize(18);
        roomItem.txtConditionGangStatus.setTextSize(18);

        roomItem.btnDelete.setBackgroundResource(R.drawable.delete_row);

        roomItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
        roomItem.layoutOfConditionRow.setOrientation(LinearLayout.HORIZONTAL);

        roomItem.txtConditionRoomName.setText(roomItem.getRoom_name());
        // Gang id 0 stands for every group of the room, the same value the group picker stores for
        // All Groups. Otherwise the label comes from matching the room's sys_room_id, then the
        // gang's sys_gang_id within that room; with no match the label stays empty.
        if(roomItem.getSysGangId() == 0)
        {
            roomItem.txtConditionGangID.setText("Group: " + "All Groups");
        }
        else
        {
            for (Map.Entry<Integer, RoomRow> rooms : parent.lightings.rows.entrySet())
            {
                if(roomItem.getSysRoomId() == rooms.getValue().sys_room_id)
                {
                    for(GangRow gangRow:rooms.getValue().room_gangs)
                    {
                        if(gangRow.sys_gang_id == roomItem.getSysGangId())
                        {
                            roomItem.txtConditionGangID.setText("Group: " + gangRow.gang_name);
                        }
                    }
                }
            }
        }

        roomItem.txtConditionGangStatus.setText("Status: " + roomItem.getStatus());

        roomItem.layoutOfConditionRow.addView(roomItem.txtConditionRoomName, paramsTextViewName);
        roomItem.layoutOfConditionRow.addView(roomItem.txtConditionGangID, paramsTextViewGang);
        roomItem.layoutOfConditionRow.addView(roomItem.txtConditionGangStatus, paramsTextViewGang);
        roomItem.layoutOfConditionRow.addView(roomItem.btnDelete, paramsBtnDelete);


        scrollLayoutOfRooms.addView(roomItem.layoutOfConditionRow);


        // A tap on the row opens the room dialog in edit mode; edit becomes 1 unless the room was
        // added in this session and still carries 2. Returning true keeps the gesture on this
        // non-clickable layout.
        roomItem.layoutOfConditionRow.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    isNewConditionRoom = false;
                    roomItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                    if (roomItem.edit != 2)
                        roomItem.edit = 1;
                    condition.changed = true;
                    showAddRoomToConditionDialog(condition, roomItem,true,null);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    roomItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons_tra_dark);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    roomItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                }
                return true;
            }
        });

        // The edit 3 mark is set on release, before the confirmation opens; confirming then takes
        // the row off the screen.
        roomItem.btnDelete.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {

                    roomItem.edit = 3;
                    showDialogDeleteRoom(condition,roomItem,scrollLayoutOfRooms,actionsItem,isCondition);
                    roomItem.btnDelete.setBackgroundResource(R.drawable.delete_row);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    roomItem.btnDelete.setBackgroundResource(R.drawable.delete_row_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    roomItem.btnDelete.setBackgroundResource(R.drawable.delete_row);
                }

                return false;
            }


        });

    }
    /**
     * Appends one action row to the condition's action list: name, an on/off status image from
     * isActive, and the sequence. Tapping the row reopens the action dialog with isNewAction
     * cleared; the delete button opens showDialogDeleteAction. It does not sort; callers order the
     * list first when needed.
     */
    void insertConditionAction(QueryItem condition,  ActionsItem actionsItem)
    {
        // Fixed pixel sizes: a 350-wide name, a 30-pixel status image with a 180 right margin, and
        // a 130-wide sequence label.
        LinearLayout.LayoutParams paramsTextViewName = new LinearLayout.LayoutParams(350, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsTextViewImage = new LinearLayout.LayoutParams(30, 30);
        LinearLayout.LayoutParams paramsTextViewActionSeq = new LinearLayout.LayoutParams(130, ViewGroup.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams paramsBtnDelete = new LinearLayout.LayoutParams(50, 50);


        paramsTextViewName.setMargins(10, 0, 0, 0);
        paramsTextViewImage.setMargins(0, 0, 180, 0);
        paramsTextViewActionSeq.setMargins(0, 0, 90, 0);
        paramsBtnDelete.setMargins(0, 0, 10, 0);

        paramsTextViewName.gravity = Gravity.CENTER;
        paramsTextViewImage.gravity = Gravity.CENTER;
        paramsTextViewActionSeq.gravity = Gravity.CENTER;
        paramsBtnDelete.gravity = Gravity.CENTER;


        actionsItem.layoutOfConditionRow=new LinearLayout(parent.getContext());
        actionsItem.txtConditionActionName = new TextView(parent.getContext());
        actionsItem.imgConditionActionStatus = new ImageButton(parent.getContext());
        actionsItem.txtActionSeq = new TextView(parent.getContext());
        actionsItem.btnDelete = new ImageButton(parent.getContext());



        actionsItem.txtConditionActionName.setTextColor(Color.WHITE);
        actionsItem.txtActionSeq.setTextColor(Color.WHITE);

        actionsItem.txtConditionActionName.setTextSize(18);
        actionsItem.txtActionSeq.setTextSize(18);

        actionsItem.btnDelete.setBackgroundResource(R.drawable.delete_row);

        actionsItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
        actionsItem.layoutOfConditionRow.setOrientation(LinearLayout.HORIZONTAL);

        actionsItem.txtConditionActionName.setText(actionsItem.getActionName());
        if(actionsItem.isActive())
            actionsItem.imgConditionActionStatus.setBackgroundResource(R.drawable.status_on);
        else
            actionsItem.imgConditionActionStatus.setBackgroundResource(R.drawable.status_off);
        // A sequence of 3 reads as # 3.
        actionsItem.txtActionSeq.setText("# " + actionsItem.getActionSeq());

        actionsItem.layoutOfConditionRow.addView(actionsItem.txtConditionActionName, paramsTextViewName);
        actionsItem.layoutOfConditionRow.addView(actionsItem.imgConditionActionStatus, paramsTextViewImage);
        actionsItem.layoutOfConditionRow.addView(actionsItem.txtActionSeq, paramsTextViewActionSeq);
        actionsItem.layoutOfConditionRow.addView(actionsItem.btnDelete, paramsBtnDelete);


         condition.scrollLayoutOfActions.addView(actionsItem.layoutOfConditionRow);


        actionsItem.layoutOfConditionRow.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    isNewAction = false;
                    actionsItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                    showAddActionToConditionDialog(condition, actionsItem);

                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    actionsItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons_tra_dark);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    actionsItem.layoutOfConditionRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                }
                return true;
            }
        });

        actionsItem.btnDelete.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    showDialogDeleteAction(condition,actionsItem);
                    actionsItem.btnDelete.setBackgroundResource(R.drawable.delete_row);
                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    actionsItem.btnDelete.setBackgroundResource(R.drawable.delete_row_tra);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    actionsItem.btnDelete.setBackgroundResource(R.drawable.delete_row);
                }

                return false;
            }


        });

    }

    /**
     * Opens the add/edit dialog for one room of a condition (isCondition true) or of an action
     * (false, with actionsItem given). View references are stored on the RoomsItem, and the type
     * that decides which fields show comes from the condition's or the action's type label. A room
     * with a name is edited with its room locked; an unnamed one starts blank for picking. Confirm
     * writes the picks into the RoomsItem and either appends it or redraws the list, depending on
     * isNewConditionRoom.
     */
    void showAddRoomToConditionDialog(final QueryItem condition, final RoomsItem roomsItem,final boolean isCondition,final ActionsItem actionsItem)
    {

        final Dialog zoneRoomDialog = new Dialog(parent.getContext());
        zoneRoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoneRoomDialog.setContentView(R.layout.settings_add_condition_room_popup);

        roomsItem.lloGroupLight = (LinearLayout) zoneRoomDialog.findViewById(R.id.lloGroupLight);
        roomsItem.lloGroupStatus = (LinearLayout) zoneRoomDialog.findViewById(R.id.lloGroupStatus);
        roomsItem.btnCancel = (ImageButton) zoneRoomDialog.findViewById(R.id.btnCancel);
        roomsItem.btnConfirm = (ImageButton) zoneRoomDialog.findViewById(R.id.btnConfirm);

        roomsItem.txtConditionRoomNameTitle =(TextView) zoneRoomDialog.findViewById(R.id.txtConditionRoomNameTitle);
        roomsItem.spinConditionRoom = (TextView) zoneRoomDialog.findViewById(R.id.spinConditionRoom);
        roomsItem.spinConditionRoomGroup = (TextView) zoneRoomDialog.findViewById(R.id.spinConditionRoomGroup);
        roomsItem.spinConditionGroupLightStatus = (TextView) zoneRoomDialog.findViewById(R.id.spinConditionGroupLightStatus);

        if (isCondition)
        {
            // The group field is for lights only; AC and CURTAIN hide it, so confirm leaves their
            // gang id as it was.
            if(condition.spinConditionType.getText().toString().equalsIgnoreCase("AC") || condition.spinConditionType.getText().toString().equalsIgnoreCase("CURTAIN"))
                roomsItem.lloGroupLight.setVisibility(View.GONE);
            else
                roomsItem.lloGroupLight.setVisibility(View.VISIBLE);
        }
        else
        {
            if(actionsItem.spinActionType.getText().toString().equalsIgnoreCase("AC") || actionsItem.spinActionType.getText().toString().equalsIgnoreCase("CURTAIN"))
                roomsItem.lloGroupLight.setVisibility(View.GONE);
            else
                roomsItem.lloGroupLight.setVisibility(View.VISIBLE);
        }


        // A non-empty name marks an existing room; the name must not be null here, since equals is
        // called on it.
        if (!roomsItem.getRoom_name().equals(""))
        {
            roomsItem.txtConditionRoomNameTitle.setText(roomsItem.getRoom_name());
            roomsItem.spinConditionRoom.setText(roomsItem.getRoom_name());
            // Searches every room's gangs for the room's gang id and shows the matching gang's
            // name. When the id is 0 it shows All Groups and tags the field with 0, so confirm
            // stores 0 again.
            for (Map.Entry<Integer, RoomRow> entry : parent.lightings.rows.entrySet())
            {
                for (GangRow gang : entry.getValue().room_gangs)
                {

                    if (roomsItem.getSysGangId() == gang.sys_gang_id)
                    {
                        roomsItem.spinConditionRoomGroup.setText(("" + gang.gang_name));
                        break;
                    }
                    else
                        if (roomsItem.getSysGangId() == 0)
                        {
                            roomsItem.spinConditionRoomGroup.setText(("All Groups"));
                            roomsItem.spinConditionRoomGroup.setTag(roomsItem.getSysGangId());
                        }
                }
            }
            roomsItem.spinConditionGroupLightStatus.setText(("" + roomsItem.getStatus()));
            // The room itself cannot be changed for an existing entry; only group and status can.
            roomsItem.spinConditionRoom.setEnabled(false);

        }
        else
        {
            Log.d(TAG, "showAddRoomToConditionDialog() --> roomsItem: " + roomsItem + " - roomsItem.txtConditionRoomNameTitle: " + roomsItem.txtConditionRoomNameTitle);
            // With no room chosen yet, the group picker offers only All Groups and the status
            // picker still follows the type.
            roomsItem.txtConditionRoomNameTitle.setText("Select Room");
            roomsItem.spinConditionRoom.setText("");
            roomsItem.spinConditionRoomGroup.setText("");
            roomsItem.spinConditionGroupLightStatus.setText("");
            roomsItem.spinConditionRoom.setEnabled(true);



        }



        //middle edit text which contains the rooms
        roomsItem.spinConditionRoom.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSpinnerRoomsListDialog(condition, roomsItem,roomsItem.spinConditionRoom,actionsItem,isCondition);
            }
        });

        roomsItem.spinConditionRoomGroup.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                showSpinnerGroupsListDialog(condition, roomsItem, roomsItem.spinConditionRoomGroup);
            }
        });

        roomsItem.spinConditionGroupLightStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSpinnerStatusListDialog(condition,roomsItem,roomsItem.spinConditionGroupLightStatus,isCondition,actionsItem);
            }
        });

        roomsItem.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoneRoomDialog.dismiss();
            }
        });
        // The room and group tags are set only by the pickers, so an id is overwritten only when
        // the user picked a value in this dialog; the status is always taken from its label. A new
        // room is appended to the condition's or the action's list, creating the list when null,
        // and drawn at the end.
        roomsItem.btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(isNewConditionRoom)
                {
                    roomsItem.setRoom_name(roomsItem.spinConditionRoom.getText().toString());
                    if (roomsItem.spinConditionRoom.getTag() != null)
                        roomsItem.setSysRoomId((Integer) roomsItem.spinConditionRoom.getTag());
                    if (roomsItem.spinConditionRoomGroup.getTag() != null )
                        roomsItem.setSysGangId((Integer) roomsItem.spinConditionRoomGroup.getTag());

                    roomsItem.setStatus(roomsItem.spinConditionGroupLightStatus.getText().toString());

                    if(isCondition)
                    {
                        if(condition.getRooms() == null)
                        {
                            condition.setRooms(new ArrayList<RoomsItem>());
                        }
                        condition.getRooms().add(roomsItem);
                        insertConditionRoom(condition, roomsItem,condition.scrollLayoutOfRooms,null,true);
                    }
                    else
                    {
                        Log.d(TAG, "New rooms added to action" + roomsItem.getRoom_name());
                        if(actionsItem.getRooms() == null)
                        {
                            actionsItem.setRooms(new ArrayList<RoomsItem>());
                        }
                        actionsItem.getRooms().add(roomsItem);
                        insertConditionRoom(condition, roomsItem,actionsItem.scrollLayoutOfRooms,actionsItem,false);
                    }
                }
                else
                {
                    roomsItem.setRoom_name(roomsItem.spinConditionRoom.getText().toString());
                    if (roomsItem.spinConditionRoom.getTag() != null)
                        roomsItem.setSysRoomId((Integer) roomsItem.spinConditionRoom.getTag());
                    if (roomsItem.spinConditionRoomGroup.getTag() != null )
                        roomsItem.setSysGangId((Integer) roomsItem.spinConditionRoomGroup.getTag());

                    roomsItem.setStatus(roomsItem.spinConditionGroupLightStatus.getText().toString());

                    // Redraw for condition rooms: every row is removed and each room not marked
                    // edit 3 is drawn again, so the changed group and status labels show.
                    if(isCondition)
                    {
                        condition.scrollLayoutOfRooms.removeAllViews();
                        for (RoomsItem roomsItem1:condition.getRooms())
                        {
                            if (roomsItem1.edit != 3)
                                insertConditionRoom(condition, roomsItem1,condition.scrollLayoutOfRooms,null,true);
                        }
                    }
                    else
                    {
                        if(actionsItem != null)
                        {
                            actionsItem.scrollLayoutOfRooms.removeAllViews();
                            for (RoomsItem roomsItem1:actionsItem.getRooms())
                            {
                                // Only the confirmed room gets edit 1, and a room added in this
                                // session keeps its add mark.
                                if (roomsItem1 == roomsItem && roomsItem1.edit != 2)
                                    roomsItem1.edit=1;
                                if (roomsItem1.edit != 3)
                                    insertConditionRoom(condition, roomsItem1,actionsItem.scrollLayoutOfRooms,actionsItem,false);
                            }
                        }

                    }
                }
                zoneRoomDialog.dismiss();
            }
        });

        zoneRoomDialog.show();
        zoneRoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }
    /**
     * Opens the add/edit dialog for one action of a condition, binding its views onto the
     * ActionsItem and drawing its rooms not marked edit 3. The type and select-AC-by pickers work
     * as in the condition dialog. Confirm uses isNewAction to append a new action, or to update,
     * re-sort and redraw the existing list.
     */
    void showAddActionToConditionDialog(final QueryItem condition, final ActionsItem actionsItem)
    {

        final Dialog zoneRoomDialog = new Dialog(parent.getContext());
        zoneRoomDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        zoneRoomDialog.setContentView(R.layout.settings_add_action_to_condition_popup);

        actionsItem.lloActionSelectACBy = (LinearLayout) zoneRoomDialog.findViewById(R.id.lloActionSelectACBy);
        actionsItem.lloActionDeviceID = (LinearLayout) zoneRoomDialog.findViewById(R.id.lloActionDeviceID);
        actionsItem.btnCancel = (ImageButton) zoneRoomDialog.findViewById(R.id.btnCancel);
        actionsItem.btnConfirm = (ImageButton) zoneRoomDialog.findViewById(R.id.btnConfirm);
        actionsItem.txtActionNameTitle =(TextView) zoneRoomDialog.findViewById(R.id.txtActionNameTitle);
        actionsItem.txtActionName =(TextView) zoneRoomDialog.findViewById(R.id.txtActionName);
        actionsItem.spinActionType = (TextView) zoneRoomDialog.findViewById(R.id.spinActionType);
        actionsItem.spinSelectACType = (TextView) zoneRoomDialog.findViewById(R.id.spinSelectACType);
        actionsItem.txtDeviceID = (EditText) zoneRoomDialog.findViewById(R.id.txtDeviceID);
        actionsItem.toggleActionActive = (ToggleButton) zoneRoomDialog.findViewById(R.id.toggleActionActive);
        actionsItem.etxtActionSeq = (EditText) zoneRoomDialog.findViewById(R.id.etxtActionSeq);
        actionsItem.etxtActionDelay = (EditText) zoneRoomDialog.findViewById(R.id.etxtActionDelay);
        actionsItem.btnAddRoom = (ImageButton) zoneRoomDialog.findViewById(R.id.btnAddRoom);
        actionsItem.scrollLayoutOfRooms = (LinearLayout) zoneRoomDialog.findViewById(R.id.scrollLayoutOfRooms);

        if(actionsItem.getRooms()!=null)
        {
            for (RoomsItem roomsItem:actionsItem.getRooms())
            {
                if (roomsItem.edit != 3)
                    insertConditionRoom(condition,roomsItem,actionsItem.scrollLayoutOfRooms,actionsItem,false);
            }
        }

        if(actionsItem.spinActionType.getText().toString().equalsIgnoreCase("AC"))
        {
            actionsItem.lloActionSelectACBy.setVisibility(View.VISIBLE);
            actionsItem.lloActionDeviceID.setVisibility(View.VISIBLE);

        }
        else
        {
            actionsItem.lloActionSelectACBy.setVisibility(View.GONE);
            actionsItem.lloActionDeviceID.setVisibility(View.GONE);

        }

        if(actionsItem.spinSelectACType.getText().toString().equalsIgnoreCase("DEVICE"))
        {
            actionsItem.lloActionDeviceID.setVisibility(View.VISIBLE);

        }
        else
        {
            actionsItem.lloActionDeviceID.setVisibility(View.GONE);

        }

        conditionTypeArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
        conditionTypeArrayAdapter.add("LIGHT");
        conditionTypeArrayAdapter.add("CURTAIN");
        conditionTypeArrayAdapter.add("AC");

        actionsItem.spinActionType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(parent.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                final ListView listview = (ListView) dialog.findViewById(R.id.listview);
                txtTitle.setText("Condition Type");
                listview.setAdapter(conditionTypeArrayAdapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        // Same rule as for conditions: a different type empties the action's rooms
                        // and rebuilds its room-name adapter from rooms with a non-zero id.
                        if(!listview.getItemAtPosition(position).toString().equalsIgnoreCase(actionsItem.spinActionType.getText().toString()))
                        {
                            actionsItem.conditionRoomArrayAdapter = new ArrayAdapter<>(SmartScenario.this.parent.getContext(), R.layout.custom_textview);
                            //get list of all rooms names to fill add,edit room condition list popup.
                            for (Map.Entry<Integer, RoomRow> rooms : SmartScenario.this.parent.lightings.rows.entrySet())
                            {
                                if (rooms.getValue().id != 0)
                                    actionsItem.conditionRoomArrayAdapter.add(rooms.getValue().name);
                            }

                            actionsItem.scrollLayoutOfRooms.removeAllViews();
                            actionsItem.setRooms(new ArrayList<RoomsItem>());
                        }
                        if(listview.getItemAtPosition(position).toString().equalsIgnoreCase("AC"))
                        {
                            actionsItem.lloActionSelectACBy.setVisibility(View.VISIBLE);
                            actionsItem.lloActionDeviceID.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            actionsItem.lloActionSelectACBy.setVisibility(View.GONE);
                            actionsItem.lloActionDeviceID.setVisibility(View.GONE);

                        }
                        actionsItem.spinActionType.setText(listview.getItemAtPosition(position).toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });

        selectACByArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
        selectACByArrayAdapter.add("Room");
        selectACByArrayAdapter.add("Device");
        actionsItem.spinSelectACType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                final Dialog dialog = new Dialog(parent.getContext());
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.setting_list_menu);
                TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
                final ListView listview = (ListView) dialog.findViewById(R.id.listview);
                txtTitle.setText("Select AC by");
                listview.setAdapter(selectACByArrayAdapter);
                listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        if(listview.getItemAtPosition(position).toString().equalsIgnoreCase("DEVICE"))
                        {
                            actionsItem.lloActionDeviceID.setVisibility(View.VISIBLE);

                        }
                        else
                        {
                            actionsItem.lloActionDeviceID.setVisibility(View.GONE);

                        }
                        actionsItem.spinSelectACType.setText(listview.getItemAtPosition(position).toString());
                        dialog.dismiss();
                    }
                });
                dialog.show();
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
        });


        // Fields are filled only for an action that already has a name; a new one keeps the
        // layout's defaults.
        if (actionsItem.getActionName() != null && !actionsItem.getActionName().equals(""))
        {
            actionsItem.txtActionNameTitle.setText(actionsItem.getActionName());
            actionsItem.txtActionName.setText(actionsItem.getActionName());
            if(actionsItem.getType() !=null)
                actionsItem.spinActionType.setText(actionsItem.getType());
            if(actionsItem.getSelectAcBy()!= null)
                actionsItem.spinSelectACType.setText(actionsItem.getSelectAcBy().toString());

            // A stored value such as 5.0 is shown as 5; one without a dot is shown as it is.
            if(actionsItem.getDeviceSysId() != null)
            {
                // show the device id without its decimal part
                if(actionsItem.getDeviceSysId().toString().length()>0 && actionsItem.getDeviceSysId().toString().contains("."))
                    actionsItem.txtDeviceID.setText(actionsItem.getDeviceSysId().toString().substring(0, actionsItem.getDeviceSysId().toString().indexOf(".")));
                else
                    actionsItem.txtDeviceID.setText(actionsItem.getDeviceSysId().toString());
            }
            actionsItem.etxtActionSeq.setText(""+actionsItem. getActionSeq());
            actionsItem.etxtActionDelay.setText(""+actionsItem. getActionDelay());
            actionsItem.toggleActionActive.setChecked(actionsItem.isActive());


        }


        // Opens the room dialog with isCondition false, so the new room goes into this action's
        // list and is drawn in the action dialog; it shares the isNewConditionRoom flag with the
        // condition's add-room button.
        actionsItem.btnAddRoom.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    actionsItem.btnAddRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);
                    SettingActivity.runOnUI(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            isNewConditionRoom = true;
                            condition.changed = true;
                            RoomsItem roomsItem= new RoomsItem();
                            roomsItem.edit=2;
                            showAddRoomToConditionDialog(condition, roomsItem,false,actionsItem);// false when it is a room within an action item
                        }
                    });
                    condition.changed = true;

                } else if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    actionsItem.btnAddRoom.setImageResource(R.drawable.spinner_arrow_forward_no_focus);
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    actionsItem.btnAddRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);
                }
                return false;
            }

        });

        // In this dialog only the toggle marks the condition changed; its text fields have no
        // watchers.
        actionsItem.toggleActionActive.setOnCheckedChangeListener(new ToggleButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean active)
            {
                condition.changed = true;
            }
        });

        actionsItem.btnConfirm.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A new action gets edit 2 and its fields copied from the dialog, and is appended
                // to the condition's actions, creating the list when null, then drawn at the end
                // without sorting. A device id such as 12.5 is cut to 12, and a blank id leaves
                // the stored value.
                if(isNewAction)
                {
                    actionsItem.edit=2;
                    actionsItem.setActionName(actionsItem.txtActionName.getText().toString());
                    actionsItem.setType(actionsItem.spinActionType.getText().toString());
                    actionsItem.setSelectAcBy(actionsItem.spinSelectACType.getText().toString());
                    if(actionsItem.txtDeviceID.getText().toString().contains("."))
                        actionsItem.setDeviceSysId(actionsItem.txtDeviceID.getText().toString().substring(0,actionsItem.txtDeviceID.getText().toString().indexOf(".")));
                    else
                        if(!actionsItem.txtDeviceID.getText().toString().trim().isEmpty())
                            actionsItem.setDeviceSysId((actionsItem.txtDeviceID.getText().toString()));
                    // A blank sequence or delay field leaves the stored value untouched.
                    if(!actionsItem.etxtActionSeq.getText().toString().trim().isEmpty())
                        actionsItem.setActionSeq(Integer.parseInt(actionsItem.etxtActionSeq.getText().toString().trim()));
                    if(!actionsItem.etxtActionDelay.getText().toString().trim().isEmpty())
                        actionsItem.setActionDelay(Integer.parseInt(actionsItem.etxtActionDelay.getText().toString().trim()));
                    actionsItem.setActive(actionsItem.toggleActionActive.isChecked());

                    if(condition.getActions() == null)
                    {
                        condition.setActions(new ArrayList<ActionsItem>());
                    }
                    condition.getActions().add(actionsItem);
                    insertConditionAction(condition, actionsItem);
                }
                else
                {
                    // Keeps the add mark 2 for an action added in this session, otherwise marks it
                    // 1. Here a blank device id is stored as an empty string.
                    if(actionsItem.edit != 2)
                        actionsItem.edit=1;
                    actionsItem.setActionName(actionsItem.txtActionName.getText().toString());
                    actionsItem.setType(actionsItem.spinActionType.getText().toString());
                    actionsItem.setSelectAcBy(actionsItem.spinSelectACType.getText().toString());
                    if(actionsItem.txtDeviceID.getText().toString().contains("."))
                        actionsItem.setDeviceSysId(actionsItem.txtDeviceID.getText().toString().substring(0,actionsItem.txtDeviceID.getText().toString().indexOf(".")));
                    else
                        actionsItem.setDeviceSysId(actionsItem.txtDeviceID.getText().toString());
                    actionsItem.setActionSeq(Integer.parseInt(actionsItem.etxtActionSeq.getText().toString()));
                    actionsItem.setActionDelay(Integer.parseInt(actionsItem.etxtActionDelay.getText().toString()));
                    actionsItem.setActive(actionsItem.toggleActionActive.isChecked());

                    // Rows are rebuilt after sorting so the on-screen order follows the sequence
                    // numbers; actions marked edit 3 stay in the list but are not drawn.
                    condition.scrollLayoutOfActions.removeAllViews();
                    if (condition.getActions().size() > 0)
                    {
                        // order actions by their sequence number
                        Collections.sort(condition.getActions(), new Comparator<ActionsItem>()
                        {
                            // Ascending by sequence: sequences 3, 1, 2 come out as 1, 2, 3.
                            // Collections.sort is stable, so actions with equal sequences keep
                            // their list order.
                            public int compare(ActionsItem o1, ActionsItem o2)
                            {
                                if (o1.getActionSeq() == o2.getActionSeq())
                                    return 0;
                                return o1.getActionSeq() > o2.getActionSeq() ? 1 : -1;
                            }
                        });
                    }
                    for (ActionsItem actionsItem1 : condition.getActions())
                    {
                        if (actionsItem1.edit != 3)
                            insertConditionAction(condition, actionsItem1);
                    }
                }
                zoneRoomDialog.dismiss();
            }
        });

        actionsItem.btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoneRoomDialog.dismiss();
            }
        });



        zoneRoomDialog.show();
        zoneRoomDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Lists the room names still in the condition's or the action's adapter. A pick looks the name
     * up, ignoring case, in parent.lightings.rows and puts the first match's sys_room_id in the
     * room label's tag and its name in the text; confirm reads the tag as the room id. If no room
     * matches, the label keeps its previous text and tag.
     */
    void showSpinnerRoomsListDialog(final QueryItem condition,final RoomsItem roomsItem, final TextView spinConditionRoom, final ActionsItem actionsItem, final boolean isCondition)
    {
        final Dialog dialog = new Dialog(parent.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_list_menu);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final ListView listview = (ListView) dialog.findViewById(R.id.listview);
        txtTitle.setText("Add Room to Condition");

        if(isCondition)
            listview.setAdapter(condition.conditionRoomArrayAdapter);
        else
            listview.setAdapter(actionsItem.conditionRoomArrayAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                selectedRoomToAddTOZoneRooms = listview.getItemAtPosition(position).toString();

                for (Map.Entry<Integer, RoomRow> entry : SmartScenario.this.parent.lightings.rows.entrySet())
                {
                    if(entry.getValue().name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms))
                    {
                        roomsItem.spinConditionRoom.setTag(entry.getValue().sys_room_id);
                        roomsItem.spinConditionRoom.setText(entry.getValue().name);
                        break;
                    }

                }

                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Lists All Groups followed by every gang of the room whose name matches the room label,
     * ignoring case; a room Kitchen with gangs Ceiling and Spots gives All Groups, Ceiling, Spots.
     * Picking All Groups tags the group label with 0; picking a gang tags it with that gang's
     * sys_gang_id, found by name in the same room. The adapter is rebuilt on each opening and kept
     * on the condition.
     */
    void showSpinnerGroupsListDialog(final QueryItem condition, final RoomsItem roomsItem, final TextView spinConditionRoomGroup)
    {
        final Dialog dialog = new Dialog(parent.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_list_menu);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final ListView listview = (ListView) dialog.findViewById(R.id.listview);
        txtTitle.setText("Add Gang to Condition");
        condition.conditionGangArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);
        condition.conditionGangArrayAdapter.add("All Groups");
        for (Map.Entry<Integer, RoomRow> entry : parent.lightings.rows.entrySet())
        {
            if(entry.getValue().name.equalsIgnoreCase(roomsItem.spinConditionRoom.getText().toString()))
            {
                for (GangRow gang : entry.getValue().room_gangs)
                {
                    if(entry.getValue().name.equalsIgnoreCase(roomsItem.spinConditionRoom.getText().toString()))
                    {
                        condition.conditionGangArrayAdapter.add(gang.gang_name);//add all gangs of the selected room to this spinner
                    }
                }
            }

        }
        listview.setAdapter(condition.conditionGangArrayAdapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {

                selectedRoomToAddTOZoneRooms = listview.getItemAtPosition(position).toString();

                if(!selectedRoomToAddTOZoneRooms.equalsIgnoreCase("All Groups"))
                {
                    for (Map.Entry<Integer, RoomRow> entry : SmartScenario.this.parent.lightings.rows.entrySet())
                    {
                        if (entry.getValue().name.equalsIgnoreCase(roomsItem.spinConditionRoom.getText().toString()))
                        {
                            for (GangRow gang : entry.getValue().room_gangs)
                            {

                                if (gang.gang_name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms))
                                {
                                    spinConditionRoomGroup.setTag(gang.sys_gang_id);
                                    spinConditionRoomGroup.setText(gang.gang_name);
                                    break;
                                }
                            }
                            // The outer break stops at the first room whose name matches, whether
                            // or not a gang was found in it.
                            break;
                        }

                    }
                }
                else
                {
                    spinConditionRoomGroup.setTag(0);
                    spinConditionRoomGroup.setText("All Groups");
                }
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Offers status values by type, read from the condition's type label or, for action rooms, the
     * action's, ignoring case: light gives 0 to 10, AC gives on and off, curtain gives down and
     * up. Any other type, including an empty label, gives an empty list. The pick goes only to the
     * status label; the room dialog's confirm copies it into the RoomsItem.
     */
    void showSpinnerStatusListDialog(final QueryItem condition,final RoomsItem roomsItem, final TextView spinConditionStatus,final boolean isCondition,final ActionsItem actionsItem)
    {
        final Dialog dialog = new Dialog(parent.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_list_menu);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        final ListView listview = (ListView) dialog.findViewById(R.id.listview);
        txtTitle.setText("Status");
        condition.conditionArrayAdapter = new ArrayAdapter<>(parent.getContext(), R.layout.custom_textview);

        String  type ="";
        if(isCondition)
            type = condition.spinConditionType.getText().toString();
        else
            if(actionsItem !=null)
                type = actionsItem.spinActionType.getText().toString();

        if (type.equalsIgnoreCase("light"))
        {
            // Inclusive bound: i runs from 0 through 10, eleven entries in all.
            for (int i = 0; i<=10; i++)
                condition.conditionArrayAdapter.add(""+i);
        }
        else
        if (type.equalsIgnoreCase("AC"))
        {
            condition.conditionArrayAdapter.add("on");
            condition.conditionArrayAdapter.add("off");
        }
        if (type.equalsIgnoreCase("Curtain"))
        {
            condition.conditionArrayAdapter.add("down");
            condition.conditionArrayAdapter.add("up");
        }

        listview.setAdapter(condition.conditionArrayAdapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                spinConditionStatus.setText(listview.getItemAtPosition(position).toString());
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
