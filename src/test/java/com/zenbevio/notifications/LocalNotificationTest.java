/*
 * Tests local notifications scheduled through NotificationController. Each test schedules an
 * alarm, fires it with the shadow alarm manager, and checks where its data went. With a receiver
 * registered and the game in front, the data reaches the game as a callback. Otherwise a
 * notification is posted under the local tag with the given id, and tapping it opens the main
 * activity. Utilities settings are checked for their defaults and their read-back.
 */
package com.zenbevio.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvodor.unity.Game;
import com.melvodor.unity.MelvodorUnityActivity;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
	private Activity game;
	private ShadowAlarmManager alarms;
	private ShadowNotificationManager notifications;
	private final NotificationController controller = new NotificationController();

	@Before
	public void startGame() {
		game = Game.start(new Intent());
		alarms = shadowOf((AlarmManager) game.getSystemService(Context.ALARM_SERVICE));
		notifications = shadowOf((NotificationManager) game.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Fires the one scheduled alarm, as the alarm manager does when it is due. */
	private void fire() {
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling the main looper delivers the broadcast that the fired alarm sends before the test
		// looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void inFrontTheNotificationGoesToTheRegisteredReceiver() throws Exception {
		long now = System.currentTimeMillis();
		// The arguments are delay in seconds, title, message, ticker, extra JSON, id, sound and
		// icon name. A delay of 60 must put the trigger a minute ahead, within a second either
		// way, on the wall clock with no wakeup.
		controller.ScheduleNotification(60, "Title", "Message", "Ticker", "{\"stage\":3}", 7, "bell", "notification_icon");
		long due = alarms.peekNextScheduledAlarm().triggerAtTime - now;
		assertTrue(due >= 59000 && due <= 61000);
		assertEquals(AlarmManager.RTC, alarms.peekNextScheduledAlarm().type);

		controller.RegisterLocalNotificationReceiver(true, "Local", "OnLocal");
		Game.inFront(true);
		fire();
		String message = Game.messages().get(0);
		assertTrue(message.startsWith("Local.OnLocal("));
		// The callback's JSON merges the given extra data with message, title, ticker and sound
		// fields.
		JSONObject json = new JSONObject(message.substring("Local.OnLocal(".length(), message.length() - 1));
		assertEquals(3, json.getInt("stage"));
		assertEquals("Message", json.getString("message"));
		assertEquals("Title", json.getString("title"));
		assertEquals("Ticker", json.getString("ticker"));
		assertEquals("bell", json.getString("sound"));
		assertEquals(0, notifications.size());
	}

	@Test
	public void otherwiseANotificationOpensTheSchedulingActivity() throws Exception {
		controller.RegisterLocalNotificationReceiver(false, "Local", "OnLocal");
		Game.inFront(true);
		// With the receiver turned off, even in front the alarm becomes notification 9. Data that
		// isn't JSON still yields notificationData JSON carrying the title.
		controller.ScheduleNotification(5, "Title", "Message", "Ticker", "not json", 9, null);
		fire();
		assertEquals(0, Game.messages().size());
		Notification shown = notifications.getNotification("local", 9);
		assertEquals("Message", shown.extras.getString(Notification.EXTRA_TEXT));
		// With no icon name given, the notification is expected to use notification_icon.
		assertEquals(game.getResources().getIdentifier("notification_icon", "drawable", game.getPackageName()), shown.icon);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MelvodorUnityActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("local", tap.getStringExtra("startfrom"));
		assertEquals("Title", new JSONObject(tap.getStringExtra("notificationData")).getString("title"));

		controller.RegisterLocalNotificationReceiver(true, "Local", "OnLocal");
		Game.inFront(false);
		// A receiver turned on but the game behind also gives a notification. An empty icon name
		// falls back to the same icon.
		controller.ScheduleNotification(5, "Title", "Behind", "Ticker", "", 10, null, "");
		fire();
		assertEquals(0, Game.messages().size());
		assertEquals(shown.icon, notifications.getNotification("local", 10).icon);

		assertTrue(controller.ClearAllReceivedNotifications());
		assertEquals(0, notifications.size());
	}

	@Test
	public void turnedOffOrDiscardedNothingShows() {
		controller.ScheduleNotification(5, "Title", "Message", "Ticker", "", 11, null);
		// Discarding by id must cancel the pending alarm, leaving none scheduled.
		assertTrue(controller.DiscardScheduledNotification(11));
		assertNull(alarms.peekNextScheduledAlarm());

		controller.ScheduleNotification(5, "Title", "Message", "Ticker", "", 12, null);
		controller.LocalNotificationSetting(false);
		// With local notifications switched off and no current activity, firing the alarm must
		// show nothing and send nothing.
		UnityPlayer.currentActivity = null;
		fire();
		assertEquals(0, notifications.size());
		assertEquals(0, Game.messages().size());
	}

	@Test
	public void settingsReadBackWithTheirDefaults() {
		// Defaults before any set: the proxy main activity name, push and vibration on, sound off,
		// and an empty title and sound file.
		assertEquals("com.unity3d.player.UnityPlayerProxyActivity", Utilities.GetMainActivitySetting());
		assertTrue(Utilities.GetPushNotificationSetting());
		assertEquals("", Utilities.GetNotificationTitleSetting());
		assertFalse(Utilities.GetNotificationSoundSetting());
		assertEquals("", Utilities.GetSoundFileSetting());
		assertTrue(Utilities.GetVibrationSetting());

		Utilities.SetMainActivitySetting("com.example.Main");
		Utilities.SetNotificationTitleSetting("Title");
		Utilities.SetNotificationSoundSetting(true);
		Utilities.SetSoundFileSetting("bell");
		Utilities.SetVibrationSetting(false);
		assertEquals("com.example.Main", Utilities.GetMainActivitySetting());
		assertEquals("Title", Utilities.GetNotificationTitleSetting());
		assertTrue(Utilities.GetNotificationSoundSetting());
		assertEquals("bell", Utilities.GetSoundFileSetting());
		assertFalse(Utilities.GetVibrationSetting());
		// Settings persist in the ConfigLocalNotification preferences; the title key is checked
		// here.
		assertEquals("Title", game.getSharedPreferences("ConfigLocalNotification", Context.MODE_PRIVATE).getString("NotificationTitleSetting", null));
	}
}
