package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Cloud Messaging, whose server can't be had here. It issues registration ids
 * itself, for this app and the given senders, and reads a received intent's message type.
 */
public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String ERROR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERROR_MAIN_THREAD = "MAIN_THREAD";

	private static GoogleCloudMessaging instance;

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleCloudMessaging(context);
		}
		return instance;
	}

	/** Each registration issues a new id; a blocking call, refused on the main thread. */
	public synchronized String register(String... senderIds) throws IOException {
		checkCallable();
		return context.getPackageName() + ":" + String.join(",", senderIds) + ":" + UUID.randomUUID();
	}

	/** No server keeps the ids here, so there is nothing to drop; it fails where register fails. */
	public synchronized void unregister() throws IOException {
		checkCallable();
	}

	/** A received message without a "message_type" extra is a plain message. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}

	private void checkCallable() throws IOException {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			throw new IOException(ERROR_MAIN_THREAD);
		}
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS) {
			throw new IOException(ERROR_SERVICE_NOT_AVAILABLE);
		}
	}
}
