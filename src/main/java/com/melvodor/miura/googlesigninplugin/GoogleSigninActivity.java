/*
 * Runs a single Google sign-in. On creation it opens the sign-in screen for a result. When a
 * result with the matching request code comes back, it passes either the account's id and display
 * name, or false with empty strings, to GoogleSigninPlugin.OnLoginComplete, then closes itself.
 */
package com.melvodor.miura.googlesigninplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;

public class GoogleSigninActivity extends Activity {

	/**
	 * Must match the requestCode checked in onActivityResult.
	 */
	private static final int REQUEST_CODE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		Intent signinIntent = GoogleSignIn.getClient(this, GoogleSignInOptions.DEFAULT_SIGN_IN).getSignInIntent();
		startActivityForResult(signinIntent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			if (task.isSuccessful()) {
				GoogleSignInAccount account = task.getResult();
				GoogleSigninPlugin.OnLoginComplete(true, account.getId(), account.getDisplayName());
			} else {
				GoogleSigninPlugin.OnLoginComplete(false, "", "");
			}
			// Finishing happens only inside the request-code check, so a result for any other
			// request leaves the activity open.
			finish();
		}
	}
}
