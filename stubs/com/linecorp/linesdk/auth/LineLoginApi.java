package com.linecorp.linesdk.auth;

import android.content.Context;
import android.content.Intent;

import com.linecorp.linesdk.LineAccessToken;
import com.linecorp.linesdk.LineApiResponseCode;
import com.linecorp.linesdk.LineCredential;
import com.linecorp.linesdk.LineProfile;

/**
 * Stand-in for the LINE SDK's login; LINE's login screen is not rebuilt. Its result intent carries
 * "responseCode" (a LineApiResponseCode name), "userId" and "accessToken"; a successful login keeps
 * the channel's token on the device, in the "com.linecorp.linesdk" preferences.
 */
public class LineLoginApi {
	private static Context context;
	private static String channelId;

	public static Intent getLoginIntent(Context context, String channelId) {
		LineLoginApi.context = context.getApplicationContext();
		LineLoginApi.channelId = channelId;
		return new Intent("jp.naver.line.android.intent.action.LINE_LOGIN");
	}

	public static LineLoginResult getLoginResultFromIntent(Intent data) {
		String code = data == null ? null : data.getStringExtra("responseCode");
		if (code == null) {
			return new LineLoginResult(LineApiResponseCode.INTERNAL_ERROR, null, null);
		}
		LineApiResponseCode responseCode = LineApiResponseCode.valueOf(code);
		if (responseCode != LineApiResponseCode.SUCCESS) {
			return new LineLoginResult(responseCode, null, null);
		}
		String token = data.getStringExtra("accessToken");
		context.getSharedPreferences("com.linecorp.linesdk", Context.MODE_PRIVATE).edit().putString(channelId, token).commit();
		return new LineLoginResult(responseCode, new LineProfile(data.getStringExtra("userId")),
				new LineCredential(new LineAccessToken(token)));
	}
}
