/*
 * Shared helpers for the GCM classes: SharedPreferences access, app metadata, Play services
 * checks, foreground detection and messages to Unity. Most helpers that take a Context fall back
 * to the application context of UnityPlayer.currentActivity when given null.
 * getApplicationPreferences opens one private preferences file named after UnityPlayerActivity.
 * That file holds the notification switch, icon name and last notification id, plus the
 * registration data UnityGCMRegister writes. Messages to Unity go to one game object,
 * "GCMReceiver" by default, which setUnityReceiverName can change.
 */
package com.y2k.unity.gpgcm;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.List;

/**
 * Unity連携用のユーティリティ。
 * Unityのcurrent-activityからContextを取得し、設定の保存やUnityへのメッセージ送信を行う。
 */
public class UnityGCMUtil {

	private static final String TAG = "UnityGCMUtil";

	public static void setNotificationEnabled(boolean enabled){
		// Passing null makes getApplicationPreferences fall back to the Unity context.
		setNotificationEnabledInternal(null, enabled);
	}

	/**
	 * Notification(通知バー)を利用するのかしないのかを設定する。
	 * デフォルトはtrue、trueの設定にサーバーが上手く通知メッセージを送り、
	 * デバイスが上手くメッセージを受け取ったら通知バーに出される。
	 */
	public static void setNotificationEnabledInternal(Context context, boolean enabled) {
		SharedPreferences prefs = getApplicationPreferences(context);
		// With no Unity activity there is no context and no preferences, so the setting is not
		// stored.
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_NTF_ENB, enabled);
			editor.commit();
		}
	}

	public static boolean getNotificationEnabled(){
		return getNotificationEnabledInternal(null);
	}
	/**
	 * notificationの利用設定を返す。
	 * 利用若しくは未設定の場合はtrueを、非利用設定の場合はfalseを返す
	 */
	public static boolean getNotificationEnabledInternal(Context context) {
		boolean flg = true;
		SharedPreferences prefs = getApplicationPreferences(context);
		// Missing preferences read as disabled. An unset key reads as enabled and is stored as
		// true on that first read.
		if (prefs == null) {
			flg = false;
		} else if (!prefs.contains(PREF_NTF_ENB)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(PREF_NTF_ENB, true);
			editor.commit();
		} else {
			flg = prefs.getBoolean(PREF_NTF_ENB, true);
		}
		return flg;
	}

	/**
	 * gcmからのコールバックを受け取るゲームオブジェクトの名前を設定する
	 */
	public static void setUnityReceiverName(String receiverName) {
		// Affects every later sendMessage call; an empty name makes sendMessage drop all messages.
		_receiverName = receiverName;
	}

	/**
	 * テーマアイコンをセットする。
	 * 値を渡さない場合は 'notification_icon'
	 */
	public static void setNotificationIcon(String iconName) {
		Context context = getUnityContext();
		SharedPreferences prefs = getApplicationPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREF_ICON_NAME, iconName);
		editor.commit();
	}

	public static String getNotificationIcon(Context context) {
		SharedPreferences prefs = getApplicationPreferences(context);
		String icon = "notification_icon";
		// The stored name is not checked here; showNotification falls back to "notification_icon"
		// when no drawable has that name.
		if (prefs.contains(PREF_ICON_NAME))
			icon = prefs.getString(PREF_ICON_NAME, "notification_icon");
		return icon;
	}

	/**
	 * player-activityのpreferenceを取得
	 */
	public static SharedPreferences getApplicationPreferences(Context context) {
		if (context == null)
			context = getUnityContext();
		// Null only when neither the argument nor the Unity activity supplies a context.
		return context == null ? null : context.getSharedPreferences
				(
						UnityPlayerActivity.class.getSimpleName(),
						Context.MODE_PRIVATE);
	}

	/**
	 * このアプリケーションのタイトルを取得
	 */
	public static String getApplicationTitle(Context context) {
		if (context == null)
			context = getUnityContext();
		// The label is read through its resource id from ApplicationInfo.
		return context == null ? "" :
				context.getString(context.getApplicationInfo().labelRes);
	}

	/**
	 * AndroidManifest.xmlから現在のバージョンを取得する。
	 */
	public static int getCurrentAppVersion(Context context) {
		if (context == null)
			context = getUnityContext();
		// -1 stands for the case where no context is available.
		if (context == null)
			return -1;
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// This looks up the app's own package name; a failure is turned into an unchecked
			// exception.
			throw new RuntimeException("do not find package-name! : " + e);
		}
	}

	/**
	 * Google Play Serviceが利用可能かどうかチェックする
	 */
	public static boolean getGooglePlayServiceEnabled(Context context) {
		if (context == null)
			context = getUnityContext();

		GoogleApiAvailability playService = GoogleApiAvailability.getInstance();
		int resultCode;
		try {
			// Any exception from the check is treated as SERVICE_INVALID, so the method returns
			// false instead of throwing.
			resultCode = playService.isGooglePlayServicesAvailable(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			resultCode = ConnectionResult.SERVICE_INVALID;
		}
		if (resultCode == ConnectionResult.SUCCESS) {
			return true;
		} else {
			// The resolvable versus unsupported distinction is only logged; both paths return
			// false.
			if (playService.isUserResolvableError(resultCode))
				Log.i(TAG, "user recoverable error in Google-Play-Service.");
			else
				Log.i(TAG, "device is not supported Google-Play-Service.");
		}
		return false;
	}

	/**
	 * GooglePlayServiceのアップデートを促す。
	 */
	@SuppressWarnings("deprecation")
	public static void checkGooglePlayServiceUpdate(final String unityCallbackName) {
		Context context = getUnityContext();
		GoogleApiAvailability playService = GoogleApiAvailability.getInstance();
		int resultCode;
		try {
			resultCode = playService.isGooglePlayServicesAvailable(context);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			resultCode = ConnectionResult.SERVICE_INVALID;
		}
		// Every branch answers Unity with an empty string; in the resolvable case, the answer
		// comes only after the error dialog is dismissed.
		if (resultCode == ConnectionResult.SUCCESS) {
			sendMessage(unityCallbackName, "");

		} else {
			if (playService.isUserResolvableError(resultCode)) {
				Log.i(TAG, "user recoverable error in Google-Play-Service.");
				final int userRecoverableErrorCode = resultCode;
				/*
				 * エラー通知とダイアログを表示させる。
				 * ダイアログが閉じられたらUnityへ通知する。
				 */
				playService.showErrorNotification(context, userRecoverableErrorCode);
				// The dialog is created and shown on the UI thread, because this method can be
				// called from another thread.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						GoogleApiAvailability playService = GoogleApiAvailability.getInstance();
						Dialog dialog = playService.getErrorDialog(
								UnityPlayer.currentActivity,
								userRecoverableErrorCode,
								0);
						dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								sendMessage(unityCallbackName, "");
							}
						});
						dialog.show();
					}
				});
			} else {
				Log.i(TAG, "device is not supported Google-Play-Service.");
				sendMessage(unityCallbackName, "");
			}
		}
	}

	/**
	 * このアプリケーションがバックグラウンドにあるかどうか
	 */
	@SuppressWarnings("deprecation")
	public static boolean isApplicationSentToBackground(Context context) {
		KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		boolean sendToBackground;

		if (km.inKeyguardRestrictedInputMode()) {
			/*
			 * 画面ロックがかかっている時は必ずバックグランドである。
			 */
			sendToBackground = true;

		} else {
			/*
			 * 自アプリのプロセスが最前面でなければバックグラウンドとみなす。
			 */
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Since Android 5 the task list holds only the caller's own tasks, so this app's process
			// is checked instead: it counts as background unless it has the foreground importance.
			List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo process : processInfo) {
				// Only the process whose name equals the package is checked. Example:
				// IMPORTANCE_FOREGROUND lets the loop continue and end with false; any other
				// importance returns true at once.
				if (process.processName.equals(context.getPackageName())
						&& process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
					return true;
			}
			// Also reached when the app's process is not in the list, which counts as foreground.
			sendToBackground = false;
		}

		return sendToBackground;
	}

	public static Context getUnityContext() {
		// Returns the application context rather than the activity; null before Unity has a
		// current activity.
		return UnityPlayer.currentActivity == null ? null :
				UnityPlayer.currentActivity.getApplicationContext();
	}

	/**
	 * Unity側にメッセージを送る
	 *
	 * @param method
	 *            呼び出したいハンドラー名
	 * @param message
	 *            メッセージ内容
	 */
	public static void sendMessage(String method, String message) {
		// With an empty receiver name the message is dropped with only a log line.
		if (TextUtils.isEmpty(_receiverName)) {
			Log.d(TAG, "Receiver name is empty!");

		} else {
			try {
				if (TextUtils.isEmpty(message)) {
					UnityPlayer.UnitySendMessage(_receiverName, method, "");

				} else {
					// UnitySendMessage is native; a link error, such as when the Unity native
					// library is not loaded, is logged and swallowed.
					UnityPlayer.UnitySendMessage(_receiverName, method, message);
				}
			} catch (UnsatisfiedLinkError e) {
				Log.d(TAG, "Receiver or Method is not found.");
			}
		}
	}

	public static void showToast(final String message){
		// The Toast is shown on the UI thread through runOnUiThread, so any thread can call this.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(UnityPlayer.currentActivity, message, Toast.LENGTH_SHORT).show();
			}
		});

	}

	public static int generateNotificationId(Context context) {
		SharedPreferences prefs = getApplicationPreferences(context);
		// The counter is persisted, so ids keep rising across restarts. The first call returns 1;
		// a stored 41 returns and stores 42.
		int id = prefs.getInt(PREF_LAST_ID, 0) + 1;
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(PREF_LAST_ID, id);
		editor.commit();
		return id;
	}

	/**
	 * Default game object name used until setUnityReceiverName replaces it.
	 */
	private static String _receiverName = "GCMReceiver";
	private static final String PREF_NTF_ENB = "j_pref_ntf_enb";
	private static final String PREF_LAST_ID = "j_pref_last_id";
	private static final String PREF_ICON_NAME = "j_pref_icon_name";
}
