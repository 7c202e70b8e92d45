/*
 * Sends a door-open control for one channel through the SDK, using the login handle held in
 * IntercomActivity.mLoginHandle, and returns the SDK's boolean result. That handle must come from
 * an earlier successful login.
 */
package com.weltaTra.Intercom.dahua.module;

import android.content.Context;

import com.company.NetSDK.INetSDK;
import com.company.NetSDK.NET_CTRL_ACCESS_OPEN;
import com.weltaTra.Intercom.IntercomActivity;
import com.weltaTra.Intercom.dahua.common.ToolKits;

import weltaTra.R;

public class DeviceControlModule {

    Context mContext = null;
    private int resId;
    public DeviceControlModule(Context context){
        mContext = context;
        resId = R.string.NET_ERROR;
    }

    public boolean accessOpen(int channelid)
    {
        NET_CTRL_ACCESS_OPEN stAccessOpenInfo = new NET_CTRL_ACCESS_OPEN();
        stAccessOpenInfo.nChannelID = channelid;
        // 254: access-open control type
        boolean bRet = INetSDK.ControlDevice(IntercomActivity.mLoginHandle, 254, stAccessOpenInfo, 3000);
        // A failure is only logged. The false result goes back to the caller, which decides what
        // to do.
        if(false == bRet)
        {
            ToolKits.writeLog("ControlDevice Access Open Failed!");
        }
        return bRet;
    }

}
