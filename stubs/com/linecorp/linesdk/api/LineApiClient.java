package com.linecorp.linesdk.api;

import android.content.Context;

/**
 * Stand-in for the LINE SDK's API client of one channel: logout drops that channel's kept token.
 */
public class LineApiClient {
	private final Context context;
	private final String channelId;

	LineApiClient(Context context, String channelId) {
		this.context = context;
		this.channelId = channelId;
	}

	public void logout() {
		context.getSharedPreferences("com.linecorp.linesdk", Context.MODE_PRIVATE).edit().remove(channelId).commit();
	}
}
