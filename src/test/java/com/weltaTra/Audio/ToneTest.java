package com.weltaTra.Audio;

import static org.junit.Assert.assertFalse;

import com.weltaTra.JobTest;

import org.junit.Test;

public class ToneTest extends JobTest {

    @Test
    public void tonesFromTheControllerPlayUntilStopped() {
        loggedIn();
        controller.tone("alarmFire");
        assertShows("sound: tone");
        controller.tone("stop");
        tablet.waitFor(500);
        assertFalse(tablet.show().contains("sound: tone"));
        controller.tone("chime");
        assertShows("sound: chime_1");
    }
}
