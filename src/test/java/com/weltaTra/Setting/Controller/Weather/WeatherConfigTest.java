package com.weltaTra.Setting.Controller.Weather;

import static com.weltaTra.Setting.SettingTest.unlock;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.places.Places;

public class WeatherConfigTest extends JobTest {

    @Test
    public void placeIsPickedFromTheSuggestionsAndSaved() throws Exception {
        Places places = Places.start();
        try {
            tablet.placesOnThisMachine();
            loggedIn();
            unlock(tablet);
            tablet.tap("btnControllerSetting");
            tablet.tap("linearWeather");
            assertShows("#txtCurrentLocation \"cairo\"");
            tablet.type("txtCurrentLocation", "Ca");
            tablet.waitFor(1000);
            tablet.type("txtCurrentLocation", "Cai");
            assertShows("TextView #text1 \"Cairns QLD, Australia\"");
            tablet.tap("Cairo, Egypt");
            assertShows("#txtCurrentLocation \"Cairo, Egypt\"");
            tablet.tap("btnConfirm");
            tablet.tap("Save");
            assertShows("toast: Weather configuration will be applied immediately.");
            assertSent("{\"name\":\"location\",\"value\":\"Cairo, Egypt\"}");
        } finally {
            places.stop();
        }
    }
}
