/*
 * Entry points the Unity side calls to schedule, cancel and clear local notifications and to store
 * the settings AlarmReceiver reads when an alarm fires. Each alarm is a broadcast PendingIntent to
 * AlarmReceiver keyed by the notification id, so scheduling and discarding must use the same id.
 * Each method gets its context from UnityPlayer.currentActivity and skips its work when that is
 * null.
 */
package com.zenbevio.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class NotificationController {	

	public void ScheduleNotification(int seconds, String title, String subTitle, String tickerText, String userInfo, int notificationId, String soundName, String icon) {
		Activity currentActivity = UnityPlayer.currentActivity;
		
		if (currentActivity != null) {
		    // Adding seconds to the current instant gives now plus seconds × 1000 ms whatever the
		    // zone; e.g. seconds = 60 fires one minute after this call, and a negative value gives
		    // a past time, which AlarmManager fires at once.
		    Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("Asia/Tokyo"));
			calendar.add(Calendar.SECOND, seconds);
		
			Intent intent = new Intent(currentActivity, AlarmReceiver.class);
			
			intent.putExtra(Utilities.NOTIFICATION_TITLE, title);
			intent.putExtra(Utilities.NOTIFICATION_SUB_TITLE, subTitle);
			intent.putExtra(Utilities.NOTIFICATION_TICKER_TEXT, tickerText);
			intent.putExtra(Utilities.NOTIFICATION_CURRENT_ACTIVITY, currentActivity.getClass().getName());
			
			// Add extra information
			intent.putExtra(Utilities.USER_INFO, userInfo);
			intent.putExtra(Utilities.NOTIFICATION_ID, notificationId);
			intent.putExtra(Utilities.NOTIFICATION_SOUND_NAME, soundName);
			intent.putExtra(Utilities.NOTIFICATION_ICON, icon);
			
			// Request code = notificationId with FLAG_UPDATE_CURRENT: scheduling an id again
			// refreshes the extras, and set replaces the earlier alarm for that same
			// PendingIntent.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
			// RTC uses wall-clock time and does not wake a sleeping device; the alarm is delivered
			// when the device next wakes.
			alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), pendingIntent);

			Log.d(Utilities.DEBUG_TAG, "START SCHEDULE NEW NOTIFICATION");
		}
	}

	public void ScheduleNotification(int seconds, String title, String subTitle, String tickerText, String userInfo, int notificationId, String soundName) {
		// A null icon makes AlarmReceiver fall back to the "notification_icon" drawable.
		ScheduleNotification(seconds, title, subTitle, tickerText, userInfo, notificationId, soundName, null);
	}

	public boolean ClearAllReceivedNotifications() {
		Activity currentActivity = UnityPlayer.currentActivity;
		boolean canceled = false;

		if (currentActivity != null) {
			NotificationManager notificationManager = (NotificationManager) currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancelAll();
			canceled = true;
		}

		return canceled;
	}

	/**
     * Cancels a previously scheduled notification.
     */
	public boolean DiscardScheduledNotification(int notificationId) {
		Activity currentActivity = UnityPlayer.currentActivity;
		boolean canceled = false;

		if (currentActivity != null) {
			// PendingIntent matching ignores extras, so this bare intent with the same request
			// code finds the alarm scheduled under that id; true is returned whenever an activity
			// exists, whether or not such an alarm was pending.
			Intent intent = new Intent(currentActivity, AlarmReceiver.class);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(currentActivity, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) currentActivity.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			canceled = true;
		}

		return canceled;
	}
	
	/**
	 * Turn local notification on or off.
	 * Always enabled by default.
	 */
	public void LocalNotificationSetting(boolean enabled) {
		// Only stored: pending alarms still fire, and AlarmReceiver checks this flag at delivery
		// time.
		Utilities.SetPushNotificationSetting(enabled);
	}

	public void RegisterLocalNotificationReceiver(boolean inAppNotificationEnabled, String receiverGameObject, String receiverMethod) {
		// The game object and method stored here become the UnitySendMessage target AlarmReceiver
		// uses while the app is in the foreground.
		Utilities.SetInAppNotificationSetting(inAppNotificationEnabled, receiverGameObject, receiverMethod);
	}
}
