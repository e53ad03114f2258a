/*
 * Bridges Unity to a sign-in activity. Init keeps the target GameObject name in a static field,
 * Signin opens GoogleSigninActivity on the UI thread, and the static OnLoginComplete reports the
 * outcome back through UnitySendMessage, so Init must have run before any result arrives.
 */
package com.melvodor.miura.googlesigninplugin;

import android.app.Activity;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

public class GoogleSigninPlugin {
	public void Init(String gameObjectName_)
	{
		gameObjectName = gameObjectName_;
	}

	public void Signin() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(activity, GoogleSigninActivity.class);
				activity.startActivity(intent);
			}
		});
	}

	/**
	 * On success the user id and display name are sent before OnLoginSuccess, so Unity already
	 * holds both when its success handler runs.
	 */
	public static void OnLoginComplete(boolean isSuccess, String userId, String displayName)
	{
		if(isSuccess)
		{
			UnityPlayer.UnitySendMessage(gameObjectName, "SetUserId", userId);
			UnityPlayer.UnitySendMessage(gameObjectName, "SetDisplayName", displayName);
			UnityPlayer.UnitySendMessage(gameObjectName, "OnLoginSuccess", "");
		}
		else
		{
			UnityPlayer.UnitySendMessage(gameObjectName, "OnLoginFailed", "");
		}
	}

	private static String gameObjectName;
}
