/*
 * Holds three integers tying a code set value to a device's ids.
 */
package com.weltaTra.Setting.Device;

public class UpdateCodeset
{
	int device_sys_id, codesets, device_id;
}
