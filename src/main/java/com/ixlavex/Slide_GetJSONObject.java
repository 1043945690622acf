package com.ixlavex;

import android.os.Build;

import com.ixlavex.Slider.Slide_JSONParser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class which gets JSONObject from web.
 */
public class Slide_GetJSONObject {

	public static JSONObject getJSONObject(String url) throws IOException, JSONException{
		
		JSONObject jsonObject;
		
		//Call getJSONObject() method of JSONParser based on SDK version
		Slide_JSONParser jsonParser = new Slide_JSONParser();
		// API levels 9 and up use HttpURLConnection; level 8 and below fall back to HttpClient.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
			jsonObject = jsonParser.getJSONHttpURLConnection(url);
		else
			jsonObject = jsonParser.getJSONHttpClient(url);
		
		return jsonObject;
	}
}
