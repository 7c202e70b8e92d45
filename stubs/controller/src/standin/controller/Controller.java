// Stand-in for the home-automation controller, which can't be had here. A TLS WebSocket server on
// 127.0.0.1 that speaks the app's protocol (shared notes protocol.md) from its own data file,
// stubs/controller/data/db.json, and keeps the state the app's commands change.
package standin.controller;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonStreamParser;

import org.java_websocket.WebSocket;
import org.java_websocket.WebSocketImpl;
import org.java_websocket.drafts.Draft;
import org.java_websocket.exceptions.InvalidDataException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.handshake.ServerHandshakeBuilder;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Controller extends WebSocketServer {

    static final String DATA = "stubs/controller/data/db.json";
    static final String KEYSTORE = "target/standin-controller.p12";
    static final String TRUSTSTORE = "target/standin-truststore.p12";
    static final char[] PASSWORD = "standin".toCharArray();
    static final Gson gson = new GsonBuilder().serializeNulls().create();

    // every list of the data file keyed "module/subModule"; the first key of a row is its id
    final JsonObject tables;
    final JsonObject records;
    // what a new row of a list starts with, the ids the controller gives in each list, each tone's timing
    final JsonObject fresh, ids, tones;
    final String version;
    final String pinMd5;
    final JsonObject flags = obj("status", "ready", "message", "Ready to arm", "systemTrouble", false, "acPresent", true,
            "lowBattery", false, "fire", false, "chime", false, "bypass", false);
    final Map<String, String> tv = new HashMap<>();
    final Map<String, JsonObject> scenes = new HashMap<>();
    final Map<String, JsonObject> niles = new HashMap<>();
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    final CountDownLatch started = new CountDownLatch(1);
    // the tables as the last backup took them, or null
    JsonObject backup;
    // the tone playing until toneEnd
    JsonObject tone;
    long toneEnd;
    String callTelNum;
    long callStart, callAccepted;
    // every frame the tablets sent, in order
    public final List<String> received = java.util.Collections.synchronizedList(new ArrayList<String>());

    // Java-WebSocket's SSL channel trips its own assert when it closes a refused handshake; under
    // -ea (Surefire) that would end the server's selector thread
    static {
        Controller.class.getClassLoader().setPackageAssertionStatus("org.java_websocket", false);
    }

    public static Controller start(int port) throws Exception {
        Controller controller = new Controller(port);
        controller.start();
        if (!controller.started.await(10, TimeUnit.SECONDS))
            throw new IOException("the controller could not listen on port " + port);
        return controller;
    }

    Controller(int port) throws Exception {
        super(new InetSocketAddress("127.0.0.1", port));
        try (Reader in = new FileReader(DATA)) {
            JsonObject db = new JsonParser().parse(in).getAsJsonObject();
            tables = db.getAsJsonObject("tables");
            records = db.getAsJsonObject("records");
            fresh = db.getAsJsonObject("new");
            ids = db.getAsJsonObject("ids");
            tones = db.getAsJsonObject("tones");
            version = db.get("version").getAsString();
            pinMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(db.get("pin").getAsString().getBytes(StandardCharsets.UTF_8))));
        }
        // the backup the data names holds the data's tables
        if (rows("system/databaseBackup").get(0).get("status").getAsBoolean())
            backup = tables.deepCopy();
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(sslContext()));
        // the app's socket read times out after 12 s of silence
        setConnectionLostTimeout(5);
        setReuseAddr(true);
    }

    @Override
    public void stop() throws InterruptedException {
        timer.shutdownNow();
        super.stop(1000);
    }

    // makes the certificate and a truststore holding it into target/ at first use
    static synchronized void certificate() throws Exception {
        if (new File(TRUSTSTORE).exists())
            return;
        new File("target").mkdirs();
        new File(KEYSTORE).delete();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "controller", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
                "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12", "-keystore", KEYSTORE,
                "-storepass", new String(PASSWORD)).inheritIO().start();
        if (keytool.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("controller", keyStore().getCertificate("controller"));
        try (FileOutputStream out = new FileOutputStream(TRUSTSTORE)) {
            trust.store(out, PASSWORD);
        }
    }

    static KeyStore keyStore() throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(KEYSTORE)) {
            keys.load(in, PASSWORD);
        }
        return keys;
    }

    static SSLContext sslContext() throws Exception {
        certificate();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore(), PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    // makes this JVM's default trust manager trust the stand-in. Call it before the app makes its
    // first SSLContext
    public static void trust() throws Exception {
        certificate();
        System.setProperty("javax.net.ssl.trustStore", new File(TRUSTSTORE).getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @Override
    public ServerHandshakeBuilder onWebsocketHandshakeReceivedAsServer(WebSocket conn, Draft draft, ClientHandshake request) throws InvalidDataException {
        ServerHandshakeBuilder response = super.onWebsocketHandshakeReceivedAsServer(conn, draft, request);
        String auth = request.getFieldValue("Authorization");
        String[] user = auth.startsWith("Basic ") ? new String(Base64.getDecoder().decode(auth.substring(6)), StandardCharsets.UTF_8).split(":", 2) : new String[0];
        for (JsonObject row : rows("user/setting"))
            if (user.length == 2 && str(row, "user_name").equals(user[0]) && str(row, "password").equals(user[1]))
                return response;
        // Java-WebSocket answers a refused handshake with a 404; the 401 is queued before it
        ((WebSocketImpl) conn).outQueue.add(ByteBuffer.wrap(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"controller\"\r\n"
                + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII)));
        throw new InvalidDataException(401, "wrong user name or password");
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("tablet connected: " + conn.getRemoteSocketAddress());
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("tablet disconnected: " + code + " " + reason);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        ex.printStackTrace();
    }

    // a frame may hold one object, several, or a [...] batch; each is answered in order
    @Override
    public void onMessage(WebSocket conn, String text) {
        System.out.println("<- " + text.trim());
        received.add(text.trim());
        JsonStreamParser parser = new JsonStreamParser(text);
        while (parser.hasNext()) {
            JsonElement element = parser.next();
            if (element.isJsonArray()) {
                for (JsonElement message : element.getAsJsonArray())
                    handle(conn, message.getAsJsonObject());
            } else {
                handle(conn, element.getAsJsonObject());
            }
        }
    }

    synchronized void handle(WebSocket conn, JsonObject m) {
        switch (str(m, "protocol")) {
            case "database": database(conn, m); break;
            case "hmm": hmm(conn, m); break;
            case "ac": ac(conn, m); break;
            case "security": security(conn, m); break;
            case "toggle": toggle(conn, m); break;
            case "control": control(conn, m); break;
            case "intercom": intercom(conn, m); break;
            case "bridge": bridge(conn); break;
            case "audio": audio(conn, m); break;
        }
    }

    void database(WebSocket conn, JsonObject m) {
        String type = str(m, "type"), key = str(m, "module") + "/" + str(m, "subModule");
        boolean done = type.equals("get") || (key.equals("system/databaseBackup") ? backup(type) : change(key, type, m.get("value")));
        JsonObject reply = obj("protocol", "database", "type", type, "module", m.get("module"), "subModule", m.get("subModule"),
                "jsonid", m.get("jsonid"), "value", type.equals("get") ? m.get("value") : String.valueOf(done));
        if (type.equals("get"))
            reply.add("query", matching(query(key), m.get("value")));
        send(conn, reply);
    }

    // the startup tables are read from the setting lists that describe the same things
    JsonArray query(String key) {
        JsonArray a = new JsonArray();
        switch (key) {
            case "config/version": a.add(obj("value", version)); return a;
            case "intercom/data": return table("intercom/setting");
            case "profile/data": return table("profile/setting");
            case "door/data": return table("door/setting");
            case "toggle/data": return table("toggle/setting");
            case "security/zones": return table("security/setting");
            case "weather/data": return table("weather/config");
            case "room/data":
                a.add(obj("room_id", 1, "room_name", "Home", "room_types_type_id", 0, "sys_room_id", 0, "sys_zone_id", -1,
                        "type_cats_cat_id", 1, "room_position", 0, "locked", false, "room_gangs", new JsonArray()));
                for (JsonObject room : rows("room/setting")) {
                    JsonObject r = room.deepCopy();
                    r.add("room_id", room.get("id"));
                    r.add("room_name", room.get("name"));
                    r.add("room_types_type_id", room.get("type_id"));
                    r.add("type_cats_cat_id", room.get("cat_id"));
                    r.addProperty("room_position", str(room, "active").equals("true") ? num(room, "position") : 0);
                    a.add(r);
                }
                return a;
            case "zone/data":
                for (JsonObject zone : rows("zone/setting")) {
                    JsonObject r = zone.deepCopy();
                    r.add("zone_title", zone.get("zone_name"));
                    r.add("sys_zone_id", zone.get("zone_sys_id"));
                    a.add(r);
                }
                return a;
            case "zone/controlModules":
                // a zone's control units: the AC modules and the AC (infrared) devices
                for (JsonObject mod : rows("module/setting"))
                    if (str(mod, "protocol").startsWith("ac-"))
                        a.add(obj("control_module_id", num(mod, "module_id"), "control_module_name", str(mod, "module_name"), "control_module_type", "module"));
                for (JsonObject device : rows("device/setting"))
                    if (str(device, "device_type").equals("ac"))
                        a.add(obj("control_module_id", num(device, "device_id"), "control_module_name", str(device, "device_name"), "control_module_type", "device"));
                return a;
            case "module/newModuleID":
                // the next free id of each protocol: one above its modules' "<protocol>-<id>"
                JsonObject next = new JsonObject();
                for (String protocol : new String[] {"control", "hmm", "ac", "security", "toggle"}) {
                    int free = 1;
                    for (JsonObject mod : rows("module/setting"))
                        if (str(mod, "protocol").startsWith(protocol + "-"))
                            free = Math.max(free, Integer.parseInt(str(mod, "protocol").substring(protocol.length() + 1)) + 1);
                    next.addProperty(protocol + "_id", String.valueOf(free));
                }
                a.add(next);
                return a;
            case "security/activeHardware":
                // the security modules; their sub_protocol is "<sub protocol>&<hardware>"
                for (JsonObject mod : rows("module/setting"))
                    if (str(mod, "protocol").startsWith("security-")) {
                        String[] sub = (str(mod, "sub_protocol") + "&").split("&", -1);
                        a.add(obj("module_id", num(mod, "module_id"), "module_name", str(mod, "module_name"), "sub_protocol", sub[0], "sub_protocol_hardware", sub[1]));
                    }
                return a;
            case "device/data":
                for (JsonObject device : rows("device/setting")) {
                    JsonObject r = device.deepCopy();
                    for (String k : device.keySet())
                        if (k.startsWith("source_img") || k.startsWith("zone_name"))
                            r.addProperty(k, str(device, k));
                    a.add(r);
                }
                return a;
        }
        return table(key);
    }

    // a get whose value is an object (the device wizard's type, manufacturer) lists the rows that agree with it
    static JsonArray matching(JsonArray rows, JsonElement filter) {
        if (filter == null || !filter.isJsonObject())
            return rows;
        JsonArray a = new JsonArray();
        for (JsonObject row : rows(rows)) {
            boolean match = true;
            for (Map.Entry<String, JsonElement> e : filter.getAsJsonObject().entrySet())
                if (row.has(e.getKey()) && !e.getValue().isJsonNull() && !str(row, e.getKey()).equals(e.getValue().getAsString()))
                    match = false;
            if (match)
                a.add(row);
        }
        return a;
    }

    // add, update and delete on a list; false (and nothing changed) for an id it doesn't hold. A
    // value without the id key updates the list's only row
    boolean change(String key, String type, JsonElement value) {
        JsonArray table = table(key);
        JsonObject first = table.size() > 0 ? table.get(0).getAsJsonObject() : new JsonObject();
        String id = first.size() > 0 ? first.keySet().iterator().next() : "";
        if (type.equals("delete")) {
            String target = value == null ? null : value.getAsString();
            for (Iterator<JsonElement> it = table.iterator(); it.hasNext(); )
                if (str(it.next().getAsJsonObject(), id).equals(target)) {
                    it.remove();
                    return true;
                }
            return false;
        }
        JsonObject v = value.getAsJsonObject();
        JsonObject row = null;
        if (!v.has(id) && table.size() > 0)
            row = first;
        else if (type.equals("update"))
            row = find(table, id, str(v, id));
        if (row == null && type.equals("update"))
            return false;
        // a user's password changes only with the right old one
        if (row != null && !str(v, "user_newpassword").isEmpty() && !str(v, "user_oldpassword").equals(str(row, "password")))
            return false;
        boolean added = row == null;
        if (added) {
            // a new row has the list's columns, empty but for what the controller starts them with
            row = new JsonObject();
            for (String k : first.keySet())
                row.add(k, JsonNull.INSTANCE);
            for (Map.Entry<String, JsonElement> e : (fresh.has(key) ? fresh.getAsJsonObject(key) : new JsonObject()).entrySet())
                row.add(e.getKey(), e.getValue().deepCopy());
            table.add(row);
        }
        for (Map.Entry<String, JsonElement> e : v.entrySet())
            if (added || v.has(id) || row.has(e.getKey()))
                row.add(e.getKey(), e.getValue());
        // the items of a row's lists marked "edit": 3 (a room's gangs, a zone's control units) are deleted
        for (Map.Entry<String, JsonElement> e : row.entrySet())
            if (e.getValue().isJsonArray())
                for (Iterator<JsonElement> it = e.getValue().getAsJsonArray().iterator(); it.hasNext(); ) {
                    JsonElement item = it.next();
                    if (item.isJsonObject() && str(item.getAsJsonObject(), "edit").equals("3"))
                        it.remove();
                }
        if (!str(v, "user_newpassword").isEmpty())
            row.addProperty("password", str(v, "user_newpassword"));
        number(table, row, ids.has(key) ? ids.getAsJsonArray(key) : new JsonArray(), added);
        // what the controller works out: an AC zone's type from its thermostat module, a door's
        // protocol from its control module
        JsonObject thermostat = find(table("module/setting"), "module_id", str(row, "zone_thermostat_module_id"));
        if (key.equals("zone/setting") && thermostat != null)
            row.add("acType", thermostat.get("sub_protocol"));
        JsonObject control = find(table("device/controlModules"), "control_module", str(row, "control_module"));
        if (key.equals("door/setting") && control != null)
            row.add("module_protocol", control.getAsJsonArray("moduleProtocol").get(0));
        return true;
    }

    // the ids the controller gives (the list's "ids") of a new row, and of the new items ("edit": 2)
    // of an updated one: one above the list's highest
    static void number(JsonArray table, JsonObject o, JsonArray own, boolean added) {
        added |= str(o, "edit").equals("2");
        for (Map.Entry<String, JsonElement> e : o.entrySet())
            if (added && own.contains(new JsonPrimitive(e.getKey())))
                e.setValue(new JsonPrimitive(highest(table, e.getKey()) + 1));
            else if (e.getValue().isJsonArray())
                for (JsonElement item : e.getValue().getAsJsonArray())
                    if (item.isJsonObject())
                        number(table, item.getAsJsonObject(), own, added);
    }

    static int highest(JsonElement e, String key) {
        int max = 0;
        if (e.isJsonArray())
            for (JsonElement item : e.getAsJsonArray())
                max = Math.max(max, highest(item, key));
        else if (e.isJsonObject())
            for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
                max = Math.max(max, f.getKey().equals(key) && f.getValue().isJsonPrimitive() ? f.getValue().getAsInt() : highest(f.getValue(), key));
        return max;
    }

    // add takes a backup of the tables, update restores them, delete drops the backup
    boolean backup(String type) {
        JsonObject row = rows("system/databaseBackup").get(0);
        if (type.equals("update") && backup != null)
            for (String k : backup.keySet())
                if (!k.equals("system/databaseBackup"))
                    tables.add(k, backup.get(k).deepCopy());
        if (type.equals("update"))
            return backup != null;
        backup = type.equals("add") ? tables.deepCopy() : null;
        row.addProperty("date", backup != null ? new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()) : "");
        row.addProperty("status", backup != null);
        return true;
    }

    // the cloud bridge is connected while it is enabled
    void bridge(WebSocket conn) {
        boolean enabled = str(rows("bridge/bridgeEnabled").get(0), "value").equals("true");
        send(conn, obj("protocol", "bridge", "type", "requestStatus", "status", enabled, "message", enabled ? "Bridge connected" : "Bridge disabled"));
    }

    void hmm(WebSocket conn, JsonObject m) {
        String type = str(m, "type"), status = str(m, "status");
        boolean request = str(m, "query").equals("request");
        int zone = num(m, "zone"), group = num(m, "group");
        if (type.equals("light")) {
            for (JsonObject room : rooms(zone))
                for (JsonObject gang : gangs(room, group)) {
                    if (!request)
                        gang.addProperty("status", Math.max(0, Math.min(10, Integer.parseInt(status))));
                    send(request ? conn : null, light(room, gang));
                }
        } else if (type.equals("curtain")) {
            for (JsonObject room : rooms(zone))
                if (str(room, "curtains").equals("true"))
                    send(request ? conn : null, obj("protocol", "hmm", "type", "curtain", "zone", str(room, "sys_room_id"), "group", "0",
                            "status", request ? "0" : status, "query", "events"));
        } else if (type.equals("scenario")) {
            // save keeps the gang states of the zone; run sets the saved ones, or the level of the
            // profile with that id
            JsonObject scene = scenes.get(zone + "/" + group), profile = find(table("profile/setting"), "sys_profile_id", String.valueOf(group));
            if (status.equals("save"))
                scenes.put(zone + "/" + group, scene = new JsonObject());
            for (JsonObject room : rooms(zone))
                for (JsonObject gang : gangs(room, 0)) {
                    String k = str(room, "sys_room_id") + "/" + str(gang, "sys_gang_id");
                    JsonElement level = scene != null ? scene.get(k) : profile != null ? profile.get("level") : null;
                    if (status.equals("save")) {
                        scene.addProperty(k, num(gang, "status"));
                    } else if (level != null) {
                        gang.add("status", level);
                        send(null, light(room, gang));
                    }
                }
        }
    }

    List<JsonObject> rooms(int zone) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject room : rows("room/setting"))
            if (zone == 0 || num(room, "sys_room_id") == zone)
                list.add(room);
        return list;
    }

    List<JsonObject> gangs(JsonObject room, int group) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject gang : rows(room.getAsJsonArray("room_gangs")))
            if (group == 0 || num(gang, "sys_gang_id") == group)
                list.add(gang);
        return list;
    }

    JsonObject light(JsonObject room, JsonObject gang) {
        return obj("protocol", "hmm", "type", "light", "zone", str(room, "sys_room_id"), "group", str(gang, "sys_gang_id"),
                "status", String.valueOf(num(gang, "status")), "query", "events");
    }

    void ac(WebSocket conn, JsonObject m) {
        String type = str(m, "type"), setTemp = str(m, "setTemp");
        for (JsonObject z : rows("zone/setting")) {
            if (num(m, "zone") != 0 && num(m, "zone") != num(z, "zone_sys_id"))
                continue;
            // a Honeywell unit answers in its own fields: its indoor temperature, and its power
            // ("on"/"off") or its set point in setTemp
            boolean honeywell = str(z, "acType").equals("honeywellAC"), power = setTemp.equals("on") || setTemp.equals("off");
            if (type.equals("request_current") && honeywell) {
                send(conn, obj("protocol", "ac", "type", "current", "zone", str(z, "zone_sys_id"), "indoorTemp", str(z, "indoorTemp")));
                continue;
            }
            if (type.equals("request_current")) {
                send(conn, obj("protocol", "ac", "type", "current", "zone", str(z, "zone_sys_id"),
                        "indoorTemp", str(z, "indoorTemp"), "outdoorTemp", str(z, "outdoorTemp")));
                continue;
            }
            if (type.equals("setTemp") && (setTemp.equals("on") || setTemp.equals("off")))
                z.addProperty("systemStatus", setTemp);
            else if (type.equals("setTemp") && !setTemp.isEmpty())
                z.addProperty("setTemp", String.valueOf(Math.max(num(z, "tempMinimum"), Math.min(num(z, "tempMaximum"), Integer.parseInt(setTemp)))));
            else if (type.equals("setMode"))
                z.addProperty("acMode", str(m, "acMode"));
            else if (type.equals("setFan")) {
                // a speed is a manual fan at that speed
                z.addProperty("fanMode", str(m, "fanMode").equals("auto") ? "auto" : "manual");
                if (!str(m, "fanMode").equals("auto"))
                    z.addProperty("fanStatus", str(m, "fanMode"));
            }
            if (honeywell) {
                if (type.equals("request") || power)
                    send(type.equals("request") ? conn : null, obj("protocol", "ac", "type", "set", "zone", str(z, "zone_sys_id"), "setTemp", str(z, "systemStatus")));
                if (!power)
                    send(type.equals("request") ? conn : null, obj("protocol", "ac", "type", "set", "zone", str(z, "zone_sys_id"), "setTemp", str(z, "setTemp")));
                continue;
            }
            send(type.equals("request") ? conn : null, obj("protocol", "ac", "type", "set", "zone", str(z, "zone_sys_id"),
                    "setTemp", str(z, "setTemp"), "acMode", str(z, "acMode"), "fanMode", str(z, "fanMode"),
                    "fanStatus", str(z, "fanStatus"), "systemStatus", str(z, "systemStatus")));
        }
    }

    void security(WebSocket conn, JsonObject m) {
        String mode = str(m, "mode");
        boolean wrongPin = !pinMd5.equalsIgnoreCase(str(m, "password"));
        if (str(m, "type").equals("get")) {
            send(conn, str(m, "param").equals("zones") ? zones() : obj("protocol", "security", "type", "status", "param", "flags", "data", flags));
        } else if (str(m, "type").equals("change") && (wrongPin || !mode.equals("disarm") && openZone() != null)) {
            // a wrong PIN, or arming while a zone is open, is refused
            JsonObject data = flags.deepCopy();
            data.addProperty("message", wrongPin ? "Wrong PIN" : "Can't arm: " + str(openZone(), "zone_name") + " open");
            send(conn, obj("protocol", "security", "type", "status", "param", "flags", "data", data));
        } else if (mode.equals("disarm")) {
            for (JsonObject z : rows("security/setting"))
                z.addProperty("alarm", false);
            send(null, zones());
            setFlags("disarmed", "Disarmed");
            after(2, "disarmed", "ready", "Ready to arm");
        } else if (mode.equals("away") || mode.equals("stay")) {
            setFlags("armingExitDelay", "Exit delay");
            // the exit delay is security config item 7
            after(num(find(table("security/config"), "id", "7"), "value"), "armingExitDelay", mode.equals("away") ? "armedAway" : "armedStay", "Armed " + mode);
        }
    }

    JsonObject openZone() {
        return find(table("security/setting"), "open", "true");
    }

    // ready to arm while no zone is open
    void ready() {
        JsonObject open = openZone();
        setFlags(open == null ? "ready" : "notReady", open == null ? "Ready to arm" : "Not ready: " + str(open, "zone_name") + " open");
    }

    void setFlags(String status, String message) {
        flags.addProperty("status", status);
        flags.addProperty("message", message);
        send(null, obj("protocol", "security", "type", "status", "param", "flags", "data", flags));
    }

    void after(int seconds, final String from, final String status, final String message) {
        timer.schedule(new Runnable() {
            @Override
            public void run() {
                synchronized (Controller.this) {
                    if (str(flags, "status").equals(from) && status.equals("ready"))
                        ready();
                    else if (str(flags, "status").equals(from))
                        setFlags(status, message);
                }
            }
        }, seconds, TimeUnit.SECONDS);
    }

    JsonObject zones() {
        JsonArray data = new JsonArray();
        for (JsonObject z : rows("security/setting"))
            data.add(obj("zoneSysID", num(z, "zone_sys_id"), "open", str(z, "open").equals("true"),
                    "bypass", str(z, "bypass").equals("true"), "alarm", str(z, "alarm").equals("true")));
        return obj("protocol", "security", "type", "status", "param", "zones", "data", data);
    }

    void toggle(WebSocket conn, JsonObject m) {
        String type = str(m, "type").equals("sleep") ? "sleep" : "status";
        for (JsonObject t : rows("toggle/setting")) {
            if (str(m, "query").equals("request")) {
                send(conn, toggleState(t, "status"));
                send(conn, toggleState(t, "sleep"));
            } else if (num(t, "port") == num(m, "port")) {
                t.addProperty(type, num(m, "status"));
                send(null, toggleState(t, type));
            }
        }
    }

    JsonObject toggleState(JsonObject t, String type) {
        return obj("protocol", "toggle", "port", num(t, "port"), "status", num(t, type), "type", type, "query", "control");
    }

    void control(WebSocket conn, JsonObject m) {
        String type = str(m, "type"), id = str(m, "deviceID"), param = str(m, "param");
        JsonObject reply = obj("protocol", "control", "type", type, "deviceID", id, "param", param, "value", "true");
        if (type.equals("door")) {
            send(null, reply);
            if (param.equals("open")) {
                final JsonObject close = obj("protocol", "control", "type", "door", "deviceID", id, "param", "close", "value", "true");
                timer.schedule(new Runnable() {
                    @Override
                    public void run() {
                        send(null, close);
                    }
                }, num(find(table("door/setting"), "door_sys_id", id), "delay"), TimeUnit.SECONDS);
            }
        } else if (type.equals("onoff")) {
            send(null, reply);
        } else if (type.equals("tv")) {
            String power = tv.containsKey(id + "/power") ? tv.get(id + "/power") : "power_off";
            String source = tv.containsKey(id + "/source") ? tv.get(id + "/source") : "input_hdmi_1";
            if (param.equals("power_toggle"))
                param = power.equals("power_on") ? "power_off" : "power_on";
            if (param.equals("input_toggle"))
                tv.put(id + "/source", "input_hdmi_" + ((source.charAt(source.length() - 1) - '0') % 4 + 1));
            else if (param.equals("get_source"))
                param = source;
            if (param.equals("power_on") || param.equals("power_off"))
                tv.put(id + "/power", param);
            else if (param.startsWith("input_") && param.split("_").length == 3)
                tv.put(id + "/source", param);
            else
                return;
            reply.addProperty("param", param);
            send(null, reply);
        } else if (type.equals("audio_system")) {
            // Niles: each zone keeps its power, source, volume and mute (a source also switches it
            // on). A set is answered with the zone's state, a request with it (zone 0: every zone's)
            String value = str(m, "value"), zone = str(m, "zone");
            boolean request = str(m, "subType").equals("request");
            JsonObject state = niles(id, zone);
            if (param.equals("source"))
                state.addProperty("power", "on");
            if (param.equals("power") || param.equals("source"))
                state.addProperty(param, value);
            else if (param.equals("volume"))
                state.addProperty("volume", String.valueOf(Math.max(0, Integer.parseInt(value))));
            else if (param.equals("mute"))
                state.addProperty("volume_mute", value.equals("true") ? "muted" : "unmuted");
            for (int z = 0; z <= 6; z++)
                if (zone.equals(String.valueOf(z)) || request && zone.equals("0"))
                    for (Map.Entry<String, JsonElement> e : niles(id, String.valueOf(z)).entrySet())
                        send(request ? conn : null, obj("protocol", "control", "type", "audio_system", "subType", "reply", "deviceID", id,
                                "zone", String.valueOf(z), "param", e.getKey(), "value", e.getValue()));
        }
    }

    JsonObject niles(String device, String zone) {
        if (!niles.containsKey(device + "/" + zone))
            niles.put(device + "/" + zone, obj("power", "off", "source", "1", "volume", "0", "volume_mute", "unmuted"));
        return niles.get(device + "/" + zone);
    }

    void intercom(WebSocket conn, JsonObject m) {
        String telNum = str(m, "telNum"), action = str(m, "actionRecord");
        if (action.equals("request")) {
            send(conn, records(telNum));
        } else if (action.equals("remove")) {
            for (Iterator<JsonElement> it = list(telNum).iterator(); it.hasNext(); ) {
                int recNo = num(it.next().getAsJsonObject(), "RecNo");
                if (num(m, "value") == -1 || recNo == num(m, "value"))
                    it.remove();
            }
            send(null, m);
        } else if (telNum.equals(callTelNum) && str(m, "actionCall").equals("callAccept")) {
            callAccepted = System.currentTimeMillis() / 1000;
        } else if (telNum.equals(callTelNum)) {
            endCall(conn);
        }
    }

    JsonArray list(String telNum) {
        if (!records.has(telNum))
            records.add(telNum, new JsonArray());
        return records.getAsJsonArray(telNum);
    }

    JsonObject records(String telNum) {
        return obj("protocol", "intercom", "type", "records", "telNum", telNum, "actionRecord", "response", "value", 0, "callRecords", list(telNum));
    }

    // the call becomes a record; the other tablets are told it ended
    void endCall(WebSocket from) {
        if (callTelNum == null)
            return;
        int recNo = 1;
        for (JsonObject r : rows(list(callTelNum)))
            recNo = Math.max(recNo, num(r, "RecNo") + 1);
        list(callTelNum).add(obj("CreateTimeStamp", callStart, "EndState", callAccepted > 0 ? "Received" : "Missed", "RecNo", recNo,
                "TalkTime", callAccepted > 0 ? System.currentTimeMillis() / 1000 - callAccepted : 0, "CallType", "Incoming", "SnapShotPath", ""));
        String end = gson.toJson(obj("protocol", "intercom", "type", "call", "telNum", callTelNum, "actionCall", "callEnd", "maxRingTime", 0));
        for (WebSocket c : getConnections())
            if (c != from)
                c.send(end);
        send(null, records(callTelNum));
        callTelNum = null;
    }

    // things the house starts by itself

    // a call from the intercom with that extension; it rings for the intercom's own ring time
    public synchronized void call(String extension) {
        JsonObject intercom = find(table("intercom/setting"), "extension", extension);
        if (intercom == null) {
            System.out.println("no intercom " + extension);
            return;
        }
        callTelNum = extension;
        callStart = System.currentTimeMillis() / 1000;
        callAccepted = 0;
        send(null, obj("protocol", "intercom", "type", "call", "telNum", extension, "actionCall", "callInvite", "maxRingTime", num(intercom, "maxRingTime")));
    }

    public synchronized void hangup() {
        endCall(null);
    }

    // the call records the house keeps for an intercom
    public synchronized JsonArray callRecords(String extension) {
        return list(extension).deepCopy();
    }

    // a tone of the data's list, played with its timing (iteration -1: for duration seconds), or "stop"
    public synchronized void tone(String name) {
        boolean stop = name.equals("stop");
        if (!stop && !tones.has(name)) {
            System.out.println("no tone " + name);
            return;
        }
        tone = obj("protocol", "audio", "action", stop ? "stop" : "start", "tone", stop ? "none" : name, "duration", 0);
        for (Map.Entry<String, JsonElement> e : (stop ? new JsonObject() : tones.getAsJsonObject(name)).entrySet())
            tone.add(e.getKey(), e.getValue());
        toneEnd = System.currentTimeMillis() + (num(tone, "iteration") == -1 ? num(tone, "duration") * 1000L
                : num(tone, "iteration") * (num(tone, "period") + num(tone, "wait")));
        send(null, tone);
    }

    // the app's get is answered with the tone playing, or none
    void audio(WebSocket conn, JsonObject m) {
        if (str(m, "action").equals("get"))
            send(conn, System.currentTimeMillis() < toneEnd ? tone : obj("protocol", "audio", "action", "none", "tone", "none", "duration", 0));
    }

    public synchronized void sensor(int port) {
        for (JsonObject t : rows("toggle/setting"))
            if (num(t, "port") == port) {
                t.addProperty("status", 1);
                send(null, toggleState(t, "status"));
            }
    }

    // a security zone, by its number, opens or closes
    public synchronized void zone(String number, boolean open) {
        JsonObject zone = find(table("security/setting"), "zone_sys_id", number);
        if (zone == null) {
            System.out.println("no zone " + number);
            return;
        }
        zone.addProperty("open", open);
        send(null, zones());
        if (str(flags, "status").equals("ready") || str(flags, "status").equals("notReady"))
            ready();
    }

    public synchronized void alarm() {
        JsonObject zone = rows("security/setting").get(0);
        zone.addProperty("open", true);
        zone.addProperty("alarm", true);
        send(null, zones());
        setFlags("alarmIntruder", "Intruder alarm: " + str(zone, "zone_name"));
    }

    // helpers

    void send(WebSocket to, JsonObject message) {
        if (to == null)
            broadcast(gson.toJson(message));
        else
            to.send(gson.toJson(message));
    }

    JsonArray table(String key) {
        if (!tables.has(key))
            tables.add(key, new JsonArray());
        return tables.getAsJsonArray(key);
    }

    List<JsonObject> rows(String key) {
        return rows(table(key));
    }

    static List<JsonObject> rows(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array)
            list.add(e.getAsJsonObject());
        return list;
    }

    static JsonObject find(JsonArray table, String field, String value) {
        for (JsonObject row : rows(table))
            if (str(row, field).equals(value))
                return row;
        return null;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        String s = str(o, key);
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof JsonElement)
                o.add(key, (JsonElement) value);
            else if (value instanceof Number)
                o.addProperty(key, (Number) value);
            else if (value instanceof Boolean)
                o.addProperty(key, (Boolean) value);
            else if (value != null)
                o.addProperty(key, value.toString());
        }
        return o;
    }
}
