// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// weather report the project reads. Codes are ints: they name "weather_large_<code>" drawables.
package zh.wang.android.yweathergetter4a;

/**
 * Holds a report that YahooWeather.report in this stub writes straight into package-private fields
 * from the place list, rather than one parsed from a weather service's reply.
 */
public class WeatherInfo {

    String mLocationCity;
    String mLocationCountry;
    int mCurrentCode;
    int mCurrentTemp;
    String mCurrentText;
    String mWindSpeed;
    String mAtmosphereVisibility;
    String mAtmosphereHumidity;
    ForecastInfo mForecastInfo1;
    ForecastInfo mForecastInfo2;
    ForecastInfo mForecastInfo3;
    ForecastInfo mForecastInfo4;
    ForecastInfo mForecastInfo5;

    public String getLocationCity() {
        return mLocationCity;
    }

    public String getLocationCountry() {
        return mLocationCountry;
    }

    public int getCurrentCode() {
        return mCurrentCode;
    }

    public int getCurrentTemp() {
        return mCurrentTemp;
    }

    public String getCurrentText() {
        return mCurrentText;
    }

    public String getWindSpeed() {
        return mWindSpeed;
    }

    public String getAtmosphereVisibility() {
        return mAtmosphereVisibility;
    }

    public String getAtmosphereHumidity() {
        return mAtmosphereHumidity;
    }

    public ForecastInfo getForecastInfo1() {
        return mForecastInfo1;
    }

    public ForecastInfo getForecastInfo2() {
        return mForecastInfo2;
    }

    public ForecastInfo getForecastInfo3() {
        return mForecastInfo3;
    }

    public ForecastInfo getForecastInfo4() {
        return mForecastInfo4;
    }

    public ForecastInfo getForecastInfo5() {
        return mForecastInfo5;
    }

    public static class ForecastInfo {

        String mForecastDay;
        int mForecastTempHigh;
        int mForecastTempLow;
        int mForecastCode;

        public String getForecastDay() {
            return mForecastDay;
        }

        public int getForecastTempHigh() {
            return mForecastTempHigh;
        }

        public int getForecastTempLow() {
            return mForecastTempLow;
        }

        public int getForecastCode() {
            return mForecastCode;
        }
    }
}
