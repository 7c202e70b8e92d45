// Stand-in for the Dahua NetSDK (a device SDK that can't be had here): the device info a login
// fills in; the project only creates it.
package com.company.NetSDK;

public class NET_DEVICEINFO_Ex {
}
