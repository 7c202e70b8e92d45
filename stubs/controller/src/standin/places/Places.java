// Stand-in for Google's Places Autocomplete web service, which the weather settings call to
// suggest places and which can't be had here. A small HTTP server on 127.0.0.1 that answers
// /maps/api/place/autocomplete/json?input=... from its own place list, the places whose name holds
// the typed text, in the service's JSON shape: {"predictions":[{"description", ...}], "status"}.
// Its server hosts the weather service stand-in (WeatherService) too.
package standin.places;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Places implements HttpHandler {

    public static final int PORT = 9444;
    // what the app's PlacesURL setting is pointed at; the app adds "json?input=..."
    public static final String URL = "http://127.0.0.1:" + PORT + "/maps/api/place/autocomplete/";

    final HttpServer server;

    public static Places start() throws IOException {
        return new Places();
    }

    Places() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/maps/api/place/autocomplete/json", this);
        server.createContext("/forecastrss", new WeatherService());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String input = parameter(exchange, "input").toLowerCase(Locale.ROOT);
        JsonArray predictions = new JsonArray();
        for (int i = 0; i < PlaceList.PLACES.length; i++)
            if (!input.isEmpty() && (PlaceList.PLACES[i][0] + ", " + PlaceList.PLACES[i][1]).toLowerCase(Locale.ROOT).contains(input)) {
                JsonObject place = new JsonObject();
                place.addProperty("description", PlaceList.PLACES[i][0] + ", " + PlaceList.PLACES[i][1]);
                place.addProperty("place_id", "standin-" + i);
                predictions.add(place);
            }
        JsonObject reply = new JsonObject();
        reply.add("predictions", predictions);
        reply.addProperty("status", predictions.size() > 0 ? "OK" : "ZERO_RESULTS");
        reply(exchange, reply);
    }

    // a query parameter of the request, decoded; "" when missing
    static String parameter(HttpExchange exchange, String name) throws IOException {
        String value = "";
        for (String parameter : String.valueOf(exchange.getRequestURI().getRawQuery()).split("&"))
            if (parameter.startsWith(name + "="))
                value = URLDecoder.decode(parameter.substring(name.length() + 1), "UTF-8");
        return value;
    }

    static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
