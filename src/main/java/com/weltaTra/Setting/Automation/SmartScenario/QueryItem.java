/*
 * Holds one condition record that Gson reads from and writes to JSON, nesting a RoomsItem list and
 * an ActionsItem list so that one parse yields the whole tree. The accessors store and return
 * fields unchecked. Widget references and edit flags sit beside the data for the screen that edits
 * it, and they are kept out of the JSON.
 */
package com.weltaTra.Setting.Automation.SmartScenario;

import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QueryItem{

	@SerializedName("rooms")
	private List<RoomsItem> rooms;

	/**
	 * No field here has an initializer, so a missing key leaves 0, false or null instead of the
	 * defaults ActionsItem and RoomsItem carry.
	 */
	@SerializedName("cond_id")
	private int condId;

	@SerializedName("active")
	private boolean active;

	@SerializedName("type")
	private String type;

	@SerializedName("cond_name")
	private String condName;

	@SerializedName("select_ac_by")
	private String selectAcBy;

	@SerializedName("actions")
	private List<ActionsItem> actions;

	/**
	 * Typed int here, so a non-numeric JSON value under this key makes parsing fail, whereas
	 * ActionsItem accepts any value under the same key.
	 */
	@SerializedName("device_sys_id")
	private int deviceSysId;

	@SerializedName("ac_status")
	private String acStatus;

	public void setCondName(String condName){
		this.condName = condName;
	}

	public String getCondName(){
		return condName;
	}

	public void setRooms(List<RoomsItem> rooms){
		this.rooms = rooms;
	}

	public List<RoomsItem> getRooms(){
		return rooms;
	}

	public void setCondId(int condId){
		this.condId = condId;
	}

	public int getCondId(){
		return condId;
	}

	public void setActive(boolean active){
		this.active = active;
	}

	public boolean isActive(){
		return active;
	}

	public void setType(String type){
		this.type = type;
	}

	public String getType(){
		return type;
	}

	public void setSelectAcBy(String selectAcBy){
		this.selectAcBy = selectAcBy;
	}

	public String getSelectAcBy(){
		return selectAcBy;
	}

	public void setActions(List<ActionsItem> actions){
		this.actions = actions;
	}

	public List<ActionsItem> getActions(){
		return actions;
	}

	public void setDeviceSysId(int deviceSysId){
		this.deviceSysId = deviceSysId;
	}

	public int getDeviceSysId(){
		return deviceSysId;
	}

	public void setAcStatus(String acStatus){
		this.acStatus = acStatus;
	}

	public String getAcStatus(){
		return acStatus;
	}

	@Override
 	public String toString(){
		// Nested lists print through each element's toString, so the output covers every action
		// and every room under it.
		return 
			"QueryItem{" + 
			"cond_name = '" + condName + '\'' +
			",rooms = '" + rooms + '\'' + 
			",cond_id = '" + condId + '\'' + 
			",active = '" + active + '\'' + 
			",type = '" + type + '\'' + 
			",select_ac_by = '" + selectAcBy + '\'' + 
			",actions = '" + actions + '\'' + 
			",device_sys_id = '" + deviceSysId + '\'' + 
			",ac_status = '" + acStatus + '\'' + 
			"}";
		}

	/**
	 * Not transient, so Gson serializes it under the key edit.
	 */
	int edit;
	/**
	 * Transient fields never reach the JSON and come back null or false on each parsed object, so
	 * views and adapters must be bound again after loading.
	 */
	transient ArrayAdapter<String> conditionGangArrayAdapter;
	transient ArrayAdapter<String> conditionRoomArrayAdapter;
	transient ArrayAdapter<String> conditionArrayAdapter;
	transient EditText txtConditionName;
	transient ImageButton btnStatus;
	transient ImageButton btnDelete;
	transient ImageButton btnEdit;
	transient ImageButton btnConfirm;
	transient ImageButton btnCancel;
	transient TextView txtSASNameRow;
	transient LinearLayout linearLayoutSingleRow;
	transient TextView spinConditionType;
	transient LinearLayout lloDeviceID;
	transient TextView txtConditionNameTitle;
	transient EditText txtDeviceID;
	transient LinearLayout lloSelectACBy;
	transient TextView spinSelectACType;
	transient ImageButton btnAddAction;
	transient ImageButton btnAddRoom;
	transient ToggleButton toggleConditionActive;
	transient TextView txtSASTypeRow;
	transient LinearLayout scrollLayoutOfActions;
	transient LinearLayout scrollLayoutOfRooms;
	/**
	 * Plain screen-side flags, false by default and never serialized.
	 */
	transient boolean adding;
	transient boolean changed;
}
