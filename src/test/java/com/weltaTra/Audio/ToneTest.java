/*
 * Checks that tones sent by the controller appear as playing on the tablet's screen until a "stop"
 * tone arrives, and that a later chime plays.
 */
package com.weltaTra.Audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltaTra.JobTest;

import org.java_websocket.WebSocket;
import org.junit.Test;

public class ToneTest extends JobTest {

    @Test
    public void tonesFromTheControllerPlayUntilStopped() {
        // playing before the tablet starts: the tablet asks for it when it connects again
        controller.tone("alarmFire");
        loggedIn();
        // Closing every server-side connection makes the tablet reconnect. The 30-second wait
        // covers that reconnection.
        for (WebSocket c : controller.getConnections())
            c.close();
        assertTrue(tablet.waitForText("sound: tone", 30000));
        controller.tone("stop");
        // Half a second lets the stop reach the tablet before the screen is checked for the tone's
        // absence.
        tablet.waitFor(500);
        assertFalse(tablet.show().contains("sound: tone"));
        controller.tone("chime");
        assertShows("sound: chime_1");
    }
}
