// Stand-in for YWeatherGetter4a (a Yahoo weather client library that no registry serves): the
// callback a weather query answers on.
package zh.wang.android.yweathergetter4a;

public interface YahooWeatherInfoListener {
    void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType);
}
