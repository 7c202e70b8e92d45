// Stand-in for the Yahoo weather service (https://weather-ydn-yql.media.yahoo.com/), which the app
// asks for the outdoor temperature of the controller's weather place and which can't be had here.
// Hosted by the Places stand-in's server on 127.0.0.1, it answers
// /forecastrss?location=...&format=json&u=c|f from the shared place list (PlaceList), in the unit
// asked, in the service's JSON shape: {"location":{"city","country"},
// "current_observation":{"condition":{"text","code","temperature"}}}; an unknown place gets empty ones.
package standin.places;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

public class WeatherService implements HttpHandler {

    // what the app's WeatherURL setting is pointed at; the app adds "forecastrss?..."
    public static final String URL = "http://127.0.0.1:" + Places.PORT + "/";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String[] place = PlaceList.find(Places.parameter(exchange, "location"));
        JsonObject location = new JsonObject(), observation = new JsonObject(), reply = new JsonObject();
        if (place != null) {
            location.addProperty("city", place[0]);
            location.addProperty("country", place[1]);
            JsonObject condition = new JsonObject();
            condition.addProperty("text", place[4]);
            condition.addProperty("code", Integer.parseInt(place[2]));
            // the service's unit is Fahrenheit unless Celsius is asked
            condition.addProperty("temperature", PlaceList.degrees(place[3], !Places.parameter(exchange, "u").equalsIgnoreCase("c")));
            observation.add("condition", condition);
        }
        reply.add("location", location);
        reply.add("current_observation", observation);
        Places.reply(exchange, reply);
    }
}
