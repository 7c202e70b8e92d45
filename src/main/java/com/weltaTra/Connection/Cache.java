/*
 * Holds the app's shared in-memory state: maps of rooms, profiles, categories, air-conditioning
 * zones, doors, devices, toggles, intercoms and call records, references to the current screens,
 * and two string-keyed lookup tables of view ids and drawable ids. The constructor creates only
 * the shared helpers, the call-record map and the two lookup tables. The entity maps are assigned
 * from outside and must be set before the methods that read them run. Two callbacks keep derived
 * state current: one recomputes a home-wide average from the room averages, and one flags unseen
 * call records and updates the main screen's button on the UI thread. Two merge methods fold all
 * doors, and all toggles, into deviceArray as one extra device each, under the reserved keys -1
 * and -2.
 */
package com.weltaTra.Connection;

import android.os.PowerManager;

import com.google.gson.Gson;
import com.weltaTra.AirCondition.ACActivity;
import com.weltaTra.AirCondition.ACZone;
import com.weltaTra.Audio.AudioService;
import com.weltaTra.Devices.Device;
import com.weltaTra.Devices.DeviceActivity;
import com.weltaTra.Devices.Door;
import com.weltaTra.Devices.Toggle;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.MainActivity;
import com.weltaTra.Intercom.Intercom;
import com.weltaTra.Intercom.IntercomActivity;
import com.weltaTra.Intercom.IntercomCallRecord;
import com.weltaTra.Intercom.VisitorsMissed;
import com.weltaTra.LightingCurtain.Category;
import com.weltaTra.LightingCurtain.GangAverage;
import com.weltaTra.LightingCurtain.HomeViewActivity;
import com.weltaTra.LightingCurtain.LightingActivity;
import com.weltaTra.LightingCurtain.Profile;
import com.weltaTra.LightingCurtain.ProfilesActivity;
import com.weltaTra.LightingCurtain.Room;
import com.weltaTra.MainView.MainViewActivity;
import com.weltaTra.Model.RemoteLoginResponse;
import com.weltaTra.Security.Security;
import com.weltaTra.Security.SecurityActivity;
import com.weltaTra.Setting.SettingActivity;
import com.weltaTra.Weather.Weather;

import weltaTra.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Acts as the listener for both interfaces, so code holding it as GangAverage or VisitorsMissed
 * drives OnAverageStateChange and OnVisitorMissedChange. Its public fields are read and written
 * directly by screens and connection code, so no method here guards their consistency.
 */
public class Cache implements GangAverage, VisitorsMissed {
	
	/**
	 * Entity maps keyed by integer id. The constructor leaves them null, so roomArray must be
	 * assigned before OnAverageStateChange runs, and doorArray, toggleArray and deviceArray before
	 * the merge methods run, or those calls throw NullPointerException.
	 */
	public Map<Integer, Room> roomArray;
	public Map<Integer, Profile> profileArray;
	public Map<Integer, Category> categoryArray;
	public Map<Integer, ACZone> acZoneArray;
	public Map<Integer, Door> doorArray;
	/**
	 * Keys -1 and -2 are written by MergeDoorToDevices and MergeToggleToDevices. A real device
	 * stored under either key would be replaced by the merged entry.
	 */
	public Map<Integer, Device> deviceArray;
	public Map<Integer, Toggle> toggleArray;
	
	/**
	 * Unlike the maps above, intercoms are keyed by a string rather than an integer id.
	 */
	public Map<String, Intercom> intercomArray;
	
	public RemoteLoginResponse remoteLoginResponse;
	/**
	 * A TreeMap, so iteration follows the natural String order of its keys. It is created in the
	 * constructor, so OnVisitorMissedChange can scan it before any records arrive; an empty map
	 * simply leaves missedFound false.
	 */
	public TreeMap<String, IntercomCallRecord> intercomRecordsArray;
	/**
	 * Maps a logical control name to a view id from R.id, so a screen can find a view from a
	 * string it builds or receives instead of a fixed id. Keys are case-sensitive and fixed at
	 * construction. Looking up a name that was never added returns null, and unboxing that null
	 * into an int throws.
	 */
	public Map<String, Integer> activitiesResourceID;
	/**
	 * Maps a logical image name to a drawable id. Many families follow a base, a number and an
	 * optional suffix, so a caller can build the key from a state value. For example, "gang_lamp"
	 * plus level 4 plus "_selected" gives R.drawable.gang_lamp4_selected. The numbered gang
	 * families cover only 0 through 10.
	 */
	public Map<String, Integer> activitiesDrawable;
	
	/**
	 * Both are kept as strings with these defaults until they are assigned elsewhere.
	 */
	public String dbVersion = "0";
	public String lastServerUsed = "0.0.0.0";
	
	/**
	 * References to the screens currently registered with the cache. Each stays null until
	 * assigned. OnVisitorMissedChange checks mainActivity for null before using it.
	 */
	public ACActivity acActivity;
	public LightingActivity lightingActivity;
	public HomeViewActivity homeViewActivity;
	public SettingActivity settingActivity;
	public ProfilesActivity profilesActivity;
	public Weather weather;
	public DeviceActivity deviceActivity;
	public IntercomActivity intercomActivity;
	public SecurityActivity securityActivity;
	public MainActivity mainActivity;
	public MainViewActivity mainViewActivity;
	
	/**
	 * Written only by OnAverageStateChange, as the rounded-up mean of the room averages.
	 */
	public int homeStateAvarage;
	/**
	 * Both flags start false. OnVisitorMissedChange sets missedFound to whether any call record is
	 * unseen.
	 */
	public boolean rebuilt = false, missedFound;
	
	/**
	 * A boxed Boolean, started at false, so reading it unboxes without error unless someone
	 * assigns null.
	 */
	public Boolean homeHasAtLeastRoomWithOneCurtain = false;
		
	/**
	 * Created in the constructor. cleanUp still checks for null because this public field can be
	 * reassigned.
	 */
	public AudioService audioService = null;
	
	public boolean isIntercomSupported = true; 
	
	/**
	 * One Gson instance, created in the constructor and shared by whoever reads this field.
	 */
	public Gson gson = null;
	
	/**
	 * Kept private and reached only through the two ready overloads: the no-argument form reads it
	 * and the boolean form sets it.
	 */
	private boolean ready = false;
	
	private PowerManager.WakeLock screenLock;
	
	
	/**
	 * Created in the constructor, so it is non-null from the start unless it is reassigned.
	 */
	public Security security = null;
	
	/**
	 * Builds the shared helpers first, then fills both lookup tables. No lookup key depends on
	 * another, so the order of the put calls does not matter. A key repeated later would silently
	 * replace the earlier value, since HashMap.put overwrites. Of the maps, only
	 * intercomRecordsArray is created here; the other entity maps stay null.
	 */
	public Cache() {
		gson = new Gson();
		
		security = new Security();
		
		intercomRecordsArray = new TreeMap<String, IntercomCallRecord>();
		
		audioService= new AudioService();
		
		// Keys are grouped by screen. Most match the view id's name, but some do not, for example
		// "AudioRemoteNilesFM" maps to R.id.remote_niles_fm_top. A caller must therefore look up
		// by the key string, not by the resource name.
		activitiesResourceID = new HashMap<String, Integer>();
		// Audio activity
		activitiesResourceID.put("AudioPower", R.id.audio_power);
		activitiesResourceID.put("AudioSkipBack", R.id.skip_back);
		activitiesResourceID.put("AudioSkipForward", R.id.skip_forward);
		activitiesResourceID.put("AudioPlay", R.id.play);
		activitiesResourceID.put("AudioPause", R.id.pause);
		activitiesResourceID.put("AudioMute", R.id.mute_audio);
		activitiesResourceID.put("AudioRemotePlus", R.id.remote_plus);
		activitiesResourceID.put("AudioRemoteMinus", R.id.remote_minus);
		activitiesResourceID.put("AudioRemoteNilesFM", R.id.remote_niles_fm_top);
		activitiesResourceID.put("AudioRemoteNilesIPod", R.id.remote_niles_ipod_top);
		activitiesResourceID.put("AudioRemoteNilesZone3", R.id.nileZone3);
		activitiesResourceID.put("AudioRemoteNilesZone4", R.id.nileZone4);
		activitiesResourceID.put("AudioRemoteNilesZone5", R.id.nileZone5);
		activitiesResourceID.put("AudioRemoteNilesZone6", R.id.nileZone6);
		
		// Satellite activity
		activitiesResourceID.put("SatellitePower", R.id.satelite_power);
		activitiesResourceID.put("SatelliteInput1", R.id.input1);
		activitiesResourceID.put("SatelliteInput2", R.id.input2);	
		activitiesResourceID.put("SatelliteInput3", R.id.input3);
		
		activitiesResourceID.put("SatelliteInput4", R.id.input4);
		activitiesResourceID.put("SatelliteInput5", R.id.input5);
		activitiesResourceID.put("SatelliteInput6", R.id.input6);
		activitiesResourceID.put("SatelliteBack", R.id.satellite_back);
		
		activitiesResourceID.put("SatelliteRemotePlusTV", R.id.remote_plus_tv_satelite);
		activitiesResourceID.put("SatelliteRemoteMinusTV", R.id.remote_minus_tv_satelite);
		
		activitiesResourceID.put("SatelliteMute", R.id.mute_satelite);
		
		activitiesResourceID.put("SatelliteRemotePlusVolume", R.id.remote_plus_volume_satelite);
		activitiesResourceID.put("SatelliteRemoteMinusVolume", R.id.remote_minus_volume_satelite);
		
		// The direction-pad keys of this group start with a lowercase letter
		// ("satelliteUpLayout"), unlike the rest of the group ("SatellitePower"). A lookup must
		// match that case exactly.
		activitiesResourceID.put("satelliteUpLayout", R.id.up_satelite);
		activitiesResourceID.put("satelliteLeftLayout", R.id.left_satelite);
		activitiesResourceID.put("satelliteCenterLayout", R.id.select);
		activitiesResourceID.put("satelliteRightLayout", R.id.right_satelite);
		activitiesResourceID.put("satelliteDownLayout", R.id.down_satelite);
		
		// Television remote controls. The directional keys further down again start lowercase
		// ("tvUpLayout").
		activitiesResourceID.put("TVPower", R.id.power);
		activitiesResourceID.put("TVAntenna", R.id.antenna);
		
		activitiesResourceID.put("TVAV", R.id.av);
		activitiesResourceID.put("TVComponent", R.id.component);
		
		activitiesResourceID.put("TVVGA", R.id.vga);
		activitiesResourceID.put("TVHDMI", R.id.hdmi);
		
		activitiesResourceID.put("TVRemoteLivingSwitch", R.id.remote_living_switch);
		activitiesResourceID.put("TVRemotePlus", R.id.remote_plus_tv);
		
		activitiesResourceID.put("TVRemoteMinus", R.id.remote_minus_tv);
				
		activitiesResourceID.put("TVRemotePlusVolume", R.id.remote_plus_volume);
		activitiesResourceID.put("TVRemoteMinusVolume", R.id.remote_minus_volume);
		
		activitiesResourceID.put("TVMute", R.id.mute);
		
		// Zone controls are spelled out as words, One to Four, not numbered. A key cannot be built
		// by appending a digit.
		activitiesResourceID.put("TVZoneControlOne", R.id.one);
		activitiesResourceID.put("TVZoneControlTwo", R.id.two);
		activitiesResourceID.put("TVZoneControlThree", R.id.three);
		activitiesResourceID.put("TVZoneControlFour", R.id.four);
		
		activitiesResourceID.put("tvUpLayout", R.id.up);
		activitiesResourceID.put("tvLeftLayout", R.id.left);
		activitiesResourceID.put("tvCenterLayout", R.id.tv_select);
		activitiesResourceID.put("tvRightLayout", R.id.right);
		activitiesResourceID.put("tvDownLayout", R.id.down);
		
		
		// Settings Screen Resources
		activitiesResourceID.put("btnHomeSetting", R.id.btnHomeSetting);
		activitiesResourceID.put("btnRoomsSetting", R.id.btnRoomsSetting);
		activitiesResourceID.put("btnAirConditionSetting", R.id.btnAirConditionSetting);
		activitiesResourceID.put("btnProfilesSetting", R.id.btnProfilesSetting);
		activitiesResourceID.put("btnDoorSetting", R.id.btnDoorSetting);
		activitiesResourceID.put("btnDevicSetting", R.id.btnDevicSetting);
		activitiesResourceID.put("btnIntercomSetting", R.id.btnIntercomSetting);
		activitiesResourceID.put("btnAutomationSetting", R.id.btnAutomationSetting);
		activitiesResourceID.put("btnSecuritySetting", R.id.btnSecuritySetting);
		activitiesResourceID.put("btnHardwareSetting", R.id.btnHardwareSetting);
		activitiesResourceID.put("btnControllerSetting", R.id.btnControllerSetting);
		activitiesResourceID.put("btnUsersSetting", R.id.btnUsersSetting);
		activitiesResourceID.put("btnApplyChanges", R.id.btnApplyChanges);
		activitiesResourceID.put("btnUnlockConfirm", R.id.btnUnlockConfirm);
		activitiesResourceID.put("btnAddNew", R.id.btnAddNew);
		activitiesResourceID.put("btnReOrder", R.id.btnReOrder);
		activitiesResourceID.put("linearCloud", R.id.linearCloud);
		activitiesResourceID.put("linearSMS", R.id.linearSMS);
		activitiesResourceID.put("linearBackup", R.id.linearBackup);
		activitiesResourceID.put("linearWeather", R.id.linearWeather);
		activitiesResourceID.put("linearGeneralConfiguration", R.id.linearGeneralConfiguration);
		activitiesResourceID.put("linearZones", R.id.linearZones);
		activitiesResourceID.put("linearExtensionBoard", R.id.linearExtensionBoard);
		
		
		// User Setting
		activitiesResourceID.put("txtUserName", R.id.txtUserName);
		activitiesResourceID.put("btnPassword", R.id.btnPassword);
		activitiesResourceID.put("txtEmail", R.id.txtEmail);
		activitiesResourceID.put("txtPhoneNumber", R.id.txtPhoneNumber);
		activitiesResourceID.put("spinSecurityRole", R.id.spinSecurityRole);
		activitiesResourceID.put("btnSecurityPassword", R.id.btnSecurityPassword);
		activitiesResourceID.put("btnLocks", R.id.btnLocks);
		
		activitiesResourceID.put("spinSource3", R.id.spinSource3);
		activitiesResourceID.put("spinSource4", R.id.spinSource4);
		activitiesResourceID.put("spinSource5", R.id.spinSource5);
		activitiesResourceID.put("spinSource6", R.id.spinSource6);
				

		// Lighting Activity Drawable
		activitiesDrawable = new HashMap<String, Integer>();
		activitiesDrawable.put("gang_unknown0", R.drawable.gang_unknown0);
		activitiesDrawable.put("gang_unknown1", R.drawable.gang_unknown1);
		activitiesDrawable.put("gang_unknown2", R.drawable.gang_unknown2);
		activitiesDrawable.put("gang_unknown3", R.drawable.gang_unknown3);
		activitiesDrawable.put("gang_unknown4", R.drawable.gang_unknown4);
		activitiesDrawable.put("gang_unknown5", R.drawable.gang_unknown5);
		activitiesDrawable.put("gang_unknown6", R.drawable.gang_unknown6);
		activitiesDrawable.put("gang_unknown7", R.drawable.gang_unknown7);
		activitiesDrawable.put("gang_unknown8", R.drawable.gang_unknown8);
		activitiesDrawable.put("gang_unknown9", R.drawable.gang_unknown9);
		activitiesDrawable.put("gang_unknown10", R.drawable.gang_unknown10);
		activitiesDrawable.put("gang_unknown0_selected", R.drawable.gang_unknown0_selected);
		activitiesDrawable.put("gang_unknown1_selected", R.drawable.gang_unknown1_selected);
		activitiesDrawable.put("gang_unknown2_selected", R.drawable.gang_unknown2_selected);
		activitiesDrawable.put("gang_unknown3_selected", R.drawable.gang_unknown3_selected);
		activitiesDrawable.put("gang_unknown4_selected", R.drawable.gang_unknown4_selected);
		activitiesDrawable.put("gang_unknown5_selected", R.drawable.gang_unknown5_selected);
		activitiesDrawable.put("gang_unknown6_selected", R.drawable.gang_unknown6_selected);
		activitiesDrawable.put("gang_unknown7_selected", R.drawable.gang_unknown7_selected);
		activitiesDrawable.put("gang_unknown8_selected", R.drawable.gang_unknown8_selected);
		activitiesDrawable.put("gang_unknown9_selected", R.drawable.gang_unknown9_selected);
		activitiesDrawable.put("gang_unknown10_selected", R.drawable.gang_unknown10_selected);
		
		activitiesDrawable.put("gang_stand0", R.drawable.gang_stand0);
		activitiesDrawable.put("gang_stand1", R.drawable.gang_stand1);
		activitiesDrawable.put("gang_stand2", R.drawable.gang_stand2);
		activitiesDrawable.put("gang_stand3", R.drawable.gang_stand3);
		activitiesDrawable.put("gang_stand4", R.drawable.gang_stand4);
		activitiesDrawable.put("gang_stand5", R.drawable.gang_stand5);
		activitiesDrawable.put("gang_stand6", R.drawable.gang_stand6);
		activitiesDrawable.put("gang_stand7", R.drawable.gang_stand7);
		activitiesDrawable.put("gang_stand8", R.drawable.gang_stand8);
		activitiesDrawable.put("gang_stand9", R.drawable.gang_stand9);
		activitiesDrawable.put("gang_stand10", R.drawable.gang_stand10);
		activitiesDrawable.put("gang_stand0_selected", R.drawable.gang_stand0_selected);
		activitiesDrawable.put("gang_stand1_selected", R.drawable.gang_stand1_selected);
		activitiesDrawable.put("gang_stand2_selected", R.drawable.gang_stand2_selected);
		activitiesDrawable.put("gang_stand3_selected", R.drawable.gang_stand3_selected);
		activitiesDrawable.put("gang_stand4_selected", R.drawable.gang_stand4_selected);
		activitiesDrawable.put("gang_stand5_selected", R.drawable.gang_stand5_selected);
		activitiesDrawable.put("gang_stand6_selected", R.drawable.gang_stand6_selected);
		activitiesDrawable.put("gang_stand7_selected", R.drawable.gang_stand7_selected);
		activitiesDrawable.put("gang_stand8_selected", R.drawable.gang_stand8_selected);
		activitiesDrawable.put("gang_stand9_selected", R.drawable.gang_stand9_selected);
		activitiesDrawable.put("gang_stand10_selected", R.drawable.gang_stand10_selected);
		
		activitiesDrawable.put("gang_spot0", R.drawable.gang_spot0);
		activitiesDrawable.put("gang_spot1", R.drawable.gang_spot1);
		activitiesDrawable.put("gang_spot2", R.drawable.gang_spot2);
		activitiesDrawable.put("gang_spot3", R.drawable.gang_spot3);
		activitiesDrawable.put("gang_spot4", R.drawable.gang_spot4);
		activitiesDrawable.put("gang_spot5", R.drawable.gang_spot5);
		activitiesDrawable.put("gang_spot6", R.drawable.gang_spot6);
		activitiesDrawable.put("gang_spot7", R.drawable.gang_spot7);
		activitiesDrawable.put("gang_spot8", R.drawable.gang_spot8);
		activitiesDrawable.put("gang_spot9", R.drawable.gang_spot9);
		activitiesDrawable.put("gang_spot10", R.drawable.gang_spot10);
		activitiesDrawable.put("gang_spot0_selected", R.drawable.gang_spot0_selected);
		activitiesDrawable.put("gang_spot1_selected", R.drawable.gang_spot1_selected);
		activitiesDrawable.put("gang_spot2_selected", R.drawable.gang_spot2_selected);
		activitiesDrawable.put("gang_spot3_selected", R.drawable.gang_spot3_selected);
		activitiesDrawable.put("gang_spot4_selected", R.drawable.gang_spot4_selected);
		activitiesDrawable.put("gang_spot5_selected", R.drawable.gang_spot5_selected);
		activitiesDrawable.put("gang_spot6_selected", R.drawable.gang_spot6_selected);
		activitiesDrawable.put("gang_spot7_selected", R.drawable.gang_spot7_selected);
		activitiesDrawable.put("gang_spot8_selected", R.drawable.gang_spot8_selected);
		activitiesDrawable.put("gang_spot9_selected", R.drawable.gang_spot9_selected);
		activitiesDrawable.put("gang_spot10_selected", R.drawable.gang_spot10_selected);
		
		activitiesDrawable.put("gang_ceiling0", R.drawable.gang_ceiling0);
		activitiesDrawable.put("gang_ceiling1", R.drawable.gang_ceiling1);
		activitiesDrawable.put("gang_ceiling2", R.drawable.gang_ceiling2);
		activitiesDrawable.put("gang_ceiling3", R.drawable.gang_ceiling3);
		activitiesDrawable.put("gang_ceiling4", R.drawable.gang_ceiling4);
		activitiesDrawable.put("gang_ceiling5", R.drawable.gang_ceiling5);
		activitiesDrawable.put("gang_ceiling6", R.drawable.gang_ceiling6);
		activitiesDrawable.put("gang_ceiling7", R.drawable.gang_ceiling7);
		activitiesDrawable.put("gang_ceiling8", R.drawable.gang_ceiling8);
		activitiesDrawable.put("gang_ceiling9", R.drawable.gang_ceiling9);
		activitiesDrawable.put("gang_ceiling10", R.drawable.gang_ceiling10);
		activitiesDrawable.put("gang_ceiling0_selected", R.drawable.gang_ceiling0_selected);
		activitiesDrawable.put("gang_ceiling1_selected", R.drawable.gang_ceiling1_selected);
		activitiesDrawable.put("gang_ceiling2_selected", R.drawable.gang_ceiling2_selected);
		activitiesDrawable.put("gang_ceiling3_selected", R.drawable.gang_ceiling3_selected);
		activitiesDrawable.put("gang_ceiling4_selected", R.drawable.gang_ceiling4_selected);
		activitiesDrawable.put("gang_ceiling5_selected", R.drawable.gang_ceiling5_selected);
		activitiesDrawable.put("gang_ceiling6_selected", R.drawable.gang_ceiling6_selected);
		activitiesDrawable.put("gang_ceiling7_selected", R.drawable.gang_ceiling7_selected);
		activitiesDrawable.put("gang_ceiling8_selected", R.drawable.gang_ceiling8_selected);
		activitiesDrawable.put("gang_ceiling9_selected", R.drawable.gang_ceiling9_selected);
		activitiesDrawable.put("gang_ceiling10_selected", R.drawable.gang_ceiling10_selected);
		
		activitiesDrawable.put("gang_lamp0", R.drawable.gang_lamp0);
		activitiesDrawable.put("gang_lamp1", R.drawable.gang_lamp1);
		activitiesDrawable.put("gang_lamp2", R.drawable.gang_lamp2);
		activitiesDrawable.put("gang_lamp3", R.drawable.gang_lamp3);
		activitiesDrawable.put("gang_lamp4", R.drawable.gang_lamp4);
		activitiesDrawable.put("gang_lamp5", R.drawable.gang_lamp5);
		activitiesDrawable.put("gang_lamp6", R.drawable.gang_lamp6);
		activitiesDrawable.put("gang_lamp7", R.drawable.gang_lamp7);
		activitiesDrawable.put("gang_lamp8", R.drawable.gang_lamp8);
		activitiesDrawable.put("gang_lamp9", R.drawable.gang_lamp9);
		activitiesDrawable.put("gang_lamp10", R.drawable.gang_lamp10);
		activitiesDrawable.put("gang_lamp0_selected", R.drawable.gang_lamp0_selected);
		activitiesDrawable.put("gang_lamp1_selected", R.drawable.gang_lamp1_selected);
		activitiesDrawable.put("gang_lamp2_selected", R.drawable.gang_lamp2_selected);
		activitiesDrawable.put("gang_lamp3_selected", R.drawable.gang_lamp3_selected);
		activitiesDrawable.put("gang_lamp4_selected", R.drawable.gang_lamp4_selected);
		activitiesDrawable.put("gang_lamp5_selected", R.drawable.gang_lamp5_selected);
		activitiesDrawable.put("gang_lamp6_selected", R.drawable.gang_lamp6_selected);
		activitiesDrawable.put("gang_lamp7_selected", R.drawable.gang_lamp7_selected);
		activitiesDrawable.put("gang_lamp8_selected", R.drawable.gang_lamp8_selected);
		activitiesDrawable.put("gang_lamp9_selected", R.drawable.gang_lamp9_selected);
		activitiesDrawable.put("gang_lamp10_selected", R.drawable.gang_lamp10_selected);
		
		activitiesDrawable.put("gang_scone0", R.drawable.gang_scone0);
		activitiesDrawable.put("gang_scone1", R.drawable.gang_scone1);
		activitiesDrawable.put("gang_scone2", R.drawable.gang_scone2);
		activitiesDrawable.put("gang_scone3", R.drawable.gang_scone3);
		activitiesDrawable.put("gang_scone4", R.drawable.gang_scone4);
		activitiesDrawable.put("gang_scone5", R.drawable.gang_scone5);
		activitiesDrawable.put("gang_scone6", R.drawable.gang_scone6);
		activitiesDrawable.put("gang_scone7", R.drawable.gang_scone7);
		activitiesDrawable.put("gang_scone8", R.drawable.gang_scone8);
		activitiesDrawable.put("gang_scone9", R.drawable.gang_scone9);
		activitiesDrawable.put("gang_scone10", R.drawable.gang_scone10);
		activitiesDrawable.put("gang_scone0_selected", R.drawable.gang_scone0_selected);
		activitiesDrawable.put("gang_scone1_selected", R.drawable.gang_scone1_selected);
		activitiesDrawable.put("gang_scone2_selected", R.drawable.gang_scone2_selected);
		activitiesDrawable.put("gang_scone3_selected", R.drawable.gang_scone3_selected);
		activitiesDrawable.put("gang_scone4_selected", R.drawable.gang_scone4_selected);
		activitiesDrawable.put("gang_scone5_selected", R.drawable.gang_scone5_selected);
		activitiesDrawable.put("gang_scone6_selected", R.drawable.gang_scone6_selected);
		activitiesDrawable.put("gang_scone7_selected", R.drawable.gang_scone7_selected);
		activitiesDrawable.put("gang_scone8_selected", R.drawable.gang_scone8_selected);
		activitiesDrawable.put("gang_scone9_selected", R.drawable.gang_scone9_selected);
		activitiesDrawable.put("gang_scone10_selected", R.drawable.gang_scone10_selected);
		
		
		// Levels 0 to 10 with no "_selected" variant, unlike the gang families above.
		activitiesDrawable.put("lightning_light_main_0", R.drawable.lightning_light_main_0);
		activitiesDrawable.put("lightning_light_main_1", R.drawable.lightning_light_main_1);
		activitiesDrawable.put("lightning_light_main_2", R.drawable.lightning_light_main_2);
		activitiesDrawable.put("lightning_light_main_3", R.drawable.lightning_light_main_3);
		activitiesDrawable.put("lightning_light_main_4", R.drawable.lightning_light_main_4);
		activitiesDrawable.put("lightning_light_main_5", R.drawable.lightning_light_main_5);
		activitiesDrawable.put("lightning_light_main_6", R.drawable.lightning_light_main_6);
		activitiesDrawable.put("lightning_light_main_7", R.drawable.lightning_light_main_7);
		activitiesDrawable.put("lightning_light_main_8", R.drawable.lightning_light_main_8);
		activitiesDrawable.put("lightning_light_main_9", R.drawable.lightning_light_main_9);
		activitiesDrawable.put("lightning_light_main_10", R.drawable.lightning_light_main_10);
		
		
		// Ac Drawable
		activitiesDrawable.put("powerOn", R.drawable.ac_on);
		activitiesDrawable.put("powerOnTra", R.drawable.ac_on_tra);
		activitiesDrawable.put("powerOff", R.drawable.ac_off);
		activitiesDrawable.put("powerOffTra", R.drawable.ac_off_tra);
		
		activitiesDrawable.put("buttonPlus", R.drawable.ac_button_plus);
		activitiesDrawable.put("buttonPlusTra", R.drawable.ac_button_plus_tra);
		activitiesDrawable.put("buttonMinus", R.drawable.ac_button_minus);
		activitiesDrawable.put("buttonMinusTra", R.drawable.ac_button_minus_tra);
		
		activitiesDrawable.put("acProfile1", R.drawable.ac_coolfocus_choosed);
		activitiesDrawable.put("acProfile1Tra", R.drawable.ac_coolfocus_tra);
		activitiesDrawable.put("acNoProfile1", R.drawable.ac_coolfocus);
		
		activitiesDrawable.put("acProfile2", R.drawable.ac_dryfocus_choosed);
		activitiesDrawable.put("acProfile2Tra", R.drawable.ac_dryfocus_tra);
		activitiesDrawable.put("acNoProfile2", R.drawable.ac_dryfocus);
		
		activitiesDrawable.put("acProfile3", R.drawable.ac_fanfocus_choosed);
		activitiesDrawable.put("acProfile3Tra", R.drawable.ac_fanfocus_tra);
		activitiesDrawable.put("acNoProfile3", R.drawable.ac_fanfocus);
		
		activitiesDrawable.put("acProfile4", R.drawable.ac_heatfocus_choosed);
		activitiesDrawable.put("acProfile4Tra", R.drawable.ac_heatfocus_choosed);
		activitiesDrawable.put("acNoProfile4", R.drawable.ac_heatfocus);
		
		// Fan-speed style keys use an underscore after "ac", unlike the profile keys above.
		activitiesDrawable.put("ac_autoFocus", R.drawable.ac_autofocus);
		activitiesDrawable.put("ac_autoNoFocus", R.drawable.ac_autonofocus);
		activitiesDrawable.put("ac_highFocus", R.drawable.ac_highfocus);
		activitiesDrawable.put("ac_mediumFocus", R.drawable.ac_mediumfocus);
		activitiesDrawable.put("ac_lowFocus", R.drawable.ac_lowfocus);
		
		// Home Drawable
		activitiesDrawable.put("homeButton0Up", R.drawable.home_grpbuttonfocus0);
		activitiesDrawable.put("homeButton0Down", R.drawable.home_grpbuttonfocus0_tra);
		activitiesDrawable.put("homeButton1Up", R.drawable.home_grpbuttonfocus1);
		activitiesDrawable.put("homeButton1Down", R.drawable.home_grpbuttonfocus1_tra);
		activitiesDrawable.put("homeButton2Up", R.drawable.home_grpbuttonfocus2);
		activitiesDrawable.put("homeButton2Down", R.drawable.home_grpbuttonfocus2_tra);
		activitiesDrawable.put("homeButton3Up", R.drawable.home_grpbuttonfocus3);
		activitiesDrawable.put("homeButton3Down", R.drawable.home_grpbuttonfocus3_tra);
		activitiesDrawable.put("homeButton4Up", R.drawable.home_grpbuttonfocus4);
		activitiesDrawable.put("homeButton4Down", R.drawable.home_grpbuttonfocus4_tra);
		activitiesDrawable.put("homeButton5Up", R.drawable.home_grpbuttonfocus5);
		activitiesDrawable.put("homeButton5Down", R.drawable.home_grpbuttonfocus5_tra);
		activitiesDrawable.put("homeButton6Up", R.drawable.home_grpbuttonfocus6);
		activitiesDrawable.put("homeButton6Down", R.drawable.home_grpbuttonfocus6_tra);
		activitiesDrawable.put("homeButton7Up", R.drawable.home_grpbuttonfocus7);
		activitiesDrawable.put("homeButton7Down", R.drawable.home_grpbuttonfocus7_tra);
		activitiesDrawable.put("homeButton8Up", R.drawable.home_grpbuttonfocus8);
		activitiesDrawable.put("homeButton8Down", R.drawable.home_grpbuttonfocus8_tra);
		activitiesDrawable.put("homeButton9Up", R.drawable.home_grpbuttonfocus9);
		activitiesDrawable.put("homeButton9Down", R.drawable.home_grpbuttonfocus9_tra);
		activitiesDrawable.put("homeButton10Up", R.drawable.home_grpbuttonfocus10);
		activitiesDrawable.put("homeButton10Down", R.drawable.home_grpbuttonfocus10_tra);
		
		// Keys take the shape acButton + on/off + Up/Down, with on/off in lowercase
		// ("acButtononUp"), while the curtain keys capitalise it ("curtainOnUp"). Code composing
		// these keys must match each casing.
		activitiesDrawable.put("acButtononUp", R.drawable.home_cool);
		activitiesDrawable.put("acButtononDown", R.drawable.home_cool_tra);
		activitiesDrawable.put("acButtonoffUp", R.drawable.home_cool_off);
		activitiesDrawable.put("acButtonoffDown", R.drawable.home_cool_off_tra);
		activitiesDrawable.put("curtainOnUp", R.drawable.home_curtopen);
		activitiesDrawable.put("curtainOnDown", R.drawable.home_curtopen_tra);
		activitiesDrawable.put("curtainOffUp", R.drawable.home_curtclose);
		activitiesDrawable.put("curtainOffDown", R.drawable.home_curtclose_tra);
		activitiesDrawable.put("curtainStopUp", R.drawable.home_curtstop);
		activitiesDrawable.put("curtainStopDown", R.drawable.home_curtstop_tra);
		
		// Profiles Drawable
		activitiesDrawable.put("back", R.drawable.proback_small);
		activitiesDrawable.put("backTra", R.drawable.proback_small_tra);
		activitiesDrawable.put("leave", R.drawable.proleave_small);
		activitiesDrawable.put("leaveTra", R.drawable.proleave_small_tra);
		activitiesDrawable.put("morning", R.drawable.promorning_small);
		activitiesDrawable.put("morningTra", R.drawable.promorning_small_tra);
		activitiesDrawable.put("night", R.drawable.pronight_small);
		activitiesDrawable.put("nightTra", R.drawable.pronight_small_tra);
		activitiesDrawable.put("movies", R.drawable.promovies_small);
		activitiesDrawable.put("moviesTra", R.drawable.promovies_small_tra);
		activitiesDrawable.put("party", R.drawable.proparty_small);
		activitiesDrawable.put("partyTra", R.drawable.proparty_small_tra);
		activitiesDrawable.put("relaxing", R.drawable.prorelaxing_small);
		activitiesDrawable.put("relaxingTra", R.drawable.prorelaxing_small_tra);
		activitiesDrawable.put("sleep", R.drawable.prosleep_small);
		activitiesDrawable.put("sleepTra", R.drawable.prosleep_small_tra);
		activitiesDrawable.put("myScenario", R.drawable.promyscenario_small);
		activitiesDrawable.put("myScenarioTra", R.drawable.promyscenario_small_tra);
		
		// Security Drawable
		activitiesDrawable.put("ready", R.drawable.security_ready);
		activitiesDrawable.put("notReady", R.drawable.security_arm_warning);
		activitiesDrawable.put("armedStay", R.drawable.security_arm_stay);
		activitiesDrawable.put("armedAway", R.drawable.security_arm_away);
		activitiesDrawable.put("armed", R.drawable.security_arm);
		activitiesDrawable.put("alarmIntruder", R.drawable.security_alarm_intruder);
		activitiesDrawable.put("alarmFire", R.drawable.security_alarm_fire);
		activitiesDrawable.put("alarmEmergency", R.drawable.security_alarm);
		activitiesDrawable.put("armingExitDelay", R.drawable.security_warning_small);
		activitiesDrawable.put("disarmingEnteryDelay", R.drawable.security_ready_tra);
		activitiesDrawable.put("disconnected", R.drawable.security_arm_tra);
		activitiesDrawable.put("initiating", R.drawable.security_off_small);
		activitiesDrawable.put("disarmed", R.drawable.security_on_small);
		
		// Top Security Drawable
		activitiesDrawable.put("TopAlarmReady", R.drawable.security_off);
		activitiesDrawable.put("TopAlarmNotReady", R.drawable.security_warning);
		activitiesDrawable.put("TopAlarmArmedStay", R.drawable.security_on_stay);
		activitiesDrawable.put("TopAlarmArmedAway", R.drawable.security_on_away);
		activitiesDrawable.put("TopAlarmArmed", R.drawable.security_on);
		activitiesDrawable.put("TopAlarmIntruder", R.drawable.security_alarm_main_intruder);
		activitiesDrawable.put("TopAlarmFire", R.drawable.security_alarm_main_fire);
		activitiesDrawable.put("TopAlarmEmergency", R.drawable.security_alarm_main);
		activitiesDrawable.put("TopArmingExitDelay", R.drawable.security_warning_small);
		activitiesDrawable.put("TopDisarmingEnteryDelay", R.drawable.top_security_ready_tra);
		activitiesDrawable.put("TopDisconnected", R.drawable.top_security_arm_tra);
		activitiesDrawable.put("TopInitiating", R.drawable.top_security_off_small);
		activitiesDrawable.put("TopDisarmed", R.drawable.top_security_on_small);
		
		// Zones Drawable
		activitiesDrawable.put("RBTrue", R.drawable.security_radio);
		activitiesDrawable.put("RBFalse", R.drawable.security_radio_tra);
		activitiesDrawable.put("openButton", R.drawable.security_zones_radio);
		activitiesDrawable.put("openButtonTra", R.drawable.security_zones_radio_tra);
		activitiesDrawable.put("byPassButton", R.drawable.security_zones_bypass);
		activitiesDrawable.put("byPassButtonTra", R.drawable.security_zones_bypass_tra);
		activitiesDrawable.put("alarmButton", R.drawable.security_zones_alarm);
		activitiesDrawable.put("alarmButtonTra", R.drawable.security_zones_alarm_tra);
		
		// Remote Drawable
		activitiesDrawable.put("remote_niles_source0", R.drawable.remote_niles_source0);
		activitiesDrawable.put("remote_niles_source0_focus", R.drawable.remote_niles_source0_focus);
		activitiesDrawable.put("remote_niles_source1", R.drawable.remote_niles_source1);
		activitiesDrawable.put("remote_niles_source1_focus", R.drawable.remote_niles_source1_focus);
		activitiesDrawable.put("remote_niles_source2", R.drawable.remote_niles_source2);
		activitiesDrawable.put("remote_niles_source2_focus", R.drawable.remote_niles_source2_focus);
		activitiesDrawable.put("remote_niles_source3", R.drawable.remote_niles_source3);
		activitiesDrawable.put("remote_niles_source3_focus", R.drawable.remote_niles_source3_focus);
		activitiesDrawable.put("remote_niles_source4", R.drawable.remote_niles_source4);
		activitiesDrawable.put("remote_niles_source4_focus", R.drawable.remote_niles_source4_focus);
		activitiesDrawable.put("remote_niles_source5", R.drawable.remote_niles_source5);
		activitiesDrawable.put("remote_niles_source5_focus", R.drawable.remote_niles_source5_focus);
		activitiesDrawable.put("remote_niles_source6", R.drawable.remote_niles_source6);
		activitiesDrawable.put("remote_niles_source6_focus", R.drawable.remote_niles_source6_focus);
		activitiesDrawable.put("remote_niles_source7", R.drawable.remote_niles_source7);
		activitiesDrawable.put("remote_niles_source7_focus", R.drawable.remote_niles_source7_focus);
			
		// Weather Drawable
		activitiesDrawable.put("weather_small_0", R.drawable.weather_small_0);
		activitiesDrawable.put("weather_small_1", R.drawable.weather_small_1);
		activitiesDrawable.put("weather_small_2", R.drawable.weather_small_2);
		activitiesDrawable.put("weather_small_3", R.drawable.weather_small_3);
		activitiesDrawable.put("weather_small_4", R.drawable.weather_small_4);
		activitiesDrawable.put("weather_small_5", R.drawable.weather_small_5);
		activitiesDrawable.put("weather_small_6", R.drawable.weather_small_6);
		activitiesDrawable.put("weather_small_7", R.drawable.weather_small_7);
		activitiesDrawable.put("weather_small_8", R.drawable.weather_small_8);
		activitiesDrawable.put("weather_small_9", R.drawable.weather_small_9);
		activitiesDrawable.put("weather_small_10", R.drawable.weather_small_10);
		activitiesDrawable.put("weather_small_11", R.drawable.weather_small_11);
		activitiesDrawable.put("weather_small_12", R.drawable.weather_small_12);
		activitiesDrawable.put("weather_small_13", R.drawable.weather_small_13);
		activitiesDrawable.put("weather_small_14", R.drawable.weather_small_14);
		activitiesDrawable.put("weather_small_15", R.drawable.weather_small_15);
		activitiesDrawable.put("weather_small_16", R.drawable.weather_small_16);
		activitiesDrawable.put("weather_small_17", R.drawable.weather_small_17);
		activitiesDrawable.put("weather_small_18", R.drawable.weather_small_18);
		activitiesDrawable.put("weather_small_19", R.drawable.weather_small_19);
		activitiesDrawable.put("weather_small_20", R.drawable.weather_small_20);
		activitiesDrawable.put("weather_small_21", R.drawable.weather_small_21);
		activitiesDrawable.put("weather_small_22", R.drawable.weather_small_22);
		activitiesDrawable.put("weather_small_23", R.drawable.weather_small_23);
		activitiesDrawable.put("weather_small_24", R.drawable.weather_small_24);
		activitiesDrawable.put("weather_small_25", R.drawable.weather_small_25);
		activitiesDrawable.put("weather_small_26", R.drawable.weather_small_26);
		activitiesDrawable.put("weather_small_27", R.drawable.weather_small_27);
		activitiesDrawable.put("weather_small_28", R.drawable.weather_small_28);
		activitiesDrawable.put("weather_small_29", R.drawable.weather_small_29);
		activitiesDrawable.put("weather_small_30", R.drawable.weather_small_30);
		activitiesDrawable.put("weather_small_31", R.drawable.weather_small_31);
		activitiesDrawable.put("weather_small_32", R.drawable.weather_small_32);
		activitiesDrawable.put("weather_small_33", R.drawable.weather_small_33);
		activitiesDrawable.put("weather_small_34", R.drawable.weather_small_34);
		activitiesDrawable.put("weather_small_35", R.drawable.weather_small_35);
		activitiesDrawable.put("weather_small_36", R.drawable.weather_small_36);
		activitiesDrawable.put("weather_small_37", R.drawable.weather_small_37);
		activitiesDrawable.put("weather_small_38", R.drawable.weather_small_38);
		activitiesDrawable.put("weather_small_39", R.drawable.weather_small_39);
		activitiesDrawable.put("weather_small_40", R.drawable.weather_small_40);
		activitiesDrawable.put("weather_small_41", R.drawable.weather_small_41);
		activitiesDrawable.put("weather_small_42", R.drawable.weather_small_42);
		activitiesDrawable.put("weather_small_43", R.drawable.weather_small_43);
		activitiesDrawable.put("weather_small_44", R.drawable.weather_small_44);
		activitiesDrawable.put("weather_small_45", R.drawable.weather_small_45);
		activitiesDrawable.put("weather_small_46", R.drawable.weather_small_46);
		activitiesDrawable.put("weather_small_47", R.drawable.weather_small_47);
		activitiesDrawable.put("weather_small_3200", R.drawable.weather_small_3200);
		
		// Same numbers as the small set, so a number valid for one size is valid for the other.
		activitiesDrawable.put("weather_large_0", R.drawable.weather_large_0);
		activitiesDrawable.put("weather_large_1", R.drawable.weather_large_1);
		activitiesDrawable.put("weather_large_2", R.drawable.weather_large_2);
		activitiesDrawable.put("weather_large_3", R.drawable.weather_large_3);
		activitiesDrawable.put("weather_large_4", R.drawable.weather_large_4);
		activitiesDrawable.put("weather_large_5", R.drawable.weather_large_5);
		activitiesDrawable.put("weather_large_6", R.drawable.weather_large_6);
		activitiesDrawable.put("weather_large_7", R.drawable.weather_large_7);
		activitiesDrawable.put("weather_large_8", R.drawable.weather_large_8);
		activitiesDrawable.put("weather_large_9", R.drawable.weather_large_9);
		activitiesDrawable.put("weather_large_10", R.drawable.weather_large_10);
		activitiesDrawable.put("weather_large_11", R.drawable.weather_large_11);
		activitiesDrawable.put("weather_large_12", R.drawable.weather_large_12);
		activitiesDrawable.put("weather_large_13", R.drawable.weather_large_13);
		activitiesDrawable.put("weather_large_14", R.drawable.weather_large_14);
		activitiesDrawable.put("weather_large_15", R.drawable.weather_large_15);
		activitiesDrawable.put("weather_large_16", R.drawable.weather_large_16);
		activitiesDrawable.put("weather_large_17", R.drawable.weather_large_17);
		activitiesDrawable.put("weather_large_18", R.drawable.weather_large_18);
		activitiesDrawable.put("weather_large_19", R.drawable.weather_large_19);
		activitiesDrawable.put("weather_large_20", R.drawable.weather_large_20);
		activitiesDrawable.put("weather_large_21", R.drawable.weather_large_21);
		activitiesDrawable.put("weather_large_22", R.drawable.weather_large_22);
		activitiesDrawable.put("weather_large_23", R.drawable.weather_large_23);
		activitiesDrawable.put("weather_large_24", R.drawable.weather_large_24);
		activitiesDrawable.put("weather_large_25", R.drawable.weather_large_25);
		activitiesDrawable.put("weather_large_26", R.drawable.weather_large_26);
		activitiesDrawable.put("weather_large_27", R.drawable.weather_large_27);
		activitiesDrawable.put("weather_large_28", R.drawable.weather_large_28);
		activitiesDrawable.put("weather_large_29", R.drawable.weather_large_29);
		activitiesDrawable.put("weather_large_30", R.drawable.weather_large_30);
		activitiesDrawable.put("weather_large_31", R.drawable.weather_large_31);
		activitiesDrawable.put("weather_large_32", R.drawable.weather_large_32);
		activitiesDrawable.put("weather_large_33", R.drawable.weather_large_33);
		activitiesDrawable.put("weather_large_34", R.drawable.weather_large_34);
		activitiesDrawable.put("weather_large_35", R.drawable.weather_large_35);
		activitiesDrawable.put("weather_large_36", R.drawable.weather_large_36);
		activitiesDrawable.put("weather_large_37", R.drawable.weather_large_37);
		activitiesDrawable.put("weather_large_38", R.drawable.weather_large_38);
		activitiesDrawable.put("weather_large_39", R.drawable.weather_large_39);
		activitiesDrawable.put("weather_large_40", R.drawable.weather_large_40);
		activitiesDrawable.put("weather_large_41", R.drawable.weather_large_41);
		activitiesDrawable.put("weather_large_42", R.drawable.weather_large_42);
		activitiesDrawable.put("weather_large_43", R.drawable.weather_large_43);
		activitiesDrawable.put("weather_large_44", R.drawable.weather_large_44);
		activitiesDrawable.put("weather_large_45", R.drawable.weather_large_45);
		activitiesDrawable.put("weather_large_46", R.drawable.weather_large_46);
		activitiesDrawable.put("weather_large_47", R.drawable.weather_large_47);
		activitiesDrawable.put("weather_large_3200", R.drawable.weather_large_3200);
	}

	/**
	 * Sums averageState over every entry in roomArray and divides by one less than the entry
	 * count, rounding up. For example, entries with averages 0, 40 and 55 give a sum of 95.
	 * Dividing 95 by 2 gives 47.5, which rounds up to 48. The raw Iterator needs the explicit
	 * casts to Map.Entry and Room.
	 */
	@Override
	public void OnAverageStateChange() {
		
		// The sum is kept as an int. It is converted to double before dividing so the fraction
		// survives until Math.ceil. With integer division, 95 / 2 would already be 47, and the
		// result would be 47 instead of 48.
		int temp = 0;
		Iterator it = roomArray.entrySet().iterator();
		while ( it.hasNext() ) {
			Map.Entry pairs = (Map.Entry)it.next();
			temp += ((Room) pairs.getValue()).averageState;
		}
		
		// roomArray also holds the Home entry (sys_room_id 0), which has no gangs, so it is left
		// out of the count.
		homeStateAvarage = (int) Math.ceil((double) temp / (roomArray.size() - 1) );
	}
	
	/**
	 * Read by callers to learn whether setup has been marked complete. Only the boolean overload
	 * below changes the value.
	 */
	public boolean ready() {
		return this.ready;
	}
	
	/**
	 * Overloads the getter's name. Passing false clears the flag again.
	 */
	public void ready(boolean ready) {
		this.ready = ready;
	}
	
	public void wakeupPanel(boolean wakeup) {
	}
	
	/**
	 * Every call sets missedFound to whether any call record is still unseen. The button image
	 * changes only if a main screen is registered, but the flag is kept either way, so a screen
	 * can read it later.
	 */
	@Override
	public void OnVisitorMissedChange() {
		
		// Cleared before the scan so that records marked seen since the last call stop the flag
		// from staying true. The loop keeps going after a match, but the result is the same: true
		// if at least one record is unseen.
		missedFound = false;
		for (IntercomCallRecord record : intercomRecordsArray.values())
			if (!record.seen())
				missedFound = true;
		
		// Copied into a final local because the anonymous Runnable can only capture final locals.
		// The copy also fixes the value for this update, so a later call that changes missedFound
		// does not alter what this Runnable applies.
		final boolean missedFoundFinal = missedFound;
		
		if(mainActivity != null) {
		
			// Changing a view's background must happen on the UI thread. runOnUiThread runs the
			// Runnable at once if already on that thread, and otherwise posts it to run there
			// later.
			mainActivity.runOnUiThread(new Runnable() {  
		         public void run() {
		        	 if(missedFoundFinal) {
			        	 // The button is reached through the connection singleton's cache and its
			        	 // mainActivity at the moment the Runnable runs, not through this object
			        	 // or the mainActivity checked above. A true flag shows the missed-call
			        	 // image; false shows the received-call image.
			        	 ServerConnection.getInstance().cache.mainActivity.btnMissedVisits.setBackgroundResource(R.drawable.missed_call);
					}
		        	 else {
		        		 ServerConnection.getInstance().cache.mainActivity.btnMissedVisits.setBackgroundResource(R.drawable.received_call);
					}
		         }
		      });
			
		}
	}
	
	/**
	 * When at least one door exists, wraps the whole doorArray map into one Device of type door
	 * and stores it under key -1. The device holds a reference to the same map, so later changes
	 * to doorArray show through it. An empty doorArray adds nothing and leaves any earlier -1
	 * entry in place. A repeat call replaces the -1 entry with a new Device. initialize is called
	 * only after both fields are assigned.
	 */
	public void MergeDoorToDevices() {
		
		if(doorArray.size() > 0) {
			Device dev = new Device();
			dev.device_type = Enums.TypeDevice.door;
			dev.door_state_array = doorArray;
			dev.initialize();
			deviceArray.put(-1, dev);
		}
		
	}
	
	/**
	 * Same pattern as MergeDoorToDevices, for toggles, under key -2. The device shares toggleArray
	 * by reference. An empty toggleArray leaves deviceArray unchanged, and calling again replaces
	 * the -2 entry.
	 */
	public void MergeToggleToDevices() {
		
		if(toggleArray.size() > 0) {
			Device dev = new Device();
			dev.device_type = Enums.TypeDevice.toggle;
			dev.toggle_state_array = toggleArray;
			dev.initialize();
			deviceArray.put(-2, dev);
		}
		
	}
	
	/**
	 * Only releases the audio service. The maps, screen references and flags keep their values, so
	 * the cache stays readable after this call.
	 */
	public void cleanUp() {
		if(audioService != null)
			audioService.cleanUp();
	}
}
