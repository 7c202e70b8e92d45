// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// settings the project makes and the query by place name. No weather service can be reached here,
// so a query is answered on the main thread from the stand-ins' place list (standin.places.PlaceList),
// in the unit set, with forecast days from today; an unknown place is answered NoLocationFound.
package zh.wang.android.yweathergetter4a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import standin.places.PlaceList;

/**
 * Answers place-name queries from PlaceList with no network request, unlike the library, which
 * asks a weather service; the timeout, debug, icon and search-mode settings it stores change
 * nothing.
 */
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

    /**
     * Ignores the context and builds the report at once on the calling thread; only the callback
     * goes to the main thread.
     */
    public void queryYahooWeatherByPlaceName(Context context, String cityAreaOrCountry, final YahooWeatherInfoListener result) {
        String[] place = PlaceList.find(cityAreaOrCountry);
        final WeatherInfo info = place == null ? null : report(place);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.gotWeatherInfo(info, info == null ? ErrorType.NoLocationFound : null);
            }
        });
    }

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
        Calendar day = Calendar.getInstance();
        for (int i = 0; i < 5; i++) {
            days[i] = new WeatherInfo.ForecastInfo();
            days[i].mForecastDay = new SimpleDateFormat("EEE", Locale.US).format(day.getTime());
            days[i].mForecastCode = Integer.parseInt(place[8 + i * 3]);
            days[i].mForecastTempHigh = degrees(place[9 + i * 3]);
            days[i].mForecastTempLow = degrees(place[10 + i * 3]);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        info.mForecastInfo1 = days[0];
        info.mForecastInfo2 = days[1];
        info.mForecastInfo3 = days[2];
        info.mForecastInfo4 = days[3];
        info.mForecastInfo5 = days[4];
        return info;
    }

    private int degrees(String celsius) {
        return PlaceList.degrees(celsius, mUnit == UNIT.FAHRENHEIT);
    }
}
