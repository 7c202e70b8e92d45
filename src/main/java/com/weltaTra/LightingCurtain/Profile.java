package com.weltaTra.LightingCurtain;

import android.widget.Button;

/**
 * Data holder for a scenario profile. Its sys_room_id is what ProfilesActivity sends as the room
 * of a scenario command.
 */
public class Profile {

    public int sys_profile_id;
    public String profile_name;
    public int sys_room_id;
    public Button btnProfile;

}
