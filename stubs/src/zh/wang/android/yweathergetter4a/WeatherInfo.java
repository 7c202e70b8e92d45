// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// weather report the project reads. Codes are ints: they name "weather_large_<code>" drawables.
package zh.wang.android.yweathergetter4a;

public class WeatherInfo {

    private String mLocationCity;
    private String mLocationCountry;
    private int mCurrentCode;
    private int mCurrentTemp;
    private String mCurrentText;
    private String mWindSpeed;
    private String mAtmosphereVisibility;
    private String mAtmosphereHumidity;
    private ForecastInfo mForecastInfo1;
    private ForecastInfo mForecastInfo2;
    private ForecastInfo mForecastInfo3;
    private ForecastInfo mForecastInfo4;
    private ForecastInfo mForecastInfo5;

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

        private String mForecastDay;
        private int mForecastTempHigh;
        private int mForecastTempLow;
        private int mForecastCode;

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
