/*
 * Holds one action record that Gson reads from and writes to JSON, together with the RoomsItem
 * list attached to it. The accessors only store and return fields, with no checks. The unannotated
 * fields tie each object to the widgets of the row that shows or edits it, and they live beside
 * the data without going into the JSON.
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

public class ActionsItem{

	@SerializedName("action_seq")
	private int actionSeq=0;

	@SerializedName("rooms")
	private List<RoomsItem> rooms;

	@SerializedName("action_id")
	private int actionId=0;

	@SerializedName("action_name")
	private String actionName="";

	@SerializedName("active")
	private boolean active=false;

	@SerializedName("type")
	private String type="";

	@SerializedName("action_delay")
	private int actionDelay=0;

	@SerializedName("select_ac_by")
	private Object selectAcBy=null;

	/**
	 * Declared as Object, so any JSON value fits, and Gson's default handling turns it into a
	 * String, Boolean, Double, list or map. A device_sys_id of 5 reads back here as 5.0, while
	 * QueryItem's int field gets 5.
	 */
	@SerializedName("device_sys_id")
	private Object deviceSysId=null;

	/**
	 * Has no initializer, so it stays null when the key is absent.
	 */
	@SerializedName("ac_status")
	private Object acStatus;

	public void setActionSeq(int actionSeq){
		this.actionSeq = actionSeq;
	}

	public int getActionSeq(){
		return actionSeq;
	}

	public void setRooms(List<RoomsItem> rooms){
		this.rooms = rooms;
	}

	public List<RoomsItem> getRooms(){
		return rooms;
	}

	public void setActionId(int actionId){
		this.actionId = actionId;
	}

	public int getActionId(){
		return actionId;
	}

	public void setActionName(String actionName){
		this.actionName = actionName;
	}

	public String getActionName(){
		return actionName;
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

	public void setActionDelay(int actionDelay){
		this.actionDelay = actionDelay;
	}

	public int getActionDelay(){
		return actionDelay;
	}

	public void setSelectAcBy(Object selectAcBy){
		this.selectAcBy = selectAcBy;
	}

	public Object getSelectAcBy(){
		return selectAcBy;
	}

	public void setDeviceSysId(Object deviceSysId){
		this.deviceSysId = deviceSysId;
	}

	public Object getDeviceSysId(){
		return deviceSysId;
	}

	public void setAcStatus(Object acStatus){
		this.acStatus = acStatus;
	}

	public Object getAcStatus(){
		return acStatus;
	}

	@Override
 	public String toString(){
		// Quotes every field, and rooms prints through each RoomsItem.toString, or as null when
		// unset.
		return 
			"ActionsItem{" + 
			"action_seq = '" + actionSeq + '\'' + 
			",rooms = '" + rooms + '\'' + 
			",action_id = '" + actionId + '\'' + 
			",action_name = '" + actionName + '\'' +
			",active = '" + active + '\'' + 
			",type = '" + type + '\'' + 
			",action_delay = '" + actionDelay + '\'' + 
			",select_ac_by = '" + selectAcBy + '\'' + 
			",device_sys_id = '" + deviceSysId + '\'' + 
			",ac_status = '" + acStatus + '\'' + 
			"}";
		}

	/**
	 * Has neither transient nor an annotation, so Gson writes and reads it under the key edit.
	 */
	int edit;
	/**
	 * Transient keeps Gson out of these view objects, so after parsing they are null until the
	 * screen binds them again.
	 */
	transient TextView txtActionNameTitle;
	transient TextView txtActionSeq;
	transient EditText etxtActionSeq;
	transient LinearLayout scrollLayoutOfRooms;
	transient ArrayAdapter<String> conditionRoomArrayAdapter;
	transient ImageButton btnAddRoom;
	transient TextView txtActionName;
	transient ToggleButton toggleActionActive;
	transient ImageButton imgConditionActionStatus;
	transient ImageButton btnDelete;
	transient ImageButton btnConfirm;
	transient ImageButton btnCancel;
	transient LinearLayout layoutOfConditionRow;
	transient TextView spinActionType;
	transient LinearLayout lloActionDeviceID;
	transient EditText txtDeviceID;
	transient LinearLayout lloActionSelectACBy;
	transient TextView spinSelectACType;
	transient EditText etxtActionDelay;
	transient TextView txtConditionActionName;
}
