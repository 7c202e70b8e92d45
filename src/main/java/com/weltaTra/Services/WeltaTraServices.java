/*
 * Android service that hosts the server connection. Connection settings arrive in public static
 * fields, are saved to the "SaveValues" preferences in onCreate, read back, and then used to start
 * or wake the connect thread of ServiceServerConnection; onDestroy closes the socket. Its static
 * fields also hold state shared with ServiceServerConnection: the service context, the missed-call
 * count, the current call and the main-thread handler.
 */
package com.weltaTra.Services;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.weltaTra.Global.JsonCommandClasses;

public class WeltaTraServices extends IntentService {

    /**
     * Raised by missed-call records and reset to 0 by an intent carrying the ClearMissedVisits
     * extra.
     */
    static int numOfMissedCalls = 0;
    public static SharedPreferences.Editor serviceEditor;
    public static SharedPreferences serviceSavedValues;
    /**
     * Set when the tap intent of an incoming-call notification is built, and cleared when the ring
     * timer ends.
     */
    public static JsonCommandClasses.IntercomCallCommand message;
    // Connection values, persisted in SharedPreferences
    public static String serverIP;
    public static int port;
    public static int connectionTimeout;
    public static String userName;
    public static String password;
    public static String protocol = "TLS";
    /**
     * Set in onCreate; ServiceServerConnection needs it before its singleton is created.
     */
    static WeltaTraServices weltaTraServicesContext;
    /**
     * Posts to the main thread so code running on socket threads can create objects that need its
     * Looper.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());

    //To run on Ui (Context).
    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("weltaTraService", "onCreate");
        weltaTraServicesContext = this;
        saveValuesFromSourceApp();
        startServiceServerConnection();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("weltaTraService", "onStartCommand");
        // START_STICKY lets the system restart the service with a null intent, hence the null
        // checks.
        if (intent != null && intent.getExtras() != null && intent.getExtras().getBoolean("ClearMissedVisits")) {
            numOfMissedCalls = 0;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("weltaTraService", "onBind");

        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("weltaTraService", "onDestroy");
        ServiceServerConnection.getInstance().logout();
        stopSelf();
    }

    public WeltaTraServices() {
        super("");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }

    public static void setValuesIntoSharedPreferences(String key, String value) {
        // serviceEditor exists only after saveValuesFromSourceApp has run; commit writes
        // synchronously.
        serviceEditor.putString(key, value);
        serviceEditor.commit();
    }

    public static void setValuesIntoSharedPreferences(String key, int value) {
        serviceEditor.putInt(key, value);
        serviceEditor.commit();
    }

    void saveValuesFromSourceApp() {
        serviceSavedValues = getSharedPreferences("SaveValues", MODE_PRIVATE);
        serviceEditor = serviceSavedValues.edit();
        if (WeltaTraServices.connectionTimeout != 0) {
            setValuesIntoSharedPreferences("Port", WeltaTraServices.port);
            if (WeltaTraServices.serverIP == null || !WeltaTraServices.serverIP.startsWith("wss://")) {
                WeltaTraServices.serverIP = "wss://" + WeltaTraServices.serverIP + ":" + port;
            }
            setValuesIntoSharedPreferences("ServerIP", WeltaTraServices.serverIP);
            setValuesIntoSharedPreferences("ConnectionTimeOut", WeltaTraServices.connectionTimeout);
            setValuesIntoSharedPreferences("Username", WeltaTraServices.userName);
            setValuesIntoSharedPreferences("Password", WeltaTraServices.password);
        }
    }

    void startServiceServerConnection() {
        // Saved values win over the statics, and each static is the fallback when its key is
        // missing.
        serverIP = WeltaTraServices.serviceSavedValues.getString("ServerIP", WeltaTraServices.serverIP);
        port = WeltaTraServices.serviceSavedValues.getInt("Port", WeltaTraServices.port);
        connectionTimeout = WeltaTraServices.serviceSavedValues.getInt("ConnectionTimeOut", WeltaTraServices.connectionTimeout);
        userName = WeltaTraServices.serviceSavedValues.getString("Username", WeltaTraServices.userName);
        password = WeltaTraServices.serviceSavedValues.getString("Password", WeltaTraServices.password);
        // Starting the connection. A new thread waits for the lock, so only a thread left from an
        // earlier start is woken to connect again.
        synchronized (ServiceServerConnection.getInstance().connectobject) {
            ServiceServerConnection.getInstance().startConnectThread();
            ServiceServerConnection.getInstance().connectobject.notifyAll();
        }
    }
}
