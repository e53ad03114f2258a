/*
 * Unity-facing bridge for LINE login. Init stores the GameObject name and channel id in statics
 * and builds the API client. LoginApp opens LineLoginActivity on the UI thread, and that activity
 * reads channelId and calls the Set and Login methods here, each of which forwards one
 * UnitySendMessage to the stored GameObject. LogoutApp logs out and drops the client.
 */
package com.melvodor.miura.lineloginplugin;

import android.app.Activity;
import android.content.Intent;

import com.linecorp.linesdk.api.LineApiClient;
import com.linecorp.linesdk.api.LineApiClientBuilder;
import com.unity3d.player.UnityPlayer;

public class LineLoginPlugin {
	public void Init(String gameObjectName_, String channelId_)
	{
		gameObjectName = gameObjectName_;
		channelId = channelId_;
		Activity activity = UnityPlayer.currentActivity;

		LineApiClientBuilder apiClientBuilder = new LineApiClientBuilder(activity.getApplicationContext(), channelId);

		lineApiClient = apiClientBuilder.build();
	}

	public void LoginApp() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(activity, LineLoginActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	public void LogoutApp(){
		// The null check makes a repeated call, or one made before Init, do nothing.
		if(lineApiClient != null){
			lineApiClient.logout();
			lineApiClient = null;
		}
	}

	public void SetUserId(String userId)
	{
		UnityPlayer.UnitySendMessage(gameObjectName, "SetUserId", userId);
	}

	public void SetToken(String token)
	{
		UnityPlayer.UnitySendMessage(gameObjectName, "SetToken", token);
	}

	public void LoginSuccess()
	{
		UnityPlayer.UnitySendMessage(gameObjectName, "LoginSuccess", "");
	}

	public void LoginFailed()
	{
		UnityPlayer.UnitySendMessage(gameObjectName, "LoginFailed", "");
	}

	public void LoginCancel()
	{
		// A cancel reaches Unity as the same LoginFailed message, so Unity sees no separate cancel
		// event.
		UnityPlayer.UnitySendMessage(gameObjectName, "LoginFailed", "");
	}

	/**
	 * Static so that instances created by LineLoginActivity message the GameObject named in Init.
	 */
	private static String gameObjectName;

	public static String channelId;



	public static LineApiClient lineApiClient;


}
