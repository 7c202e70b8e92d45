package com.weltaTra.AirCondition;

import com.weltaTra.JobTest;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class ACLandscapeTest extends JobTest {

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsZonesAndControlsTogether() {
        loggedIn();
        tablet.tap("btnTabAC");
        tablet.tap("Hall AC");
        // the unit has none and the weather service can't be reached
        assertShows("#outdoor_temp \"--\"");
        tablet.tap("plus");
        assertShows("#setTemp \"22\"");
    }
}
