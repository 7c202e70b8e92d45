/*
 * Drives the login screen. onCreate wires the views and opens the "SaveValues" preferences. If the
 * saved AutoConnect flag is set, it loads the stored credentials and starts a connection at once;
 * otherwise the login button validates the input and does the same. Connection details pass
 * through the ServerConnection singleton: startServerConnection sets server and user info and
 * starts its connect thread, and the click path then wakes threads waiting on connectobject.
 * Static fields and helpers (preferences editor, main-thread handler, error toasts, crash-report
 * mail) let other code reach this screen's state, so they depend on onCreate having run.
 */
package com.weltaTra.Login;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.BaseActivity;
import com.weltaTra.Global.Tools;
import com.weltaTra.Login.Config.ControllerConfig;
import com.weltaTra.Login.Update.UpdateProcess;
import com.weltaTra.Model.RemoteLoginResponse;
import com.weltaTra.Services.WeltaTraServices;
import com.neovisionaries.ws.client.WebSocketError;

import weltaTra.R;

import io.sentry.Sentry;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit2.Call;
import retrofit2.Response;

public class LoginActivity extends BaseActivity {
    /**
     * Assigned in onCreate; the static save helpers write through editor, so they must not be
     * called before that.
     */
    public static SharedPreferences saveCurrentValues;
    public static SharedPreferences.Editor editor;
    public static LayoutInflater inflater;
    public static View layout;
    public static DisplayMetrics dm;

    /**
     * Folder that sendToErrorEmail deletes in full once a report has been sent.
     */
    public static String crashFilePath = Environment.getExternalStorageDirectory()+"/weltaTra/crashes/";
    public static String crashFileName = "CrashReport";

    /**
     * Set in onCreate and used as the context for dialogs and for stopping the service.
     */
    public static LoginActivity loginActivityContext;

    private EditText userNameInput, userPasswordInput;
    private ImageButton btnIPSetting;


    private WindowManager windowManager;
    private ImageView chatHead;
    WindowManager.LayoutParams params;

    private static Button btnLogin;

    /**
     * Shared statics; the constructor resets them to empty strings, and those act as the fallbacks
     * for preference lookups.
     */
    public static String localControllerIP, userName, password;
    public static int port;
    public static int connectionTimeout;

    public static Dialog askSendMailError;

    public Map<String, String> requestBody = new HashMap<>();

    private View mDecorView;

    /**
     * Bound to the main looper in the static initializer, so runOnUI works from any thread even
     * before an activity exists.
     */
    public static Handler UIHandler;

    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    static {
        UIHandler = new Handler(Looper.getMainLooper());
    }

    public LoginActivity() {
        // Registers this instance with the singleton before onCreate runs.
        ServerConnection.getInstance().setContext(this);
        localControllerIP="";
        userName="";
        password="";
    }
    ImageButton btnUpdateCheck;

    public static boolean autoConnect;

    /**
     * Needs setContentView to have run, because findViewById searches the inflated layout.
     */
    void linkVariablesToXmlResources() {
        btnIPSetting = (ImageButton) findViewById(R.id.btnIPSetting);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnUpdateCheck = (ImageButton) findViewById(R.id.btnUpdateCheck);

        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

        dm = new DisplayMetrics();

    }

    /**
     * Adds a draggable image as a window overlay. TYPE_PHONE windows need overlay permission,
     * which is one of those asked for in checkUserPermissions.
     */
    void demoFloatingIcon() {
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        chatHead = new ImageView(this);
        chatHead.setImageResource(R.drawable.orange_logo);

        params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = 0;
        params.y = 100;

        chatHead.setOnTouchListener(new View.OnTouchListener() {
            private int initialX;
            private int initialY;
            private float initialTouchX;
            private float initialTouchY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        initialX = params.x;
                        initialY = params.y;
                        initialTouchX = event.getRawX();
                        initialTouchY = event.getRawY();
                        return true;
                    case MotionEvent.ACTION_UP:
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // New position is start plus finger travel: starting at x = 0 with the
                        // touch going from raw 50 to raw 80 gives x = 30.
                        params.x = initialX + (int) (event.getRawX() - initialTouchX);
                        params.y = initialY + (int) (event.getRawY() - initialTouchY);
                        windowManager.updateViewLayout(chatHead, params);
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(chatHead, params);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Keep this log as a device info 
        Log.i("HARDWARE", "ARCH: " + System.getProperty("os.arch"));
        Log.i("HARDWARE", "MODEL: " + android.os.Build.MODEL);
        Log.i("HARDWARE", "DEVICE: " + android.os.Build.DEVICE);
        Log.i("HARDWARE", "PRODUCT: " + android.os.Build.PRODUCT);
        Log.i("HARDWARE", "BRAND: " + android.os.Build.BRAND);
        Log.i("HARDWARE", "DISPLAY: " + android.os.Build.DISPLAY);
        Log.i("HARDWARE", "HARDWARE: " + android.os.Build.HARDWARE);
        Log.i("HARDWARE", "MANUFACTURER: " + android.os.Build.MANUFACTURER);
        Log.i("HARDWARE", "SERIAL: " + android.os.Build.SERIAL);
        Log.i("HARDWARE", "USER: " + android.os.Build.USER);
        Log.i("HARDWARE", "HOST: " + android.os.Build.HOST);

        // remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        mDecorView = getWindow().getDecorView();


        loginActivityContext = LoginActivity.this;

        // Comes after the title feature request above, because window features cannot be requested
        // once content is set.
        setContentView(R.layout.activity_login);

        // uninstall all cached data
        deleteDatabase("weltaTra");

        PackageInfo info = null;
        String version = "";
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Sentry.capture(e);
            e.printStackTrace();
        }
        version = info.versionName;

        TextView txtAppVersion = (TextView) findViewById(R.id.txtAppVersion);
        txtAppVersion.setText("v"+version);

        // Must run before prepareUpdateChecker, which puts a listener on btnUpdateCheck found
        // here.
        linkVariablesToXmlResources();

        // Mode 0 is MODE_PRIVATE. One editor is taken here and reused by every static save helper.
        saveCurrentValues = getSharedPreferences(
                "SaveValues", 0);
        editor = saveCurrentValues.edit();

        prepareUpdateChecker();

        checkUserPermissions();

        // Fixed port and timeout, set before either connect path passes them to setServerInfo.
        port = 9443;
        // default
        connectionTimeout = 2000;

        // The default is the static autoConnect flag. checkConnectivityType always sets the local
        // gateway as available, so once the saved flag is true the inner branch runs too, using
        // stored credentials and a null device.
        if (saveCurrentValues.getBoolean("AutoConnect", autoConnect)) {
            checkConnectivityType();
            if (ServerConnection.getInstance().isLocalGatewayAvailable) {
                //Clear cache from any unappropriated data
                ServerConnection.getInstance().autoCleanCache();

                Tools.showSweetProgressDialog(LoginActivity.this, "Connecting ...", "Tap to cancel", true);

                userName = saveCurrentValues.getString("UserName", userName);
                password = saveCurrentValues.getString("Password", password);
                localControllerIP = saveCurrentValues.getString("LocalIP", localControllerIP);

                ServerConnection.getInstance().setServerInfo(localControllerIP, port, connectionTimeout);
                ServerConnection.getInstance().setUserInfo(userName, password);

                autoConnect = true;

                //Connect now
                startServerConnection(null);

            }

        }

        userNameInput = (EditText) findViewById(R.id.userField);
        userPasswordInput = (EditText) findViewById(R.id.passwordField);


        // Prefills the fields with saved credentials, falling back to the current statics.
        userNameInput.setText(saveCurrentValues.getString("UserName", userName));
        userPasswordInput.setText(saveCurrentValues.getString("Password", password));

        // Checks run in order (username, password, saved local IP) and each failure returns before
        // any connection state changes.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (userNameInput.getText().toString().isEmpty()) {
                    userNameInput.setError("Username is required!");
                    userNameInput.requestFocus();
                    return;
                }
                if (userPasswordInput.getText().toString().isEmpty()) {
                    userPasswordInput.setError("Password is required!");
                    userPasswordInput.requestFocus();
                    return;
                }

                // Reads the saved preference, not a field; the dialog button opens the controller
                // settings via btnIPSetting.
                if (saveCurrentValues.getString("LocalIP", localControllerIP).isEmpty()) {
                    Tools.showSweetDialog(loginActivityContext, "","Please write Controller IP", "Open Settings!", btnIPSetting);
                    return;
                }

                checkConnectivityType();

                userName = userNameInput.getText().toString();
                password = userPasswordInput.getText().toString();

                // The remote branch only checks that a remote address is stored. Because
                // checkConnectivityType sets local availability to true just above, the else
                // branch is the one taken.
                if (!ServerConnection.getInstance().isLocalGatewayAvailable) {
                    if (saveCurrentValues.getString("RemoteIP", "").isEmpty()) {
                        Tools.showSweetDialog(loginActivityContext, "","Please write Remote IP", "Open Settings!", btnIPSetting);
                        return;
                    }
                } else {
                    localControllerIP = saveCurrentValues.getString("LocalIP", localControllerIP);
                    ServerConnection.getInstance().setServerInfo(localControllerIP, port, connectionTimeout);
                    ServerConnection.getInstance().setUserInfo(userName, password);
                }

                //Clear cache from any uninitiated data
                ServerConnection.getInstance().autoCleanCache();

                Tools.showSweetProgressDialog(loginActivityContext, "Connecting ...", "Tap to cancel", true);

                LoginActivity.autoConnect = true;
                // startServerConnection sets the server and user info again and starts the connect
                // thread.
                if (ServerConnection.getInstance().isLocalGatewayAvailable) {
                    startServerConnection(null);
                }
                if (ServerConnection.getInstance().isLocalGatewayAvailable) {
                    // notifyAll needs the monitor held, otherwise Java throws
                    // IllegalMonitorStateException; it wakes any thread waiting on connectobject.
                    synchronized (ServerConnection.getInstance().connectobject) {
                        ServerConnection.getInstance().connectobject.notifyAll();
                    }
                }
                // Error markers are cleared only after every check has passed.
                userNameInput.setError(null);
                userPasswordInput.setError(null);
                return;
            }
        });

        btnIPSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                configureController();
            }
        });



        prepareUpdateCheckThread();
    }
    /**
     * Does no detection; every call marks the local gateway as available.
     */
    private void checkConnectivityType(){
        //Assume as a local init
        ServerConnection.getInstance().isLocalGatewayAvailable=true;
    }
    /**
     * Posts the saved remote username and password as "email" and "password" and stores the
     * response body in the shared cache. More than one device opens a picker; otherwise the first
     * device in the list is used.
     */
    private void requestAccessToken(){
        requestBody = new HashMap<String, String>();
        requestBody.put("email", saveCurrentValues.getString("RemoteUsername", ""));
        requestBody.put("password", saveCurrentValues.getString("RemotePassword", ""));
        ServerConnection.getInstance().api.login(requestBody).enqueue(new retrofit2.Callback<RemoteLoginResponse>() {
            @Override
            public void onResponse(Call<RemoteLoginResponse> call, Response<RemoteLoginResponse> response) {
                ServerConnection.getInstance().cache.remoteLoginResponse= response.body();
                if (ServerConnection.getInstance().cache.remoteLoginResponse.getUser().getDevices().size()>1){
                    showListOfRemoteControllers();
                }else{
                    startServerConnection(ServerConnection.getInstance().cache.remoteLoginResponse.getUser().getDevices().get(0));

                }
            }

            @Override
            public void onFailure(Call<RemoteLoginResponse> call, Throwable t) {
                // A failed request is only logged; no dialog is shown and no connection is
                // started.
                Log.e("LoginActivity", t.toString());
            }

        });
    }

    /**
     * Lists the unit names from the cached remote login response. A tap starts a connection for
     * each device whose name matches the tapped text, ignoring case, so a name shared by two
     * devices starts one for each.
     */
    private void showListOfRemoteControllers(){
        // Fill the data
        final EditText edittext = new EditText(this);
        final CheckBox chbox = new CheckBox(this);

        final Button bt = new Button(this);
        // Create ListView
        ListView lv = new ListView(this);

        // Create an ArrayAdapter
        final ArrayAdapter adapter = new ArrayAdapter(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                TextView textView = (TextView) view.findViewById(android.R.id.text1);

                textView.setTextColor(Color.WHITE);
                return view;
            }
        };
        for(RemoteLoginResponse.User.DevicesItem devicesItem:ServerConnection.getInstance().cache.remoteLoginResponse.getUser().getDevices()){
            adapter.add(devicesItem.getUnit().getName());
        }
        lv.setAdapter(adapter);
        // Create layout content
        SweetAlertDialog.DARK_STYLE = true;
        if (SweetAlertDialog.DARK_STYLE) {
            edittext.setTextColor(Color.WHITE);
            chbox.setTextColor(Color.WHITE);
            bt.setTextColor(Color.WHITE);

        }
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(lv);

        // Create SweetAlertDialog Builder pass customeView
        final SweetAlertDialog pDialog = new SweetAlertDialog(this, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText("Select Home")
                .hideConfirmButton();
        pDialog.setCustomView(layout);
        pDialog.show();

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Log.d("SampleActLog", "ListView --> setOnItemSelectedListener() called " + position);

                for(RemoteLoginResponse.User.DevicesItem devicesItem:ServerConnection.getInstance().cache.remoteLoginResponse.getUser().getDevices()){
                    if (adapter.getItem(position).toString().equalsIgnoreCase(devicesItem.getUnit().getName())){
                        startServerConnection(devicesItem);
                    }
                }
                pDialog.dismissWithAnimation();
            }
        });
    }

    /**
     * Runs one ping to the saved local address and blocks the calling thread until the process
     * exits. Returns true only for exit code 0; interruption or a failure to start the process is
     * sent to Sentry and returns false.
     */
    private boolean pingRemoteServer() {
        System.out.println("executeCommand");


        Runtime runtime = Runtime.getRuntime();
        try
        {
            // separate arguments keep the stored address from adding options to the command
            Process  mIpAddrProcess = runtime.exec(new String[]{"/system/bin/ping", "-c", "1", saveCurrentValues.getString("LocalIP", localControllerIP)});
            int mExitValue = mIpAddrProcess.waitFor();
            System.out.println(" mExitValue "+mExitValue);

            if(mExitValue==0){
                return true;
            }else{
                return false;
            }

        }
        catch (InterruptedException ignore)
        {
            Sentry.capture(ignore);
            ignore.printStackTrace();
            System.out.println(" Exception:"+ignore);
            return false;
        }
        catch (IOException e)
        {
            Sentry.capture(e);
            e.printStackTrace();
            System.out.println(" Exception:"+e);
            return false;
        }
    }

    /**
     * Runtime permission requests exist only from API 23 on; older versions grant permissions at
     * install. Code 123 tags the result callback.
     */
    void checkUserPermissions() {
        // marshmallow permission
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int REQUEST_CODE_ASK_PERMISSIONS = 123;
            String[] mPermission = {
                    android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    android.Manifest.permission.SYSTEM_ALERT_WINDOW,
                    android.Manifest.permission.CALL_PHONE, android.Manifest.permission.PROCESS_OUTGOING_CALLS,
                    android.Manifest.permission.READ_PHONE_STATE,
                    android.Manifest.permission.GET_TASKS
            };

            requestPermissions(mPermission, REQUEST_CODE_ASK_PERMISSIONS);
        }
    }

    /**
     * Same steps as the login button minus validation and the local-address setup, taking
     * credentials straight from the fields.
     */
    void loginProcedureAction() {

        ServerConnection.getInstance().autoCleanCache();
        Tools.showSweetProgressDialog(this, "Connecting ...", "Tap to cancel", true);
        autoConnect = true;

        userName = userNameInput.getText().toString();
        password = userPasswordInput.getText().toString();

        startServerConnection(null);

        synchronized (ServerConnection.getInstance().connectobject) {
            ServerConnection.getInstance().connectobject.notifyAll();
        }


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        // Ends the whole process after the normal teardown, which stops every thread in it and
        // discards all static state.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStart() {
        super.onStart();
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Lets the singleton decide whether to reconnect when the screen comes back.
        ServerConnection.getInstance().connectToServerAgainIfConnectionIsLostInOnResumeAtLoginActivity();

    }

    @Override
    protected void onPause() {
        super.onPause();

        ServerConnection.getInstance().checkIfAppConnectedToDecideWhatToDoInOnStopAtLoginActivity();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Same check as onPause, so it runs twice when the activity goes from paused to stopped.
        ServerConnection.getInstance().checkIfAppConnectedToDecideWhatToDoInOnStopAtLoginActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    void prepareUpdateCheckThread() {
        String checkInterval = saveCurrentValues.getString(
                "CheckUpdateInterval", null);

        if (checkInterval == null) {
        } else if (checkInterval.equalsIgnoreCase("Daily")) {

        } else if (checkInterval.equalsIgnoreCase("Weekly")) {

        } else if (checkInterval.equalsIgnoreCase("Monthly")) {

        }
    }

    /**
     * commit writes to disk synchronously before returning. It needs editor set by onCreate.
     */
    public static void saveValuesIntoSharedPreferences(String key, boolean value){


        editor.putBoolean(key, value);
        editor.commit();
    }
    public static void saveValuesIntoSharedPreferences(String key,String value){
        editor.putString(key, value);
        editor.commit();
    }
    /**
     * Toasts and dialogs must run on the main thread, so the work is posted there, and it is
     * dropped when the app is not in the foreground. A socket connect error and a refused upgrade
     * get their own messages; every other error gets the generic one.
     */
    public static void showErrorMessageToUser(final WebSocketError e) {

        LoginActivity.runOnUI(new Runnable() {
            @Override
            public void run() {

                if (!ServerConnection.getInstance().isForeground()) {
                    return;
                }


                String message = "Connection failed, Unknown error";
                if (e == WebSocketError.SOCKET_CONNECT_ERROR) {
                    message = "Connection failed, Solace is down or not reachable";
                } else if (e == WebSocketError.NOT_SWITCHING_PROTOCOLS) {
                    // A refused upgrade is treated as bad credentials, so the progress dialog is
                    // closed and the session logged out before the message is shown.
                    if (Tools.sweetProgressDialog != null)
                        Tools.sweetProgressDialog.dismissWithAnimation();
                    ServerConnection.getInstance().logout();
                    message = "Connection failed, Wrong Username or Password";
                }

                if (ServerConnection.getInstance().loginContext != null)
                    Toast.makeText(ServerConnection.getInstance().loginContext, message, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public static void setLANConfiguration(){
    }

    /**
     * Re-reads the local address on every call, so a change saved in the settings dialog is picked
     * up. Pass null for the local path or a device chosen from the remote login list.
     */
    void startServerConnection(RemoteLoginResponse.User.DevicesItem devicesItem) {

        localControllerIP = saveCurrentValues.getString("LocalIP", localControllerIP);
        ServerConnection.getInstance().setServerInfo(localControllerIP, port, connectionTimeout);
        ServerConnection.getInstance().setUserInfo(userName, password);

        //Start connection handshake at background
        ServerConnection.getInstance().startConnectThread(devicesItem);


    }

    void configureController() {
        ControllerConfig cg = new ControllerConfig();
        cg.startContConfigDialog();
    }

    void prepareUpdateChecker() {

        btnUpdateCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateProcess updateProcess = new UpdateProcess();
                updateProcess.startUpdateDialog();
            }
        });
    }

    /**
     * Makes a network call on the calling thread and throws IOException if it fails. It returns
     * the text of the span under the first h1 inside the element with id "yourip".
     */
    public static String getPublicIP() throws IOException{
        Connection con;
        con = Jsoup.connect("http://www.checkip.org");
        Document doc = con.get();
        Element ele = doc.getElementById("yourip");
        return ele.select("h1").first().select("span").text();
    }

    /**
     * Builds the report on a new thread because the public IP lookup does network work. If the
     * lookup fails the IP becomes "unknown" and the mail is still sent. The crash folder is
     * deleted only after the send call returns; any exception skips the delete and is logged and
     * sent to Sentry.
     */
    static void sendToErrorEmail(final String error, final String comments, final String exceptionFile) {
        new Thread(new Runnable() {


            public void run() {
                try {
                    String messageBody = "";
                    messageBody+="\nSource information";
                    String publicIP;
                    try {
                        publicIP = LoginActivity.getPublicIP();
                    } catch (Exception ipException) {
                        Sentry.capture(ipException);
                        publicIP = "unknown";
                    }
                    messageBody += "\nPublic IP : "+ publicIP;
                    messageBody += "\nArchitecture : " + System.getProperty("os.arch");
                    messageBody += "\nModel : " + android.os.Build.MODEL;
                    messageBody += "\nDEVICE : " + android.os.Build.DEVICE;
                    messageBody += "\nPRODUCT : " + android.os.Build.PRODUCT;
                    messageBody += "\nBRAND : " + android.os.Build.BRAND;
                    messageBody += "\nDISPLAY : " + android.os.Build.DISPLAY;
                    messageBody += "\nHARDWARE : " + android.os.Build.HARDWARE;
                    messageBody += "\nMANUFACTURER : " + android.os.Build.MANUFACTURER;
                    messageBody += "\nSERIAL : " + android.os.Build.SERIAL;
                    messageBody += "\nUSER : " + android.os.Build.USER;
                    messageBody += "\nHOST : " + android.os.Build.HOST;

                    messageBody+="\nCOMMENTS : "+comments;
                    messageBody+="\nERROR DETAILS : \n";
                    messageBody+=error;


                    // send Device exception details
                    SendMail sm = new SendMail();
                    sm.sendMail("Device Exception", messageBody, "support@mail.example",exceptionFile);
                    File delFile = new File(crashFilePath);
                    Tools.deleteFileOrDirectory(delFile);
                } catch (Exception e) {
                    Sentry.capture(e);
                    Log.d("UPDATE", "Send mail: error ");
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Prints the trace into an in-memory writer, with auto-flush on, and returns it as one string.
     */
    static String getStackTrace(final Throwable throwable) {
        final StringWriter writer = new StringWriter();
        final PrintWriter printWriter = new PrintWriter(writer, true);
        throwable.printStackTrace(printWriter);
        return writer.getBuffer().toString();
    }

    /**
     * Uses the activity saved in onCreate as the context, so onCreate must have run.
     */
    public static void stopWeltaTraService() {
        Intent intent = new Intent(loginActivityContext, WeltaTraServices.class);
        loginActivityContext.stopService(intent);
    }


}
