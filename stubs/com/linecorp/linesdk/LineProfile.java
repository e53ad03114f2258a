package com.linecorp.linesdk;

/**
 * Stand-in for the LINE SDK's user profile.
 */
public class LineProfile {
	private final String userId;

	public LineProfile(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}
}
