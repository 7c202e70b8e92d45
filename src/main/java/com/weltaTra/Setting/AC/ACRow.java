/*
 * One air-conditioning zone on the settings screen: stored zone data, its list of control units
 * and the views that edit it. addUnitControl turns a JSON array into child ControlRow objects.
 * takeChangesAndSave copies the edit fields into the stored fields once valid() accepts them.
 * valid() requires a numeric AC ID that no other zone in settingActivity.acs.rows already uses.
 * addRow, editRow and deleteRow send database commands for this zone through the ServerConnection
 * singleton; the transient fields hold views and edit state rather than zone data.
 */
package com.weltaTra.Setting.AC;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.SettingActivity;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACRow
{
	public int zone_id;
	public String zone_name = "New Thermostat";
	public int zone_sys_id  = 1;
	int zone_thermostat_module_id;
	String zone_thermostat_module_name;
	/**
	 * The zone's control units; filled by addUnitControl and extended by ControlRow when a newly
	 * added unit is first saved.
	 */
	LinkedList<ControlRow> unit_control= new LinkedList<ControlRow>();
	
	transient TextView acZoneID;
	transient TextView acZoneName;	
	transient TextView txtZoneNameTitle;
	transient TextView txtThermostat;
	
	transient EditText txtZoneID;
	transient EditText txtZoneName;
		
	transient ImageButton btnAddControlUnit;
	transient ImageButton btnEditACZone;
	transient ImageButton btnDeleteACZone;
	transient ImageButton btnConfirm;
	transient ImageButton btnCancel;
	
	transient LinearLayout linearLayoutSingleRow;
	transient LinearLayout scrollLayoutOfControlUnits;
	
	/**
	 * adding marks a zone still being created; changed is also set by any child ControlRow whose
	 * popup text changes.
	 */
	transient boolean adding = false;
	transient boolean changed = false;
	
	transient int spinner_position;
	transient ControlRow currentControlRow;
	
	/**
	 * Appends to unit_control without clearing it, so calling it twice for the same data lists
	 * each unit twice. A missing or mistyped key throws JSONException, which ends the loop; rows
	 * added before that entry stay in the list.
	 */
	void addUnitControl(JSONArray response)
	{		
		try
		{
			for (int i = 0; i < response.length(); i++)							
			{ 
				/* one control row per JSON entry */
				JSONObject ob = response.optJSONObject(i);
				ControlRow addRow = new ControlRow(this);
				addRow.unit_control_id = ob.getInt("unit_control_id");
				addRow.unit_control_module_type  = ob.getString("unit_control_module_type");				
				addRow.unit_control_module_id    = ob.getInt("unit_control_module_id");
				addRow.unit_control_module_name  = ob.getString("unit_control_module_name");
				
				unit_control.add(addRow);				
			}	
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}			
	}
	
	/**
	 * Returns false and leaves every field untouched when valid() rejects the input. Otherwise it
	 * copies the name, AC ID and thermostat text into the stored fields; it only updates this
	 * object and sends nothing to the server.
	 */
	boolean takeChangesAndSave()
	{
		if(valid())
		{		
			zone_name = txtZoneName.getText().toString();
			// Parsed only after valid() has passed the same text through Tools.tryParseInt.
			zone_sys_id       = Integer.parseInt(txtZoneID.getText().toString());
			zone_thermostat_module_name = txtThermostat.getText().toString();
			
			// The thermostat id is found by the displayed module name, so the text must exactly
			// match a key of acs.modules.
			zone_thermostat_module_id = ServerConnection.getInstance().cache.settingActivity.acs.modules.get(zone_thermostat_module_name).control_module_id;
			
			return true;
		}
		else
		{
			return false;
		}
 	}
	
	/**
	 * editRow and addRow build the same command from this whole object and differ only in
	 * TypeDB.update versus TypeDB.add.
	 */
	void editRow()
	{
		JsonCommandClasses.DatabaseAddUpdateCommand  databaseUpdateCommand = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.update,Enums.ModuleDB.zone, Enums.SubModuleDB.setting, this);
		ServerConnection.getInstance().send(databaseUpdateCommand.jsonCommand);
	}
	void addRow()
	{
		JsonCommandClasses.DatabaseAddUpdateCommand  databaseAddCommand = new JsonCommandClasses.DatabaseAddUpdateCommand(Enums.TypeDB.add,Enums.ModuleDB.zone, Enums.SubModuleDB.setting, this);
		ServerConnection.getInstance().send(databaseAddCommand.jsonCommand);
	}
	void deleteRow()
	{	   
			// A delete names the zone only by zone_id, sent as a string.
			JsonCommandClasses.DatabaseDeleteCommand databaseDeleteCommand = new JsonCommandClasses.DatabaseDeleteCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.setting, String.valueOf(zone_id));
			ServerConnection.getInstance().send(databaseDeleteCommand.jsonCommand);
	}
	
	boolean valid()
	{
		// Clears any earlier yellow highlight first, so a field that now passes no longer looks
		// wrong.
		txtZoneID.getBackground().setColorFilter(Color.TRANSPARENT, PorterDuff.Mode.SRC_ATOP);

		// Empty or non-numeric text is rejected with a warning and a yellow highlight.
		if(!Tools.tryParseInt(txtZoneID.getText().toString()))
		{
			SettingActivity.runOnUI(new Runnable() 
			{
				public void run() 
				{
					Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "AC ID Number must be a number.", Toast.LENGTH_LONG).show();
					txtZoneID.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
				}
			});
			return false;
		}
		int zone = Integer.parseInt(txtZoneID.getText().toString());
		// A conflict needs a different zone (another zone_id) with the same zone_sys_id. Example:
		// editing zone 3 with text "7" fails if zone 5 has AC ID 7, while zone 3's own entry is
		// skipped even if it already holds 7.
		for (Map.Entry<Integer, ACRow> entry : ServerConnection.getInstance().cache.settingActivity.acs.rows.entrySet())
		{
			if(entry.getValue().zone_id != zone_id && entry.getValue().zone_sys_id == zone )
		    {
				// Copied into final locals so the Runnable posted to the UI thread can read them.
				final String dup =entry.getValue().zone_name;
		    	final String dupID = zone + "";
		    	final String toastMessage = "Air Condition '" + dup + "' has the same AC ID Number '" + dupID + "' .";
	       		SettingActivity.runOnUI(new Runnable() 
	       		{
	       			public void run() 
	       			{				
	       				Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), toastMessage, Toast.LENGTH_LONG).show();
	       				txtZoneID.getBackground().setColorFilter(Color.YELLOW, PorterDuff.Mode.SRC_ATOP);
	       			}
	       		});

		    	return false;
		    }
		}
		return true;
	}
}
