/*
 * Feeds control replies straight into JsonCommandReady.selectClass, with no controller or UI, and
 * checks how each reply changes a TV's and a multi-zone audio system's state. The devices live in
 * the shared ServerConnection's cache under the sysId that the replies carry as deviceID.
 */
package com.weltaTra.Connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaTra.Devices.Device;
import com.weltaTra.Devices.NilesAudioZone;
import com.weltaTra.Global.Enums;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceRepliesTest {

    /**
     * The process-wide instance. The test replaces its cache before adding devices, so the replies
     * act on an empty device map holding only the two devices built here.
     */
    private final ServerConnection connection = ServerConnection.getInstance();

    /**
     * Keys the device in deviceArray by sysId, which is how a reply's "deviceID":"4" reaches the
     * TV and "7" the audio system.
     */
    private Device device(int sysId, Enums.TypeDevice type, String brand) {
        Device device = new Device();
        device.device_type = type;
        device.device_brand = brand;
        device.initialize();
        connection.cache.deviceArray.put(sysId, device);
        return device;
    }

    @Test
    public void controlRepliesChangeOnlyWhatTheyReportDone() {
        connection.cache = new Cache();
        connection.cache.deviceArray = new HashMap<>();
        Device tv = device(4, Enums.TypeDevice.tv, "Samsung");
        Device audio = device(7, Enums.TypeDevice.audio_system, "NILES AUDIO");
        JsonCommandReady ready = new JsonCommandReady();
        // Gives the reply handler the connection whose cache the asserts below read.
        ready.setMessageReceived(connection);
        String tvReply = "{\"protocol\":\"control\",\"type\":\"tv\",\"deviceID\":\"4\",\"param\":\"%s\",\"value\":\"%s\"}";
        ready.selectClass(String.format(tvReply, "power_on", "false"));
        ready.selectClass(String.format(tvReply, "input_hdmi_2", "true"));
        // a media device's input name is no TV source
        ready.selectClass(String.format(tvReply, "input_3", "true"));
        // power_on with value "false" leaves power off, so the value decides and not the parameter
        // name. After input_hdmi_2 and then input_3, the source is still hdmi on port 2.
        assertFalse(tv.tv_state.Power());
        assertEquals(Enums.MediaSource.hdmi, tv.tv_state.SourceType());
        assertEquals(2, tv.tv_state.SourcePort());

        String nilesReply = "{\"protocol\":\"control\",\"type\":\"audio_system\",\"subType\":\"reply\",\"deviceID\":\"7\",\"zone\":\"3\",\"param\":\"%s\",\"value\":\"%s\"}";
        ready.selectClass(String.format(nilesReply, "power", "on"));
        ready.selectClass(String.format(nilesReply, "power", "standby"));
        ready.selectClass(String.format(nilesReply, "volume", "30.5"));
        ready.selectClass(String.format(nilesReply, "volume_mute", "muted"));
        // The zone is looked up with 3, the "zone" value the replies carried.
        NilesAudioZone zone = audio.niles_state.audio_zones.get(3);
        // After "on" and then "standby", the zone still reads as powered. The volume "30.5" is
        // read as 30, its fraction dropped.
        assertTrue(zone.Power());
        assertEquals(30, zone.Volume());
        assertTrue(zone.Mute());
        // The mute reply for zone 3 leaves zone 0 unmuted.
        assertFalse(audio.niles_state.audio_zones.get(0).Mute());
    }
}
