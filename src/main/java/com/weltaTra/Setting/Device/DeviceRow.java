/*
 * Holds one device's settings together with the widgets of its editor row, and talks to the server
 * by sending database commands through the shared ServerConnection. loadManufacturer and
 * loadCodeset ask for lists filtered by the current type, protocol and, for code sets, brand;
 * addManufacturer rebuilds the manufacturer map from a JSON reply array. takeChangesAndSave copies
 * the editor widgets into the fields, and addRow or editRow then send the row object itself, so
 * they carry whatever the fields hold at that moment. Widget and working fields are marked
 * transient, which keeps them out of Java serialization of the row.
 */
package com.weltaTra.Setting.Device;

import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums.ModuleDB;
import com.weltaTra.Global.Enums.SubModuleDB;
import com.weltaTra.Global.Enums.TypeDB;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseGetCommand;
import com.weltaTra.Global.Tools;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRow
{
	// device information
	public String device_serial_id;
	public String device_name = "New Device";
	public String control_module_name; // UI set
	public String control_module; // process setting
	public String module_protocol;
	public String device_type;
	public int hardware_module = 1;
	public int hardware_port = 1;
	public String device_brand;
	public int codeset;
	public int device_id; // database device_id
	// temp var
	public int device_sys_id;
	transient public boolean adding = false;
	transient public boolean changed = false;
	
	
	// inner object device information
	transient LinkedHashMap<String,Manufacturer> manufacturers = new LinkedHashMap<>(); // ui values
	
	// UI
	transient LinearLayout linearLayoutSingleRow, layoutOfDeviceType, layoutOfDeviceName, 
		layoutOfHardwareModule, layoutOfHardwarePort, layoutOfCodeSet, 
		layoutOfSerialNumber, layoutOfManufacturer, layoutOfControlProtocol, 
		layoutOfControlModule, layoutOfSourceTypes, layoutOfZoneNames, layoutOfCodeSetButton;
	
	transient ImageButton btnEditDevice, btnDeleteDevice, btnIMG_Source3, btnIMG_Source4, 
		btnIMG_Source5, btnIMG_Source6, btnUp, btnDown, btnBack, btnCancel, btnConfirm, btnConfirmNext;
	
	transient TextView txtDeviceName, txtDeviceType, spinDeviceType, spinHardwareModule, spinHardwarePort, 
		spinManufacturer, spinControlProtocol, spinControlModule, txtDeviceNameTitle, txtCurrent_Total,
		spinSource3, spinSource4, spinSource5, spinSource6, spinCodeSet;
	
	transient EditText txtDeviceNameDialog, txtSerialNumber, txtZone1, txtZone2, txtZone3, txtZone4, txtZone5, txtZone6, txtCodeset;
	
	transient ArrayAdapter<String> controlModuleArrayAdapter, typesArrayAdapter, controlProtocolArrayAdapter, 
		manufacturerArrayAdapter, typeKeyArrayAdapter, numericArrayAdapter, codesetArrayAdapter, nilesSourceArrayAdapter;
	
	transient Button btnZoneNames, btnCancelCodeSet, btnConfirmCodeSet, btnTestCodeSet, btnTryAgain, btnNext, btnSourceTypes;
	
	transient int currentStep, codeSetElevator;
	
	transient ViewSwitcher viewSwitcher;
	
	// zone names
	int source_img3, source_img4, source_img5, source_img6;
	String zone_name1, zone_name2, zone_name3, zone_name4, zone_name5, zone_name6;
	
	/**
	 * Sets the defaults a new row shows: six zones named "Zone 1" to "Zone 6" and source images 3
	 * to 6 at 0; the flag and hardware values repeat the field initialisers.
	 */
	public DeviceRow()
	{	
		adding = false;
		changed = false;
		
		hardware_module = 1;
		hardware_port = 1;
		source_img3 = 0;
		source_img4 = 0;
		source_img5 = 0;
		source_img6 = 0;
		zone_name1 = "Zone 1";
		zone_name2 = "Zone 2";
		zone_name3 = "Zone 3";
		zone_name4 = "Zone 4";
		zone_name5 = "Zone 5";
		zone_name6 = "Zone 6";
	}
	
	/**
	 * Rebuilds the manufacturer map from the reply array, keyed by each object's "manufacturer"
	 * string, in array order.
	 */
	void addManufacturer(JSONArray jsonManArray)
	{
		try 
		{		
			// Clearing first means the map holds only the latest reply, not a merge with earlier
			// ones.
			manufacturers.clear();
			
			for (int i = 0; i < jsonManArray.length(); i++) 
		    {
		        JSONObject obj = jsonManArray.optJSONObject(i);
		                 
		        Manufacturer manufacturerItem = new Manufacturer();
		        manufacturerItem.manufacturer = obj.getString("manufacturer"); 
		        
		        // A repeated name replaces the earlier entry's value but keeps its first position
		        // in the LinkedHashMap.
		        manufacturers.put(manufacturerItem.manufacturer, manufacturerItem);
		    }
		   
		} 
		catch (JSONException e) 
		{
		    // A missing "manufacturer" key ends the loop here; entries read before it stay in the
		    // map.
		    e.printStackTrace();
		}
	}
	
	void loadManufacturer()
	{
		// Sends the request only; nothing here waits for or reads the reply, and
		// requestValue.manufacturer is left null.
		RequestValue requestValue = new RequestValue();
		requestValue.type_name = device_type;
		requestValue.moduleProtocol = module_protocol;
		
		DatabaseGetCommand command = new DatabaseGetCommand(ModuleDB.device, SubModuleDB.manufacturer, requestValue);
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	void loadCodeset()
	{
		RequestValue requestValue = new RequestValue();
		requestValue.type_name = device_type;
		requestValue.moduleProtocol = module_protocol;
		// Unlike loadManufacturer, the code set query also names the chosen brand, so device_brand
		// should be set before this runs.
		requestValue.manufacturer = this.device_brand;
		
		DatabaseGetCommand command = new DatabaseGetCommand(ModuleDB.device, SubModuleDB.codesets, requestValue);
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	boolean takeChangesAndSave()
	{
		// When valid() refuses, no field is written and the caller gets false.
		if(!valid())
			return false;
		
		device_name = txtDeviceNameDialog.getText().toString();
		// typesArrayAdapter and typeKeyArrayAdapter are parallel lists: the shown display text
		// gives a position, and the key at that position becomes device_type. For example,
		// displays ["TV", "Audio"] with keys ["tv", "audio"] and "Audio" shown give position 1 and
		// device_type "audio". The shown text must be in typesArrayAdapter.
		device_type = typeKeyArrayAdapter.getItem(typesArrayAdapter.getPosition(spinDeviceType.getText().toString()));
		control_module_name = spinControlModule.getText().toString();
		// Resolves the stored module value from the chosen name through the cached type map, so it
		// depends on device_type being set just above, and both that type and the shown module
		// name must be keys there.
		control_module = ServerConnection.getInstance().cache.settingActivity.devices.types.get(device_type).controlModules.get(control_module_name).control_module;
		module_protocol = spinControlProtocol.getText().toString();
		device_brand = spinManufacturer.getText().toString();
		
		// The module and port come from the lists "1" to "5". The code set list may be empty,
		// which leaves no number in its field; the code set is then kept as it was.
		hardware_module = Integer.parseInt(spinHardwareModule.getText().toString());
		hardware_port = Integer.parseInt(spinHardwarePort.getText().toString());
		device_serial_id = txtSerialNumber.getText().toString();
		if (Tools.tryParseInt(spinCodeSet.getText().toString()))
			codeset = Integer.parseInt(spinCodeSet.getText().toString());
		
		return true;
	}
	
	void editRow()
	{
		// Sends this object with TypeDB.update; addRow differs only in using TypeDB.add.
		DatabaseAddUpdateCommand command = new DatabaseAddUpdateCommand(TypeDB.update, ModuleDB.device, SubModuleDB.setting, this);
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	void addRow()
	{
		DatabaseAddUpdateCommand command = new DatabaseAddUpdateCommand(TypeDB.add, ModuleDB.device, SubModuleDB.setting, this);
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	void deleteRow()
	{
		// Only device_id, as text, identifies the row to delete; no other field is sent.
		DatabaseDeleteCommand command = new DatabaseDeleteCommand(ModuleDB.device, SubModuleDB.setting, String.valueOf(device_id));
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	boolean valid()
	{
		return true;
	}
}
