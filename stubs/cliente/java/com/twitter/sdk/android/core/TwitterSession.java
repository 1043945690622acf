/*
 * Stand-in for the Twitter sign-in service (Twitter Kit for Android), not a rebuild of it:
 * only the members Login1 calls. The signed-in account. getName() and getProfileImageUrl()
 * stand in for the account lookup the real service answers after the sign-in.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

	private final String name;
	private final String profileImageUrl;

	public TwitterSession(String name, String profileImageUrl) {
		this.name = name;
		this.profileImageUrl = profileImageUrl;
	}

	/** The account's display name. */
	public String getName() {
		return name;
	}

	/** Address of the account's picture; null when it has none. */
	public String getProfileImageUrl() {
		return profileImageUrl;
	}
}
