/*
 * Drives the security part of a settings screen: it requests security zones, toggles,
 * configuration items and their lookup lists from the server, parses the replies into keyed maps,
 * and rebuilds list rows and edit dialogs from those maps. Each request method picks one mode
 * flag, shows a shared progress dialog and starts a ten-second timer; the matching reply closes
 * that progress state and reloads the view, while a timer that fires first shows an error. Edits
 * pass from an edit dialog through a confirmation built by setupDialog, which sends add, update or
 * delete commands. Replies to those are honoured only while waiting is true and canceled is false.
 */
package com.weltaTra.Setting.Security;

import static com.weltaTra.Setting.SettingActivity.runOnUI;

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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.Enums.ModuleDB;
import com.weltaTra.Global.Enums.SubModuleDB;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseQueryCommand;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.Lighting.GangRow;
import com.weltaTra.Setting.Lighting.RoomRow;
import com.weltaTra.Setting.SettingActivity;
import com.weltaTra.Setting.Users.UserRow;

import weltaTra.R;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance keeps every map, flag and dialog for the security settings. Server replies and user
 * touches both read and write these fields, so what a method does often depends on which request
 * method ran last.
 */
public class Security {
	/**
	 * The progress dialog is built once here and kept for the life of the object.
	 * showProgressDialog only replaces its text and cancel handler, and resetProgressDialog only
	 * dismisses it, so no second progress dialog is ever created.
	 */
	public Security(SettingActivity parent){
		this.parent = parent;
		progressDialog = new Dialog(parent.getContext());
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog.setContentView(R.layout.progress_dialog_popup);
	}
	SettingActivity parent;
	/**
	 * Zone rows keyed by zone_id in the order the server sent them. Each zone reply clears and
	 * refills this map, so a ZoneRow, and any views stored on it, lasts only until the next
	 * reload. A repeated zone_id replaces the earlier row but keeps the first one's position.
	 */
	LinkedHashMap<Integer, ZoneRow> zoneRows = new LinkedHashMap<Integer, ZoneRow>();
	/**
	 * Toggle rows keyed by toggle_id, holding relays and sensors together; loadGUIToggles filters
	 * them by category only when drawing. Cleared and refilled on every toggle reply.
	 */
	LinkedHashMap<Integer, ToggleRow> toggleRows = new LinkedHashMap<Integer, ToggleRow>();
	/**
	 * Set by any text watcher of the config dialog and read by its Save and Cancel buttons to
	 * decide whether a confirmation is needed; only requestConfigSettingFromServer clears it.
	 */
	boolean configChanged = false;
	/**
	 * Configuration items keyed by their numeric id. loadGUIConfig and configTakeChanges read ids
	 * 6 to 12 directly, so those keys must be present before the config dialog opens.
	 */
	LinkedHashMap<Integer, ConfigItem> configRows = new LinkedHashMap<Integer, ConfigItem>();
	/**
	 * Security hardware keyed by module_id. The add-zone button needs at least one entry, and the
	 * zone dialog's module picker lists their module_name values.
	 */
	LinkedHashMap<Integer, SecurityHardware> securityHardwares = new LinkedHashMap<Integer, SecurityHardware>();
	/**
	 * Zone types keyed by display name. Rows store a type code, and lookups compare that code with
	 * each entry's type field, ignoring case.
	 */
	LinkedHashMap<String, ZoneType> zoneTypes = new LinkedHashMap<String, ZoneType>();
	/**
	 * Toggle types keyed by type_name, which is the text shown in the type picker; picking a name
	 * maps back to type_id by scanning this map.
	 */
	LinkedHashMap<String, ToggleType> toggleType = new LinkedHashMap<String, ToggleType>();
	/**
	 * Holds only the most recent timeout timer. Every request and every save replaces it, and
	 * resetProgressDialog cancels whichever timer is held at that moment.
	 */
	Timer saveTimout;
    /**
     * Pending config updates: command jsonid mapped to the item's label. editConfig fills it,
     * successful update replies trim it, and the save timeout reads what is left to list the items
     * that were not confirmed.
     */
    LinkedHashMap<Long, String> sentCommandID = new LinkedHashMap<Long, String>();
	/**
	 * Scratch text for the last entry picked in any room, relay or group picker; each picker
	 * overwrites it before using it.
	 */
	String selectedRoomToAddTOZoneRooms = "";
	String selectedRoomToAddTOToggleRooms = "";
	/**
	 * Mode flags. Each of the three request methods sets exactly one of them true and the other
	 * two false, and the reply handlers use them to decide which view to refresh.
	 */
	boolean activeConfig = false;
	boolean activeZones= false;
	boolean activeToggle = false;
	boolean isRefresh = false;
	boolean isZoneActive;
	/**
	 * Set by the progress dialog's cancel button and cleared by showProgressDialog; while true,
	 * replies do not touch the UI.
	 */
	boolean canceled = false;
	/**
	 * True from showProgressDialog until resetProgressDialog; add, update and delete replies are
	 * ignored unless it is true.
	 */
	boolean waiting = false;
	Dialog editDialog, progressDialog;
	private ToggleRow secToggleRow;
	private ZoneRow secZoneRow;

	/********************************* On Receive *****************************************/
	//region
	public void OnSettingsCommandRecieved(DatabaseQueryCommand msg){
		// Dispatches on module and subModule. The first two branches check both values, but the
		// later ones check only subModule, so branch order decides which map a reply lands in.
		// Each branch clears its map before parsing, so a JSONException part way through leaves
		// only the rows before the bad entry and skips the UI refresh after the loop.
		Log.d("Security", "OnSettingsCommandRecieved() --> message: " +msg.module+" - "+ msg.subModule );
		try {


		// Zone rows come from the security module only. Each entry carries a nested zone_sec_id
		// object with id and name, and a zone_rooms array that is passed to addZoneRooms.
		if(msg.module == Enums.ModuleDB.security && msg.subModule == Enums.SubModuleDB.setting) {
			zoneRows.clear();
			JSONArray ServerSettingQueries = new JSONArray(msg.query);
            for (int i = 0; i < ServerSettingQueries.length(); ++i) {
                JSONObject JObj = ServerSettingQueries.optJSONObject(i);
                ZoneRow temp = new ZoneRow();
                temp.zone_id = JObj.getInt("zone_id");
                temp.zone_name = JObj.getString("zone_name");
                temp.zone_sys_id = JObj.getInt("zone_sys_id");
                temp.zone_type = JObj.getString("zone_type");
                temp.zone_sec_id = new ZoneSecID();
                temp.zone_sec_id.id= JObj.getJSONObject("zone_sec_id").getInt("id");
                temp.zone_sec_id.name= JObj.getJSONObject("zone_sec_id").getString("name");
                temp.zone_sec_mod = JObj.getInt("zone_sec_mod");
                temp.zone_sec_port = JObj.getInt("zone_sec_port");
                temp.addZoneRooms((JSONArray) JObj.getJSONArray("zone_rooms"));
                zoneRows.put(temp.zone_id, temp);
            }
            // Zones are redrawn only while the zone view is the active mode. The canceled check
            // sits inside the runnable, so a cancel pressed after this reply arrived still stops
            // the redraw.
            if(activeZones)
				runOnUI(new Runnable() {
					public void run() {
						if(!canceled)
							loadGUIZones();
					}
				});
		} else if(msg.module == Enums.ModuleDB.toggle && msg.subModule == Enums.SubModuleDB.setting) {
            // Toggle entries carry lock as a JSON boolean and status, port and position as
            // integers; a missing key throws and ends parsing at that entry.
            toggleRows.clear();
            JSONArray ServerSettingQueries = new JSONArray(msg.query);
            for (int i = 0; i < ServerSettingQueries.length(); ++i) {
                JSONObject JObj = ServerSettingQueries.optJSONObject(i);
                ToggleRow temp = new ToggleRow();
                temp.toggle_id = JObj.getInt("toggle_id");
                temp.toggle_type_id = JObj.getInt("toggle_type_id");
                temp.name = JObj.getString("name");
                temp.contact = JObj.getString("contact");
                temp.port = JObj.getInt("port");
                temp.status = JObj.getInt("status");
				temp.lock = JObj.getBoolean("lock");
                temp.position = JObj.getInt("position");
                temp.category = JObj.getString("category");
                temp.addToggleRooms((JSONArray) JObj.getJSONArray("toggle_rooms"));
				Log.d("Security", "OnSettingsCommandRecieved() --> message: " +msg.module+" - "+ msg.subModule +" - "+temp.name);
                toggleRows.put(temp.toggle_id, temp);
            }
            // The progress dialog is closed in toggle mode, but the list is rebuilt only when the
            // request asked for a refresh; with isRefresh false the parsed rows stay in toggleRows
            // and nothing is drawn here.
            if(activeToggle)
                runOnUI(new Runnable() {
					public void run() {
						if(!canceled) {
							resetProgressDialog();
							if (isRefresh)
								loadGUIToggles(isRelay);
						}
					}
                });
        }else if(msg.subModule == Enums.SubModuleDB.config){
			// Any reply whose subModule is config lands here, whatever its module. The value field
			// changes shape by id, and later code casts configRows values by id: 4 and 5 hold a
			// SecurityModuleValue, 9 and 10 a ConfigSubItem, and every other id a String.
			configRows.clear();
			JSONArray ServerSettingQueries = new JSONArray(msg.query);
			for (int i = 0; i < ServerSettingQueries.length(); ++i) {
				JSONObject JObj = ServerSettingQueries.optJSONObject(i);
				ConfigItem temp =new ConfigItem();
				temp.id= (int) JObj.getInt("id");
				temp.name= JObj.getString("name");
				temp.discription= JObj.getString("discription");
				temp.label= JObj.getString("label");
				if(temp.id==4||temp.id==5){
					SecurityModuleValue tempSec = new SecurityModuleValue();
					tempSec.securityModule = new ConfigSubItem();
					// For ids 4 and 5 the value object nests a securityModule object with id and
					// name, beside module and port, all read as strings.
					tempSec.securityModule.id= JObj.getJSONObject("value").getJSONObject("securityModule").getString("id");
					tempSec.securityModule.name= JObj.getJSONObject("value").getJSONObject("securityModule").getString("name");
					tempSec.module= JObj.getJSONObject("value").getString("module");
					tempSec.port= JObj.getJSONObject("value").getString("port");
					temp.value= tempSec;
				}else if(temp.id==9||temp.id==10){
					ConfigSubItem tempSub=new ConfigSubItem();
					tempSub.id = JObj.getJSONObject("value").getString("id");
					tempSub.name = JObj.getJSONObject("value").getString("name");
					temp.value =  tempSub;
				}else{
					temp.value= JObj.getString("value");
				}
				// Freshly parsed items start unchanged; configTakeChanges sets changed on the ones
				// the user alters, and only changed items are sent on save. This is the only place
				// changed is cleared.
				temp.changed =false;
				configRows.put(temp.id,temp);
			}
            if(activeConfig)
				runOnUI(new Runnable() {
					public void run() {
						if(!canceled)
							loadGUIConfig();
					}
				});
		}else if(msg.subModule == Enums.SubModuleDB.activeHardware){
			// The hardware list refreshes no view; it feeds the add-zone check and the module
			// picker in the zone dialog, so its reply must be handled before those are used.
			securityHardwares.clear();
			JSONArray ServerSettingQueries = new JSONArray(msg.query);
			for (int i = 0; i < ServerSettingQueries.length(); ++i) {
				JSONObject JObj = ServerSettingQueries.optJSONObject(i);
				SecurityHardware temp =new SecurityHardware();
				temp.module_id= JObj.getInt("module_id");
				temp.module_name= JObj.getString("module_name");
				temp.sub_protocol= JObj.getString("sub_protocol");
				temp.sub_protocol_hardware= JObj.getString("sub_protocol_hardware");
				securityHardwares.put(temp.module_id,temp);
			}
		}else if(msg.subModule == Enums.SubModuleDB.zoneTypes){
			// Zone types are keyed by name, so two types with the same name collapse into one
			// entry; the code stays in the type field for matching against each zone's zone_type.
			zoneTypes.clear();
			JSONArray ServerSettingQueries = new JSONArray(msg.query);
			for (int i = 0; i < ServerSettingQueries.length(); ++i) {
				JSONObject JObj = ServerSettingQueries.optJSONObject(i);
				ZoneType temp =new ZoneType();
				temp.type= JObj.getString("type");
				temp.name= JObj.getString("name");
				zoneTypes.put(temp.name,temp);
			}
		}else if(msg.subModule == Enums.SubModuleDB.type){
			// Toggle types with the same type_name collapse into one entry; category is kept so
			// the toggle dialog can offer only relay or only sensor types.
			toggleType.clear();
			JSONArray ServerSettingQueries = new JSONArray(msg.query);
			for (int i = 0; i < ServerSettingQueries.length(); ++i) {
				JSONObject JObj = ServerSettingQueries.optJSONObject(i);
				ToggleType temp =new ToggleType();
				temp.type_id= JObj.getInt("type_id");
				temp.type_name= JObj.getString("type_name");
				temp.category= JObj.getString("category");
				toggleType.put(temp.type_name, temp);
			}
		}

		} catch (JSONException e) {
			// Parsing errors are only printed. The map being filled keeps the rows read so far,
			// and since the redraw is skipped the progress state is not reset, so a pending
			// ten-second timer later reports the error.
			e.printStackTrace();
		}
	}

	public void OnSettingsCommandRecieved(DatabaseDeleteCommand msg){
		// Delete replies count only while a progress dialog is up and not cancelled. The progress
		// state is reset before the branches, even when neither branch matches the current mode.
		if(!canceled&&waiting) {
			resetProgressDialog();
			if (msg.module == Enums.ModuleDB.toggle && msg.subModule == Enums.SubModuleDB.setting && activeToggle) {
                boolean deleted=false;
                // Boolean.parseBoolean is true only for the text "true" in any letter case, so a
                // value such as "1" or "yes" reports a delete error.
                if (Boolean.parseBoolean(msg.value)){
					deleted=true;
                }
                final String toastMessage = deleted?"Toggle has been deleted.":"Toggle has delete error.";
                runOnUI(new Runnable() {
                    public void run() {
                        Toast.makeText(parent.getContext(), toastMessage, Toast.LENGTH_LONG).show();
                        // After the toast the toggle list is requested again with isRefresh true,
                        // which shows a new progress dialog and rebuilds the list from the
                        // server's copy.
                        requestToggleSettingFromServer(true);
                    }
                });
            } else if (msg.subModule == Enums.SubModuleDB.setting && activeZones) {
				boolean deleted=false;
				if (Boolean.parseBoolean(msg.value)){
					deleted=true;
				}
				final String toastMessage = deleted?"Security Zone has been deleted.":"Security Zone delete error.";
				runOnUI(new Runnable() {
					public void run() {
						Toast.makeText(parent.getContext(), toastMessage, Toast.LENGTH_LONG).show();
						requestZoneSettingFromServer();
					}
				});
			}
		}

	}

	public void OnSettingsCommandRecieved(DatabaseAddUpdateCommand msg){
		// Add and update replies are gated like deletes. Here the progress state is reset inside
		// each zone or toggle branch, so a reply that matches neither leaves the progress dialog
		// and timer running.
		if(!canceled&&waiting) {
			if (msg.subModule == Enums.SubModuleDB.setting
					&& activeZones) {
				resetProgressDialog();
				String toastMessage="";
				// msg.type picks the wording; a type that is neither update nor add leaves the
				// toast text empty but still triggers the reload.
				if (msg.type == Enums.TypeDB.update) {
					if (Boolean.parseBoolean(msg.value.toString()))
						toastMessage = "Security Zone has been updated.";
					else
						toastMessage = "Security Zone Update ERROR.";
				} else if (msg.type == Enums.TypeDB.add) {
					if (Boolean.parseBoolean(msg.value.toString()))
						toastMessage = "Security Zone has been added..";
					else
						toastMessage = "Security Zone Add ERROR.";
				}
				final String finaltoastMessage = toastMessage;
				runOnUI(new Runnable() {
					public void run() {
						Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                        // Zones are reloaded after every add or update reply, success or not, so
                        // zoneRows always ends up holding the server's state and any unsent local
                        // edits are dropped.
                        requestZoneSettingFromServer();
					}
				});
			} else if (msg.module == Enums.ModuleDB.toggle && msg.subModule == Enums.SubModuleDB.setting && activeToggle) {
                resetProgressDialog();
                String toastMessage="";
                if (msg.type == Enums.TypeDB.update) {
                    if (Boolean.parseBoolean(msg.value.toString()))
                        toastMessage = "Toggle has been updated.";
                    else
                        toastMessage = "Toggle Update ERROR.";
                } else if (msg.type == Enums.TypeDB.add) {
                    if (Boolean.parseBoolean(msg.value.toString()))
                        toastMessage = "Toggle has been added..";
                    else
                        toastMessage = "Toggle Add ERROR.";
                }
                final String finaltoastMessage = toastMessage;
                runOnUI(new Runnable() {
                    public void run() {
                        Toast.makeText(parent.getContext(), finaltoastMessage, Toast.LENGTH_LONG).show();
                        requestToggleSettingFromServer(true);
                    }
                });
            } else if (msg.subModule == Enums.SubModuleDB.config
					&& activeConfig) {
                // A config save sends one update per changed item. Each successful reply removes
                // its jsonid, and the progress dialog stays up until the last one is back. A
                // failed item stays listed until the timeout reports it.
                if(sentCommandID.containsKey(msg.jsonid)
                        && Boolean.parseBoolean(String.valueOf(msg.value))){
                    sentCommandID.remove(msg.jsonid);
                }
                // Worked case: three changed items send three updates. If the replies come back
                // true, true, false, one jsonid stays, the size never reaches zero, and the
                // progress dialog closes only when the save timer fires and lists that item.
                if(sentCommandID.size()==0){
                    resetProgressDialog();
                    final String toastMessage = "All configuration changed successfully.";
                    runOnUI(new Runnable() {
                        public void run() {
                            Toast.makeText(parent.getContext(), toastMessage, Toast.LENGTH_LONG).show();
                        }
                    });
                }
			}
		}
	}
	//endregion

	/********************************request from server**************************************/
	//region
	public void requestZoneSettingFromServer() {
		// The list view is emptied here because loadGUIZones only appends rows; without this,
		// every reload would add another copy of each zone.
		parent.layoutListOfButtons.removeAllViews();

		activeConfig = false;
		activeZones = true;
		activeToggle = false;

		// The progress dialog comes first because showProgressDialog resets canceled and waiting;
		// the timer made next is the one resetProgressDialog cancels when the zone reply is drawn.
		showProgressDialog("Loading...");
		saveTimout = new Timer();
		saveTimout.schedule(new TimerTask() {
			@Override
			public void run() {
				// Called from inside run of a one-shot task, cancel() returns false, so this
				// branch runs whenever the timer actually fires. The timeout is stopped instead by
				// resetProgressDialog cancelling saveTimout before the ten seconds pass. This path
				// dismisses the dialog directly and leaves waiting true.
				if(cancel()==false)
					runOnUI(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
							parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);

						}
					});
			}
		}, 10000);

		//To get active security hardware.
		DatabaseGetCommand mGC = new DatabaseGetCommand(ModuleDB.security, Enums.SubModuleDB.activeHardware, null);
		// Four reads go out without waiting for one another. The room reply matches no branch of
		// the query handler here, and only the zone reply redraws; hardware and zone types are
		// used by that redraw and by the add button only if their replies were handled first.
		ServerConnection.getInstance().send(mGC.jsonCommand);
		//To get Rooms.
		DatabaseGetCommand mRRR = new DatabaseGetCommand(ModuleDB.room, SubModuleDB.setting, null);
		ServerConnection.getInstance().send(mRRR.jsonCommand);
		//To get Security zones types.
		DatabaseGetCommand mZT = new DatabaseGetCommand(ModuleDB.security, Enums.SubModuleDB.zoneTypes, null);
		ServerConnection.getInstance().send(mZT.jsonCommand);
		//To get Security zones.
		DatabaseGetCommand mR = new DatabaseGetCommand(ModuleDB.security, SubModuleDB.setting, null);
		// Zones are requested last; if the zone reply is still handled before the zone-type reply,
		// rows show an empty type name until the next reload.
		ServerConnection.getInstance().send(mR.jsonCommand);

	}

	/**
	 * Set by loadGUIToggles and read by showDialogAddEditToggle to offer only relay types or only
	 * sensor types.
	 */
	boolean isRelay=false;
	/**
	 * Enters toggle mode and requests toggles, toggle types and rooms. isRefresh is stored for the
	 * toggle reply, which redraws only when it is true, using the isRelay value left by the last
	 * loadGUIToggles call.
	 */
	public void requestToggleSettingFromServer(boolean isRefresh) {
        this.isRefresh = isRefresh;
		activeConfig = false;
		activeZones = false;
        activeToggle = true;

		// Unlike zone mode, the list view is not cleared here; loadGUIToggles clears it itself
		// when it draws.
		showProgressDialog("Loading...");
		saveTimout = new Timer();
		saveTimout.schedule(new TimerTask() {
			@Override
			public void run() {
				if(cancel()==false)
					runOnUI(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
							parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
						}
					});
			}
		}, 10000);

        //To get toggles.
		DatabaseGetCommand mR = new DatabaseGetCommand(ModuleDB.toggle, Enums.SubModuleDB.setting, null);
		ServerConnection.getInstance().send(mR.jsonCommand);
		//To get Security toggle types.
		DatabaseGetCommand mTT = new DatabaseGetCommand(ModuleDB.toggle, Enums.SubModuleDB.type, null);
		ServerConnection.getInstance().send(mTT.jsonCommand);
		//To get Rooms.
		DatabaseGetCommand mRR = new DatabaseGetCommand(ModuleDB.room, SubModuleDB.setting, null);
		ServerConnection.getInstance().send(mRR.jsonCommand);
	}

	/**
	 * Enters config mode and requests users, active hardware and the config items. The users reply
	 * fills settingActivity.users.rows, which loadGUIConfig reads when it builds the user picker;
	 * the config reply is the one that opens the dialog.
	 */
	public void requestConfigSettingFromServer(){
		activeConfig = true;
		activeZones = false;
		activeToggle = false;
        // Pending update ids from an earlier save are dropped here, so a later timeout lists only
        // items sent since this load.
        sentCommandID.clear();
		configChanged=false;

		showProgressDialog("Loading...");
		saveTimout = new Timer();
		saveTimout.schedule(new TimerTask() {
			@Override
			public void run() {
				if(cancel()==false)
					runOnUI(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(parent.getContext(), "Loading Error !", Toast.LENGTH_LONG).show();
						}
					});
			}
		}, 10000);

		DatabaseGetCommand mUR = new DatabaseGetCommand(ModuleDB.user, SubModuleDB.setting, null);
		ServerConnection.getInstance().send(mUR.jsonCommand);
		DatabaseGetCommand mSAH = new DatabaseGetCommand(ModuleDB.security, Enums.SubModuleDB.activeHardware, null);
		ServerConnection.getInstance().send(mSAH.jsonCommand);
		DatabaseGetCommand mC = new DatabaseGetCommand(ModuleDB.security, Enums.SubModuleDB.config, null);
		ServerConnection.getInstance().send(mC.jsonCommand);
	}
	//endregion

	//region load GUI
	void displayImageIfNoRowsFound(){
		// Only zoneRows is checked, so this background is set for an empty zone list; an empty
		// toggle list does not set it.
		runOnUI(new Runnable() {
			public void run() {
				if (zoneRows.size() == 0) {
					parent.layoutListOfButtons.setBackgroundResource(R.drawable.setting_solace);
				}
			}
		});
	}
	/**
	 * Builds one row per zone from zoneRows. It closes the progress state, rebinds the shared add
	 * button to zone creation, and gives each row its own edit, delete and row-tap handlers that
	 * open the dialogs for that ZoneRow.
	 */
	void loadGUIZones() {
		// resetProgressDialog also dismisses any open edit dialog, so a zone reload always closes
		// a zone dialog left open.
		resetProgressDialog();
		this.displayImageIfNoRowsFound();

		btnAddNew.setVisibility(View.VISIBLE);
		// btnAddNew is shared with the toggle list; whichever loader ran last owns its listener,
		// so the button adds a zone or a toggle depending on that.
		btnAddNew.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
					// ON BUTTON RELEASE
					if(ServerConnection.getInstance().cache.settingActivity.security.securityHardwares.size()>0) {
						ZoneRow sc = new ZoneRow();
						sc.adding = true;
						showDialogAddEditZone(sc);
					}else{
						Toast.makeText(parent.getContext(), "You need to add Security hardware module first.", Toast.LENGTH_LONG).show();
					}

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);

				}
				// Returning false lets the ImageButton run its own touch handling, so it keeps
				// receiving the rest of the gesture.
				return false;
			}
		});


		// These LayoutParams objects are shared by every row; setting gravity and margins inside
		// the loop reapplies the same values on each pass. Sizes are fixed pixels: 240, 250 and
		// 150 wide for the three texts, 50 by 50 for each button, in a row 70 high.
		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,70);
		final LayoutParams layoutParamTxt1 = new LayoutParams(240, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt2 = new LayoutParams(250, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt3 = new LayoutParams(150, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt4 = new LayoutParams(50, 50);
		final LayoutParams layoutParamTxt5 = new LayoutParams(50, 50);

		// Fill the list of zones from the server!
		for (final Map.Entry<Integer, ZoneRow> entry : this.zoneRows.entrySet()) {

			// New views are made on every load and stored on the row object, so the listeners
			// below reach the current views through the captured entry.
			entry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());

			entry.getValue().txtZoneNameRow = new TextView(parent.getContext());
			entry.getValue().txtZoneTypeRow = new TextView(parent.getContext());
			entry.getValue().txtZoneIDRow = new TextView(parent.getContext());
			entry.getValue().btnEdit = new ImageButton(parent.getContext());
			entry.getValue().btnDelete = new ImageButton(parent.getContext());


        	layoutParamTxt1.gravity = Gravity.CENTER;
			layoutParamTxt2.gravity = Gravity.CENTER;
        	layoutParamTxt3.gravity = Gravity.CENTER;
			layoutParamTxt4.gravity = Gravity.CENTER;
			layoutParamTxt5.gravity = Gravity.CENTER;


			layoutParam.setMargins    (0, 0, 0, 0);
			layoutParamTxt1.setMargins (10, 0, 0, 0);
			layoutParamTxt2.setMargins   (10, 0, 0, 0);
			layoutParamTxt3.setMargins (10, 0, 0, 0);
			layoutParamTxt4.setMargins(5, 5, 5, 5);
			layoutParamTxt5.setMargins(5, 5, 5, 5);


			entry.getValue().linearLayoutSingleRow.setLayoutParams(layoutParam);


			entry.getValue().txtZoneNameRow.setTextColor(Color.WHITE);
			entry.getValue().txtZoneTypeRow.setTextColor(Color.WHITE);
			entry.getValue().txtZoneIDRow.setTextColor(Color.WHITE);

			entry.getValue().txtZoneNameRow.setTextSize(18);
			entry.getValue().txtZoneTypeRow.setTextSize(18);
			entry.getValue().txtZoneIDRow.setTextSize(18);

			entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row);
			entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row);
			entry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);
			String selectedZoneType = "";
			// Maps the zone's stored type code to a display name. The scan does not stop at a
			// match, so if two types share a code the last one wins. Example: zone_type "fire"
			// matches an entry whose type is "FIRE" and name "Fire zone", giving "Type: Fire
			// zone".
			for (Map.Entry<String, ZoneType> zt : zoneTypes.entrySet()) {
				if (entry.getValue().zone_type.equalsIgnoreCase( zt.getValue().type)) {
					selectedZoneType = zt.getValue().name;
				}
			}
			entry.getValue().txtZoneNameRow.setText(entry.getValue().zone_name);
			entry.getValue().txtZoneTypeRow.setText("Type: " + selectedZoneType);
			entry.getValue().txtZoneIDRow.setText("Port# " + String.valueOf(entry.getValue().zone_sec_port));




			entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtZoneNameRow, layoutParamTxt1);
			entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtZoneTypeRow, layoutParamTxt2);
			entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtZoneIDRow, layoutParamTxt3);
			entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnEdit, layoutParamTxt4);
			entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnDelete, layoutParamTxt5);
			// With a null list container the row is not shown, though its views and listeners are
			// still built.
			if(parent.layoutListOfButtons!=null)
				parent.layoutListOfButtons.addView(entry.getValue().linearLayoutSingleRow);


			entry.getValue().btnEdit.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row);
						entry.getValue().adding = false;
						// Clearing adding sends a later save down the row's edit path instead of
						// its add path.
						showDialogAddEditZone(entry.getValue());

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ON BUTTON DOWN
						entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row_tra);


					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// ON BUTTON CANCEL EVENT
						entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row);
						
					}
					return false;
				}
			});
			// A LinearLayout is not clickable by default, so this listener returns true to keep
			// receiving the gesture; returning false on ACTION_DOWN would lose the ACTION_UP that
			// opens the dialog.
			entry.getValue().linearLayoutSingleRow.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {
						entry.getValue().linearLayoutSingleRow.setSelected(false);
						entry.getValue().adding = false;
						showDialogAddEditZone(entry.getValue());

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ON BUTTON DOWN
						entry.getValue().linearLayoutSingleRow.setSelected(true);


					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// ON BUTTON CANCEL EVENT
						entry.getValue().linearLayoutSingleRow.setSelected(false);

					}
					return true;
				}
			});

			entry.getValue().btnDelete.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row);
						// Nothing is sent yet; the confirmation's own Delete button sends the
						// delete.
						showDialogDeleteConfirmation(entry.getValue());

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ON BUTTON DOWN
						entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row_tra);

					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// ON BUTTON CANCEL EVENT
						entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row);

					}
					return false;
				}
			});
		}

	}

	/**
	 * Redraws the toggle list for one category. It clears the list, rebinds the shared add button
	 * to toggle creation, and stores isRelay for the type filter in the toggle dialog. Unlike
	 * loadGUIZones, it does not reset the progress dialog itself.
	 */
	public void loadGUIToggles(final boolean isRelay) {
		this.isRelay = isRelay;
		if(parent.layoutListOfButtons!=null)
			parent.layoutListOfButtons.removeAllViews();

		btnAddNew.setVisibility(View.VISIBLE);
		btnAddNew.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);
					// ON BUTTON RELEASE
					if(activeToggle) {
						ToggleRow sc = new ToggleRow();
						if(isRelay)
							sc.category = "RELAY";
						else
							sc.category = "SENSOR";
						sc.adding = true;
						showDialogAddEditToggle(sc);
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_no_focus);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnAddNew.setImageResource(R.drawable.spinner_arrow_forward_focus);

				}
				return false;
			}
		});


		LayoutParams layoutParam = new LayoutParams(LayoutParams.MATCH_PARENT,70);
		final LayoutParams layoutParamTxt1 = new LayoutParams(240, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt2 = new LayoutParams(250, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt3 = new LayoutParams(150, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt4 = new LayoutParams(50, 50);
		final LayoutParams layoutParamTxt5 = new LayoutParams(50, 50);

		// Fill the list of toggles from the server!
		for (final Map.Entry<Integer, ToggleRow> entry : this.toggleRows.entrySet()) {
			// Only SENSOR rows are hidden from the relay list and only RELAY rows from the sensor
			// list, compared ignoring case; a row with any other category appears in both.
			if(isRelay){
				if(entry.getValue().category.equalsIgnoreCase("SENSOR"))
					continue;
			}else {
				if (entry.getValue().category.equalsIgnoreCase("RELAY"))
					continue;
			}

				entry.getValue().linearLayoutSingleRow = new LinearLayout(parent.getContext());

				entry.getValue().txtToggleNameRow = new TextView(parent.getContext());
				entry.getValue().txtToggleTypeRow = new TextView(parent.getContext());
				entry.getValue().txtToggleIDRow = new TextView(parent.getContext());
				entry.getValue().btnEdit = new ImageButton(parent.getContext());
				entry.getValue().btnDelete = new ImageButton(parent.getContext());


				layoutParamTxt1.gravity = Gravity.CENTER;
				layoutParamTxt2.gravity = Gravity.CENTER;
				layoutParamTxt3.gravity = Gravity.CENTER;
				layoutParamTxt4.gravity = Gravity.CENTER;
				layoutParamTxt5.gravity = Gravity.CENTER;


				layoutParam.setMargins(0, 0, 0, 0);
				layoutParamTxt1.setMargins(10, 0, 0, 0);
				layoutParamTxt2.setMargins(10, 0, 0, 0);
				layoutParamTxt3.setMargins(10, 0, 0, 0);
				layoutParamTxt4.setMargins(5, 5, 5, 5);
				layoutParamTxt5.setMargins(5, 5, 5, 5);


				entry.getValue().linearLayoutSingleRow.setLayoutParams(layoutParam);


				entry.getValue().txtToggleNameRow.setTextColor(Color.WHITE);
				entry.getValue().txtToggleTypeRow.setTextColor(Color.WHITE);
				entry.getValue().txtToggleIDRow.setTextColor(Color.WHITE);

				entry.getValue().txtToggleNameRow.setTextSize(18);
				entry.getValue().txtToggleTypeRow.setTextSize(18);
				entry.getValue().txtToggleIDRow.setTextSize(18);

				entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row);
				entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row);
				entry.getValue().linearLayoutSingleRow.setBackgroundResource(R.drawable.a_drawable_button_drawable);


				entry.getValue().txtToggleNameRow.setText(entry.getValue().name);
				// The middle column shows the category, not the type name.
				entry.getValue().txtToggleTypeRow.setText("Type: " + entry.getValue().category);
				entry.getValue().txtToggleIDRow.setText("Port# " + String.valueOf(entry.getValue().port));


				entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtToggleNameRow, layoutParamTxt1);
				entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtToggleTypeRow, layoutParamTxt2);
				entry.getValue().linearLayoutSingleRow.addView(entry.getValue().txtToggleIDRow, layoutParamTxt3);
				entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnEdit, layoutParamTxt4);
				entry.getValue().linearLayoutSingleRow.addView(entry.getValue().btnDelete, layoutParamTxt5);
				if (parent.layoutListOfButtons != null)
					parent.layoutListOfButtons.addView(entry.getValue().linearLayoutSingleRow);


				entry.getValue().btnEdit.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row);
							entry.getValue().adding = false;
							showDialogAddEditToggle(entry.getValue());

						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// ON BUTTON DOWN
							entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row_tra);


						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							// ON BUTTON CANCEL EVENT
							entry.getValue().btnEdit.setBackgroundResource(R.drawable.edit_row);

						}
						return false;
					}
				});
				// Returns true for the same reason as the zone rows: the layout is not clickable
				// and would otherwise miss ACTION_UP.
				entry.getValue().linearLayoutSingleRow.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_UP) {
							entry.getValue().linearLayoutSingleRow.setSelected(false);
							entry.getValue().adding = false;
							showDialogAddEditToggle(entry.getValue());

						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// ON BUTTON DOWN
							entry.getValue().linearLayoutSingleRow.setSelected(true);


						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							// ON BUTTON CANCEL EVENT
							entry.getValue().linearLayoutSingleRow.setSelected(false);

						}
						return true;
					}
				});

				entry.getValue().btnDelete.setOnTouchListener(new OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {

						if (event.getAction() == MotionEvent.ACTION_UP) {

							entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row);
							showDialogDeleteToggleConfirmation(entry.getValue());

						} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
							// ON BUTTON DOWN
							entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row_tra);

						} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
							// ON BUTTON CANCEL EVENT
							entry.getValue().btnDelete.setBackgroundResource(R.drawable.delete_row);

						}
						return false;
					}
				});
		}

	}

	/**
	 * Views of the config dialog, rebound on every loadGUIConfig; configTakeChanges reads them, so
	 * it works only against the dialog opened last.
	 */
	TextView spinNotifyFirstUser, spinNotifySecondUser, spinSirenRelay, spinSleepRelay;
	TextView txtSystemPassword, txtUserPassword, txtInstallerPassword;
	EditText txtAlarmTimeout, txtExitDelay, txtEntryDelay, txtIntruderSMS, txtFireSMS;
	/**
	 * btnAddNew is never assigned in this class; both list loaders use it directly, so it must be
	 * set before either list is drawn.
	 */
	public ImageButton btnAddNew;
	public Button btnSelect;
	/**
	 * Opens the configuration dialog from configRows. It fills each field from the parsed values,
	 * attaches text watchers that set configChanged, and wires Save and Cancel so an unchanged
	 * dialog just closes while a changed one asks for confirmation through setupDialog.
	 */
	void loadGUIConfig() {
		resetProgressDialog();

		// Guards against stacking a second edit dialog on one that is still showing.
		if(editDialog!=null&&editDialog.isShowing())
			return;

		editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
    	editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	editDialog.setContentView(R.layout.settings_add_security_config_popup);
    	
		txtAlarmTimeout 		= (EditText) editDialog.findViewById(R.id.txtAlarmTimeout);
		txtExitDelay 			= (EditText) editDialog.findViewById(R.id.txtExitDelay);
		txtEntryDelay 			= (EditText) editDialog.findViewById(R.id.txtEntryDelay);
		spinNotifyFirstUser 	= (TextView) editDialog.findViewById(R.id.spinNotifyFirstUser);
		spinNotifySecondUser 	= (TextView) editDialog.findViewById(R.id.spinNotifySecondUser);
		txtIntruderSMS 			= (EditText) editDialog.findViewById(R.id.txtIntruderSMS);
		txtFireSMS 				= (EditText) editDialog.findViewById(R.id.txtFireSMS);
		spinSirenRelay 			= (TextView) editDialog.findViewById(R.id.spinSirenRelay);
		spinSleepRelay 			= (TextView) editDialog.findViewById(R.id.spinSleepRelay);
		txtSystemPassword 		= (TextView) editDialog.findViewById(R.id.txtSystemPassword);
		txtUserPassword 		= (TextView) editDialog.findViewById(R.id.txtUserPassword);
		txtInstallerPassword 	= (TextView) editDialog.findViewById(R.id.txtInstallerPassword);

		final ImageButton btnConfirm       	= (ImageButton)editDialog.findViewById(R.id.btnConfirm);
		final ImageButton btnCancel        	= (ImageButton)editDialog.findViewById(R.id.btnCancel);

		// Ids 6, 7, 8, 11 and 12 are shown with String.valueOf, so they must hold plain text
		// values; ids 9 and 10 are cast to ConfigSubItem and show the user name.
		txtAlarmTimeout.setText(String.valueOf(configRows.get(6).value));
		txtExitDelay.setText(String.valueOf(configRows.get(7).value));
		txtEntryDelay.setText(String.valueOf(configRows.get(8).value));
		txtIntruderSMS.setText(String.valueOf(configRows.get(11).value));
		txtFireSMS.setText(String.valueOf(configRows.get(12).value));
		spinNotifyFirstUser.setText(((ConfigSubItem)configRows.get(9).value).name);
		spinNotifySecondUser.setText(((ConfigSubItem)configRows.get(10).value).name);


		// "Disable" is always the first choice; configTakeChanges turns that text into id "-1".
		final ArrayAdapter <String> userArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		userArrayAdapter.add("Disable");
		for (final Map.Entry<Integer, UserRow> mapUser: ServerConnection.getInstance().cache.settingActivity.users.rows.entrySet()){
			userArrayAdapter.add(mapUser.getValue().user_name);
		}

		spinNotifyFirstUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showListDialog(userArrayAdapter, spinNotifyFirstUser);
			}
		});

		spinNotifySecondUser.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showListDialog(userArrayAdapter, spinNotifySecondUser);
			}
		});

		btnConfirm.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnConfirm.setBackgroundResource(R.drawable.save);
					// As with Cancel, null takes setupDialog's config path.
					if(configChanged){
						showDialogOnSaveChanges(null);
					}else{
						editDialog.dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnConfirm.setBackgroundResource(R.drawable.save_tra);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnConfirm.setBackgroundResource(R.drawable.save);

				}
				return false;
			}
		});

		btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
					if(configChanged){
						showDialogOnCancelChanges(null);
					}else{
						editDialog.dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);

				}
				return false;
			}
		});

		// The watchers are attached after the fields were filled, so loading the dialog does not
		// set configChanged; any later edit does, even one that restores the old text.
		txtExitDelay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtEntryDelay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtAlarmTimeout.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtFireSMS.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtIntruderSMS.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		spinNotifyFirstUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		spinNotifySecondUser.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		spinSirenRelay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		spinSleepRelay.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtSystemPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtUserPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});
		txtInstallerPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				configChanged = true;
			}
		});

		editDialog.show();
		// Outside taps do not close the dialog, so only Save and Cancel end it and the changed
		// check always runs.
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * Shows the adapter as a list and writes the tapped entry into the given TextView. That change
	 * fires the view's text watcher, which is how a user pick marks the config as changed.
	 */
	void showListDialog(final ArrayAdapter <String> adapterList, final TextView Spinner){
		final Dialog dialogList = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		dialogList.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogList.setContentView(R.layout.setting_list_menu);
		final TextView txtTitle = (TextView)dialogList.findViewById(R.id.txtTitle);
		final ListView listView = (ListView)dialogList.findViewById(R.id.listview);
		txtTitle.setText("Select User");
		listView.setAdapter(adapterList);
		listView.setOnItemClickListener (new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Spinner.setText(listView.getItemAtPosition(position).toString());
				dialogList.dismiss();
			}
		});

		dialogList.show();
		dialogList.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	//endregion

    //region Edit
	void editConfig(ConfigItem ci){
		// Sends one update for a single config item and records its jsonid before the send, so
		// even an immediate reply finds it in sentCommandID.
		DatabaseAddUpdateCommand msg = new DatabaseAddUpdateCommand(Enums.TypeDB.update, Enums.ModuleDB.security, Enums.SubModuleDB.config, ci);
		sentCommandID.put(msg.jsonid, ci.label);
		ServerConnection.getInstance().send(msg.jsonCommand);
	}

	/**
	 * Opens the add or edit dialog for one zone. The dialog's views are stored on zoneRow, filled
	 * from its fields, and watched so any edit sets zoneRow.changed; Save asks for confirmation
	 * only when changed is true.
	 */
	void showDialogAddEditZone(final ZoneRow zoneRow){
		if (editDialog != null && editDialog.isShowing()) {
			return;
		}
		editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editDialog.setContentView(R.layout.settings_add_security_zone_popup);
		zoneRow.txtZoneNameTitle 							= (TextView) 	editDialog.findViewById(R.id.txtZoneNameTitle);
		zoneRow.txtZoneName 								= (EditText) 	editDialog.findViewById(R.id.txtZoneName);
		zoneRow.txtSecurityZoneNumber 						= (EditText) 	editDialog.findViewById(R.id.txtSecurityZoneNumber);
		zoneRow.spinZoneType 								= (TextView) 	editDialog.findViewById(R.id.spinZoneType);
		zoneRow.spinSecurityModule 							= (TextView) 	editDialog.findViewById(R.id.spinSecurityModule);
		zoneRow.txt_PortNum 								= (EditText) 	editDialog.findViewById(R.id.txt_PortNum);
		zoneRow.txt_ModuleNum 								= (EditText) 	editDialog.findViewById(R.id.txt_ModuleNum);
		zoneRow.btnAddZoneRoom 								= (ImageButton) editDialog.findViewById(R.id.btnAddZoneRoom);
		zoneRow.btnConfirm          						= (ImageButton) editDialog.findViewById(R.id.btnConfirm);
		zoneRow.btnCancel           						= (ImageButton) editDialog.findViewById(R.id.btnCancel);
		zoneRow.scrollLayoutOfZoneRooms 					= (LinearLayout)editDialog.findViewById(R.id.scrollLayoutOfZoneRooms);
		zoneRow.scrollLayoutEdit 							= (LinearLayout)editDialog.findViewById(R.id.scrollLayoutEdit);
		zoneRow.RowConditon1 								= (LinearLayout)editDialog.findViewById(R.id.RowConditon1);
		zoneRow.RowConditon2 								= (LinearLayout)editDialog.findViewById(R.id.RowConditon2);


		// The picker lists every zone type name; the current one is found by matching the stored
		// code against each type field, and with no match the type text stays empty.
		final ArrayAdapter <String> zoneTypeArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		String selectedZoneType = "";
		for (Map.Entry<String, ZoneType> zt: zoneTypes.entrySet()){
			zoneTypeArrayAdapter.add(zt.getValue().name);
			if(zoneRow.zone_type.equalsIgnoreCase( zt.getValue().type)) {
				selectedZoneType = zt.getValue().name;
			}
		}


		zoneRow.txtZoneNameTitle.setText(zoneRow.zone_name);
		zoneRow.txtZoneName.setText(zoneRow.zone_name);
	    zoneRow.txtSecurityZoneNumber.setText(String.valueOf(zoneRow.zone_sys_id));
		zoneRow.txt_PortNum.setText(String.valueOf(zoneRow.zone_sec_port));
		zoneRow.txt_ModuleNum.setText(String.valueOf(zoneRow.zone_sec_mod));
		final ArrayAdapter <String> secHardwareArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		for (final Map.Entry<Integer, SecurityHardware> sh: securityHardwares.entrySet()){
			secHardwareArrayAdapter.add(sh.getValue().module_name);

		}

		// The module text comes from the zone's stored zone_sec_id name, not from
		// securityHardwares; picking a module changes only this text.
		zoneRow.spinSecurityModule.setText(zoneRow.zone_sec_id.name);

		zoneRow.spinSecurityModule.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				final Dialog dialogCategories = new Dialog(parent.getContext());
				dialogCategories.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogCategories.setContentView(R.layout.setting_list_menu);
				final TextView txtTitle = (TextView)dialogCategories.findViewById(R.id.txtTitle);
				final ListView listView = (ListView)dialogCategories.findViewById(R.id.listview);
				txtTitle.setText("Security Module Hardare");
				listView.setAdapter(secHardwareArrayAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						zoneRow.spinSecurityModule.setText(listView.getItemAtPosition(position).toString());

						dialogCategories.dismiss();
					}
				});

				dialogCategories.show();
				dialogCategories.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});
		zoneRow.spinZoneType.setText(selectedZoneType);
		zoneRow.spinZoneType.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				final Dialog dialogCategories = new Dialog(parent.getContext());
				dialogCategories.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogCategories.setContentView(R.layout.setting_list_menu);
				final TextView txtTitle = (TextView)dialogCategories.findViewById(R.id.txtTitle);
				final ListView listView = (ListView)dialogCategories.findViewById(R.id.listview);
				txtTitle.setText("Zone Type");
				listView.setAdapter(zoneTypeArrayAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						zoneRow.spinZoneType.setText(listView.getItemAtPosition(position).toString());

						dialogCategories.dismiss();
					}
				});

				dialogCategories.show();
				dialogCategories.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});

		// Room names come from the lighting rooms, skipping id 0. insertZoneRoom below removes
		// each room already in the zone from this adapter, so the picker offers only rooms not yet
		// added.
		zoneRow.zoneRoomArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		for (Map.Entry<Integer, RoomRow> mapRoom: parent.lightings.rows.entrySet()){
			if(mapRoom.getValue().id != 0)
				zoneRow.zoneRoomArrayAdapter.add(mapRoom.getValue().name);
		}
		selectedRoomToAddTOZoneRooms = "";

		// Every entry in zone_rooms is drawn, including any still marked with edit 3.
		for (ZoneRoom sr: zoneRow.zone_rooms) {
			insertZoneRoom(zoneRow, sr);
		}

		zoneRow.btnAddZoneRoom.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					zoneRow.btnAddZoneRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);
					// ON BUTTON RELEASE
					runOnUI(new Runnable() {
						public void run() {
							zoneRow.changed = true;
							showSpinnerListDialog(zoneRow);
						}
					});
					zoneRow.changed = true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					zoneRow.btnAddZoneRoom.setImageResource(R.drawable.spinner_arrow_forward_no_focus);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					zoneRow.btnAddZoneRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);

				}
				return false;
			}
		});

		zoneRow.btnConfirm.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					zoneRow.btnConfirm.setBackgroundResource(R.drawable.save);
					// With no edits Save just closes; with edits it opens the save confirmation,
					// whose Save button validates and sends the row.
					if(zoneRow.changed){
						showDialogOnSaveChanges(zoneRow );
					}else{
						editDialog.dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					zoneRow.btnConfirm.setBackgroundResource(R.drawable.save_tra);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					zoneRow.btnConfirm.setBackgroundResource(R.drawable.save);

				}
				return false;
			}
		});

		zoneRow.btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					zoneRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
					if(zoneRow.changed){
						showDialogOnCancelChanges(zoneRow);
					}else{
						editDialog.dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					zoneRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					zoneRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);

				}
				return false;
			}
		});


		zoneRow.txtZoneName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				zoneRow.changed = true;
			}
		});
		zoneRow.txtSecurityZoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				zoneRow.changed = true;
			}
		});
		zoneRow.txt_PortNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				zoneRow.changed = true;
			}
		});
		zoneRow.txt_ModuleNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				zoneRow.changed = true;
			}
		});

		zoneRow.spinZoneType.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				zoneRow.changed = true;
			}
		});
		zoneRow.spinSecurityModule.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				zoneRow.changed = true;
			}
		});

		editDialog.show();
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	/**
	 * Opens the zone delete confirmation; setupDialog's delete path shows the deleting progress
	 * and calls the row's deleteRow.
	 */
	void showDialogDeleteConfirmation(final ZoneRow zoneRow){
		Dialog deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_room_confirmation);
		setupDialog("showDialogDelete", deleteDialog, zoneRow);
	}

	ArrayAdapter<String> toggleContactTypeArrayAdapter;
	private TextView spinToggleRelay;
	private TextView spinZoneRelay;

	/**
	 * Adds a room to the zone from the picker. A room already in zone_rooms but marked edit 3 is
	 * revived with edit 0 and drawn again; any other existing match is refused with a toast;
	 * otherwise a new ZoneRoom with edit 2 is built from the matching lighting room.
	 */
	void showSpinnerListDialog(final ZoneRow zoneRow){

		final Dialog dialogZoneRooms = new Dialog(parent.getContext());
		dialogZoneRooms.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogZoneRooms.setContentView(R.layout.setting_list_menu);
		final TextView txtTitle = (TextView)dialogZoneRooms.findViewById(R.id.txtTitle);
		final ListView listView = (ListView)dialogZoneRooms.findViewById(R.id.listview);
		txtTitle.setText("Add Room to Zone");
		listView.setAdapter(zoneRow.zoneRoomArrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRoomToAddTOZoneRooms = listView.getItemAtPosition(position).toString();
				boolean isExist=false;
				for (ZoneRoom ZoneRoom: zoneRow.zone_rooms){
					// Names are compared ignoring case, so "Kitchen" and "kitchen" count as the
					// same room.
					if (ZoneRoom.room_name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms)){
						if (ZoneRoom.edit == 3){
							ZoneRoom.edit=0;
							insertZoneRoom(zoneRow, ZoneRoom);
							dialogZoneRooms.dismiss();
							return;
						}else{
							isExist=true;
							break;
						}
					}
				}
				if(isExist==false) {
					// Security.this.parent is needed here because parent inside onItemClick names
					// the AdapterView argument.
					for (Map.Entry<Integer, RoomRow> rr : Security.this.parent.lightings.rows.entrySet()) {
						if (rr.getValue().name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms)) {
							ZoneRoom nSR = new ZoneRoom();
							nSR.room_id = rr.getValue().id;
							nSR.room_name = rr.getValue().name;
							nSR.edit = 2;
							zoneRow.zone_rooms.add(nSR);
							insertZoneRoom(zoneRow, nSR);
							break;
						}
					}
					// On the duplicate path the picker stays open so another room can be chosen.
					dialogZoneRooms.dismiss();
				}else{
					Toast.makeText(Security.this.parent.getContext(), "Room Already Existed!", Toast.LENGTH_LONG).show();
				}
			}
		});

		dialogZoneRooms.show();
		dialogZoneRooms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}


	/**
	 * Opens the add or edit dialog for one toggle, offering only relay or sensor types according
	 * to isRelay. Name and port are read back from fields only on Save in setupDialog; type and
	 * contact are written into the row as soon as they are picked.
	 */
	void showDialogAddEditToggle(final ToggleRow toggleRow){
		if (editDialog != null && editDialog.isShowing())
			return;

		editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		editDialog.setContentView(R.layout.settings_add_security_toggle_popup);
		toggleRow.txtToggleNameTitle		= (TextView) 	editDialog.findViewById(R.id.txtToggleNameTitle);
		toggleRow.txtToggleName 			= (EditText) 	editDialog.findViewById(R.id.txtToggleName);
		toggleRow.spinToggleType 			= (TextView) 	editDialog.findViewById(R.id.spinToggleType);
		toggleRow.txt_PortNum 				= (EditText) 	editDialog.findViewById(R.id.txt_PortNum);
		toggleRow.spinToggleContactType		= (TextView) 	editDialog.findViewById(R.id.spinToggleContactType);
		toggleRow.btnAddToggleRoom 			= (ImageButton) editDialog.findViewById(R.id.btnAddToggleRoom);
		toggleRow.btnConfirm          		= (ImageButton) editDialog.findViewById(R.id.btnConfirm);
		toggleRow.btnCancel           		= (ImageButton) editDialog.findViewById(R.id.btnCancel);
		toggleRow.scrollLayoutOfToggleRooms = (LinearLayout)editDialog.findViewById(R.id.scrollLayoutOfToggleRooms);
		toggleRow.scrollLayoutEdit 			= (LinearLayout)editDialog.findViewById(R.id.scrollLayoutEdit);
		toggleRow.RowConditon1 				= (LinearLayout)editDialog.findViewById(R.id.RowConditon1);
		toggleRow.RowConditon2 				= (LinearLayout)editDialog.findViewById(R.id.RowConditon2);

		// Contact choices are fixed to two labels; picking one stores "NO" or "NC" in the row.
		toggleContactTypeArrayAdapter 		= new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		toggleContactTypeArrayAdapter.add("Normally Open");
		toggleContactTypeArrayAdapter.add("Normally Close");
		final ArrayAdapter <String> toggleTypeArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		String selectedToggletType = "";
		// Types outside the current category are skipped before the selected-type check, so a
		// toggle whose stored type belongs to the other category shows an empty type.
		for (Map.Entry<String, ToggleType> zt: toggleType.entrySet()){
			if(isRelay ) {
				if (zt.getValue().category.equalsIgnoreCase("RELAY"))
					toggleTypeArrayAdapter.add(zt.getValue().type_name);
				else
					continue;
			}else {
				if (zt.getValue().category.equalsIgnoreCase("SENSOR"))
					toggleTypeArrayAdapter.add(zt.getValue().type_name);
				else
					continue;
			}
			if(toggleRow.toggle_type_id== zt.getValue().type_id) {
				selectedToggletType = zt.getValue().type_name;
			}
		}


		toggleRow.txtToggleNameTitle.setText(toggleRow.name);
		toggleRow.txtToggleName.setText(toggleRow.name);
		// Only the stored code "NO", in any case, shows as Normally Open; every other value shows
		// as Normally Close.
		if (toggleRow.contact.equalsIgnoreCase("NO"))
			toggleRow.spinToggleContactType.setText("Normally Open");
		else
			toggleRow.spinToggleContactType.setText("Normally Close");
		toggleRow.txt_PortNum.setText(String.valueOf(toggleRow.port));


		toggleRow.spinToggleContactType.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				final Dialog dialogCategories = new Dialog(parent.getContext());
				dialogCategories.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogCategories.setContentView(R.layout.setting_list_menu);
				final TextView txtTitle = (TextView)dialogCategories.findViewById(R.id.txtTitle);
				final ListView listView = (ListView)dialogCategories.findViewById(R.id.listview);
				txtTitle.setText("Contact Type");
				listView.setAdapter(toggleContactTypeArrayAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						toggleRow.spinToggleContactType.setText(listView.getItemAtPosition(position).toString());
						// The short code is written straight into the row, so a discarded edit is
						// undone only by the reload in the No-save path.
						if(listView.getItemAtPosition(position).toString().equalsIgnoreCase("Normally Close"))
							toggleRow.contact = "NC";
						else
							toggleRow.contact = "NO";

						dialogCategories.dismiss();
					}
				});

				dialogCategories.show();
				dialogCategories.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});




		// A new toggle has type id 0, so it takes the first type of the current category and its
		// id is looked up by name; this relies on the adapter holding at least one type.
		if(toggleRow.toggle_type_id==0){
			toggleRow.spinToggleType.setText(toggleTypeArrayAdapter.getItem(0));
			for (Map.Entry<String, ToggleType> tt: toggleType.entrySet()){
				if(toggleRow.spinToggleType.getText().toString().equalsIgnoreCase( tt.getValue().type_name)) {
					toggleRow.toggle_type_id = tt.getValue().type_id;
					toggleRow.spinToggleType.setTag(toggleRow.toggle_type_id);
				}
			}
		}else {
			toggleRow.spinToggleType.setText(selectedToggletType);
		}
		toggleRow.spinToggleType.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				final Dialog dialogCategories = new Dialog(parent.getContext());
				dialogCategories.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialogCategories.setContentView(R.layout.setting_list_menu);
				final TextView txtTitle = (TextView)dialogCategories.findViewById(R.id.txtTitle);
				final ListView listView = (ListView)dialogCategories.findViewById(R.id.listview);
				txtTitle.setText("Toggle Type");
				listView.setAdapter(toggleTypeArrayAdapter);
				listView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The picked name is mapped back to type_id by scanning toggleType; the id
						// is also put on the view's tag.
						toggleRow.spinToggleType.setText(listView.getItemAtPosition(position).toString());
						for (Map.Entry<String, ToggleType> tt: toggleType.entrySet()){
							if(toggleRow.spinToggleType.getText().toString().equalsIgnoreCase( tt.getValue().type_name)) {
								toggleRow.toggle_type_id = tt.getValue().type_id;
								toggleRow.spinToggleType.setTag(toggleRow.toggle_type_id);
							}
						}


						dialogCategories.dismiss();
					}
				});

				dialogCategories.show();
				dialogCategories.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		});



		// As in the zone dialog, the room picker starts with every lighting room except id 0, and
		// insertToggleRoom removes those already attached.
		toggleRow.toggleRoomArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		for (Map.Entry<Integer, RoomRow> mapRoom: parent.lightings.rows.entrySet()){
			if(mapRoom.getValue().id != 0)
				toggleRow.toggleRoomArrayAdapter.add(mapRoom.getValue().name);
		}
		selectedRoomToAddTOZoneRooms = "";

		for (ToggleRoom sr: toggleRow.toggle_rooms) {
			insertToggleRoom(toggleRow, sr);
		}
		// Relay choices here are every relay toggle by name; showAddToggleRoomDialog rebuilds this
		// list without the toggle being edited.
		toggleRow.toggleRelayArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		for (Map.Entry<Integer, ToggleRow> mapRoom: toggleRows.entrySet()){
			if(mapRoom.getValue().category.equalsIgnoreCase("RELAY"))
				toggleRow.toggleRelayArrayAdapter.add(mapRoom.getValue().name);
		}


		toggleRow.btnAddToggleRoom.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					toggleRow.btnAddToggleRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);
					// ON BUTTON RELEASE
					runOnUI(new Runnable() {
						public void run() {
							toggleRow.changed = true;
							final ToggleRoom nSR = new ToggleRoom();
							nSR.edit = 2;
							showAddToggleRoomDialog(toggleRow, nSR);
						}
					});
					toggleRow.changed = true;

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					toggleRow.btnAddToggleRoom.setImageResource(R.drawable.spinner_arrow_forward_no_focus);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					toggleRow.btnAddToggleRoom.setImageResource(R.drawable.spinner_arrow_forward_focus);

				}
				return false;
			}
		});

		toggleRow.btnConfirm.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					toggleRow.btnConfirm.setBackgroundResource(R.drawable.save);
					if(toggleRow.changed){
						showDialogOnSaveToggleChanges(toggleRow );
					}else{
						editDialog.dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					toggleRow.btnConfirm.setBackgroundResource(R.drawable.save_tra);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					toggleRow.btnConfirm.setBackgroundResource(R.drawable.save);

				}
				return false;
			}
		});

		toggleRow.btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					toggleRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
					if(toggleRow.changed){
						showDialogOnCancelToggleChanges(toggleRow);
					}else{
						editDialog.dismiss();
					}
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					toggleRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					toggleRow.btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);

				}
				return false;
			}
		});


		toggleRow.txtToggleName.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				toggleRow.changed = true;
			}
		});
		toggleRow.txt_PortNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				toggleRow.changed = true;
			}
		});
		toggleRow.txt_PortNum.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				toggleRow.changed = true;
			}
		});

		toggleRow.spinToggleType.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				toggleRow.changed = true;
			}
		});
		toggleRow.spinToggleContactType.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				toggleRow.changed = true;
			}
		});

		editDialog.show();
		editDialog.setCanceledOnTouchOutside(false);
		editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}

	/**
	 * Inserts extra condition rows into the zone dialog according to the sub_protocol of the
	 * hardware whose module_name matches the selected module text, ignoring case; the loop stops
	 * at the first such hardware.
	 */
	void changeSecHardware(ZoneRow zoneRow){
		for (Map.Entry<Integer, SecurityHardware> sh: securityHardwares.entrySet()){
			if(zoneRow.spinSecurityModule.getText().toString().equalsIgnoreCase(sh.getValue().module_name)) {
				Log.d("SETTINGS", "changeSecHardware: entry.getValue().sub_protocol " + sh.getValue().sub_protocol);
				if(sh.getValue().sub_protocol.equalsIgnoreCase("Numato Security GPIO")||sh.getValue().sub_protocol.equalsIgnoreCase("Numato Security 2CH")) {
					zoneRow.scrollLayoutEdit.addView(zoneRow.RowConditon1, 6);
				}else if(sh.getValue().sub_protocol.equalsIgnoreCase("GC Security")||sh.getValue().sub_protocol.equalsIgnoreCase("Vista-21iP")) {
					// Both inserts use index 6: RowConditon2 goes in first and is pushed to index
					// 7 when RowConditon1 takes index 6.
					zoneRow.scrollLayoutEdit.addView(zoneRow.RowConditon2, 6);
					zoneRow.scrollLayoutEdit.addView(zoneRow.RowConditon1, 6);
				}

				break;
			}

		}
	}
	/**
	 * Picks a room for a zone-room field: the text gets the room name and the tag its room id,
	 * read back later as an int.
	 */
	void showSpinnerRooomsListDialog(final ZoneRow zoneRow, final TextView spinZoneRoom){
		final Dialog dialogZoneRooms = new Dialog(parent.getContext());
		dialogZoneRooms.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogZoneRooms.setContentView(R.layout.setting_list_menu);
		final TextView txtTitle = (TextView)dialogZoneRooms.findViewById(R.id.txtTitle);
		final ListView listView = (ListView)dialogZoneRooms.findViewById(R.id.listview);
		txtTitle.setText("Add Room to Zone");
		listView.setAdapter(zoneRow.zoneRoomArrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRoomToAddTOZoneRooms = listView.getItemAtPosition(position).toString();
				for (Map.Entry<Integer, RoomRow> rr: Security.this.parent.lightings.rows.entrySet()){
					if (rr.getValue().name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms)) {
						spinZoneRoom.setTag(rr.getValue().id);
						spinZoneRoom.setText(rr.getValue().name);

						break;
					}
				}
				dialogZoneRooms.dismiss();
			}
		});

		dialogZoneRooms.show();
		dialogZoneRooms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * Relay picker: the tag stores the chosen relay toggle's port, not its id, and the text its
	 * name; the first toggle with that name wins.
	 */
	void showSpinnerRelaysListDialog(final ToggleRow tRow, final TextView spinToggleRelay){

		final Dialog dialogZoneRooms = new Dialog(parent.getContext());
		dialogZoneRooms.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogZoneRooms.setContentView(R.layout.setting_list_menu);
		final TextView txtTitle = (TextView)dialogZoneRooms.findViewById(R.id.txtTitle);
		final ListView listView = (ListView)dialogZoneRooms.findViewById(R.id.listview);
		txtTitle.setText("Add Relay to Toggle");
		listView.setAdapter(tRow.toggleRelayArrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRoomToAddTOZoneRooms = listView.getItemAtPosition(position).toString();
				for (Map.Entry<Integer, ToggleRow> rr: toggleRows.entrySet()){
					if (rr.getValue().name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms)) {
						spinToggleRelay.setTag(rr.getValue().port);
						spinToggleRelay.setText(rr.getValue().name);

						break;
					}
				}
				dialogZoneRooms.dismiss();
			}
		});

		dialogZoneRooms.show();
		dialogZoneRooms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * Toggle-room picker: the tag stores the lighting room id, which the room dialog's Confirm
	 * copies into room_id.
	 */
	void showSpinnerRooomsListDialog(final ToggleRow tRow, final TextView spinToggleRoom){

		final Dialog dialogZoneRooms = new Dialog(parent.getContext());
		dialogZoneRooms.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogZoneRooms.setContentView(R.layout.setting_list_menu);
		final TextView txtTitle = (TextView)dialogZoneRooms.findViewById(R.id.txtTitle);
		final ListView listView = (ListView)dialogZoneRooms.findViewById(R.id.listview);
		txtTitle.setText("Add Room to Toggle");
		listView.setAdapter(tRow.toggleRoomArrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRoomToAddTOZoneRooms = listView.getItemAtPosition(position).toString();
				for (Map.Entry<Integer, RoomRow> rr: Security.this.parent.lightings.rows.entrySet()){
					if (rr.getValue().name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms)) {
						spinToggleRoom.setTag(rr.getValue().id);
						spinToggleRoom.setText(rr.getValue().name);

						break;
					}
				}
				dialogZoneRooms.dismiss();
			}
		});

		dialogZoneRooms.show();
		dialogZoneRooms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	/**
	 * Builds the gang list for the room named in spinZoneRoom, headed by "All Groups". Choosing
	 * that entry stores tag 0; choosing a gang stores its sys_gang_id, so 0 means every group of
	 * the room.
	 */
	void showSpinnerGroupsListDialog(final ToggleRow tRow, final TextView spinZoneRoom, final TextView spinZoneRoomGroup){

		final Dialog dialogZoneRooms = new Dialog(parent.getContext());
		dialogZoneRooms.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogZoneRooms.setContentView(R.layout.setting_list_menu);
		final TextView txtTitle = (TextView)dialogZoneRooms.findViewById(R.id.txtTitle);
		final ListView listView = (ListView)dialogZoneRooms.findViewById(R.id.listview);
		txtTitle.setText("Add Gang to Room");
		tRow.toggleGangArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		tRow.toggleGangArrayAdapter.add("All Groups");
		// Only gangs of rooms whose name matches the chosen room, ignoring case, are added to the
		// list.
		for (Map.Entry<Integer, RoomRow> rr: parent.lightings.rows.entrySet()){
			if (rr.getValue().name.equalsIgnoreCase(spinZoneRoom.getText().toString())){
				//Adding the room's gangs to the list.
				for (GangRow mapGang: rr.getValue().room_gangs) {
					if (rr.getValue().name.equalsIgnoreCase(spinZoneRoom.getText().toString()))
						tRow.toggleGangArrayAdapter.add(mapGang.gang_name);
				}
			}
		}

		listView.setAdapter(tRow.toggleGangArrayAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectedRoomToAddTOZoneRooms = listView.getItemAtPosition(position).toString();

				if(!selectedRoomToAddTOZoneRooms.equalsIgnoreCase("All Groups")) {
					for (Map.Entry<Integer, RoomRow> rr : Security.this.parent.lightings.rows.entrySet()) {
						if (rr.getValue().name.equalsIgnoreCase(spinZoneRoom.getText().toString())) {
							for (GangRow mGangObject : rr.getValue().room_gangs) {
								if (mGangObject.gang_name.equalsIgnoreCase(selectedRoomToAddTOZoneRooms)) {
									spinZoneRoomGroup.setTag(mGangObject.sys_gang_id);
									spinZoneRoomGroup.setText(mGangObject.gang_name);
									break;
								}
							}
							break;
						}
					}
				}else{
					spinZoneRoomGroup.setTag(0);
					spinZoneRoomGroup.setText("All Groups");
				}


				dialogZoneRooms.dismiss();
			}
		});

		dialogZoneRooms.show();
		dialogZoneRooms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Shows the room-link dialog for a toggle, both for a new ToggleRoom and for one already
	 * listed. Fields are filled from the ToggleRoom, and only Confirm copies them back; Cancel
	 * leaves the object untouched.
	 */
	void showAddToggleRoomDialog(final ToggleRow toggleRow, final ToggleRoom newToggleRoom){
		final ImageButton   btnCancel, btnConfirm;
		final Dialog dialogTogglerooms = new Dialog(parent.getContext());
		dialogTogglerooms.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogTogglerooms.setContentView(R.layout.settings_add_security_zone_room_popup);
		btnCancel            			= (ImageButton) dialogTogglerooms.findViewById(R.id.btnCancel);
		btnConfirm            			= (ImageButton) dialogTogglerooms.findViewById(R.id.btnConfirm);
		newToggleRoom.txtToggleRoomNameTitle 		= (TextView)  dialogTogglerooms.findViewById(R.id.txtZoneRoomNameTitle);
		newToggleRoom.spinToggleRoom        		= (TextView)  dialogTogglerooms.findViewById(R.id.spinZoneRoom);
		newToggleRoom.toggleLightOpen        		= (ToggleButton)  dialogTogglerooms.findViewById(R.id.toggleLightOpen);
		newToggleRoom.toggleLightClose        		= (ToggleButton)  dialogTogglerooms.findViewById(R.id.toggleLightClose);
		newToggleRoom.toggleACOpen        			= (ToggleButton)  dialogTogglerooms.findViewById(R.id.toggleACOpen);
		newToggleRoom.toggleACClose        			= (ToggleButton)  dialogTogglerooms.findViewById(R.id.toggleACClose);
		newToggleRoom.toggleRelayEnabled        	= (ToggleButton)  dialogTogglerooms.findViewById(R.id.toggleRelayEnabled);
		newToggleRoom.spinToggleRoomGroup    		= (TextView)  dialogTogglerooms.findViewById(R.id.spinZoneRoomGroup);


		newToggleRoom.txtGroupLightStatus    		= (EditText)  dialogTogglerooms.findViewById(R.id.txtGroupLightStatus);
		newToggleRoom.spinToggleRelay    		    = (TextView)  dialogTogglerooms.findViewById(R.id.spinZoneRelay);
		// The field keeps the relay view of the room dialog opened last.
		spinToggleRelay 						    = newToggleRoom.spinToggleRelay;
		newToggleRoom.txtRelayStatus    		    = (EditText)  dialogTogglerooms.findViewById(R.id.txtRelayStatus);



		// Relay choices exclude any relay whose name matches the toggle being edited, ignoring
		// case.
		toggleRow.toggleRelayArrayAdapter = new ArrayAdapter<String> (parent.getContext(), R.layout.custom_textview);
		for (Map.Entry<Integer, ToggleRow> mapRoom: toggleRows.entrySet()){
			if(mapRoom.getValue().category.equalsIgnoreCase("RELAY")&&!mapRoom.getValue().name.equalsIgnoreCase(toggleRow.name))
				toggleRow.toggleRelayArrayAdapter.add(mapRoom.getValue().name);
		}

		newToggleRoom.spinToggleRelay.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSpinnerRelaysListDialog(toggleRow, newToggleRoom.spinToggleRelay);
			}
		});


		newToggleRoom.txtToggleRoomNameTitle.setText(newToggleRoom.room_name);
        newToggleRoom.spinToggleRoom.setText(newToggleRoom.room_name);
		// The group text starts as the raw sys_gang_id and is replaced by a gang name when one
		// matches. For id 0 it becomes "All Groups" with tag 0, but only when at least one
		// lighting room has gangs; the break ends only the current room's gang loop.
		newToggleRoom.spinToggleRoomGroup.setText(""+newToggleRoom.sys_gang_id);
		for (Map.Entry<Integer, RoomRow> mapRoom: parent.lightings.rows.entrySet()){
			for (GangRow gangEntry:mapRoom.getValue().room_gangs) {
				Log.d("Security", "zoneRoom.sys_gang_id: "+newToggleRoom.sys_gang_id+" - gangEntry.sys_gang_id: "+gangEntry.sys_gang_id);
				if(newToggleRoom.sys_gang_id==gangEntry.sys_gang_id) {
                    newToggleRoom.spinToggleRoomGroup.setText("" + gangEntry.gang_name);
					break;
				}else if(newToggleRoom.sys_gang_id==0){
					newToggleRoom.spinToggleRoomGroup.setText("All Groups");
					newToggleRoom.spinToggleRoomGroup.setTag(newToggleRoom.sys_gang_id);
				}
			}
		}

		// The relay is shown by the first toggle of any category whose port equals relay_port;
		// with no match the relay text keeps the layout's default.
		for (Map.Entry<Integer, ToggleRow> tr: toggleRows.entrySet()){
            if(tr.getValue().port == newToggleRoom.relay_port) {
				newToggleRoom.spinToggleRelay.setTag(newToggleRoom.relay_port);
				newToggleRoom.spinToggleRelay.setText(tr.getValue().name);
				break;
			}

		}
        newToggleRoom.txtGroupLightStatus.setText(""+newToggleRoom.sas_status);
        newToggleRoom.txtRelayStatus.setText(""+newToggleRoom.relay_status);

		// The room can be chosen only while room_id is 0; a linked room keeps its room and only
		// its settings can change.
		if(newToggleRoom.room_id == 0)
            newToggleRoom.spinToggleRoom.setEnabled(true);
        else
            newToggleRoom.spinToggleRoom.setEnabled(false);

        newToggleRoom.spinToggleRoom.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSpinnerRooomsListDialog(toggleRow, newToggleRoom.spinToggleRoom);
			}
		});
        newToggleRoom.spinToggleRoomGroup.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showSpinnerGroupsListDialog(toggleRow, newToggleRoom.spinToggleRoom, newToggleRoom.spinToggleRoomGroup);
			}
		});



        // Each stored flag is 0 for off and any other value for on; Confirm writes them back as 0
        // or 1.
        if(newToggleRoom.sas_light_open_enabled==0)
            newToggleRoom.toggleLightOpen.setChecked(false);
        else
            newToggleRoom.toggleLightOpen.setChecked(true);
        if(newToggleRoom.sas_light_close_enabled==0)
            newToggleRoom.toggleLightClose.setChecked(false);
        else
            newToggleRoom.toggleLightClose.setChecked(true);
        if(newToggleRoom.sas_ac_open_enabled==0)
            newToggleRoom.toggleACOpen.setChecked(false);
        else
            newToggleRoom.toggleACOpen.setChecked(true);
        if(newToggleRoom.sas_ac_close_enabled==0)
            newToggleRoom.toggleACClose.setChecked(false);
        else
            newToggleRoom.toggleACClose.setChecked(true);
        if(newToggleRoom.sas_relay_enabled==0)
            newToggleRoom.toggleRelayEnabled.setChecked(false);
        else
            newToggleRoom.toggleRelayEnabled.setChecked(true);
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogTogglerooms.dismiss();
			}
		});
		btnConfirm.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tags hold ids set by the pickers; a null tag means nothing was picked this time,
                // so the stored room_id, sys_gang_id or relay_port stays.
                newToggleRoom.room_name=newToggleRoom.spinToggleRoom.getText().toString();
                if(newToggleRoom.spinToggleRoom.getTag()!=null)
                    newToggleRoom.room_id=(int)newToggleRoom.spinToggleRoom.getTag();

                if(newToggleRoom.toggleLightOpen.isChecked())
                    newToggleRoom.sas_light_open_enabled=1;
                else
                    newToggleRoom.sas_light_open_enabled=0;
                if(newToggleRoom.toggleLightClose.isChecked())
                    newToggleRoom.sas_light_close_enabled=1;
                else
                    newToggleRoom.sas_light_close_enabled=0;
                if(newToggleRoom.toggleACOpen.isChecked())
                    newToggleRoom.sas_ac_open_enabled=1;
                else
                    newToggleRoom.sas_ac_open_enabled=0;
                if(newToggleRoom.toggleACClose.isChecked())
                    newToggleRoom.sas_ac_close_enabled=1;
                else
                    newToggleRoom.sas_ac_close_enabled=0;
                if(newToggleRoom.toggleRelayEnabled.isChecked())
                    newToggleRoom.sas_relay_enabled=1;
                else
                    newToggleRoom.sas_relay_enabled=0;
                if(newToggleRoom.spinToggleRoomGroup.getTag()!=null)
                    newToggleRoom.sys_gang_id=(int)newToggleRoom.spinToggleRoomGroup.getTag();

                // A blank status field keeps the old value; otherwise its text is parsed as an
                // integer.
                if(newToggleRoom.txtGroupLightStatus.getText().toString().trim().length()>0)
                    newToggleRoom.sas_status =Integer.parseInt(newToggleRoom.txtGroupLightStatus.getText().toString());

                if(newToggleRoom.spinToggleRelay.getTag()!=null)
                    newToggleRoom.relay_port=(int)newToggleRoom.spinToggleRelay.getTag();
                if(newToggleRoom.txtRelayStatus.getText().toString().trim().length()>0)
                    newToggleRoom.relay_status =Integer.parseInt(newToggleRoom.txtRelayStatus.getText().toString());

                // edit 2 marks a room created in this dialog: it is attached once and drawn. Any
                // other room is already listed and is flagged with edit 1; its row text is not
                // redrawn here.
                if(newToggleRoom.edit == 2) {
                    if(!toggleRow.toggle_rooms.contains(newToggleRoom)) {
                        toggleRow.toggle_rooms.add(newToggleRoom);
                        insertToggleRoom(toggleRow, newToggleRoom);
                    }
                }else {
                    newToggleRoom.edit = 1;
                }


                toggleRow.changed = true;
                dialogTogglerooms.dismiss();
            }
        });
		dialogTogglerooms.show();
        dialogTogglerooms.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}



	/**
	 * Draws one zone room into the dialog's room list and removes its name from the room picker so
	 * it cannot be added twice. Tapping the row or its delete button opens the room delete
	 * confirmation.
	 */
	void insertZoneRoom(final ZoneRow zoneRow, final ZoneRoom zoneRoom){
		zoneRow.zoneRoomArrayAdapter.remove(zoneRoom.room_name);
		zoneRow.zoneRoomArrayAdapter.notifyDataSetChanged();

		final LayoutParams layoutParamTxt1 = new LayoutParams(380, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt2 = new LayoutParams(290, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt3 = new LayoutParams(50, 50);

		layoutParamTxt1.setMargins    (10, 0, 0, 0);
		// Fixed pixel sizes: the name is 380 wide, the id 290 wide with a 130 right margin, and
		// the delete button 50 by 50.
		layoutParamTxt2.setMargins    (0, 0, 130, 0);
		layoutParamTxt3.setMargins    (0, 0, 10, 0);

		layoutParamTxt1.gravity = Gravity.CENTER;
		layoutParamTxt2.gravity = Gravity.CENTER;
		layoutParamTxt3.gravity = Gravity.CENTER;


		zoneRoom.layoutOfZoneRow = new LinearLayout(parent.getContext());
		zoneRoom.txtZoneRoomName = new TextView(parent.getContext());
		zoneRoom.txtZoneRoomID 	 = new TextView(parent.getContext());
		zoneRoom.btnDelete       = new ImageButton(parent.getContext());

		zoneRoom.txtZoneRoomName.setTextColor(Color.WHITE);
		zoneRoom.txtZoneRoomID.setTextColor(Color.WHITE);

		zoneRoom.txtZoneRoomName.setTextSize(18);
		zoneRoom.txtZoneRoomID.setTextSize(18);


		zoneRoom.btnDelete.setBackgroundResource(R.drawable.delete_row);
		zoneRoom.layoutOfZoneRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
		zoneRoom.layoutOfZoneRow.setOrientation(LinearLayout.HORIZONTAL);

		// Add the text views to list
		zoneRoom.txtZoneRoomName.setText(zoneRoom.room_name);
		zoneRoom.txtZoneRoomID.setText("ID: "+zoneRoom.room_id );

		zoneRoom.layoutOfZoneRow.addView(zoneRoom.txtZoneRoomName, layoutParamTxt1 );
		zoneRoom.layoutOfZoneRow.addView(zoneRoom.txtZoneRoomID, layoutParamTxt2);
		zoneRoom.layoutOfZoneRow.addView(zoneRoom.btnDelete, layoutParamTxt3);
		zoneRow.scrollLayoutOfZoneRooms.addView(zoneRoom.layoutOfZoneRow);

		// Returns true so the non-clickable row layout keeps getting the gesture up to ACTION_UP.
		zoneRoom.layoutOfZoneRow.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// ON BUTTON RELEASE
					zoneRoom.layoutOfZoneRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
					showDialogDeleteRoom(zoneRoom, zoneRow);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					zoneRoom.layoutOfZoneRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons_tra_dark);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					zoneRoom.layoutOfZoneRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
					
					
				}
				return true;
			}
		});
		zoneRoom.btnDelete.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// ON BUTTON RELEASE
					showDialogDeleteRoom(zoneRoom, zoneRow);
					zoneRoom.btnDelete.setBackgroundResource(R.drawable.delete_row);
					
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					zoneRoom.btnDelete.setBackgroundResource(R.drawable.delete_row_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					zoneRoom.btnDelete.setBackgroundResource(R.drawable.delete_row);



				}
				return false;
			}
		});
	}

	/**
	 * Draws a toggle room the same way as insertZoneRoom, except that tapping the row reopens
	 * showAddToggleRoomDialog on that room for editing, and the delete button opens the
	 * toggle-room delete confirmation.
	 */
	void insertToggleRoom(final ToggleRow toggleRow, final ToggleRoom toggleRoom){
		toggleRow.toggleRoomArrayAdapter.remove(toggleRoom.room_name);
		toggleRow.toggleRoomArrayAdapter.notifyDataSetChanged();

		final LayoutParams layoutParamTxt1 = new LayoutParams(380, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt2 = new LayoutParams(290, LayoutParams.WRAP_CONTENT);
		final LayoutParams layoutParamTxt3 = new LayoutParams(50, 50);

		layoutParamTxt1.setMargins    (10, 0, 0, 0);
		layoutParamTxt2.setMargins    (0, 0, 130, 0);
		layoutParamTxt3.setMargins    (0, 0, 10, 0);

		layoutParamTxt1.gravity = Gravity.CENTER;
		layoutParamTxt2.gravity = Gravity.CENTER;
		layoutParamTxt3.gravity = Gravity.CENTER;


		toggleRoom.layoutOfToggleRow = new LinearLayout(parent.getContext());
		toggleRoom.txtToggleRoomName = new TextView(parent.getContext());
		toggleRoom.txtToggleRoomID 	 = new TextView(parent.getContext());
		toggleRoom.btnDelete       = new ImageButton(parent.getContext());

		toggleRoom.txtToggleRoomName.setTextColor(Color.WHITE);
		toggleRoom.txtToggleRoomID.setTextColor(Color.WHITE);

		toggleRoom.txtToggleRoomName.setTextSize(18);
		toggleRoom.txtToggleRoomID.setTextSize(18);


		toggleRoom.btnDelete.setBackgroundResource(R.drawable.delete_row);
		toggleRoom.layoutOfToggleRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
		toggleRoom.layoutOfToggleRow.setOrientation(LinearLayout.HORIZONTAL);

		// Add the text views to list
		toggleRoom.txtToggleRoomName.setText(toggleRoom.room_name);
		toggleRoom.txtToggleRoomID.setText("ID: "+toggleRoom.room_id );

		toggleRoom.layoutOfToggleRow.addView(toggleRoom.txtToggleRoomName, layoutParamTxt1 );
		toggleRoom.layoutOfToggleRow.addView(toggleRoom.txtToggleRoomID, layoutParamTxt2);
		toggleRoom.layoutOfToggleRow.addView(toggleRoom.btnDelete, layoutParamTxt3);
		toggleRow.scrollLayoutOfToggleRooms.addView(toggleRoom.layoutOfToggleRow);

		toggleRoom.layoutOfToggleRow.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// ON BUTTON RELEASE
					toggleRoom.layoutOfToggleRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);
					showAddToggleRoomDialog(toggleRow, toggleRoom);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					toggleRoom.layoutOfToggleRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons_tra_dark);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					toggleRoom.layoutOfToggleRow.setBackgroundResource(R.drawable.a_drawable_light_bottombuttons);


				}
				return true;
			}
		});
		toggleRoom.btnDelete.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					// ON BUTTON RELEASE
					showDialogDeleteToggleRoom(toggleRoom, toggleRow);
					toggleRoom.btnDelete.setBackgroundResource(R.drawable.delete_row);

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					toggleRoom.btnDelete.setBackgroundResource(R.drawable.delete_row_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					toggleRoom.btnDelete.setBackgroundResource(R.drawable.delete_row);



				}
				return false;
			}
		});
	}

	/**
	 * Builds the same zone delete confirmation as showDialogDeleteConfirmation.
	 */
	void showDialogDeleteZoneConfirmation(final ZoneRow zoneRow){
		Dialog deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_room_confirmation);
		setupDialog("showDialogDelete", deleteDialog, zoneRow);
	}

	/**
	 * The toggle overload of setupDialog sends deleteRow with the row's toggle_id once Delete is
	 * pressed.
	 */
	void showDialogDeleteToggleConfirmation(final ToggleRow toggleRow){
		Dialog deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_room_confirmation);
		setupDialog("showDialogDelete", deleteDialog, toggleRow);
	}

	/**
	 * Cancel confirmation with Save, No-save and Cancel buttons; with a null zoneRow, as the
	 * config dialog passes, No-save just closes both dialogs.
	 */
	void showDialogOnCancelChanges(final ZoneRow zoneRow){
		Dialog onCancelDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		onCancelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		onCancelDialog.setContentView(R.layout.save_cancel_confitmation);
		setupDialog("showDialogOnCancelChanges", onCancelDialog, zoneRow);
	}
	void showDialogOnCancelToggleChanges(final ToggleRow toggleRow){
		Dialog onCancelToggleDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		onCancelToggleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		onCancelToggleDialog.setContentView(R.layout.save_cancel_confitmation);
		setupDialog("showDialogOnCancelChanges", onCancelToggleDialog, toggleRow);
	}
	void showDialogOnSaveChanges(final ZoneRow zoneRow){
		Dialog saveDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		saveDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveDialog.setContentView(R.layout.save_add_edit_confirmation);
		setupDialog("showDialogOnSaveChanges", saveDialog, zoneRow);
	}

	void showDialogOnSaveToggleChanges(final ToggleRow toggleRow){
		Dialog saveToggleDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		saveToggleDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		saveToggleDialog.setContentView(R.layout.save_add_edit_confirmation);
		setupDialog("showDialogOnSaveChanges", saveToggleDialog, toggleRow);
	}

	/**
	 * Wires a confirmation dialog for zones or config. For "showDialogDelete" the Delete button
	 * sends the delete; otherwise Save validates, zones through takeChangesAndSave and config
	 * through configTakeChanges, and only on success closes the edit dialog, starts the progress
	 * dialog and timeout, and sends the commands.
	 */
	void setupDialog(final String action, final Dialog dialog, final ZoneRow securityZone){
		final Button btnSave, btnCancel, btnNoSave;

		// The No-save button exists only in the cancel layout, and the positive button is
		// btnDelete in the delete layout and btnSave in the others.
		btnNoSave	= (action.equalsIgnoreCase("showDialogOnCancelChanges"))?(Button) dialog.findViewById(R.id.btnNoSave):null;
		btnSave		= (action.equalsIgnoreCase("showDialogDelete"))?(Button) dialog.findViewById(R.id.btnDelete):(Button) dialog.findViewById(R.id.btnSave);
		btnCancel	= (Button) dialog.findViewById(R.id.btnCancel);
		btnSave.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSave.setBackgroundResource(R.drawable.button_left_focus);
					boolean confirmed=true;
					if(action.equalsIgnoreCase("showDialogDelete")) {
						dialog.dismiss();

						showProgressDialog("deleting ....");
					}else {
						// Zone mode wins over config mode; with neither, confirmed stays true, the
						// timer still starts and the branches below send nothing.
						if(activeZones && securityZone != null)
							confirmed = securityZone.takeChangesAndSave();
						else if(activeConfig)
							confirmed = configTakeChanges();
						dialog.dismiss();
						// A failed validation keeps the edit dialog open so the highlighted field
						// can be corrected; only the confirmation closes.
						if(confirmed) {
							editDialog.dismiss();
							showProgressDialog("Sending changes to server...");
						}
					}
					if(confirmed) {
						// The timer is made before the commands go out, so a reply that arrives at
						// once still finds this timer for resetProgressDialog to cancel.
						saveTimout = new Timer();
						saveTimout.schedule(new TimerTask() {
							@Override
							public void run() {
								// activeZones is checked first. On a zone timeout the list is
								// reloaded so the screen matches the server again. A config
								// timeout closes the progress dialog and lists the unsaved items.
								if (cancel() == false && activeZones) {
									resetProgressDialog();
									runOnUI(new Runnable() {
										public void run() {
											Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
											requestZoneSettingFromServer();
										}
									});
								} else {
									if (cancel() == false && activeConfig) {
										resetProgressDialog();
										String devWarning = "Below values are not saved.\n";
										for (Map.Entry<Long, String> entry : sentCommandID.entrySet()) {
											devWarning = devWarning + entry.getValue() + ". \n";
										}
										final String finalWarning = devWarning;
										runOnUI(new Runnable() {
											public void run() {
												Toast.makeText(parent.getContext(), finalWarning, Toast.LENGTH_LONG).show();
											}
										});
									}
								}
							}
						}, 10000);
						// Delete goes through the row's own deleteRow; add and edit are chosen by
						// the adding flag set when the dialog was opened.
						if(action.equalsIgnoreCase("showDialogDelete"))
							securityZone.deleteRow();
						else {
							if (activeZones && securityZone != null) {
								if (securityZone.adding == true) {
									securityZone.addRow();
								} else {
									securityZone.editRow();
								}
							}else{
								if(activeConfig){
									// Every item with changed true is sent, one update each.
									// Because changed is cleared only when configs are parsed
									// again, an item saved earlier in the same dialog session is
									// sent again on the next save.
									for (Map.Entry<Integer, ConfigItem> entry : configRows.entrySet()) {
										if (entry.getValue().changed) {
											editConfig(entry.getValue());
										}
									}
								}
							}
						}
					}
					// The apply button is marked on every Save or Delete release, including when
					// validation failed.
					parent.changeApplyButtonBackgroundOnChanges(true);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnSave.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});

		btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
					dialog.dismiss();

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});
		if(action.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave!=null){


			btnNoSave.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
						dialog.dismiss();
						editDialog.dismiss();
						// For zones, discarding reloads only when the row has edits, replacing a
						// row whose room list was already changed in place.
						if(activeZones&&securityZone != null && securityZone.changed)
							requestZoneSettingFromServer();

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ON BUTTON DOWN
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);


					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// ON BUTTON CANCEL EVENT
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus);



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
	 * Toggle counterpart of setupDialog. Save copies name and port, closes the edit dialog and
	 * sends add or edit; Delete sends deleteRow by toggle_id. There is no validation step, so the
	 * timer and commands follow every Save or Delete release.
	 */
	void setupDialog(final String action, final Dialog dialog, final ToggleRow toggleRow){
		final Button btnSave, btnCancel, btnNoSave;

		btnNoSave	= (action.equalsIgnoreCase("showDialogOnCancelChanges"))?(Button) dialog.findViewById(R.id.btnNoSave):null;
		btnSave		= (action.equalsIgnoreCase("showDialogDelete"))?(Button) dialog.findViewById(R.id.btnDelete):(Button) dialog.findViewById(R.id.btnSave);
		btnCancel	= (Button) dialog.findViewById(R.id.btnCancel);
		btnSave.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {
					btnSave.setBackgroundResource(R.drawable.button_left_focus);
					if(action.equalsIgnoreCase("showDialogDelete")) {
						dialog.dismiss();
						showProgressDialog("deleting ....");
					}else {
						dialog.dismiss();
						if(activeToggle) {
							// Name and port are copied from the fields only on Save. An empty
							// or non-numeric port field keeps the old port.
							toggleRow.name = toggleRow.txtToggleName.getText().toString();
							if(Tools.tryParseInt(toggleRow.txt_PortNum.getText().toString()))
								toggleRow.port = Integer.parseInt(toggleRow.txt_PortNum.getText().toString());
						}
						editDialog.dismiss();
						showProgressDialog("Sending changes to server...");
					}
						saveTimout = new Timer();
						saveTimout.schedule(new TimerTask() {
							@Override
							public void run() {
								// When the timer fires for a toggle row, this first branch runs:
								// the progress closes and an error toast shows, without reloading
								// the list.
								if (cancel() == false && toggleRow!= null) {
									resetProgressDialog();
									runOnUI(new Runnable() {
										public void run() {
											Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
										}
									});
								} else {
									if (cancel() == false && activeToggle) {
										resetProgressDialog();
										runOnUI(new Runnable() {
											public void run() {
												Toast.makeText(parent.getContext(), "Error has occurred, No changes has been made !", Toast.LENGTH_LONG).show();
											}
										});
									} else {
										if (cancel() == false && activeConfig) {
											resetProgressDialog();
											String devWarning = "Below values are not saved.\n";
											for (Map.Entry<Long, String> entry : sentCommandID.entrySet()) {
												devWarning = devWarning + entry.getValue() + ". \n";
											}
										}
									}
								}
							}
						}, 10000);
						if(action.equalsIgnoreCase("showDialogDelete"))
							deleteRow(toggleRow.toggle_id);
						else {
							// An add or edit is sent only while toggle mode is still on; the
							// config branch is reached only when it is off.
							if (activeToggle && toggleRow != null) {
								if (toggleRow.adding == true) {
									addRow(toggleRow);
								} else {
									editRow(toggleRow);
								}
							}else{
								if(activeConfig){
									for (Map.Entry<Integer, ConfigItem> entry : configRows.entrySet()) {
										if (entry.getValue().changed) {
											editConfig(entry.getValue());
										}
									}
								}
							}
						}
					parent.changeApplyButtonBackgroundOnChanges(true);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnSave.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnSave.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});

		btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
					dialog.dismiss();

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});
		if(action.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave!=null){


			btnNoSave.setOnTouchListener(new OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					if (event.getAction() == MotionEvent.ACTION_UP) {

						btnNoSave.setBackgroundResource(R.drawable.button_left_focus);
						dialog.dismiss();
						editDialog.dismiss();
						// Room and contact edits were written straight into the row. Discarding
						// reloads the toggles from the server so those edits are dropped.
						if(activeToggle && toggleRow != null && toggleRow.changed)
							requestToggleSettingFromServer(true);

					} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// ON BUTTON DOWN
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus_tra);


					} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						// ON BUTTON CANCEL EVENT
						btnNoSave.setBackgroundResource(R.drawable.button_left_focus);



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
	 * Shows the shared progress dialog with the given text. canceled and waiting are set at once
	 * on the calling thread, before the dialog is shown through runOnUI, so replies arriving in
	 * between are already gated.
	 */
	void showProgressDialog(final String dialogText){
		canceled = false;
		waiting = true;
		runOnUI(new Runnable() {
			public void run() {
				progressDialog.dismiss();
				ProgressBar pd = (ProgressBar) progressDialog.findViewById(R.id.progressBar2);
				TextView pt = (TextView) progressDialog.findViewById(R.id.textView2);
				pt.setText(dialogText);
				Button btnCancel = (Button) progressDialog.findViewById(R.id.btnCancel);
				btnCancel.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancelling only stops this client from reacting: canceled blocks later
						// UI updates and resetProgressDialog stops the timer, but a command
						// already sent is not withdrawn.
						canceled = true;
						resetProgressDialog();
						runOnUI(new Runnable() {
							public void run() {
								Toast.makeText(parent.getContext(), "Action canceled but Server may continue to finish the action.", Toast.LENGTH_LONG).show();
							}
						});
				    }
				});
				pd.setIndeterminate(true);
				pd.setProgress(50);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();
				progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			}
		});
	}
	/**
	 * Validates the config fields in order and writes each valid, changed value into configRows
	 * with changed set. It returns false at the first invalid field after marking it yellow; items
	 * checked before it keep their new values.
	 */
	boolean configTakeChanges(){
		txtAlarmTimeout.getBackground().setColorFilter(Color.TRANSPARENT,
				PorterDuff.Mode.SRC_ATOP);
		// Alarm timeout must parse as an integer from 1 to 60: "0" and "61" fail, "30" passes.
		// Each field's highlight is cleared before its check, so only the failing field stays
		// yellow.
		if(Tools.tryParseInt(txtAlarmTimeout.getText().toString())==false||Integer.parseInt(txtAlarmTimeout.getText().toString())<1||Integer.parseInt(txtAlarmTimeout.getText().toString())>60){
			runOnUI(new Runnable() {
				public void run() {
					Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),
							"Alarm timeout can be between 1 minute minimum and 60 minutes maximum.", Toast.LENGTH_LONG).show();
					txtAlarmTimeout.getBackground().setColorFilter(Color.YELLOW,
							PorterDuff.Mode.SRC_ATOP);
				}
			});
			return false;
		}
		// Values are compared as text ignoring case, so stored "30" and typed "30" count as
		// unchanged and are not sent, while "030" counts as a change.
		if(!configRows.get(6).value.toString().equalsIgnoreCase(txtAlarmTimeout.getText().toString())){
			configRows.get(6).value=txtAlarmTimeout.getText().toString();
			configRows.get(6).changed=true;
		}

		txtExitDelay.getBackground().setColorFilter(Color.TRANSPARENT,
				PorterDuff.Mode.SRC_ATOP);
		// Exit and entry delays share the 10 to 600 range: "5" fails, "600" passes.
		if(Tools.tryParseInt(txtExitDelay.getText().toString())==false||Integer.parseInt(txtExitDelay.getText().toString())<10||Integer.parseInt(txtExitDelay.getText().toString())>600){
			runOnUI(new Runnable() {
				public void run() {
					Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),
							"Exit delay can be between 10 seconds minimum and 600 seconds maximum.", Toast.LENGTH_LONG).show();
					txtExitDelay.getBackground().setColorFilter(Color.YELLOW,
							PorterDuff.Mode.SRC_ATOP);
				}
			});
			return false;
		}
		if(!configRows.get(7).value.toString().equalsIgnoreCase(txtExitDelay.getText().toString())){
			configRows.get(7).value=txtExitDelay.getText().toString();
			configRows.get(7).changed=true;
		}

		txtEntryDelay.getBackground().setColorFilter(Color.TRANSPARENT,
				PorterDuff.Mode.SRC_ATOP);
		if(Tools.tryParseInt(txtEntryDelay.getText().toString())==false||Integer.parseInt(txtEntryDelay.getText().toString())<10||Integer.parseInt(txtEntryDelay.getText().toString())>600){
			runOnUI(new Runnable() {
				public void run() {
					Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),
							"Entry delay can be between 10 seconds minimum and 600 seconds maximum.", Toast.LENGTH_LONG).show();
					txtEntryDelay.getBackground().setColorFilter(Color.YELLOW,
							PorterDuff.Mode.SRC_ATOP);
				}
			});
			return false;
		}
		if(!configRows.get(8).value.toString().equalsIgnoreCase(txtEntryDelay.getText().toString())){
			configRows.get(8).value=txtEntryDelay.getText().toString();
			configRows.get(8).changed=true;
		}
		// Choosing Disable stores id "-1" with the name "Disable"; nothing changes if the item
		// already holds "-1".
		if(spinNotifyFirstUser.getText().toString().equalsIgnoreCase("Disable")&&(!((ConfigSubItem)configRows.get(9).value).id.equalsIgnoreCase("-1"))){
			((ConfigSubItem)configRows.get(9).value).id="-1";
			((ConfigSubItem)configRows.get(9).value).name=spinNotifyFirstUser.getText().toString();
			configRows.get(9).changed=true;
		}
		if(spinNotifySecondUser.getText().toString().equalsIgnoreCase("Disable")&&(!((ConfigSubItem)configRows.get(10).value).id.equalsIgnoreCase("-1"))){
			((ConfigSubItem)configRows.get(10).value).id="-1";
			((ConfigSubItem)configRows.get(10).value).name=spinNotifySecondUser.getText().toString();
			configRows.get(10).changed=true;
		}
		// Users are matched by name ignoring case; a match whose user_id differs from the stored
		// id replaces id and name and marks the item changed. A name that matches no user and is
		// not Disable leaves the item as it was.
		for (final Map.Entry<Integer, UserRow> mapUser: ServerConnection.getInstance().cache.settingActivity.users.rows.entrySet()){
			if(spinNotifyFirstUser.getText().toString().equalsIgnoreCase(mapUser.getValue().user_name)&&!((ConfigSubItem)configRows.get(9).value).id.equalsIgnoreCase(String.valueOf(mapUser.getValue().user_id))){
				((ConfigSubItem)configRows.get(9).value).id=String.valueOf(mapUser.getValue().user_id);
				((ConfigSubItem)configRows.get(9).value).name=mapUser.getValue().user_name;
				configRows.get(9).changed=true;
			}
			if(spinNotifySecondUser.getText().toString().equalsIgnoreCase(mapUser.getValue().user_name)&&!((ConfigSubItem)configRows.get(10).value).id.equalsIgnoreCase(String.valueOf(mapUser.getValue().user_id))){
				((ConfigSubItem)configRows.get(10).value).id=String.valueOf(mapUser.getValue().user_id);
				((ConfigSubItem)configRows.get(10).value).name=mapUser.getValue().user_name;
				configRows.get(10).changed=true;
			}
		}


		txtIntruderSMS.getBackground().setColorFilter(Color.TRANSPARENT,
				PorterDuff.Mode.SRC_ATOP);
		// The SMS texts are checked by length only, 5 to 50 characters: "Alert" passes, "Help"
		// fails.
		if((txtIntruderSMS.getText().toString().length()<5||txtIntruderSMS.getText().toString().length()>50)){
			runOnUI(new Runnable() {
				public void run() {
					Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),
							"SMS prefix message can be between 5 character minimum and 50 character maximum.", Toast.LENGTH_LONG).show();
					txtIntruderSMS.getBackground().setColorFilter(Color.YELLOW,
							PorterDuff.Mode.SRC_ATOP);
				}
			});
			return false;
		}
		if(!configRows.get(11).value.toString().equalsIgnoreCase(txtIntruderSMS.getText().toString())){
			configRows.get(11).value=txtIntruderSMS.getText().toString();
			configRows.get(11).changed=true;
		}


		txtFireSMS.getBackground().setColorFilter(Color.TRANSPARENT,
				PorterDuff.Mode.SRC_ATOP);
		if ((txtFireSMS.getText().toString().length()<5||txtFireSMS.getText().toString().length()>50)){
			runOnUI(new Runnable() {
				public void run() {
					Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(),
							"SMS prefix message can be between 5 character minimum and 50 character maximum.", Toast.LENGTH_LONG).show();
					txtFireSMS.getBackground().setColorFilter(Color.YELLOW,
							PorterDuff.Mode.SRC_ATOP);
				}
			});
			return false;
		}
		if(!configRows.get(12).value.toString().equalsIgnoreCase(txtFireSMS.getText().toString())){
			configRows.get(12).value=txtFireSMS.getText().toString();
			configRows.get(12).changed=true;
		}
		return true;
	}

	/**
	 * Removes a room from the toggle's dialog list after confirmation. A room not yet flagged gets
	 * edit 3 and stays in toggle_rooms; only one already flagged is dropped from the list. Its
	 * name goes back into the room picker.
	 */
	void showDialogDeleteToggleRoom(final ToggleRoom tr, final ToggleRow tRow){
		final Button btnDelete, btnCancel;
		TextView txtQuestion;
		final Dialog deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_room_confirmation);
		txtQuestion = (TextView) deleteDialog.findViewById(R.id.txtQuestion);
		btnDelete	= (Button) deleteDialog.findViewById(R.id.btnDelete);
		btnCancel	= (Button) deleteDialog.findViewById(R.id.btnCancel);
		txtQuestion.setText("Are you sure you want to delete this room from this Toggle ?");
		btnDelete.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					btnDelete.setBackgroundResource(R.drawable.button_left_focus);
					tRow.scrollLayoutOfToggleRooms.removeView(tr.layoutOfToggleRow);

					if (tr.edit ==3)
						tRow.toggle_rooms.remove(tr);
					else
						tr.edit = 3;


					tRow.toggleRoomArrayAdapter.add(tr.room_name);
					tRow.toggleRoomArrayAdapter.notifyDataSetChanged();

					deleteDialog.dismiss();
					tRow.changed = true;
					parent.changeApplyButtonBackgroundOnChanges(tRow.changed);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnDelete.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnDelete.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});

		btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
					deleteDialog.dismiss();

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});

		deleteDialog.show();
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Zone counterpart of the toggle-room delete: the row view is removed and the room flagged
	 * with edit 3 or, if already flagged, dropped from zone_rooms.
	 */
	void showDialogDeleteRoom(final ZoneRoom sr, final ZoneRow zoneRow){
		final Button btnDelete, btnCancel;
		TextView txtQuestion;
		final Dialog deleteDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		deleteDialog.setContentView(R.layout.delete_room_confirmation);
		txtQuestion = (TextView) deleteDialog.findViewById(R.id.txtQuestion);
		btnDelete	= (Button) deleteDialog.findViewById(R.id.btnDelete);
		btnCancel	= (Button) deleteDialog.findViewById(R.id.btnCancel);
		txtQuestion.setText("Are you sure you want to delete this room from this zone ?");
		btnDelete.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					btnDelete.setBackgroundResource(R.drawable.button_left_focus);
					zoneRow.scrollLayoutOfZoneRooms.removeView(sr.layoutOfZoneRow);

					if (sr.edit ==3)
						zoneRow.zone_rooms.remove(sr);
					else
						sr.edit = 3;


					// Returning the name to the picker lets showSpinnerListDialog find the flagged
					// ZoneRoom by name and revive it with edit 0 instead of adding a duplicate.
					zoneRow.zoneRoomArrayAdapter.add(sr.room_name);
					zoneRow.zoneRoomArrayAdapter.notifyDataSetChanged();

					deleteDialog.dismiss();
					zoneRow.changed = true;
					parent.changeApplyButtonBackgroundOnChanges(zoneRow.changed);
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnDelete.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnDelete.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});

		btnCancel.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {

				if (event.getAction() == MotionEvent.ACTION_UP) {

					btnCancel.setBackgroundResource(R.drawable.button_left_focus);
					deleteDialog.dismiss();

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					// ON BUTTON DOWN
					btnCancel.setBackgroundResource(R.drawable.button_left_focus_tra);


				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// ON BUTTON CANCEL EVENT
					btnCancel.setBackgroundResource(R.drawable.button_left_focus);



				}
				return false;
			}
		});

		deleteDialog.show();
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	//endregion
	private void resetProgressDialog(){
		// Ends the current wait: waiting false makes later add, update and delete replies ignored,
		// the held timer is cancelled and purged, and both the progress dialog and any edit dialog
		// are dismissed. Every successful load path runs it, so a load also closes an edit dialog
		// left open.
		waiting = false;
		saveTimout.cancel();
		saveTimout.purge();
		progressDialog.dismiss();
		if(editDialog!=null)
			editDialog.dismiss();
	}


	/**
	 * Sends the whole ToggleRow as an update; the reply is handled by the add and update handler
	 * while in toggle mode.
	 */
	void editRow(ToggleRow currRow) {
		DatabaseAddUpdateCommand mC = new DatabaseAddUpdateCommand(Enums.TypeDB.update, ModuleDB.toggle, SubModuleDB.setting, currRow);
		ServerConnection.getInstance().send(mC.jsonCommand);
	}

	/**
	 * Sends the whole ToggleRow as an add; its success or failure toast comes from the same
	 * handler, followed by a toggle reload.
	 */
	void addRow(ToggleRow currRow) {
		DatabaseAddUpdateCommand mC = new DatabaseAddUpdateCommand(Enums.TypeDB.add, ModuleDB.toggle, SubModuleDB.setting, currRow);
		ServerConnection.getInstance().send(mC.jsonCommand);
	}

	/**
	 * Deletes by toggle_id, sent as text; the delete reply handler then shows the result and
	 * reloads the toggles.
	 */
	void deleteRow(int id) {
		DatabaseDeleteCommand mD = new DatabaseDeleteCommand(ModuleDB.toggle, SubModuleDB.setting, String.valueOf(id));
		ServerConnection.getInstance().send(mD.jsonCommand);
	}
	}
