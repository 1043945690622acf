package com.ixlavex;

import com.ixlavex.Slider.Slide_JSONParser;

import org.json.JSONObject;

/**
 * Lee un objeto JSON de una dirección web.
 */
public class Json {

	// null si falla
	public static JSONObject getJson(String url) {
		try {
			return new Slide_JSONParser().getJSONHttpURLConnection(url);
		} catch (Exception e) {
			return null;
		}
	}
}
