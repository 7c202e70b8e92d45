package com.weltaTra.Intercom.dahua.module;

import android.content.Context;
import android.view.SurfaceView;

import com.weltaTra.Intercom.IntercomActivity;
import com.weltaTra.Intercom.dahua.common.ToolKits;

/**
 * Preview state for the intercom logged in under IntercomActivity.mLoginHandle. The SDK in use has
 * no play functions, so no video is drawn: a preview counts as started only on a valid login, and
 * its handle is that login handle.
 */
public class LivePreviewModule {

    Context mContext = null;
    private long mPlayHandle = 0;

    public LivePreviewModule(Context context) {
        mContext = context;
    }

    public long getHandle() {
        return mPlayHandle;
    }

    public void startPlay(int channel, int streamType, SurfaceView view) {
        if (IntercomActivity.mLoginHandle == 0) {
            ToolKits.writeErrorLog("Live preview failed: not logged in to the intercom");
            return;
        }
        mPlayHandle = IntercomActivity.mLoginHandle;
    }

    public void stopRealPlay() {
        mPlayHandle = 0;
    }

    public boolean isRealPlaying() {
        return mPlayHandle != 0;
    }
}
