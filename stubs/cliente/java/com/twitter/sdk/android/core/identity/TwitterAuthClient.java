/*
 * Stand-in for the Twitter sign-in service (Twitter Kit for Android), not a rebuild of it:
 * only the members Login1 calls. No browser, no network: authorize() answers at once, on the
 * calling thread, with the account in CUENTA (a fixed demo account without a picture). A test
 * may put another account there, or null to make the sign-in fail.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {

	public static TwitterSession CUENTA = new TwitterSession("Usuario Twitter", null);

	public void authorize(Activity activity, Callback<TwitterSession> callback) {
		TwitterSession cuenta = CUENTA;
		if (cuenta == null) {
			callback.failure(new TwitterException("Sign-in cancelled"));
		} else {
			callback.success(new Result<TwitterSession>(cuenta));
		}
	}
}
