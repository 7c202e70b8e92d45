/*
 * Keeps one WebSocket connection to the server configured in WeltaTraServices and turns the
 * commands it receives into Android notifications. A connect thread builds a socket, connects, and
 * then waits on connectobject until notified, after which it builds and connects a new socket.
 * Text frames go through ServiceJSONParser to ServiceJsonCommandReady, which calls back into this
 * class through ServicesMessageReceived. Intercom events use notification id 0 and security states
 * use id 1, so each new notification replaces the previous one of its kind.
 */
package com.weltaTra.Services;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.CountDownTimer;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.weltaTra.Connection.NaiveSSLContext;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import weltaTra.R;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServiceServerConnection extends Activity implements ServicesMessageReceived{
    /**
     * Built when the class is initialized; its field initializers read
     * WeltaTraServices.weltaTraServicesContext, so the first getInstance call must come after the
     * service's onCreate has set that context, as startServiceServerConnection does.
     */
    private static final ServiceServerConnection holder = new ServiceServerConnection();
    private WebSocket ws;
    private SSLContext sslContext;
    /**
     * One parser lives as long as this object, so a partial object left in its buffer carries over
     * into the next connection.
     */
    private ServiceJSONParser serviceJSONParser = new ServiceJSONParser();
    /**
     * pingTime is set on every ping frame from the server; pongTime is the current time taken by
     * the keep-alive thread built in reset, and their difference is the time since the last ping.
     */
    private long pingTime;
    private long pongTime;
    private Thread keepAliveThread;
    /**
     * Monitor shared with WeltaTraServices: the connect thread holds it while connecting and then
     * waits on it, and notifyAll from startServiceServerConnection wakes it to build and connect a
     * new socket.
     */
    public final Object connectobject = new Object();
    /**
     * Set in onConnected and cleared in disconnectServer.
     */
    public boolean connected = false;
    public boolean loading = false;
    CountDownTimer countDownTimer;
    /**
     * Holds the last ended or refused call, which the missed-call notification passes on.
     */
    JsonCommandClasses.IntercomCallCommand message;


    /*Notification*/
    NotificationCompat.Builder builder = new NotificationCompat.Builder(WeltaTraServices.weltaTraServicesContext);
    NotificationManager notificationManager = (NotificationManager) WeltaTraServices.weltaTraServicesContext.getSystemService(Context.NOTIFICATION_SERVICE);
    Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

    public static ServiceServerConnection getInstance() {
        return holder;
    }


    private Thread connectThread = new Thread(new Runnable() {
        @Override
        public void run() {
            connectThreadRun();
        }
    });

    public void startConnectThread() {
        // A Thread can be started only once, so a TERMINATED thread is replaced before starting, a
        // NEW one is started as is, and a running one is left alone.
        if (!connectThread.isAlive()) {
            if (connectThread.getState() == Thread.State.TERMINATED) {
                connectThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        connectThreadRun();
                    }
                });
            }
            connectThread.start();
        }
    }

    /**
     * Runs forever on the connect thread: registers this object as the parser's listener, builds a
     * keep-alive thread and the TLS context, then repeats connection attempts.
     */
    public void connectThreadRun() {
        serviceJSONParser.serviceJsonCommandReady.setServicesMessageReceived(this);
        Log.d("ServiceServerConnection", "initialize the keepalivethread with method");
        reset();
        try {
            // Asks NaiveSSLContext for the protocol in WeltaTraServices.protocol, TLS by default;
            // on failure sslContext keeps its earlier value and the error is only printed.
            sslContext = NaiveSSLContext.getInstance(WeltaTraServices.protocol);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        do {
            try {
                // The lock is held from socket creation until wait(), so the notifyAll in
                // startServiceServerConnection blocks until an attempt has finished; wait() then
                // releases it and parks this thread until that notify.
                synchronized (connectobject) {
                    initWebSocket();
                    Log.d("ServiceServerConnection","Connecting to : " + WeltaTraServices.serverIP);
                    // A 12 000 ms read timeout is set on the underlying socket before connecting.
                    ws.getSocket().setSoTimeout(12000);
                    // connect() blocks until the opening handshake ends and throws on failure, so
                    // wait() is reached only after a successful connection.
                    ws.connect();
                    connectobject.wait();
                }
            } catch (OpeningHandshakeException e) {
                Log.d("ServiceServerConnection","Error Connecting : " + e.getError());
                continue;
            } catch (WebSocketException e) {
                Log.d("ServiceServerConnection","Error Connecting : " + e.getError());
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
        } while(true);
    }

    /**
     * Called by onDisconnected and by the keep-alive thread. Clears connected, closes the socket
     * if it is still open, switches the main activity's connection icon to its disconnected image
     * on the UI thread, and rebuilds the keep-alive thread through reset.
     */
    public void disconnectServer(){
        Log.d("ServiceServerConnection", "onDisconnected");
        connected = false;
        if (ws != null && ws.isOpen())
            ws.disconnect();
        // The icon changes only when the ServerConnection instance, its cache and its main
        // activity are all present.
        if (ServerConnection.getInstance() != null && ServerConnection.getInstance().cache != null && ServerConnection.getInstance().cache.mainActivity != null) {
            ServerConnection.getInstance().cache.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(ServerConnection.getInstance().cache.mainActivity.btnConnection != null) {
                        ServerConnection.getInstance().cache.mainActivity.btnConnection.setImageResource(R.drawable.solace_logo_disconnected);
                    }
                }
            });
        }
        reset();
    }

    /**
     * Closes the socket without touching connected or the icon directly; the service's onDestroy
     * calls this.
     */
    public void logout() {
        Log.d("ServiceServerConnection", "Logging out ! ");
        if (ws != null && ws.isOpen())
            ws = ws.disconnect();
    }

    /**
     * Builds a fresh socket for each attempt from the settings in WeltaTraServices, with the user
     * name and password as handshake credentials, and registers the callbacks that drive the rest
     * of this class.
     */
    private void initWebSocket() {
        Log.d("ServiceServerConnection","Start initWebSocket method");
        // Listeners are removed from the old socket so that its late callbacks, such as
        // onDisconnected, cannot run disconnectServer after the new socket exists.
        if (ws != null) {
            Log.d("ServiceServerConnection","clear Listeners");
            ws.clearListeners();
        }
        try {
            Log.d("ServiceServerConnection","Recreate WebSocket");
            Log.d("ServiceServerConnection","IP "+WeltaTraServices.serverIP+" & Timeout "+" & Port"+WeltaTraServices.port+
                            " &  connectionTimeout "+WeltaTraServices.connectionTimeout+" & Username "+WeltaTraServices.userName);

            // serverIP already holds the full URL that WeltaTraServices builds, with scheme and
            // port, and connectionTimeout is the connect timeout in milliseconds.
            ws = new WebSocketFactory().setSSLContext(sslContext).setVerifyHostname(false).createSocket(WeltaTraServices.serverIP, WeltaTraServices.connectionTimeout);
            ws.setUserInfo(WeltaTraServices.userName, WeltaTraServices.password);

        } catch (IOException e) {
            Log.d("ServiceServerConnection","Exception");
            e.printStackTrace();
        }


        ws.addListener(new WebSocketAdapter() {

            @Override
            public void onSendingHandshake(WebSocket websocket, String requestLine, List<String[]> headers) throws Exception {
                super.onSendingHandshake(websocket, requestLine, headers);
                Log.d("ServiceServerConnection", "on Sending Handshake");
            }

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {

                super.onConnected(websocket, headers);
                loading = true;
                connected = true;
                Log.d("ServiceServerConnection", "Connected..");
                // The first frame after the handshake is a system subscribe command with param
                // tablet, sent as its prebuilt jsonCommand text.
                JsonCommandClasses.SystemSubscriptionCommand systemSubscriptionCommand = new JsonCommandClasses.SystemSubscriptionCommand(Enums.TypeSystem.subscribe, Enums.ParamSystemSubscribe.tablet, null, null);
                ws.sendText(systemSubscriptionCommand.jsonCommand);
                if (ServerConnection.getInstance() != null && ServerConnection.getInstance().cache != null && ServerConnection.getInstance().cache.mainActivity != null)
                ServerConnection.getInstance().cache.mainActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Same guarded icon switch as in disconnectServer, this time to the
                        // connected image.
                        if (ServerConnection.getInstance().cache.mainActivity.btnConnection != null)
                            ServerConnection.getInstance().cache.mainActivity.btnConnection.setImageResource(R.drawable.solace_logo_connected);
                    }
                });
            }
            @Override
            public void onTextMessage(WebSocket websocket, String text) throws Exception {
                Log.d("ServiceMessages", "Received " + text);
                try {
                    // A frame may hold part of an object or several objects; the parser buffers
                    // and splits them, and any exception from parsing or from the listener
                    // callbacks is logged here instead of leaving this method.
                    serviceJSONParser.isJSONValid(text);
                } catch (Exception e) {
                    Log.d("ServiceServerConnection", "Exception on received message " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onPingFrame(WebSocket websocket, WebSocketFrame frame) throws Exception {
                super.onPingFrame(websocket, frame);
                // The keep-alive check measures the server's silence from this timestamp.
                pingTime = System.currentTimeMillis();
                Log.d("ServiceServerConnection", "ping... ");
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                // Closes started by either side run the same teardown.
                disconnectServer();
            }

            @Override
            public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                super.onConnectError(websocket, exception);
                Log.d("ServiceServerConnection", "onConnectError: " + exception);
            }

            @Override
            public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                super.onError(websocket, cause);
                Log.d("ServiceServerConnection", "onError: " + cause);
            }

            @Override
            public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                super.onSendError(websocket, cause, frame);
                Log.d("ServiceServerConnection", "onError: " + cause);
            }
        }).addExtension("permessage-deflate");
    }

    /**
     * Clears loading and replaces keepAliveThread with a new, unstarted thread object; an earlier
     * keep-alive thread is not stopped here.
     */
    private void reset() {
        loading = false;
        keepAliveThread = new Thread() {
            @Override
            public void run() {
                try{
                    Thread.sleep(100);
                }catch (InterruptedException e){
                    e.printStackTrace();
                }
                Log.d("ServiceServerConnection", "keepAliveThread Started");
                while (ws.isOpen()) {
                    pongTime = System.currentTimeMillis();
                    Log.d("ServiceServerConnection", "pongTime - pingTime :" + (pongTime - pingTime));
                    if ((pongTime - pingTime) < 10000) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        disconnectServer();
                        Log.d("ServiceServerConnection", "keepAliveThread disconnected");
                        break;
                    }
                }
            }
        };
    }

    /**
     * CountDownTimer needs a thread with a Looper, so it is created on the main thread through
     * runOnUI. maxRingTime is in seconds: 30 gives a 30 000 ms timer that ticks once a second and,
     * when it ends, cancels notification 0 and clears WeltaTraServices.message.
     */
    void startOnCallCounterOnServiceLevel(final int maxRingTime) {
        Log.d("ServiceServerConnection", "startOnCallCounterOnServiceLevel() called");
        WeltaTraServices.runOnUI(new Runnable() {
            @Override
            public void run() {
                countDownTimer = new CountDownTimer(maxRingTime * 1000, 1000) {
                    public void onTick(long millisUntilFinished) {
                        Log.d("ServiceServerConnection", "seconds remaining --> " + millisUntilFinished / 1000);
                    }
                    public void onFinish() {
                        Log.d("ServiceServerConnection", "maxRingTime --> " + maxRingTime);
                        Log.d("ServiceServerConnection", "Done");
                        pushNotification("Intercom", "Dismiss All Notification", R.drawable.intercom_notification, 0, null);
                        WeltaTraServices.message = null;
                    }
                }.start();
            }
        });
    }

    @Override
    public void OnIntercomCommandRecieved(JsonCommandClasses.IntercomCallCommand callCommand) {
        // This local shadows the message field; the end/refuse branch writes the field explicitly,
        // so the records handler can attach that call to a missed-call notification.
        JsonCommandClasses.IntercomCallCommand message = callCommand;
        Log.d("ServiceServerConnection", "OnIntercomCheck fired!");
        Log.d("ServiceServerConnection", " call action: " + message.actionCall);
        if(WeltaTraServices.weltaTraServicesContext != null) {
            if(message.actionCall == Enums.ActionCallIntercom.callInvite) {
                Log.d("ServiceServerConnection", "maxRingTime Received--> " + message.maxRingTime);
                startOnCallCounterOnServiceLevel(message.maxRingTime);
                pushNotification("Intercom", "Incoming Call...", R.drawable.intercom_notification, 0, message);
            } else if (message.actionCall == Enums.ActionCallIntercom.callEnd || message.actionCall == Enums.ActionCallIntercom.callRefuse) {
                this.message = message;
                pushNotification("Intercom", "Dismiss All Notification", R.drawable.intercom_notification, 0, message);
            }
        }
    }

    @Override
    public void OnIntercomCommandRecieved(JsonCommandClasses.IntercomRecordsCommand callCommand) {
        JsonCommandClasses.IntercomRecordsCommand message = callCommand;
        if(message.actionRecord == Enums.ActionRecordIntercom.response) {
            JSONArray array = new JSONArray(message.callRecords);
            JSONObject arrayObject = array.optJSONObject(array.length()-1);
            // An empty list makes optJSONObject(-1) return null, and a missing or unknown EndState
            // makes getString or valueOf throw; each case ends in the catch with nothing counted.
            try {
                Enums.CallEndState endState = Enums.CallEndState.valueOf(arrayObject.getString("EndState"));
                if(endState == Enums.CallEndState.Missed) {
                    WeltaTraServices.numOfMissedCalls++;
                    pushNotification("Intercom", "You have "+WeltaTraServices.numOfMissedCalls+" missed call",R.drawable.intercom_notification,0, this.message);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        Log.d("ServiceServerConnection", "You have "+WeltaTraServices.numOfMissedCalls+" missed call(s)");
    }

    @Override
    public void OnSecurityCommandRecieved(JsonCommandClasses.SecurityFlagCommand callCommand) {
        if (callCommand.data.status == Enums.SecurityStatus.armedStay) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_on_stay, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.armedAway) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_on_away, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.armed) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_on, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.alarmIntruder) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_alarm_main_intruder, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.alarmFire) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_alarm_main_fire, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.alarmSilence) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_alarm_main, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.alarmEmergency) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_alarm_main, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.armingExitDelay) {
            pushNotification("Security", callCommand.data.message, R.drawable.security_warning_small, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.disarmingEnteryDelay) {
            pushNotification("Security", callCommand.data.message, R.drawable.top_security_ready_tra, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.disconnected) {
            pushNotification("Security", callCommand.data.message, R.drawable.top_security_arm_tra, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.initiating) {
            pushNotification("Security", callCommand.data.message, R.drawable.top_security_off_small, 1, null);
        } else if(callCommand.data.status == Enums.SecurityStatus.disarmed) {
            pushNotification("Security", callCommand.data.message, R.drawable.top_security_on_small, 1, null);
        } else if (callCommand.data.status == Enums.SecurityStatus.ready) {
            //Dismiss Notification
            pushNotification("Security", "Dismiss All Notification", 0, 1, null);
        }
    }

    public boolean isForeground () {
        // Compares the package of the top activity in the first running task with a fixed package
        // name.
        ActivityManager manager = (ActivityManager) WeltaTraServices.weltaTraServicesContext.getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo runningTaskInfo = manager.getRunningTasks(1).get(0);
        String currentPackageName = runningTaskInfo.topActivity.getPackageName();
        if (currentPackageName.equals("com.weltaTra.playstore")) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isBackground() {
        // True when any running task has its base activity in that package, whether or not it is
        // on top.
        ActivityManager manager = (ActivityManager) WeltaTraServices.weltaTraServicesContext.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(Integer.MAX_VALUE);
        for(int i=0; i<runningTaskInfo.size(); i++) {
            if(runningTaskInfo.get(i).baseActivity.getPackageName().equals("com.weltaTra.playstore")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Security notifications always go on; all others return here when isForeground or
     * isBackground is true, so they are shown or cancelled only when no task of that package is
     * running.
     */
    public void pushNotification(String appTitle, String appMessage, int largeIcon, int notificationId, JsonCommandClasses.IntercomCallCommand message) {

        if (!appTitle.equalsIgnoreCase("Security")) {
            if (isForeground()) {
                return;
            }
            if(isBackground()) {
                return;
            }
        }

        // The dismiss text cancels the given id, as does a foreground app; otherwise the
        // notification is built and posted under that id.
        if (appMessage.equalsIgnoreCase("Dismiss All Notification")) {
            notificationManager.cancel(notificationId);
        } else if(isForeground()) {
            notificationManager.cancel(notificationId);
        } else {
            // The builder is one shared field, so a content intent set for an incoming call stays
            // on later notifications built from it.
            builder.setSmallIcon(R.drawable.isolaceicon3);
            if(appMessage.equalsIgnoreCase("Incoming Call...")) {
                // Tapping opens the app through setupIntent, which also stores the call for the
                // app to read; request code and flags are 0.
                PendingIntent pendingIntent = PendingIntent.getActivity(WeltaTraServices.weltaTraServicesContext, 0, setupIntent(message), 0);
                builder.setContentIntent(pendingIntent);
                Log.d("ServiceServerConnection", "pendingIntent initialized");
            }
            builder.setLargeIcon(BitmapFactory.decodeResource(WeltaTraServices.weltaTraServicesContext.getResources(), largeIcon));
            builder.setContentTitle(appTitle);
            builder.setContentText(appMessage);
            builder.setAutoCancel(true);
            builder.setSound(alarmSound);
            notificationManager.notify(notificationId, builder.build());
        }
    }

    /**
     * Builds the launch intent of the app's own package with action "Incoming Call"; a non-null
     * call is stored in WeltaTraServices.message, which the ring timer clears when it ends.
     */
    private Intent setupIntent(JsonCommandClasses.IntercomCallCommand message) {
        Log.d("ServiceServerConnection", WeltaTraServices.weltaTraServicesContext.getApplicationContext().getPackageName());
        Intent i = WeltaTraServices.weltaTraServicesContext.getPackageManager().getLaunchIntentForPackage( WeltaTraServices.weltaTraServicesContext.getApplicationContext().getPackageName() );
        i.setAction("Incoming Call");
        if(message != null) {
            Log.d("ServiceServerConnection", "Message tellNum --> " + message.telNum);
            WeltaTraServices.message = message;
        }
        return i;
    }
}
