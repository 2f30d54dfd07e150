/*
 * Stand-in for Google Play services' push client (GoogleCloudMessaging), which is not served
 * here. The push service itself is not rebuilt: register() hands out a registration id for this
 * app and sender and delivers it to the app as the service would, as the REGISTRATION broadcast.
 * Incoming pushes are the service's part: a run sends them as the RECEIVE broadcast.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GoogleCloudMessaging {

	private final Context mContext;

	private GoogleCloudMessaging(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty())
			throw new IOException("INVALID_SENDER");
		String app = mContext.getPackageName();
		String regId = UUID.nameUUIDFromBytes((app + ":" + String.join(",", senderIds))
				.getBytes(StandardCharsets.UTF_8)).toString();
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION");
		intent.setPackage(app);
		intent.addCategory(app);
		intent.putExtra("registration_id", regId);
		mContext.sendBroadcast(intent);
		return regId;
	}
}
