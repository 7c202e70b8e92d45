package com.weltaTra.Model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the part of the Yahoo Weather reply the app reads: the current temperature.
 */
public class YahooWeatherResponse {

    @SerializedName("current_observation")
    private CurrentObservation currentObservation;

    public CurrentObservation getCurrentObservation() {
        return currentObservation;
    }

    public static class CurrentObservation {
        @SerializedName("condition")
        private Condition condition;

        public Condition getCondition() {
            return condition;
        }
    }

    public static class Condition {
        @SerializedName("temperature")
        private int temperature;

        public int getTemperature() {
            return temperature;
        }
    }
}
