package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

/**
 * Stand-in for Google sign-in, a sign-in service not rebuilt here. The sign-in screen's result
 * intent carries the account as "id" and "displayName"; no data or no id is a failed sign-in.
 */
public class GoogleSignIn {
	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String id = data == null ? null : data.getStringExtra("id");
		return new Task<GoogleSignInAccount>(id == null ? null : new GoogleSignInAccount(id, data.getStringExtra("displayName")));
	}
}
