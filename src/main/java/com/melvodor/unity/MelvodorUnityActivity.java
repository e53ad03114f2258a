/*
 * Unity's main activity subclass. It copies the launch intent's "startfrom" and "notificationData"
 * extras into shared preferences, both at creation and on every later intent. It also passes each
 * activity result to the in-app billing singleton. The remaining overrides only log around their
 * super calls.
 */
package com.melvodor.unity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerNativeActivity;
import com.y2k.unity.iab.v3.IaBilling;

/**
 * Persists how the app was launched into the "com.melvodor.unity" preferences, where
 * NotificationOpenHelper reads it back.
 */
public class MelvodorUnityActivity extends UnityPlayerNativeActivity {

  /**
   * Handles the intent that created the activity. "remote" and "local" each set their own flag
   * true and the other false. Any other value, or no value, leaves both stored flags as they were.
   */
  protected void onCreate(Bundle savedInstanceState) {
    Log.d("MelvodorUnity", "<!-- onCreate Start");
    super.onCreate(savedInstanceState);
    Log.d("NOTIFICATION", "<!-- onCreate Start");
    Bundle extras = getIntent().getExtras();
    if (extras != null) {
        Log.d("NOTIFICATION","Getting extra");
        String startfrom = extras.getString("startfrom");
        if (startfrom != null) {
            Log.d("NOTIFICATION","Got extra: " + startfrom);
            if (startfrom.equals("remote")) {
                Log.d("NOTIFICATION","Setting remote true");
                // The flags are always written as a pair, so a reader never sees both true after
                // one of these branches.
                SetPrefBoolean( "startFromRemoteNotification", true );
                SetPrefBoolean( "startFromLocalNotification", false );
            } else if (startfrom.equals("local")) {
                Log.d("NOTIFICATION","Setting local true");
                SetPrefBoolean( "startFromRemoteNotification", false );
                SetPrefBoolean( "startFromLocalNotification", true );
            }
        }
        String notificationData = extras.getString("notificationData");
        if (notificationData != null) {
            Log.d("NOTIFICATION","Got extra notificationData: " + notificationData);
            // notificationData is overwritten only when the extra is present. A launch without it
            // keeps whatever earlier value is stored.
            SetPrefString("notificationData", notificationData);
        }
    }
    Log.d("NOTIFICATION", "onCreate Over -->");
    {
        try
        {
            // Forces the AsyncTask class to load and initialise on this main thread. Any failure
            // is swallowed so startup continues.
            Class.forName("android.os.AsyncTask");
        }
        catch(Throwable ignore){}
    }

    Log.d("MelvodorUnity", "onCreate Over -->");
  }

  @Override
  public void onResume() {
    Log.d("MelvodorUnity", "<!-- onResume Start");
    super.onResume();
    Log.d("MelvodorUnity", "onResume Over -->");
  }

  @Override
  protected void onNewIntent(Intent intent) {
    Log.d("MelvodorUnity", "<!-- onNewIntent Start");
    super.onNewIntent(intent);
    Log.d("NOTIFICATION", "<!-- onNewIntent Start");
    Bundle extras = intent.getExtras();
    if (extras != null) {
        Log.d("MelvodorUnity","Getting extra");
        String startfrom = extras.getString("startfrom");
        if (startfrom != null) {
            Log.d("MelvodorUnity","Got extra: " + startfrom);
            if (startfrom.equals("remote")) {
                Log.d("MelvodorUnity","Setting remote true");
                SetPrefBoolean( "startFromRemoteNotification", true );
                SetPrefBoolean( "startFromLocalNotification", false );
            } else if (startfrom.equals("local")) {
                Log.d("MelvodorUnity","Setting local true");
                SetPrefBoolean( "startFromRemoteNotification", false );
                SetPrefBoolean( "startFromLocalNotification", true );
            }
        }
        String notificationData = extras.getString("notificationData");
        if (notificationData != null) {
            Log.d("MelvodorUnity","Got extra notificationData: " + notificationData);
            SetPrefString("notificationData", notificationData);
        }
    }
    Log.d("NOTIFICATION", "onNewIntent Over -->");
    Log.d("MelvodorUnity", "onNewIntent Over -->");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      Log.d("MelvodorUnity", "<!-- onActivityResult Start");
      super.onActivityResult(requestCode, resultCode, data);

      // Every result is passed to the billing singleton after super, whatever its request code.
      IaBilling.GetInstance().HandlePurchaseResult(requestCode, resultCode, data);
      Log.d("MelvodorUnity", "onActivityResult Over -->");
  }

  /**
   * commit writes synchronously, so the value is stored before this method returns and before
   * NotificationOpenHelper can read it. Each call opens its own editor.
   */
  private void SetPrefBoolean(String key, boolean flag) {
      SharedPreferences pref = getSharedPreferences("com.melvodor.unity", Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putBoolean(key, flag);
      editor.commit();
  }
  /**
   * Same synchronous single-key write as SetPrefBoolean, for string values.
   */
  private void SetPrefString(String key, String val) {
      SharedPreferences pref = getSharedPreferences("com.melvodor.unity", Activity.MODE_PRIVATE);
      SharedPreferences.Editor editor = pref.edit();
      editor.putString(key, val);
      editor.commit();
  }
};
