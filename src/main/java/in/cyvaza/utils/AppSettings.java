/*
 * Plain holder of user and notification preferences as strings. AppDataUtility fills some of them,
 * and the caption, logo, logo timestamp and view-mode fields stay empty there.
 */
package in.cyvaza.utils;

public class AppSettings {

	public String mUserId = "";
	public String mFirstName = "";
	public String mLastName = "";
	public String mEmailId = "";

	public String mUserPassword = "";
	public String mCaption = "";
	public String mUserType = "";
	public String mLogo = "";
	public String mLogoTimeStamp = "";
	public String mCurrentViewMode = "";
	public String mNotificationSoundUri = "";
	public String mNotificationVibration = "";
	public String mPrivacySettings = "";
	public String mSubscriptionCode = "";
	public String mNotificationEnable = "";

	public String mShowcaseViewShown = "";
}
