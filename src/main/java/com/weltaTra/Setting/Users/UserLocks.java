/*
 * Builds three separate lock lists (rooms, doors and cameras) from JSON arrays. Each add method
 * walks its array in order and turns every element's id, name and locked values into a new Lock.
 * That Lock is appended to the method's own list, and the three methods share no other state.
 */
package com.weltaTra.Setting.Users;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserLocks
{
    /**
     * The lists only ever grow, because nothing here clears them, so passing the same array twice
     * appends every lock a second time.
     */
    LinkedList<Lock> rooms = new LinkedList<Lock>();
    LinkedList<Lock> doors = new LinkedList<Lock>();
    LinkedList<Lock> cameras = new LinkedList<Lock>();

    void addRoomsLocks(JSONArray array){
        try{
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.optJSONObject(i);
                Lock l = new Lock();
                l.id = object.getInt("id");
                l.name = object.getString("name");
                l.locked =object.getBoolean("locked");
                rooms.add(l);
            }
        }  catch(JSONException e) {
            // A missing key or a value of the wrong type throws JSONException and ends the loop at
            // that element. Locks appended before it stay in the list, and the rest of the array
            // is skipped.
            e.printStackTrace();
        }
    }
    void addDoorsLocks(JSONArray array){
        try{
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.optJSONObject(i);
                Lock l = new Lock();
                l.id = object.getInt("id");
                l.name = object.getString("name");
                l.locked =object.getBoolean("locked");
                doors.add(l);
            }
        }  catch(JSONException e) {
            e.printStackTrace();
        }
    }
    void addCamerasLocks(JSONArray array){
        try{
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = (JSONObject) array.optJSONObject(i);
                Lock l = new Lock();
                l.id = object.getInt("id");
                l.name = object.getString("name");
                l.locked =object.getBoolean("locked");
                cameras.add(l);
            }
        }  catch(JSONException e) {
            e.printStackTrace();
        }
    }

}
