package com.weltaTra.Global;

import com.weltaTra.Model.RemoteLoginResponse;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface APiInterface {
    /**
     * Retrofit resolves a path with a leading slash from the host root, so any path in the base
     * URL is ignored. The map is sent as the JSON body.
     */
    @Headers("Content-Type: application/json")
    @POST("/api/auth/login")
    Call<RemoteLoginResponse> login(@Body Map<String, String> data);
}
