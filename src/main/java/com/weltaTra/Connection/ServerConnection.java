/*
 * Keeps the app's single link to the home server and mirrors the server's configuration in a
 * SQLite database and an in-memory cache. In local mode a background thread opens a TLS WebSocket,
 * retries according to the auto-connect setting, and sends a subscription plus a config-version
 * request once connected. In remote mode the same JSON commands are batched into arrays and
 * emitted over a socket.io channel. Incoming text from either transport goes to the JSON parser,
 * which has this instance registered as its MessageReceived receiver. A version mismatch triggers
 * a full module download whose handlers rewrite tables on background threads under dateBaseLock,
 * while a matching version loads the cache from those tables; after either, current device states
 * are requested and the main screen is opened.
 */
package com.weltaTra.Connection;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.weltaTra.AirCondition.ACZone;
import com.weltaTra.AirCondition.SendACChangesToAC;
import com.weltaTra.Audio.SendAudioToAudio;
import com.weltaTra.Devices.Device;
import com.weltaTra.Devices.Door;
import com.weltaTra.Devices.NilesAudioZone;
import com.weltaTra.Devices.SendToggleChangesToDevice;
import com.weltaTra.Devices.Toggle;
import com.weltaTra.Global.APiInterface;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses;
import com.weltaTra.Global.MainActivity;
import com.weltaTra.Global.Tools;
import com.weltaTra.Intercom.Intercom;
import com.weltaTra.Intercom.IntercomCallRecord;
import com.weltaTra.Intercom.SendIntercomChangesToIntercom;
import com.weltaTra.LightingCurtain.Category;
import com.weltaTra.LightingCurtain.Gang;
import com.weltaTra.LightingCurtain.Profile;
import com.weltaTra.LightingCurtain.Room;
import com.weltaTra.LightingCurtain.SendLightCurtainChangesToLighting;
import com.weltaTra.Login.LoginActivity;
import com.weltaTra.Model.RemoteLoginResponse;
import com.weltaTra.Security.SecurityZone;
import com.weltaTra.Security.SendSecurityChangesToSecurity;
import com.weltaTra.Setting.Controller.Bridge.SendBridgeChangesToSettings;
import com.weltaTra.Setting.SendSettingsChangesToSettings;
import com.weltaTra.Weather.Weather;
import com.neovisionaries.ws.client.OpeningHandshakeException;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketAdapter;
import com.neovisionaries.ws.client.WebSocketError;
import com.neovisionaries.ws.client.WebSocketException;
import com.neovisionaries.ws.client.WebSocketFactory;
import com.neovisionaries.ws.client.WebSocketFrame;

import weltaTra.R;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import zh.wang.android.yweathergetter4a.YahooWeather;

/**
 * Eagerly created singleton, so connection state, the cache and the listener fields are shared by
 * every caller of getInstance(). The constructor does nothing. setContext, setServerInfo and
 * setUserInfo must run before startConnectThread: initialize opens the database through
 * loginContext, and initWebSocket uses the stored URL and credentials.
 */
public class ServerConnection implements MessageReceived {

    private static final ServerConnection holder = new ServerConnection();
    /**
     * Monitor held around every database open, write and close in this class. It keeps the
     * background table writers, the fill...Cache readers and the version write from using the
     * database file at the same time. Being public and static, it is also reachable from outside
     * the class.
     */
    public static final Object dateBaseLock = new Object();
    /**
     * Screen and service callbacks copied from the cache by setListeners. Each incoming-message
     * handler updates the cache and then forwards only when its listener is non-null, so a message
     * that arrives before setListeners runs still updates the cache.
     */
    SendLightCurtainChangesToLighting lightingListener;
    SendACChangesToAC acListener;
    SendSettingsChangesToSettings settingListener;
    SendBridgeChangesToSettings bridgeListener;
    SendIntercomChangesToIntercom intercomListener;
    SendSecurityChangesToSecurity securityListner;
    SendToggleChangesToDevice toggleListener;
    SendAudioToAudio audioListener;
    private int port;
    private String serverIP;
    private String userName;
    private String password;
    /**
     * Used twice, in milliseconds: as the WebSocket connect timeout in initWebSocket and as the
     * pause between automatic retries in connectThreadRun.
     */
    private int connectionTimeout;
    /**
     * Protocol name handed to NaiveSSLContext.getInstance when the connect thread builds its SSL
     * context.
     */
    private String protocol = "TLS";
    /**
     * Receives every text frame and socket.io message; startConnectThread registers this instance
     * with it as the receiver of decoded messages.
     */
    private JSONParser jsonParser = new JSONParser();
    /**
     * Monitor the connect thread waits on after each connect attempt. disconnectServer notifies it
     * only when auto-connect is on, which makes the thread build a fresh socket and connect again.
     */
    public final Object connectobject = new Object();
    public Context loginContext;
    public Cache cache;
    /**
     * Set when a connection opens; cleared by reset and again right after the main screen has been
     * launched.
     */
    public boolean loading = false;
    public boolean connected = false;
    private WebSocket ws;
    private SSLContext sslContext;
    /**
     * pingTime is stamped whenever the server sends a ping frame. The keep-alive loop built in
     * reset stores the current time in pongTime and disconnects once the gap reaches 10000 ms.
     */
    private long pingTime,pongTime;
    private Thread keepAliveThread;
    /**
     * Selects the transport: true uses the local WebSocket, false the remote socket.io channel.
     * startConnectThread, OnDBVersionCheck, requestNewDB and send all branch on it.
     */
    public boolean isLocalGatewayAvailable = true;
    private String stringHTTPClientURL = ":6001/apps/YOUR_APP_ID/events?auth_key=YOUR_AUTH_KEY";
    /**
     * socket.io client for remote mode, created in initSocketIO. httpQueryAPI emits on it, so it
     * must exist before any remote send.
     */
    private Socket  socket;
    private Socket  socketIO;
    /**
     * Scratch list of JSON command strings for the remote path. Each batching method appends to
     * it, joins the entries into one array, sends that array and then clears the list.
     */
    private ArrayList<String> payload = new ArrayList<>();
    /**
     * Retrofit interface and client built by initRetrofit; both stay null until that method is
     * called.
     */
    public APiInterface api;
    public Retrofit retrofit;

    private ServerConnection() {
    }

    public static ServerConnection getInstance() {
        return holder;
    }

    /**
     * loginContext is used for every database open, for starting MainActivity and for
     * isForeground, so it must be set before startConnectThread.
     */
    public void setContext(Context loginContext) {
        this.loginContext = loginContext;
    }

    public void setServerInfo(String ip, int port, int timeout) {
        this.port = port;
        serverIP = "wss://" + ip + ":" + port;
        connectionTimeout = timeout;
    }

    /**
     * Credentials passed to ws.setUserInfo on every socket that initWebSocket builds.
     */
    public void setUserInfo(String uName, String pass) {
        userName = uName;
        password = pass;
    }

    /**
     * A Java Thread can be started only once. For that reason startConnectThread starts this one
     * only while its state is NEW, and once connectThreadRun has returned, later calls do not
     * start it again.
     */
    private Thread connectThread = new Thread(new Runnable() {
        @Override
        public void run() {
            connectThreadRun();
        }
    });

    public void connectToServerAgainIfConnectionIsLostInOnResumeAtLoginActivity() {
    }

    /**
     * Entry point after login. Local mode starts the single connect thread. Remote mode opens the
     * socket.io channel for the chosen device and at once batches the subscription and the version
     * request. In both modes the parser's receiver is set afterwards.
     */
    public void startConnectThread(RemoteLoginResponse.User.DevicesItem devicesItem) {
        // Loads the last stored DB version and server address into a new Cache before either
        // transport starts; OnDBVersionCheck compares the server's version against this stored
        // one.
        initialize();

        if (isLocalGatewayAvailable) {
            // isAlive is false both before the thread starts and after it ends. The NEW check is
            // what stops a finished thread from being started again, which would throw
            // IllegalThreadStateException.
            if (!connectThread.isAlive() && connectThread.getState() == Thread.State.NEW) {
                connectThread.start();
            }

        }
        else{
            initSocketIO(devicesItem);
            dataToRequestOnLoad();
        }
        jsonParser.jsonCommandReady.setMessageReceived(this);
    }

    /**
     * Creates a fresh Cache, which drops anything cached in an earlier session, then reads back
     * the stored DB version and last server address. Both tables are created if missing, so the
     * two queries also work on a first run.
     */
    private void initialize(){
        this.cache = new Cache();
        SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS DBVersions(Version_Value VARCHAR);");
        Cursor c = db.rawQuery("SELECT * FROM DBVersions", null);
        // moveToPosition(0) succeeds only when the table has a row, and moveToLast then takes the
        // last row returned. On an empty table the cache field keeps the value Cache starts with.
        // Writers always delete before inserting, so normally there is just one row.
        if (c.moveToPosition(0)) {
            c.moveToLast();
            cache.dbVersion = c.getString(0);
            Log.d("ServerConnection", "this.cache.dbVersion " + this.cache.dbVersion);
        }
        c.close();

        db.execSQL("CREATE TABLE IF NOT EXISTS ServerIP(ip VARCHAR);");
        Cursor c2 = db.rawQuery("SELECT * FROM ServerIP", null);
        if (c2.moveToPosition(0)) {
            c2.moveToLast();
            cache.lastServerUsed = c2.getString(0);
        }
        c2.close();
        db.close();
    }

    /**
     * Builds a Retrofit client for the address in the RemoteIP preference, with Gson conversion.
     * In OkHttp a timeout of 0 means no limit, so connect, read, write and whole-call time are all
     * unbounded.
     */
    public void initRetrofit(){

        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(0, TimeUnit.SECONDS)
                .writeTimeout(0, TimeUnit.SECONDS)
                .readTimeout(0, TimeUnit.SECONDS)
                .callTimeout(0, TimeUnit.SECONDS).build();
        retrofit = new Retrofit.Builder()
                .baseUrl("http://" + LoginActivity.saveCurrentValues.getString("RemoteIP", ""))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(APiInterface.class);

    }

    /**
     * Body of the connect thread. Each pass of the inner loop builds a new socket, connects it,
     * and parks on connectobject until disconnectServer wakes it. A handshake or socket failure
     * shows the error, then either waits for a notify (auto-connect off) or sleeps
     * connectionTimeout ms and retries. Any other exception, such as an interrupt, ends the thread
     * for good.
     */
    public void connectThreadRun() {

        Log.d("ServerConnection", "initialize the keep alive thread with method");

        // Rebuilds the keep-alive thread object and clears loading before the first attempt.
        reset();

        try {
            // Built once per run of the thread and reused for every socket that initWebSocket
            // creates. If the protocol is unknown, sslContext keeps its previous value, which is
            // null on the first run.
            sslContext = NaiveSSLContext.getInstance(protocol);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        }

        try {
            while (true) {
                try {
                    while (true) {
                        // Connecting and waiting inside one synchronized block means
                        // disconnectServer, which needs the same monitor to notify, cannot signal
                        // between connect() and wait(). Because wait() releases the monitor, the
                        // notify can only land once this thread is waiting.
                        synchronized (connectobject) {
                            this.initWebSocket();
                            // initWebSocket leaves ws null when it cannot create the socket.
                            // Turning that into a WebSocketException sends it down the same retry
                            // path as a refused connection.
                            if (ws == null) throw new WebSocketException(WebSocketError.SOCKET_CONNECT_ERROR, "Failed to create the WebSocket");
                            Log.d("ServerConnection", "Connecting to : " + serverIP);

                            // Sets a 12000 ms read timeout on the underlying TCP socket before
                            // connect(), so the reads of the opening handshake are bounded too.
                            ws.getSocket().setSoTimeout(12000);

                            ws.connect();
                            // Blocks until notifyAll. With auto-connect on, disconnectServer wakes
                            // it, and the next pass builds a fresh socket rather than reusing this
                            // one.
                            connectobject.wait();
                        }
                    }
                } catch (final OpeningHandshakeException e) {
                    Log.d("ServerConnection", "Error Connecting : " + e.getError());
                    LoginActivity.showErrorMessageToUser(e.getError());
                    // With auto-connect off, the thread sleeps on connectobject until some other
                    // code calls notifyAll. disconnectServer sends that notify only when
                    // auto-connect is on.
                    if (!LoginActivity.autoConnect) {
                        synchronized (connectobject) {
                            Log.d("ServerConnection", "connect object waiting not connected");
                            connectobject.wait();
                        }
                    } else {
                        // Pause between automatic attempts. For example, a timeout of 5000 makes
                        // the loop retry every five seconds, plus however long the failed attempt
                        // took.
                        Thread.sleep(connectionTimeout);
                    }
                } catch (final WebSocketException e) {
                    Log.d("ServerConnection", "Error Connecting : " + e.getError());
                    LoginActivity.showErrorMessageToUser(e.getError());
                    if (!LoginActivity.autoConnect) {
                        synchronized (connectobject) {
                            Log.d("ServerConnection", "connectobject waiting not connected");
                            connectobject.wait();
                        }
                    } else {
                        Thread.sleep(connectionTimeout);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Called from the socket's onDisconnected callback and from the keep-alive check. It marks the
     * link down, closes an open socket, and switches the connection icon on the UI thread if the
     * main screen exists. It then rebuilds the keep-alive thread and, with auto-connect on, wakes
     * the connect thread so it reconnects.
     */
    public void disconnectServer() {
        Log.d("ServerConnection", "onDisconnected");

        connected = false;
        if (ws != null && ws.isOpen()) ws.disconnect();

        // The main activity may not exist yet, for example before login completes, so each step of
        // this chain is checked before the icon change is posted to its UI thread.
        if (getInstance() != null && getInstance().cache != null && getInstance().cache.mainActivity != null) {
            getInstance().cache.mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (getInstance().cache.mainActivity.btnConnection != null)
                        getInstance().cache.mainActivity.btnConnection.setImageResource(R.drawable.solace_logo_disconnected);
                }
            });
        }
        reset();

        if (LoginActivity.autoConnect) {
            synchronized (connectobject) {
                connectobject.notifyAll();
            }
        }
    }

    /**
     * Clears cached data, closes the socket and turns auto-connect off both in memory and in saved
     * preferences. After this, the connect thread's next failure waits on connectobject instead of
     * retrying.
     */
    public void logout() {
        Log.d("ServerConnection", "Logging out!");

        if (this.cache != null) this.cache.cleanUp();
        if (ws != null) ws = ws.disconnect();

        LoginActivity.autoConnect = false;
        LoginActivity.saveValuesIntoSharedPreferences("AutoConnect", LoginActivity.autoConnect);
    }

    /**
     * Logs out only when a socket exists and is closed; with no socket, or an open one, it does
     * nothing. logOutOnDisconnection reports the same condition without acting on it.
     */
    public void checkIfAppConnectedToDecideWhatToDoInOnStopAtLoginActivity() {
        if ((ws != null) && !ws.isOpen()) {
            logout();
        }
    }

    public boolean logOutOnDisconnection() {
        return (ws != null) && !ws.isOpen();
    }


    /**
     * Builds, but does not connect, a new WebSocket for serverIP with the stored credentials, and
     * registers the handler that drives the session. On open the handler sends the subscription
     * and the config-version request. Text frames go to the parser, ping frames refresh pingTime,
     * and a close calls disconnectServer. ws is left null if creation fails.
     */
    private void initWebSocket() {
        LoginActivity.setLANConfiguration();

        Log.d("ServerConnection", "Start initWebSocket method");

        if (ws != null) {
            Log.d("ServerConnection", "clear Listeners");
            // Detaches the handler from the previous socket, so that socket's late callbacks, such
            // as onDisconnected, can no longer call disconnectServer while the new connection is
            // in use.
            ws.clearListeners();
        }

        try {
            Log.d("ServerConnection", "Recreate WebSocket - IP: " + LoginActivity.saveCurrentValues.getString("LocalIP", ""));

            ws = new WebSocketFactory().setSSLContext(sslContext).setVerifyHostname(false).createSocket(serverIP, (int) connectionTimeout);

            // The credentials are sent with the opening handshake of this socket.
            ws.setUserInfo(userName, password);
        } catch (IOException e) {
            e.printStackTrace();
            ws = null;
            return;
        }

        ws.addListener(new WebSocketAdapter() {
            @Override
            public void onSendingHandshake(WebSocket websocket, String requestLine, List<String[]> headers) throws Exception {
                super.onSendingHandshake(websocket, requestLine, headers);
                Log.d("ServerConnection", "on Sending Handshake");
            }

            @Override
            public void onConnected(WebSocket websocket, Map<String, List<String>> headers) throws Exception {
                super.onConnected(websocket, headers);

                // Runs on the library's thread once the handshake succeeds. The subscription is
                // sent first, then the version request; its reply is what reaches OnDBVersionCheck
                // and starts the load sequence.
                onConnectionStablished();

                JsonCommandClasses.SystemSubscriptionCommand newCommand = new JsonCommandClasses.SystemSubscriptionCommand(Enums.TypeSystem.subscribe, Enums.ParamSystemSubscribe.tablet, null, null);

                ws.sendText(newCommand.jsonCommand);

                JsonCommandClasses.DatabaseGetCommand dbGetCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.config, Enums.SubModuleDB.version, null);

                ws.sendText(dbGetCommand.jsonCommand);

                // Switches the connection icon to the connected image; the change is posted to the
                // main activity's UI thread, because this callback runs on the socket's thread.
                getInstance().cache.mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getInstance().cache.mainActivity.btnConnection != null)
                            getInstance().cache.mainActivity.btnConnection.setImageResource(R.drawable.solace_logo_connected);
                    }
                });
            }

            @Override
            public void onTextMessage(WebSocket ws, String data) throws Exception {
                Log.d("Messages", "Received " + data.toString());

                try{
                    // All handling of a received text goes through isJSONValid. Any exception it
                    // throws is logged here, so it does not escape into the library's listener
                    // call.
                    jsonParser.isJSONValid(data);
                }
                catch (Exception e){
                    Log.d("ServerConnection", "Exception on received message " + e);
                    e.printStackTrace();
                }
            }

            @Override
            public void onPingFrame(WebSocket websocket, WebSocketFrame frame)throws Exception{

                super.onPingFrame(websocket, frame);

                // Stamps the arrival of each server ping; the keep-alive loop measures server
                // silence from this value.
                pingTime = System.currentTimeMillis();
            }

            @Override
            public void onDisconnected(WebSocket websocket, WebSocketFrame serverCloseFrame, WebSocketFrame clientCloseFrame, boolean closedByServer) throws Exception {
                super.onDisconnected(websocket, serverCloseFrame, clientCloseFrame, closedByServer);
                // Every close, whichever side started it, goes through disconnectServer, which is
                // what triggers an automatic reconnect.
                disconnectServer();
            }

            // Check for any connection lost / error
            @Override
            public void onConnectError(WebSocket websocket, WebSocketException exception) throws Exception {
                super.onConnectError(websocket, exception);
                Log.d("ServerConnection", "onConnectError: " + exception);
            }

            @Override
            public void onError(WebSocket websocket, WebSocketException cause) throws Exception {
                super.onError(websocket, cause);
                Log.d("ServerConnection", "onError: " + cause);
            }

            @Override
            public void onSendError(WebSocket websocket, WebSocketException cause, WebSocketFrame frame) throws Exception {
                super.onSendError(websocket, cause, frame);
                Log.d("ServerConnection", "onError: " + cause);
            }
        });

        // Offers per-message deflate compression in the opening handshake; it takes effect only if
        // the server accepts it.
        ws.addExtension("permessage-deflate");
    }

    /**
     * Clears loading and replaces keepAliveThread with a new thread that has not been started.
     * When run, it waits 100 ms and then loops while ws is open. Every 10 s it compares the time
     * since the last ping with 10000 ms and calls disconnectServer once the server has been silent
     * that long.
     */
    private void reset() {

        loading = false;

        keepAliveThread = new Thread() {
            @Override
            public void run() {

                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Log.d("ServerConnection", "keepAliveThread Started");
                while (ws.isOpen()) {
                    pongTime = System.currentTimeMillis();
                    Log.d("ServerConnection", "pongTime - pingTime :" + (pongTime - pingTime));
                    // Example: a ping at t=0 and a check at t=9000 give a gap of 9000, so the loop
                    // sleeps. A check at t=12000 gives 12000, so it disconnects and leaves the
                    // loop.
                    if ((pongTime - pingTime) < (10000)) {
                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else {
                        disconnectServer();

                        Log.d("ServerConnection", "keepAliveThread disconnected");
                        break;
                    }
                }
            }
        };
    }

    /**
     * Handles the server's config-version reply in one of three ways. A different version is
     * stored in the cache and only requestNewDB runs. A matching version with an empty cache loads
     * everything from SQLite. A matching version with a ready cache, the usual case right after a
     * download, saves the version and server address. The last two cases then request live states
     * and open the main screen when needed. Null data is ignored.
     */
    @Override
    public void OnDBVersionCheck(String data) {
        if (data != null) {
            boolean rebuild = false;

            // Trace: stored "7" and server "8" set dbVersion to "8" and rebuild, so only
            // requestNewDB runs. That download ends by asking for the version again. The second
            // reply, "8", now matches and, once rooms have arrived, takes the ready branch.
            if (!this.cache.dbVersion.equalsIgnoreCase(data)) {
                this.cache.dbVersion = data;
                rebuild = true;
            } else {
                // Matching version but nothing in memory, for example a fresh start against an
                // unchanged server. The cache is rebuilt from the tables, doors and toggles are
                // attached to devices, and rebuilt is set so the main screen is opened below.
                if (!this.cache.ready()) {
                    Log.d("ServerConnection", "Building cache from DB");
                    DB_To_Cache();
                    this.cache.MergeDoorToDevices();
                    this.cache.MergeToggleToDevices();
                    this.cache.rebuilt = true;
                } else {
                    // The version and server address are written only here, once the cache reports
                    // ready. A session that ends mid-download therefore leaves the old version
                    // stored, and the next start downloads again.
                    synchronized (ServerConnection.dateBaseLock) {
                        SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                        // Each of these tables keeps a single row: delete first, then insert.
                        db.execSQL("delete from DBVersions");
                        db.execSQL("INSERT INTO DBVersions VALUES(?);", new Object[]{String.valueOf(this.cache.dbVersion)});

                        db.execSQL("delete from ServerIP");
                        db.execSQL("INSERT INTO ServerIP VALUES(?);", new Object[]{String.valueOf(this.serverIP)});

                        db.close();
                    }
                }
                Log.d("ServerConnection", "Cache Ready : " + this.cache.ready());


                // Asks for current states over whichever transport is active.
                if (isLocalGatewayAvailable){
                    requestAllCurrentStatusLocaly();
                }
                else {
                    requestAllCurrentStatusRemotely();
                }

                // Also recorded in memory, so any later OnIntercomCheck in this session sees the
                // current server as the last one used and keeps its call records.
                this.cache.lastServerUsed = this.serverIP;

                Log.d("ServerConnection", "MainActivity : " + this.cache.mainActivity);
                Log.d("ServerConnection", "Cache Rebuilt : " + this.cache.rebuilt);

                // The main screen is started when none exists yet or the cache was just rebuilt,
                // and only while the socket is open. ws is created only through connectThreadRun,
                // so when no local socket was ever built nothing is opened here.
                if (this.cache.mainActivity == null || this.cache.rebuilt) {
                    if (ws != null && ws.isOpen()) {

                        // rebuilt is cleared first, so a later version reply with an unchanged
                        // cache does not open the screen a second time.
                        this.cache.rebuilt = false;

                        Intent intent = new Intent(this.loginContext, MainActivity.class);
                        this.loginContext.startActivity(intent);

                        LoginActivity.loginActivityContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (Tools.sweetProgressDialog != null)
                                    Tools.sweetProgressDialog.dismissWithAnimation();
                            }
                        });

                        loading = false;
                    }
                }
            }

            // Placed after the branch, so a mismatch skips all the loading and status steps above.
            // The new download sets rebuilt and ends with another version request.
            if (rebuild) requestNewDB();
        }
    }

    /**
     * Replaces the intercom map at once, then rewrites the Intercoms table on a background thread
     * under dateBaseLock. The thread reads cache.intercomArray when it runs rather than the
     * argument, so a newer map assigned in the meantime is the one that gets saved.
     */
    @Override
    public void OnIntercomCheck(Map<String, Intercom> intercomArray) {
        this.cache.intercomArray = intercomArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {


                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);
                    //region Intercoms
                    db.execSQL("CREATE TABLE IF NOT EXISTS Intercoms(id INT, name VARCHAR, ip VARCHAR, extension VARCHAR, username VARCHAR, password VARCHAR);");

                    db.execSQL("delete from Intercoms");

                    for (Map.Entry<String, Intercom> entry : cache.intercomArray.entrySet()) {
                        db.execSQL("INSERT INTO Intercoms(" +
                                "id , " +
                                "name , " +
                                "ip , " +
                                "extension , " +
                                "username , " +
                                "password " +
                                ") VALUES(?, ?, ?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().intercomID,
                                        String.valueOf(entry.getValue().intercomName),
                                        String.valueOf(entry.getValue().intercomIP),
                                        String.valueOf(entry.getValue().intercomExtension),
                                        String.valueOf(entry.getValue().intercomUserName),
                                        String.valueOf(entry.getValue().intercomPassword)
                                });
                    }
                    //endregion

                    //region IntercomRecords
                    if (!cache.lastServerUsed.equalsIgnoreCase(serverIP)) {
                        // Call records are tied to one server. When the current address differs
                        // from the one last recorded, the stored records are deleted.
                        db.execSQL("CREATE TABLE IF NOT EXISTS IntercomRecords( timeStamp INT, intercomExtension VARCHAR, RecNo INT ,TalkTime INT,CallType VARCHAR, EndState VARCHAR , ftpPath VARCHAR , localPath VARCHAR, seen BOOLEAN );");
                        db.execSQL("Delete from IntercomRecords");
                    }
                    db.close();
                    //endregion
                }
            }
        });
        thread.start();
    }

    /**
     * Checks whether the top activity of the most recent task belongs to a fixed package name.
     * getRunningTasks(1) returns at most one entry, and on current Android versions it reports
     * only the caller's own tasks.
     */
    public boolean isForeground(){
        ActivityManager am = (ActivityManager)loginContext.getSystemService(Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getPackageName().equals("com.weltaTra.playstore"))
            return true;
        else
            return  false;
    }

    /**
     * Stores the room map and marks the cache ready; among the module handlers, only this one sets
     * that flag, which OnDBVersionCheck uses to choose between loading from SQLite and saving the
     * version. The thread then rewrites Rooms and RoomGangs. It also wires each gang to report to
     * its room and each room to the cache.
     */
    @Override
    public void OnRoomCheck(Map<Integer, Room> roomArray) {

        this.cache.roomArray = roomArray;
        this.cache.ready(true);

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Rooms( room_id INT, room_name VARCHAR, room_types_type_id INT, sys_room_id INT, sys_zone_id INT, type_cats_cat_id INT, room_position INT, locked BOOLEAN);");
                    db.execSQL("CREATE TABLE IF NOT EXISTS RoomGangs( room_id INT , gang_id INT, gang_name VARCHAR, gang_types_type_id INT, sys_gang_id INT, locked BOOLEAN);");

                    db.execSQL("delete from Rooms");
                    db.execSQL("delete from RoomGangs");

                    for (Map.Entry<Integer, Room> entry : cache.roomArray.entrySet()) {

                        // Booleans are saved as the strings "true" or "false" through
                        // String.valueOf. The fill methods read them back with
                        // Boolean.parseBoolean, which treats any other text as false.
                        db.execSQL("INSERT INTO Rooms(" +
                                "room_id , " +
                                "room_name , " +
                                "room_types_type_id , " +
                                "sys_room_id , " +
                                "sys_zone_id , " +
                                "type_cats_cat_id , " +
                                "room_position , " +
                                "locked " +
                                ") VALUES(?, ?, ?, ?, ?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().room_id,
                                        entry.getValue().room_name,
                                        entry.getValue().room_types_type_id,
                                        entry.getValue().sys_room_id,
                                        entry.getValue().sys_zone_id,
                                        entry.getValue().type_cats_cat_id,
                                        entry.getValue().room_position,
                                        String.valueOf(entry.getValue().roomLocked)
                                });
                        // Each gang row carries its room's room_id, which is how fillRoomCache
                        // finds the gangs again.
                        for (Map.Entry<Integer, Gang> gangEntry : entry.getValue().room_gangs.entrySet()) {
                            db.execSQL("INSERT INTO RoomGangs( " +
                                    " room_id , " +
                                    "gang_id , " +
                                    "gang_name , " +
                                    "gang_types_type_id , " +
                                    "sys_gang_id , " +
                                    "locked " +
                                    ") VALUES(?, ?, ?, ?, ?, ?);",
                                    new Object[]{
                                            entry.getValue().room_id,
                                            gangEntry.getValue().gang_id,
                                            String.valueOf(gangEntry.getValue().gang_name),
                                            gangEntry.getValue().gang_types_type_id,
                                            gangEntry.getValue().sys_gang_id,
                                            String.valueOf(gangEntry.getValue().gangLocked)
                                    });

                            // The wiring happens on this background thread after the rows are
                            // written, so for a short time the new objects are cached but not yet
                            // linked.
                            gangEntry.getValue().setListener(entry.getValue());
                        }

                        entry.getValue().setListener(cache);
                    }

                    db.close();
                }
            }
        });
        thread.start();
    }

    /**
     * Same pattern as the other module handlers: the in-memory map is swapped at once, then the
     * Categories table is cleared and refilled on a background thread under dateBaseLock.
     */
    @Override
    public void OnCategoryCheck(Map<Integer, Category> categoryArray) {

        this.cache.categoryArray = categoryArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Categories( cat_id INT, cat_name VARCHAR);");
                    db.execSQL("delete from Categories");

                    for (Map.Entry<Integer, Category> entry : cache.categoryArray.entrySet()) {

                        db.execSQL("INSERT INTO Categories(" +
                                "cat_id, " +
                                "cat_name" +
                                ") VALUES(?, ?);",
                                new Object[]{
                                        entry.getValue().cat_id,
                                        String.valueOf(entry.getValue().cat_name)
                                });
                    }

                    db.close();

                }
            }
        });
        thread.start();
    }

    /**
     * Stores profiles and rewrites the Profiles table in the background; each row also keeps the
     * profile's sys_room_id.
     */
    @Override
    public void OnProfileCheck(Map<Integer, Profile> profileArray) {

        this.cache.profileArray = profileArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Profiles( sys_profile_id INT, profile_name VARCHAR, sys_room_id INT);");

                    db.execSQL("delete from Profiles");

                    for (Map.Entry<Integer, Profile> entry : cache.profileArray.entrySet()) {

                        db.execSQL("INSERT INTO Profiles(" +
                                "sys_profile_id , " +
                                "profile_name , " +
                                "sys_room_id " +
                                ") VALUES(?, ?, ?);",
                                new Object[]{
                                        entry.getValue().sys_profile_id,
                                        String.valueOf(entry.getValue().profile_name),
                                        entry.getValue().sys_room_id
                                });
                    }

                    db.close();
                }
            }
        });
        thread.start();
    }

    /**
     * Stores AC zones and rewrites the Zones table. acType and the temperature limits are saved
     * too, so fillACZoneCache can restore them without asking the server.
     */
    @Override
    public void OnACZoneCheck(Map<Integer, ACZone> acZoneArray) {
        this.cache.acZoneArray = acZoneArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    //region Zones
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Zones( zone_id INT, zone_title VARCHAR, sys_zone_id INT, locked BOOLEAN, acType VARCHAR, tempMinimum INT, tempMaximum INT);");
                    db.execSQL("delete from Zones");

                    for (Map.Entry<Integer, ACZone> entry : cache.acZoneArray.entrySet()) {

                        db.execSQL("INSERT INTO Zones(" +
                                "zone_id , " +
                                "zone_title , " +
                                "sys_zone_id , " +
                                "locked , " +
                                "acType , " +
                                "tempMinimum , " +
                                "tempMaximum " +
                                ") VALUES(?, ?, ?, ?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().zone_id,
                                        entry.getValue().zone_title,
                                        entry.getValue().sys_zone_id,
                                        String.valueOf(entry.getValue().zonelocked),
                                        String.valueOf(entry.getValue().acType),
                                        entry.getValue().tempMinimum,
                                        entry.getValue().tempMaximum
                                });
                    }
                    //endregion



                    db.close();

                }

            }
        });
        thread.start();
    }

    /**
     * Rewrites the Doors table, then merges doors into the device map while still holding
     * dateBaseLock, so fillDeviceCache cannot replace the device map during the merge.
     * requestNewDB asks for devices before doors.
     */
    @Override
    public void OnDoorCheck(Map<Integer, Door> doorArray) {
        this.cache.doorArray = doorArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Doors( door_id INT, door_name VARCHAR, door_sys_id INT, locked BOOLEAN);");

                    db.execSQL("delete from Doors");

                    for (Map.Entry<Integer, Door> entry : cache.doorArray.entrySet()) {

                        db.execSQL("INSERT INTO Doors(" +
                                " door_id , " +
                                "door_name , " +
                                "door_sys_id , " +
                                "locked " +
                                ") VALUES(?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().door_id,
                                        String.valueOf(entry.getValue().door_name),
                                        entry.getValue().door_sys_id,
                                        String.valueOf(entry.getValue().doorLocked)
                                });
                    }

                    db.close();

                    cache.MergeDoorToDevices();
                }
            }
        });
        thread.start();
    }

    /**
     * Rewrites the Toggles table and then merges toggles into the device map, under the same lock
     * as the door merge.
     */
    @Override
    public void OnToggleCheck(Map<Integer, Toggle> toggleArray) {
        this.cache.toggleArray = toggleArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Toggles( id INT, name VARCHAR, sleep INT, port INT, status INT, lock BOOLEAN, position Int, toggle_type_id INT);");

                    db.execSQL("delete from Toggles");

                    for (Map.Entry<Integer, Toggle> entry : cache.toggleArray.entrySet()) {

                        db.execSQL("INSERT INTO Toggles(" +
                                "id, " +
                                "name, " +
                                "sleep, " +
                                "port, " +
                                "status, " +
                                "lock, " +
                                "position, " +
                                "toggle_type_id" +
                                ") VALUES(?, ?, ?, ?, ?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().id,
                                        String.valueOf(entry.getValue().name),
                                        String.valueOf(entry.getValue().sleep),
                                        entry.getValue().port,
                                        entry.getValue().status,
                                        String.valueOf(entry.getValue().lock),
                                        entry.getValue().position,
                                        entry.getValue().toggle_type_id
                                });

                        Log.d("ServerConnection", "OnToggleCheck --> id: "+ entry.getValue().id + " -- name: " + entry.getValue().name + " -- port: " + entry.getValue().port);
                    }

                    db.close();

                    cache.MergeToggleToDevices();
                }
            }
        });
        thread.start();
    }

    /**
     * Stores devices and rewrites the Devices table. Text fields go through String.valueOf, so a
     * null field is saved as the text "null" and comes back as that string.
     */
    @Override
    public void OnDeviceCheck(Map<Integer, Device> deviceArray) {
        this.cache.deviceArray = deviceArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS Devices(" +
                            "device_id INT, " +
                            "device_type VARCHAR, " +
                            "device_sys_id INT, " +
                            "device_name VARCHAR, " +
                            "device_brand VARCHAR, " +
                            "source_img3 VARCHAR, " +
                            "source_img4 VARCHAR, " +
                            "source_img5 VARCHAR, " +
                            "source_img6 VARCHAR, " +
                            "zone_name1 VARCHAR, " +
                            "zone_name2 VARCHAR, " +
                            "zone_name3 VARCHAR, " +
                            "zone_name4 VARCHAR, " +
                            "zone_name5 VARCHAR, " +
                            "zone_name6 VARCHAR" +
                            ");");

                    db.execSQL("delete from Devices");

                    for (Map.Entry<Integer, Device> entry : cache.deviceArray.entrySet()) {
                        db.execSQL("INSERT INTO Devices(" +
                                " device_id , " +
                                "device_type , " +
                                "device_sys_id , " +
                                "device_name , " +
                                "device_brand , " +
                                "source_img3 , " +
                                "source_img4 , " +
                                "source_img5 , " +
                                "source_img6 , " +
                                "zone_name1 , " +
                                "zone_name2 , " +
                                "zone_name3 , " +
                                "zone_name4 , " +
                                "zone_name5 , " +
                                "zone_name6 " +
                                ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().device_id,
                                        String.valueOf(entry.getValue().device_type),
                                        entry.getValue().device_sys_id,
                                        String.valueOf(entry.getValue().device_name),
                                        String.valueOf(entry.getValue().device_brand),
                                        String.valueOf(entry.getValue().source_img3),
                                        String.valueOf(entry.getValue().source_img4),
                                        String.valueOf(entry.getValue().source_img5),
                                        String.valueOf(entry.getValue().source_img6),
                                        String.valueOf(entry.getValue().zone_name1),
                                        String.valueOf(entry.getValue().zone_name2),
                                        String.valueOf(entry.getValue().zone_name3),
                                        String.valueOf(entry.getValue().zone_name4),
                                        String.valueOf(entry.getValue().zone_name5),
                                        String.valueOf(entry.getValue().zone_name6)
                                });
                    }

                    db.close();
                }
            }
        });
        thread.start();
    }

    /**
     * Stores zones on cache.security and rewrites SecurityZones and ZoneRooms; ZoneRooms gets one
     * row per room name, linked to its zone by zone_id.
     */
    @Override
    public void OnSecurityZoneCheck(Map<Integer, SecurityZone> securityZoneArray) {
        cache.security.securityZoneArray = securityZoneArray;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {

                synchronized (dateBaseLock) {
                    SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                    db.execSQL("CREATE TABLE IF NOT EXISTS SecurityZones(zone_id INT, zone_name VARCHAR, zone_sys_id INT, zone_type VARCHAR);");

                    db.execSQL("CREATE TABLE IF NOT EXISTS ZoneRooms(zone_id INT, room_name VARCHAR);");

                    db.execSQL("delete from SecurityZones");
                    db.execSQL("delete from ZoneRooms");

                    for (Map.Entry<Integer, SecurityZone> entry : cache.security.securityZoneArray.entrySet()) {

                        db.execSQL("INSERT INTO SecurityZones(" +
                                "zone_id , " +
                                "zone_name , " +
                                "zone_sys_id , " +
                                "zone_type " +
                                ") VALUES(?, ?, ?, ?);",
                                new Object[]{
                                        entry.getValue().zone_id,
                                        String.valueOf(entry.getValue().zone_name),
                                        entry.getValue().zone_sys_id,
                                        String.valueOf(entry.getValue().zone_type)
                                });

                        for (String room : entry.getValue().zone_rooms) {
                            db.execSQL("INSERT INTO ZoneRooms(" +
                                    "zone_id , " +
                                    "room_name " +
                                    ") VALUES(?, ?);",
                                    new Object[]{
                                            entry.getValue().zone_id,
                                            room
                                    });
                        }
                    }

                    db.close();

                }
            }
        });
        thread.start();

    }

    /**
     * Keeps a single row of weather settings. The two enums are saved with toString and restored
     * by valueOf in fillWeatherCache, which works only while toString returns the constant name.
     */
    @Override
    public void OnWeatherCheck(final Weather message){
        Log.d("ServerConnection", "OnWeatherCheck() called" );

        cache.weather = message;

        Thread thread = new Thread(new Runnable() {
            @Override public void run() {
                synchronized (dateBaseLock) {

                SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                db.execSQL("CREATE TABLE IF NOT EXISTS Weather( search_mode VARCHAR, unit VARCHAR, interval INT, location VARCHAR);");

                db.execSQL("delete from Weather");

                db.execSQL("INSERT INTO Weather( " +
                        "search_mode , " +
                        "unit , " +
                        "interval , " +
                        "location " +
                        ") VALUES(?, ?, ?, ?);",
                        new Object[]{
                                message.search_mode.toString(),
                                message.unit.toString(),
                                message.interval,
                                String.valueOf(message.location)
                        });

                db.close();
                }
            }
        });
        thread.start();
    }

    // Listener Connected to HMM Service
    public void OnLightCurtainCommandRecieved(JsonCommandClasses.HMMSolaceCommand msg) {

        // A light report updates one gang. zone is parsed as the room key and group as the gang
        // key in room_gangs, both with Integer.parseInt, so non-numeric text throws
        // NumberFormatException. The lighting screen is told only when both the room and the gang
        // are found.
        if (this.cache.roomArray != null) {
            if (msg.type == Enums.TypeHmm.light) {
                Room messageRoom = this.cache.roomArray.get(Integer.parseInt(msg.zone));

                if (messageRoom != null) {
                    Gang messageGang = messageRoom.room_gangs.get(Integer.parseInt(msg.group));

                    if (messageGang != null) {
                        messageGang.setState(Integer.parseInt(msg.status));

                        if (lightingListener != null) lightingListener.OnLightCurtainCommand(msg);
                    }

                }
            }
            // A curtain response marks the matching room as having curtains
            else if (msg.type == Enums.TypeHmm.curtain) {
                Log.d("ServerConnection", "curtain response --> for zone: " + msg.zone);
                // Rooms are matched by sys_room_id with a full scan. For example, zone "3" flags
                // the room whose sys_room_id is 3 and sets the home-wide curtain flag.
                for (Map.Entry<Integer, Room> entry : this.cache.roomArray.entrySet()) {
                    if (entry.getValue().sys_room_id == Integer.parseInt(msg.zone.toString())) {
                        if (this.cache.homeHasAtLeastRoomWithOneCurtain == false)
                            this.cache.homeHasAtLeastRoomWithOneCurtain = true;

                        entry.getValue().roomHasCurtains = true;
                    }
                }
            }

        }
    }

    // Ac listeners
    public void OnACCommandRecieved(JsonCommandClasses.ACCarrierCommand msg) {
        // Looks up the zone by the numeric zone field. A set reply replaces the whole state, and a
        // current reply updates the indoor and outdoor temperatures. The AC screen is told only
        // when the zone exists; the two overloads below tell it in any case.
        Log.d("ServerConnection", "OnACCommandRecieved() called");
        ACZone messageZone = this.cache.acZoneArray.get(Integer.parseInt(msg.zone));

        if (messageZone != null) {
            if (msg.type == Enums.TypeACUniversal.set)
                messageZone.SetACState(Integer.parseInt(msg.setTemp), msg.acMode, msg.fanMode, msg.fanStatus, msg.systemStatus);
            else if (msg.type == Enums.TypeACUniversal.current)
                messageZone.SetAcCurrentTemp(msg.indoorTemp, msg.outdoorTemp);

            if (acListener != null)
                acListener.OnACCommand(msg, Enums.SubProtocol.carrierAC);
        }

    }

    /**
     * On a power reply, every other field is copied from the zone as it stands.
     * SystemStatusUniversal.valueOf needs constants named exactly "on" and "off". Any other set
     * value is parsed as an integer set point.
     */
    public void OnACCommandRecieved(JsonCommandClasses.ACHoneywellCommand msg) {
        ACZone messageZone = this.cache.acZoneArray.get(Integer.parseInt(msg.zone));
        // a Honeywell set carries "on"/"off" (its power) or the set point, and its current the
        // indoor temperature only: it reports no outdoor one, so the AC screen shows the weather
        // service's ("N/A")
        if (messageZone != null && msg.type == Enums.TypeACUniversal.set && (msg.setTemp.equals("on") || msg.setTemp.equals("off")))
            messageZone.SetACState(messageZone.getSetTemp(), messageZone.getAcMode(), messageZone.getFanMode(), messageZone.getFanStatus(), Enums.SystemStatusUniversal.valueOf(msg.setTemp));
        else if (messageZone != null && msg.type == Enums.TypeACUniversal.set)
            messageZone.SetACState(Integer.parseInt(msg.setTemp), messageZone.getAcMode(), messageZone.getFanMode(), messageZone.getFanStatus(), messageZone.getSystemStatus());
        else if (messageZone != null && msg.type == Enums.TypeACUniversal.current)
            messageZone.SetAcCurrentTemp(msg.indoorTemp, "N/A");

        if (acListener != null)
            acListener.OnACCommand(msg, Enums.SubProtocol.honeywellAC);
    }

    /**
     * A set reply carries a full state. Its systemStatus is converted to the universal enum by
     * constant name, so both enums must share names, or valueOf throws IllegalArgumentException.
     */
    public void OnACCommandRecieved(JsonCommandClasses.ACTR60Command msg) {
        ACZone messageZone = this.cache.acZoneArray.get(Integer.parseInt(msg.zone));
        if (messageZone != null && msg.type == Enums.TypeACUniversal.set)
            messageZone.SetACState(Integer.parseInt(msg.setTemp), msg.acMode, msg.fanMode, msg.fanStatus, Enums.SystemStatusUniversal.valueOf(msg.systemStatus.name()));
        else if (messageZone != null && msg.type == Enums.TypeACUniversal.current)
            messageZone.SetAcCurrentTemp(msg.indoorTemp, msg.outdoorTemp);

        if (acListener != null)
            acListener.OnACCommand(msg, Enums.SubProtocol.tr60AC);
    }

    // Security Listeners
    public void OnSecurityCommandRecieved(JsonCommandClasses.SecurityFlagCommand msg) {

        // A flag reply replaces the panel's overall state in one call; the security screen, if
        // registered, is told afterwards.
        this.cache.security.setState(msg.data.status, msg.data.message, msg.data.acPresent, msg.data.bypass, msg.data.chime, msg.data.fire, msg.data.lowBattery, msg.data.systemTrouble);

        if (securityListner != null)
            securityListner.OnSecurityCommand(msg);
    }

    /**
     * Each array element names a zone by zoneSysID and carries open, bypass and alarm flags. The
     * flags are cast to Boolean, so a value sent as a string or number throws ClassCastException.
     * A JSONException stops processing of the remaining elements. No listener is told here.
     */
    public void OnSecurityCommandRecieved(JsonCommandClasses.SecurityElementCommand msg) {
        JSONArray jArray = new JSONArray(msg.data);
        SecurityZone currentZone = null;
        try {

            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.optJSONObject(i);

                if (this.cache.security.securityZoneArray != null)
                    currentZone = this.cache.security.securityZoneArray.get((int) json.getInt("zoneSysID"));

                Log.d("ServerConnection", "currentZone --> " + currentZone + " open --> " + (Boolean) json.get("open"));
                if (currentZone != null)
                    currentZone.setState((Boolean) json.get("open"), (Boolean) json.get("bypass"), (Boolean) json.get("alarm"));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Intercom Listeners
    public void OnIntercomCommandRecieved(JsonCommandClasses.IntercomCallCommand msg) {

        // Call events are forwarded to the intercom screen only; nothing is cached.
        if (intercomListener != null)
            intercomListener.OnIntercomCallCommand(msg);
    }

    /**
     * When the intercom screen is registered, records go straight to it. Otherwise only response
     * messages are handled here. The intercom is found by telNum among the cached intercoms. Each
     * record not yet cached is added, marked unseen, and inserted into IntercomRecords on a
     * background thread.
     */
    public void OnIntercomCommandRecieved(JsonCommandClasses.IntercomRecordsCommand msg) {

        if (intercomListener != null) {
            intercomListener.OnIntercomRecordCommand(msg);
            Log.d("ServerConnection", "OnIntercomRecordCommand called" );
        }
        else {
            Log.d("IntercomActivity", "OnIntercomRecordCommand called" );
            if (msg.actionRecord == Enums.ActionRecordIntercom.response) {

                Intercom currentIntercom = null;

                if (ServerConnection.getInstance().cache.intercomArray != null)
                    currentIntercom = ServerConnection.getInstance().cache.intercomArray.get(msg.telNum);

                if (currentIntercom != null) {
                    JSONArray jArray = new JSONArray(msg.callRecords);

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json = jArray.optJSONObject(i);
                        try {
                            // Records are keyed by the timestamp text followed by the extension;
                            // for example, timestamp 1200 and extension "12" give "120012". A key
                            // that is already present means the record was loaded before, and it
                            // is skipped.
                            if (ServerConnection.getInstance().cache.intercomRecordsArray.get(String.valueOf(json.getLong("CreateTimeStamp")) + currentIntercom.intercomExtension) == null) {
                                final IntercomCallRecord finalRecord = new IntercomCallRecord();

                                finalRecord.intercomExtension = currentIntercom.intercomExtension;
                                finalRecord.timeStamp = json.getLong("CreateTimeStamp");
                                // CreateTimeStamp is in seconds; multiplying by 1000 gives the
                                // milliseconds that Timestamp expects.
                                Timestamp stamp = new Timestamp(finalRecord.timeStamp * 1000);
                                finalRecord.CreateTime = new Date(stamp.getTime());
                                finalRecord.EndState = Enums.CallEndState.valueOf(json.getString("EndState"));
                                finalRecord.RecNo = json.getInt("RecNo");
                                finalRecord.TalkTime = json.getInt("TalkTime");
                                finalRecord.CallType = json.getString("CallType");
                                finalRecord.ftpPath = json.getString("SnapShotPath");
                                finalRecord.setListener(ServerConnection.getInstance().cache);

                                ServerConnection.getInstance().cache.intercomRecordsArray.put(String.valueOf(finalRecord.timeStamp) + finalRecord.intercomExtension, finalRecord);

                                // A new record starts unseen; this flag is written with the row
                                // below.
                                finalRecord.seen(false);

                                final Intercom finalCurrentIntercom = currentIntercom;

                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Each new record gets its own thread. The lock makes
                                        // these inserts queue behind one another and behind the
                                        // table rewrites.
                                        synchronized (dateBaseLock) {
                                            SQLiteDatabase db = ServerConnection.getInstance().loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                                            db.execSQL("INSERT INTO IntercomRecords(" +
                                                    "timeStamp , " +
                                                    "intercomExtension , " +
                                                    "RecNo , " +
                                                    "TalkTime , " +
                                                    "CallType, " +
                                                    "EndState, " +
                                                    "ftpPath , " +
                                                    "localPath , " +
                                                    "seen " +
                                                    ") VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?);",
                                                    new Object[]{
                                                            finalRecord.timeStamp,
                                                            String.valueOf(finalCurrentIntercom.intercomExtension),
                                                            finalRecord.RecNo,
                                                            finalRecord.TalkTime,
                                                            String.valueOf(finalRecord.CallType),
                                                            String.valueOf(finalRecord.EndState),
                                                            String.valueOf(finalRecord.ftpPath),
                                                            String.valueOf(finalRecord.localPath),
                                                            String.valueOf(finalRecord.seen())
                                                    });

                                            db.close();
                                        }
                                    }
                                });
                                thread.start();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        }
    }

    //Setting Listener
    public void OnBridgeCommandRecieved(final JsonCommandClasses.BridgeCommand msg, final String jsonCommand) {

        // Bridge replies are passed on unchanged, together with their raw JSON text.
        if (bridgeListener != null)
            bridgeListener.OnBridgeCommand(msg, jsonCommand);
    }

    public void OnSystemCommandRecieved(final JsonCommandClasses.SystemCommand msg, final String jsonCommand) {

        if (settingListener != null)
            settingListener.OnSystemCommandRecieved(msg, jsonCommand);
    }

    //Audio Listener
    public void OnDeviceCommandRecieved(JsonCommandClasses.NilesReplyCommand msg) {

        // Finds the device by its numeric deviceID and the audio zone by zone, then applies one
        // parameter. Power and mute accept only the words tested here and ignore any other value.
        // Volume is parsed as a double and truncated, so "35.7" sets 35. No listener is told here.
        Device currentDevice = this.cache.deviceArray.get(Integer.parseInt(msg.deviceID));
        if (currentDevice != null) {
            NilesAudioZone currentZone = currentDevice.niles_state.audio_zones.get(Integer.parseInt(msg.zone));
            if (currentZone != null) {
                if (msg.param == Enums.ParamReplyNiles.power) {
                    if (msg.value.toString().equalsIgnoreCase("on"))
                        currentZone.Power(true);
                    else if (msg.value.toString().equalsIgnoreCase("off"))
                        currentZone.Power(false);
                } else if (msg.param == Enums.ParamReplyNiles.source)
                    currentZone.Source(Integer.parseInt(msg.value.toString()));
                else if (msg.param == Enums.ParamReplyNiles.volume_mute) {
                    if (msg.value.toString().equalsIgnoreCase("muted"))
                        currentZone.Mute(true);
                    else if (msg.value.toString().equalsIgnoreCase("unmuted"))
                        currentZone.Mute(false);
                } else if (msg.param == Enums.ParamReplyNiles.volume)
                    currentZone.Volume((int) Double.parseDouble(msg.value.toString()));
            }
        }
    }


    /**
     * AC messages are ignored here. Door replies act on the device stored under key -1, whose
     * door_state_array is indexed by the door id in deviceID. They apply only when value is
     * "true", with param "open" meaning open and anything else closed. Other message types look up
     * the device by deviceID and branch on its type.
     */
    public void OnDeviceCommandRecieved(JsonCommandClasses.DeviceControlCommand msg) {
        if (msg.type != Enums.TypeDevice.ac) {
            if (msg.type == Enums.TypeDevice.door) {
                Device doors = this.cache.deviceArray.get(-1);

                if (doors != null && msg.value.equalsIgnoreCase("true")) {
                    if (msg.param.toString().equalsIgnoreCase("open"))
                        doors.door_state_array.get(Integer.parseInt(msg.deviceID)).state(true);
                    else
                        doors.door_state_array.get(Integer.parseInt(msg.deviceID)).state(false);
                }
            } else {
                Device currentDevice = this.cache.deviceArray.get(Integer.parseInt(msg.deviceID));
                // On/off and TV devices change state only when value is "true". A TV param
                // containing "power" sets power, and one containing "input" becomes the source
                // name as it stands. Every other device type hands the whole message to its media
                // state.
                switch (currentDevice.device_type) {
                    case onoff:
                        if (msg.value.equalsIgnoreCase("true")) {
                            if (msg.param.toString().equalsIgnoreCase("open"))
                                currentDevice.onoff_state.state(true);
                            else
                                currentDevice.onoff_state.state(false);
                        }
                        break;
                    case tv:
                        if (msg.value.equalsIgnoreCase("true")) {
                            if (msg.param.toString().contains("power")) {
                                if (msg.param.toString().equalsIgnoreCase("power_on"))
                                    currentDevice.tv_state.Power(true);
                                else if (msg.param.toString().equalsIgnoreCase("power_off"))
                                    currentDevice.tv_state.Power(false);
                            } else if (msg.param.toString().contains("input")) {
                                currentDevice.tv_state.setSource(msg.param.toString());
                            }
                        }
                        break;
                    default:
                        currentDevice.media_state.OnCommandReceived(msg);
                }
            }
        }

    }

    //Toggle Listener
    public void OnToggleCommandRecieved(JsonCommandClasses.ToggleCommand msg) {

        // Toggles are keyed by port. A "sleep" message updates the sleep value and any other type
        // updates status, both taken from msg.status. Unknown ports are ignored completely,
        // including the listener call.
        Toggle currentToggle = this.cache.toggleArray.get(msg.port);
        if (currentToggle != null) {
            if (!msg.type.equalsIgnoreCase("sleep")) {
                currentToggle.status = msg.status;
            } else {
                currentToggle.sleep = msg.status;
            }

            Log.d("ServerConnection", "OnToggleCommandRecieved() --> status: " + msg.status + " -- for port: " + msg.port);

            if (toggleListener != null)
                toggleListener.OnToggleCommand(msg);
        }
    }

    //Setting Listener general
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseQueryCommand msg) {

        // The three settings overloads differ only in message type; each one forwards when a
        // settings screen is registered.
        if (settingListener != null) settingListener.OnSettingsCommandRecieved(msg);
    }
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseDeleteCommand msg) {

        if (settingListener != null) settingListener.OnSettingsCommandRecieved(msg);
    }
    public void OnSettingsCommandRecieved(JsonCommandClasses.DatabaseAddUpdateCommand msg) {

        if (settingListener != null) settingListener.OnSettingsCommandRecieved(msg);
    }

    public void OnAudioCommandRecieved(JsonCommandClasses.AudioToneCommand msg){
        if(audioListener != null) audioListener.OnAudioCommand(msg);
    }

    /**
     * Copies the current screen and service references from the cache into the listener fields.
     * Because the fields are copies, this must run again whenever those references change.
     * cache.settingActivity must be non-null, since its bridge is read.
     */
    public void setListeners() {
        lightingListener = cache.lightingActivity;
        acListener = cache.acActivity;
        toggleListener = cache.deviceActivity;
        intercomListener = cache.intercomActivity;
        settingListener = cache.settingActivity;
        bridgeListener = cache.settingActivity.bridge;
        audioListener = cache.audioService;
    }

    /**
     * Marks the session as loading and connected, replaces any open progress dialog on the login
     * screen with a "Loading ..." one, and saves the login values and the auto-connect flag to
     * preferences.
     */
    private void onConnectionStablished() {
        loading = true;
        connected = true;

        LoginActivity.runOnUI(new Runnable() {
            @Override
            public void run() {
                if (Tools.sweetProgressDialog != null)
                    Tools.sweetProgressDialog.dismissWithAnimation();

                Tools.showSweetProgressDialog(LoginActivity.loginActivityContext, "Loading ...", "", true);
            }
        });

        LoginActivity.saveValuesIntoSharedPreferences("UserName", LoginActivity.userName);
        LoginActivity.saveValuesIntoSharedPreferences("Password", LoginActivity.password);
        LoginActivity.saveValuesIntoSharedPreferences("AutoConnect", LoginActivity.autoConnect);

        Log.d("ServerConnection", "onConnectionStablished() --> Connected..");
    }

    /**
     * Asks the server for every module's data after a version change, and sets rebuilt so
     * OnDBVersionCheck opens the main screen once the reload is done. Local mode sends eleven
     * requests over the socket, intercoms included. Remote mode batches ten requests, without
     * intercoms, into one array.
     */
    private void requestNewDB() {
        Log.d("ServerConnection", "OnDBVersionCheck() --> Requesting New DB");

        this.cache.rebuilt = true;

        if (isLocalGatewayAvailable) {

            Log.d("ServerConnection", "OnDBVersionCheck() --> Building cache from Local Server");

            if (ws != null) {
                // Order matters here. Devices are requested before doors and toggles, whose
                // handlers merge into the device map, and the version request is the last one
                // sent.
                JsonCommandClasses.DatabaseGetCommand newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.intercom, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.category, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.profile, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.device, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.door, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.toggle, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.security, Enums.SubModuleDB.zones, null);
                ws.sendText(newCommand.jsonCommand);

                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.weather, Enums.SubModuleDB.data, null);
                ws.sendText(newCommand.jsonCommand);
                Log.d("ServerConnection", "ModuleDB.weather json: " + newCommand.jsonCommand);

                // This repeated version request is what brings OnDBVersionCheck back with a
                // matching version to finish loading.
                newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.config, Enums.SubModuleDB.version, null);
                ws.sendText(newCommand.jsonCommand);
            }
        } else {
            Log.d("ServerConnection", "OnDBVersionCheck() --> Building cache from Remote Server");

            JsonCommandClasses.DatabaseGetCommand newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.category, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.room, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.profile, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.zone, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.device, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.door, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.toggle, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.security, Enums.SubModuleDB.zones, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.weather, Enums.SubModuleDB.data, null);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.config, Enums.SubModuleDB.version, null);
            payload.add(newCommand.jsonCommand);

            // Joins the commands into a JSON array. For example, "{a}" and "{b}" become
            // "{a},{b},", and cutting at the last comma gives "[{a},{b}]".
            String allActions = "";
            for (String s : payload)
                allActions += s + ",";

            allActions = "[" + allActions.substring(0, allActions.lastIndexOf(",")) + "]";

            httpQueryAPI(allActions);

            payload.clear();
        }
    }

    /**
     * Rebuilds the intercom map from Intercoms, keyed by extension. Every stored call record is
     * added to intercomRecordsArray under the same timestamp-plus-extension key used for live
     * records, so records that arrive again are recognised as known. The records map is added to,
     * not replaced.
     */
    void fillIntercomCache() {

        Log.d("ServerConnection", "fillIntercomCache() called" );

        synchronized (dateBaseLock) {
            this.cache.intercomArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Intercoms", null);

            // On an empty result, moveToFirst leaves the cursor past the last row, so the loop is
            // skipped and the map stays empty; the other fill methods behave the same way.
            c.moveToFirst();

            while (!c.isAfterLast()) {
                Intercom intercom = new Intercom();

                intercom.intercomID = c.getInt(c.getColumnIndex("id"));
                intercom.intercomName = c.getString(c.getColumnIndex("name"));
                intercom.intercomIP = c.getString(c.getColumnIndex("ip"));
                intercom.intercomExtension = c.getString(c.getColumnIndex("extension"));
                intercom.intercomUserName = c.getString(c.getColumnIndex("username"));
                intercom.intercomPassword = c.getString(c.getColumnIndex("password"));

                this.cache.intercomArray.put(intercom.intercomExtension, intercom);

                c.moveToNext();
            }

            c = db.rawQuery("select * from IntercomRecords ", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                IntercomCallRecord record = new IntercomCallRecord();

                record.intercomExtension = c.getString(c.getColumnIndex("intercomExtension"));
                record.RecNo = c.getInt(c.getColumnIndex("RecNo"));
                record.TalkTime = c.getInt(c.getColumnIndex("TalkTime"));
                record.CallType = c.getString(c.getColumnIndex("CallType"));
                // EndState was saved through String.valueOf, so valueOf restores it by constant
                // name, as long as toString returns that name.
                record.EndState = Enums.CallEndState.valueOf(c.getString(c.getColumnIndex("EndState")));
                record.timeStamp = c.getInt(c.getColumnIndex("timeStamp"));
                record.ftpPath = c.getString(c.getColumnIndex("ftpPath"));
                record.localPath = c.getString(c.getColumnIndex("localPath"));
                record.seen(Boolean.valueOf(c.getString(c.getColumnIndex("seen"))));

                Timestamp stamp = new Timestamp(record.timeStamp * 1000);
                record.CreateTime = new Date(stamp.getTime());

                this.cache.intercomRecordsArray.put(String.valueOf(record.timeStamp) + record.intercomExtension, record);

                record.setListener(getInstance().cache);

                c.moveToNext();
            }
            db.close();
        }
    }

    /**
     * Loads rooms in room_position order into an insertion-ordered map keyed by sys_room_id, so
     * iterating the map follows position. Each room's gangs come from a second query by room_id
     * and are keyed by sys_gang_id. Gangs report to their room and rooms to the cache, the same
     * wiring OnRoomCheck sets up.
     */
    void fillRoomCache() {

        Log.d("ServerConnection", "fillRoomCache() called" );

        synchronized (dateBaseLock) {
            this.cache.roomArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("SELECT * FROM Rooms ORDER BY room_position", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                Room room = new Room();

                room.room_id = c.getInt(c.getColumnIndex("room_id"));
                room.room_name = c.getString(c.getColumnIndex("room_name"));
                room.room_types_type_id = c.getInt(c.getColumnIndex("room_types_type_id"));
                room.sys_room_id = c.getInt(c.getColumnIndex("sys_room_id"));
                room.sys_zone_id = c.getInt(c.getColumnIndex("sys_zone_id"));
                room.type_cats_cat_id = c.getInt(c.getColumnIndex("type_cats_cat_id"));
                room.room_position = c.getInt(c.getColumnIndex("room_position"));
                room.roomLocked = Boolean.parseBoolean(c.getString(c.getColumnIndex("locked")));
                Cursor g = db.rawQuery("select * from RoomGangs where room_id = " + room.room_id, null);

                g.moveToFirst();

                while (!g.isAfterLast()) {
                    Gang gang = new Gang();
                    gang.gang_id = g.getInt(g.getColumnIndex("gang_id"));
                    gang.gang_name = g.getString(g.getColumnIndex("gang_name"));
                    gang.gang_types_type_id = g.getInt(g.getColumnIndex("gang_types_type_id"));
                    gang.sys_gang_id = g.getInt(g.getColumnIndex("sys_gang_id"));
                    gang.gangLocked = Boolean.parseBoolean(g.getString(g.getColumnIndex("locked")));

                    room.room_gangs.put(gang.sys_gang_id, gang);
                    gang.setListener(room);

                    g.moveToNext();
                }

                this.cache.roomArray.put(room.sys_room_id, room);
                room.setListener(this.cache);
                c.moveToNext();
            }

            db.close();
        }
    }

    /**
     * Profiles are keyed by sys_profile_id; a later row with the same id replaces the earlier one.
     */
    void fillProfileCache() {

        Log.d("ServerConnection", "fillProfileCache() called" );

        synchronized (dateBaseLock) {
            this.cache.profileArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Profiles", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                Profile profile = new Profile();

                profile.sys_profile_id = c.getInt(c.getColumnIndex("sys_profile_id"));
                profile.profile_name = c.getString(c.getColumnIndex("profile_name"));
                profile.sys_room_id = c.getInt(c.getColumnIndex("sys_room_id"));

                this.cache.profileArray.put(profile.sys_profile_id, profile);

                c.moveToNext();
            }

            db.close();
        }
    }

    /**
     * Categories are keyed by cat_id, with the same replace-on-duplicate behaviour.
     */
    void fillCategoryCache() {

        Log.d("ServerConnection", "fillCategoryCache() called" );

        synchronized (dateBaseLock) {
            this.cache.categoryArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Categories", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                Category category = new Category();

                category.cat_id = c.getInt(c.getColumnIndex("cat_id"));
                category.cat_name = c.getString(c.getColumnIndex("cat_name"));

                this.cache.categoryArray.put(category.cat_id, category);

                c.moveToNext();
            }

            db.close();
        }
    }

    /**
     * Devices are keyed by device_sys_id, the key that OnDeviceCommandRecieved looks up with
     * deviceID. device_type is restored with TypeDevice.valueOf, and initialize() runs only after
     * all fields are set.
     */
    void fillDeviceCache() {

        Log.d("ServerConnection", "fillDeviceCache() called" );

        synchronized (dateBaseLock) {
            this.cache.deviceArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Devices", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                Device device = new Device();

                device.device_id = c.getInt(c.getColumnIndex("device_id"));
                device.device_type = Enums.TypeDevice.valueOf(c.getString(c.getColumnIndex("device_type")));
                device.device_sys_id = c.getInt(c.getColumnIndex("device_sys_id"));
                device.device_name = c.getString(c.getColumnIndex("device_name"));
                device.device_brand = c.getString(c.getColumnIndex("device_brand"));
                device.source_img3 = c.getString(c.getColumnIndex("source_img3"));
                device.source_img4 = c.getString(c.getColumnIndex("source_img4"));
                device.source_img5 = c.getString(c.getColumnIndex("source_img5"));
                device.source_img6 = c.getString(c.getColumnIndex("source_img6"));
                device.zone_name1 = c.getString(c.getColumnIndex("zone_name1"));
                device.zone_name2 = c.getString(c.getColumnIndex("zone_name2"));
                device.zone_name3 = c.getString(c.getColumnIndex("zone_name3"));
                device.zone_name4 = c.getString(c.getColumnIndex("zone_name4"));
                device.zone_name5 = c.getString(c.getColumnIndex("zone_name5"));
                device.zone_name6 = c.getString(c.getColumnIndex("zone_name6"));

                device.initialize();

                this.cache.deviceArray.put(device.device_sys_id, device);
                c.moveToNext();
            }

            db.close();
        }
    }

    /**
     * Doors are keyed by door_sys_id.
     */
    void fillDoorCache() {

        Log.d("ServerConnection", "fillDoorCache() called" );

        synchronized (dateBaseLock) {
            this.cache.doorArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Doors", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                Door door = new Door();

                door.door_id = c.getInt(c.getColumnIndex("door_id"));
                door.door_name = c.getString(c.getColumnIndex("door_name"));
                door.door_sys_id = c.getInt(c.getColumnIndex("door_sys_id"));
                door.doorLocked = Boolean.parseBoolean(c.getString(c.getColumnIndex("locked")));
                this.cache.doorArray.put(door.door_sys_id, door);
                c.moveToNext();
            }

            db.close();

        }
    }

    /**
     * Toggles are keyed by port, matching OnToggleCommandRecieved. This is the only fill method
     * that catches SQLiteException. If the query fails, for instance because the Toggles table was
     * never created, the map has already been replaced and stays empty.
     */
    void fillToggleCache() {

        Log.d("ServerConnection", "fillToggleCache() called" );

        synchronized (dateBaseLock) {
            try {
                this.cache.toggleArray = new LinkedHashMap<>();

                SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                Cursor c = db.rawQuery("select * from Toggles", null);

                c.moveToFirst();

                while (!c.isAfterLast()) {
                    Toggle toggle = new Toggle();

                    toggle.id = c.getInt(c.getColumnIndex("id"));
                    toggle.name = c.getString(c.getColumnIndex("name"));
                    toggle.sleep = c.getInt(c.getColumnIndex("sleep"));
                    toggle.port = c.getInt(c.getColumnIndex("port"));
                    toggle.status = c.getInt(c.getColumnIndex("status"));
                    toggle.lock = Boolean.parseBoolean(c.getString(c.getColumnIndex("lock")));
                    toggle.position = c.getInt(c.getColumnIndex("position"));
                    toggle.toggle_type_id = c.getInt(c.getColumnIndex("toggle_type_id"));

                    this.cache.toggleArray.put(toggle.port, toggle);

                    Log.d("ServerConnection", "fillToggleCache --> id: " + toggle.id + " -- name: " + toggle.name + " -- port: " + toggle.port);

                    c.moveToNext();
                }

                db.close();


            } catch (SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Zones are keyed by sys_zone_id, the key the AC handlers look up with msg.zone. LinkToRoom
     * runs for each zone after its fields are set; in DB_To_Cache, roomArray already holds this
     * load's rooms by then.
     */
    void fillACZoneCache() {

        Log.d("ServerConnection", "fillACZoneCache() called" );

        synchronized (dateBaseLock) {
            this.cache.acZoneArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Zones", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                ACZone zone = new ACZone();

                zone.zone_id = c.getInt(c.getColumnIndex("zone_id"));
                zone.zone_title = c.getString(c.getColumnIndex("zone_title"));
                zone.sys_zone_id = c.getInt(c.getColumnIndex("sys_zone_id"));
                zone.zonelocked = Boolean.parseBoolean(c.getString(c.getColumnIndex("locked")));
                zone.acType = c.getString(c.getColumnIndex("acType"));
                zone.tempMinimum = c.getInt(c.getColumnIndex("tempMinimum"));
                zone.tempMaximum = c.getInt(c.getColumnIndex("tempMaximum"));
                zone.LinkToRoom();

                this.cache.acZoneArray.put(zone.sys_zone_id, zone);
                c.moveToNext();
            }

            db.close();
        }
    }

    /**
     * Security zones are keyed by zone_sys_id, which the element handler looks up with zoneSysID.
     * zone_type is restored with valueOf, and each zone's room names come from ZoneRooms by
     * zone_id.
     */
    void fillSecurityZoneCache() {

        Log.d("ServerConnection", "fillSecurityZoneCache() called" );

        synchronized (dateBaseLock) {
            this.cache.security.securityZoneArray = new LinkedHashMap<>();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from SecurityZones", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                SecurityZone zone = new SecurityZone();

                zone.zone_id = c.getInt(c.getColumnIndex("zone_id"));
                zone.zone_name = c.getString(c.getColumnIndex("zone_name"));
                zone.zone_sys_id = c.getInt(c.getColumnIndex("zone_sys_id"));
                zone.zone_type = Enums.SecurityZoneType.valueOf(c.getString(c.getColumnIndex("zone_type")));

                zone.zone_rooms = new ArrayList<>();

                Cursor r = db.rawQuery("select * from ZoneRooms where zone_id =" + zone.zone_id, null);

                r.moveToFirst();

                while (!r.isAfterLast()) {
                    zone.zone_rooms.add(r.getString(r.getColumnIndex("room_name")));
                    r.moveToNext();
                }

                this.cache.security.securityZoneArray.put(zone.zone_sys_id, zone);
                c.moveToNext();
            }

            db.close();
        }
    }
    
    /**
     * Starts from a new Weather and copies the stored row into it. With several rows the last one
     * wins; with none, Weather's defaults remain. The enum columns are restored with the weather
     * library's valueOf.
     */
    void fillWeatherCache(){

        Log.d("ServerConnection", "fillSecurityZoneCache() called" );

        synchronized (dateBaseLock) {
            cache.weather = new Weather();

            SQLiteDatabase db = loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

            Cursor c = db.rawQuery("select * from Weather", null);

            c.moveToFirst();

            while (!c.isAfterLast()) {
                cache.weather.search_mode = YahooWeather.SEARCH_MODE.valueOf(c.getString(c.getColumnIndex("search_mode")));
                cache.weather.unit = YahooWeather.UNIT.valueOf(c.getString(c.getColumnIndex("unit")));
                cache.weather.interval = c.getInt(c.getColumnIndex("interval"));
                cache.weather.location = c.getString(c.getColumnIndex("location"));

                Log.d("ServerConnection", "fillSecurityZoneCache() --> location: " + cache.weather.location);
                c.moveToNext();
            }

            db.close();
        }
    }

    /**
     * Loads every module from SQLite in a fixed order, with rooms before AC zones, then marks the
     * cache ready. Each fill method takes dateBaseLock on its own, so a background table writer
     * may run between two of them.
     */
    void DB_To_Cache() {
        fillIntercomCache();
        fillRoomCache();
        fillProfileCache();
        fillCategoryCache();
        fillDeviceCache();
        fillDoorCache();
        fillToggleCache();
        fillACZoneCache();
        fillSecurityZoneCache();
        fillWeatherCache();
        this.cache.ready(true);
    }

    /**
     * Sends state requests over the open socket, but only for modules that have entries in the
     * cache, so an empty module causes no traffic. Each intercom gets its own call-record request,
     * keyed by its map key. Audio is asked for only when an audio service exists.
     */
    void requestAllCurrentStatusLocaly(){
            // to get the room lights info
        if (this.cache.roomArray != null && this.cache.roomArray.size() > 0) {
            JsonCommandClasses.HMMSolaceCommand newCommand = new JsonCommandClasses.HMMSolaceCommand(Enums.TypeHmm.light, "0", "0", "0", Enums.QueryHmm.request);

            ws.sendText(newCommand.jsonCommand);
        }
        Log.d("ServerConnection", "roomArray: " + this.cache.roomArray + " -- roomArray.size: " + this.cache.roomArray.size());
        // Curtain state is requested with a literal JSON string rather than a command class;
        // replies of type curtain are what OnLightCurtainCommandRecieved uses to flag rooms.
        if (this.cache.roomArray != null && this.cache.roomArray.size() > 0)
            ws.sendText("{\n" +
                    "  \"type\": \"curtain\",\n" +
                    "  \"zone\": \"0\",\n" +
                    "  \"group\": \"0\",\n" +
                    "  \"status\": \"0\",\n" +
                    "  \"query\": \"request\",\n" +
                    "  \"protocol\": \"hmm\"\n" +
                    "}");

            // to get the room air conditions info
        if (this.cache.acZoneArray != null && this.cache.acZoneArray.size() > 0) {
            JsonCommandClasses.ACCarrierCommand newCommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.request, "0");
            ws.sendText(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.request_current, "0");
            ws.sendText(newCommand.jsonCommand);
        }

        // to get security flags and zones info
        if (cache.security.securityZoneArray != null && cache.security.securityZoneArray.size() > 0) {
            JsonCommandClasses.SecurityGetCommand newCommand = new JsonCommandClasses.SecurityGetCommand(Enums.ParamSecurity.flags, 0);
            ws.sendText(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.SecurityGetCommand(Enums.ParamSecurity.zones, 0);
            ws.sendText(newCommand.jsonCommand);
        }

        // Request intercom call records
        if (cache.intercomArray != null && cache.intercomArray.size() > 0) {
            // One records request per cached intercom, using the extension key under which
            // fillIntercomCache stores it.
            for (Map.Entry<String, Intercom> entry : this.cache.intercomArray.entrySet()) {
                JsonCommandClasses.IntercomRecordsCommand newCommand = new JsonCommandClasses.IntercomRecordsCommand(entry.getKey(), Enums.ActionRecordIntercom.request);
                ws.sendText(newCommand.jsonCommand);
            }
        }

        if (cache.audioService != null) {
            JsonCommandClasses.AudioCommand newCommand = new JsonCommandClasses.AudioCommand(Enums.audioAction.get);
            ws.sendText(newCommand.jsonCommand);
        }

        if (this.cache.toggleArray != null && this.cache.toggleArray.size() > 0) {
            JsonCommandClasses.ToggleCommand newCommand = new JsonCommandClasses.ToggleCommand(Enums.QueryToggle.request);
            ws.sendText(newCommand.jsonCommand);
        }
    }

    /**
     * Makes the same requests as the local version, batched into one array for the socket.io
     * channel, but leaves out intercom records. It also asks for TV power and source, and for the
     * state of audio systems whose brand equals the fixed text in the test. It returns early when
     * nothing was added, because joining an empty list would call substring(0, -1) and throw.
     */
    public void requestAllCurrentStatusRemotely() {
            // to get the room lights info
        if (this.cache.roomArray != null && this.cache.roomArray.size() > 0) {
            JsonCommandClasses.HMMSolaceCommand newCommand = new JsonCommandClasses.HMMSolaceCommand(Enums.TypeHmm.light, "0", "0", "0", Enums.QueryHmm.request);

            payload.add(newCommand.jsonCommand);
        }

        Log.d("ServerConnection", "roomArray: " + this.cache.roomArray + " -- roomArray.size: " + this.cache.roomArray.size());
        if (this.cache.roomArray != null && this.cache.roomArray.size() > 0)
            payload.add("{\n" +
                    "  \"type\": \"curtain\",\n" +
                    "  \"zone\": \"0\",\n" +
                    "  \"group\": \"0\",\n" +
                    "  \"status\": \"0\",\n" +
                    "  \"query\": \"request\",\n" +
                    "  \"protocol\": \"hmm\"\n" +
                    "}");

        // to get the room air conditions info
        if (this.cache.acZoneArray != null && this.cache.acZoneArray.size() > 0) {
            JsonCommandClasses.ACCarrierCommand newCommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.request, "0");
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.ACCarrierCommand(Enums.TypeACUniversal.request_current, "0");
            payload.add(newCommand.jsonCommand);
        }

        // to get security flags and zones info
        if (cache.security.securityZoneArray != null && cache.security.securityZoneArray.size() > 0) {
            JsonCommandClasses.SecurityGetCommand newCommand = new JsonCommandClasses.SecurityGetCommand(Enums.ParamSecurity.flags, 0);
            payload.add(newCommand.jsonCommand);

            newCommand = new JsonCommandClasses.SecurityGetCommand(Enums.ParamSecurity.zones, 0);
            payload.add(newCommand.jsonCommand);
        }

        //Get device status
        if (cache.deviceArray != null && cache.deviceArray.size() > 0) {
            // TVs get two requests, get_status and get_source, each with value "false"; other
            // device types get no status request here.
            for (Map.Entry<Integer, Device> deviceEntry : cache.deviceArray.entrySet()) {
                if(deviceEntry.getValue().device_type == Enums.TypeDevice.audio_system && deviceEntry.getValue().device_brand.equalsIgnoreCase("Niles Audio")) {
                    JsonCommandClasses.NilesRequestCommand newCommand = new JsonCommandClasses.NilesRequestCommand(deviceEntry.getValue().device_sys_id, "0");
                    payload.add(newCommand.jsonCommand);
                }else if(deviceEntry.getValue().device_type == Enums.TypeDevice.tv){
                    JsonCommandClasses.DeviceControlCommand newCommand = new JsonCommandClasses.DeviceControlCommand(deviceEntry.getValue().device_type, deviceEntry.getValue().device_sys_id, "get_status", "false");
                    payload.add(newCommand.jsonCommand);

                    newCommand = new JsonCommandClasses.DeviceControlCommand(deviceEntry.getValue().device_type, deviceEntry.getValue().device_sys_id, "get_source", "false");
                    payload.add(newCommand.jsonCommand);
                }
            }
        }

        if (cache.audioService != null) {
            JsonCommandClasses.AudioCommand newCommand = new JsonCommandClasses.AudioCommand(Enums.audioAction.get);
            payload.add(newCommand.jsonCommand);
        }

        // to get Toggle info
        if (this.cache.toggleArray != null && this.cache.toggleArray.size() > 0) {
            JsonCommandClasses.ToggleCommand newCommand = new JsonCommandClasses.ToggleCommand(Enums.QueryToggle.request);
            payload.add(newCommand.jsonCommand);
        }

        if (payload.isEmpty()) return;

        String allActions = "";
        for (String s : payload) allActions += s+",";
        allActions = "[" + allActions.substring(0, allActions.lastIndexOf(",")) + "]";

        httpQueryAPI(allActions);

        payload.clear();
    }

    /**
     * Single entry point for outgoing commands. Local mode writes the text to the socket. Remote
     * mode wraps it in a one-element array, so "{x}" becomes "[{x}]", and emits it over socket.io.
     */
    public void send(String json){
        Log.d("Messages", "Send " + json.toString());
        if (getInstance().isLocalGatewayAvailable) {
            ws.sendText(json);
        }
        else {
            httpQueryAPI("[" + json + "]");
        }
    }

    /**
     * Empties twelve cached tables under dateBaseLock, including the stored version and server
     * address, so the next initialize finds no version. Intercoms, IntercomRecords and Toggles are
     * left as they are. The deletes run in order, and any failure, such as a table that was never
     * created, skips the rest and is only logged.
     */
    public void autoCleanCache() {
        try {
            synchronized (ServerConnection.dateBaseLock) {
                SQLiteDatabase db = getInstance().loginContext.openOrCreateDatabase("weltaTra", SQLiteDatabase.OPEN_READWRITE, null);

                db.execSQL("delete from DBVersions");
                db.execSQL("delete from ServerIP");
                db.execSQL("delete from Rooms");
                db.execSQL("delete from RoomGangs");
                db.execSQL("delete from Categories");
                db.execSQL("delete from Profiles");
                db.execSQL("delete from Zones");
                db.execSQL("delete from Doors");
                db.execSQL("delete from Devices");
                db.execSQL("delete from SecurityZones");
                db.execSQL("delete from ZoneRooms");
                db.execSQL("delete from Weather");

                db.close();
            }

        } catch (Exception e) {
            Log.d("ServerConnection", "SQLite exception");
        }
    }

    /**
     * Sends over socket.io, not HTTP. The array becomes the data field of an envelope naming the
     * device channel and the client-response event; the envelope is parsed into a JSONObject and
     * emitted as "client event". initSocketIO must already have set socket and deviceSerial.
     * Malformed input fails the JSONObject parse and is only logged.
     */
    private void httpQueryAPI(String socketIO_json) {

            // The logging listener for "client-request" is attached once; the hasListeners check
            // keeps repeated sends from stacking handlers.
            if (!socket.hasListeners("client-request"))
            socket.on("client-request", new Emitter.Listener() {
                @Override
                public void call(Object... args) {

                    Log.d("Main", "data: "+args.toString());
                }
            });

        // Example: with serial 42 and data [{a}], the text is {"channel":
        // "private-device.42","event": "client-response", "data": [{a}]}.
        String socketIO = "{\"channel\": \"private-device." + deviceSerial + "\",\"event\": \"client-response\", \"data\": "+ socketIO_json +"}";
        try {
            JSONObject obj = new JSONObject(socketIO);
            socket.emit("client event", obj);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Remote counterpart of the onConnected step. It batches the tablet subscription and the
     * config-version request into one array, so the version reply starts the same load sequence.
     */
    private void dataToRequestOnLoad(){

            JsonCommandClasses.SystemSubscriptionCommand newCommand = new JsonCommandClasses.SystemSubscriptionCommand(Enums.TypeSystem.subscribe, Enums.ParamSystemSubscribe.tablet, null, null);

            payload.add(newCommand.jsonCommand);

            JsonCommandClasses.DatabaseGetCommand dbGetCommand = new JsonCommandClasses.DatabaseGetCommand(Enums.ModuleDB.config, Enums.SubModuleDB.version, null);

            payload.add(dbGetCommand.jsonCommand);

            String allActions = "";
            for (String s : payload) allActions += s+",";
            String joinedActions = allActions.substring(0, allActions.lastIndexOf(","));
            allActions = "[" + joinedActions + "]";

            httpQueryAPI(allActions);

            Log.d("ServerConnection","dataToRequestOnLoad() --> data sent to server: " + joinedActions);

            payload.clear();
    }

    /**
     * Subscription request for the device channel, built in initSocketIO and sent again on every
     * connect event.
     */
    private String channelJson;
    /**
     * Device serial as text; used in the channel name for both the subscription and every outgoing
     * envelope.
     */
    private String deviceSerial;
    /**
     * Opens a new socket.io connection to port 6001 of the RemoteIP address. It subscribes to the
     * device's private channel, with the access token from the cache's remote login response sent
     * as a Bearer header. Reconnection waits 3000 ms at first, growing to at most 5000 ms, for up
     * to 300 attempts; the timeout is 10 s, or 10000 ms.
     */
    private void initSocketIO(RemoteLoginResponse.User.DevicesItem devicesItem) {

        deviceSerial = String.valueOf(devicesItem.getSerial());

        channelJson = "{\n" +
                "  \"channel\": \"private-device."+devicesItem.getSerial()+"\",\n" +
                "  \"auth\": {\n" +
                "    \"headers\": {\n" +
                "      \"Authorization\": \"Bearer "+ ServerConnection.getInstance().cache.remoteLoginResponse.getAccessToken()+"\"\n"+
                "    }\n" +
                "  }\n" +
                "}";

        try {

            IO.Options options = new IO.Options();
            options.forceNew = true;
            options.reconnectionDelayMax = 5000;
            options.reconnectionAttempts = 300;
            options.reconnection = true;
            options.reconnectionDelay = 3000;
            options.timeout = TimeUnit.SECONDS.toMillis(10);

            socket = IO.socket("http://" + LoginActivity.saveCurrentValues.getString("RemoteIP","") + ":6001", options);
            socket.connect();

            JSONObject obj = null;
            try {
                obj = new JSONObject(channelJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The first subscribe is emitted right after connect() is called. The connect listener
            // below sends it again on each successful connection or reconnection, so a dropped
            // link rejoins the channel.
            socket.emit("subscribe", obj);

            socket.on("connect", new Emitter.Listener() {

                @Override
                public void call(Object... args) {

                    Log.d("Main", "socket connected");
                    try {
                        JSONObject obj = new JSONObject(channelJson);
                        socket.emit("subscribe", obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            // Messages on client-response feed the same parser as WebSocket text frames; only the
            // first argument is used.
            socket.on("client-response", new Emitter.Listener() {
                @Override
                public void call(final Object... args) {

                    Log.d("Main", "data: "+args.toString());

                    try{
                        jsonParser.isJSONValid(args[0].toString());
                    }
                    catch (Exception e){
                        Log.d("ServerConnection", "Exception on received message " + e);
                        e.printStackTrace();
                    }
                }
            });

        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    private void statusToRequestAfterLoad() {
    }
}
