// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// settings the project makes. It queries nothing, as the project never asks it to.
package zh.wang.android.yweathergetter4a;

public class YahooWeather {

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
}
