/*
 * On each broadcast, reads the saved app settings. When an email and password are stored and no
 * user is in memory, it rebuilds GlobalValues.SELECTED_USER from those settings. The notification
 * vibration, sound and enable values are copied into GlobalValues every time.
 */
package in.cyvaza.contraa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;

public class BootCompleteBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			AppSettings settings = AppDataUtility.getAppSettings(context);
			if (!"".equals(settings.mEmailId) && !"".equals(settings.mUserPassword) && GlobalValues.SELECTED_USER == null) {

				UsersInfo user = new UsersInfo();
				user.mUserId = settings.mUserId;
				user.mUserPassword = settings.mUserPassword;
				user.mFirstName = settings.mFirstName;
				user.mLastName = settings.mLastName;
				user.mEmailId = settings.mEmailId;
				user.mUserType = settings.mUserType;
				user.mPrivacy = settings.mPrivacySettings;
				user.mSubscriptionCode = settings.mSubscriptionCode;
				// A user already held in memory is never replaced.
				GlobalValues.SELECTED_USER = user;
			}
			GlobalValues.IS_NOTIFICATION_VIBRATION = Boolean.valueOf(settings.mNotificationVibration);
			GlobalValues.NOTIFICATION_URI = settings.mNotificationSoundUri;
			GlobalValues.IS_NOTIFICATION_ENABLE = Boolean.valueOf(settings.mNotificationEnable);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
