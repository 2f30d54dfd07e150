/*
 * Tests sign-in, sign-up and related screens of the app with Robolectric activities, through the
 * harness helpers it inherits: accounts are added with account, results read back with call and
 * user, and screen changes checked with started, messageShown and waitFor. The tests cover
 * restoring the saved user on start, the screens for saved accounts in different states, e-mail
 * and Facebook logins, the forgotten-password and terms links, and the two sign-up forms with
 * their checks for used e-mails and subscription codes.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppHarness {

	@After
	public void forgetFacebook() {
		// Clears the e-mail set by the Facebook test, so that later tests start with no Facebook
		// e-mail; the other socialauth properties stay set.
		System.clearProperty("socialauth.facebook.email");
	}


	/**
	 * Saves a login for the given id and e-mail, then starts the login activity. The twenty
	 * waitFor calls pass a condition that already holds, so whatever waitFor does on each call
	 * takes place before the activity is returned.
	 */
	private ActivityLogin autoLogin(String id, String email) throws Exception {
		saveLogin(Robolectric.buildActivity(Activity.class).get(), id, email, "user");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		for (int i = 0; i < 20; i++)
			waitFor("", () -> true);
		return login;
	}

	@Test
	public void theApplicationRestoresTheSavedUserAndSettingsAndStartsTheServiceOnce() throws Exception {
		Contraa app = (Contraa) RuntimeEnvironment.getApplication();
		saveLogin(Robolectric.buildActivity(Activity.class).get(), "7", "ann@example.in", "user");
		AppDataUtility.SetAppSettings(Robolectric.buildActivity(Activity.class).get(), AppDataUtility.NOTIFICATION_ENABLE, "false");
		AppDataUtility.SetAppSettings(Robolectric.buildActivity(Activity.class).get(), AppDataUtility.NOTIFICATION_VIBRATION, "true");
		NotificationService.m_bServiceStarted = false;
		// Drains starts recorded earlier, so the checks below see only starts from these onCreate
		// calls.
		while (shadowOf(app).getNextStartedService() != null)
			;
		app.onCreate();
		app.onCreate();
		assertEquals("7", GlobalValues.SELECTED_USER.mUserId);
		assertEquals("ann@example.in", GlobalValues.SELECTED_USER.mEmailId);
		assertTrue(!GlobalValues.IS_NOTIFICATION_ENABLE && GlobalValues.IS_NOTIFICATION_VIBRATION);
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// No second start is recorded, even though onCreate ran twice after the started flag was
		// reset.
		assertNull(shadowOf(app).getNextStartedService());
		// Signed out: the saved e-mail and password read back empty, and restore no one.
		Activity any = Robolectric.buildActivity(Activity.class).get();
		AppDataUtility.SetAppSettings(any, AppDataUtility.EMAIL_ID, new String(""));
		AppDataUtility.SetAppSettings(any, AppDataUtility.PASSWORD, new String(""));
		GlobalValues.SELECTED_USER = null;
		app.onCreate();
		// A registration broadcast carrying an error must not bring the signed-out user back.
		new ContraaBroadcastReceiver().onReceive(app,
				new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertNull(GlobalValues.SELECTED_USER);
	}

	@Test
	public void aSavedAccountInAnotherStateShowsItsScreenAndAnUnknownOneIsForgotten() throws Exception {
		ActivityLogin login = autoLogin(account("user", "Nia", "nia@example.in", "0", "public", "notverified"), "nia@example.in");
		// Finding the terms view through the login activity shows that its content is now the
		// activation form.
		waitFor("the inactive-account screen", () -> login.findViewById(R.id.textViewTermsAndConditions) != null);

		autoLogin(account("user", "Ned", "ned@example.in", "0", "public", "no"), "ned@example.in");
		waitFor("the disabled message", () -> messageShown("your account has been permanently disabled!"));

		autoLogin(account("user", "Pat", "pat@example.in", "0", "public", "changecategoryrequest"), "pat@example.in");
		waitFor("the pending message", () -> messageShown("Your request for changing category is pending!"));

		ActivityLogin blocked = autoLogin(account("user", "Bo", "bo@example.in", "0", "public", "blocked"), "bo@example.in");
		waitFor("the blocked screen", () -> blocked.findViewById(R.id.buttonfacebookLogIn) == null
				&& blocked.findViewById(R.id.buttonContinue) == null && !blocked.isFinishing());

		// The id 99 is not one that account() returned here, so the saved login does not match any
		// account.
		ActivityLogin unknown = autoLogin("99", "gone@example.in");
		waitFor("the saved login is cleared", () -> unknown.isFinishing());
		AppSettings settings = AppDataUtility.getAppSettings(unknown);
		// The saved password reads back empty and no user is selected once the unknown login is
		// cleared.
		assertEquals("", settings.mUserPassword);
		assertNull(GlobalValues.SELECTED_USER);
		assertEquals("opps!! Something went wrong.., Please log in again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aLoginWithEmailAndPasswordIsCheckedSavedAndOpensTheHome() throws Exception {
		account("user", "Ann", "ann@example.in", "0", "public");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.buttonLogIn).performClick();
		EditText email = (EditText) login.findViewById(R.id.editText_UserName);
		EditText password = (EditText) login.findViewById(R.id.editText_Password);

		login.findViewById(R.id.buttonLogIn).performClick();
		// Checked without waiting, since this message appears as soon as the button is clicked.
		assertTrue(messageShown("Ohh!!, You are not entered username or password"));

		email.setText("ann@example.in");
		password.setText("wrong");
		login.findViewById(R.id.buttonLogIn).performClick();
		// The password error comes back from the server check, so the test waits for it.
		waitFor("the form shows the error", () -> "Invalid password".equals(String.valueOf(password.getError())));

		password.setText("secret");
		login.findViewById(R.id.buttonLogIn).performClick();
		assertEquals(ActivityHome.class.getName(), started(login).getComponent().getClassName());
		AppSettings settings = AppDataUtility.getAppSettings(login);
		assertEquals("ann@example.in", settings.mEmailId);
		assertEquals("secret", settings.mUserPassword);
		assertEquals("Ann", GlobalValues.SELECTED_USER.mFirstName);
	}

	@Test
	public void forgotPasswordAndTheTermsOpenTheirPages() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.buttonLogIn).performClick();
		login.findViewById(R.id.textView_ForgotPassword).performClick();
		Intent browse = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertTrue(browse.getDataString().endsWith("forgotpassword.php"));

		ActivityActivationForm form = Robolectric.buildActivity(ActivityActivationForm.class).setup().get();
		form.findViewById(R.id.textViewTermsAndConditions).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(form).getNextStartedActivity().getAction());
		form.findViewById(R.id.buttonContinue).performClick();
		assertEquals(ActivityLogin.class.getName(), started(form).getComponent().getClassName());
	}

	@Test
	public void facebookSignsTheProfileInAsAnAccountOrResetsTheButton() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		Button facebook = (Button) login.findViewById(R.id.buttonfacebookLogIn);
		facebook.performClick();
		waitFor("the button resets", () -> facebook.getText().toString().equals("Log in with Facebook"));

		System.setProperty("socialauth.facebook.email", "fay@example.in");
		System.setProperty("socialauth.facebook.firstName", "Fay");
		System.setProperty("socialauth.facebook.validatedId", "fb-42");
		System.setProperty("socialauth.facebook.location", "Pune, India");
		// A profile with no last name.
		facebook.performClick();
		assertEquals(ActivityHome.class.getName(), started(login).getComponent().getClassName());
		assertEquals("signout", facebook.getText().toString());
		// The city is the part of the location before the comma.
		assertEquals("Pune", GlobalValues.SELECTED_USER.mCity);
		// The Facebook id is what gets saved as the password.
		assertEquals("fb-42", AppDataUtility.getAppSettings(login).mUserPassword);
	}

	@Test
	public void theSimpleSignUpTakesAVendorToActivationAndRefusesAUsedEmail() throws Exception {
		account("user", "Ann", "ann@example.in", "0", "public");
		ActivitySimpleSignUp signUp = Robolectric.buildActivity(ActivitySimpleSignUp.class).setup().get();
		Spinner categories = (Spinner) signUp.findViewById(R.id.spinnerCategory);
		// Waits for all six category rows, since they load after the activity starts.
		waitFor("the categories load", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 6);
		((EditText) signUp.findViewById(R.id.editText_FisrtName)).setText("Vic");
		((EditText) signUp.findViewById(R.id.editText_Email)).setText("ann@example.in");
		((EditText) signUp.findViewById(R.id.editText_signUpPassword)).setText("secret");
		((RadioButton) signUp.findViewById(R.id.radioButtonVendor)).setChecked(true);
		// Row 2 is stored as category id "3", one more than the row position.
		pick(categories, 2);
		signUp.findViewById(R.id.buttonCreateAccount).performClick();
		waitFor("the used e-mail is refused", () -> messageShown("Email already exsist"));

		((EditText) signUp.findViewById(R.id.editText_Email)).setText("vic@Shop-2.in");
		signUp.findViewById(R.id.buttonCreateAccount).performClick();
		assertEquals(ActivityActivationForm.class.getName(), started(signUp).getComponent().getClassName());
		Map<String, Object> vic = user("vic@Shop-2.in");
		assertEquals("vendor", vic.get("mUserType"));
		assertEquals("3", vic.get("mCategoryId"));
		// The simple form stores the e-mail as the subscription code.
		assertEquals("vic@Shop-2.in", vic.get("mSubscriptionCode"));
	}

	@Test
	public void theFullSignUpFormChecksTheTycoonCodeAndAddsTheVendor() throws Exception {
		// The existing vendor's e-mail is what the first attempt below uses as its subscription
		// code.
		account("vendor", "Old", "old@example.in", "1", "public");
		ActivitySignUp signUp = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		Spinner categories = (Spinner) signUp.findViewById(R.id.spinnerCategory);
		waitFor("the categories load", () -> categories.getAdapter() != null && categories.getAdapter().getCount() == 6);
		Spinner countries = (Spinner) signUp.findViewById(R.id.spinnerCountry);
		// The country list comes from resources, so it is ready at once and only its size is
		// checked.
		assertTrue(countries.getAdapter().getCount() > 200);
		((RadioButton) signUp.findViewById(R.id.radioButtonVendor)).setChecked(true);
		pick(categories, 1);
		String[][] fields = { { "editText_FisrtName", "Vic" }, { "editText_Caption", "Deals daily" },
				{ "editText_Email", "vic@example.in" }, { "editText_ReEmail", "vic@example.in" },
				{ "editText_signUpPassword", "secret" }, { "editText_RePassword", "secret" },
				{ "editText_PhoneNumber", "9876543210" }, { "editText_City", "Pune" }, { "editText_State", "MH" },
				{ "editText_SubscriptionCode", "old@example.in" } };
		// Each field is found by looking up its R.id constant by name through reflection.
		for (String[] field : fields)
			((TextView) signUp.findViewById(R.id.class.getField(field[0]).getInt(null))).setText(field[1]);
		signUp.findViewById(R.id.buttonCreateAccount).performClick();
		waitFor("a used tycoon code is refused", () -> messageShown("Subscription code already exsist"));

		((EditText) signUp.findViewById(R.id.editText_SubscriptionCode)).setText("VICDEALS");
		signUp.findViewById(R.id.buttonCreateAccount).performClick();
		assertEquals(ActivityActivationForm.class.getName(), started(signUp).getComponent().getClassName());
		Map<String, Object> vic = user("vic@example.in");
		assertEquals("VICDEALS", vic.get("mSubscriptionCode"));
		// Row 1 is stored as category id "2".
		assertEquals("2", vic.get("mCategoryId"));
		assertEquals(countries.getSelectedItem(), vic.get("mCountry"));
	}

	/** Picks a spinner row as a user does: the listener gets the row's view. */
	static void pick(Spinner spinner, int position) throws InterruptedException {
		// Waits until the spinner has drawn its first row before picking.
		waitFor("the spinner shows its first row", () -> spinner.getSelectedView() != null);
		// Calls the listener directly with the row's view, using the position for both the
		// position and the id.
		spinner.getOnItemSelectedListener().onItemSelected(spinner,
				spinner.getAdapter().getView(position, null, spinner), position, position);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> user(String email) throws Exception {
		List<Map<String, Object>> users = (List<Map<String, Object>>) call("method_name", "VerifyUser", "status",
				"VerifyEmail", "email", email).get("mUsersInfo");
		assertNotNull(users);
		return users.get(0);
	}
}
