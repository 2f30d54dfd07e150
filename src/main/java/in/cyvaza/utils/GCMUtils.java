package in.cyvaza.utils;

import android.content.Context;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.cyvaza.contraa.GlobalValues;

/**
 * Asks the push service for a registration; the result comes back as the REGISTRATION
 * broadcast.
 */
public class GCMUtils {

	public static boolean m_isRegistered = false;

	public static void Register(final Context context) {
		final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					gcm.register(GlobalValues.SENDER_ID);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
