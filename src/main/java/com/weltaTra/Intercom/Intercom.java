package com.weltaTra.Intercom;

import android.widget.Button;

/**
 * One intercom station, keyed by its extension in the cache.
 */
public class Intercom {
    public int intercomID;
    public String intercomName;
    public String intercomIP;
    public String intercomExtension;
    public String intercomUserName;
    public String intercomPassword;

    public Button btnIntercomName;
}
