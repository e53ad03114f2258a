/*
 * Tests the Google and LINE sign-in plug-ins under Robolectric. Each test starts the game activity
 * and has the plug-in ask for its sign-in activity. answer then launches that activity and feeds
 * its sign-in screen a result. Expected Unity lines are read through Game.messages in the order
 * they were logged, so later checks index past the messages that earlier steps left.
 */
package com.melvodor.miura;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.melvodor.miura.googlesigninplugin.GoogleSigninActivity;
import com.melvodor.miura.googlesigninplugin.GoogleSigninPlugin;
import com.melvodor.miura.lineloginplugin.LineLoginActivity;
import com.melvodor.miura.lineloginplugin.LineLoginPlugin;
import com.melvodor.unity.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SigninTest {
	/** Starts the sign-in activity that the plug-in asked for and answers its sign-in screen. */
	private static Activity answer(Activity game, Class<? extends Activity> expected, Intent result) {
		Intent started = shadowOf(game).getNextStartedActivity();
		assertEquals(expected.getName(), started.getComponent().getClassName());
		Activity signin = Robolectric.buildActivity(expected, started).setup().get();
		ShadowActivity shadow = shadowOf(signin);
		// The sign-in activity started its screen for a result during setup. Replaying that same
		// intent with RESULT_OK runs its onActivityResult, so a null result still arrives as OK,
		// just with no data.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
		assertTrue(signin.isFinishing());
		return signin;
	}

	@Test
	public void googleSigninReportsTheAccountOrAFailure() {
		Activity game = Game.start(new Intent());
		GoogleSigninPlugin plugin = new GoogleSigninPlugin();
		plugin.Init("Google");
		plugin.Signin();
		// An id extra makes GoogleSignIn return an account. The three expected lines are the id,
		// the display name and then the success callback.
		answer(game, GoogleSigninActivity.class, new Intent().putExtra("id", "1234").putExtra("displayName", "Taro"));
		assertEquals(Arrays.asList("Google.SetUserId(1234)", "Google.SetDisplayName(Taro)", "Google.OnLoginSuccess()"), Game.messages());

		plugin.Signin();
		// Null data gives a task with no account, so the activity reports failure. Index 3 is the
		// first message after the three from the sign-in above.
		answer(game, GoogleSigninActivity.class, null);
		assertEquals("Google.OnLoginFailed()", Game.messages().get(3));
	}

	@Test
	public void lineLoginKeepsTheTokenAndLogoutDropsIt() {
		Activity game = Game.start(new Intent());
		LineLoginPlugin plugin = new LineLoginPlugin();
		plugin.Init("Line", "channel1");
		plugin.LoginApp();
		answer(game, LineLoginActivity.class, new Intent().putExtra("responseCode", "SUCCESS")
				.putExtra("userId", "U1").putExtra("accessToken", "token1"));
		assertEquals(Arrays.asList("Line.SetUserId(U1)", "Line.SetToken(token1)", "Line.LoginSuccess()"), Game.messages());
		Context app = RuntimeEnvironment.getApplication();
		// A successful LINE login is expected to keep the access token in the com.linecorp.linesdk
		// preferences, under the channel id given to Init.
		assertEquals("token1", app.getSharedPreferences("com.linecorp.linesdk", Context.MODE_PRIVATE).getString("channel1", null));

		plugin.LoginApp();
		answer(game, LineLoginActivity.class, new Intent().putExtra("responseCode", "CANCEL"));
		assertEquals("Line.LoginFailed()", Game.messages().get(3));
		plugin.LoginApp();
		answer(game, LineLoginActivity.class, null);
		assertEquals("Line.LoginFailed()", Game.messages().get(4));

		plugin.LogoutApp();
		assertNull(LineLoginPlugin.lineApiClient);
		assertNull(app.getSharedPreferences("com.linecorp.linesdk", Context.MODE_PRIVATE).getString("channel1", null));
		// A second logout, with the client already cleared, must still leave it null and not fail.
		plugin.LogoutApp();
		assertNull(LineLoginPlugin.lineApiClient);
	}
}
