/*
 * Reads and writes the app's private SharedPreferences file named by PREF_NAME. The two getters,
 * one for an Activity and one for any Context, copy the stored strings into a new AppSettings, and
 * the setters write one key at a time and commit it. Every read uses getString, so each key the
 * getters read must hold a string.
 */
package in.cyvaza.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;

public class AppDataUtility {

	/**
	 * Key names are shared by the readers and the writers. Renaming one leaves values already
	 * stored under the old name unread, and USER_NAME is not read by either getter.
	 */
	public static String PREF_NAME = "AppPreferences";
	public static String USER_NAME = "user_name";
	public static String PASSWORD = "password";
	public static String USER_TYPE = "user_type";
	public static String FIRST_NAME = "first_name";
	public static String LAST_NAME = "last_name";
	public static String EMAIL_ID = "email_id";
	public static String USER_ID = "user_id";
	public static String NOTIFICATION_TONE_URI = "notification_tone_uri";
	public static String NOTIFICATION_VIBRATION = "notification_vibration";
	public static String NOTIFICATION_ENABLE = "notification_enable";
	public static String USER_PRIVACY = "user_privacy";
	public static String SUBSCRIPTION_CODE = "subscription_code";
	public static String SHOWCASE_VIEW_SHOWN = "showcase_view_shown";

	public static AppSettings GetAppSettings(Activity activity) throws Exception {
		try {
			SharedPreferences settings = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			AppSettings appSettings = new AppSettings();			
			// A key that is absent reads as an empty string.
			appSettings.mUserPassword = settings.getString(PASSWORD, "");
			appSettings.mUserType = settings.getString(USER_TYPE, "");
			appSettings.mFirstName = settings.getString(FIRST_NAME, "");
			appSettings.mLastName = settings.getString(LAST_NAME, "");
			appSettings.mEmailId = settings.getString(EMAIL_ID, "");
			appSettings.mUserId = settings.getString(USER_ID, "");
			appSettings.mPrivacySettings = settings.getString(USER_PRIVACY, "");
			appSettings.mSubscriptionCode = settings.getString(SUBSCRIPTION_CODE, "");

			appSettings.mNotificationVibration = settings.getString(NOTIFICATION_VIBRATION, "");
			// Notifications count as enabled, and the showcase as not shown, until a value is
			// stored.
			appSettings.mNotificationEnable = settings.getString(NOTIFICATION_ENABLE, "true");			
			
			appSettings.mShowcaseViewShown = settings.getString(SHOWCASE_VIEW_SHOWN, "false");
			// String.equals(null) returns false, so this test never passes and the tone URI is
			// read in the else branch, giving an empty string when none is stored.
			if (settings.getString(NOTIFICATION_TONE_URI, "").equals(null)) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.putString(NOTIFICATION_TONE_URI, uri.toString());
				settingsEditor.commit();
				appSettings.mNotificationSoundUri = settings.getString(NOTIFICATION_TONE_URI, "");
			} else {
				appSettings.mNotificationSoundUri = settings.getString(NOTIFICATION_TONE_URI, "");
			}
			return appSettings;
		} catch (Exception e) {
			// Exceptions are rethrown unchanged, including the ClassCastException that getString
			// raises for a key holding a non-string value.
			throw e;
		}
	}
	
	/**
	 * Performs the same reads as GetAppSettings but from any Context, such as a service, so the
	 * two bodies must be changed together.
	 */
	public static AppSettings getAppSettings(Context context) throws Exception {
		try {
			SharedPreferences settings = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
			AppSettings appSettings = new AppSettings();			
			appSettings.mUserPassword = settings.getString(PASSWORD, "");
			appSettings.mUserType = settings.getString(USER_TYPE, "");
			appSettings.mFirstName = settings.getString(FIRST_NAME, "");
			appSettings.mLastName = settings.getString(LAST_NAME, "");
			appSettings.mEmailId = settings.getString(EMAIL_ID, "");
			appSettings.mUserId = settings.getString(USER_ID, "");
			appSettings.mPrivacySettings = settings.getString(USER_PRIVACY, "");
			appSettings.mSubscriptionCode = settings.getString(SUBSCRIPTION_CODE, "");

			appSettings.mNotificationVibration = settings.getString(NOTIFICATION_VIBRATION, "");
			appSettings.mNotificationEnable = settings.getString(NOTIFICATION_ENABLE, "true");			
			
			appSettings.mShowcaseViewShown = settings.getString(SHOWCASE_VIEW_SHOWN, "false");
			if (settings.getString(NOTIFICATION_TONE_URI, "").equals(null)) {
				Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				SharedPreferences.Editor settingsEditor = settings.edit();
				settingsEditor.putString(NOTIFICATION_TONE_URI, uri.toString());
				settingsEditor.commit();
				appSettings.mNotificationSoundUri = settings.getString(NOTIFICATION_TONE_URI, "");
			} else {
				appSettings.mNotificationSoundUri = settings.getString(NOTIFICATION_TONE_URI, "");
			}
			return appSettings;
		} catch (Exception e) {
			throw e;
		}
	}

	public static void SetAppSettings(Activity activity, String strKey, String strValue) {
		SharedPreferences settings = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putString(strKey, strValue);
		// commit writes synchronously before it returns, and its success result is ignored.
		settingsEditor.commit();
	}
	
	/**
	 * Use only for keys the getters do not read: getString on a key holding an int throws
	 * ClassCastException, which GetAppSettings rethrows.
	 */
	public static void SetIntegerAppSettings(Activity activity, String strKey, int iValue) {
		SharedPreferences settings = activity.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor settingsEditor = settings.edit();
		settingsEditor.putInt(strKey, iValue);
		settingsEditor.commit();
	}

}
