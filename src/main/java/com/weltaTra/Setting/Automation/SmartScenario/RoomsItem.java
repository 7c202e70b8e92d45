/*
 * Holds one room, gang and status entry that Gson maps to and from JSON, used in the lists of both
 * ActionsItem and QueryItem, along with transient widget references for the row that shows it.
 */
package com.weltaTra.Setting.Automation.SmartScenario;

import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;

public class RoomsItem{

	/**
	 * The initializers act as defaults because Gson calls the implicit no-argument constructor
	 * first, so an entry parsed from {} has ids 1, 1 and 1, status "0" and an empty room name.
	 */
	@SerializedName("sys_room_id")
	private int sysRoomId=1;

	@SerializedName("sys_gang_id")
	private int sysGangId=1;

	@SerializedName("action_id")
	private int actionId=1;

	@SerializedName("status")
	private String status="0";

	/**
	 * The field keeps its snake_case name, so its accessors are getRoom_name and setRoom_name.
	 */
	@SerializedName("room_name")
	private String room_name="";

	public void setSysRoomId(int sysRoomId){
		this.sysRoomId = sysRoomId;
	}

	public int getSysRoomId(){
		return sysRoomId;
	}

	public void setSysGangId(int sysGangId){
		this.sysGangId = sysGangId;
	}

	public int getSysGangId(){
		return sysGangId;
	}

	public void setActionId(int actionId){
		this.actionId = actionId;
	}

	public int getActionId(){
		return actionId;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public String getStatus(){
		return status;
	}

	public String getRoom_name() {
		return room_name;
	}

	public void setRoom_name(String room_name) {
		this.room_name = room_name;
	}

	@Override
 	public String toString(){
		return 
			"RoomsItem{" + 
			"sys_room_id = '" + sysRoomId + '\'' +
			",room_name = '" + room_name + '\'' +
			",sys_gang_id = '" + sysGangId + '\'' + 
			",action_id = '" + actionId + '\'' + 
			",status = '" + status + '\'' + 
			"}";
		}

	/**
	 * Not transient, so it is serialized as edit, while the transient widgets below are not.
	 */
	int edit;
	transient LinearLayout layoutOfConditionRow;
	transient TextView spinConditionRoomGroup;
	transient LinearLayout lloGroupLight;
	transient TextView spinConditionRoom;
	transient TextView txtConditionGangStatus;
	transient LinearLayout lloGroupStatus;
	transient TextView spinConditionGroupLightStatus;
	transient ImageButton btnConfirm;
	transient ImageButton btnDelete;
	transient ImageButton btnCancel;
	transient TextView txtConditionGangID;
	transient TextView txtConditionRoomName;
	transient TextView txtConditionRoomNameTitle;
}
