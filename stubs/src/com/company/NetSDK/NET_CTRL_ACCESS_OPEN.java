// Stand-in for the Dahua NetSDK (a device SDK that can't be had here): the door-open request.
package com.company.NetSDK;

public class NET_CTRL_ACCESS_OPEN {
    public int nChannelID;
}
