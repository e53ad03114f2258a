package com.y2k.unity.gpgcm;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * gcm sdkからメッセージを受けとるBroadcastReceiver
 *
 */
public class UnityGCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Points the received GCM intent at the intent service in this package, so its extras
		// arrive unchanged in onHandleIntent.
		ComponentName comp = new ComponentName(context.getPackageName(), UnityGCMIntentService.class.getName());

		// Start the service, keeping the device awake while it is launching.
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
