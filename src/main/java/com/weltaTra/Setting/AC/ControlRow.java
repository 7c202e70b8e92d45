/*
 * One control unit of an AC zone together with its edit popup. The constructor ties the row to its
 * parent ACRow and creates module and device name adapters. showDialogEditControl builds the
 * popup, fills those adapters from acs.modules and acs.devices and wires two pickers; text
 * watchers then mark both this row and the parent as changed. Confirm and cancel open a
 * confirmation dialog through setupDialog, whose Save runs valid(). For a new row it then adds the
 * row to the parent and to the AC view, and it copies type, name and id from the chosen entry. The
 * type is stored as "module" or "device" and shown as "Module" or "Infrared".
 */
package com.weltaTra.Setting.AC;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Setting.Device.DeviceRow;
import com.weltaTra.Setting.Module.ModuleRow;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.Iterator;
import java.util.Map;

public class ControlRow
{
	int unit_control_id;
	int unit_control_module_id;
	/**
	 * Stored form "module" or "device"; the popup shows these as "Module" and "Infrared".
	 */
	String unit_control_module_type;
	String unit_control_module_name;
	/**
	 * Save state: 0 is untouched, 1 means an existing row was saved, 2 means the row was added.
	 * Only 0 is promoted to 1, so an added row keeps 2 on later saves.
	 */
	int edit=0;

	transient TextView txtControlUnitName;
	transient TextView txtControlTypeRow;
	transient TextView txtControlType;
	transient TextView txtControlUnits;
	
	transient LinearLayout linearLayoutOfControlUnit;
	
	transient ImageButton btnEditControlRow;
	transient ImageButton btnDeleteControlRow;
	
	transient ImageButton btnAddNewType;
	transient ImageButton btnConfirm;
	transient ImageButton btnCancel;
		
	transient Dialog editDialog;
	
	transient ArrayAdapter<String> moduleArrayAdapter;
	transient ArrayAdapter<String> deviceArrayAdapter;
	
	/**
	 * adding marks a row not yet in parentAC.unit_control; the first successful save inserts it
	 * and clears the flag.
	 */
	transient boolean adding = false;
	transient boolean changed = false;
	
	transient ACRow parentAC;
	
	/**
	 * Both adapters use settingActivity's context, so cache.settingActivity must be set before any
	 * row is built, including rows built by ACRow.addUnitControl.
	 */
	public ControlRow(ACRow parent)
	{
		parentAC = parent;
		moduleArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(), R.layout.custom_textview);
		deviceArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(), R.layout.custom_textview);
	}
	
	void showDialogEditControl()
	{
		// A second tap while the popup is open returns here instead of stacking another dialog.
		if (editDialog != null && editDialog.isShowing())
			return;

		editDialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
		editDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		editDialog.setContentView(R.layout.settings_single_control_unit_popup);
		
		// The view fields are fetched again for every new popup, so they always point at the
		// latest dialog's views.
		btnConfirm = (ImageButton) editDialog.findViewById(R.id.btnConfirm);
		btnCancel = (ImageButton) editDialog.findViewById(R.id.btnCancel);
		btnAddNewType = (ImageButton) editDialog.findViewById(R.id.btnAddNewType);
		
		txtControlType = (TextView) editDialog.findViewById(R.id.txtControllerType);
		txtControlUnits = (TextView) editDialog.findViewById(R.id.txtControlUnits);
		
		// A stored type other than "module" or "device" leaves the layout's own text in the type
		// field.
		if(unit_control_module_type.equals("device"))
		{
			txtControlType.setText("Infrared");
		}
		else if(unit_control_module_type.equals("module"))
		{
			txtControlType.setText("Module");
		}
		txtControlUnits.setText(unit_control_module_name);
		
		// Filled after the type and unit text are set, because both fill methods read those fields
		// to decide whether to preselect a first entry.
		fillModuleArrayAdapter();
		fillDeviceArrayAdapter();
		
		// The unit picker lists module names or device names according to the current type label.
		// With any other label no adapter is set and the list stays empty; choosing an item
		// rewrites the unit text, which the watcher counts as a change.
		txtControlUnits.setOnClickListener(new View.OnClickListener() 
    	{    		
			public void onClick(View v)
			{	
		        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.setting_list_menu);
					
				TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
				final ListView listView = (ListView)dialog.findViewById(R.id.listview);
				
				txtTitle.setText("Controller Type");
				
				if(txtControlType.getText().toString().equalsIgnoreCase("Module"))
				{	    			
					listView.setAdapter(moduleArrayAdapter);
				}
				else if(txtControlType.getText().toString().equalsIgnoreCase("Infrared"))
				{	    			
					listView.setAdapter(deviceArrayAdapter);
				}
				
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
                    public void onItemClick(AdapterView<?> parent,final View view, int position, long id) 
                    {   
                    	txtControlUnits.setText(listView.getItemAtPosition(position).toString());
                    	                    	
                    	dialog.dismiss();                    		                                                
					}
                
				});
				
				dialog.show();
				// A transparent window background, so only the layout's own background shows.
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		 });
		
		// Fixed choices for the type picker, built once per popup and shared by every tap on the
		// type field.
		ArrayAdapter<String> controlTypArrayAdapter = new ArrayAdapter<String>(ServerConnection.getInstance().cache.settingActivity.getContext(),R.layout.custom_textview);
		controlTypArrayAdapter.add("Module");
		controlTypArrayAdapter.add("Infrared");
		
		txtControlType.setOnClickListener(new View.OnClickListener() 
	   	{    		
			public void onClick(View v)
			{	
		        final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.setting_list_menu);									
				
				TextView txtTitle = (TextView)dialog.findViewById(R.id.txtTitle);
				final ListView listView = (ListView)dialog.findViewById(R.id.listview);
				
				txtTitle.setText("Controller Type");
								
				listView.setAdapter(controlTypArrayAdapter);
												    
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
                    public void onItemClick(AdapterView<?> parent,final View view, int position, long id) 
                    {   
                    	txtControlType.setText(listView.getItemAtPosition(position).toString());
                    	
                    	// Switching type also replaces the unit text, because a name from the old
                    	// list is not valid in the new one.
                    	if(listView.getItemAtPosition(position).toString().equalsIgnoreCase("Module"))
                    	{
                    		if(ServerConnection.getInstance().cache.settingActivity.acs.modules.size() > 0)
                    		{
	                		// Takes whichever key the modules map's iterator yields first as the
	                		// default unit.
	                		Iterator iterator = ServerConnection.getInstance().cache.settingActivity.acs.modules.keySet().iterator();
	                		String key = (String) iterator.next();
	                		ACControlModule ac = ServerConnection.getInstance().cache.settingActivity.acs.modules.get(key);
	                		txtControlUnits.setText(ac.control_module_name);
                    		}
                    		else
                    		{
                    			// With no modules the unit text is cleared, so valid() will refuse
                    			// a save until one is added.
                    			txtControlUnits.setText("");
                    			Toast.makeText(parent.getContext(), "No AC modules found please add first." , Toast.LENGTH_LONG ).show();
                    		}
                    	}
                    	else if(listView.getItemAtPosition(position).toString().equalsIgnoreCase("Infrared"))
                    	{
                    		// Same default-or-clear handling as the Module branch, using
                    		// acs.devices.
                    		if(ServerConnection.getInstance().cache.settingActivity.acs.devices.size() > 0)
                    		{
    	                		Iterator iterator = ServerConnection.getInstance().cache.settingActivity.acs.devices.keySet().iterator();
    	                		String key = (String) iterator.next();
    	                		ACControlModule ac = ServerConnection.getInstance().cache.settingActivity.acs.devices.get(key);
    	                		txtControlUnits.setText(ac.control_module_name);
                    		}
                    		else
                    		{
                    			txtControlUnits.setText("");
                    			Toast.makeText(parent.getContext(), "No AC devices found please add first." , Toast.LENGTH_LONG ).show();
                    		}
                    	}
                    	                    	
                    	dialog.dismiss();                    		                                                
					}
                
				});
				
				dialog.show();
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		 });
        
	    // Watchers are registered only after the initial text and default fills, so opening the
	    // popup does not count as a change; later picker choices do.
	    txtControlType.addTextChangedListener(new TextWatcher()
	    {
            public void afterTextChanged(Editable s) 
            {
            	changed = true;
            	parentAC.changed = true;
            }

            public void beforeTextChanged(CharSequence s, int start,int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) 
            { 
            	
    		}
		});
	    
	    txtControlUnits.addTextChangedListener(new TextWatcher()
	    {
            public void afterTextChanged(Editable s) 
            {
            	changed = true;
            	parentAC.changed = true;
    		}

            public void beforeTextChanged(CharSequence s, int start,int count, int after)
            {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) 
            { 
            	
    		}
		});
	    
	    // Touch handling swaps the background for a pressed look on down, up and cancel; only the
	    // up event opens the add-module or add-device editor that matches the type label.
	    // Returning false lets the event continue to the view's normal handling.
	    btnAddNewType.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP) 
				{
					btnAddNewType.setBackgroundResource(R.drawable.spinner_arrow_forward_focus);
					
					if(txtControlType.getText().toString().equalsIgnoreCase("Module"))
					{
						addNewModule();
					}
					else if(txtControlType.getText().toString().equalsIgnoreCase("Infrared"))
					{	    			
						addNewDevice();
					}
					
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{	    		    			
					btnAddNewType.setBackgroundResource(R.drawable.spinner_arrow_forward_no_focus);											
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL) 
				{
					btnAddNewType.setBackgroundResource(R.drawable.spinner_arrow_forward_focus);											
				}
				
				return false;
			}
		});
	  	   	  	
	 	  // An unchanged popup closes at once; otherwise the user must confirm the save first.
	 	  btnConfirm.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP) 
				{
					btnConfirm.setBackgroundResource(R.drawable.save);
					if(changed)
					{
						showDialogOnSaveChanges();
					}
					else
					{
						editDialog.dismiss();
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{	    		    			
					btnConfirm.setBackgroundResource(R.drawable.save_tra);											
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL) 
				{
					btnConfirm.setBackgroundResource(R.drawable.save);											
				}
				
				return false;
			}
		});
	    	    
	 	  // An unchanged popup closes at once; otherwise a dialog offers Save, No Save or Cancel.
	 	  btnCancel.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				if(event.getAction() == MotionEvent.ACTION_UP) 
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);
					if(changed)
					{
						showDialogOnCancelChanges();
					}
					else
					{
						editDialog.dismiss();
					}
				}
				else if(event.getAction() == MotionEvent.ACTION_DOWN) 
				{	    		    			
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog_tra);											
				}
				else if(event.getAction() == MotionEvent.ACTION_CANCEL) 
				{
					btnCancel.setBackgroundResource(R.drawable.cancel_alert_dialog);											
				}
				
				return false;
			}
		});
	  	  	  
	 	  editDialog.show();
	 	  // Touching outside does not close the popup, so it is left only through its buttons.
	 	  editDialog.setCanceledOnTouchOutside(false);
      	  editDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	/**
	 * Rebuilds the module list from the current acs.modules names on each call. When the type is
	 * Module and no unit is chosen, the first listed name becomes the unit; an empty map leaves
	 * the field blank.
	 */
	void fillModuleArrayAdapter()
	{
		 moduleArrayAdapter.clear();
		 for (Map.Entry<String, ACControlModule> entry : ServerConnection.getInstance().cache.settingActivity.acs.modules.entrySet())
		 {
			 ACControlModule zone = entry.getValue();
			 moduleArrayAdapter.add(zone.control_module_name); 
		 }
		 moduleArrayAdapter.notifyDataSetChanged();	
		 
		 			 			
		 if(txtControlType.getText().toString().equalsIgnoreCase("Module"))
		 {
			 if(txtControlUnits.getText().toString().equalsIgnoreCase(""))
			 {
				 if(moduleArrayAdapter.getCount() > 0)
				 {
					 txtControlUnits.setText(moduleArrayAdapter.getItem(0));
				 }
			 }
		 }
	}
	
	/**
	 * Device counterpart of fillModuleArrayAdapter, drawing names from acs.devices and
	 * preselecting only when the type is Infrared.
	 */
	void fillDeviceArrayAdapter()
	{
		deviceArrayAdapter.clear();
		 for (Map.Entry<String, ACControlModule> entry : ServerConnection.getInstance().cache.settingActivity.acs.devices.entrySet())
		 {
			 ACControlModule zone = entry.getValue();
			 deviceArrayAdapter.add(zone.control_module_name); 
		 }
		 deviceArrayAdapter.notifyDataSetChanged();	
		 
		 			 			
		 if(txtControlType.getText().toString().equalsIgnoreCase("Infrared"))
		 {
			 if(txtControlUnits.getText().toString().equalsIgnoreCase(""))
			 {
				 if(deviceArrayAdapter.getCount() > 0)
				 {
					 txtControlUnits.setText(deviceArrayAdapter.getItem(0));
				 }
			 }
		 }
	}
	
	/**
	 * Uses the cancel layout, the only one of the two that setupDialog searches for a No Save
	 * button.
	 */
	void showDialogOnCancelChanges()
	{			
		final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
 	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 	    dialog.setContentView(R.layout.save_cancel_confitmation);
 	    setupDialog("showDialogOnCancelChanges",dialog);
	}
	
	/**
	 * Uses the save layout, which has only Save and Cancel buttons.
	 */
	void showDialogOnSaveChanges()
	{	
		final Dialog dialog = new Dialog(ServerConnection.getInstance().cache.settingActivity.getContext());
 	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
 	    dialog.setContentView(R.layout.save_add_edit_confirmation);
 	    setupDialog("showDialogOnSaveChanges",dialog);		
	}
	
	/**
	 * fromThis picks the layout's button set by matching the calling method's name. Save validates
	 * and applies the popup; Cancel closes only the confirmation; No Save closes both dialogs.
	 */
	void setupDialog(String fromThis,final Dialog dialog)
	{
	    Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
		final Button btnNoSave = fromThis.equalsIgnoreCase("showDialogOnCancelChanges") ? (Button)dialog.findViewById(R.id.btnNoSave) : null;
		Button btnSave = (Button)dialog.findViewById(R.id.btnSave);
		
		final  ControlRow newControlRow = this;
		
		btnSave.setOnClickListener(new View.OnClickListener() 
    	{    		
			public void onClick(View v)
			{	
				// The confirmation closes before validation, so a failed check leaves the edit
				// popup open with the offending field highlighted.
				dialog.dismiss();
				
				if(valid())
				{
					// A new row joins the parent's list and the AC view only on its first
					// successful save, so cancelling an add leaves the parent untouched.
					if(adding)
					{
						edit = 2;
						 
						parentAC.unit_control.add(newControlRow);
						ServerConnection.getInstance().cache.settingActivity.acs.insertControlUnitRowToAC(newControlRow,parentAC);
						adding = false;
					}
					
					if(txtControlType.getText().toString().equalsIgnoreCase("Module"))
    				{
    					unit_control_module_type = "module";
						unit_control_module_name=txtControlUnits.getText().toString();
						// The id is looked up by the chosen name, so that name must be a key of
						// acs.modules; the Infrared branch does the same with acs.devices.
						unit_control_module_id = 
								ServerConnection.getInstance().cache.settingActivity.acs.modules.get(unit_control_module_name).control_module_id;
    				}
    				else if(txtControlType.getText().toString().equalsIgnoreCase("Infrared"))
    				{
    					unit_control_module_type = "device";
    					unit_control_module_name=txtControlUnits.getText().toString();
    					unit_control_module_id = ServerConnection.getInstance().cache.settingActivity.acs.devices.get(unit_control_module_name).control_module_id;
    				}

					// Turns the stored type back into its label for the row's summary, for example
					// "Type: Infrared" for "device".
					String unityType="";
					if(unit_control_module_type.equals("device"))
					{
						unityType = "Infrared";
					}
					else if(unit_control_module_type.equals("module"))
					{
						unityType = "Module";
					}					
					txtControlTypeRow.setText("Type: " + unityType);
					txtControlUnitName.setText(String.valueOf(unit_control_module_name));
					// Example: a loaded row starts at 0 and becomes 1 here, while a row added in
					// this save already holds 2 and keeps it.
					if(edit == 0)
					{
						edit = 1;
					}
					editDialog.dismiss();		
				}
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() 
	    {    		
	    	public void onClick(View v) 
	    	{
	    		dialog.dismiss();
	    	}
	    });    
		// No Save closes both dialogs without copying anything into the stored fields; the changed
		// flags stay set.
		if(fromThis.equalsIgnoreCase("showDialogOnCancelChanges") && btnNoSave != null)
		{
			btnNoSave.setOnClickListener(new View.OnClickListener() 
			{	    		
				public void onClick(View v) 
				{
					dialog.dismiss();
					editDialog.dismiss();
				}
			});
		}	
		
		dialog.show();
		dialog.setCanceledOnTouchOutside(false);
      	dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	boolean valid()
	{
		// Resets both highlights first, so only the field that fails this check is shown in
		// yellow.
		txtControlType.setTextColor(Color.WHITE);
		txtControlUnits.setTextColor(Color.WHITE);
 		
		String name = txtControlUnits.getText().toString();
		// type stays empty for an unknown label, and the single-module rule below can then never
		// fire.
		String type = "";
		
		if(txtControlType.getText().toString().equalsIgnoreCase("Module"))
		{
			type = "module";
		}
		else if(txtControlType.getText().toString().equalsIgnoreCase("Infrared"))
		{
			type = "device";
		}
		
		// A blank unit is refused before the duplicate checks run.
		if(txtControlUnits.getText().toString().equalsIgnoreCase(""))
		{
     		SettingActivity.runOnUI(new Runnable() 
       		{
       			public void run() 
       			{				
	 	            Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), "You need to select Control Unit.", Toast.LENGTH_LONG).show();
	 	            txtControlUnits.setTextColor(Color.YELLOW);
       			}
       		});
	 	   return false;
		}
		
		// The Module rule skips the row with the same unit_control_id, while the name rule
		// compares against every other row in the list. Example: a zone already holds a module row with
		// id 5; a new row (id 0) typed Module fails the first test.
		for (ControlRow control : parentAC.unit_control)
	    {
	        if(unit_control_id != control.unit_control_id && type.equals("module") && control.unit_control_module_type.equals("module"))
	        {
	        	final String addName = parentAC.zone_name;
		    	final String dupControlUnit = control.unit_control_module_name;
		    	
	     		SettingActivity.runOnUI(new Runnable() 
	       		{
	       			public void run() 
	       			{				
		 	            Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), addName +" already has a module '" + dupControlUnit+ "', Only single unit conrol of type 'Module' is allowed.\nYou can add multiple Infrared control units." , Toast.LENGTH_LONG ).show();
		 	            txtControlType.setTextColor(Color.YELLOW);
	       			}
	       		});
		 	    return false;

	        }
	 	    else if (control != this && control.unit_control_module_name.equals(name))
	 	    {
	 	    	final String addName = parentAC.zone_name;
		    	final String dupControlUnit = name;
		    	
	     		SettingActivity.runOnUI(new Runnable() 
	       		{
	       			public void run() 
	       			{				
		 	            Toast.makeText(ServerConnection.getInstance().cache.settingActivity.getContext(), addName +" already has a  '" + dupControlUnit+ "' ."  , Toast.LENGTH_LONG ).show();
		 	            txtControlUnits.setTextColor(Color.YELLOW);
	       			}
	       		});
		 	    return false;
	 	    }
	 	}
		return true;
	}
	
	/**
	 * Opens the module editor with a blank module already flagged as adding and changed, with
	 * protocol_key "ac"; the string "acs" is passed through to showDialogEditAdd.
	 */
	void addNewModule()
	{
		ModuleRow addModule = new ModuleRow();
		addModule.adding = true;
		addModule.changed = true;
		addModule.protocol_key = "ac";
		
		ServerConnection.getInstance().cache.settingActivity.modules.showDialogEditAdd(addModule,true,"acs");
	}
	
	void addNewDevice()
	{
		DeviceRow addDevice = new DeviceRow();
		addDevice.adding = true;
		addDevice.changed = true;
		addDevice.device_type = "ac";
		
		// The new device is put into devices.rows under key -1 before its editor opens, so a
		// second add before saving overwrites the first -1 entry.
		ServerConnection.getInstance().cache.settingActivity.devices.rows.put(-1, addDevice);
		ServerConnection.getInstance().cache.settingActivity.devices.showDialogEditAdd(addDevice,true,"acs");
	}
}
