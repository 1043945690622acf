/*
 * Stand-in for the Twitter sign-in service (Twitter Kit for Android), not a rebuild of it:
 * only the members Login1 calls. A failed sign-in.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

	public TwitterException(String message) {
		super(message);
	}
}
