package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for the Unity engine's UnityPlayerActivity; the plug-ins use only its simple name, which
 * names their preferences file.
 */
public class UnityPlayerActivity extends Activity {
}
