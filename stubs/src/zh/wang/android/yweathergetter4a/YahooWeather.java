// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// settings the project makes and the query by place name. No weather service can be reached here,
// so a query is answered on the main thread from the few places this stand-in holds, in the unit
// set; an unknown place is answered NoLocationFound.
package zh.wang.android.yweathergetter4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class YahooWeather {

    public enum ErrorType { ConnectionFailed, NoLocationFound, ParsingFailed }

    public enum SEARCH_MODE { GPS, PLACE_NAME, WOEID }

    public enum UNIT { FAHRENHEIT, CELSIUS }

    private static YahooWeather mInstance;

    private int mConnectTimeout;
    private boolean mDebuggable;
    private boolean mNeedDownloadIcons;
    private UNIT mUnit;
    private SEARCH_MODE mSearchMode;

    public static synchronized YahooWeather getInstance(int connectTimeoutMs, boolean debuggable) {
        if (mInstance == null) {
            mInstance = new YahooWeather();
        }
        mInstance.mConnectTimeout = connectTimeoutMs;
        mInstance.mDebuggable = debuggable;
        return mInstance;
    }

    public void setNeedDownloadIcons(boolean needDownloadIcons) {
        mNeedDownloadIcons = needDownloadIcons;
    }

    public void setUnit(UNIT unit) {
        mUnit = unit;
    }

    public void setSearchMode(SEARCH_MODE searchMode) {
        mSearchMode = searchMode;
    }

    public void queryYahooWeatherByPlaceName(Context context, String cityAreaOrCountry, final YahooWeatherInfoListener result) {
        WeatherInfo found = null;
        for (String[] place : PLACES) {
            if (place[0].equalsIgnoreCase(cityAreaOrCountry.trim())) {
                found = report(place);
            }
        }
        final WeatherInfo info = found;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.gotWeatherInfo(info, info == null ? ErrorType.NoLocationFound : null);
            }
        });
    }

    // The places this stand-in knows, in Celsius: city, country, condition code, temperature, text,
    // wind, visibility, humidity, then five forecast days of day, code, high, low.
    private static final String[][] PLACES = {
            {"cairo", "", "32", "25", "Sunny", "10", "16", "40", "Mon", "32", "31", "21", "Tue", "30", "30", "20", "Wed", "28", "29", "19", "Thu", "11", "24", "17", "Fri", "32", "30", "20"},
            {"london", "United Kingdom", "26", "9", "Cloudy", "20", "10", "80", "Mon", "11", "10", "6", "Tue", "26", "11", "7", "Wed", "12", "9", "5", "Thu", "30", "12", "6", "Fri", "11", "10", "4"},
            {"oslo", "Norway", "16", "-3", "Snow", "15", "5", "85", "Mon", "16", "-2", "-8", "Tue", "14", "-1", "-6", "Wed", "26", "0", "-5", "Thu", "32", "1", "-4", "Fri", "16", "-3", "-9"}};

    private WeatherInfo report(String[] place) {
        WeatherInfo info = new WeatherInfo();
        info.mLocationCity = place[0];
        info.mLocationCountry = place[1];
        info.mCurrentCode = Integer.parseInt(place[2]);
        info.mCurrentTemp = degrees(place[3]);
        info.mCurrentText = place[4];
        info.mWindSpeed = place[5];
        info.mAtmosphereVisibility = place[6];
        info.mAtmosphereHumidity = place[7];
        WeatherInfo.ForecastInfo[] days = new WeatherInfo.ForecastInfo[5];
        for (int i = 0; i < 5; i++) {
            days[i] = new WeatherInfo.ForecastInfo();
            days[i].mForecastDay = place[8 + i * 4];
            days[i].mForecastCode = Integer.parseInt(place[9 + i * 4]);
            days[i].mForecastTempHigh = degrees(place[10 + i * 4]);
            days[i].mForecastTempLow = degrees(place[11 + i * 4]);
        }
        info.mForecastInfo1 = days[0];
        info.mForecastInfo2 = days[1];
        info.mForecastInfo3 = days[2];
        info.mForecastInfo4 = days[3];
        info.mForecastInfo5 = days[4];
        return info;
    }

    private int degrees(String celsius) {
        int c = Integer.parseInt(celsius);
        return mUnit == UNIT.FAHRENHEIT ? Math.round(c * 9 / 5f + 32) : c;
    }
}
