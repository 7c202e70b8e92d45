/*
 * Picks a weather place from the autocomplete suggestions and saves it with Fahrenheit, then
 * checks the weather button, the weather page and the AC outdoor temperature. The places service
 * is started only partway through, so a lookup while it is down can be checked first.
 */
package com.weltaTra.Setting.Controller.Weather;

import static com.weltaTra.Setting.SettingTest.unlock;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.AutoCompleteTextView;

import com.weltaTra.JobTest;

import org.junit.Test;

import standin.places.Places;

public class WeatherConfigTest extends JobTest {

    @Test
    public void placeIsPickedFromTheSuggestionsAndSaved() throws Exception {
        // Stays null until the service is started, so the finally block only stops one that is
        // running.
        Places places = null;
        try {
            tablet.placesOnThisMachine();
            loggedIn();
            unlock(tablet);
            tablet.tap("btnControllerSetting");
            tablet.tap("linearWeather");
            assertShows("#txtCurrentLocation \"cairo\"");
            // a save with nothing changed sends nothing and ends its wait
            tablet.tap("btnConfirm");
            tablet.tap("Save");
            tablet.waitFor(1000);
            assertFalse(tablet.show().contains("Sending changes"));
            tablet.tap("linearWeather");
            // An emptied interval is refused on save, and a valid one is typed before the
            // location.
            tablet.type("txtInterval", "");
            tablet.tap("btnConfirm");
            tablet.tap("Save");
            assertShows("toast: Interval must be a number.");
            tablet.type("txtInterval", "300");
            // a lookup while the places service can't be reached offers nothing
            tablet.type("txtCurrentLocation", "C");
            tablet.waitFor(1000);
            // The suggestion count is read straight from the field's adapter, since an empty list
            // shows nothing to assert on.
            assertEquals(0, ((AutoCompleteTextView) tablet.find("txtCurrentLocation")).getAdapter().getCount());
            places = Places.start();
            tablet.type("txtCurrentLocation", "Ca");
            tablet.waitFor(1000);
            tablet.type("txtCurrentLocation", "Cai");
            assertShows("TextView #text1 \"Cairns QLD, Australia\"");
            // Tapping the suggestion puts its full text in the field, and that text is what is
            // saved and later shown as the title.
            tablet.tap("Cairns QLD, Australia");
            assertShows("#txtCurrentLocation \"Cairns QLD, Australia\"");
            tablet.tap("spinUnit");
            tablet.tap("Fahrenheit");
            tablet.tap("btnConfirm");
            tablet.tap("Save");
            assertShows("toast: Weather configuration will be applied immediately.");
            assertSent("{\"name\":\"location\",\"value\":\"Cairns QLD, Australia\"}");

            // the weather of the place as the suggestion names it in the unit saved, and the AC
            // screen's outdoor temperature (Office AC reports none) from the weather service
            assertShows("#btnWeather img=weather_small_4 bg");
            tablet.tap("btnWeather");
            assertShows("#txtTitle \"Cairns QLD, Australia\"");
            // 84 is shown in Fahrenheit, the unit saved above.
            assertShows("#txtDegree \"84ºF\"");
            tablet.back();
            tablet.tap("btnTabAC");
            tablet.swipe("vpACMainView", true);
            tablet.tap("Office AC");
            assertShows("#outdoor_temp \"84\"");
        } finally {
            // Stopped even when an assertion fails.
            if (places != null)
                places.stop();
        }
    }
}
