package com.weltaTra.Global;

import com.weltaTra.Model.RemoteLoginResponse;
import com.weltaTra.Model.YahooWeatherResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APiInterface {
    /**
     * Retrofit resolves a path with a leading slash from the host root, so any path in the base
     * URL is ignored. The map is sent as the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/auth/login")
    Call<RemoteLoginResponse> login(@Body Map<String, String> data);

    /**
     * The weather service's report for a place, in the unit "c" or "f". The path is relative, so
     * it follows the base URL's.
     */
    @GET("forecastrss?format=json")
    Call<YahooWeatherResponse> getWeather(@Query("location") String location, @Query("u") String unit);
}
