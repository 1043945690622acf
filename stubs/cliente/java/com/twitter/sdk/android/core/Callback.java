/*
 * Stand-in for the Twitter sign-in service (Twitter Kit for Android), not a rebuild of it:
 * only the members Login1 calls. The answer of a sign-in.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

	public abstract void success(Result<T> result);

	public abstract void failure(TwitterException exception);
}
