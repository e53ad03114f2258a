/*
 * Exercises the GCM plug-in under Robolectric: registration, pushes through the receiver and
 * UnityGCMIntentService, the Play Services check, toasts and clearing notifications. Every test
 * names the Unity receiver "GCM", so callbacks reach Game.messages as GCM.callback(argument).
 * Game.inFront sets the foreground and lock state, which decides whether a push reaches the game
 * or becomes a notification. Registration work that runs on an AsyncTask is waited for through
 * await.
 */
package com.y2k.unity.gpgcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.melvodor.unity.Game;
import com.melvodor.unity.MelvodorUnityActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Activity game;
	private Context app;
	private ShadowNotificationManager notifications;

	@Before
	public void startGame() {
		game = Game.start(new Intent());
		app = RuntimeEnvironment.getApplication();
		notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		UnityGCMUtil.setUnityReceiverName("GCM");
	}

	/** Runs a call whose work goes to an AsyncTask, and waits for that work. */
	private static void await(Runnable call) throws InterruptedException {
		ExecutorService background = Executors.newSingleThreadExecutor();
		// Sending AsyncTask work to a fresh single-thread executor lets shutdown plus
		// awaitTermination mark when the background part is done. Idling the main looper
		// afterwards runs what the task posted back before the test checks messages.
		ShadowPausedAsyncTask.overrideExecutor(background);
		call.run();
		background.shutdown();
		assertTrue(background.awaitTermination(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String last() {
		List<String> messages = Game.messages();
		return messages.get(messages.size() - 1);
	}

	/** GCM delivers a push; the receiver hands it to the intent service, which handles it. */
	private void push(Intent push) {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("com.google.android.c2dm.permission.SEND");
		// The push uses the GCM receive action with the app's package as its category.
		app.sendBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UnityGCMIntentService.class.getName(), started.getComponent().getClassName());
		// The receiver is expected to start UnityGCMIntentService. Building it and calling
		// onHandleIntent directly handles the push on the test thread.
		Robolectric.buildService(UnityGCMIntentService.class, started).create().get().onHandleIntent(started);
		// The latest wake lock must be released once handling ends.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void registrationIsIssuedCachedAndRenewed() throws Exception {
		// Without Play Services installed, registration answers at once with an empty id, whether
		// or not a sender id is given.
		UnityGCMRegister.register("", "OnRegistered");
		assertEquals("GCM.OnRegistered()", last());
		UnityGCMRegister.register("111", "OnRegistered");
		assertEquals("GCM.OnRegistered()", last());

		Game.installPlayServices();
		// With Play Services present, registration runs in the background and is awaited. The
		// issued id contains the sender id between colons.
		await(() -> UnityGCMRegister.register("111", "OnRegistered"));
		String id = UnityGCMRegister.getRegistrationId();
		assertTrue(id.contains(":111:"));
		assertEquals("GCM.OnRegistered(" + id + ")", last());

		// Registering the same sender again must answer with the cached id without background
		// work, so no await is needed.
		UnityGCMRegister.register("111", "OnRegistered");
		assertEquals("GCM.OnRegistered(" + id + ")", last());

		await(() -> UnityGCMRegister.register("222", "OnRegistered"));
		String renewed = UnityGCMRegister.getRegistrationId();
		assertTrue(renewed.contains(":222:"));
		assertEquals("GCM.OnRegistered(" + renewed + ")", last());

		await(() -> UnityGCMRegister.unregister("OnUnregistered"));
		assertEquals("GCM.OnUnregistered()", last());
		assertEquals("", UnityGCMRegister.getRegistrationId());
	}

	@Test
	public void aPushInFrontReachesTheGameAndBehindIsNotified() throws Exception {
		Game.inFront(true);
		push(new Intent().putExtra("message", "hello").putExtra("count", "3"));
		// The argument is the push's extras as JSON. Stripping the callback name and the closing
		// parenthesis leaves it parseable.
		String json = last().substring("GCM.OnMessage(".length(), last().length() - 1);
		assertEquals("hello", new JSONObject(json).getString("message"));
		assertEquals("3", new JSONObject(json).getString("count"));
		assertEquals(0, notifications.size());

		// A locked screen counts as not in front even with the process in the foreground, so this
		// push becomes a notification. The push with no message afterwards must give neither a
		// callback nor a notification, leaving one of each.
		shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setInRestrictedInputMode(true);
		push(new Intent().putExtra("message", "locked"));
		Game.inFront(false);
		push(new Intent().putExtra("title", "no message"));
		assertEquals(1, Game.messages().size());
		assertEquals(1, notifications.size());
		// The last notification is found under the remote tag, by the id just below the next one
		// generateNotificationId gives. With no title extra, its title is expected to be Game.
		Notification shown = notifications.getNotification("remote", UnityGCMUtil.generateNotificationId(app) - 1);
		assertEquals("Game", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("locked", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getResources().getIdentifier("notification_icon", "drawable", app.getPackageName()),
				shown.icon);
		Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(MelvodorUnityActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("remote", tap.getStringExtra("startfrom"));
		assertEquals("locked", new JSONObject(tap.getStringExtra("notificationData")).getString("message"));

		// An icon name with no drawable must fall back to the earlier icon. The first
		// notification's tap intent must keep its own data, not this push's.
		UnityGCMUtil.setNotificationIcon("no_such_icon");
		push(new Intent().putExtra("message", "second").putExtra("title", "News"));
		Notification second = notifications.getNotification("remote", UnityGCMUtil.generateNotificationId(app) - 1);
		assertEquals("News", second.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(shown.icon, second.icon);
		assertEquals("locked", new JSONObject(shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("notificationData")).getString("message"));
	}

	@Test
	public void disabledPushesAreIgnored() {
		assertTrue(UnityGCMUtil.getNotificationEnabled());
		UnityGCMUtil.setNotificationEnabled(false);
		assertFalse(UnityGCMUtil.getNotificationEnabled());
		Game.inFront(true);
		push(new Intent().putExtra("message", "hello"));
		Game.inFront(false);
		push(new Intent().putExtra("message", "hello"));
		assertEquals(0, Game.messages().size());
		assertEquals(0, notifications.size());
	}

	@Test
	public void otherMessageTypesHaveTheirCallbacks() {
		// message_type picks the callback: send_error and deleted_messages have their own, and
		// SERVICE_NOT_AVAILABLE reaches OnError with the type as its argument.
		push(new Intent().putExtra("message_type", "send_error"));
		assertEquals("GCM.OnSendErrorMessage(error)", last());
		push(new Intent().putExtra("message_type", "deleted_messages"));
		assertTrue(last().startsWith("GCM.OnDeleteMessages(Bundle["));
		push(new Intent().putExtra("message_type", "SERVICE_NOT_AVAILABLE"));
		assertEquals("GCM.OnError(SERVICE_NOT_AVAILABLE)", last());
	}

	@Test
	public void playServicesCheckAnswersAtOnceOrAfterTheDialog() {
		// Without Play Services, the check shows a dialog and a notification and answers only
		// after the dialog is dismissed. Once they are installed it answers at once, giving the
		// second message.
		UnityGCMUtil.checkGooglePlayServiceUpdate("OnChecked");
		assertEquals(1, notifications.size());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(0, Game.messages().size());
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("GCM.OnChecked()", last());

		Game.installPlayServices();
		UnityGCMUtil.checkGooglePlayServiceUpdate("OnChecked");
		assertEquals(2, Game.messages().size());
	}

	@Test
	public void toastShowsOnTheGame() {
		UnityGCMUtil.showToast("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shownPushNotificationsAreCleared() {
		Game.inFront(false);
		push(new Intent().putExtra("message", "one"));
		push(new Intent().putExtra("message", "two"));
		assertEquals(2, notifications.size());
		// Clearing by the last id removes only the newest notification, leaving the one for the
		// first push.
		UnityGCMNotificationManager.clearNotification(UnityGCMUtil.generateNotificationId(app) - 1);
		assertEquals(1, notifications.size());
		assertEquals("one", notifications.getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
		UnityGCMNotificationManager.clearAllNotifications();
		assertEquals(0, notifications.size());
	}
}
