/*
 * Holds one discovery reply's model, IP, MAC and netmask strings together with the row views built
 * for it in the discovery list.
 */
package com.weltaTra.Login.Config;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FoundedSolace 
{
	public String model;
	public String ipAddress;
	public String macAddress;
	public String netmaskAddress;
	
	public LinearLayout linearLayoutSingleRow;
	
	public TextView txtModel;
	public TextView txtMacAddress;
	public TextView txtIpAddress;
	public TextView txtNetmaskAddress;
	public ImageButton btnSelectSolace;
}
