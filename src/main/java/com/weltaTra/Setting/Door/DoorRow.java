package com.weltaTra.Setting.Door;

import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums.ModuleDB;
import com.weltaTra.Global.Enums.SubModuleDB;
import com.weltaTra.Global.Enums.TypeDB;
import com.weltaTra.Global.JsonCommandClasses.DatabaseAddUpdateCommand;
import com.weltaTra.Global.JsonCommandClasses.DatabaseDeleteCommand;
import com.weltaTra.Global.Tools;
import com.weltaTra.Setting.ControlModule;

import java.util.Map;

public class DoorRow
{
	int door_id;
	String door_name = "New Door";
	
	String control_module_name; // display value
	String control_module; // real value to save;
	
	String module_protocol; // not used in UI
	int hardware_module = 1;
	int hardware_port = 1;
	/**
	 * Default taken from txtDoorDelayInSec, read as seconds.
	 */
	int delay = 5;
	
	int door_sys_id; // local value
	transient boolean adding = false;
	transient boolean changed = false;
	
	//UI
	transient LinearLayout linearLayoutSingleRow;
	
	transient ImageButton btnDoorEditButton, btnDoorDeleteButton, btnConfirm, btnCancel;
	
	transient TextView txtDoorName, txtDoorNameTitle, spinDoorControlModule, spinDoorHWModule, spinDoorHWPort;
	
	transient EditText txtDoorNameEdit, txtDoorDelayInSec;	
	
	/**
	 * doors.controlModules must hold at least one entry, or next() throws NoSuchElementException.
	 * The first entry's name becomes the default.
	 */
	DoorRow()
	{
		control_module_name = ServerConnection.getInstance().cache.settingActivity.doors.controlModules.entrySet().iterator().next().getValue().control_module_name;
	}
	
	boolean takeChangesAndSave()
	{
		// The delay is typed, so text that is not a whole number is refused before any field is written.
		if (!Tools.tryParseInt(txtDoorDelayInSec.getText().toString()))
		{
			Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "Delay must be a number.", Toast.LENGTH_LONG).show();
			return false;
		}
		door_name = txtDoorNameEdit.getText().toString();
		control_module_name = spinDoorControlModule.getText().toString();
		
		// Prefers an exact name match, else takes the first match ignoring case. With no match, control_module
		// keeps its previous value, which is null on a new row.
		boolean foundIgnoreCase = false;
		for (Map.Entry<String, ControlModule> cmodule : ServerConnection.getInstance().cache.settingActivity.doors.controlModules.entrySet())
		{
			if(control_module_name.equals(cmodule.getValue().control_module_name))
			{
				this.control_module = cmodule.getValue().control_module;
				break;
			}
			if(!foundIgnoreCase && control_module_name.equalsIgnoreCase(cmodule.getValue().control_module_name))
			{
				this.control_module = cmodule.getValue().control_module;
				foundIgnoreCase = true;
			}
		}
		
		// The module and port come from lists of numbers; the delay was checked above.
		hardware_module = Integer.parseInt(spinDoorHWModule.getText().toString());
		hardware_port = Integer.parseInt(spinDoorHWPort.getText().toString());
		delay = Integer.parseInt(txtDoorDelayInSec.getText().toString());
		return true;
	}
	
	void editRow()
	{
		DatabaseAddUpdateCommand command = new DatabaseAddUpdateCommand(TypeDB.update, ModuleDB.door, SubModuleDB.setting, this);
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	void addRow()
	{
		DatabaseAddUpdateCommand command = new DatabaseAddUpdateCommand(TypeDB.add, ModuleDB.door, SubModuleDB.setting, this);
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
	void deleteRow()
	{
		DatabaseDeleteCommand command = new DatabaseDeleteCommand(ModuleDB.door, SubModuleDB.setting, String.valueOf(door_id));
		ServerConnection.getInstance().send(command.jsonCommand);
	}
	
}
