/*
 * Feeds light and curtain replies through the ServerConnection singleton into a hand-built Cache
 * of rooms and gangs. It checks the gang, room and home figures and the curtain flags that follow,
 * then the LightingActivity conversions between seek bar progress and status.
 */
package com.weltaTra.LightingCurtain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaTra.Connection.Cache;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Global.Enums;
import com.weltaTra.Global.JsonCommandClasses.HMMSolaceCommand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;

@RunWith(RobolectricTestRunner.class)
public class LightStateTest {

    /**
     * Gangs are numbered 1 to gangs. Each gang listens to the room and the room listens to the
     * cache, so a gang change reaches both averages.
     */
    Room room(Cache cache, int sysId, int gangs) {
        Room room = new Room();
        room.sys_room_id = sysId;
        room.setListener(cache);
        for (int g = 1; g <= gangs; g++) {
            Gang gang = new Gang();
            gang.sys_gang_id = g;
            gang.setListener(room);
            room.room_gangs.put(g, gang);
        }
        cache.roomArray.put(sysId, room);
        return room;
    }

    void reply(Enums.TypeHmm type, String zone, String group, String status) {
        ServerConnection.getInstance().OnLightCurtainCommandRecieved(new HMMSolaceCommand(type, zone, group, status, Enums.QueryHmm.events));
    }

    @Test
    public void repliesSetGangsThenRoundRoomAndCeilHomeAverages() {
        Cache cache = new Cache();
        // Set before any reply is sent, so the replies land in this cache.
        ServerConnection.getInstance().cache = cache;
        cache.roomArray = new LinkedHashMap<>();
        room(cache, 0, 0);
        Room living = room(cache, 1, 3), garden = room(cache, 3, 1);

        reply(Enums.TypeHmm.light, "1", "2", "5");
        // Three gangs at 5, 0 and 0 give 5/3, which is asserted as 2.
        assertEquals(5, living.room_gangs.get(2).state);
        assertEquals(2, living.averageState);
        assertEquals(1, cache.homeStateAvarage);
        // A group the room lacks and a zone with no room change nothing.
        reply(Enums.TypeHmm.light, "1", "9", "10");
        reply(Enums.TypeHmm.light, "7", "1", "10");
        assertEquals(2, living.averageState);
        assertEquals(0, garden.averageState);

        reply(Enums.TypeHmm.curtain, "3", "0", "0");
        assertTrue(garden.roomHasCurtains && cache.homeHasAtLeastRoomWithOneCurtain);
        assertFalse(living.roomHasCurtains);

        LightingActivity lighting = new LightingActivity();
        // 57 gives 5, so progress is cut down to whole tens; status 7 maps back to 70.
        assertEquals(5, lighting.convertSeekBarProgressToStatusThatSolaceCoreUnderstands(57));
        assertEquals(10, lighting.convertSeekBarProgressToStatusThatSolaceCoreUnderstands(100));
        assertEquals(70, lighting.convertLightStatusValueFromSolaceCoreToProgressSeekBar(7));
    }
}
