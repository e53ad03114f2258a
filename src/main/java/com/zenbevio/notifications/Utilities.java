/*
 * Keeps the plugin's settings in one private SharedPreferences file and holds the key names shared
 * by the scheduler and the receiver. Most getters and setters reach that file through
 * UnityPlayer.currentActivity: with no current activity a setter writes nothing and a getter
 * returns its built-in default. Only GetPushNotificationSetting(Context) takes its context from
 * the caller, which lets the broadcast receiver read the on/off flag outside Unity.
 * IsApplicationOnForeground decides between in-app and system delivery.
 */
package com.zenbevio.notifications;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

import java.util.List;

public class Utilities {
	/**
	 * Keys within the preferences file named by CONFIG_LOCAL_NOTIFICATION.
	 */
	public static final String PROPERTY_MAIN_ACTIVITY = "MainActivity";
	public static final String PROPERTY_PUSH_SETTING = "LocalNotificationSetting";
	public static final String PROPERTY_NOTIFICATION_TITLE = "NotificationTitleSetting";
	public static final String PROPERTY_SOUND_SETTING = "NotificationSoundSetting";
	public static final String PROPERTY_SOUND_FILE_SETTING = "SoundFileSetting";
	public static final String PROPERTY_VIBRATION_SETTING = "NotificationVibrationSetting";
	public static final String PROPERTY_IN_APP_NOTIFICATION_ENABLED = "NotificationInAppNotificationEnabled";
	public static final String PROPERTY_IN_APP_NOTIFICATION_RECEIVER_GAME_OBJECT = "NotificationInAppNotificationTargetGameObject";
	public static final String PROPERTY_IN_APP_NOTIFICATION_RECEIVER_METHOD = "NotificationInAppNotificationTargetReceiverMethod";

	public static final String CONFIG_LOCAL_NOTIFICATION = "ConfigLocalNotification";
	/**
	 * Extra keys of the alarm intent; ScheduleNotification writes them and AlarmReceiver reads
	 * them back, so both sides must use the same constant.
	 */
	public static final String NOTIFICATION_TITLE = "NotificationTitle";
	public static final String NOTIFICATION_SUB_TITLE = "NotificationSubTitle";
	public static final String NOTIFICATION_TICKER_TEXT = "NotificationTickerText";
	public static final String USER_INFO = "UserInfo";

	public static final String NOTIFICATION_SOUND_NAME = "NotificationSoundName";
	public static final String NOTIFICATION_CURRENT_ACTIVITY = "NotificationCurrentActivity";
	public static final String NOTIFICATION_ICON = "NotificationIcon";
	public static final String NOTIFICATION_ID = "NotificationId";
	
	public static final String DEBUG_TAG = "LOCAL NOTIFICATIONS LOG";
	
    private static SharedPreferences GetSharedPreference() {
    	SharedPreferences configSharedPreference = null;
		// Returns null instead of failing when Unity has no current activity; every caller of this
		// overload checks for that.
		Activity context = UnityPlayer.currentActivity;
		
		if (context != null) {
			// MODE_PRIVATE limits the file to this app; both overloads open the same file, so a
			// value written through one is seen by the other.
			configSharedPreference = context.getSharedPreferences(CONFIG_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
		}
		
		return configSharedPreference;
    }
	
	private static SharedPreferences GetSharedPreference(Context context) {
    	SharedPreferences configSharedPreference = null;
		
		if (context != null) {
			configSharedPreference = context.getSharedPreferences(CONFIG_LOCAL_NOTIFICATION, Context.MODE_PRIVATE);
		}
		
		return configSharedPreference;
    }
	
	public static void SetMainActivitySetting(String value) {
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			editor.putString(PROPERTY_MAIN_ACTIVITY, value);
			// commit writes synchronously, so the value is stored before this method returns.
			editor.commit();
		}
	}
	
	public static String GetMainActivitySetting() {
		// Returned when nothing was stored or no activity exists.
		String name = "com.unity3d.player.UnityPlayerProxyActivity";
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			name = configSharedPreference.getString(PROPERTY_MAIN_ACTIVITY, name);
		}
		
		return name;
	}
	
	public static void SetPushNotificationSetting(boolean val) {
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			editor.putBoolean(PROPERTY_PUSH_SETTING, val);
			editor.commit();
		}
	}
	
	public static boolean GetPushNotificationSetting() {
		// Defaults to true, so notifications are on until turned off; the Context overload below
		// uses the same default.
		boolean val = true;
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			val = configSharedPreference.getBoolean(PROPERTY_PUSH_SETTING, val);
		}
		
		return val;
	}

	/**
	 * Same setting, read through a given Context, so it holds without a current activity.
	 */
	public static boolean GetPushNotificationSetting(Context context) {
		// Used by AlarmReceiver with the broadcast's context; unlike the overload above it does
		// not depend on a Unity activity being alive.
		return GetSharedPreference(context).getBoolean(PROPERTY_PUSH_SETTING, true);
	}

	public static void SetNotificationTitleSetting(String val) {
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			editor.putString(PROPERTY_NOTIFICATION_TITLE, val);
			editor.commit();
		}
	}
	
	public static String GetNotificationTitleSetting() {
		String val = "";
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			val = configSharedPreference.getString(PROPERTY_NOTIFICATION_TITLE, val);
		}
		
		return val;
	}

	public static void SetNotificationSoundSetting(boolean val) {
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			editor.putBoolean(PROPERTY_SOUND_SETTING, val);
			editor.commit();
		}
	}
	
	public static boolean GetNotificationSoundSetting() {
		// The sound setting defaults to false, while vibration below defaults to true.
		boolean val = false;
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			val = configSharedPreference.getBoolean(PROPERTY_SOUND_SETTING, val);
		}
		
		return val;
	}
	
	public static void SetSoundFileSetting(String val) {
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			editor.putString(PROPERTY_SOUND_FILE_SETTING, val);
			editor.commit();
		}
	}
	
	public static String GetSoundFileSetting() {
		String val = "";
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			val = configSharedPreference.getString(PROPERTY_SOUND_FILE_SETTING, val);
		}
		
		return val;
	}
	
	public static void SetVibrationSetting(boolean val) {
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			editor.putBoolean(PROPERTY_VIBRATION_SETTING, val);
			editor.commit();
		}
	}
	
	public static boolean GetVibrationSetting() {
		boolean val = true;
		SharedPreferences configSharedPreference = GetSharedPreference();
		
		if (configSharedPreference != null) {
			val = configSharedPreference.getBoolean(PROPERTY_VIBRATION_SETTING, val);
		}
		
		return val;
	}

	public static void SetInAppNotificationSetting(boolean inAppNotificationEnabled, String receiverGameObject, String receiverMethod) {
		SharedPreferences configSharedPreference = GetSharedPreference();

		if (configSharedPreference != null) {
			SharedPreferences.Editor editor = configSharedPreference.edit();
			// All three values go into one commit, so the enabled flag and its target are stored
			// together.
			editor.putBoolean(PROPERTY_IN_APP_NOTIFICATION_ENABLED, inAppNotificationEnabled);
			editor.putString(PROPERTY_IN_APP_NOTIFICATION_RECEIVER_GAME_OBJECT, receiverGameObject);
			editor.putString(PROPERTY_IN_APP_NOTIFICATION_RECEIVER_METHOD, receiverMethod);
			editor.commit();
		}
	}

	public static boolean GetInAppNotificationEnabled() {
		SharedPreferences configSharedPreference = GetSharedPreference();
		// False when no activity exists or nothing was registered, which sends AlarmReceiver down
		// the system-notification path.
		return configSharedPreference != null && configSharedPreference.getBoolean(PROPERTY_IN_APP_NOTIFICATION_ENABLED, false);
	}

	public static String GetInAppNotificationReceiverGameObject() {
		SharedPreferences configSharedPreference = GetSharedPreference();
		// Null when unregistered; the receiver calls this and the method getter only after the
		// enabled flag reads true.
		return configSharedPreference != null ? configSharedPreference.getString(PROPERTY_IN_APP_NOTIFICATION_RECEIVER_GAME_OBJECT, null) : null;
	}

	public static String GetInAppNotificationReceiverMethod() {
		SharedPreferences configSharedPreference = GetSharedPreference();
		return configSharedPreference != null ? configSharedPreference.getString(PROPERTY_IN_APP_NOTIFICATION_RECEIVER_METHOD, null) : null;
	}

	public static boolean IsApplicationOnForeground(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);

		// While the keyguard restricts input, as on a locked screen, the app counts as background
		// even if its activity is on top, so the alarm is shown as a system notification.
		if (keyguardManager.inKeyguardRestrictedInputMode()) {
			return false;
		}

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Since Android 5 the task list holds only the caller's own tasks, so the app counts as
		// foreground exactly when this package's process has the foreground importance.
		List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();

		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// The process name must equal the package name exactly, so only the app's main process
			// counts; e.g. a process named "<package>:remote" never matches.
			if (process.processName.equals(context.getPackageName())
					&& process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}

		return false;
	}
}
