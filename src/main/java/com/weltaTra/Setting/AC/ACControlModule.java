/*
 * Plain holder for a control module's numeric id and display name, kept in name-keyed maps.
 */
package com.weltaTra.Setting.AC;

public class ACControlModule
{
	int control_module_id;
	String control_module_name;
}
