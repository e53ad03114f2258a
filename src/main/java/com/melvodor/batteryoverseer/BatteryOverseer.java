/*
 * Reads the device's battery charge for Unity code from the sticky battery-changed broadcast,
 * reached through the current Unity activity's application context. Each method fetches the
 * broadcast again. Level divided by scale gives the fraction, so level 45 with scale 100 is 45
 * percent, and either value is -1 when its extra is absent.
 */
package com.melvodor.batteryoverseer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryOverseer {
	public static int BatteryLevel() {
		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// A null receiver registers nothing and returns only the last sticky battery intent.
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
	}

	public static int BatteryScale() {
		Activity activity = UnityPlayer.currentActivity;
		Context context = activity.getApplicationContext();

		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = context.registerReceiver(null, ifilter);
		return batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE,-1);
	}
}
