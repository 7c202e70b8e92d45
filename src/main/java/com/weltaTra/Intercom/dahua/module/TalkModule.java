package com.weltaTra.Intercom.dahua.module;

import android.content.Context;

import com.weltaTra.Intercom.IntercomActivity;
import com.weltaTra.Intercom.dahua.common.ToolKits;

/**
 * Talk state for the intercom logged in under IntercomActivity.mLoginHandle. The SDK in use has
 * no audio functions, so only the state is kept: talking can start only on a valid login.
 */
public class TalkModule {

    Context mContext = null;
    private boolean mIsTalking = false;
    private String mErrMsg = "";

    public TalkModule(Context context) {
        mContext = context;
    }

    public boolean startClientTalk() {
        return startTalk();
    }

    public boolean startTalk() {
        if (IntercomActivity.mLoginHandle == 0) {
            mErrMsg = "Talk failed: not logged in to the intercom";
            ToolKits.writeErrorLog(mErrMsg);
            return false;
        }
        mIsTalking = true;
        return true;
    }

    public boolean stopTalk() {
        if (!mIsTalking) {
            mErrMsg = "Stop talk failed: no talk open";
            return false;
        }
        mIsTalking = false;
        return true;
    }

    public boolean isTalking() {
        return mIsTalking;
    }

    public String getErrMsg() {
        return mErrMsg;
    }
}
