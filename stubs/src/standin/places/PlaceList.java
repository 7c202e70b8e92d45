// The one list of places the stand-ins share: the Places Autocomplete stand-in suggests them as
// "city, country", and the weather stand-ins (the YWeatherGetter4a library and the weather service)
// answer for them. No weather service can be reached here, so each place holds its weather too.
package standin.places;

public class PlaceList {

    // In Celsius: city, country, condition code, temperature, text, wind (km/h), visibility (km),
    // humidity (%), then five forecast days from today of code, high, low.
    public static final String[][] PLACES = {
            {"Cairo", "Egypt", "32", "25", "Sunny", "10", "16", "40", "32", "31", "21", "30", "30", "20", "28", "29", "19", "11", "24", "17", "32", "30", "20"},
            {"Cairns QLD", "Australia", "4", "29", "Thunderstorms", "15", "10", "85", "4", "31", "24", "11", "30", "23", "30", "31", "24", "32", "32", "23", "4", "30", "24"},
            {"Casablanca", "Morocco", "34", "21", "Fair", "18", "10", "70", "34", "23", "15", "30", "22", "14", "32", "24", "15", "34", "23", "16", "28", "22", "15"},
            {"Alexandria", "Egypt", "30", "24", "Partly Cloudy", "20", "12", "60", "30", "26", "19", "32", "27", "19", "32", "27", "20", "30", "26", "19", "34", "25", "18"},
            {"Giza", "Egypt", "32", "26", "Sunny", "9", "16", "38", "32", "32", "21", "32", "31", "20", "36", "35", "22", "32", "31", "21", "30", "30", "20"},
            {"Amman", "Jordan", "34", "19", "Fair", "14", "16", "45", "34", "22", "11", "32", "23", "12", "30", "21", "11", "11", "17", "9", "34", "20", "10"},
            {"Dubai", "United Arab Emirates", "36", "35", "Hot", "12", "10", "55", "36", "38", "29", "32", "37", "28", "36", "39", "30", "32", "38", "29", "32", "37", "28"},
            {"London", "UK", "26", "9", "Cloudy", "20", "10", "80", "11", "10", "6", "26", "11", "7", "12", "9", "5", "30", "12", "6", "11", "10", "4"},
            {"Paris", "France", "28", "12", "Mostly Cloudy", "15", "10", "75", "28", "14", "7", "11", "13", "8", "30", "15", "7", "32", "16", "6", "26", "14", "8"},
            {"Berlin", "Germany", "20", "6", "Foggy", "8", "2", "90", "20", "8", "2", "26", "9", "3", "28", "10", "4", "11", "9", "5", "30", "11", "3"},
            {"Oslo", "Norway", "16", "-3", "Snow", "15", "5", "85", "16", "-2", "-8", "14", "-1", "-6", "26", "0", "-5", "32", "1", "-4", "16", "-3", "-9"}};

    /** The place of a name as the Places stand-in gives it: the city before any comma, in any case; null when unknown. */
    public static String[] find(String name) {
        String city = String.valueOf(name).split(",")[0].trim();
        for (String[] place : PLACES)
            if (place[0].equalsIgnoreCase(city))
                return place;
        return null;
    }

    /** A Celsius value of the list in the unit asked. */
    public static int degrees(String celsius, boolean fahrenheit) {
        int c = Integer.parseInt(celsius);
        return fahrenheit ? Math.round(c * 9 / 5f + 32) : c;
    }
}
