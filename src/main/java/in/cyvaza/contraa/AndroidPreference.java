package in.cyvaza.contraa;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The push registration id and the "push available" flag, kept in the app's preferences.
 */
public class AndroidPreference {

	private static final String PREF_NAME = "GcmPreferences";
	private static final String REGISTRATION_ID = "registration_id";
	private static final String GCM_AVAILABLE = "gcm_available";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * "" when no id is stored.
	 */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(REGISTRATION_ID, "");
	}

	public static void storeRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(REGISTRATION_ID, regId).commit();
	}

	public static void setGcmAvailable(Context context, String available) {
		getPreferences(context).edit().putString(GCM_AVAILABLE, available).commit();
	}
}
