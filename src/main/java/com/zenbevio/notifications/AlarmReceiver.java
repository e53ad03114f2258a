/*
 * Handles the broadcast that a scheduled alarm delivers. onReceive checks the stored on/off flag
 * and merges the title, subtitle, ticker and sound extras into the user-info JSON. It then passes
 * the JSON text to a Unity game object when in-app delivery is registered and the app is in the
 * foreground; otherwise sendNotification posts a system notification. Every value read here comes
 * from the extras that NotificationController.ScheduleNotification puts in the alarm intent, so
 * both sides must use the same Utilities key names.
 */
package com.zenbevio.notifications;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
    public void onReceive(Context context, Intent intent) {
    	// Read through the receiver's own context with a default of true, so delivery works with
    	// no Unity activity alive and before the flag was ever saved.
    	boolean settingNotification = Utilities.GetPushNotificationSetting(context);

    	if (settingNotification) {
    		Bundle bundle = intent.getExtras();
    		// userInfo is null or empty when the caller passed none; both leave json null and
    		// reach the fallback below.
    		String userInfo = bundle.getString(Utilities.USER_INFO);
			JSONObject json = null;
			if (!TextUtils.isEmpty(userInfo)) {
				try {
					json = new JSONObject(userInfo);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Fall back to an empty object when no user info is given or it cannot be parsed
			if (json == null) {
				json = new JSONObject();
			}
			try {
				// These four keys overwrite any keys of the same name in the user info; with
				// org.json a null value removes the key, so an extra that was never set leaves no
				// entry.
				json.put("message", bundle.getString(Utilities.NOTIFICATION_SUB_TITLE));
				json.put("title", bundle.getString(Utilities.NOTIFICATION_TITLE));
				json.put("ticker", bundle.getString(Utilities.NOTIFICATION_TICKER_TEXT));
				json.put("sound", bundle.getString(Utilities.NOTIFICATION_SOUND_NAME));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String jsonString = json.toString();

			// GetInAppNotificationEnabled reads preferences through the current Unity activity, so
			// with no activity it is false and the system notification is shown instead.
			if (Utilities.GetInAppNotificationEnabled() && Utilities.IsApplicationOnForeground(context)) {
				sendNotificationUnity(context, intent, jsonString);
			} else {
				sendNotification(context, intent, jsonString);
			}
    	} else {
    		Log.d(Utilities.DEBUG_TAG, "Local Notification is OFF now");
    	}
	}

	@SuppressWarnings("deprecation")
	private void sendNotificationUnity(Context context, Intent intent, String notificationData) {
		String targetGameObjectName = Utilities.GetInAppNotificationReceiverGameObject();
		String targetMethodName = Utilities.GetInAppNotificationReceiverMethod();
		// The JSON text is the message argument for the registered game object and method; no
		// system notification is posted on this path.
		UnityPlayer.UnitySendMessage(targetGameObjectName, targetMethodName, notificationData);
	}

    @SuppressWarnings("deprecation")
    private void sendNotification(Context context, Intent intent, String notificationData) {
    	Log.d(Utilities.DEBUG_TAG, "NATIVE --- PUSH NEW NOTIFICATION");
    	NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

    	Bundle bundle = intent.getExtras();

    	// The activity class name was recorded at scheduling time, so tapping the notification
    	// opens that same activity in this package.
    	ComponentName cn = new ComponentName(context, bundle.getString(Utilities.NOTIFICATION_CURRENT_ACTIVITY));

    	Intent notificationIntent = new Intent().setComponent(cn);
		notificationIntent.putExtra("notificationData", notificationData);

		notificationIntent.putExtra("startfrom", "local");

		// The notification id is the request code, so each shown notification keeps its own data.
		PendingIntent pIntent = PendingIntent.getActivity(context, bundle.getInt(Utilities.NOTIFICATION_ID), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// Get notification from builder
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext());

		notificationBuilder.setContentIntent(pIntent);
		notificationBuilder.setTicker(bundle.getString(Utilities.NOTIFICATION_TICKER_TEXT));

		notificationBuilder.setContentText(bundle.getString(Utilities.NOTIFICATION_SUB_TITLE));
		notificationBuilder.setContentTitle(bundle.getString(Utilities.NOTIFICATION_TITLE));
		notificationBuilder.setWhen(System.currentTimeMillis());

		notificationBuilder.setAutoCancel(true);

		// An absent icon extra, as from the scheduling overload without one, gives null here.
		String icon = bundle.getString(Utilities.NOTIFICATION_ICON);

		if (icon == null) {
			icon = "notification_icon";
		}

		// getIdentifier returns 0 when no drawable has that name, as for an empty name; 0 is no valid
		// small icon, so "notification_icon" is used then.
		int drawableResId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
		if (drawableResId == 0) {
			drawableResId = context.getResources().getIdentifier("notification_icon", "drawable", context.getPackageName());
		}

		notificationBuilder.setSmallIcon(drawableResId);

		// Custom sound is looked up in the raw resources
		String mAlarmSound = bundle.getString(Utilities.NOTIFICATION_SOUND_NAME);

		if (TextUtils.isEmpty(mAlarmSound)) {
			notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
		} else {
		    notificationBuilder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + mAlarmSound));
            notificationBuilder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_VIBRATE);
		}

		int notificationId = bundle.getInt(Utilities.NOTIFICATION_ID);

		// Tag "local" plus the id identify the notification, so a second alarm with the same id
		// replaces the shown one instead of adding another.
		notificationManager.notify("local", notificationId, notificationBuilder.build());
    }
}
