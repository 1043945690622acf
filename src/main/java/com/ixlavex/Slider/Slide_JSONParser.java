package com.ixlavex.Slider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a JSON object from a web address (HTTP GET).
 */
public class Slide_JSONParser {

    public JSONObject getJSONHttpURLConnection(String url) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("GET");

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder json = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                json.append(line).append("\n");
            }
            reader.close();

            return new JSONObject(json.toString());
        } finally {
            connection.disconnect();
        }
    }

    // Only taken below API 9. The HttpClient is no longer part of the platform, so the same GET serves.
    public JSONObject getJSONHttpClient(String url) throws IOException, JSONException {
        return getJSONHttpURLConnection(url);
    }

}
