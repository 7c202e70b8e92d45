/*
 * Single-method callback an implementer provides to learn that a setting changed.
 */
package com.weltaTra.Setting;

public interface SettingChanged {
	void onSettingChanged();	
}
