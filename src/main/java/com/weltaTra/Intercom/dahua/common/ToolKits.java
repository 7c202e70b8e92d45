/*
 * Wraps Toast and Log so the intercom modules show short toasts and write debug or error entries
 * under one logcat tag.
 */
package com.weltaTra.Intercom.dahua.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Message and log helpers for the intercom SDK modules.
 */
public class ToolKits {

    private static final String TAG = "IntercomSDK";

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void writeLog(String message) {
        Log.d(TAG, message);
    }

    public static void writeErrorLog(String message) {
        Log.e(TAG, message);
    }
}
