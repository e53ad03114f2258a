package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Stand-in for Play services' availability check (the served one can't answer under the host used
 * here): it looks for the Play services package on the device and tells the user what to do.
 */
public class GoogleApiAvailability {
	private static final String PACKAGE = "com.google.android.gms";
	private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return INSTANCE;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		try {
			// Checks only that the package is installed and enabled; Play services also checks its
			// version and signature.
			boolean enabled = context.getPackageManager().getApplicationInfo(PACKAGE, 0).enabled;
			return enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
	}

	public boolean isUserResolvableError(int errorCode) {
		// Play services also counts an outdated or invalid service as resolvable.
		return errorCode == ConnectionResult.SERVICE_MISSING || errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	@SuppressWarnings("deprecation")
	public void showErrorNotification(Context context, int errorCode) {
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_warning)
				.setContentTitle(title(errorCode))
				.setContentText(text(errorCode))
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(PACKAGE, errorCode, notification);
	}

	/**
	 * Always gives a dialog; Play services gives null for errors the user can't resolve.
	 */
	public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode) {
		return new AlertDialog.Builder(activity)
				.setTitle(title(errorCode))
				.setMessage(text(errorCode))
				.setPositiveButton(errorCode == ConnectionResult.SERVICE_MISSING ? "Install" : "Enable",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								activity.startActivityForResult(new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://details?id=" + PACKAGE)), requestCode);
							}
						})
				.create();
	}

	private static String title(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING ? "Get Google Play services" : "Enable Google Play services";
	}

	private static String text(int errorCode) {
		return errorCode == ConnectionResult.SERVICE_MISSING
				? "This app needs Google Play services, which your phone lacks."
				: "This app won't work unless you enable Google Play services.";
	}
}
