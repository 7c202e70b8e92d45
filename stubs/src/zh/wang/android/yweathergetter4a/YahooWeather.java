// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// settings the project makes and the query by place name. No weather service can be reached here,
// so a query is answered on the main thread with one fixed sunny week for the place asked.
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
        final WeatherInfo info = new WeatherInfo();
        info.mLocationCity = cityAreaOrCountry;
        info.mLocationCountry = "";
        info.mCurrentCode = 32;
        info.mCurrentTemp = 25;
        info.mCurrentText = "Sunny";
        info.mWindSpeed = "10";
        info.mAtmosphereVisibility = "16";
        info.mAtmosphereHumidity = "40";
        info.mForecastInfo1 = forecast("Mon", 32);
        info.mForecastInfo2 = forecast("Tue", 30);
        info.mForecastInfo3 = forecast("Wed", 28);
        info.mForecastInfo4 = forecast("Thu", 11);
        info.mForecastInfo5 = forecast("Fri", 32);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                result.gotWeatherInfo(info, null);
            }
        });
    }

    private static WeatherInfo.ForecastInfo forecast(String day, int code) {
        WeatherInfo.ForecastInfo forecast = new WeatherInfo.ForecastInfo();
        forecast.mForecastDay = day;
        forecast.mForecastTempHigh = 30;
        forecast.mForecastTempLow = 20;
        forecast.mForecastCode = code;
        return forecast;
    }
}
