/*
 * Runs the app's login screen and decides, at start-up, whether to sign in automatically, show the
 * full login form, or show the simple start page. Saved credentials are rechecked with a
 * "selectAllowedDays" request. Typed credentials go out as a "select" request, and a Facebook
 * profile goes out as "AddUserFromSocialMedia". Each request is sent through ComClient, and every
 * reply comes back to OnResponse, which branches on the reply's status and on the first user's
 * mIsActive value. An accepted user is stored in AppDataUtility settings and GlobalValues, then
 * signInAction starts push registration and opens the home screen. The password lives in the
 * password field when the detailed form is shown and in mStrPassword otherwise.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.communication.RespUsersDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.showcaseview.ShowcaseView;
import in.cyvaza.showcaseview.targets.ViewTarget;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;
import in.cyvaza.utils.AppUpdateChecker;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.ProgressBar;

import java.io.IOException;

import org.brickred.socialauth.Profile;
import org.brickred.socialauth.android.DialogListener;
import org.brickred.socialauth.android.SocialAuthAdapter;
import org.brickred.socialauth.android.SocialAuthError;
import org.brickred.socialauth.android.SocialAuthListener;

public class ActivityLogin extends Activity  implements IComEvents, DialogListener, SocialAuthListener<Profile> {
	/**
	 * Assigned only by setDetailedLayout, so they stay null while only the simple layout has been
	 * shown; this is why several methods check mEditTextPassword for null.
	 */
	EditText mEditTextUserName, mEditTextPassword;
	TextView textViewForgotPassword;
	ComClient mComClient;
	/**
	 * Holds the password from a social login when no password field exists; OnResponse saves it
	 * and resetInputs clears it.
	 */
	String mStrPassword;
	/**
	 * True only while the detailed form was opened from the simple layout's Log In button, so that
	 * back returns to the simple layout instead of leaving the activity.
	 */
	boolean mBackToMainPageEnabled;
	private ShowcaseView showcaseView;
	/**
	 * Tutorial step counter. setShowcaseView leaves it at 1, and each click runs the matching case
	 * and then adds one, so clicks go 1, 2, then the default case.
	 */
	int mShowcaseCount = 0;
	/**
	 * Shared with the Background task, which reads gcm and writes the registration id into regid.
	 */
	GoogleCloudMessaging gcm;
	String regid;
	/**
	 * Created in onCreate; this activity receives its dialog callbacks (onComplete, onError,
	 * onCancel, onBack) and its profile callback (onExecute).
	 */
	SocialAuthAdapter m_socialAuthAdapter;
	
	View.OnClickListener onShowcaseViewClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			switch (mShowcaseCount) {
			case 1:
				showcaseView.setContentTitle("Log In");
				showcaseView.setContentText (getString(R.string.login_showcase));
				showcaseView.setButtonText("Next");
				 // Converts 50 dp to pixels for the current screen density; at a density of 2.0
				 // this gives 100 px, used for both the top and right margins.
				 int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()); 
				 RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
		         RelativeLayout.LayoutParams.WRAP_CONTENT,
		         RelativeLayout.LayoutParams.WRAP_CONTENT);
				 lps.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				 lps.topMargin = margin;
				 lps.rightMargin=margin;
				 showcaseView.setButtonPosition(lps);
				 // Dims the sign-up views and undims Log In, so that only the newly highlighted
				 // target stands out.
				 setAlpha(0.1f,findViewById(R.id.buttonSignUp));
				 setAlpha(0.1f,findViewById(R.id.textViewSignupTitle));
				 removeAlpha(findViewById(R.id.buttonLogIn));
		         showcaseView.setShowcase(new ViewTarget(findViewById(R.id.buttonLogIn)), true);
				break;
			case 2:
				showcaseView.setContentTitle("facebook Log In");
				showcaseView.setContentText (getString(R.string.facebook_login_showcase));
				showcaseView.setButtonText("Close");
				margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics()); 
				lps = new RelativeLayout.LayoutParams(
		             RelativeLayout.LayoutParams.WRAP_CONTENT,
		             RelativeLayout.LayoutParams.WRAP_CONTENT);
					lps.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
					lps.bottomMargin = margin;
					lps.leftMargin=margin;
					showcaseView.setButtonPosition(lps);
					// Dims Log In again before moving the highlight to the Facebook button.
					setAlpha(0.1f,findViewById(R.id.buttonLogIn));
					removeAlpha(findViewById(R.id.buttonfacebookLogIn));
					 showcaseView.setShowcase(new ViewTarget(findViewById(R.id.buttonfacebookLogIn)), true);
				break;
			// On the third click or later, ends the tutorial: swaps the black background for the
			// blurred drawable, undims every view, restores touch focus, hides the overlay, stops
			// it blocking touches, and saves a flag so setDetailedLayout skips the tutorial next
			// time.
			default:
				((ViewGroup)findViewById(android.R.id.content)).getChildAt(0).setBackgroundResource(R.drawable.blur_background);
				removeAlpha(findViewById(R.id.editText_UserName));
				mEditTextUserName.setFocusableInTouchMode(true);
				mEditTextUserName.requestFocus();
				mEditTextPassword.setFocusableInTouchMode(true);
				removeAlpha(findViewById(R.id.editText_Password));
				removeAlpha(findViewById(R.id.textView_ForgotPassword));
				removeAlpha(findViewById(R.id.buttonfacebookLogIn));
				removeAlpha(findViewById(R.id.imageViewHeader));
				removeAlpha(findViewById(R.id.buttonfacebookLogIn));
				removeAlpha(findViewById(R.id.buttonSignUp));
				removeAlpha(findViewById(R.id.textViewSignupTitle));
				removeAlpha(findViewById(R.id.buttonLogIn));
				findViewById(R.id.buttonSignUp).setVisibility(View.VISIBLE);
				showcaseView.hide();
				showcaseView.setBlocksTouches(false);
				// The cast holds because the edit text was inflated by this activity, so its
				// context is this activity.
				AppDataUtility.SetAppSettings((Activity) mEditTextUserName.getContext(), AppDataUtility.SHOWCASE_VIEW_SHOWN, "true");
				break;
			}
			// Runs after the switch, so the next click sees the next step.
			mShowcaseCount++;
		}
	};

	/**
	 * Attached only to the simple layout's Log In button; it swaps in the detailed form and lets
	 * back return to the simple layout.
	 */
	View.OnClickListener onButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buttonLogIn:
				mBackToMainPageEnabled = true;
				setDetailedLayout();
				break;
			}
		};
	};

	/**
	 * Opens a fixed web page in a browser; any failure, such as no app that can handle the intent,
	 * is only logged.
	 */
	View.OnClickListener onForgotPasswordClick = new View.OnClickListener() {
		public void onClick(View v) {
			try {
				Intent browse = new Intent();
			browse.setAction(Intent.ACTION_VIEW);
			browse.addCategory(Intent.CATEGORY_BROWSABLE);
			browse.setData(Uri.parse("http://www.sample-service.example/app/forgotpassword.php"));

			startActivity(browse);
			
			}catch (Exception e) {
				Log.i("Error",e.getMessage());
			}
		};
	};
	
	/**
	 * Enter on the password field submits the form. Returning false leaves the key event to the
	 * field's normal handling as well.
	 */
	View.OnKeyListener onKeyPress = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_ENTER:
					signIn();
					break;
				}
			}
			return false;
		};
	};
	
	View.OnClickListener onButtonLoginClick = new View.OnClickListener(){
		public void onClick(View v){
			try{
				signIn();
			}catch (Exception e) {
				Log.i("Error",e.getMessage());
			}
			}
	};
	
	 View.OnClickListener onFacebookLogin = new View.OnClickListener() {
			public void onClick(View v) {
				Button facebookbutton = (Button)v;
				// The button text doubles as the sign-in state: onComplete sets it to "signout",
				// and onError and onCancel restore the label.
				if(!facebookbutton.getText().equals("signout")){
			    	ProgressBar.ShowSpecial(v.getContext());
			    	// Shows progress before authorizing; every outcome callback hides it again.
			    	m_socialAuthAdapter.authorize(v.getContext(), SocialAuthAdapter.Provider.FACEBOOK);
				}else{
					facebookbutton.setText(getResources().getString(R.string.facebookloginbuttontext));
					m_socialAuthAdapter.signOut(v.getContext(), SocialAuthAdapter.Provider.FACEBOOK.name());
				}
			}
		};   
	View.OnClickListener onButtonSignUpClick = new View.OnClickListener() {
		public void onClick(View v) {
			try{
				// Calls finish before starting sign-up, so this activity is not left behind in the
				// back stack.
				Intent intent = new Intent(getApplicationContext(), ActivitySimpleSignUp.class);
				finish();
		        startActivity(intent);
		        overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
				}catch (Exception e) {
					Log.i("Error",e.getMessage());
				}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Created before the try block, so the Facebook listeners have an adapter even if later
		 // set-up throws.
		 m_socialAuthAdapter = new SocialAuthAdapter(this);
		try {
			// Only shows a toast; start-up continues, and the requests below ask for local data
			// when offline.
			if (!GlobalValues.isConnectingToInternet(this))
				Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();

			// The splash layout stays on screen while the saved-credential request is in flight;
			// the reply handling replaces it.
			setContentView(R.layout.layout_splash);

			AppUpdateChecker appUpdateChecker = new AppUpdateChecker(this);
			appUpdateChecker.start();

			// Passes this activity as the event sink, so replies arrive at OnResponse.
			mComClient = new ComClient(this, this);
			SetMobileScreenType(getActivity());

			// isLoginDetailsSaved also fills GlobalValues.SELECTED_USER, which the next lines
			// read.
			if (isLoginDetailsSaved()) {
				ReqUsersDbManager reqDBM = new ReqUsersDbManager();
				if (GlobalValues.isConnectingToInternet(this))
					reqDBM.NeedLocalData = false;
				else
					reqDBM.NeedLocalData = true;
				// The reply to this status is handled by the "selectAllowedDays" branch of
				// OnResponse.
				reqDBM.setStatus("selectAllowedDays");
				reqDBM.mEmailId = GlobalValues.SELECTED_USER.mEmailId;
				reqDBM.mUserPassword = GlobalValues.SELECTED_USER.mUserPassword;
				mComClient.SendRequest(reqDBM);
			} else {
				mBackToMainPageEnabled = false;
				try{
					AppSettings appSettings = AppDataUtility.GetAppSettings(getActivity());
					// A saved email without a saved password opens the detailed form prefilled;
					// the return skips setSimpleLayout.
					if (!appSettings.mEmailId.equals("")) {
						setDetailedLayout();
						return;
					}
				}catch(Exception ex){ex.printStackTrace();}
				
				setSimpleLayout();
			}
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
	}
	/**
	 * This layout has no text fields, so the edit-text members are not assigned here.
	 */
	private void setSimpleLayout() {
		setContentView(R.layout.layout_simple_login);
		Button buttonSignUp = (Button) findViewById(R.id.buttonSignUp);
		buttonSignUp.setOnClickListener(onButtonSignUpClick);
		Button buttonLogIn = (Button) findViewById(R.id.buttonLogIn);
		buttonLogIn.setOnClickListener(onButtonClick);
		
		Button buttonfacebookLogIn = (Button) findViewById(R.id.buttonfacebookLogIn);
		buttonfacebookLogIn.setOnClickListener(onFacebookLogin);
		mBackToMainPageEnabled = false;
	}

	/**
	 * Each call inflates the layout again and re-binds every listener, because setContentView
	 * replaces all earlier views.
	 */
	private void setDetailedLayout() {

		setContentView(R.layout.layout_login);

		mEditTextUserName = (EditText) findViewById(R.id.editText_UserName);
		mEditTextPassword = (EditText) findViewById(R.id.editText_Password);

		textViewForgotPassword = (TextView) findViewById(R.id.textView_ForgotPassword);
		textViewForgotPassword.setOnClickListener(onForgotPasswordClick);

		mEditTextPassword.setOnKeyListener(onKeyPress);

		Button buttonLogin = (Button) findViewById(R.id.buttonLogIn);
		buttonLogin.setOnClickListener(onButtonLoginClick);

		Button buttonSignUp = (Button) findViewById(R.id.buttonSignUp);
		buttonSignUp.setOnClickListener(onButtonSignUpClick);
		
		Button buttonFacebookLogIn = (Button) findViewById(R.id.buttonfacebookLogIn);
		buttonFacebookLogIn.setOnClickListener(onFacebookLogin);

		try {
			AppSettings appSettings = AppDataUtility.GetAppSettings(getActivity());
			mEditTextUserName.setText(appSettings.mEmailId);

			// When the email is prefilled, the cursor starts in the password field.
			if (!appSettings.mEmailId.equals(""))
				mEditTextPassword.requestFocus();
			// The tutorial shows over the login form until it has been gone through once.
			if (!Boolean.valueOf(appSettings.mShowcaseViewShown))
				setShowcaseView();
		} catch (Exception e) {
			 e.printStackTrace();
		}
	}

	/**
	 * Returns the activity itself for helpers that take an Activity.
	 */
	private Activity getActivity() {
		return this;
	}

	/**
	 * First tutorial step: highlights the sign-up button with a centred button and blocks touches.
	 * It also dims the other views and makes both fields non-focusable so the keyboard cannot open
	 * under the overlay. It leaves mShowcaseCount at 1.
	 */
	private void setShowcaseView() {
		mShowcaseCount = 0;
		((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setBackgroundColor(Color.BLACK);
		RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(
	             RelativeLayout.LayoutParams.WRAP_CONTENT,
	             RelativeLayout.LayoutParams.WRAP_CONTENT);
		lps.addRule(RelativeLayout.CENTER_IN_PARENT);
		showcaseView = new ShowcaseView.Builder(this).setTarget(
				new ViewTarget(findViewById(R.id.buttonSignUp))).setOnClickListener(onShowcaseViewClick).setContentTitle("Create an Account").setContentText(R.string.create_account_showcase)
				.setStyle(R.style.SampleTheme2).build();
		showcaseView.setButtonPosition(lps);
		showcaseView.setBlocksTouches(true);
		setAlpha(0.1f,	findViewById(R.id.editText_UserName));
		mEditTextUserName.setFocusable(false);
		if (mEditTextPassword != null) {
			mEditTextPassword.setFocusable(false);
		}
		setAlpha(0.1f,	findViewById(R.id.editText_Password));
		setAlpha(0.1f,	findViewById(R.id.textView_ForgotPassword));
		setAlpha(0.1f,	findViewById(R.id.buttonLogIn));
		setAlpha(0.1f,	findViewById(R.id.buttonfacebookLogIn));
		setAlpha(0.1f,	findViewById(R.id.imageViewHeader));
				
		showcaseView.setButtonText("Next");
		mShowcaseCount++;
	}

	/**
	 * Dims a view by applying a zero-length AlphaAnimation from alpha to alpha. FillAfter keeps
	 * the result after it ends, so 0.1f leaves the view at 10% opacity until removeAlpha clears
	 * it. Any earlier animation is cleared first.
	 */
	private void setAlpha(float alpha,View v) {
		removeAlpha(v);
		AlphaAnimation alphaUpAnimation = new AlphaAnimation(alpha, alpha);
		alphaUpAnimation.setDuration(0);
		alphaUpAnimation.setFillAfter(true);
		v.setAnimation(alphaUpAnimation);
		v.startAnimation(alphaUpAnimation);
	}
	/**
	 * Clearing the animation drops the kept alpha, which returns the view to full opacity.
	 */
	private void removeAlpha(View v){
		if (v.getAnimation()!=null){
		v.clearAnimation();
		}
	}

	/**
	 * Returns true only when both the saved email and the saved password are non-empty. Before
	 * returning true it loads the saved user and notification settings into GlobalValues. An
	 * exception is logged and gives false.
	 */
	private boolean isLoginDetailsSaved() { 		
		try {
			AppSettings appSettings = AppDataUtility.GetAppSettings(this);
			if (!appSettings.mEmailId.equalsIgnoreCase("") && !appSettings.mUserPassword.equalsIgnoreCase("")) {
				UsersInfo userInfo = new UsersInfo();
				userInfo.mUserId = appSettings.mUserId;
				userInfo.mUserPassword = appSettings.mUserPassword;
				userInfo.mFirstName = appSettings.mFirstName;
				userInfo.mLastName = appSettings.mLastName;
				userInfo.mEmailId = appSettings.mEmailId;
				userInfo.mUserType = appSettings.mUserType;
				userInfo.mPrivacy = appSettings.mPrivacySettings;
				userInfo.mSubscriptionCode = appSettings.mSubscriptionCode;
				GlobalValues.SELECTED_USER = userInfo;
				GlobalValues.IS_NOTIFICATION_VIBRATION = Boolean.valueOf(appSettings.mNotificationVibration);
				GlobalValues.NOTIFICATION_URI = appSettings.mNotificationSoundUri;
				GlobalValues.IS_NOTIFICATION_ENABLE = Boolean.valueOf(appSettings.mNotificationEnable);
				return true;
			}
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
		return false;
	}

	/**
	 * Shows progress first, so the empty-field path must hide it again. Fields that are empty
	 * after trimming stop the request; otherwise the untrimmed text is sent as a "select" request.
	 */
	private void signIn() {

		try {

			ProgressBar.ShowSpecial(this);

			if (mEditTextUserName.getText().toString().trim().equals("")
					|| mEditTextPassword.getText().toString().trim().equals("")) {
				ProgressBar.hide();
				MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE,
						"Ohh!!, You are not entered username or password");
				return;
			}

			ReqUsersDbManager reqDBM = new ReqUsersDbManager();
			// Offline requests ask for local data instead of the server.
			if (GlobalValues.isConnectingToInternet(this))
				reqDBM.NeedLocalData = false;
			else
				reqDBM.NeedLocalData = true;
			reqDBM.setStatus("select");
			reqDBM.mEmailId = mEditTextUserName.getText().toString();
			reqDBM.mUserPassword = mEditTextPassword.getText().toString();
			mComClient.SendRequest(reqDBM);

		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
	}

	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		try {
			if (obj.ErrorIfAny != null) {
				ProgressBar.hide();
				GlobalValues.showPLeaseTryAgainScreen(ActivityLogin.this);
			} else {
				if (obj.Resp instanceof RespUsersDbManager) {
					RespUsersDbManager resp = ((RespUsersDbManager) obj.Resp);
					// Typed logins and social logins share this branch and therefore the same
					// account-state handling.
					if (resp.mStatus.equalsIgnoreCase("select") || resp.mStatus.equalsIgnoreCase("AddUserFromSocialMedia")) {
						ProgressBar.hide();
						if (resp.mUsersInfo != null) {
							if (resp.mUsersInfo.size() > 0) {
								// Accepted when email and password are non-empty and the account
								// is "yes", or when mIsActive is "changeacctyperequest" whatever
								// the other fields hold.
								if ((!resp.mUsersInfo.get(0).mEmailId.equals("") && !resp.mUsersInfo.get(0).mUserPassword
										.equals("") && resp.mUsersInfo.get(0).mIsActive.equals("yes")) || resp.mUsersInfo.get(0).mIsActive.equals("changeacctyperequest")) {
									// Uses the field's text when the detailed form exists,
									// otherwise mStrPassword from the social login path.
									String password = "";
									if (mEditTextPassword != null) {
										password = mEditTextPassword.getText().toString();
									} else {
										password = mStrPassword;
									}
									
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_ID, resp.mUsersInfo.get(0).mUserId);
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.PASSWORD,	password);
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.FIRST_NAME, resp.mUsersInfo.get(0).mFirstName);
									// A null last name is saved as an empty string.
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.LAST_NAME,	resp.mUsersInfo.get(0).mLastName == null ? "" : resp.mUsersInfo.get(0).mLastName);
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.EMAIL_ID, resp.mUsersInfo.get(0).mEmailId);
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_TYPE, resp.mUsersInfo.get(0).mUserType);
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_PRIVACY, resp.mUsersInfo.get(0).mPrivacy);
									AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.SUBSCRIPTION_CODE, resp.mUsersInfo.get(0).mSubscriptionCode);
									GlobalValues.SELECTED_USER = resp.mUsersInfo.get(0);
									// Re-reads the settings so the notification preferences reach
									// GlobalValues before leaving.
									AppSettings setting = AppDataUtility.getAppSettings(this);
									GlobalValues.IS_NOTIFICATION_VIBRATION = Boolean.valueOf(setting.mNotificationVibration);
									GlobalValues.NOTIFICATION_URI = setting.mNotificationSoundUri;
									GlobalValues.IS_NOTIFICATION_ENABLE = Boolean.valueOf(setting.mNotificationEnable);
									signInAction(resp.mUsersInfo.get(0));
								} else if (!resp.mUsersInfo.get(0).mEmailId.equals("") && !resp.mUsersInfo.get(0).mUserPassword.equals("") && resp.mUsersInfo.get(0).mIsActive
										.equals("notverified")) {
									resetInputs();
									showAccountIsNotVerified();
								} else if (!resp.mUsersInfo.get(0).mEmailId.equals("") && !resp.mUsersInfo.get(0).mUserPassword.equals("") && resp.mUsersInfo.get(0).mIsActive
										.equals("no")) {
									MessageBox.Show(ActivityLogin.this, GlobalValues.MESSAGEBOX_TITLE, "your account has been permanently disabled!", MessageboxType.OK, null);
									resetInputs();
								} else if (!resp.mUsersInfo.get(0).mEmailId.equals("") && !resp.mUsersInfo.get(0).mUserPassword.equals("") && resp.mUsersInfo.get(0).mIsActive
										.equals("changecategoryrequest")) {
									MessageBox.Show(ActivityLogin.this, GlobalValues.MESSAGEBOX_TITLE, "Your request for changing category is pending!", MessageboxType.OK, null);
									resetInputs();
								} else if (!resp.mUsersInfo.get(0).mEmailId.equals("") && !resp.mUsersInfo.get(0).mUserPassword.equals("") && resp.mUsersInfo.get(0).mIsActive
										.equals("blocked")) {
									// A blocked account only gets the blocked-user layout; nothing
									// is saved.
									setContentView(R.layout.layout_blocked_user);
								}
							} else {
								// An empty user list is treated like bad credentials.
								resetInputs();
							}
						} else {
							resetInputs();
						}
					}
					// only for fb like sign-in
					if (resp.mStatus.equalsIgnoreCase("AddUserFromSocialMedia")) {
						ProgressBar.hide();
					}
					// Reply to the saved-credential check from onCreate. Unlike "select", it saves
					// nothing. An empty or null list wipes the saved login and restarts the
					// activity.
					if (resp.mStatus.equalsIgnoreCase("selectAllowedDays")) {
						if (resp.mUsersInfo != null) {
							if (resp.mUsersInfo.size() > 0) {
								GlobalValues.SELECTED_USER = resp.mUsersInfo.get(0);
							
								if (resp.mUsersInfo.get(0).mIsActive.equals("yes"))
									signInAction(GlobalValues.SELECTED_USER);
								else if (resp.mUsersInfo.get(0).mIsActive.equals("notverified"))
									showAccountIsNotVerified();
								else if (resp.mUsersInfo.get(0).mIsActive.equals("no"))
									MessageBox.Show(ActivityLogin.this, GlobalValues.MESSAGEBOX_TITLE, "your account has been permanently disabled!", MessageboxType.OK, null);
								else if (resp.mUsersInfo.get(0).mIsActive.equals("changecategoryrequest"))
									MessageBox.Show(ActivityLogin.this, GlobalValues.MESSAGEBOX_TITLE, "Your request for changing category is pending!", MessageboxType.OK, null);
								else if (resp.mUsersInfo.get(0).mIsActive.equals("blocked"))
									setContentView(R.layout.layout_blocked_user);
							} else {
								Toast.makeText(this, "opps!! Something went wrong.., Please log in again",
										Toast.LENGTH_LONG).show();
								clearPreference();
							}
						}else{
							Toast.makeText(this, "opps!! Something went wrong.., Please log in again",
									Toast.LENGTH_LONG).show();
							clearPreference();
						}
					}
				}
			}
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	
	  /**
	   * Replaces the screen with the inactive-account layout. Continue restarts this activity; the
	   * underlined text opens a mail app, trying one package and then a second, with a toast if
	   * neither is installed.
	   */
	  void showAccountIsNotVerified(){
		  final ActivityLogin login = this;
		  setContentView(R.layout.layout_inactive_account);
		 Button buttonContinue = (Button)findViewById(R.id.buttonContinue);
		 buttonContinue.setOnClickListener(new View.OnClickListener()
		 {
		 @Override
		 public void onClick(View view)
		 {
		 // The new instance goes through onCreate again, so saved settings decide what it shows.
		 Intent intent = new Intent(login, ActivityLogin.class);
		 finish();
		 startActivityForResult(intent, 0);
		 }
		 });
		 TextView textViewTnC = (TextView)findViewById(R.id.textViewTermsAndConditions);
		 textViewTnC.setPaintFlags(textViewTnC.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
		 textViewTnC.setOnClickListener(new View.OnClickListener()
		 {
		 @Override
		 public void onClick(View view)
		 {
		 Intent MailIntent = getPackageManager().getLaunchIntentForPackage("com.google.android.gm");
		 if(MailIntent != null)
		 startActivity(MailIntent);
		 else
		 {
		 Intent mailIntent = getPackageManager().getLaunchIntentForPackage("com.android.email");
		 if(mailIntent != null)
		 startActivity(mailIntent);
		 else
		 Toast.makeText(view.getContext(), "No default email app found", Toast.LENGTH_SHORT).show();
		 }
		  
		 }
		 });
		 }    
	  
	/**
	 * Marks both fields with errors, moves the caret to the end of the name, then clears and
	 * focuses the password. Without a password field it only clears mStrPassword.
	 */
	private void resetInputs() {
		mEditTextUserName.setError("Invalid User Name");
		mEditTextUserName.setSelection(mEditTextUserName.getText().length());
		if (mEditTextPassword != null) {
			mEditTextPassword.setError("Invalid password");
			mEditTextPassword.setText("");
			mEditTextPassword.requestFocus();
		} else {
			mStrPassword = "";
		}
	}

	/**
	 * Clears the saved user fields, the user globals and the push registration values. It then
	 * restarts this activity with its own intent, so onCreate finds no saved login.
	 */
	private void clearPreference() {
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_NAME, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.PASSWORD, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_ID, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.FIRST_NAME, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.LAST_NAME, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_PRIVACY, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.SUBSCRIPTION_CODE, "");
		AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.USER_TYPE, "");

		GlobalValues.SELECTED_USER = null;
		GlobalValues.SELECTED_CATEGORY = null;
		GlobalValues.CURRENT_VIEWING_MODE = "user";
		GlobalValues.HOME_INTENT = null;
		
		AndroidPreference.storeRegistrationId(getApplicationContext(), "");
		AndroidPreference.setGcmAvailable(getApplicationContext(),"");
		
		Intent intent = getIntent();
		finish();
		startActivity(intent);
	}

	/**
	 * checkRegId runs before leaving so push registration can begin. The home intent is kept in
	 * GlobalValues, and finish stops back from returning to this screen.
	 */
	private void signInAction(UsersInfo userInfo) {
		try {
			checkRegId();
			Intent intent = new Intent(getApplicationContext(), ActivityHome.class);
			GlobalValues.HOME_INTENT = intent;
			startActivityForResult(intent, 0);
			overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
			finish();
		} catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	/**
	 * Estimates the diagonal in inches from pixel size and densityDpi. For example, 1080x1920 at
	 * 480 gives 2.25 and 4.0 inches, and sqrt(5.0625 + 16) is about 4.59, so the result is
	 * "small". Failures are only logged.
	 */
	private static void SetMobileScreenType(Activity activity)
	{
		try{
				DisplayMetrics dm = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				int width = dm.widthPixels;
				int height = dm.heightPixels;
				int dens=dm.densityDpi;
				double wi=(double)width/(double)dens;
				double hi=(double)height/(double)dens;
				double x = Math.pow(wi,2);
				double y = Math.pow(hi,2);
				double screenInches = Math.sqrt(x+y);
				
				if(screenInches<5)
				{
					GlobalValues.SCREEN_SIZE = "small";
				}
				else if(screenInches>5 && screenInches<7)
				{
					GlobalValues.SCREEN_SIZE = "medium";
				}
				else
				{
					GlobalValues.SCREEN_SIZE = "large";
				}
		}catch(Exception ex){Log.i("Error",ex.getMessage());}
	}
	
	/**
	 * Does nothing without a selected user. It first marks GCM unavailable; then, when the
	 * platform and GlobalValues allow it, an empty stored id starts Background, and a stored id
	 * marks GCM available again.
	 */
	private void checkRegId() {
		if(GlobalValues.SELECTED_USER!=null){
			AndroidPreference.setGcmAvailable(getApplicationContext(), "False");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && GlobalValues.isGcmAvalilable(this)){
                    gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    regid = AndroidPreference.getRegistrationId(getApplicationContext());
                    if (regid.equalsIgnoreCase("")){
                            Background g = new Background();
                            g.execute();
                    }else{
                            AndroidPreference.setGcmAvailable(getApplicationContext(), "True");
                    }
            }
		}
	}
	/**
	 * Starts the GCM intent service, then calls register once a second until it returns a non-null
	 * id, which ends up in regid. An IOException ends the loop and returns regid as it stands.
	 */
	class Background extends AsyncTask<String,String,String>{
		@Override
		protected String doInBackground(String... params) {
			try {
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(getApplicationContext(),AndroidGCMIntentService.class));
					startService(intent);
					while(true){
							if (gcm != null){
									regid = gcm.register(GlobalValues.SENDER_ID);
									if(regid != null)
											break;
							}
							try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
					}       
			}catch (IOException e) {e.printStackTrace();}
			return regid;
		}
		@Override
		protected void onPostExecute(String result) {super.onPostExecute(result);}
	}
	@Override
	public void onBackPressed() {
		if (mBackToMainPageEnabled) {
			setSimpleLayout();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onComplete(Bundle values) {
		Button facebookbutton = (Button)findViewById(R.id.buttonfacebookLogIn);
		facebookbutton.setText("signout");
		Log.d("SM", "Logged in");
		Log.d("SM", "getting profile");
		m_socialAuthAdapter.getUserProfileAsync(this); 	    
	}
	@Override
	public void onError(SocialAuthError socialAuthError) {
		Button facebookbutton = (Button)findViewById(R.id.buttonfacebookLogIn);
		facebookbutton.setText(getResources().getString(R.string.facebookloginbuttontext));
		Log.d("SM", "onError= " + socialAuthError.getMessage());
		ProgressBar.hide();
	}

	@Override
    public void onExecute(String arg0, Profile profile) {
            // The provider's validated id is sent as the account password.
            insertUserFromSocialMedia(profile.getFirstName(), profile.getLastName(), profile.getEmail(), profile.getValidatedId(), profile.getLocation(), profile.getProfileImageURL());
    }
	
	/**
	 * Splits the location on commas, so "Lyon, France" gives city "Lyon" and country "France";
	 * later parts are ignored and a null location leaves both empty. It sends an
	 * "AddUserFromSocialMedia" request, then keeps the password in the field or in mStrPassword
	 * and saves it for OnResponse to store.
	 */
	private void insertUserFromSocialMedia(String firstName,String lastName,String email,String password, String location,String imageUrl){

		try{
			
			String strCity= "";
			String strCountry = "";
			if (location !=null){
				// The pattern matches a literal comma.
				String[] addsplit = location.split("\\,");
				if (addsplit.length>0)
					strCity = addsplit[0].trim(); 
				if (addsplit.length>1)
					strCountry = addsplit[1].trim(); 
			}
			ReqUsersDbManager request = new ReqUsersDbManager();
			
			request.setStatus("AddUserFromSocialMedia");
			request.mFirstName = firstName.trim();
			request.mLastName = lastName == null ? "" : lastName.trim();
			request.mEmailId = email.trim();
			request.mUserPassword = password;
			request.mCaption = "I am a member of contraa";
			request.mCity = strCity;
			request.mState ="";
			request.mCountry = strCountry;
			request.mLogo = imageUrl;
			request.mLogoTimeStamp = "timestamp";
			request.mPhoneNumber = "";
			request.mUserType ="user";
			request.mUserCategory = "0";
			request.mIsActive = "yes";
			request.mPrivacy ="public";
			request.mSubscriptionCode ="";
			mComClient.SendRequest(request);
			
			if (mEditTextPassword != null) {
				mEditTextPassword.setText(password);
			} else {
				mStrPassword = password;
			}
			AppDataUtility.SetAppSettings(ActivityLogin.this, AppDataUtility.PASSWORD,	password);
			
		}catch (Exception e) {ProgressBar.hide();Log.i("Error",e.getMessage());}
	}
	@Override
    public void onCancel() {
		Button facebookbutton = (Button)findViewById(R.id.buttonfacebookLogIn);
		facebookbutton.setText(getResources().getString(R.string.facebookloginbuttontext));
		ProgressBar.hide();
    	Log.d("SM", "user cancelled login process");
    }

    @Override
    public void onBack() {
    	ProgressBar.hide();
    	Log.d("SM", "user cancelled login process by pressing back button");
    }
	
}
