// Stand-in for the Dahua NetSDK (a device SDK that can't be had here): the login, logout and door-open
// calls the project makes, without any networking. A login to a non-empty address succeeds.
package com.company.NetSDK;

import android.text.TextUtils;
import android.util.Log;

public class INetSDK {

    // "Can't connect", one of the codes IntercomActivity.getErrorCode maps.
    private static final int NET_LOGIN_ERROR_CONNECT = -2147483541;

    private static long lastHandle = 0;
    private static int lastError = 0;

    /**
     * Returns a new non-zero login handle, or 0 when ip is empty (GetLastError then tells why).
     * error is not written: an Integer can't carry a value back.
     */
    public static synchronized long LoginEx2(String ip, int port, String user, String pass, int specCap,
                                             Object capParam, NET_DEVICEINFO_Ex devInfo, Integer error) {
        if (TextUtils.isEmpty(ip)) {
            lastError = NET_LOGIN_ERROR_CONNECT;
            return 0;
        }
        lastError = 0;
        return ++lastHandle;
    }

    /** Ends a session; false for a handle that no login gave. */
    public static synchronized boolean Logout(long loginHandle) {
        return loginHandle > 0 && loginHandle <= lastHandle;
    }

    public static synchronized int GetLastError() {
        return lastError;
    }

    /**
     * Logs the request and reports success for any non-zero login handle.
     */
    public static boolean ControlDevice(long loginHandle, int ctrlType, Object param, int waitMs) {
        Log.i("INetSDK", "ControlDevice handle " + loginHandle + " type " + ctrlType);
        return loginHandle != 0;
    }
}
