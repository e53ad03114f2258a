/*
 * A short-lived activity that starts the LINE login flow as soon as it is created and forwards the
 * result to Unity. It depends on LineLoginPlugin.Init having set the static channelId. Results go
 * through a fresh LineLoginPlugin, whose static GameObject name lets any instance reach the same
 * Unity target.
 */
package com.melvodor.miura.lineloginplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

public class LineLoginActivity extends Activity {

	private static final int REQUEST_CODE = 1;


	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		LoginApp();
	}

	public void LoginApp() {
		try {
			Intent loginIntent = LineLoginApi.getLoginIntent(this, LineLoginPlugin.channelId);
			startActivityForResult(loginIntent, REQUEST_CODE);

		} catch (Exception e) {
			// A failure to build or start the login intent is only logged, and Unity is sent no
			// message.
			Log.e("ERROR", e.toString());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LineLoginPlugin lineLoginManager = new LineLoginPlugin();

		switch (requestCode) {
		case REQUEST_CODE:
			LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
			switch (result.getResponseCode()) {
			case SUCCESS:
				// The user id and access token are sent ahead of LoginSuccess so Unity has both
				// before it handles success.
				lineLoginManager.SetUserId(result.getLineProfile().getUserId().toString());
				lineLoginManager.SetToken(result.getLineCredential().getAccessToken().getAccessToken());
				lineLoginManager.LoginSuccess();
				break;
			case CANCEL:
				lineLoginManager.LoginCancel();
				break;
			default:
				lineLoginManager.LoginFailed();
				break;
			}
			// Closes this activity once the login result is handled, returning to the Unity
			// activity.
			finish();
			break;
		default:
			Log.e("ERROR", "Unsupported Request");
			lineLoginManager.LoginFailed();
			break;
		}
	}
}
