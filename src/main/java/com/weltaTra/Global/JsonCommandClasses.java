/*
 * Builds the JSON messages for the system's command protocol. Each class named ...Command extends
 * BaseCommand, whose constructor always runs first and stamps a jsonid taken from a static counter
 * shared by every class here. Constructors that take arguments set the fields for their message,
 * then serialize the whole object, inherited fields included, with the one shared Gson instance
 * and store the text in jsonCommand. Gson leaves out null fields, so optional values left null
 * disappear from the message, while primitives and enums set to none are always written. Most
 * no-argument constructors only set defaults and leave jsonCommand null.
 */
package com.weltaTra.Global;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;

public class JsonCommandClasses {

    /**
     * Shared by every class in the file. BaseCommand's constructor increments it before copying
     * it, so the first command created gets jsonid 1, the next gets 2, and so on. Every
     * construction takes a number, including no-argument constructors that never build
     * jsonCommand, so the ids that reach the wire can skip values. When Gson builds an object
     * through a no-argument constructor, that object also takes a number before the parsed jsonid
     * replaces it. Gson excludes static fields by default, so the counter never appears in a
     * message.
     */
    static long nextJsonID = 0;
    static Gson gson = new GsonBuilder().disableHtmlEscaping().create();


    /**
     * Root of every command. Subclasses never name a BaseCommand constructor, so this no-argument
     * one always runs first: before subclass field initializers, before any superclass Initialize,
     * and before the subclass constructor body.
     */
    public static class BaseCommand {
        public Enums.ProtocolCommand protocol;
        public long jsonid;
        /**
         * Holds a snapshot taken at the end of a constructor. Fields changed afterwards, by
         * setType for example, are not reflected until something rebuilds it. The field is still
         * null while toJson runs, so it is not nested inside its own text.
         */
        public String jsonCommand; // JSON form of the command, built by the subclass constructors

        public BaseCommand(){
            // Because the counter is incremented before it is read, ids start at 1 rather than 0.
            // This runs ahead of every subclass body, so jsonid is already set when a subclass
            // serializes and is always part of the message.
            nextJsonID++;
            jsonid = nextJsonID;
        }
    }

    //region Devices classes

    public static class DeviceBaseCommand extends BaseCommand {
        /**
         * This initializer runs after BaseCommand() and before the subclass body, so every device
         * command starts with type none until a constructor overwrites it.
         */
        public Enums.TypeDevice type = Enums.TypeDevice.none;
        /**
         * Stored as text. Constructors fill it with "" + deviceId, so device 7 becomes "7" and the
         * JSON carries it as a quoted string, not a number.
         */
        public String deviceID;
    }

    public static class DeviceControlCommand extends DeviceBaseCommand {
        public String value;
        public Object param;


        private void Initialize(){
            param = null;
            value = null;
        }
        /**
         * Generic device control message sent with protocol control. The caller chooses the device
         * type. param may be any object; because the field is declared as Object, Gson writes it
         * using its runtime class. A null param or value leaves that key out.
         */
        public DeviceControlCommand(Enums.TypeDevice type, int deviceId, Object param, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.control;
            this.type = type;
            this.deviceID = "" + deviceId;
            this.param = param;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }
    public static class DeviceAudioCommand extends DeviceBaseCommand {
        public Enums.SubTypeDeviceAudio subType;
        public Enums.ParamDeviceAudio param;
        public String zone;
        public Object value;

        private void Initialize(){
            subType = Enums.SubTypeDeviceAudio.none;
            param = Enums.ParamDeviceAudio.none;
            zone = null;
            value = null;
        }
        /**
         * Always sent as an audio_system control message. A null zone keeps the null set by
         * Initialize, so the zone key is omitted; any non-null zone, even an empty one, is sent. A
         * null subType or param replaces the none default with null and drops that key.
         */
        public DeviceAudioCommand(int deviceId, Enums.SubTypeDeviceAudio subType, Enums.ParamDeviceAudio param, Object value, String zone){
            Initialize();
            this.protocol = Enums.ProtocolCommand.control;
            this.type = Enums.TypeDevice.audio_system;
            this.deviceID = "" + deviceId;
            this.subType = subType;
            this.param = param;
            this.value = value;
            if(zone != null)
                this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region NILES Classes

    public static class NilesCommand extends DeviceBaseCommand {
        public Enums.SubTypeNiles subType;
        public String zone;

        /**
         * This constructor also runs implicitly ahead of each subclass constructor, so subclasses
         * start with subType none before they set their own value.
         */
        public NilesCommand(){
            subType = Enums.SubTypeNiles.none;
        }
        /**
         * Sends any subType for the given device and zone, without a param or value. deviceId
         * becomes text, for example 12 becomes "12".
         */
        public NilesCommand(Enums.SubTypeNiles subType, int deviceId, String zone){
            this.protocol = Enums.ProtocolCommand.control;
            this.type = Enums.TypeDevice.audio_system;
            this.subType = subType;
            this.deviceID = "" + deviceId;
            this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
    }
    public static class NilesSetCommand extends NilesCommand {

        public Enums.ParamSetNiles param;
        public Object value;

        private void Initialize(){
            param = Enums.ParamSetNiles.none;
            value = null;
        }
        public NilesSetCommand(){
            Initialize();
        }
        /**
         * Run order: NilesCommand() sets subType to none, this Initialize sets param to none and
         * value to null, then the body fixes subType to set and copies the arguments. A null
         * value, or a null param, is left out of the JSON.
         */
        public NilesSetCommand(int deviceId, String zone, Enums.ParamSetNiles param, Object value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.control;
            this.type = Enums.TypeDevice.audio_system;
            this.subType = Enums.SubTypeNiles.set;
            this.deviceID = "" + deviceId;
            this.zone = zone;
            this.param = param;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }
    public static class NilesRequestCommand extends NilesCommand {
        private void Initialize(){
        }
        /**
         * A request carries only deviceID, zone, type and subType request. The empty Initialize
         * changes nothing, and the subType none set by NilesCommand() is overwritten here.
         */
        public NilesRequestCommand(int deviceId, String zone){
            Initialize();
            this.protocol = Enums.ProtocolCommand.control;
            this.type = Enums.TypeDevice.audio_system;
            this.subType = Enums.SubTypeNiles.request;
            this.deviceID = "" + deviceId;
            this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
    }
    public static class NilesReplyCommand extends NilesCommand {

        public Enums.ParamReplyNiles param;
        public Object value;

        private void Initialize(){
            param = Enums.ParamReplyNiles.none;
            value = null;
        }
        public NilesReplyCommand(){
            Initialize();
        }
        /**
         * Mirror of the set message with subType reply and a reply parameter enum. A null value or
         * param is omitted from the JSON.
         */
        public NilesReplyCommand(int deviceId, String zone, Enums.ParamReplyNiles param, Object value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.control;
            this.type = Enums.TypeDevice.audio_system;
            this.subType = Enums.SubTypeNiles.reply;
            this.deviceID = "" + deviceId;
            this.zone = zone;
            this.param = param;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region System Classes

    public static class SystemCommand extends BaseCommand {
        /**
         * Default for every system command; it stays none only on objects built with a no-argument
         * constructor.
         */
        public Enums.TypeSystem type = Enums.TypeSystem.none;
    }

    public static class SystemSystemCommand extends SystemCommand {
        public String param;
        public String value;

        private void Initialize(){
        }
        public SystemSystemCommand(){
            Initialize();
        }
        /**
         * param is sent as given. value is kept only when it is neither null nor empty: passing ""
         * leaves the field null, so the JSON has no value key at all rather than "value":"".
         */
        public SystemSystemCommand(String param, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = Enums.TypeSystem.system;
            this.param = param;
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;

            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemAVCommand extends SystemCommand {
        public Enums.ParamSystemAV param;
        public String value;

        private void Initialize(){
            param = Enums.ParamSystemAV.none;
        }
        public SystemAVCommand(){
            Initialize();
        }
        /**
         * Same rule for value as the system/system message: null or empty text drops the key. type
         * is fixed to av, and param defaults to none until the argument replaces it.
         */
        public SystemAVCommand(Enums.ParamSystemAV param, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = Enums.TypeSystem.av;
            this.param = param;
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;

            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemActionCommand extends SystemCommand {
        public Enums.ParamSystemAction param;
        public String value;

        private void Initialize(){
            param = Enums.ParamSystemAction.none;
        }

        public SystemActionCommand(){
            Initialize();
        }

        /**
         * Fixed to type action. An empty or null value is omitted from the JSON, as in the other
         * system messages.
         */
        public SystemActionCommand(Enums.ParamSystemAction param, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = Enums.TypeSystem.action;
            this.param = param;
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;

            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemSonosCommand extends SystemCommand {
        public Enums.ParamSystemSonos param;

        private void Initialize(){
            param = Enums.ParamSystemSonos.none;
        }
        public SystemSonosCommand(){
            Initialize();
        }
        /**
         * Carries only param under type sonos; there is no value field in this message.
         */
        public SystemSonosCommand(Enums.ParamSystemSonos param){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = Enums.TypeSystem.sonos;
            this.param = param;

            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemNotifyCommand extends SystemCommand {

        public HashMap<String,String> param;
        public String value;

        private void Initialize(){
            param = new HashMap<>();
        }
        public SystemNotifyCommand(){
            Initialize();
        }
        /**
         * header and body are always stored as map entries under the keys "header" and "body", and
         * Gson writes the map as a nested object. Initialize creates a new map for each instance,
         * so instances never share entries. An empty value is dropped.
         */
        public SystemNotifyCommand(String header, String body, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = Enums.TypeSystem.notify;
            this.param.put("header", header);
            this.param.put("body", body);
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;


            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemSonosDiscoveryCommand extends SystemCommand {

        public ArrayList zones;

        private void Initialize(){
            zones = new ArrayList();
        }
        public SystemSonosDiscoveryCommand(){
            Initialize();
        }
        /**
         * Uses the same type sonos as the parameter message and differs only by carrying zones
         * instead of param. The caller's list replaces the empty one made by Initialize, and the
         * JSON reflects the list's contents at construction time.
         */
        public SystemSonosDiscoveryCommand(ArrayList zones){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = Enums.TypeSystem.sonos;
            this.zones = zones;

            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemSubscriptionCommand extends SystemCommand {
        public Enums.ParamSystemSubscribe service;
        public String value;
        public String subService;

        private void Initialize(){
            service = Enums.ParamSystemSubscribe.none;
            value = null;
            subService = null;
        }
        public SystemSubscriptionCommand(){
            Initialize();
        }
        /**
         * Unlike the other system messages, the caller chooses type here. service is written as
         * given. value and subService are each omitted when null or empty, so a call with "" and
         * null sends neither key.
         */
        public SystemSubscriptionCommand(Enums.TypeSystem type, Enums.ParamSystemSubscribe service, String value, String subService){
            Initialize();
            this.protocol = Enums.ProtocolCommand.system;
            this.type = type;
            this.service = service;
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;
            if(subService != null && !subService.equalsIgnoreCase(""))
                this.subService = subService;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SystemInfoCommand extends SystemCommand {
        public Enums.ParamSystemInfo param;

        private void Initialize(){
            param = Enums.ParamSystemInfo.none;
        }
        /**
         * The only constructor sets param to none and does not serialize, so jsonCommand stays
         * null.
         */
        public SystemInfoCommand(){
            Initialize();
        }
    }

    //endregion

    //region Smart Classes

    public static class SmartCommand extends BaseCommand {
        public Enums.TypeSmart type;

        /**
         * Type lives here and not in BaseCommand, because each family uses its own type enum.
         */
        public Enums.TypeSmart getType() {
            return type;
        }

        /**
         * Changes only the field. jsonCommand was built during construction and is not rebuilt
         * here.
         */
        public void setType(Enums.TypeSmart type) {
            this.type = type;
        }
    }
    public static class SmartSwitchCommand extends SmartCommand {
        public Enums.ParamSmartSwitch param;
        public int deivceID;
        public String value;

        private void Initialize(){
            param = Enums.ParamSmartSwitch.none;
        }
        public SmartSwitchCommand(){
            Initialize();
        }
        /**
         * deivceID is an int, so it is always written, 0 included. An empty or null value is
         * dropped. type is fixed to switch_remote under protocol smart.
         */
        public SmartSwitchCommand(Enums.ParamSmartSwitch param, int deivceID, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.smart;
            this.type = Enums.TypeSmart.switch_remote;
            this.param = param;
            this.deivceID = deivceID;
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Database Classes

    public static class DatabaseCommand extends BaseCommand {

        /**
         * Starts at none. Subclass constructors with arguments replace it with the operation they
         * perform; add/update takes it from the caller.
         */
        public Enums.TypeDB type = Enums.TypeDB.none;
        public Enums.ModuleDB module;
        public Enums.SubModuleDB subModule;

    }
    public static class DatabaseAddUpdateCommand extends DatabaseCommand {
        public Object value;

        private void Initialize(){
            module = Enums.ModuleDB.none;
            subModule = Enums.SubModuleDB.none;
        }
        /**
         * The caller supplies the operation type. value is passed through unchanged; only null
         * drops the key, and an empty string is still sent.
         */
        public DatabaseAddUpdateCommand(Enums.TypeDB type, Enums.ModuleDB module, Enums.SubModuleDB subModule, Object value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.database;
            this.type = type;
            this.module = module;
            this.subModule = subModule;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }
    public static class DatabaseGetCommand extends DatabaseCommand {
        public Object value;

        private void Initialize(){
            module = Enums.ModuleDB.none;
            subModule = Enums.SubModuleDB.none;
        }
        public DatabaseGetCommand(){
            Initialize();
        }
        /**
         * type is fixed to get. The emptiness test uses value.toString(), so Integer 0 gives "0"
         * and is kept, while an object whose text is empty is left out like null.
         */
        public DatabaseGetCommand(Enums.ModuleDB module, Enums.SubModuleDB subModule, Object value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.database;
            this.type = Enums.TypeDB.get;
            this.module = module;
            this.subModule = subModule;
            if(value != null && !value.toString().equalsIgnoreCase(""))
                this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }
    /**
     * Has no constructor of its own, so the implicit one runs DatabaseGetCommand(): module and
     * subModule become none, type stays none from DatabaseCommand, and jsonCommand stays null.
     */
    public static class DatabaseQueryCommand extends DatabaseGetCommand {

        public ArrayList query;

        private void Initialize(){
            query = new ArrayList();
        }
    }
    public static class DatabaseDeleteCommand extends DatabaseCommand {

        public String value;

        private void Initialize(){
            module = Enums.ModuleDB.none;
            subModule = Enums.SubModuleDB.none;
        }

        /**
         * type is fixed to delete. value is sent as given, and the key is omitted only when value
         * is null.
         */
        public DatabaseDeleteCommand(Enums.ModuleDB module, Enums.SubModuleDB subModule, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.database;
            this.type = Enums.TypeDB.delete;
            this.module = module;
            this.subModule = subModule;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Security Classes

    public static class SecuritySetModeCommand extends SecurityCommand {
        public Enums.SecurityMode mode;
        public String password;
        public String value;


        /**
         * Runs after SecurityCommand() has set type to none, so type ends as change. The
         * constructor below keeps that value.
         */
        private void Initialize(){
            type = Enums.TypeSecurity.change;
            mode = Enums.SecurityMode.none;
            password = null;
            value = null;
        }
        public SecuritySetModeCommand(){
            Initialize();
        }
        /**
         * mode, password and value are copied as given; each one that is null is left out of the
         * JSON. Protocol is security and type is change.
         */
        public SecuritySetModeCommand(Enums.SecurityMode mode, String password, String value){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = this.type;
            this.mode = mode;
            this.password = password;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }
    public static class SecurityHardwareStatusCommand extends SecurityCommand {
        public Enums.SecurityModuleType moduleType;
        public int module;
        public int port;
        public int status;

        private void Initialize(){
            type = Enums.TypeSecurity.status;
            moduleType = Enums.SecurityModuleType.none;
        }
        public SecurityHardwareStatusCommand(){
            Initialize();
        }
        /**
         * type is status from Initialize. module, port and status are ints, so they are always
         * written, even when 0.
         */
        public SecurityHardwareStatusCommand(Enums.SecurityModuleType moduleType, int module, int port, int status){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = this.type;
            this.moduleType = moduleType;
            this.module = module;
            this.port = port;
            this.status =status;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class SecurityInitializeModuleCommand extends SecurityCommand {
        private void Initialize(){
            type = Enums.TypeSecurity.initializeModule;
        }

        /**
         * The only constructor. It builds a message carrying just protocol security, type
         * initializeModule and jsonid.
         */
        public SecurityInitializeModuleCommand(){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = this.type;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Security Status Classes

    public static class SecurityGetCommand extends SecurityCommand {
        public Enums.ParamSecurity param;

        /**
         * Runs after SecurityCommand() has set type to none, so get wins; subclasses can override
         * it again in their own Initialize.
         */
        private void Initialize(){
            type = Enums.TypeSecurity.get;
            param = Enums.ParamSecurity.none;
        }
        public SecurityGetCommand(){
            Initialize();
        }
        public SecurityGetCommand(Enums.ParamSecurity param){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = this.type;
            this.param = param;
            this.jsonCommand = gson.toJson(this);
        }
        public SecurityGetCommand(Enums.ParamSecurity param, int index){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = this.type;
            this.param = param;
            this.jsonCommand = gson.toJson(this);
        }
    }
    /**
     * No constructor of its own, so it gets SecurityGetCommand(): type get, param none, data null
     * and no jsonCommand.
     */
    public static class SecurityFlagCommand extends SecurityGetCommand {
        public SecurityClientStatus data;
    }
    public static class SecurityElementCommand extends SecurityGetCommand {
        public ArrayList data;

        private void Initialize(){
            type = Enums.TypeSecurity.status;
        }
        public SecurityElementCommand(){
            Initialize();
        }
        /**
         * Run order: SecurityCommand() sets type to none, SecurityGetCommand() sets it to get,
         * this class's Initialize sets it to status, and the body sets status again before
         * serializing param and the data list.
         */
        public SecurityElementCommand(Enums.ParamSecurity param, ArrayList data){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = Enums.TypeSecurity.status;
            this.param = param;
            this.data = data;
            this.jsonCommand = gson.toJson(this);
        }

    }

    //endregion

    //region HMM Solace Classes

    public static class HMMSolaceCommand extends BaseCommand {
        /**
         * A null zone, group or status is omitted from the JSON. The query enum defaults to none,
         * so it is always written unless a caller passes null.
         */
        public Enums.TypeHmm type;
        public String zone;
        public String group;
        public String status;
        public Enums.QueryHmm query;

        private void Initialize(){
            type = Enums.TypeHmm.none;
            zone = null;
            group = null;
            status = null;
            query = Enums.QueryHmm.none;
        }

        public HMMSolaceCommand(){
            Initialize();
        }
        /**
         * Every field comes from the arguments, so Initialize's defaults only survive where a
         * caller passes them explicitly.
         */
        public HMMSolaceCommand(Enums.TypeHmm type, String zone, String group, String status, Enums.QueryHmm query){
            Initialize();
            this.protocol = Enums.ProtocolCommand.hmm;
            this.type = type;
            this.zone = zone;
            this.group = group;
            this.status = status;
            this.query = query;

            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region AC Classes

    public static class ACCommand extends BaseCommand {
        /**
         * Has no constructor and no defaults of its own; each subclass's Initialize fills in type
         * and zone.
         */
        public Enums.TypeACUniversal type;
        public String zone;

    }

    public static class ACCarrierCommand extends ACCommand {
        public String indoorTemp;
        public String outdoorTemp;
        public String setTemp;
        public Enums.AcModeUniversal acMode;
        public Enums.FanModeUniversal fanMode;
        public Enums.FanStatusUniversal fanStatus;
        public Enums.SystemStatusUniversal systemStatus;


        /**
         * The four enums start at none rather than null, so every message from this class writes
         * acMode, fanMode, fanStatus and systemStatus. For example, the (type, zone) constructor
         * sends all four as none, while the temperatures stay null and are omitted.
         */
        private void Initialize(){
            type = Enums.TypeACUniversal.none;
            zone = null;
            indoorTemp = null;
            outdoorTemp = null;
            setTemp = null;
            acMode = Enums.AcModeUniversal.none;
            fanMode = Enums.FanModeUniversal.none;
            fanStatus = Enums.FanStatusUniversal.none;
            systemStatus = Enums.SystemStatusUniversal.none;
        }
        public ACCarrierCommand(){
            Initialize();
        }
        public ACCarrierCommand(Enums.TypeACUniversal type, String zone){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * The (type, zone, X) overloads differ only by the class of X, so a literal null as the
         * third argument will not compile as ambiguous unless it is cast to the intended type.
         */
        public ACCarrierCommand(Enums.TypeACUniversal type, String zone, String setTemp){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.setTemp = setTemp;
            this.jsonCommand = gson.toJson(this);
        }
        public ACCarrierCommand(Enums.TypeACUniversal type, String zone, Enums.AcModeUniversal acMode){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.acMode = acMode;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * Only fanMode changes; fanStatus keeps the none from Initialize.
         */
        public ACCarrierCommand(Enums.TypeACUniversal type, String zone, Enums.FanModeUniversal fanMode){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.fanMode = fanMode;
            this.fanStatus = fanStatus;
            this.jsonCommand = gson.toJson(this);
        }

        /**
         * Full state message. Mind the argument order: setTemp, systemStatus, acMode, fanMode,
         * fanStatus. The fields are assigned in a different order, which makes no difference
         * because serialization happens last.
         */
        public ACCarrierCommand(Enums.TypeACUniversal type, String zone, String setTemp, Enums.SystemStatusUniversal systemStatus, Enums.AcModeUniversal acMode, Enums.FanModeUniversal fanMode, Enums.FanStatusUniversal fanStatus){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.setTemp = setTemp;
            this.acMode = acMode;
            this.fanMode = fanMode;
            this.fanStatus = fanStatus;
            this.systemStatus = systemStatus;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class ACHoneywellCommand extends ACCommand {
        public String indoorTemp;
        public String setTemp;
        public String currentTemp;
        public String temprature;

        /**
         * temprature is not reset here, so it stays null and is never written by these
         * constructors.
         */
        private void Initialize(){
            type = Enums.TypeACUniversal.none;
            zone = null;
            indoorTemp = null;
            setTemp = null;
            currentTemp = null;
        }
        public ACHoneywellCommand(){
            Initialize();
        }
        public ACHoneywellCommand(Enums.TypeACUniversal type, String zone){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * The one string fills both setTemp and indoorTemp; passing "24" sends both keys as "24".
         */
        public ACHoneywellCommand(Enums.TypeACUniversal type, String zone, String setTemp){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.setTemp = setTemp;
            this.indoorTemp = setTemp;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class ACTR60Command extends ACCommand {

        public String indoorTemp;
        public String outdoorTemp;
        public String setTemp;

        public Enums.AcModeUniversal acMode;
        public Enums.FanModeUniversal fanMode;
        public Enums.FanStatusUniversal fanStatus;

        public Enums.SystemStatusTr60 systemStatus;
        public Enums.LockStatusTr60 lockStatus;

        public String time;
        public String date;
        public Enums.TempTypeTr60 tempType;
        public Enums.ProfileTr60 profile;

        public TR60schedule schedule;


        /**
         * All enums start at none and are therefore always written. The strings and schedule start
         * null and appear only when a constructor sets them.
         */
        private void Initialize(){
            type = Enums.TypeACUniversal.none;
            zone = null;
            indoorTemp = null;
            outdoorTemp = null;
            setTemp = null;
            acMode = Enums.AcModeUniversal.none;
            fanMode = Enums.FanModeUniversal.none;
            fanStatus = Enums.FanStatusUniversal.none;
            time = null;
            date = null;
            tempType = Enums.TempTypeTr60.none;
            profile = Enums.ProfileTr60.none;
            lockStatus = Enums.LockStatusTr60.none;
            systemStatus = Enums.SystemStatusTr60.none;
            schedule = null;
        }
        public ACTR60Command(){
            Initialize();
        }
        public ACTR60Command(Enums.TypeACUniversal type, String zone, String indoorTemp, String outdoorTemp){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.indoorTemp = indoorTemp;
            this.outdoorTemp = outdoorTemp;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * Sets the target temperature together with system status, mode and fan mode. fanStatus
         * and lockStatus stay none.
         */
        public ACTR60Command(Enums.TypeACUniversal type, String zone, String setTemp, Enums.SystemStatusTr60 systemStatus, Enums.AcModeUniversal acMode, Enums.FanModeUniversal fanMode){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.setTemp = setTemp;
            this.systemStatus = systemStatus;
            this.acMode = acMode;
            this.fanMode = fanMode;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * schedule is written as a nested object holding the schedule's own fields. A null
         * schedule leaves the key out.
         */
        public ACTR60Command(Enums.TypeACUniversal type, String zone, TR60schedule schedule){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.schedule = schedule;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * These single-enum overloads each replace exactly one none default. As with the other
         * class, the many (type, zone, X) forms make a bare null third argument ambiguous at
         * compile time.
         */
        public ACTR60Command(Enums.TypeACUniversal type, String zone, Enums.ProfileTr60 profile){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.profile = profile;
            this.jsonCommand = gson.toJson(this);
        }
        public ACTR60Command(Enums.TypeACUniversal type, String zone, Enums.TempTypeTr60 tempType){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.tempType = tempType;
            this.jsonCommand = gson.toJson(this);
        }
        public ACTR60Command(Enums.TypeACUniversal type, String zone, Enums.LockStatusTr60 lockStatus){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.lockStatus = lockStatus;
            this.jsonCommand = gson.toJson(this);
        }
        public ACTR60Command(Enums.TypeACUniversal type, String zone, String time){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            // The single string goes to a field chosen by type: setTime fills time, set and
            // setTemp fill setTemp, setOutemp fills outdoorTemp. With any other type the string
            // is dropped and only type and zone are sent. A null type makes this switch throw
            // NullPointerException.
            switch (type) {
                case setTime:
                    this.time = time;
                    break;
                case setTemp:
                case set:
                    this.setTemp = time;
                    break;
                case setOutemp:
                    this.outdoorTemp = time;
                    break;
            }
            this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
        public ACTR60Command(Enums.TypeACUniversal type, String zone, Enums.AcModeUniversal acMode){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.acMode = acMode;
            this.jsonCommand = gson.toJson(this);
        }
        public ACTR60Command(Enums.TypeACUniversal type, String zone, Enums.FanModeUniversal fanMode){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.fanMode = fanMode;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * Sends type and zone with every enum at none and no temperatures.
         */
        public ACTR60Command(Enums.TypeACUniversal type, String zone){
            Initialize();
            this.protocol = Enums.ProtocolCommand.ac;
            this.type = type;
            this.zone = zone;
            this.jsonCommand = gson.toJson(this);
        }
    }

    /**
     * Plain nested payload, not a command, so it has no jsonid or protocol. day and entry start at
     * none and are always written; time, setHeat and setCool appear only when set.
     */
    public static class TR60schedule {

        public Enums.DayTr60 day = Enums.DayTr60.none;
        public Enums.EntryTr60 entry = Enums.EntryTr60.none;
        public String time;
        public String setHeat;
        public String setCool;

        public TR60schedule(){

        }
    }

    //endregion

    //region Toggle Classes

    public static class ToggleCommand extends BaseCommand {
        /**
         * port and status are ints and always appear in the JSON, so a message with no port still
         * sends port 0. type is kept as text rather than as the enum.
         */
        public int port;
        public int status;
        public String type;
        public Enums.QueryToggle query;

        private void Initialize(){
            port = 0;
        }

        public ToggleCommand(){
            Initialize();
        }
        public ToggleCommand(Enums.TypeToggle toggle, int port, int status, Enums.QueryToggle query){
            Initialize();
            this.protocol = Enums.ProtocolCommand.toggle;
            // A null toggle keeps type null so the key is omitted; otherwise the enum constant's
            // name is sent as text.
            this.type = toggle != null ? toggle.name() : null;
            this.port = port;
            this.status = status;
            this.query = query;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * Leaves type null, so this form sends protocol, port, status and query without a type.
         */
        public ToggleCommand(int port, Enums.QueryToggle query, int status){
            Initialize();
            this.protocol = Enums.ProtocolCommand.toggle;
            this.query = query;
            this.port = port;
            this.status = status;
            this.jsonCommand = gson.toJson(this);
        }
        /**
         * Only query is set, but port and status are still written as 0.
         */
        public ToggleCommand(Enums.QueryToggle query){
            Initialize();
            this.protocol = Enums.ProtocolCommand.toggle;
            this.query = query;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Bridge Classes

    public static class BridgeCommand extends BaseCommand {
        public Enums.BridgeType type;

        /**
         * Because this runs in the constructor that every bridge subclass calls implicitly, all
         * bridge messages inherit protocol bridge. Each subclass's Initialize then replaces type
         * none with its own.
         */
        private void Initialize(){
            this.protocol = Enums.ProtocolCommand.bridge;
            type = Enums.BridgeType.none;
        }
        public BridgeCommand(){
            Initialize();
        }
    }

    public static class BridgeDeviceListCommand extends BridgeCommand {
        public ArrayList deviceList;

        private void Initialize(){
            // type devices. The list given to the second constructor is written with whatever
            // elements it holds at construction time.
            type = Enums.BridgeType.devices;
        }
        public BridgeDeviceListCommand(){
            Initialize();
        }
        public BridgeDeviceListCommand(ArrayList list){
            Initialize();
            this.deviceList = list;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class BridgeConnectCommand extends BridgeCommand {
        public int id;
        public boolean connectStatus;
        public String param;

        private void Initialize(){
            type = Enums.BridgeType.connect;
        }
        public BridgeConnectCommand(){
            Initialize();
        }
        public BridgeConnectCommand(boolean connectStatus, int id, String param){
            Initialize();
            this.connectStatus = connectStatus;
            this.param = param;
            this.id = id;
            this.jsonCommand = gson.toJson(this);
        }

    }

    public static class BridgeStatusCommand extends BridgeCommand {

        public boolean forwarded;
        public int id;

        private void Initialize(){
            type = Enums.BridgeType.status;
        }

        public BridgeStatusCommand(){
            Initialize();
        }
        public BridgeStatusCommand(boolean forwarded, int id){
            Initialize();
            this.forwarded = forwarded;
            this.id = id;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class BridgeRequestStatusCommand extends BridgeCommand {
        public boolean status;
        public String message;

        private void Initialize(){
            type = Enums.BridgeType.requestStatus;
        }
        /**
         * Unlike most no-argument constructors, this one builds jsonCommand. The result is a
         * request with status false and no message key.
         */
        public BridgeRequestStatusCommand(){
            Initialize();
            this.jsonCommand = gson.toJson(this);
        }
        public BridgeRequestStatusCommand(boolean status, String message){
            Initialize();
            this.status = status;
            this.message = message;
            this.jsonCommand = gson.toJson(this);
        }

    }

    public static class BridgeChangePasswordCommand extends BridgeCommand {
        public String newPassword;

        private void Initialize(){
            // This request and BridgeChangePasswordResponseCommand both use type changepassword.
            // The request carries newPassword, while the response carries the boolean value, which
            // is always written.
            type = Enums.BridgeType.changepassword;
        }
        public BridgeChangePasswordCommand(){
            Initialize();
        }
        public BridgeChangePasswordCommand(String password){
            Initialize();
            this.newPassword = password;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class BridgeChangePasswordResponseCommand extends BridgeCommand {
        public boolean value;

        private void Initialize(){
            // Same type as the request; a reader tells them apart by the value key.
            type = Enums.BridgeType.changepassword;
        }
        public BridgeChangePasswordResponseCommand(){
            Initialize();
        }
        public BridgeChangePasswordResponseCommand(boolean value){
            Initialize();
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Login Classes

    public static class LoginBridgeCommand extends BaseCommand {
        public Enums.bridgeLoginType type;
        public String user;
        public String pass;
        public String value;
        public int id;
        public ArrayList userList;

        private void Initialize(){
            this.protocol = Enums.ProtocolCommand.loginBridge;
            user = null;
            pass = null;
            value = null;
            // -1 marks that no id was given; since the field is an int, it is still written as -1.
            id = -1;
        }
        public LoginBridgeCommand(){
            Initialize();
        }
        /**
         * An empty or null value is dropped. The id check does not change the output, because
         * Initialize already stored -1, so passing -1 still sends -1. userList stays null and is
         * omitted.
         */
        public LoginBridgeCommand(Enums.bridgeLoginType type, String user, String pass, String value, int id){
            Initialize();
            this.type = type;
            this.user = user;
            this.pass = pass;
            if(value != null && !value.equalsIgnoreCase(""))
                this.value = value;
            if(id != -1)
                this.id = id;

            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Error Classes

    public static class ErrorCommand extends BaseCommand {
        public String message;

        /**
         * The no-argument form leaves protocol null, so its message field holds "" but protocol is
         * not set.
         */
        private void Initialize(){
            message = "";
        }
        public ErrorCommand(){
            Initialize();
        }
        /**
         * A null message replaces the "" default and drops the key from the JSON.
         */
        public ErrorCommand(String message){
            Initialize();
            this.protocol = Enums.ProtocolCommand.error;
            this.message = message;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region SMS Classes

    public static class SMSCommand extends BaseCommand {
        public Enums.ProtocolCommand source;
        public String phoneNumber;
        public String message;

        private void Initialize(){
            source = Enums.ProtocolCommand.none;
            phoneNumber = null;
            message = null;
        }
        public SMSCommand(){
            Initialize();
        }
        /**
         * source defaults to none but is replaced by the argument; a null source is omitted, while
         * none would be written.
         */
        public SMSCommand(Enums.ProtocolCommand source, String phoneNumber, String message){
            Initialize();
            this.protocol = Enums.ProtocolCommand.sms;
            this.source = source;
            this.phoneNumber = phoneNumber;
            this.message = message;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Security Classes

    public static class SecurityCommand extends BaseCommand {
        public Enums.TypeSecurity type;

        private void Initialize(){
            type = Enums.TypeSecurity.none;
        }
        /**
         * Runs implicitly for every security subclass, so each subclass's Initialize overwrites
         * the type none set here.
         */
        public SecurityCommand(){
            Initialize();
        }
        public SecurityCommand(Enums.TypeSecurity type){
            Initialize();
            this.protocol = Enums.ProtocolCommand.security;
            this.type = type;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Tone Classes

    public static class SecurityClientStatus {
        /**
         * Plain nested payload for the flag message. The booleans are always written; status and
         * message appear only when non-null.
         */
        public Enums.SecurityStatus status;
        public String message;
        public boolean systemTrouble;
        public boolean acPresent;
        public boolean lowBattery;
        public boolean fire;
        public boolean chime;
        public boolean bypass;
    }

    public static class AudioCommand extends BaseCommand {
        public Enums.Tone tone;
        public Enums.audioAction action;
        public Enums.ProtocolCommand source;
        public int duration;

        public AudioCommand(){
            Initialize();
        }

        private void Initialize(){
            protocol = Enums.ProtocolCommand.audio;
            tone = Enums.Tone.none;
            action = Enums.audioAction.none;
        }

        /**
         * Only action is chosen. tone stays none and is written, duration is written as 0, and
         * source stays null and is omitted.
         */
        public AudioCommand(Enums.audioAction action){
            Initialize();
            this.action = action;
            this.jsonCommand = gson.toJson(this);
        }
    }

    /**
     * No constructor of its own, so AudioCommand() sets protocol audio with tone and action none;
     * the four ints start at 0 and jsonCommand stays null.
     */
    public static class AudioToneCommand  extends  AudioCommand{
        public int iteration;
        public int freq;
        public int period;
        public int wait;
    }

    //endregion

    //region Intercom Classes

    public static class IntercomCommand extends BaseCommand {
        public Enums.TypeIntercom type;
        public String telNum;

        /**
         * Runs for every intercom subclass, so each of them inherits protocol intercom before
         * setting its own type.
         */
        private void Initialize(){
            this.protocol = Enums.ProtocolCommand.intercom;
            this.type = Enums.TypeIntercom.none;
        }
        public IntercomCommand(){
            Initialize();
        }
    }

    public static class IntercomCallCommand extends IntercomCommand {
        public Enums.ActionCallIntercom actionCall;
        public int maxRingTime;
        public Boolean result;

        private void Initialize(){
            actionCall = Enums.ActionCallIntercom.none;
            type = Enums.TypeIntercom.call;
        }
        /**
         * result is a Boolean object left null, so it is omitted; maxRingTime is an int and is
         * sent as 0.
         */
        public IntercomCallCommand(String telNum, Enums.ActionCallIntercom actionCall){
            Initialize();
            this.telNum = telNum;
            this.actionCall = actionCall;
            maxRingTime = 0;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class IntercomRecordsCommand extends IntercomCommand {
        public Enums.ActionRecordIntercom actionRecord;
        public int value;
        public ArrayList callRecords;

        private void Initialize(){
            type = Enums.TypeIntercom.records;
        }
        /**
         * This form always sends value 0. callRecords is null and omitted; the three-argument form
         * differs only by supplying value.
         */
        public IntercomRecordsCommand(String telNum, Enums.ActionRecordIntercom actionRecord){
            Initialize();
            this.telNum = telNum;
            this.actionRecord = actionRecord;
            callRecords = null;
            value = 0;
            this.jsonCommand = gson.toJson(this);
        }
        public IntercomRecordsCommand(String telNum, Enums.ActionRecordIntercom actionRecord, int value){
            Initialize();
            this.telNum = telNum;
            this.actionRecord = actionRecord;
            callRecords = null;
            this.value = value;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Updater Classes

    public static class UpdaterCommand  extends BaseCommand {
        public Enums.TypeUpdater type;

        /**
         * Gives every updater message protocol updater; the subclasses replace type none.
         */
        private void Initialize(){
            this.protocol = Enums.ProtocolCommand.updater;
            this.type = Enums.TypeUpdater.none;
        }
        public UpdaterCommand(){
            Initialize();
        }
    }

    public static class UpdaterRequestCommand  extends UpdaterCommand {
        public Enums.TypeRequest request;

        private void Initialize(){
            this.type = Enums.TypeUpdater.request;
        }
        public UpdaterRequestCommand(){
            Initialize();
        }
        public UpdaterRequestCommand(Enums.TypeRequest request){
            Initialize();
            this.request = request;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class UpdaterResponseCommand  extends UpdaterCommand {
        public Enums.TypeRequest request;
        public String message;
        public String size;
        public String version;

        /**
         * Runs after UpdaterCommand(), so type becomes response. message starts null and is
         * dropped unless a subclass constructor sets it.
         */
        private void Initialize(){
            this.type = Enums.TypeUpdater.response;
            this.message = null;
        }
        public UpdaterResponseCommand(){
            Initialize();
        }
    }

    public static class UpdaterResponseCheckCommand  extends UpdaterResponseCommand {
        public boolean found;

        /**
         * Run order: UpdaterCommand() sets type none, UpdaterResponseCommand() sets type response,
         * then this sets request check. found, a boolean, is always written.
         */
        private void Initialize(){
            request = Enums.TypeRequest.check;
            found = false;
        }
        public UpdaterResponseCheckCommand(){
            Initialize();
        }
        public UpdaterResponseCheckCommand(boolean found, String message, String version, String size){
            Initialize();
            this.found = found;
            this.message = message;
            this.version = version;
            this.size = size;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class UpdaterResponseDownloadCommand  extends UpdaterResponseCommand {
        public boolean status;

        private void Initialize(){
            request = Enums.TypeRequest.download;
            status = false;
        }
        public UpdaterResponseDownloadCommand(){
            Initialize();
        }
        public UpdaterResponseDownloadCommand(boolean status, String message, String version, String size){
            Initialize();
            this.status = status;
            this.message = message;
            this.version = version;
            this.size = size;
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class UpdaterResponseDownloadStatusCommand  extends UpdaterResponseCommand {
        public boolean start;
        public boolean finish;
        public int progress;

        private void Initialize(){
            request = Enums.TypeRequest.downloadstatus;
            start = false;
            finish = false;
        }
        public UpdaterResponseDownloadStatusCommand(){
            Initialize();
        }
        /**
         * Takes no message, so message stays null from UpdaterResponseCommand and is omitted.
         * progress is an int and always written.
         */
        public UpdaterResponseDownloadStatusCommand(boolean start, boolean finish, int progress, String version, String size){
            Initialize();
            this.start = start;
            this.finish = finish;
            this.progress = progress;
            this.version = version;
            this.size = size;
            this.jsonCommand = gson.toJson(this);

        }
    }

    public static class UpdaterResponseInstallCommand  extends UpdaterResponseCommand {
        public boolean start;

        private void Initialize(){
            request = Enums.TypeRequest.install;
            start = false;
        }
        public UpdaterResponseInstallCommand(){
            Initialize();
        }
        public UpdaterResponseInstallCommand(boolean start, String message, String version, String size){
            Initialize();
            this.start = start;
            this.message = message;
            this.version = version;
            this.size = size;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion

    //region Discovery Classes

    public static class DiscoveryCommand extends BaseCommand {
        public Enums.TypeDiscovery type;

        /**
         * Sets only protocol; type stays null until a subclass sets it.
         */
        private void Initialize(){
            this.protocol = Enums.ProtocolCommand.discovery;
        }
        public DiscoveryCommand(){
            Initialize();
        }
    }

    public static class DiscoveryDiscoverCommand extends DiscoveryCommand {
        private void Initialize(){
            type = Enums.TypeDiscovery.discover;
        }
        /**
         * Builds the message in its no-argument constructor, so the message holds only protocol,
         * type discover and jsonid.
         */
        public DiscoveryDiscoverCommand(){
            Initialize();
            this.jsonCommand = gson.toJson(this);
        }
    }

    public static class DiscoveryResponseCommand extends DiscoveryCommand {
        public String model;
        public String ipAddress;
        public String netmaskAddress;
        public String macAddress;

        /**
         * This Initialize is public while the parent's is private. It does not override the
         * parent's, so DiscoveryCommand() still runs its own before this one sets type response.
         */
        public void Initialize(){
            type = Enums.TypeDiscovery.response;
        }
        public DiscoveryResponseCommand(String model, String ipAddress, String netmaskAddress, String macAddress){
            Initialize();
            this.model = model;
            this.ipAddress = ipAddress;
            this.netmaskAddress = netmaskAddress;
            this.macAddress = macAddress;
            this.jsonCommand = gson.toJson(this);
        }
    }

    //endregion
}
