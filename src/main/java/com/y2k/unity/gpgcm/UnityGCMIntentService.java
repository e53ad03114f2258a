/*
 * Handles each GCM intent that UnityGCMBroadcastReceiver forwards, on the IntentService worker
 * thread. The GoogleCloudMessaging message type picks a handler. Send-error, deleted and error
 * types are passed to the Unity receiver through UnityGCMUtil.sendMessage under fixed method
 * names. Data messages go to onMessage, which turns every extra into one JSON string and then
 * hands it to Unity if the app is in the foreground, or builds a status-bar notification through
 * UnityGCMNotificationManager. The wake lock is released after the dispatch.
 */
package com.y2k.unity.gpgcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityGCMIntentService extends IntentService {

	public UnityGCMIntentService() {
		// The name given to super names the IntentService worker thread.
		super("UnityGCMIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An intent with no extras is not dispatched, but it still reaches the wake lock release
		// below.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				onSendErrorMessage();
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				onDeletedMessages(extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				onMessage(intent);
			} else if (GoogleCloudMessaging.ERROR_SERVICE_NOT_AVAILABLE.equals(messageType)) {
				// For both error types, the type string itself is the payload sent to Unity.
				onError(messageType);
			} else if (GoogleCloudMessaging.ERROR_MAIN_THREAD.equals(messageType)) {
				onError(messageType);
			} else {
				Log.w(TAG, "GCM : Unknown message. type = " + messageType);
			}
		}
		// Releases the wake lock that UnityGCMBroadcastReceiver took for this intent.
		UnityGCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * 送信したメッセージが端末でしばらく時間が経ったために削除された場合に呼ばれる。
	 * @param message
	 *      削除通知のextrasを文字列にしたもの
	 */
	protected void onDeletedMessages(String message) {
		Log.d(TAG, "onDeleteMessages");
		UnityGCMUtil.sendMessage(ON_DELETE_MESSAGES, message);
	}

	protected void onError(String error) {
		Log.d(TAG, "onError. error cause = " + error);
		UnityGCMUtil.sendMessage(ON_ERROR, error);
	}

	/**
	 * 登録済みデバイスにメッセージが送られた時(push通知時)に呼ばれる。
	 * アプリがバックグランドで動作している場合は通知バーにメッセージが表示され、
	 * フォアグランドの場合はUnityの処理に任せられる。
	 * 
	 * Intent intent	-	ex. intent.getExtras().get("message")
	 */
	protected void onMessage(Intent intent) {
		Log.d(TAG, "onMessage");
		// When notifications are switched off in preferences, data messages are dropped: neither
		// Unity nor the status bar gets them. An unset preference counts as enabled.
		if (UnityGCMUtil.getNotificationEnabledInternal(this)) {
			/*
			 * プッシュ通知のデータを、isApplicationSentToBackground の結果で
			 * 通知バーへの設定 or unity側に渡す に分ける。
			 */
			Bundle extras = intent.getExtras();
			Set<String> keys = extras.keySet();
			JSONObject json = new JSONObject();
			try {
				for (String key : keys) {
					Log.d(TAG, key + ": " + extras.get(key));
					// Each extra becomes a JSON field under the same key, so Unity and the
					// notification both receive the full server payload.
					json.put(key, extras.get(key));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				// A JSONException aborts the whole message, so nothing is sent to Unity or shown.
				return;
			}

			String messageJson = json.toString();

			if (!UnityGCMUtil.isApplicationSentToBackground(this)) {
				/*
				 * アプリがフォアグランドで動いているならUnityに
				 * 送信するだけをする。
				 */
				UnityGCMUtil.sendMessage(ON_MESSAGE, messageJson);
			} else {
				/**
				 * サーバーから送られてきたデータをもとに通知バーに通知する
				 * messageは必須なので、無い場合は通知せずに終了する。
				 */
				String message = getStringFromJson(json, "message", "");
				if (TextUtils.isEmpty(message)) {
					Log.d(TAG, "No message specified, not showing anything in Android status bar");
				} else {
					// Missing fields fall back to defaults. For example, {"message":"Hi"} gives
					// the app label as title, "Hi" as ticker and an empty sound, which
					// showNotification treats as the default sound.
					String title = getStringFromJson(json, "title", UnityGCMUtil.getApplicationTitle(this));
					String ticker = getStringFromJson(json, "ticker", message);
					String sound = getStringFromJson(json, "sound","");

					UnityGCMNotificationManager.showNotification(
							this,
							title,
							message,
							ticker,
							sound,
							messageJson);
				}
			}
		}
	}

	/**
	 * Returns the field as a string, or defaultValue when the key is absent, because the
	 * JSONException is swallowed.
	 */
	private String getStringFromJson(JSONObject json, String key, String defaultValue) {
		String ret = defaultValue;
		try {
			ret = json.getString(key);
		} catch (JSONException e) {
		} /*can be we didn't contain that key */
		return ret;
	}

	/**
	 * Same fallback pattern as getStringFromJson, for integer fields.
	 */
	private int getIntFromJson(JSONObject json, String key, int defaultValue) {
		int ret = defaultValue;
		try {
			ret = json.getInt(key);
		} catch (JSONException e) {
		} /*can be we didn't contain that key */
		return ret;
	}
	protected void onSendErrorMessage() {
		Log.d(TAG, "onSendErrorMessage");
		UnityGCMUtil.sendMessage(ON_SEND_ERROR_MESSAGE, "error");
	}

	/**
	 * The string constants below are the method names invoked on the Unity receiver object.
	 */
	private static final String TAG = UnityGCMIntentService.class.getSimpleName();
	private static final String ON_MESSAGE = "OnMessage";
	private static final String ON_DELETE_MESSAGES = "OnDeleteMessages";
	private static final String ON_ERROR = "OnError";
	private static final String ON_SEND_ERROR_MESSAGE = "OnSendErrorMessage";
}
