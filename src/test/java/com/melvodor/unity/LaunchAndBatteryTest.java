/*
 * Checks state that the main activity hands to static helpers. NotificationOpenHelper reports the
 * launch source and data from the startfrom and notificationData extras, on create and on each new
 * intent, until clear resets them. BatteryOverseer reports level and scale from the sticky battery
 * broadcast.
 */
package com.melvodor.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import com.melvodor.batteryoverseer.BatteryOverseer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchAndBatteryTest {
	@Test
	public void launchFromANotificationIsReportedUntilCleared() {
		ActivityController<MelvodorUnityActivity> game = Robolectric.buildActivity(MelvodorUnityActivity.class,
				new Intent().putExtra("startfrom", "remote").putExtra("notificationData", "{\"id\":1}")).setup();
		assertTrue(NotificationOpenHelper.applicationIsStartedFromRemoteNotification());
		assertFalse(NotificationOpenHelper.applicationIsStartedFromLocalNotification());
		assertEquals("{\"id\":1}", NotificationOpenHelper.getNotificationData());

		// newIntent replays a later launch on the same activity. A local launch must clear the
		// remote flag and replace the data.
		game.newIntent(new Intent().putExtra("startfrom", "local").putExtra("notificationData", "{\"id\":2}"));
		assertFalse(NotificationOpenHelper.applicationIsStartedFromRemoteNotification());
		assertTrue(NotificationOpenHelper.applicationIsStartedFromLocalNotification());
		assertEquals("{\"id\":2}", NotificationOpenHelper.getNotificationData());

		// Another source changes neither flag.
		game.newIntent(new Intent().putExtra("startfrom", "icon"));
		assertTrue(NotificationOpenHelper.applicationIsStartedFromLocalNotification());

		NotificationOpenHelper.clear();
		// After clear, both flags are false and the data is the empty string rather than null.
		assertFalse(NotificationOpenHelper.applicationIsStartedFromRemoteNotification());
		assertFalse(NotificationOpenHelper.applicationIsStartedFromLocalNotification());
		assertEquals("", NotificationOpenHelper.getNotificationData());
	}

	@Test
	public void batteryLevelAndScaleComeFromTheBatteryBroadcast() {
		Game.start(new Intent());
		// Being sticky, the broadcast reaches receivers already registered and any registered
		// later. Level 45 of scale 100 must come back unchanged.
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
		assertEquals(45, BatteryOverseer.BatteryLevel());
		assertEquals(100, BatteryOverseer.BatteryScale());
	}
}
