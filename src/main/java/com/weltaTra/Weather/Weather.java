/*
 * Keeps the current weather and a four-day forecast for one place, and shows them in a dialog and
 * on the main screen's weather button. startGetWeather() applies the unit and search mode, fetches
 * once and schedules a Handler task that fetches again every interval seconds. Each fetch asks the
 * main activity for the outdoor temperature, and in place-name mode it also queries YahooWeather
 * with this object as the listener. gotWeatherInfo() stores the result, sets the button icon and
 * refreshes the dialog if it is open. weatherInfo, the Handler and the dialog's views are the
 * state shared across these calls.
 */
package com.weltaTra.Weather;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.weltaTra.Connection.ServerConnection;

import weltaTra.R;

import java.util.Calendar;

import zh.wang.android.yweathergetter4a.WeatherInfo;
import zh.wang.android.yweathergetter4a.YahooWeather;
import zh.wang.android.yweathergetter4a.YahooWeatherInfoListener;

public class Weather implements YahooWeatherInfoListener {
    /**
     * Self-rescheduling task: each run fetches the weather and then posts itself again. One post
     * therefore starts an endless chain that lasts until cleanUp() or startGetWeather() removes
     * the pending run.
     */
    private Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            getWeather();

            // interval is in seconds, so the default of 300 gives a delay of 300000 ms.
            updateTimer.postDelayed(this, interval * 1000);
        }
    };
    /**
     * Created lazily by startGetWeather(). new Handler() binds to the Looper of the thread that
     * creates it, so that is the thread the timer runs on.
     */
    private Handler                    updateTimer;

    private TextView txtWeather;
    private TextView txtDegree;
    private TextView txtHighLowTemp;
    private ImageButton btnCurrent;
    private TextView txtWind;
    private TextView txtHumedity;
    private TextView txtVisibility;

    private TextView txtTempDay1;
    private TextView txtTempDay2;
    private TextView txtTempDay3;
    private TextView txtTempDay4;

    private ImageButton btnDay1;
    private ImageButton btnDay2;
    private ImageButton btnDay3;
    private ImageButton btnDay4;

    private TextView txtDay0;
    private TextView txtDay1;
    private TextView txtDay2;
    private TextView txtDay3;
    private TextView txtDay4;

    private TextView txtTitle;

    private Dialog dialogWeather;

    /**
     * Field initializers such as location = "" run before this constructor body regardless of
     * where they appear in the class, so these assignments are the values that stick.
     */
    public Weather(){
        this.location = "cairo";
        this.unit = YahooWeather.UNIT.CELSIUS;
        this.search_mode = YahooWeather.SEARCH_MODE.PLACE_NAME;
        this.interval = 300; //update every 5 minutes
        mYahooWeather = YahooWeather.getInstance(5000, true);
        // Icons are not downloaded; the code instead takes every weather icon from the cache's
        // activitiesDrawable map, keyed by condition code.
        mYahooWeather.setNeedDownloadIcons(false);
    }
    private YahooWeather mYahooWeather;
    public String location = "";
    public YahooWeather.UNIT unit;
    public YahooWeather.SEARCH_MODE search_mode;
    public int interval;

    public WeatherInfo weatherInfo;
    /**
     * Can be called repeatedly. An existing Handler first drops its pending run, so only one timer
     * chain stays alive. Unit and mode changes take effect here because they are pushed to
     * YahooWeather before the immediate fetch.
     */
    public void startGetWeather()
    {
        mYahooWeather.setUnit(unit);
        mYahooWeather.setSearchMode(search_mode);
        getWeather();
        if(updateTimer == null) {
            updateTimer = new Handler();
            // The first repeat comes interval seconds after the immediate fetch above, not right
            // away.
            updateTimer.postDelayed(updateTimerThread, interval * 1000);
        }else{
            updateTimer.removeCallbacks(updateTimerThread);
            updateTimer.postDelayed(updateTimerThread, interval * 1000);
        }
    }
    /**
     * Does nothing while no main activity is cached. The main activity fetches the AC screen's
     * outdoor temperature for the same place and unit.
     */
    private void getWeather() {
        if (ServerConnection.getInstance().cache.mainActivity == null)
            return;
        ServerConnection.getInstance().cache.mainActivity.getOutdoorTemperature(location, unit);
        // GPS mode issues no query, so weatherInfo keeps its last value; only PLACE_NAME mode
        // reaches YahooWeather.
        if(this.search_mode ==YahooWeather.SEARCH_MODE.GPS)
            ; // gps
        else if (this.search_mode == YahooWeather.SEARCH_MODE.PLACE_NAME) {
            // The answer arrives later in gotWeatherInfo(), because this object is passed as the
            // listener.
            mYahooWeather.queryYahooWeatherByPlaceName(ServerConnection.getInstance().cache.mainActivity, location, this);
        }
    }

    @Override
    public void gotWeatherInfo(WeatherInfo weatherInfo, YahooWeather.ErrorType errorType) {
        // weatherInfo may become null here. errorType is never read, so a null result is the only
        // failure signal, and it makes showWeatherDialog() show a toast instead of the dialog.
        this.weatherInfo = weatherInfo;
        // the main screen's button shows the current condition, as the dialog does; 3200 without data
        ServerConnection.getInstance().cache.mainActivity.btnWeather.setImageResource(ServerConnection.getInstance().cache.activitiesDrawable.get("weather_small_" + (weatherInfo == null ? 3200 : weatherInfo.getCurrentCode())));
        // Refreshes a dialog that is already open; if none is showing, the call does nothing.
        applyWeatherOnDialog();
    }
    /**
     * Only cancels the pending run. The Handler itself is kept, so a later startGetWeather()
     * reuses it through its else branch.
     */
    public void cleanUp(){
        if(updateTimer != null)
            updateTimer.removeCallbacks(updateTimerThread);
    }
    public void showWeatherDialog(){
        // Each call creates a new Dialog and fresh view references, replacing those of any earlier
        // dialog; later refreshes update only the newest one.
        dialogWeather = new Dialog(ServerConnection.getInstance().cache.mainActivity);
        dialogWeather.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogWeather.setContentView(R.layout.weather_dialog);

        txtTitle = (TextView) dialogWeather.findViewById(R.id.txtTitle);
        txtDegree = (TextView) dialogWeather.findViewById(R.id.txtDegree);
        txtWeather = (TextView) dialogWeather.findViewById(R.id.txtWeather);
        txtWind = (TextView) dialogWeather.findViewById(R.id.txtWind);
        txtVisibility = (TextView) dialogWeather.findViewById(R.id.txtVisibility);
        txtHumedity = (TextView) dialogWeather.findViewById(R.id.txtHumedity);
        txtHighLowTemp = (TextView) dialogWeather.findViewById(R.id.txtHighLowTemp);
        btnCurrent = (ImageButton) dialogWeather.findViewById(R.id.btnCurrent);
        btnDay1 = (ImageButton) dialogWeather.findViewById(R.id.btnDay1);
        btnDay2 = (ImageButton) dialogWeather.findViewById(R.id.btnDay2);
        btnDay3 = (ImageButton) dialogWeather.findViewById(R.id.btnDay3);
        btnDay4 = (ImageButton) dialogWeather.findViewById(R.id.btnDay4);

        final ImageButton btnCancel = (ImageButton) dialogWeather.findViewById(R.id.btnCancel);

        txtDay0 = (TextView) dialogWeather.findViewById(R.id.txtDay0);
        txtDay1 = (TextView) dialogWeather.findViewById(R.id.txtDay1);
        txtDay2 = (TextView) dialogWeather.findViewById(R.id.txtDay2);
        txtDay3 = (TextView) dialogWeather.findViewById(R.id.txtDay3);
        txtDay4 = (TextView) dialogWeather.findViewById(R.id.txtDay4);

        txtTempDay1 = (TextView) dialogWeather.findViewById(R.id.txtTempDay1);
        txtTempDay2 = (TextView) dialogWeather.findViewById(R.id.txtTempDay2);
        txtTempDay3 = (TextView) dialogWeather.findViewById(R.id.txtTempDay3);
        txtTempDay4 = (TextView) dialogWeather.findViewById(R.id.txtTempDay4);

        btnCancel
                .setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View arg0,
                                           MotionEvent event) {
                        // Swaps the cancel button's background while it is pressed. A down event
                        // shows the pressed image, an up event restores the image and dismisses
                        // the dialog, and a cancel event restores the image without dismissing.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            btnCancel
                                    .setBackgroundResource(R.drawable.cancel_alert_dialog);
                            dialogWeather.dismiss();
                        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            btnCancel
                                    .setBackgroundResource(R.drawable.cancel_alert_dialog_tra);
                        }
                        else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                            btnCancel
                                    .setBackgroundResource(R.drawable.cancel_alert_dialog);
                        }
                        // Returning false leaves the touch event unconsumed by this listener.
                        return false;
                    }
                });
        // show() must come before applyWeatherOnDialog(), because that method fills the views only
        // while the dialog is showing.
        if(weatherInfo != null) {
            dialogWeather.show();
            // The window background is made transparent after the dialog is shown, so only the
            // layout's own drawables are visible.
            dialogWeather.getWindow().setBackgroundDrawable(new ColorDrawable(
                    Color.TRANSPARENT));
            applyWeatherOnDialog();
        }else{
            // When there is no result yet, the dialog is built but never shown.
            Toast.makeText(ServerConnection.getInstance().cache.mainActivity,"There is no internet connection to get weather data.",Toast.LENGTH_LONG).show();
        }

    }
    /**
     * Fills every view from weatherInfo. It is skipped unless the dialog exists, is showing and
     * data is present, which also makes it harmless when called from gotWeatherInfo() with no
     * dialog open.
     */
    public void applyWeatherOnDialog(){
        if(dialogWeather != null && dialogWeather.isShowing() && weatherInfo != null) {
            // Unit suffix: F only for FAHRENHEIT, and C for CELSIUS or any other unit.
            String degree = "C";
            if (unit != YahooWeather.UNIT.CELSIUS) {
                if (unit == YahooWeather.UNIT.FAHRENHEIT) {
                    degree = "F";
                }
            }

            txtTitle.setText(weatherInfo.getLocationCity() + ", " + weatherInfo.getLocationCountry());
            // Icons are looked up by condition code; for example, code 12 gives the key
            // weather_large_12.
            btnCurrent.setBackgroundResource((int) ServerConnection.getInstance().cache.activitiesDrawable.get("weather_large_" + weatherInfo.getCurrentCode()));
            // The first day label comes from the device calendar, not from the forecast data.
            txtDay0.setText(getDayName(Calendar.getInstance().get(Calendar.DAY_OF_WEEK)));

            txtDegree.setText(weatherInfo.getCurrentTemp() + "º" + degree);
            txtWeather.setText(weatherInfo.getCurrentText());
            // The wind and visibility labels always say km/h and km, whatever unit is set.
            txtWind.setText("Wind : " + weatherInfo.getWindSpeed() + "km/h");
            txtVisibility.setText("Visibility : " + weatherInfo.getAtmosphereVisibility() + "km");
            txtHumedity.setText("Humidity : " + weatherInfo.getAtmosphereHumidity() + "%");
            // The first forecast entry supplies the header high and low; entries 2 to 5 fill day
            // slots 1 to 4 below.
            txtHighLowTemp.setText(weatherInfo.getForecastInfo1().getForecastTempHigh() + "º" + degree + " / " + weatherInfo.getForecastInfo1().getForecastTempLow() + "º" + degree);

            btnDay1.setBackgroundResource((int) ServerConnection.getInstance().cache.activitiesDrawable.get("weather_large_" + weatherInfo.getForecastInfo2().getForecastCode()));
            txtDay1.setText(weatherInfo.getForecastInfo2().getForecastDay());
            txtTempDay1.setText(weatherInfo.getForecastInfo2().getForecastTempHigh() + "º" + degree + " / " + weatherInfo.getForecastInfo2().getForecastTempLow() + "º" + degree);

            btnDay2.setBackgroundResource((int)ServerConnection.getInstance().cache.activitiesDrawable.get("weather_large_" + weatherInfo.getForecastInfo3().getForecastCode()));
            txtDay2.setText(weatherInfo.getForecastInfo3().getForecastDay());
            txtTempDay2.setText(weatherInfo.getForecastInfo3().getForecastTempHigh() + "º" + degree + " / " + weatherInfo.getForecastInfo3().getForecastTempLow() + "º" + degree);

            btnDay3.setBackgroundResource((int)ServerConnection.getInstance().cache.activitiesDrawable.get("weather_large_" + weatherInfo.getForecastInfo4().getForecastCode()));
            txtDay3.setText(weatherInfo.getForecastInfo4().getForecastDay());
            txtTempDay3.setText(weatherInfo.getForecastInfo4().getForecastTempHigh() + "º" + degree + " / " + weatherInfo.getForecastInfo4().getForecastTempLow() + "º" + degree);

            btnDay4.setBackgroundResource((int) ServerConnection.getInstance().cache.activitiesDrawable.get("weather_large_" + weatherInfo.getForecastInfo5().getForecastCode()));
            txtDay4.setText(weatherInfo.getForecastInfo5().getForecastDay());
            txtTempDay4.setText(weatherInfo.getForecastInfo5().getForecastTempHigh() + "º" + degree + " / " + weatherInfo.getForecastInfo5().getForecastTempLow() + "º" + degree);
        }
    }

    /**
     * Maps Calendar.DAY_OF_WEEK values, 1 (Sunday) through 7 (Saturday), to English names. For
     * example, 4 gives Wednesday, and any value outside 1 to 7 gives "Wrong Day".
     */
    private String getDayName(int day) {
        String dayname ="";
        switch (day)
        {

            case 1: dayname="Sunday";
                break;
            case 2: dayname="Monday";
                break;
            case 3: dayname="Tuesday";
                break;
            case 4: dayname="Wednesday";
                break;
            case 5: dayname="Thursday";
                break;
            case 6: dayname="Friday";
                break;
            case 7: dayname="Saturday";
                break;
            default:
                dayname = "Wrong Day";
                break;
        }
        return dayname;
    }

}
