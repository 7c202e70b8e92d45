/*
 * Holds one lighting group of a room: its saved values, the widgets of its row, and the edit
 * dialog that changes them. Opening the dialog copies the fields into new dialog widgets, and any
 * text change in them sets the changed flag here and on the parent room. Confirm or cancel with
 * unsaved edits opens a confirmation dialog through setupDialog. Its save button runs valid() and,
 * only when that passes, copies the dialog values back into the fields and row labels and sets
 * edit to 1. Widget fields are transient, so serialization that honors the modifier keeps only the
 * data fields.
 */
package com.weltaTra.Setting.Lighting;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.Map;

public class GangRow
{
    public transient LinearLayout linearLayoutOfGangs;

    /**
     * Database id of the group. valid() compares it to tell this row apart from the other rows in
     * parentRoom.room_gangs, so any row with the same gang_id is skipped by the duplicate check.
     */
    public int gang_id;
    public String gang_name;
    /**
     * Key into lightings.gangTypes: the dialog looks up the type name with it, and saving sets it
     * again from the type whose name matches the type label.
     */
    int gang_types_type_id;
    /**
     * Group number shown and edited in the zone field; valid() refuses a value that another group
     * in the same room already holds.
     */
    public int sys_gang_id;
    /**
     * Set from 0 to 1 by the first accepted save and never set back by this class.
     */
    int edit;

    /**
     * The row labels txtGangID and txtGangName are written by the save handler without null
     * checks, so whoever builds the row must bind them first.
     */
    public transient TextView txtGangID;
    public transient TextView txtGangName;
    public transient TextView txtGangTypeLabel;
    /**
     * The dialog widgets are looked up again on each showDialogEditGang call, so they always refer
     * to the latest dialog.
     */
    transient TextView txtGangTitle;
    transient TextView txtGangType;
    transient EditText txtGangNameEdit;
    transient EditText txtZoneNumber;

    /**
     * The type icon on the row itself, not in the dialog; setBackgroundForGangTypeButton checks it
     * for null because it may not be built yet.
     */
    transient ImageButton btnGangType;
    transient ImageButton btnGangImage;
    transient ImageButton btnEditGang;
    transient ImageButton btnDeleteGang;
    transient ImageButton btnConfirm;
    transient ImageButton btnCancel;

    /**
     * The current edit dialog, kept so a second open is refused while it shows and so the
     * confirmation dialogs can close it.
     */
    transient Dialog editDialog;

    /**
     * Set by any text change in the edit dialog and copied to parentRoom.changed. It is cleared
     * each time the dialog opens.
     */
    transient boolean changed = false;
    /**
     * Owning room: its changed flag is set together with this one, and its room_gangs list is what
     * valid() scans for duplicate numbers.
     */
    transient RoomRow parentRoom;

    /**
     * Only links the room; the data fields keep their defaults until the caller fills them, as
     * RoomRow.addRoomGangs does from JSON.
     */
    public GangRow(RoomRow roomRow)
    {
        parentRoom = roomRow;
    }

    /**
     * Maps type ids 0 to 5 to a name and builds a drawable key from it, so id 3 gives
     * "gang_ceiling10_selected"; any other id falls back to "unknown". The parameter shadows the
     * field, so callers pass the id explicitly.
     */
    void setBackgroundForGangTypeButton(int gang_types_type_id)
    {
        String gang_type_string = "unknown";
        switch(gang_types_type_id)
        {
            case 0:
                gang_type_string = "unknown";
                break;
            case 1:
                gang_type_string = "stand";
                break;
            case 2:
                gang_type_string = "spot";
                break;
            case 3:
                gang_type_string = "ceiling";
                break;
            case 4:
                gang_type_string = "lamp";
                break;
            case 5:
                gang_type_string = "scone";
                break;
            default:
                break;
        }
        // Skipped while the row's type button has not been created.
        if(btnGangType!=null)
            btnGangType.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("gang_"+gang_type_string+"10_selected"));
    }

    // add/edit dialog
    void showDialogEditGang()
    {
        //if dialog is showing, prevent showing it again
        if(editDialog !=null && editDialog.isShowing()) return;
        // Builds a new dialog on each call, fills it from the fields, attaches watchers and touch
        // handlers, and then shows it. The fields themselves are written only by the save path in
        // setupDialog. Closing with no edits goes straight to dismiss; with edits it goes to a
        // confirmation dialog.
        changed = false;

        //initialize the dialog
        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        // The no-title feature must be requested before setContentView, or Android throws.
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_single_gang_popup);

        //initialize the components of the dialog
        txtGangTitle = (TextView)editDialog.findViewById(R.id.txtGangTitle);
        txtGangNameEdit = (EditText)editDialog.findViewById(R.id.txtGangName);
        txtGangType = (TextView)editDialog.findViewById(R.id.txtGangType);
        txtZoneNumber = (EditText)editDialog.findViewById(R.id.txtZoneNumber);
        btnGangImage = (ImageButton)editDialog.findViewById(R.id.btnGangImage);
        btnConfirm = (ImageButton)editDialog.findViewById(R.id.btnConfirm);
        btnCancel = (ImageButton)editDialog.findViewById(R.id.btnCancel);

        //add data to components
        txtGangTitle.setText("Edit "+gang_name+"");
        // These initial setText calls run before the TextWatchers below are attached, so filling
        // the dialog does not mark it changed.
        txtGangNameEdit.setText(gang_name);
        // gangTypes is looked up by type id here; if gang_types_type_id has no entry, get returns
        // null and reading type_name throws.
        txtGangType.setText(ServerConnection.getInstance().cache.settingActivity.lightings.gangTypes.get(gang_types_type_id).type_name);
        // The icon key is built from the lower-cased type name, so "Spot" resolves
        // "gang_spot10_selected", the same key setBackgroundForGangTypeButton builds from id 2.
        btnGangImage.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("gang_"+ServerConnection.getInstance().cache.settingActivity.lightings.gangTypes.get(gang_types_type_id).type_name.toLowerCase()+"10_selected"));

        //set listeners for components in the dialog
        txtGangType.setOnClickListener(
                new View.OnClickListener() {
                    // Each tap on the type label builds a new picker dialog with one row per
                    // gangTypes entry, in the map's iteration order.
                    @Override
                    public void onClick(View v) {
                        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.list_menu_with_images);
                        ((TextView) dialog.findViewById(R.id.txtTitle)).setText("Group Types");
                        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.settings_popup_container);
                        // populate popup with the gang types
                        for (final Map.Entry<Integer, Type> entry : ServerConnection.getInstance().cache.settingActivity.lightings.gangTypes.entrySet()) {
                            final LinearLayout linearLayoutGangTypeRow = new LinearLayout(ServerConnection.getInstance().cache.settingActivity.getContext());
                            // Sizes are raw pixels, not dp: 60x60 for the icon and 120 wide for
                            // the label.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(60, 60);
                            LinearLayout.LayoutParams paramsText = new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
                            ImageButton imgGangType = new ImageButton(ServerConnection.getInstance().cache.settingActivity.getContext());
                            final TextView textView = new TextView(ServerConnection.getInstance().cache.settingActivity.getContext());
                            linearLayoutGangTypeRow.setOrientation(LinearLayout.HORIZONTAL);
                            linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                            params.gravity = Gravity.CENTER;
                            paramsText.gravity = Gravity.CENTER;
                            params.setMargins(0, 5, 10, 10);
                            paramsText.setMargins(0, 5, 10, 10);
                            textView.setTextColor(Color.WHITE);
                            textView.setTextSize(20);

                            // Icon and label are set only for these six names, compared ignoring
                            // case. A row for any other type name has a blank label and no icon,
                            // and tapping it writes an empty type label.
                            if (entry.getValue().type_name.equalsIgnoreCase("Unknown")) {
                                textView.setText(entry.getValue().type_name);
                                imgGangType.setBackgroundResource(R.drawable.gang_unknown10_selected);
                            }
                            else if (entry.getValue().type_name.equalsIgnoreCase("Stand")) {
                                textView.setText(entry.getValue().type_name);
                                imgGangType.setBackgroundResource(R.drawable.gang_stand10_selected);
                            }
                            else if (entry.getValue().type_name.equalsIgnoreCase("Spot")) {
                                textView.setText(entry.getValue().type_name);
                                imgGangType.setBackgroundResource(R.drawable.gang_spot10_selected);
                            }
                            else if (entry.getValue().type_name.equalsIgnoreCase("ceiling")) {
                                textView.setText(entry.getValue().type_name);
                                imgGangType.setBackgroundResource(R.drawable.gang_ceiling10_selected);
                            }
                            else if (entry.getValue().type_name.equalsIgnoreCase("Lamp")) {
                                textView.setText(entry.getValue().type_name);
                                imgGangType.setBackgroundResource(R.drawable.gang_lamp10_selected);
                            }
                            else if (entry.getValue().type_name.equalsIgnoreCase("Scone")) {
                                textView.setText(entry.getValue().type_name);
                                imgGangType.setBackgroundResource(R.drawable.gang_scone10_selected);
                            }

                            linearLayoutGangTypeRow.addView(imgGangType, params);
                            linearLayoutGangTypeRow.addView(textView, paramsText);
                            layout.addView(linearLayoutGangTypeRow);

                            // Returning true keeps the whole gesture for this row. It shows the
                            // pressed background on down and restores the normal one on up or
                            // cancel.
                            linearLayoutGangTypeRow.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {

                                    // change background of the linearlayout
                                    if (event.getAction() == MotionEvent.ACTION_UP) {
                                        // handle touch up
                                        txtGangType.setText(textView.getText().toString());
                                        // The chosen name goes into the type label, whose watcher
                                        // then marks the dialog changed; the type id is resolved
                                        // from this name only on save.
                                        btnGangImage.setBackgroundResource(ServerConnection.getInstance().cache.activitiesDrawable.get("gang_"+textView.getText().toString().toLowerCase()+"10_selected"));
                                        linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                                        dialog.dismiss();
                                    }
                                    else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        // handle touch down
                                        linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottom_buttons_pressed);
                                    }
                                    else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                                        // touch cancelled
                                        linearLayoutGangTypeRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
                                    }

                                    return true;
                                }
                            });

                        }
                        dialog.show();
                        // Clears the window's default background so only the layout's own
                        // drawables show.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));}
                }
        );
        // show a Done action on the keyboard
        txtZoneNumber.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // The zone field starts with the current number, e.g. "12" for 12; the Done action closes
        // the keyboard instead of moving focus.
        txtZoneNumber.setText(sys_gang_id+"");
        //set listener for changes happening in the dialog
        txtGangNameEdit.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Any edit sets both flags, even one typed and then undone; this class
                        // never clears parentRoom.changed.
                        changed = true;
                        parentRoom.changed = changed;
                    }
                }
        );
        // A duplicate or non-numeric zone number is not caught here; valid() checks it only when
        // the change is saved.
        txtZoneNumber.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        changed = true;
                        parentRoom.changed = changed;
                    }
                }
        );
        // Watches the type label, which changes only through the picker rows above.
        txtGangType.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        //nothing
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        //nothing
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        changed = true;
                        parentRoom.changed = changed;
                    }
                }
        );

        btnConfirm.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Acts on ACTION_UP; returning false leaves the event to the button's
                        // default handling as well.
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            btnConfirm.setBackgroundResource(R.drawable.save);

                            // With unsaved edits, confirm goes through the save confirmation;
                            // without them it just closes, so nothing is validated.
                            if (changed) {
                                showDialogOnSaveChanges();
                            } else {
                                editDialog.dismiss();
                            }
                        }
                        else if(event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            // Down shows the alternate drawable as pressed feedback; up and cancel
                            // restore the normal one.
                            btnConfirm.setBackgroundResource(R.drawable.save_tra);
                        }
                        else if(event.getAction() == MotionEvent.ACTION_CANCEL)
                            btnConfirm.setBackgroundResource(R.drawable.save);
                        return false;
                    }
                }
        );
        btnCancel.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);

                            // With edits, cancel offers save, discard or return; without edits it
                            // closes at once.
                            if (changed) {
                                // ask for prompt to save changes
                                showDialogOnCancelChanges();
                            } else {
                                //close the edit dialog
                                editDialog.dismiss();
                            }
                        }
                        else if(event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                        }
                        else if(event.getAction() == MotionEvent.ACTION_CANCEL)
                            btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                        return false;
                    }
                }
        );

        editDialog.show();
        // Outside taps do not close it, so leaving goes through the confirm or cancel handlers or
        // the back key.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    // confirmation dialog
    void showDialogOnCancelChanges()
    {
        // Uses the layout that adds a discard button; setupDialog wires that button only for this
        // dialog type string.
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);

        // This string must match the one setupDialog compares, ignoring case, or the discard
        // button gets no listener.
        setupDialog("showDialogOnCancelChanges",dialog);
    }

    // confirmation dialog
    void showDialogOnSaveChanges()
    {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // This layout is searched only for save and cancel buttons.
        dialog.setContentView(R.layout.save_add_edit_confirmation);

        setupDialog("showDialogOnSaveChanges",dialog);
    }

    //setup confirmation dialog logic and show the dialog to the user
    void setupDialog(String dialogType, final Dialog dialog)
    {
        // Stays null for the save dialog, whose layout is never searched for this id.
        Button btnNoSave = null;
        if(dialogType.equalsIgnoreCase("showDialogOnCancelChanges"))
        {
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        }
        // Both layouts must contain btnSave and btnCancel, since their listeners are attached
        // without null checks.
        final Button btnSave = (Button) dialog.findViewById(R.id.btnSave);
        final Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        btnSave.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The confirmation closes before validation. On failure the edit dialog
                        // stays open with the zone field tinted, so the user can correct it.
                        dialog.dismiss();
                        if(valid())
                        {
                            //take dialog changes
                            gang_name = txtGangNameEdit.getText().toString();
                            // Writes through to the visible row as well as the field.
                            txtGangName.setText(gang_name);

                            // This parses the same text valid() just accepted. Empty or
                            // non-numeric text would already have been rejected there.
                            sys_gang_id = Integer.parseInt(txtZoneNumber.getText().toString());
                            // The label shows the raw text, so "007" is stored as 7 but displayed
                            // as "ID: 007".
                            txtGangID.setText("ID: "+txtZoneNumber.getText().toString());

                            // Maps the label back to an id by name, ignoring case. With no match,
                            // such as an empty label, the old id and row icon stay.
                            for(Map.Entry<Integer, Type> n : ServerConnection.getInstance().cache.settingActivity.lightings.gangTypes.entrySet())
                            {
                                if(txtGangType.getText().toString().equalsIgnoreCase(n.getValue().type_name))
                                {
                                    gang_types_type_id = n.getValue().type_id;
                                    setBackgroundForGangTypeButton(gang_types_type_id);
                                    break;
                                }
                            }
                            // Marks the group as edited; a value that is already nonzero is left
                            // as it is.
                            if(edit==0)
                            {
                                edit = 1;
                            }
                            // The edit dialog closes only after a valid save; a failed check
                            // leaves it open.
                            editDialog.dismiss();
                        }
                    }
                }
        );
        // Closes only the confirmation, returning to the edit dialog with its edits intact.
        btnCancel.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }
        );
        if(dialogType.equalsIgnoreCase("showDialogOnCancelChanges")) {
            if (btnNoSave != null) {
                btnNoSave.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Discard closes both dialogs without writing the fields, so the
                                // next open shows the saved values again; parentRoom.changed stays
                                // set.
                                dialog.dismiss();
                                editDialog.dismiss();
                            }
                        }
                );
            }
        }
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    //check the validity of user input in the add/edit dialog
    boolean valid()
    {
        // Clears any earlier tint first, so a value that now passes loses its yellow highlight.
        txtZoneNumber.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);
        // Empty, non-digit or out-of-range text, such as "" or "3000000000", is highlighted and
        // refused.
        if (!Tools.tryParseInt(txtZoneNumber.getText().toString())) {
            // Unparsable text is tinted directly with no toast, unlike the duplicate case below.
            txtZoneNumber.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
            return false;
        }
        final int z = Integer.parseInt(txtZoneNumber.getText().toString());
        // check for duplicates
        for(final GangRow n : parentRoom.room_gangs)
        {
            // Keeping the group's own number passes, because rows with this gang_id are skipped.
            if(n.gang_id != gang_id) // if not self
            {
                // Example: if group "Desk" already uses 5 and 5 is entered, the toast names "Desk"
                // and the check fails on that first match.
                if(n.sys_gang_id == z)
                {
                    final String t = "Group '"+ n.gang_name +"' has the same Lighting Group Number '"+z+"' .";
                    // Duplicate feedback goes through SettingActivity.runOnUI, while the parse
                    // failure above tints the field directly.
                    SettingActivity.runOnUI(
                            new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), t, Toast.LENGTH_LONG).show();
                                    txtZoneNumber.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
                                }
                            }
                    );
                    return false;
                }
            }
        }
        return true;
    }

}
