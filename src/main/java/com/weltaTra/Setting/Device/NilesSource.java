/*
 * Holds one source's name, image and path numbers, plus two transient widgets.
 */
package com.weltaTra.Setting.Device;

import android.widget.ImageButton;
import android.widget.TextView;

public class NilesSource
{
	int img_id, path;
	String name;
	
	transient TextView txtSourceTypeName;
	transient ImageButton btnSourceTypeImage;
}
