/*
 * Builds the settings screen from a preference XML resource, hides some entries according to the
 * stored user type, and sends each preference click to a dialog, a popup, another activity or a
 * server request through ComClient. Server replies come back to OnResponse, which picks a branch
 * by reply type and status string. Several actions take two steps: a password check (EditProfile)
 * and then DeleteAccount or ChangePassword, VerifyEmail and then ChangeCategory, and
 * GetSubscriptionCode and then ChangeAccountType or ChangeSubscriptionCode. Each popup is rebuilt
 * every time it opens, and the EditText and Button fields it binds are shared with OnResponse, so
 * a reply reads whatever popup fields were inflated most recently. The category and account-type
 * changes can end in signOutUser, which blanks the stored credentials and opens the activation
 * form; an account deletion does too once the server reports it inactive.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;

import in.cyvaza.adapters.SelectCategorySpinnerAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqCategoriesDbManager;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.communication.RespCategoriesDbManager;
import in.cyvaza.communication.RespUsersDbManager;
import in.cyvaza.data.CategoryInfo;
import in.cyvaza.data.RingToneInfo;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;
import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.ProgressBar;

import java.util.ArrayList;

/**
 * Implements IComEvents so that mComClient, created with this activity as its listener, can
 * deliver every server reply to OnResponse.
 */
public class ActivitySettings extends PreferenceActivity implements IComEvents{

	PreferenceScreen   preferenceScreen;
	ComClient mComClient;
	/**
	 * Id of the category chosen in the spinner. onCreate sets it to empty and
	 * onCategorySelectedListener replaces it. The VerifyEmail comparison and the ChangeCategory
	 * and ChangeAccountType requests read it.
	 */
	String strCatId;
	Preference mChangePasswordPref;
	Preference mProfilePref,mDeleteAccountPref;
	Preference mChangeCategoryPref,mNotificationTonePref,mChangeAccTypePref,mTellaFriendPreference,mHelpPreference;
	CheckBoxPreference mNotificationVibrationPref,mNotificationEnablePref;
	Preference mChangePrivacyPref,mChangeSubscriptionCodePref;
	/**
	 * Static, so these values outlive a single activity instance; each is reset just before its
	 * dialog is shown.
	 */
	static int m_selectedRingToneIndex=0,m_selectedPrivacyIndex=0;
	/**
	 * dismissPopUps sets these to null, and the GetSubscriptionCode branch of OnResponse depends
	 * on that null check to tell which popup is open.
	 */
	private PopupWindow m_deletePopUp, m_changeAccTypePopUp,m_subscribePopUp;
	SelectCategorySpinnerAdapter mSpinnerAdapter;
	/**
	 * These fields are re-bound each time a popup is inflated, so they always point at views in
	 * the most recently built popup.
	 */
	EditText m_EditTextOldPassword, m_EditTextOldPasswordRetype, m_EditTextNewPassword, m_EditTextPhoneNumber,
	m_EditTextSubCode,m_EditTextSubscribeCode;
	/**
	 * Each of the three popup initializers reassigns m_ButtonCancel. All of them wire it to
	 * onCancelClick, which closes every popup at once.
	 */
	Button m_ButtonDelete, m_ButtonChange, m_ButtonCancel,m_ButtonSubscribe;
	Spinner m_SpinnerAccType;
	private View m_changeAccTypePopUpView, m_deletePopupView,m_subscribePopupView;
	private PopupWindow m_fadePopup;
	/**
	 * Held so that anonymous listeners can pass the activity itself where `this` would be the
	 * listener.
	 */
	Activity mActivity=this;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preferences must be inflated before the findPreference calls below, or those calls
        // find nothing to attach listeners to.
        addPreferencesFromResource(R.xml.settings_preference);
        
        mComClient=new ComClient(this,this);
        strCatId="";
        setTitle("Settings");
        
        mProfilePref=findPreference(getResources().getString(R.string.profile_settings_key));
        mProfilePref.setOnPreferenceClickListener(onPreferenceClick);
        
        mDeleteAccountPref=findPreference(getResources().getString(R.string.account_delete_settings_key));
        mDeleteAccountPref.setOnPreferenceClickListener(onPreferenceClick);
        
        mChangeAccTypePref=findPreference(getResources().getString(R.string.account_type_settings_key));
        mChangeAccTypePref.setOnPreferenceClickListener(onPreferenceClick);
        
        mChangeCategoryPref=findPreference(getResources().getString(R.string.category_settings_key));
        mChangeCategoryPref.setOnPreferenceClickListener(onPreferenceClick);
        
        mNotificationTonePref=findPreference(getResources().getString(R.string.notification_tone_settings_key));
        mNotificationTonePref.setOnPreferenceClickListener(onPreferenceClick);
        
        mChangePasswordPref=findPreference(getResources().getString(R.string.account_password_settings_key));
        mChangePasswordPref.setOnPreferenceClickListener(onPreferenceClick);
        
        mNotificationVibrationPref=(CheckBoxPreference) findPreference(getResources().getString(R.string.notification_vibration_settings_key));
        mNotificationVibrationPref.setOnPreferenceChangeListener(onNotificationVibrationPreferenceChangeListener);
         
        mChangePrivacyPref=findPreference(getResources().getString(R.string.change_privacy_settings_key));
        mChangePrivacyPref.setOnPreferenceClickListener(onPreferenceClick);
        
        mChangeSubscriptionCodePref=findPreference(getResources().getString(R.string.change_subscription_code_settings_key));
        mChangeSubscriptionCodePref.setOnPreferenceClickListener(onPreferenceClick);
        
        mNotificationEnablePref=(CheckBoxPreference)findPreference(getResources().getString(R.string.notification_enable_settings_key));
        mNotificationEnablePref.setOnPreferenceChangeListener(onEnableNotification);
        
        mTellaFriendPreference=findPreference(getResources().getString(R.string.share_settings_key));
        mTellaFriendPreference.setOnPreferenceClickListener(onPreferenceClick);
        
        mHelpPreference=findPreference(getResources().getString(R.string.help_settings_key));
        mHelpPreference.setOnPreferenceClickListener(onPreferenceClick);
        
        // If reading the settings or removing an entry throws, the error is logged and the screen
        // keeps the preferences not yet removed.
        try{
        	AppSettings settings=AppDataUtility.GetAppSettings((Activity)getContext());
        	// Only sets the preference's default value. The tone actually in use is kept in app
        	// settings.
        	mNotificationTonePref.setDefaultValue(Uri.parse(settings.mNotificationSoundUri));
        	// A "vendor" loses the account-type entry. A "user" loses the category entry and the
        	// whole privacy category. Any other type keeps everything.
        	if(settings.mUserType.equals("vendor")){
        		PreferenceCategory accountCategory=(PreferenceCategory) findPreference(getResources().getString(R.string.account_preference_key));
        		accountCategory.removePreference(mChangeAccTypePref);
        	}
        	if(settings.mUserType.equals("user"))
        	{
        		PreferenceCategory accountCategory=(PreferenceCategory) findPreference(getResources().getString(R.string.account_preference_key));
        		accountCategory.removePreference(mChangeCategoryPref);
        		preferenceScreen=(PreferenceScreen) findPreference(getResources().getString(R.string.preference_screen_key));
        		PreferenceCategory privacyPref=(PreferenceCategory) findPreference(getResources().getString(R.string.privacy_preference_key));
        		preferenceScreen.removePreference(privacyPref);
        	}
        	// Boolean.valueOf(String) gives true only for "true", ignoring case; any other text,
        	// or null, unchecks the box.
        	mNotificationVibrationPref.setChecked(Boolean.valueOf(settings.mNotificationVibration));
        	mNotificationEnablePref.setChecked(Boolean.valueOf(settings.mNotificationEnable));
        	}catch(Exception e){
        		Log.i("Error", e.getMessage());
        	}
    }
    
    /**
     * One listener serves every clickable preference and matches the preference key against each
     * resource string. It returns false in all cases.
     */
    Preference.OnPreferenceClickListener onPreferenceClick=new Preference.OnPreferenceClickListener() {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			// These are separate ifs rather than else-ifs, so every key comparison runs on each
			// click.
			if(preference.getKey().equals(getResources().getString(R.string.profile_settings_key))){
			Intent iIntent=new Intent(preference.getContext(), ActivitySignUp.class);
			startActivityForResult(iIntent, 0);
			}
			if(preference.getKey().equals(getResources().getString(R.string.share_settings_key))){
				tellAFriend(mActivity);
			}
			if(preference.getKey().equals(getResources().getString(R.string.help_settings_key))){
				Intent i=new Intent(preference.getContext(), ActivitySettingsHelp.class);
				startActivity(i);
			}
			if(preference.getKey().equals(getResources().getString(R.string.account_delete_settings_key))){
				// A confirmation comes first; the password popup opens only after the user answers
				// Yes, in iOnDeleteMessageboxButtonClick.
				MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "Do You Want to delete your account permenantly?", MessageboxType.YesNo, iOnDeleteMessageboxButtonClick);
			}
			if(preference.getKey().equals(getResources().getString(R.string.account_password_settings_key))){
				// Builds the popup in password-change mode; the "change" tag later steers both
				// onPasswordConfirmClick and the EditProfile reply.
				InitializePopUp("change");
				m_deletePopUp.showAtLocation(m_deletePopupView, Gravity.CENTER, 0, 0);
			}
			if(preference.getKey().equals(getResources().getString(R.string.account_type_settings_key))){
				// The popup is built here but not shown. OnResponse shows it once the GetCatList
				// reply has filled the spinner. The button tag chooses which flow the Change
				// button starts.
				ProgressBar.ShowSpecial(getContext());
				InitializeChangeAccTypePopUp();
				m_ButtonChange.setTag("accounttype");
				ReqCategoriesDbManager req=new ReqCategoriesDbManager();
				req.mStatus="GetCatList";
				mComClient.SendRequest(req);
			}
			if(preference.getKey().equals(getResources().getString(R.string.category_settings_key))){
				ProgressBar.ShowSpecial(getContext());
				InitializeChangeAccTypePopUp();
				m_ButtonChange.setTag("category");
				m_EditTextSubCode.setVisibility(View.GONE);
				ReqCategoriesDbManager req=new ReqCategoriesDbManager();
				req.mStatus="GetCatList";
				mComClient.SendRequest(req);
			}
			if(preference.getKey().equals(getResources().getString(R.string.change_privacy_settings_key))){
				
				final CharSequence[] privacy={"Public","Private"};
				// The dialog starts on Public unless the current user's privacy is exactly
				// "private".
				m_selectedPrivacyIndex=0;
				
				if(GlobalValues.SELECTED_USER.mPrivacy.equals("private")){
					m_selectedPrivacyIndex=1;
				}
				
				AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
				
				DialogInterface.OnClickListener onPrivacyClick=new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only records the choice; nothing is saved until Select is pressed.
						m_selectedPrivacyIndex=which;
					}
				};
				
				builder.setTitle("Privacy")
				.setSingleChoiceItems(privacy,m_selectedPrivacyIndex,onPrivacyClick);
				
				builder.setPositiveButton("Select",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	if (m_selectedPrivacyIndex==0){
		            		GlobalValues.SELECTED_USER.mPrivacy="public";
		            	}
		            	else if(m_selectedPrivacyIndex==1){
		            		GlobalValues.SELECTED_USER.mPrivacy="private";
		            	}
		            	// The new value is stored locally and in SELECTED_USER before the server
		            	// replies; the ChangePrivacy reply only shows a message.
		            	AppDataUtility.SetAppSettings((Activity)getContext(), AppDataUtility.USER_PRIVACY,GlobalValues.SELECTED_USER.mPrivacy);
		            	
		            	ReqUsersDbManager req=new ReqUsersDbManager();
		            	req.mStatus="ChangePrivacy";
		            	req.mPrivacy=GlobalValues.SELECTED_USER.mPrivacy;
		            	req.mUserId=GlobalValues.SELECTED_USER.mUserId;
		            	mComClient.SendRequest(req);
		            	// The progress bar is hidden by the ChangePrivacy branch only when the
		            	// reply holds at least one user, or else by the error or exception paths
		            	// of OnResponse.
		            	ProgressBar.ShowSpecial(getContext());
		            }
		        });
				
				builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		               
		            }
		        });
				
				AlertDialog dialog=builder.create();
				dialog.show();
			}
			if(preference.getKey().equals(getResources().getString(R.string.change_subscription_code_settings_key))){
				// The popup is built and shown synchronously, so the progress bar is hidden
				// straight afterwards.
				ProgressBar.ShowSpecial(getContext());
				InitializeChangeSubscriptionCodePopUp();
				m_subscribePopUp.showAtLocation(m_subscribePopupView, Gravity.CENTER, 0, 0);
				ProgressBar.hide();
			}
			if(preference.getKey().equals(getResources().getString(R.string.notification_tone_settings_key))){
				
				// Lists the notification tones. Row i of the cursor matches getRingtone(i) and
				// getRingtoneUri(i), so the titles array and ringToneInfoList share indexes, both
				// sized by the cursor count.
				RingtoneManager ringtoneMgr=new RingtoneManager(getContext());
				ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
				Cursor alarmsCursor=ringtoneMgr.getCursor();
				int alarmsCount=alarmsCursor.getCount();
				
				final ArrayList<RingToneInfo> ringToneInfoList=new ArrayList<RingToneInfo>();
				final CharSequence[] ringtones =new CharSequence[alarmsCount];
				int index=0;
				
				while(alarmsCursor.moveToNext()){
					RingToneInfo ringtone=new RingToneInfo(ringtoneMgr.getRingtone(index).getTitle(getContext()),ringtoneMgr.getRingtoneUri(index));
					ringtones[index]=ringtoneMgr.getRingtone(index).getTitle(getContext());
					ringToneInfoList.add(ringtone);
					index++;
				}
				alarmsCursor.close();
				
				try{ 
					AppSettings settings=AppDataUtility.GetAppSettings((Activity)getContext());
					mNotificationTonePref.setDefaultValue(Uri.parse(settings.mNotificationSoundUri));
					// indexOf gives -1 when no entry equals the probe built from the stored URI.
					// The dialog then shows nothing checked, and Select returns early unless a
					// tone has been tapped.
					m_selectedRingToneIndex=ringToneInfoList.indexOf(new RingToneInfo(settings.mNotificationSoundUri));
				
					AlertDialog.Builder builder=new AlertDialog.Builder(getContext());
				
					DialogInterface.OnClickListener onRingtoneClick=new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Each tap records the index and plays a preview of that tone.
							m_selectedRingToneIndex=which;
							Ringtone player=RingtoneManager.getRingtone(getContext(), ringToneInfoList.get(m_selectedRingToneIndex).m_ringToneUri);
							player.play();
						}
					};
				
					builder.setTitle("Select Ringtone")
					.setSingleChoiceItems(ringtones,m_selectedRingToneIndex,onRingtoneClick);
				
					builder.setPositiveButton("Select",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		            	// Guards the -1 case, where nothing was preselected and nothing was
		            	// tapped.
		            	if(m_selectedRingToneIndex<0)
		            		return;
		            	RingToneInfo selectedInfo=ringToneInfoList.get(m_selectedRingToneIndex);
		            	// The chosen URI is persisted and also copied into
		            	// GlobalValues.NOTIFICATION_URI for use elsewhere.
		            	AppDataUtility.SetAppSettings((Activity)getContext(), AppDataUtility.NOTIFICATION_TONE_URI, selectedInfo.m_ringToneUri.toString());
		            	GlobalValues.NOTIFICATION_URI=selectedInfo.m_ringToneUri.toString();
		            }
		        });
				
				builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int id) {
		               
		            }
		        });
				
				AlertDialog dialog=builder.create();
				dialog.show();
				}catch(Exception e){ 
					Log.i("Error",e.getMessage());
				}
			}
			return false;
		}
	};
	
	/**
	 * Only a Yes answer opens the delete popup; any other result leaves the screen unchanged.
	 */
	IOnMessageboxButtonClickListener iOnDeleteMessageboxButtonClick=new IOnMessageboxButtonClickListener() {
		@Override
		public void onButtonClick(DialogResult dialogResult) {
			if(DialogResult.Yes==dialogResult){
				InitializePopUp("delete");
				m_deletePopUp.showAtLocation(m_deletePopupView, Gravity.CENTER, 0, 0);
			}	
		}
	};
	
	/**
	 * Saves the new tone URI itself. Returning false stops the framework from storing the value in
	 * the preference.
	 */
	Preference.OnPreferenceChangeListener onNotificationPreferenceChangeListener=new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			String customRingtone=(String)newValue;
			Uri uri=Uri.parse(customRingtone);
			AppDataUtility.SetAppSettings((Activity)getContext(), AppDataUtility.NOTIFICATION_TONE_URI, uri.toString());
			GlobalValues.NOTIFICATION_URI=uri.toString();
			return false;
		}
	};
	
	/**
	 * Returning true lets the checkbox keep its new state. The value is also written to app
	 * settings and mirrored in GlobalValues.
	 */
	Preference.OnPreferenceChangeListener onNotificationVibrationPreferenceChangeListener =new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// The value arrives as an object, so it goes through toString and Boolean.valueOf; for
			// example, true becomes "true" and then true.
			boolean bIsChecked=Boolean.valueOf(newValue.toString());
			AppDataUtility.SetAppSettings((Activity)getContext(), AppDataUtility.NOTIFICATION_VIBRATION, String.valueOf(bIsChecked) );
			GlobalValues.IS_NOTIFICATION_VIBRATION=bIsChecked;
			return true;
		}
	};
	
	Preference.OnPreferenceChangeListener onEnableNotification =new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			boolean bIsChecked=Boolean.valueOf(newValue.toString());
			AppDataUtility.SetAppSettings((Activity)getContext(), AppDataUtility.NOTIFICATION_ENABLE, String.valueOf(bIsChecked) );
			GlobalValues.IS_NOTIFICATION_ENABLE=bIsChecked;
			return true;
		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home or up button closes the screen; any other item is passed to the superclass.
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
}
	
	/**
	 * Static, so any activity can launch the share chooser. Vendors get a message that also
	 * carries their subscription code. SELECTED_USER must be set before calling.
	 */
	public static void tellAFriend(Activity activity)
	{
		String extra="";
		if(GlobalValues.SELECTED_USER.mUserType.equals("vendor")){
			extra="Hi,\r\n" +
					"\t I am using contraa. If you are not a part of contraa, Please download it from https://play.google.com/store/apps/details?id=in.cyvaza.contraa and follow me. My tycoon code is "+GlobalValues.SELECTED_USER.mSubscriptionCode;
		}
		else{
			extra="Hi,\r\n" +
					"\t I am using contraa. If you are not a part of contraa, Please download it from https://play.google.com/store/apps/details?id=in.cyvaza.contraa";
		}
		
		// A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that can share
		// text.
		Intent share=new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_TEXT,extra);
		activity.startActivity(Intent.createChooser(share,"Tell a friend via.."));
		}
	
	/**
	 * Gives anonymous listeners the activity as a Context, since `this` inside them is the
	 * listener.
	 */
	private Context getContext() {
		return this;
	}
	
	/**
	 * Replies carrying an error hide the progress bar and show the message. Otherwise the reply
	 * type and status pick a branch. Any exception thrown in a branch is printed and the progress
	 * bar hidden.
	 */
	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		try{
			if(obj.ErrorIfAny!=null){
				ProgressBar.hide();
				MessageBox.Show(this, "Warning", obj.ErrorIfAny.getMessage(),MessageboxType.OK,null);
			}else{
				if(obj.Resp instanceof RespUsersDbManager){
					RespUsersDbManager responce=(RespUsersDbManager) obj.Resp;
			
					// User statuses are matched case-insensitively; the category reply below uses
					// case-sensitive equals.
					if(responce.mStatus.equalsIgnoreCase("DeleteAccount")){
						// Signs out only when the first returned user is marked inactive ("no");
						// other replies change nothing here.
						if(responce.mUsersInfo.get(0).mIsActive.equals("no")){
						MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "Account Deleted permenently",MessageboxType.OK,null);
						signOutUser();
						}
					}
					
					else if(responce.mStatus.equalsIgnoreCase("EditProfile")){
						// The EditProfile reply serves as the password check: a null user list
						// means the typed current password did not match.
						if (responce.mUsersInfo==null) {
							MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "Incorrect Password",MessageboxType.OK,null);
						}
						else{
							// The tag that InitializePopUp put on the confirm button decides
							// whether the verified password leads to deletion or to a password
							// change.
							if (m_ButtonDelete.getTag().toString().equals("delete")){
								ReqUsersDbManager req=new ReqUsersDbManager();
							req.setStatus("DeleteAccount");
							req.mUserId=responce.mUsersInfo.get(0).mUserId;
							mComClient.SendRequest(req);
							}
							else if(m_ButtonDelete.getTag().toString().equals("change")){
								
								ReqUsersDbManager req=new ReqUsersDbManager();
								req.setStatus("ChangePassword");
								req.mUserId=responce.mUsersInfo.get(0).mUserId;
								// In change mode the second field holds the new password, already
								// checked against the third field in onPasswordConfirmClick.
								req.mUserPassword=m_EditTextOldPasswordRetype.getText().toString();
								mComClient.SendRequest(req);
							}
						}
						// Hidden right after the follow-up request is sent; the follow-up reply
						// raises its own messages.
						ProgressBar.hide();
					}
					
					else if(responce.mStatus.equalsIgnoreCase("ChangePassword")){
						if(responce.mUsersInfo!=null && responce.mUsersInfo.size()>0){
							MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "Password Changed Successfully",MessageboxType.OK,null);	
							m_EditTextOldPassword.setText("");
							m_EditTextOldPasswordRetype.setText("");
							// The stored password and SELECTED_USER are updated from the value the
							// server returns, not from the text field.
							AppDataUtility.SetAppSettings(this,AppDataUtility.PASSWORD,responce.mUsersInfo.get(0).mUserPassword);
							m_EditTextNewPassword.setText("");
							GlobalValues.SELECTED_USER.mUserPassword=responce.mUsersInfo.get(0).mUserPassword;
						}
					}
					else if(responce.mStatus.equalsIgnoreCase("ChangeAccountType")){
						
						if(responce.mUsersInfo!=null && responce.mUsersInfo.size()>0){
							// The sign-out waits until the user closes the message, so it can be
							// read first.
							MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "You are now a tycoon please login again to confirm.",MessageboxType.OK, new IOnMessageboxButtonClickListener() {
								@Override
								public void onButtonClick(DialogResult dialogResult) {
									signOutUser();
								}
							});	
						}
						// The fields are cleared and progress hidden whether or not the account
						// type changed.
						m_EditTextPhoneNumber.setText("");
						m_EditTextSubCode.setText("");
						ProgressBar.hide();
					}
					
					else if(responce.mStatus.equalsIgnoreCase("VerifyEmail")){
						// Compares the user's current category with strCatId. If they match, only
						// a message appears. If they differ, a ChangeCategory request goes out
						// with the phone number and subscription code fields. A null list throws
						// and ends in the outer catch.
						if(responce.mUsersInfo.size()>0){
							if(responce.mUsersInfo.get(0).mCategoryId.equals(strCatId)){
								MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "you are not changed the current category", MessageboxType.OK,null);
							}
							else{
								ReqUsersDbManager request=new ReqUsersDbManager();
								request.setStatus("ChangeCategory");
								request.mPhoneNumber=m_EditTextPhoneNumber.getText().toString();
								request.mUserCategory=strCatId;
								request.mUserId=GlobalValues.SELECTED_USER.mUserId;
								request.mSubscriptionCode=m_EditTextSubCode.getText().toString();
								mComClient.SendRequest(request);
								ProgressBar.ShowSpecial(getContext());
							}
						}
					}
					
					else if(responce.mStatus.equalsIgnoreCase("ChangeCategory")){
						if(responce.mUsersInfo.size()>0){
							MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "You are now in a new category", MessageboxType.OK,null);
							m_EditTextPhoneNumber.setText("");
							// signOutUser finishes this activity; the progress bar is hidden
							// afterwards.
							signOutUser();
							ProgressBar.hide();
						}
					}
					
					else if(responce.mStatus.equalsIgnoreCase("ChangePrivacy")){
						if(responce.mUsersInfo.size()>0){
							MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,"Privacy Settings saved",MessageboxType.OK,null);
							ProgressBar.hide();
						}
					}
					
					else if(responce.mStatus.equalsIgnoreCase("GetSubscriptionCode")){
						if(responce.mUsersInfo!=null){
							if(responce.mUsersInfo.size()>0){
								MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "Tycoon Code Already Exist", MessageboxType.OK,null);
							}
						}
						else{
							// In the account-type flow the user's email id goes out as the
							// subscription code, matching the code checked in
							// onChangeAccTypeClickListener.
							if(m_changeAccTypePopUp!=null && m_changeAccTypePopUp.isShowing()){
							ReqUsersDbManager request=new ReqUsersDbManager();
							request.setStatus("ChangeAccountType");
							request.mPhoneNumber=m_EditTextPhoneNumber.getText().toString();
							request.mUserCategory=strCatId;
							request.mUserId=GlobalValues.SELECTED_USER.mUserId;
							request.mSubscriptionCode=GlobalValues.SELECTED_USER.mEmailId;
							
							mComClient.SendRequest(request);
							ProgressBar.ShowSpecial(getContext());
							}
							
							// The new code is saved locally and in SELECTED_USER before the
							// ChangeSubscriptionCode request is sent.
							if(m_subscribePopUp!=null && m_subscribePopUp.isShowing()){
								GlobalValues.SELECTED_USER.mSubscriptionCode=m_EditTextSubscribeCode.getText().toString();
								AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.SUBSCRIPTION_CODE, GlobalValues.SELECTED_USER.mSubscriptionCode);
								
								ReqUsersDbManager req=new ReqUsersDbManager();
								req.mStatus="ChangeSubscriptionCode";
								req.mSubscriptionCode=GlobalValues.SELECTED_USER.mSubscriptionCode;
								req.mUserId=GlobalValues.SELECTED_USER.mUserId;
								mComClient.SendRequest(req);
								ProgressBar.ShowSpecial(getContext());
							}
						}
					}
					
					else if(responce.mStatus.equalsIgnoreCase("ChangeSubscriptionCode")){
						if(responce.mUsersInfo!=null&& responce.mUsersInfo.size()>0){
							MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,"Tycoon code changed",MessageboxType.OK,null);
						}
						
						ProgressBar.hide();
					}
				}
				
				if(obj.Resp instanceof RespCategoriesDbManager){
					RespCategoriesDbManager response=(RespCategoriesDbManager) obj.Resp;
					// Fills the spinner and then shows the popup that was built when the
					// preference was clicked. If the list is null the popup never appears, but the
					// progress bar still hides.
					if(response.mStatus.equals("GetCatList")){
						if(response.mCategoriesList!=null){
							setSpinnerCategories(response.mCategoriesList);
							m_changeAccTypePopUp.showAtLocation(m_changeAccTypePopUpView, Gravity.CENTER, 0, 0);
						}
						ProgressBar.hide();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			ProgressBar.hide();
		}	
	}
	
	/**
	 * Blanks eight stored keys and clears the global user and category. It then finishes this
	 * screen before opening the activation form, so this screen is not returned to.
	 */
	private void signOutUser() {
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.USER_NAME,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.PASSWORD,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.USER_ID,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.FIRST_NAME,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.LAST_NAME,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.USER_PRIVACY,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.SUBSCRIPTION_CODE,"");
		AppDataUtility.SetAppSettings((Activity)getContext(),AppDataUtility.USER_TYPE,"");
		GlobalValues.SELECTED_USER=null;
		GlobalValues.SELECTED_CATEGORY=null;
		
		Intent intent=new Intent(getContext(),ActivityActivationForm.class);
		finish();
		startActivityForResult(intent, 0);
    	overridePendingTransition(R.anim.rotate_in,R.anim.rotate_out);
	}
	
	
	/**
	 * Builds a fresh adapter for each category list and preselects the user's current category by
	 * the position getSearchItemPosition gives.
	 */
	private void setSpinnerCategories(ArrayList<CategoryInfo> mCategoriesList) {
		mSpinnerAdapter =new SelectCategorySpinnerAdapter(this, mCategoriesList);
		m_SpinnerAccType.setAdapter(mSpinnerAdapter);
		m_SpinnerAccType.setSelection(mSpinnerAdapter.getSearchItemPosition(GlobalValues.SELECTED_USER.mCategoryId));
	}

	/**
	 * strTag is "delete" or "change". In change mode the three fields become current password, new
	 * password and retype, and the confirm button shows the change label. The tag stored on the
	 * button is what the later handlers read.
	 */
	private void InitializePopUp(String strTag) {

		m_deletePopupView = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_delete_account, null);
		m_deletePopUp = new PopupWindow(m_deletePopupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		
		m_EditTextOldPassword=(EditText)m_deletePopupView.findViewById(R.id.editTextPassword);
		m_EditTextOldPasswordRetype=(EditText)m_deletePopupView.findViewById(R.id.editTextPasswordConfirm);
		m_EditTextNewPassword=(EditText)m_deletePopupView.findViewById(R.id.editTextNewPassword);
		m_ButtonDelete=(Button)m_deletePopupView.findViewById(R.id.buttonDelete);
		m_ButtonCancel=(Button)m_deletePopupView.findViewById(R.id.buttonCancelDelete);
		
		m_ButtonDelete.setOnClickListener(onPasswordConfirmClick);
		m_ButtonCancel.setOnClickListener(onCancelClick);
		
		if(strTag.equals("change")){
			m_EditTextOldPassword.setHint("Current Password");
			m_EditTextOldPasswordRetype.setHint("New Password");
			m_EditTextNewPassword.setHint("Re-Type New Password");
			m_EditTextNewPassword.setVisibility(View.VISIBLE);
			
			m_ButtonDelete.setText(getResources().getString(R.string.change));
		}
		
		m_ButtonDelete.setTag(strTag);
		m_deletePopUp.setFocusable(true);

	}
	
	/**
	 * Each popup is dismissed and then set to null. The null matters because OnResponse checks a
	 * popup for null before asking whether it is showing.
	 */
	private void dismissPopUps(){
		if(m_fadePopup!=null){
			m_fadePopup.dismiss();
		}
		
		if(m_deletePopUp!=null){
			m_deletePopUp.dismiss();
			m_deletePopUp=null;
		}
		
		if(m_changeAccTypePopUp!=null){
			m_changeAccTypePopUp.dismiss();
			m_changeAccTypePopUp=null;
		}
		
		if(m_subscribePopUp!=null){
			m_subscribePopUp.dismiss();
			m_subscribePopUp=null;
		}
	}
	
	/**
	 * Shows a full-screen, non-focusable popup from the fade layout at the top-left corner and
	 * returns it so the caller can dismiss it.
	 */
	private PopupWindow dimBackground()
	{
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout=inflater.inflate(R.layout.popup_fade, (ViewGroup)findViewById(R.id.fadePopup));
		PopupWindow fadePopup=new PopupWindow(layout,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,false);
		fadePopup.showAtLocation(layout,Gravity.NO_GRAVITY,0,0);
		return fadePopup;
	}
	
	/**
	 * Builds the account-type and category popup without showing it. The phone number is prefilled
	 * with the cursor at its end, and the subscription code field is hidden.
	 */
	private void InitializeChangeAccTypePopUp() {

		m_changeAccTypePopUpView = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_change_account, null);
		m_changeAccTypePopUp = new PopupWindow(m_changeAccTypePopUpView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	
		m_EditTextPhoneNumber=(EditText)m_changeAccTypePopUpView.findViewById(R.id.editTextPhoneNumber);
		m_EditTextSubCode=(EditText)m_changeAccTypePopUpView.findViewById(R.id.editTextSubscriptionCode);
		m_EditTextSubCode.setVisibility(View.GONE);
		m_SpinnerAccType=(Spinner)m_changeAccTypePopUpView.findViewById(R.id.spinnerUserType);
		m_SpinnerAccType.setOnItemSelectedListener(onCategorySelectedListener);
		
		m_ButtonChange=(Button)m_changeAccTypePopUpView.findViewById(R.id.buttonChange);
		m_ButtonCancel=(Button)m_changeAccTypePopUpView.findViewById(R.id.buttonCancel);
		
		m_ButtonChange.setOnClickListener(onChangeAccTypeClickListener);
		m_ButtonCancel.setOnClickListener(onCancelClick);
		
		m_EditTextPhoneNumber.setText(GlobalValues.SELECTED_USER.mPhoneNumber);
		m_EditTextPhoneNumber.setSelection(m_EditTextPhoneNumber.getText().length());
		m_changeAccTypePopUp.setFocusable(true);

	}
	
	/**
	 * Builds the subscription popup prefilled with the current code and shows the change label on
	 * its button; the caller shows it.
	 */
	private void InitializeChangeSubscriptionCodePopUp() {

		m_subscribePopupView = ((LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.popup_subscribe, null);
		m_subscribePopUp = new PopupWindow(m_subscribePopupView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
	
		m_EditTextSubscribeCode=(EditText)m_subscribePopupView.findViewById(R.id.editTextSubscriptioncode);
		m_EditTextSubscribeCode.setText(GlobalValues.SELECTED_USER.mSubscriptionCode);
		m_EditTextSubscribeCode.setSelection(m_EditTextSubscribeCode.getText().length());
		
		m_ButtonSubscribe=(Button)m_subscribePopupView.findViewById(R.id.buttonSubscribe);
		m_ButtonCancel=(Button)m_subscribePopupView.findViewById(R.id.buttonCancel);
		
		m_ButtonSubscribe.setOnClickListener(onSubscriptionCodeClick);
		m_ButtonSubscribe.setText(getResources().getString(R.string.change));
		m_ButtonCancel.setOnClickListener(onCancelClick);
		
		m_subscribePopUp.setFocusable(true);

	}
	
	/**
	 * Delete mode needs both fields and compares them case-insensitively, so "abc" and "ABC" pass.
	 * Change mode needs all three fields and a case-sensitive match between new and retyped
	 * password. The current password is checked only by the server.
	 */
	View.OnClickListener onPasswordConfirmClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (((Button) v).getTag().toString().equals("delete")) {
				if (m_EditTextOldPassword.getText().toString().equals("") || m_EditTextOldPasswordRetype.getText().toString().equals("")) {
					MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "All fields are required");
					return;
				}
				if (!m_EditTextOldPassword.getText().toString().toUpperCase()
						.equals(m_EditTextOldPasswordRetype.getText().toString().toUpperCase())) {
					MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "Re-enter password correctly");
					return;
				}
			}
			
			if (((Button) v).getTag().toString().equals("change")){
				if (m_EditTextOldPassword.getText().toString().equals("") || m_EditTextOldPasswordRetype.getText().toString().equals("")||
						m_EditTextNewPassword.getText().toString().equals("")) {
					MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "All fields are required");
					return;
				}
				if (!m_EditTextOldPasswordRetype.getText().toString()
						.equals(m_EditTextNewPassword.getText().toString())) {
					MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "Re-enter password correctly");
					return;
				}
			}
			
			// The current password is verified first; the delete/change request follows in OnResponse
			ReqUsersDbManager request = new ReqUsersDbManager();
			request.setStatus("EditProfile");
			request.mEmailId = GlobalValues.SELECTED_USER.mEmailId;
			request.mUserPassword = m_EditTextOldPassword.getText().toString();
			// Only the server's verdict on the typed password counts, not a cached reply.
			request.NeedLocalData = false;
			
			mComClient.SendRequest(request);
			ProgressBar.ShowSpecial(getContext());
		}
	};
	
	View.OnClickListener onCancelClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			dismissPopUps();
		}
	};
	
	View.OnClickListener onChangeAccTypeClickListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The number must be non-blank and at least 10 characters long. The length is counted
			// before trimming, so "12345 " (6 characters) fails, while ten spaces fail the trim
			// check.
			if(m_EditTextPhoneNumber.getText().toString().trim().equals("")|| m_EditTextPhoneNumber.getText().toString().length()<10){
				MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "Phone number must be valid one",MessageboxType.OK,null);
			}
			
			else{
				// The button tag picks the flow. "accounttype" asks whether the email id is
				// already in use as a subscription code. "category" sends VerifyEmail with the
				// stored email and password.
				if(m_ButtonChange.getTag().equals("accounttype")){
					ReqUsersDbManager req=new ReqUsersDbManager();
					req.mStatus="GetSubscriptionCode";
					req.mSubscriptionCode=GlobalValues.SELECTED_USER.mEmailId;
					req.mUserId="";
					mComClient.SendRequest(req);
				}
				if(m_ButtonChange.getTag().equals("category")){
					ReqUsersDbManager req=new ReqUsersDbManager();
					req.mEmailId=GlobalValues.SELECTED_USER.mEmailId;
					req.mUserPassword=GlobalValues.SELECTED_USER.mUserPassword;
					req.setStatus("VerifyEmail");
					mComClient.SendRequest(req);
				}
			}
		}
	};
	
	AdapterView.OnItemSelectedListener onCategorySelectedListener = new AdapterView.OnItemSelectedListener() {

		@Override
		public void onItemSelected(AdapterView<?> arg0, View v, int arg2,
				long arg3) {
			// The cast expects the adapter to tag each row LinearLayout with its CategoryInfo; any
			// other row view throws here.
			CategoryInfo info=(CategoryInfo)((LinearLayout)v).getTag();
			strCatId=info.mCatId;
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};
	
	View.OnClickListener onSubscriptionCodeClick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A code needs at least five characters: "abcd" is rejected, while "abcde" goes on to
			// the availability check.
			if(m_EditTextSubscribeCode.getText().toString().equals("") ){
				MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "Enter SubscriptionCode",MessageboxType.OK,null);
			}
			else if(!m_EditTextSubscribeCode.getText().toString().equals("") && m_EditTextSubscribeCode.getText().toString().length() <5){
				MessageBox.Show(getContext(), GlobalValues.MESSAGEBOX_TITLE, "SubscriptionCode atleast five characters",MessageboxType.OK,null);
			}
			else{
				ReqUsersDbManager req=new ReqUsersDbManager();
				req.mStatus="GetSubscriptionCode";
				// The reply saves the code only when it is free and the subscribe popup is still
				// showing.
				req.mSubscriptionCode=m_EditTextSubscribeCode.getText().toString();
				req.mUserId=GlobalValues.SELECTED_USER.mUserId;
				mComClient.SendRequest(req);
			}
		}
	};
}
