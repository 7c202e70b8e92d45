package com.weltaTra.Global;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.weltaTra.AirCondition.ACActivity;
import com.weltaTra.Connection.Cache;
import com.weltaTra.Connection.ServerConnection;
import com.weltaTra.Devices.DeviceActivity;
import com.weltaTra.Intercom.IntercomActivity;
import com.weltaTra.LightingCurtain.HomeViewActivity;
import com.weltaTra.LightingCurtain.LightingActivity;
import com.weltaTra.LightingCurtain.ProfilesActivity;
import com.weltaTra.Login.LoginActivity;
import com.weltaTra.Model.YahooWeatherResponse;
import com.weltaTra.Security.SecurityActivity;
import com.weltaTra.Services.WeltaTraServices;
import com.weltaTra.Setting.SettingActivity;

import weltaTra.R;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import zh.wang.android.yweathergetter4a.YahooWeather;

/**
 * Main screen, started by ServerConnection once the controller's data is ready. Hosts the tab
 * fragments in a pager, numbered as lastSelectedTab: 1 Home, 2 Lighting, 3 AC, 4 Profiles,
 * 5 Devices, 6 Security, 7 Intercom (only when supported), 8 Settings.
 */
public class MainActivity extends BaseActivity {

    public static int lastSelectedTab;
    private static Handler UIHandler = new Handler(Looper.getMainLooper());

    public ImageButton btnConnection;
    public ImageButton btnMissedVisits;
    public ImageButton btnWeather;
    /**
     * Outdoor temperature fallback for the AC screen: the weather service's last answer, null
     * until it answers and while it can't be reached (see getOutdoorTemperature).
     */
    public YahooWeatherResponse yahooWeatherApi;

    private ViewPager viewPager;
    private Fragment[] tabFragments;
    private Button[] tabButtons = new Button[8];
    private List<Fragment> pages = new ArrayList<>();

    public static void runOnUI(Runnable runnable) {
        UIHandler.post(runnable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tab fragments are made anew below and kept in the cache, so the ones the system
        // would restore after a rotation are not wanted.
        super.onCreate(null);
        setContentView(R.layout.activity_main);

        Cache cache = ServerConnection.getInstance().cache;
        cache.mainActivity = this;

        // The fragments read each other and themselves through the cache, so all are stored
        // before any is shown.
        cache.homeViewActivity = new HomeViewActivity();
        cache.lightingActivity = new LightingActivity();
        cache.acActivity = new ACActivity();
        cache.profilesActivity = new ProfilesActivity();
        cache.deviceActivity = new DeviceActivity();
        cache.securityActivity = new SecurityActivity();
        cache.intercomActivity = new IntercomActivity();
        cache.settingActivity = new SettingActivity();
        tabFragments = new Fragment[]{cache.homeViewActivity, cache.lightingActivity, cache.acActivity, cache.profilesActivity,
                cache.deviceActivity, cache.securityActivity, cache.intercomActivity, cache.settingActivity};

        ServerConnection.getInstance().setListeners();

        int[] tabButtonIds = {R.id.btnTabHome, R.id.btnTabLighting, R.id.btnTabAC, R.id.btnTabProfiles,
                R.id.btnTabDevices, R.id.btnTabSecurity, R.id.btnTabIntercom, R.id.btnTabSetting};
        for (int i = 0; i < tabFragments.length; i++) {
            final int tab = i + 1;
            tabButtons[i] = (Button) findViewById(tabButtonIds[i]);
            tabButtons[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectFragment(tab);
                }
            });
            if (tab == 7 && !cache.isIntercomSupported) {
                tabButtons[i].setVisibility(View.GONE);
            } else {
                pages.add(tabFragments[i]);
            }
        }

        viewPager = (ViewPager) findViewById(R.id.vpTabs);
        // Every page keeps its fragment view; the screens hold their views in the cache.
        viewPager.setOffscreenPageLimit(7);
        viewPager.setAdapter(new TabsPagerAdapter(getSupportFragmentManager()));
        // The settings page builds its sub screens (the bridge among them) with its view, at the
        // pager's first layout; the listeners are handed on again after it.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                ServerConnection.getInstance().setListeners();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                markTabButton(position);
            }
        });
        markTabButton(0);

        btnConnection = (ImageButton) findViewById(R.id.btnConnection);
        btnConnection.setImageResource(ServerConnection.getInstance().connected ? R.drawable.solace_logo_connected : R.drawable.solace_logo_disconnected);

        btnMissedVisits = (ImageButton) findViewById(R.id.btnMissedVisits);
        btnMissedVisits.setBackgroundResource(cache.missedFound ? R.drawable.missed_call : R.drawable.received_call);
        btnMissedVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFragment(7);
            }
        });

        ImageButton btnSecurityStatus = (ImageButton) findViewById(R.id.btnSecurityStatus);
        cache.security.securityStatusTopButton = btnSecurityStatus;
        cache.security.setTopResources();
        btnSecurityStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectFragment(6);
            }
        });

        btnWeather = (ImageButton) findViewById(R.id.btnWeather);
        btnWeather.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ServerConnection.getInstance().cache.weather != null)
                    ServerConnection.getInstance().cache.weather.showWeatherDialog();
            }
        });
        // Without weather settings from the controller there is nothing to show.
        if (cache.weather != null)
            cache.weather.startGetWeather();
        else
            weatherForecastButtonCondition(btnWeather);
    }

    /**
     * Fetches yahooWeatherApi from the weather service (the WeatherURL setting, by default the
     * service's own address) for a place and unit, then redraws the AC screen. Weather calls it
     * at each refresh.
     */
    public void getOutdoorTemperature(String location, YahooWeather.UNIT unit) {
        new Retrofit.Builder()
                .baseUrl(LoginActivity.saveCurrentValues.getString("WeatherURL", "https://weather-ydn-yql.media.yahoo.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(APiInterface.class)
                .getWeather(location, unit == YahooWeather.UNIT.FAHRENHEIT ? "f" : "c")
                .enqueue(new Callback<YahooWeatherResponse>() {
                    @Override
                    public void onResponse(Call<YahooWeatherResponse> call, Response<YahooWeatherResponse> response) {
                        yahooWeatherApi = response.body();
                        ServerConnection.getInstance().cache.acActivity.setAllResources();
                    }

                    @Override
                    public void onFailure(Call<YahooWeatherResponse> call, Throwable t) {
                        yahooWeatherApi = null;
                        ServerConnection.getInstance().cache.acActivity.setAllResources();
                    }
                });
    }

    /**
     * Shows the page of a tab (numbered as lastSelectedTab); 0 or a tab without a page shows the
     * first page.
     */
    public void selectFragment(int tab) {
        int page = pages.indexOf(tabFragments[Math.max(tab, 1) - 1]);
        viewPager.setCurrentItem(Math.max(page, 0));
        markTabButton(viewPager.getCurrentItem());
    }

    void markTabButton(int page) {
        for (int i = 0; i < tabButtons.length; i++) {
            tabButtons[i].setSelected(tabFragments[i] == pages.get(page));
        }
    }

    public void systemNotReadyDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.system_not_ready_dialog);
        TextView tvQuestion = (TextView) dialog.findViewById(R.id.tvQuestion);
        tvQuestion.setText("The system is armed, please disarm it first.");
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A call taken from the background service's notification is handed to the intercom.
        if (WeltaTraServices.message != null)
            sendOnCallActionFromServiceIfNotificationServiceTabbed();
        LoginActivity.stopWeltaTraService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The background service keeps the connection for calls while the app is hidden.
        startWeltaTraService(LoginActivity.localControllerIP, LoginActivity.port, LoginActivity.connectionTimeout, LoginActivity.userName, LoginActivity.password);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return onKeyDownPressed(keyCode, event);
    }

    /**
     * The 1-argument constructor keeps the visible-hint behaviour: each fragment's
     * setUserVisibleHint drives its callWhenVisible and callWhenInvisible.
     */
    class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            return pages.get(position);
        }

        @Override
        public int getCount() {
            return hideOrShowSettingTab();
        }

        /**
         * callWhenVisible reads the fragment's views, so the pages still being added are committed
         * before the visible hint is given.
         */
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            if (((Fragment) object).getView() == null)
                finishUpdate(container);
            super.setPrimaryItem(container, position, object);
        }
    }
}
