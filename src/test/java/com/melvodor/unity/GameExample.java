package com.melvodor.unity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.melvodor.batteryoverseer.BatteryOverseer;
import com.y2k.unity.gpgcm.UnityGCMRegister;
import com.y2k.unity.iab.v3.IaBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Unity isn't here, so this does the game's part. Android launches the main activity from
 * a push notification; the game then calls the plug-ins as its scripts would, and every line that
 * reached the game is printed. Run: mvn -q test -Dtest=GameExample
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	@Test
	@SuppressWarnings("unchecked")
	public void play() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
				.putExtra("startfrom", "remote").putExtra("notificationData", "{\"event\":\"campaign\"}");
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Robolectric.buildActivity(main, launch).setup();
		System.out.println("launched " + main.getSimpleName()
				+ ", from a remote notification: " + NotificationOpenHelper.applicationIsStartedFromRemoteNotification()
				+ ", data: " + NotificationOpenHelper.getNotificationData());

		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 72).putExtra(BatteryManager.EXTRA_SCALE, 100));
		System.out.println("battery: " + BatteryOverseer.BatteryLevel() + " of " + BatteryOverseer.BatteryScale());

		Game.installPlayServices();
		UnityGCMRegister.register("123456789", "OnRegistered");
		for (int i = 0; i < 100 && Game.messages().isEmpty(); i++) {
			Thread.sleep(50);
		}

		IaBilling.Init("IABInterface", false).GetSkuDetails("gold_pack,silver_pack");

		for (String message : Game.messages()) {
			System.out.println("to the game: " + message);
		}
	}
}
