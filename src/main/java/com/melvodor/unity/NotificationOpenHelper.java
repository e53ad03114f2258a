/*
 * Static accessors that Unity calls to learn whether the app was opened from a remote or local
 * notification, and with what data. A key that was never written reads as false or "". clear
 * resets all three keys, so later reads report no notification launch until the activity stores
 * new values.
 */
package com.melvodor.unity;

import android.app.Activity;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

/**
 * Reads and resets the launch flags that MelvodorUnityActivity saves. Every call needs
 * UnityPlayer.currentActivity to be set.
 */
public class NotificationOpenHelper
{
    public static boolean applicationIsStartedFromRemoteNotification() {
        return getPrefBoolean( "startFromRemoteNotification" );
    }
    public static boolean applicationIsStartedFromLocalNotification() {
        return getPrefBoolean( "startFromLocalNotification" );
    }
    public static String getNotificationData() {
        String res = getPrefString("notificationData");
        // Maps a null or empty stored value to "", so callers never receive null.
        if (res == null || res.equals("")) {
            return "";
        }
        return res;
    }
    public static void clear() {
        setPrefBoolean( "startFromRemoteNotification", false );
        setPrefBoolean( "startFromLocalNotification", false );
        // Stores "" rather than removing the key. getNotificationData treats "" as no data.
        setPrefString("notificationData", "");
    }

    // Settings access
    private static boolean getPrefBoolean(String key) {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("com.melvodor.unity", Activity.MODE_PRIVATE);
        return pref.getBoolean(key, false);
    }
    private static void setPrefBoolean(String key, boolean flag) {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("com.melvodor.unity", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(key, flag);
        editor.commit();
    }
    /**
     * Public, unlike the other accessors, so callers can read any key in the same preference file,
     * with "" as the default.
     */
    public static String getPrefString(String key) {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("com.melvodor.unity", Activity.MODE_PRIVATE);
        return pref.getString(key, "");
    }
    private static void setPrefString(String key, String val) {
        SharedPreferences pref = UnityPlayer.currentActivity.getSharedPreferences("com.melvodor.unity", Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, val);
        editor.commit();
    }
};
