/*
 * Lets the user view and edit the weather settings kept on the server: location, unit, search mode
 * and refresh interval. requestSettingFromServer shows a progress dialog, arms a 10-second timer
 * and sends a get command. The server's query reply reaches OnSettingsCommandRecieved, which fills
 * the four ConfigItem fields and opens the edit dialog on the UI thread. Editing marks the item
 * and the shared changed flag. Saving sends one update command per changed item and tracks each
 * command id in sentCommandID; once the replies have emptied it, the last reply's result decides
 * whether the values are applied to the cached weather. While a location is typed, PlacesTask
 * downloads suggestions and ParserTask turns them into the field's dropdown.
 */
package com.weltaTra.Setting.Controller.Weather;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.Enums.ModuleDB;
import com.weltaTra.Global.Enums.SubModuleDB;
import com.weltaTra.Global.Enums.TypeDB;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Global.Tools;
import com.weltaTra.Login.LoginActivity;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import zh.wang.android.yweathergetter4a.YahooWeather;

/**
 * One instance is bound to a SettingActivity. The field initializers below read the activity
 * cached in ServerConnection, so that cache must already hold a settingActivity when this class is
 * constructed.
 */
public class WeatherConfig {

    /**
     * Holds only the most recent lookup task; each keystroke replaces it without stopping the
     * earlier one.
     */
    private PlacesTask placesTask;
    private ParserTask parserTask;
    private AutoCompleteTextView txtCurrentLocation;
    private EditText txtInterval;
    private TextView spinUnit;
    private TextView spinSearchMode;
    private LinearLayout linearLayoutCurrentLocation;
    private LinearLayout layoutHidden;

    /**
     * Display names for the search-mode picker. sendChanges turns "Place Name" into the server
     * value PLACE_NAME, and showEditAddDialog turns PLACE_NAME back into "Place Name".
     */
    private String[] searchModesArray = new String[]{
            "Place Name",
            "GPS"
    };
    private final ArrayAdapter<String> searchModeArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(),
            R.layout.custom_textview, searchModesArray);

    /**
     * Display names for the unit picker. sendChanges uppercases the chosen text, so "Celsius" is
     * stored as "CELSIUS", and applyWeatherToPanel then looks that name up in YahooWeather.UNIT.
     */
    private String[] weatherUnitsArray = new String[]{
            "Fahrenheit",
            "Celsius"
    };
    private final ArrayAdapter<String> weatherUnitsArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(),
            R.layout.custom_textview, weatherUnitsArray);


    /**
     * The four settings as the server last reported them. Each item's changed flag decides whether
     * sendChanges sends an update for it.
     */
    public ConfigItem location = new ConfigItem();
    public ConfigItem unit = new ConfigItem();
    public ConfigItem search_mode = new ConfigItem();
    public ConfigItem interval = new ConfigItem();
    public Button btnSelect;


    /**
     * True once any field has been edited since the settings were requested; the Cancel button
     * uses it to decide whether to ask before closing.
     */
    boolean changed = false;

    /**
     * Maps each update command id still awaiting a reply to the label of its item. A LinkedHashMap
     * keeps sending order for the timeout message, and an empty map means every reply has arrived.
     */
    LinkedHashMap<Long, String> sentCommandID = new LinkedHashMap<Long, String>();

    /**
     * Set by the progress dialog's Cancel button. Both reply handlers then drop late replies, so
     * no editor opens and no result toast appears.
     */
    boolean canceled = false;
    /**
     * True only between showProgressDialog and resetProgressDialog; update replies that arrive
     * outside that window are ignored.
     */
    boolean waiting = false;
    public SettingActivity parent;
    Dialog progressDialog;
    Dialog editDialog;
    /**
     * Timer for the current wait. Each request or save replaces it, and loadGUI or
     * resetProgressDialog cancels it.
     */
    Timer saveTimout;

    /**
     * The progress dialog is built once and reused for loading and saving; showProgressDialog
     * rewrites its text and Cancel handler each time.
     */
    public WeatherConfig(SettingActivity setting) {
        super();
        this.parent = setting;
        progressDialog = new Dialog(parent.getContext());
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.progress_dialog_popup);

    }

    /**
     * Handles the reply to the get command, and only for the config submodule. command.query is
     * JSON array text of objects with name, value and discription keys, matched by name ignoring
     * case; objects with other names are skipped. A missing key throws JSONException, which ends
     * the loop before the editor is scheduled, so the 10-second timer reports the loading error.
     */
    public void OnSettingsCommandRecieved(DatabaseQueryCommand command) {
        try {
            if (command.subModule == SubModuleDB.config) {
                JSONArray result = new JSONArray(command.query);
                for (int i = 0; i < result.length(); i++) {
                    JSONObject json = result.optJSONObject(i);
                    if (json.getString("name").equalsIgnoreCase("location")) {
                        location.name = json.getString("name");
                        location.value = json.getString("value");
                        location.discription = json.getString("discription");
                        location.changed = false;
                        continue;
                    } else if (json.getString("name").equalsIgnoreCase("unit")) {
                        unit.name = json.getString("name");
                        unit.value = json.getString("value");
                        unit.discription = json.getString("discription");
                        unit.changed = false;
                        continue;
                    } else if (json.getString("name").equalsIgnoreCase("search_mode")) {
                        search_mode.name = json.getString("name");
                        search_mode.value = json.getString("value");
                        search_mode.discription = json.getString("discription");
                        search_mode.changed = false;
                        continue;
                    }
                    else if (json.getString("name").equalsIgnoreCase("interval")) {
                        interval.name = json.getString("name");
                        interval.value = json.getString("value");
                        interval.discription = json.getString("discription");
                        interval.changed = false;
                    }
                }

                // loadGUI touches views, so it must run on the UI thread. It is skipped if the
                // user cancelled while loading.
                SettingActivity.runOnUI(new Runnable() {
                    public void run() {
                        if (!canceled)
                            loadGUI();
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Handles one reply per update command. Each reply removes its own id. Only the reply that
     * empties the map decides the outcome, from its own type and value. Example: with ids A and B
     * sent, the reply for A leaves one entry and does nothing; the reply for B empties the map,
     * and if its value reads "true" the settings are applied.
     */
    public void OnSettingsCommandRecieved(final DatabaseAddUpdateCommand command) {
        if (canceled) {
            return;
        }
        if (!waiting)
            return;
        if (sentCommandID.containsKey(command.jsonid))
            sentCommandID.remove(command.jsonid);

        if (sentCommandID.size() == 0) {
            resetProgressDialog();
            final String finaltoastMessage;
            // Boolean.parseBoolean is true only for the text "true" in any case, so any other
            // reply value takes the error branch.
            if (command.type == TypeDB.update && Boolean.parseBoolean(command.value.toString())) {
                applyWeatherToPanel();
                finaltoastMessage = "Weather configuration will be applied immediately. there is no need for apply changes";
            } else {
                finaltoastMessage = "Weather configuration Update ERROR.";
            }
            SettingActivity.runOnUI(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Starts a load. Pending ids and the changed flag are cleared first, so nothing from an
     * earlier session counts against this one.
     */
    public void requestSettingFromServer() {

        sentCommandID.clear();
        changed = false;

        showProgressDialog("Loading...");
        saveTimout = new Timer();
        saveTimout.schedule(new TimerTask() {

            @Override
            public void run() {
                if (cancel()) return;
                SettingActivity.runOnUI(new Runnable() {
                                            public void run() {
                                                progressDialog.dismiss();
                                                Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
                                            }
                                        }
                );

            }
        }, 10000);

        // The null third argument asks for the weather config rows; the answer comes back through
        // the DatabaseQueryCommand handler above.
        DatabaseGetCommand command = new DatabaseGetCommand(Enums.ModuleDB.weather, SubModuleDB.config, null);
        ServerConnection.getInstance().send(command.jsonCommand);

    }

    /**
     * The loading timer is cancelled before the editor opens; otherwise its 10-second task would
     * close the progress dialog and show "Loading Error !" over a working editor.
     */
    void loadGUI() {

        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();

        showEditAddDialog();
    }


    /**
     * Builds the editor from the current ConfigItem values. The guard stops a duplicate reply from
     * opening a second copy. The location row is shown only for PLACE_NAME. For GPS it is hidden,
     * and layoutHidden is made INVISIBLE so it still keeps its space. Any other value leaves both
     * at the layout's defaults.
     */
    public void showEditAddDialog() {

        if (editDialog != null && editDialog.isShowing())
            return;

        editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        editDialog.setContentView(R.layout.settings_weather_popup);

        layoutHidden = (LinearLayout) editDialog.findViewById(R.id.layoutHidden);
        linearLayoutCurrentLocation = (LinearLayout) editDialog.findViewById(R.id.linearLayoutCurrentLocation);
        if (search_mode.value.equalsIgnoreCase("Place_Name")) {
            linearLayoutCurrentLocation.setVisibility(View.VISIBLE);
            layoutHidden.setVisibility(View.GONE);
        } else if (search_mode.value.equalsIgnoreCase("GPS")) {
            linearLayoutCurrentLocation.setVisibility(View.GONE);
            layoutHidden.setVisibility(View.INVISIBLE);
        }

        txtCurrentLocation = (AutoCompleteTextView) editDialog.findViewById(R.id.txtCurrentLocation);
        // The text is set before the watcher is added, so loading the stored value does not mark
        // the location as changed.
        txtCurrentLocation.setText(location.value);
        txtCurrentLocation.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each change starts a new lookup with the whole current text. Typing "Par" runs
                // three lookups, for "P", "Pa" and "Par".
                changed = true;
                location.changed = true;
                placesTask = new PlacesTask();
                placesTask.execute(cs.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        // A suggestion is a place map (see ParserTask): the field takes its description, not the
        // map's text, and without a new filtering.
        txtCurrentLocation.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                txtCurrentLocation.setText(((HashMap<String, String>) listView.getItemAtPosition(position)).get("description"), false);
            }
        });


        spinUnit = (TextView) editDialog.findViewById(R.id.spinUnit);
        spinUnit.setText(Tools.convertFirstLetterOnlyToUpperCase(unit.value));
        spinUnit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showListDialog("Units", weatherUnitsArrayAdapter, spinUnit);
            }
        });


        spinSearchMode = (TextView) editDialog.findViewById(R.id.spinSearchMode);
        // The server value PLACE_NAME is shown as the list's "Place Name", so it matches the
        // picker's items. Other values, such as "GPS", are shown as stored.
        if(search_mode.value.equalsIgnoreCase("PLACE_NAME")) {
            spinSearchMode.setText("Place Name");
        }
        else{
            spinSearchMode.setText(search_mode.value);
        }
        spinSearchMode.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showListDialog("Search Modes", searchModeArrayAdapter, spinSearchMode);
            }
        });


        txtInterval = (EditText) editDialog.findViewById(R.id.txtInterval);
        // As with the location, the value is set before the watcher, so only user edits set the
        // flags. The text is checked only when saving, by validate.
        txtInterval.setText(interval.value);
        txtInterval.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                changed = true;
                interval.changed = true;
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });


        final ImageButton btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);
        // The press and release states swap the button image. Returning false leaves the event
        // unconsumed. Release always opens the save confirmation, even when nothing was edited.
        btnConfirm.setOnTouchListener(new ImageButton.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    btnConfirm.setBackgroundResource(R.drawable.save);
                    showDialogOnSaveChanges();
                } else if (action == MotionEvent.ACTION_DOWN) {
                    btnConfirm.setBackgroundResource(R.drawable.save_tra);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    btnConfirm.setBackgroundResource(R.drawable.save);
                }
                return false;
            }
        });

        final ImageButton btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
        btnCancel.setOnTouchListener(new ImageButton.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                    // Closes at once when nothing was edited; otherwise asks whether to discard.
                    if (changed) {
                        showDialogOnCancelChanges();
                    } else {
                        editDialog.dismiss();
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
                }
                return false;
            }
        });

        editDialog.show();
        // With outside touches disabled, the editor closes only through its own buttons or the
        // flows they start.
        editDialog.setCanceledOnTouchOutside(false);
        editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    /**
     * One picker serves both the unit and the search-mode lists. titleName decides which item is
     * flagged, and re-picking the current value still counts as a change. Picking a search mode
     * also toggles the location row, the same way showEditAddDialog does.
     */
    void showListDialog(final String titleName, final ArrayAdapter<String> adapter, final TextView spinner) {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.setting_list_menu);
        TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(titleName);
        ListView listview = (ListView) dialog
                .findViewById(R.id.listview);
        listview.setAdapter(adapter);

        final ListView finalListview = listview;
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> listView, View v, int position, long id) {
                changed = true;
                if(titleName.equalsIgnoreCase("Search Modes")){
                    search_mode.changed=true;
                }
                else if(titleName.equalsIgnoreCase("Units")) {
                    unit.changed=true;
                }
                spinner.setText(finalListview.getItemAtPosition(position).toString());

                // Unit names never match these texts, so the unit list leaves the layout as it is.
                if(finalListview.getItemAtPosition(position).toString().equalsIgnoreCase("Place Name")) {
                    linearLayoutCurrentLocation.setVisibility(View.VISIBLE);
                    layoutHidden.setVisibility(View.GONE);
                } else if (finalListview.getItemAtPosition(position).toString().equalsIgnoreCase("GPS")) {
                    linearLayoutCurrentLocation.setVisibility(View.GONE);
                    layoutHidden.setVisibility(View.INVISIBLE);
                }
                dialog.dismiss();

            }
        });

        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Confirms discarding edits. setupDialog wires it by the dialog-type string, which must match
     * the literal that method tests.
     */
    void showDialogOnCancelChanges() {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_cancel_confitmation);

        setupDialog("showDialogOnCancelChanges", dialog);
    }

    /**
     * Confirms saving, using the layout that has btnSave; setupDialog looks for that button only
     * for this dialog-type string.
     */
    void showDialogOnSaveChanges() {
        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.save_add_edit_confirmation);

        setupDialog("showDialogOnSaveChanges", dialog);
    }

    /**
     * Wires a confirmation dialog. The save layout gets a Save button and the cancel layout gets a
     * No-save button, each looked up only for its own dialog type. Both layouts have a Cancel
     * button, which closes the confirmation and leaves the editor open.
     */
    void setupDialog(String dialogType, final Dialog dialog) {
        Button btnSave = null;
        Button btnNoSave = null;
        if (dialogType.equalsIgnoreCase("showDialogOnCancelChanges")) {
            btnNoSave = (Button) dialog.findViewById(R.id.btnNoSave);
        } else {
            btnSave = (Button) dialog.findViewById(R.id.btnSave);
        }
        final Button finalBtnCancel = (Button) dialog.findViewById(R.id.btnCancel);


        if (dialogType.equalsIgnoreCase("showDialogOnSaveChanges")
                && btnSave != null) {
            final Button finalBtnSave = btnSave;
            btnSave.setOnTouchListener(new Button.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                        // Validation runs before anything is sent. On failure only the
                        // confirmation closes, and the editor stays open with a toast.
                        final boolean state = validate();
                        dialog.dismiss();
                        if (state) {
                            editDialog.dismiss();

                            // This clears canceled and sets waiting before any command goes out,
                            // so the update replies are accepted.
                            showProgressDialog("Sending changes to server...");

                            // The save timeout is also 10000 ms. resetProgressDialog cancels it
                            // once the last reply arrives, on the connection's thread, so it is
                            // scheduled before the changes are sent.
                            saveTimout = new Timer();
                            // On timeout the message lists the label of each entry still pending.
                            // With one unit reply missing it reads "Below values are not saved.\n"
                            // followed by that label and ". \n".
                            saveTimout.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    if (cancel()) return;
                                    String finaltoastMessage = "Below values are not saved.\n";
                                    Iterator<Map.Entry<Long, String>> it = sentCommandID.entrySet().iterator();
                                    while (it.hasNext()) {
                                        finaltoastMessage +=  it.next().getValue() + ". \n";
                                    }
                                    final String msg = finaltoastMessage;
                                    resetProgressDialog();
                                    SettingActivity.runOnUI(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(parent.getContext(), msg, Toast.LENGTH_LONG).show();
                                        }
                                    });
                                }
                            }, 10000);

                            // This fills sentCommandID, one entry per changed item.
                            sendChanges();
                            // With no field changed nothing is sent and no reply will end the wait.
                            if (sentCommandID.size() == 0)
                                SettingActivity.runOnUI(new Runnable() {
                                    @Override
                                    public void run() {
                                        resetProgressDialog();
                                    }
                                });

                            // Runs whenever validation passes, whether or not any update was sent.
                            parent.changeApplyButtonBackgroundOnChanges(true);

                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        finalBtnSave.setBackgroundResource(R.drawable.button_left_focus_tra);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        finalBtnSave.setBackgroundResource(R.drawable.button_left_focus);
                    }
                    return false;
                }
            });
        }
        // The same Cancel handler serves both confirmation types; it only dismisses the
        // confirmation.
        finalBtnCancel.setOnTouchListener(new Button.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                    dialog.dismiss();
                } else if (action == MotionEvent.ACTION_DOWN) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);
                } else if (action == MotionEvent.ACTION_CANCEL) {
                    finalBtnCancel.setBackgroundResource(R.drawable.button_left_focus);
                }
                return false;
            }
        });

        if (dialogType.equalsIgnoreCase("showDialogOnCancelChanges")
                && btnNoSave != null) {
            final Button finalBtnNoSave = btnNoSave;
            btnNoSave.setOnTouchListener(new Button.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {
                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_UP) {
                        finalBtnNoSave.setBackgroundResource(R.drawable.button_left_focus);
                        // Discarding closes both dialogs without sending anything. The ConfigItem
                        // values keep the server's data, because sendChanges copies from the views
                        // only on save; the changed flags stay set until the next load overwrites
                        // them.
                        dialog.dismiss();
                        editDialog.dismiss();
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        finalBtnNoSave
                                .setBackgroundResource(R.drawable.button_left_focus_tra);
                    } else if (action == MotionEvent.ACTION_CANCEL) {
                        finalBtnNoSave
                                .setBackgroundResource(R.drawable.button_left_focus);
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
     * The flags are set at once on the calling thread. The dialog work is posted to the UI thread,
     * so this may be called from timer or network threads.
     */
    void showProgressDialog(final String dialogText) {
        canceled = false;
        waiting = true;

        SettingActivity.runOnUI(new Runnable() {
            public void run() {
                // The shared dialog is dismissed first, so a new call rebinds its text and Cancel
                // handler before it is shown again.
                progressDialog.dismiss();

                ProgressBar progressbar = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);

                TextView txtPleaseWait = (TextView) progressDialog.findViewById(R.id.textView2);
                txtPleaseWait.setText(dialogText);

                Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Setting canceled before the reset makes both reply handlers drop
                        // whatever the server sends next.
                        canceled = true;
                        resetProgressDialog();
                        SettingActivity.runOnUI(new Runnable() {
                            public void run() {
                                Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });

                progressbar.setIndeterminate(true);
                progressbar.setProgress(50);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            }
        });
    }

    /**
     * Copies only changed fields from the views into their items and converts display text back to
     * server values: "Place Name" becomes PLACE_NAME and "Fahrenheit" becomes "FAHRENHEIT". Items
     * are sent in the order location, unit, search_mode, interval, which is also the order the
     * timeout message lists.
     */
    void sendChanges() {

        if (location.changed) {
            location.value = txtCurrentLocation.getText().toString();
           editConfig(location);
        }
        if (unit.changed) {
            unit.value = spinUnit.getText().toString().toUpperCase();
            editConfig(unit);
        }
        if(search_mode.changed) {
            if(spinSearchMode.getText().toString().equalsIgnoreCase("Place Name")) {
                search_mode.value="PLACE_NAME";
            }
            else{
                search_mode.value=spinSearchMode.getText().toString();
            }
            editConfig(search_mode);
        }
        if(interval.changed) {
            interval.value = txtInterval.getText().toString();
            editConfig(interval);
        }

    }

    /**
     * The id is recorded before the command is sent, so a reply that arrives at once still finds
     * and removes it.
     */
    void editConfig(ConfigItem item) {
        DatabaseAddUpdateCommand command = new DatabaseAddUpdateCommand(TypeDB.update, ModuleDB.weather, SubModuleDB.config, item);
        sentCommandID.put(command.jsonid, item.label);
        ServerConnection.getInstance().send(command.jsonCommand);
    }

    /**
     * Blocks a save only for an interval that is not a whole number, which the panel could not read.
     */
    boolean validate() {
        // Tools.tryParseInt is expected to report whether the text parses as an int; only then is
        // the save allowed.
        if (!Tools.tryParseInt(txtInterval.getText().toString())) {
            Toast.makeText(parent.getContext(), "Interval must be a number.", Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    void applyWeatherToPanel() {
        // interval.value is decimal integer text such as "30": validate refuses a save of any other.
        ServerConnection.getInstance().cache.weather.interval = Integer.parseInt(interval.value);
        ServerConnection.getInstance().cache.weather.location = location.value;
        // valueOf needs unit.value to be exactly a YahooWeather.UNIT constant name and throws
        // IllegalArgumentException otherwise. sendChanges uppercases the picker's text for that
        // reason.
        ServerConnection.getInstance().cache.weather.unit = YahooWeather.UNIT.valueOf(unit.value);
        // The cache is updated in full before fetching starts, so the fetch uses the new interval,
        // location and unit together.
        ServerConnection.getInstance().cache.weather.startGetWeather();
    }

    /**
     * Ends any wait. Clearing waiting makes later update replies be ignored. Cancelling the timer
     * stops its timeout toast. The editor is closed as well. saveTimout must already be set, as it
     * is after any load or save has started.
     */
    private void resetProgressDialog() {
        waiting = false;
        saveTimout.cancel();
        saveTimout.purge();
        progressDialog.dismiss();
        if (editDialog != null)
            editDialog.dismiss();
    }

    /**
     * Downloads place suggestions for the typed text off the UI thread. It returns an empty string
     * on any failure, and ParserTask turns that into an empty suggestion list.
     */
    private class PlacesTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... place) {
            // For storing data from web service
            String data = "";

            String key = "key=YOUR_API_KEY";

            String input = "";

            try {
                // URLEncoder turns spaces into "+", so "New York" is sent as input=New+York.
                input = "input=" + URLEncoder.encode(place[0], "utf-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }

            // place type to be searched
            String types = "types=geocode";

            // Sensor disabled
            String sensor = "sensor=false";

            // Building the parameters to the web service
            String parameters = input + "&" + types + "&" + sensor + "&" + key;

            // Output format
            String output = "json";

            // Building the url to the web service
            String url = LoginActivity.saveCurrentValues.getString("PlacesURL", "https://maps.googleapis.com/maps/api/place/autocomplete/") + output + "?" + parameters;

            try {
                // Fetching the data from web service
                data = downloadUrl(url);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the JSON parsing is handed to another
            // background task.
            parserTask = new ParserTask();

            // Start parsing the Google places in JSON format
            parserTask.execute(result);
        }

    }

    /**
     * Reads the whole response into one string. Lines are joined without separators, which leaves
     * JSON unchanged. Exceptions inside the try are logged and an empty string is returned.
     */
    private String downloadUrl(String strUrl) throws IOException {
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(strUrl);


            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            // InputStreamReader uses the platform default charset here, since none is given.
            BufferedReader br = new BufferedReader(new InputStreamReader(iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            Log.d("Setting's Weather", "JSON Data " + data);


            br.close();

        } catch (Exception e) {
            Log.d("Setting's Weather", "Exception while downloading url " + e.toString());
        } finally {
            iStream.close();
            urlConnection.disconnect();
        }
        return data;
    }


    /**
     * A class to parse the Google Places in JSON format
     **/
    private class ParserTask extends AsyncTask<String, Integer, List<HashMap<String, String>>> {

        /**
         * Kept as a field, but used only within doInBackground.
         */
        JSONObject jObject;

        @Override
        protected List<HashMap<String, String>> doInBackground(String... jsonData) {
            List<HashMap<String, String>> places = new ArrayList<HashMap<String, String>>();
            PlaceJSONParser placeJsonParser = new PlaceJSONParser();

            try {
                // An empty download makes the JSONObject constructor throw, so places stays empty.
                jObject = new JSONObject(jsonData[0]);
                /** Getting the parsed data as a List construct */
                places = placeJsonParser.parse(jObject);

            } catch (Exception e) {
                Log.d("Exception", e.toString());
            }
            return places;
        }

        // Executed after the complete execution of doInBackground() method
        @Override
        protected void onPostExecute(List<HashMap<String, String>> result) {
            // Each place map's "description" entry is shown in text1 of the built-in one-line
            // item. The location field's item click reads that same key back.
            String[] from = new String[]{"description"};
            int[] to = new int[]{android.R.id.text1};

            // Creating a SimpleAdapter for the AutoCompleteTextView
            SimpleAdapter adapter = new SimpleAdapter(ServerConnection.getInstance().cache.settingActivity.getActivity().getBaseContext(),
                    result,
                    android.R.layout.simple_list_item_1,
                    from,
                    to);

            // Setting the adapter
            txtCurrentLocation.setAdapter(adapter);
        }
    }

}
