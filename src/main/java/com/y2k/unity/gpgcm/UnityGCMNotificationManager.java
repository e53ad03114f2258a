/*
 * Posts and cancels status-bar notifications for push messages. showNotification builds a
 * NotificationCompat notification whose tap opens the activity set in the intent, carrying the
 * message JSON as an extra. It posts the notification under the tag "remote" with a fresh id from
 * UnityGCMUtil. clearNotification cancels one notification under that tag, while
 * clearAllNotifications cancels all of this app's notifications; both go through the
 * NotificationManager of UnityPlayer.currentActivity.
 */
package com.y2k.unity.gpgcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.melvodor.unity.MelvodorUnityActivity;
import com.unity3d.player.UnityPlayer;

/**
 * 通知バーに通知を送る
 *
 */
public class UnityGCMNotificationManager {

	public static void clearAllNotifications() {
		Log.d(TAG, "clearAllNotifications");
		// The context comes from UnityPlayer.currentActivity, so this needs a live Unity activity.
		NotificationManager nm = getNotificationManager(UnityPlayer.currentActivity);
		nm.cancelAll();
	}

	public static void clearNotification(int id) {
		Log.d(TAG, "clearNotification");
		NotificationManager nm = getNotificationManager(UnityPlayer.currentActivity);
		// The tag must be "remote" to match the one used in notify; the same id under another tag
		// would not match.
		nm.cancel("remote", id);
	}

	public static void showNotification(
			Context context,
			String title,
			String message,
			String ticker,
			String sound,
			String data) {
		Log.d(TAG, "show notification");

		/*
		 * 通知をタップした時にunityのActivityが起動するように設定。
		 */
		Intent contentIntent = new Intent(context, MelvodorUnityActivity.class);
		// These extras let the launched activity recognise a launch from a notification and read
		// the JSON payload.
		contentIntent.putExtra("startfrom", "remote");
		contentIntent.putExtra("notificationData", data);
		// Each notification gets a new id, so new ones stack instead of replacing earlier ones. The
		// id is also the request code, so each notification keeps its own PendingIntent and data.
		int notification_id = UnityGCMUtil.generateNotificationId(context);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notification_id, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		/*
		 * 通知バーに通知
		 */
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context.getApplicationContext());

		mBuilder.setContentIntent(pendingIntent);
		mBuilder.setTicker(ticker);
		mBuilder.setContentText(message);
		mBuilder.setContentTitle(title);
		mBuilder.setWhen(System.currentTimeMillis());
		// Auto-cancel removes the notification once the user taps it.
		mBuilder.setAutoCancel(true);
		Resources res = context.getResources();
		String icon = UnityGCMUtil.getNotificationIcon(context);

		// getIdentifier returns 0 when this package has no drawable with that name; 0 is no valid
		// small icon, so "notification_icon" is used then.
		int iconId = res.getIdentifier(icon, "drawable", context.getPackageName());
		mBuilder.setSmallIcon(iconId != 0 ? iconId : res.getIdentifier("notification_icon", "drawable", context.getPackageName()));

		if (TextUtils.isEmpty(sound)) {
			Log.d(TAG, "play default sound");
			/**
			 * 全部デフォルトの設定にする
			 */
			mBuilder.setDefaults(
					Notification.DEFAULT_ALL);
		} else {
			Log.d(TAG, "play custom sound");
			mBuilder.setSound(
					Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound));
			mBuilder.setDefaults(
					/**
					 * サウンドのカスタマイズをしたいので
					 * デフォルト以外は切る
					 */
					(Notification.DEFAULT_LIGHTS |
							Notification.DEFAULT_VIBRATE));
		}

		NotificationManager nm = getNotificationManager(context);

		// The id here is the same value used as the PendingIntent request code above.
		nm.notify("remote", notification_id, mBuilder.build());
	}

	private static NotificationManager getNotificationManager(Context context) {
		return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	private static final String TAG = UnityGCMNotificationManager.class.getSimpleName();
}
