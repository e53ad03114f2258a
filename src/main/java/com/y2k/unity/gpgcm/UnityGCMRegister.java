/*
 * Registers the device with GCM and reports the registration id to a named Unity callback.
 * register first answers with an empty string when the sender id is empty or Play services are
 * unavailable. Otherwise it reuses the id saved in SharedPreferences, unless the app version or
 * sender id changed since it was saved, in which case it registers on a background AsyncTask. The
 * id, sender id and version code are written together after a successful registration and removed
 * together after unregistration; needUpdateRegistration compares against these saved values.
 */
package com.y2k.unity.gpgcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * GCM サーバーへデバイス情報を登録する。
 *
 */

public class UnityGCMRegister {

	/**
	 * 初期化。
	 *
	 * @param senderIds unityにて設定した送信先id
	 * @param unityCallbackName
	 *            結果を受け取るunity側のコールバック名。
	 */
	public static void register(String senderIds, String unityCallbackName) {
		// Each early exit still calls the Unity callback with an empty string, so the Unity side
		// gets an answer here too.
		if (TextUtils.isEmpty(senderIds)) {
			Log.w(TAG, "sender id is null or empty.");
			UnityGCMUtil.sendMessage(unityCallbackName, "");
			return;
		}

		if (!UnityGCMUtil.getGooglePlayServiceEnabled(UnityGCMUtil.getUnityContext())) {
			UnityGCMUtil.sendMessage(unityCallbackName, "");
			return;
		}

		String old = getRegistrationId();
		// Example: saved version 3 and current version 4 means re-register. The same version and
		// sender with a saved id sends the saved id back without a network call.
		if (needUpdateRegistration(senderIds) || TextUtils.isEmpty(old)) {
			registerInBackground(senderIds, unityCallbackName);
		} else {
			/**
			 * 既に登録済みのregistrationIdを返す
			 */
			UnityGCMUtil.sendMessage(unityCallbackName, old);
		}
	}

	/**
	 * GCMサーバーへの登録を解除する。
	 */
	public static void unregister(String unityCallbackName) {
		unregisterInBackground(unityCallbackName);
	}

	/** gcmへの登録を行う　*/
	private static void registerInBackground(final String senderId, final String unityCallbackName) {
		// The AsyncTask is built and executed on the UI thread; the blocking GCM call itself runs
		// in doInBackground, off that thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Object, Object, String>() {
					@Override
					protected String doInBackground(Object... arg0) {
						String msg;
						String regId = "";
						try {
							regId = getGcmInstance().register(senderId);

							msg = "Device restered to gcm. id = " + regId;
							setRegistrationId(senderId, regId);

						} catch (IOException ex) {
							msg = "ERROR: " + ex.getMessage();
						}

						// On IOException regId stays "", so Unity receives an empty string for a
						// failure and the saved data is left unchanged.
						UnityGCMUtil.sendMessage(unityCallbackName, regId);
						Log.d(TAG, msg);
						return msg;
					}
				}.execute(null, null, null);
			}
		});
	}

	/** gcmへの登録を解除する */
	private static void unregisterInBackground(final String unityCallbackName) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				new AsyncTask<Object, Object, String>() {
					@Override
					protected String doInBackground(Object... params) {
						String msg;
						try {
							getGcmInstance().unregister();

							msg = "Device unregistered from gcm.";
							// On success Unity gets an empty string; on failure it gets the text
							// starting with "Error: ". Here a non-empty value therefore means
							// failure, the reverse of register.
							UnityGCMUtil.sendMessage(unityCallbackName, "");
							clearRegistrationData();

						} catch (IOException ex) {
							msg = "Error: " + ex.getMessage();
							UnityGCMUtil.sendMessage(unityCallbackName, msg);
						}
						Log.d(TAG, msg);
						return msg;
					}
				}.execute(null, null, null);
			}
		});
	}

	/** GoogleCloudMessagingのインスタンスを返す */
	private static GoogleCloudMessaging getGcmInstance() {
		// Created once from the application context and reused for register and unregister.
		if (_gcmInstance == null) {
			_gcmInstance = GoogleCloudMessaging.getInstance(UnityGCMUtil.getUnityContext());
		}
		return _gcmInstance;
	}

	/**
	 * レジストレーションIDを取得する。
	 * 取得出来ない場合は空文字を返す
	 */
	public static String getRegistrationId() {
		return UnityGCMUtil.getApplicationPreferences(UnityGCMUtil.getUnityContext()).getString(PREF_REG_ID, "");
	}

	/**
	 * 登録が必要か必要でないかを判別する。
	 * アプリのバージョンや送信先idが変わった時にtrueを返す
	 */
	private static boolean needUpdateRegistration(String senderId) {
		boolean needUpdate = true;
		Context context = UnityGCMUtil.getUnityContext();
		SharedPreferences prefs = UnityGCMUtil.getApplicationPreferences(context);
		// A key that was never saved does not force an update by itself; on first run, the
		// empty-id check in register triggers registration.
		if (prefs.contains(PREF_APP_VER) &&
				prefs.getInt(PREF_APP_VER, Integer.MIN_VALUE) != UnityGCMUtil.getCurrentAppVersion(context)) {
			Log.d(TAG, "need updating, because Version had Changed.");

		} else if (prefs.contains(PREF_SENDER_ID) &&
				!prefs.getString(PREF_SENDER_ID, "").equals(senderId)) {
			Log.d(TAG, "need updating, because register to Different sender. prev = " +
					prefs.getString(PREF_SENDER_ID, "") + ", current = " + senderId);

		} else {
			needUpdate = false;
		}

		return needUpdate;
	}

	/**
	 * 登録情報(レジストレーションID、送信先id、アプリのバージョン)を保存する
	 */
	private static void setRegistrationId(String senderId, String registrationId) {
		Context context = UnityGCMUtil.getUnityContext();
		SharedPreferences prefs = UnityGCMUtil.getApplicationPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_REG_ID, registrationId);
		editor.putString(PREF_SENDER_ID, senderId);
		editor.putInt(PREF_APP_VER, UnityGCMUtil.getCurrentAppVersion(context));
		// commit writes synchronously, so the data is stored before the background task sends
		// anything further.
		editor.commit();
	}

	/** unregisterした時に登録情報を破棄する */
	private static void clearRegistrationData() {
		Context context = UnityGCMUtil.getUnityContext();
		SharedPreferences prefs = UnityGCMUtil.getApplicationPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(PREF_APP_VER);
		editor.remove(PREF_REG_ID);
		editor.remove(PREF_SENDER_ID);
		editor.commit();
	}

	private static GoogleCloudMessaging _gcmInstance = null;
	private static final String TAG = UnityGCMRegister.class.getSimpleName();
	private static final String PREF_REG_ID = "j_pref_reg_id";
	private static final String PREF_APP_VER = "j_app_ver";
	private static final String PREF_SENDER_ID = "j_pref_sender";
}
