/*
 * Filters for device get requests; loadManufacturer leaves manufacturer unset.
 */
package com.weltaTra.Setting.Device;

public class RequestValue
{
	String type_name, moduleProtocol, manufacturer;
}
