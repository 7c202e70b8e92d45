/*
 * Holds one named setting whose name and value are the only non-transient fields; setValue flags a
 * change and notifies the registered listener only when the value really differs.
 */
package com.weltaTra.Setting.Controller.SMS;

import com.weltaTra.Setting.SettingChanged;

public class ConfigItem 
{

       String name;
       String value;
       transient String discription;
       transient String label;
       transient boolean changed=false;
       private transient SettingChanged listerner;
       
       void setListerner(SettingChanged listener)
       {
    	   listerner=listener;
       }
       
       void setValue(String val)
       {
    	   // Null-aware comparison: null to null or "a" to "a" does nothing, while null to "a" or
    	   // "a" to null counts as a change.
    	   if(value==null ? val!=null : !value.equals(val))
    	   {
    		   value=val;
    		   changed=true;
    		   if(listerner!=null)
    			   listerner.onSettingChanged();
    	   }
       }
       
}
