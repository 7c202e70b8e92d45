/*
 * Holds one device type's key, display text and control modules. addControlModules rebuilds the
 * map from a JSON array, keyed by control_module_name, and hands each object's "moduleProtocol"
 * array to its module to fill the protocols.
 */
package com.weltaTra.Setting.Device;

import com.weltaTra.Setting.ControlModule;

import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Type
{
	String type_name, type_display;
	
	LinkedHashMap<String, ControlModule> controlModules = new LinkedHashMap<>(); // ui
	
	void addControlModules(JSONArray jsonCModuleArray)
	{
		try 
		{
			controlModules.clear();
			
			for (int i = 0; i < jsonCModuleArray.length(); i++) 
		    {
		        JSONObject obj = jsonCModuleArray.optJSONObject(i);
		                 
		        ControlModule controlModuleItem = new ControlModule();
		        controlModuleItem.control_module_name = obj.getString("control_module_name"); 
		        controlModuleItem.control_module = obj.getString("control_module"); 
		        controlModuleItem.addModuleProtocols(obj.getJSONArray("moduleProtocol"));
		        
		        controlModules.put(controlModuleItem.control_module_name, controlModuleItem);
		    }
		} 
		catch (JSONException e) 
		{
		    // A missing key stops the rebuild; modules read before it stay in the map.
		    e.printStackTrace();
		}
	}
}
