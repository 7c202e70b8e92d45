/*
 * Gson fills these classes from the remote login reply by reflection on the annotated private
 * fields, and they have no setters. Callers read the token with getAccessToken, then walk
 * getUser().getDevices() to each device's serial and unit name.
 */
package com.weltaTra.Model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson model of the remote login reply: the access token and the user's controllers.
 */
public class RemoteLoginResponse {

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("user")
    private User user;

    public String getAccessToken() {
        return accessToken;
    }

    public User getUser() {
        return user;
    }

    public static class User {

        /**
         * Gson leaves this list null, not empty, when the reply has no "devices" key, so callers
         * must check it before iterating.
         */
        @SerializedName("devices")
        private List<DevicesItem> devices;

        public List<DevicesItem> getDevices() {
            return devices;
        }

        public static class DevicesItem {

            @SerializedName("serial")
            private String serial;

            @SerializedName("unit")
            private Unit unit;

            public String getSerial() {
                return serial;
            }

            public Unit getUnit() {
                return unit;
            }
        }
    }

    /**
     * Unit is nested in the outer class rather than in DevicesItem, yet it is the type of
     * DevicesItem.unit. Gson binds it by field type, so its place affects only the Java name.
     */
    public static class Unit {

        @SerializedName("name")
        private String name;

        public String getName() {
            return name;
        }
    }
}
