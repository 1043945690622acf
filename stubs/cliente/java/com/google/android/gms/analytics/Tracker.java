/*
 * Stand-in for the Tracker of Google Analytics (play-services-analytics), not a rebuild of it:
 * it keeps the screen name and logs each hit instead of sending it.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Log.v("Analytics", trackingId + " " + screenName + " " + params);
	}
}
