/*
 * Stand-in for the Twitter sign-in service (Twitter Kit for Android), not a rebuild of it:
 * only the members Login1 calls. The signed-in account. getName() and getProfileImageUrl()
 * stand in for the account lookup the real service answers after the sign-in.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {

	private final long userId;
	private final String userName;
	private final String name;
	private final String profileImageUrl;

	public TwitterSession(long userId, String userName, String name, String profileImageUrl) {
		this.userId = userId;
		this.userName = userName;
		this.name = name;
		this.profileImageUrl = profileImageUrl;
	}

	public long getUserId() {
		return userId;
	}

	/** The account's screen name. */
	public String getUserName() {
		return userName;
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
