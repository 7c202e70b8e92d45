/*
 * Checks weather in two ways: through the app's weather dialog, whose place, conditions and
 * forecast are read off the screen, and directly, by feeding a database weather reply to
 * JsonCommandReady and catching the Weather it hands to its MessageReceived listener.
 */
package com.weltaTra.Weather;

import static org.junit.Assert.assertEquals;

import com.weltaTra.Connection.JsonCommandReady;
import com.weltaTra.Connection.MessageReceived;
import com.weltaTra.JobTest;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import zh.wang.android.yweathergetter4a.YahooWeather;

public class WeatherTest extends JobTest {

    @Test
    public void dialogShowsTheWeatherOfTheControllersPlace() {
        loggedIn();
        tablet.tap("btnWeather");
        assertShows("#txtTitle \"Cairo, Egypt\"");
        assertShows("#txtDegree \"25ºC\"");
        assertShows("#txtWeather \"Sunny\"");
        assertShows("#btnCurrent bg=weather_large_32");
        // the forecast days follow today
        assertShows("#txtDay1 \"" + new SimpleDateFormat("EEE", Locale.US).format(new Date(System.currentTimeMillis() + 86400000L)) + "\"");
        assertShows("#txtTempDay1 \"30ºC / 20ºC\"");
        assertShows("#btnDay3 bg=weather_large_11");
    }

    @Test
    public void weatherSettingsFromTheControllerAreTaken() {
        final Weather[] got = new Weather[1];
        JsonCommandReady ready = new JsonCommandReady();
        // A dynamic proxy implements the listener: a call to OnWeatherCheck stores its Weather in
        // got[0], a one-element array because the lambda can only capture effectively final
        // variables; other calls return null.
        ready.setMessageReceived((MessageReceived) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{MessageReceived.class},
                (proxy, method, args) -> method.getName().equals("OnWeatherCheck") ? got[0] = (Weather) args[0] : null));
        ready.selectClass("{\"protocol\":\"database\",\"type\":\"get\",\"module\":\"weather\",\"subModule\":\"data\",\"query\":["
                + "{\"name\":\"location\",\"value\":\"alexandria\"},{\"name\":\"unit\",\"value\":\"FAHRENHEIT\"},"
                + "{\"name\":\"search_mode\",\"value\":\"GPS\"},{\"name\":\"interval\",\"value\":\"60\"}]}");
        assertEquals("alexandria", got[0].location);
        assertEquals(YahooWeather.UNIT.FAHRENHEIT, got[0].unit);
        assertEquals(YahooWeather.SEARCH_MODE.GPS, got[0].search_mode);
        assertEquals(60, got[0].interval);
    }
}
