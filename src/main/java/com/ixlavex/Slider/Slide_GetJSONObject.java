/*
 * Fetches a URL and returns its JSON object through a Slide_JSONParser, picking the parser method
 * by the running Android version.
 */
package com.ixlavex.Slider;

import android.os.Build;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Slide_GetJSONObject {

    public static JSONObject getJSONObject(String URL)
            throws IOException, JSONException {

        JSONObject jsonObject = null;

        Slide_JSONParser jParser = new Slide_JSONParser();
        // Getting JSON from URL
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            // Versions above Froyo call getJSONHttpURLConnection; Froyo and older call
            // getJSONHttpClient.
            jsonObject = jParser.getJSONHttpURLConnection(URL);
        } else {
            jsonObject = jParser.getJSONHttpClient(URL);
        }
        return jsonObject;

    }

}
