/*
 * Sends one POST to a single URL off the UI thread. The constructor parses the URL and keeps the
 * body, and doInBackground wraps that body in a fixed JSON envelope, posts it, and logs the
 * response code and text. The task result is always null, so callers get nothing back.
 */
package com.weltaTra.Connection;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class that posts a request to an API.
 */
public class CallAPI extends AsyncTask<String, String, String> {

    private HttpURLConnection urlConnection;
    private URL url;
    private OutputStream out = null;
    private String data;


    /**
     * Utility class to call API.
     * @param urlString of the service
     * @param data body of request.
     */
    public CallAPI(String urlString, String data){
        try {
            // If parsing fails, url stays null and the later openConnection throws, which
            // doInBackground catches and logs.
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            Log.d("ServerConnection", "dataToRequestOnLoad() --> MalformedURLException exception: "+e.getMessage());
        }
        this.data = data;
    }

    @Override
    protected String doInBackground(String... args) {

        try {

            // data is inserted verbatim as the value of "data", so it must already be valid JSON;
            // for example, data {"a":1} yields a body whose data field is that object.
            String postData = "{\n"+
                    " \"channel\": \"rpi.CHANNEL_ID\",\n"+
                    " \"name\": \"CoreRequest\",\n"+
                    " \"data\": "+ data+"\n"+
                    "}";

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0");
            urlConnection.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            urlConnection.setRequestProperty("Accept", "application/json");
            // Add post data
            urlConnection.setDoOutput(true);
            // The body is encoded as UTF-8 to match the Content-Type header.
            DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
            wr.write(postData.getBytes("UTF-8"));
            wr.flush();
            wr.close();

            // getResponseCode sends the request and waits for the status; an error status makes
            // getInputStream below throw, so control reaches the catch with no body logged.
            int responseCode = urlConnection.getResponseCode();
            Log.d("ServerConnection", "\nSending 'POST' request to URL : " + url);
            Log.d("ServerConnection", "Post Data : " + postData);
            Log.d("ServerConnection", "Response Code : " + responseCode);

            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            StringBuffer response = new StringBuffer();
            String inputLine = "";
            while ((inputLine = rd.readLine()) != null) {
                response.append(inputLine);
            }
            rd.close();
            Log.d("ServerConnection", response.toString());
        }catch( Exception e) {
            System.out.println(e.getMessage());
            Log.d("ServerConnection", "dataToRequestOnLoad() --> doInBackground exception: "+e.getMessage());
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return null;
    }
}
