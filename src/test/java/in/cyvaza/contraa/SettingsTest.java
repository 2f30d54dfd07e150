/*
 * Drives ActivitySettings in Robolectric against the back end that the AppHarness helpers reach.
 * Each test first signs in through settingsOf: it creates the account, saves the login and tycoon
 * code, copies the back-end reply into GlobalValues.SELECTED_USER, and only then builds the
 * activity. Preferences are clicked by calling their listeners directly, and popups are read from
 * the activity's private fields by reflection. Outcomes are checked twice: by the message shown on
 * screen, and by reading the account back through user().
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;

import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppHarness {

	/**
	 * Account id from the most recent settingsOf; the profile test passes it to UpdateUser.
	 */
	String id;

	@SuppressWarnings("unchecked")
	private Map<String, Object> user(String email, String password) throws Exception {
		// VerifyUser with this email and password; the result is the first entry of mUsersInfo, or
		// null when the reply has no such list. The password test relies on this lookup succeeding
		// only with the password stored on the back end.
		List<Map<String, Object>> users = (List<Map<String, Object>>) call("method_name", "VerifyUser", "status", "select",
				"email", email, "password", password).get("mUsersInfo");
		return users == null ? null : users.get(0);
	}

	/** Signs in as a login does: the saved login and the account from the back end. */
	private ActivitySettings settingsOf(String type, String email, String category) throws Exception {
		id = account(type, "Ann", email, category, "public");
		saveLogin(Robolectric.buildActivity(Activity.class).get(), id, email, type);
		AppDataUtility.SetAppSettings(Robolectric.buildActivity(Activity.class).get(), AppDataUtility.SUBSCRIPTION_CODE,
				type.equals("vendor") ? email : "");
		UsersInfo user = new UsersInfo();
		Map<String, Object> fields = user(email, "secret");
		// Each public field of UsersInfo takes the reply entry with the same name, so a missing
		// key leaves null; a null reply fails here with NullPointerException.
		for (java.lang.reflect.Field field : UsersInfo.class.getFields())
			field.set(user, fields.get(field.getName()));
		GlobalValues.SELECTED_USER = user;
		// setup() runs create, start and resume, so the screen is built with SELECTED_USER already
		// set.
		return Robolectric.buildActivity(ActivitySettings.class).setup().get();
	}

	private static void click(ActivitySettings settings, int key) {
		// The preference is found by its key string, and its click listener is called directly; a
		// preference with no listener throws NullPointerException here.
		Preference preference = settings.findPreference(settings.getString(key));
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	private static View popup(ActivitySettings settings, String field) {
		// Reads a private field of ActivitySettings by name, so renaming that field fails these
		// tests only at run time.
		return ReflectionHelpers.getField(settings, field);
	}

	/** Opens a popup with the category spinner and waits for its categories. */
	private static View categoryPopup(ActivitySettings settings, int key) throws InterruptedException {
		click(settings, key);
		// The account-type and category keys both open the popup held in m_changeAccTypePopUpView.
		View popup = popup(settings, "m_changeAccTypePopUpView");
		Spinner categories = (Spinner) popup.findViewById(R.id.spinnerUserType);
		// The spinner gets its adapter only once the categories arrive, so picking before that
		// would find no items.
		waitFor("the categories load", () -> categories.getAdapter() != null);
		return popup;
	}

	private static void type(View popup, int field, String text) {
		((EditText) popup.findViewById(field)).setText(text);
	}

	@Test
	public void theProfileIsFilledFromTheAccountSavedWithANewPictureAndReloaded() throws Exception {
		settingsOf("user", "ann@example.in", "0");
		// Last name and location are written on the back end first, so the second sign-in below
		// copies them into SELECTED_USER.
		call("method_name", "UpdateUser", "status", "UpdateUser", "userid", id, "LastName", "Lee", "city", "Pune", "state", "MH",
				"country", "India");
		GlobalValues.SELECTED_USER = null;
		settingsOf("user", "ann@example.in", "0");
		ActivitySignUp edit = Robolectric.buildActivity(ActivitySignUp.class).setup().get();
		EditText first = (EditText) edit.findViewById(R.id.editText_FisrtName);
		// The form fills asynchronously; typing before the first name appears could be
		// overwritten.
		waitFor("the form is filled from the account", () -> first.getText().toString().equals("Ann"));
		((EditText) edit.findViewById(R.id.editText_Caption)).setText("Shopping daily");
		// Feeds a 50x50 bitmap under the "data" extra, the shape of a camera thumbnail result,
		// before the update is sent.
		edit.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888)));
		edit.findViewById(R.id.buttonCreateAccount).performClick();
		waitFor("the update is confirmed", () -> messageShown("Details Updated Successfully"));
		Map<String, Object> ann = user("ann@example.in", "secret");
		assertEquals("Shopping daily", ann.get("mCaption"));
		// The uploaded picture comes back as an http URL in mLogo.
		assertTrue(((String) ann.get("mLogo")).startsWith("http://"));
	}

	@Test
	public void tellAFriendSharesTheTycoonCodeAndHelpShowsItsPage() throws Exception {
		ActivitySettings settings = settingsOf("vendor", "vic@example.in", "2");
		click(settings, R.string.share_settings_key);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		// The share intent travels inside the chooser's EXTRA_INTENT.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("My tycoon code is vic@example.in"));

		click(settings, R.string.help_settings_key);
		// launch builds the help screen from the intent that settings started.
		ActivitySettingsHelp help = launch(shadowOf(settings).getNextStartedActivity());
		WebView page = findWebView(help.getWindow().getDecorView());
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("help.html"));
	}

	private static WebView findWebView(View view) {
		// Depth-first search of the view tree: it returns the first WebView in child order, or
		// null if the tree has none.
		if (view instanceof WebView)
			return (WebView) view;
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				WebView found = findWebView(((android.view.ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void deletingTheAccountNeedsTheRightPasswordAndSignsOut() throws Exception {
		ActivitySettings settings = settingsOf("user", "ann@example.in", "0");
		// A reply cached by an earlier profile reload must not stand in for the password check.
		ReqUsersDbManager reload = new ReqUsersDbManager();
		reload.setStatus("EditProfile");
		reload.mEmailId = "ann@example.in";
		reload.mUserPassword = "secret";
		new ComClient((sender, args) -> {}, settings).SendRequest(reload);
		// A fixed pause with nothing polled, so the reload's reply has a chance to land before the
		// delete starts.
		Thread.sleep(500);

		click(settings, R.string.account_delete_settings_key);
		// Confirms the warning dialog, which opens the password popup.
		answer(AlertDialog.BUTTON_POSITIVE);
		View popup = popup(settings, "m_deletePopupView");
		type(popup, R.id.editTextPassword, "wrong");
		type(popup, R.id.editTextPasswordConfirm, "wronger");
		popup.findViewById(R.id.buttonDelete).performClick();
		// Mismatched fields are refused on the device, so the message is there at once with no
		// wait.
		assertTrue(messageShown("Re-enter password correctly"));
		type(popup, R.id.editTextPasswordConfirm, "wrong");
		popup.findViewById(R.id.buttonDelete).performClick();
		// The fields now match, so the check goes to the back end, which refuses it; the account
		// stays active.
		waitFor("a wrong password is refused", () -> messageShown("Incorrect Password"));
		assertEquals("yes", user("ann@example.in", "secret").get("mIsActive"));

		type(popup, R.id.editTextPassword, "secret");
		type(popup, R.id.editTextPasswordConfirm, "secret");
		popup.findViewById(R.id.buttonDelete).performClick();
		// After the right password the app leaves for the activation form, marks the account
		// inactive, clears the selected user and blanks the saved password. The lookup with
		// "secret" still finds the inactive account.
		assertEquals(ActivityActivationForm.class.getName(), started(settings).getComponent().getClassName());
		assertEquals("no", user("ann@example.in", "secret").get("mIsActive"));
		assertNull(GlobalValues.SELECTED_USER);
		assertEquals("", AppDataUtility.getAppSettings(settings).mUserPassword);
	}

	@Test
	public void aChangedPasswordIsSavedOnTheBackEndAndForTheNextLogin() throws Exception {
		ActivitySettings settings = settingsOf("user", "ann@example.in", "0");
		click(settings, R.string.account_password_settings_key);
		// The password change reuses the delete popup's view: the current password goes in
		// editTextPassword, and the new one goes in both the confirm and new fields.
		View popup = popup(settings, "m_deletePopupView");
		type(popup, R.id.editTextPassword, "secret");
		type(popup, R.id.editTextPasswordConfirm, "NewPass1");
		type(popup, R.id.editTextNewPassword, "NewPass1");
		popup.findViewById(R.id.buttonDelete).performClick();
		waitFor("the change is confirmed", () -> messageShown("Password Changed Successfully"));
		AppSettings saved = AppDataUtility.getAppSettings(settings);
		// Signing in with the password saved on the device proves it is the new one the back end
		// holds.
		assertEquals("Ann", user("ann@example.in", saved.mUserPassword).get("mFirstName"));
	}

	@Test
	public void aUserBecomesATycoonAndAVendorChangesCategoryThenSignsOut() throws Exception {
		ActivitySettings settings = settingsOf("user", "ann@example.in", "0");
		View popup = categoryPopup(settings, R.string.account_type_settings_key);
		// Position 3 is saved as category "4", as asserted below; a five-digit phone number is
		// refused on the device before any request.
		AccountTest.pick((Spinner) popup.findViewById(R.id.spinnerUserType), 3);
		type(popup, R.id.editTextPhoneNumber, "12345");
		popup.findViewById(R.id.buttonChange).performClick();
		assertTrue(messageShown("Phone number must be valid one"));
		type(popup, R.id.editTextPhoneNumber, "9876543210");
		popup.findViewById(R.id.buttonChange).performClick();
		waitFor("the change is confirmed", () -> messageShown("You are now a tycoon please login again to confirm."));
		// Confirming the tycoon message leads to the activation form.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ActivityActivationForm.class.getName(), started(settings).getComponent().getClassName());
		Map<String, Object> ann = user("ann@example.in", "secret");
		assertEquals("vendor", ann.get("mUserType"));
		assertEquals("4", ann.get("mCategoryId"));

		// Clears Robolectric's record of dialogs from the first half before the vendor signs in.
		ShadowDialog.reset();
		ActivitySettings vendor = settingsOf("vendor", "vic@example.in", "2");
		View change = categoryPopup(vendor, R.string.category_settings_key);
		Spinner spinner = (Spinner) change.findViewById(R.id.spinnerUserType);
		// Position 1 is the vendor's current category "2", which is refused; position 4 then saves
		// category "5" and keeps the tycoon code.
		AccountTest.pick(spinner, 1);
		type(change, R.id.editTextPhoneNumber, "9876543210");
		change.findViewById(R.id.buttonChange).performClick();
		waitFor("the same category is refused", () -> messageShown("you are not changed the current category"));
		AccountTest.pick(spinner, 4);
		change.findViewById(R.id.buttonChange).performClick();
		waitFor("the new category is saved", () -> messageShown("You are now in a new category"));
		assertEquals("5", user("vic@example.in", "secret").get("mCategoryId"));
		assertEquals("vic@example.in", user("vic@example.in", "secret").get("mSubscriptionCode"));
		assertNull(GlobalValues.SELECTED_USER);
	}

	@Test
	public void privacyAndTheTycoonCodeAreSaved() throws Exception {
		account("vendor", "Other", "other@example.in", "1", "public");
		ActivitySettings settings = settingsOf("vendor", "vic@example.in", "2");
		// The category popup, opened and closed with Back, plays no part in a code change.
		categoryPopup(settings, R.string.category_settings_key);
		((PopupWindow) ReflectionHelpers.getField(settings, "m_changeAccTypePopUp")).dismiss();
		click(settings, R.string.change_privacy_settings_key);
		AlertDialog privacy = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 1 of the privacy list is saved as "private".
		privacy.getListView().performItemClick(privacy.getListView().getChildAt(1), 1, 1);
		privacy.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the privacy is saved", () -> messageShown("Privacy Settings saved"));
		assertEquals("private", user("vic@example.in", "secret").get("mPrivacy"));

		click(settings, R.string.change_subscription_code_settings_key);
		View popup = popup(settings, "m_subscribePopupView");
		type(popup, R.id.editTextSubscriptioncode, "abc");
		popup.findViewById(R.id.buttonSubscribe).performClick();
		// "abc" has under five characters and is refused on the device; the taken code is refused
		// by the back end.
		assertTrue(messageShown("SubscriptionCode atleast five characters"));
		type(popup, R.id.editTextSubscriptioncode, "other@example.in");
		popup.findViewById(R.id.buttonSubscribe).performClick();
		waitFor("a code in use is refused", () -> messageShown("Tycoon Code Already Exist"));
		type(popup, R.id.editTextSubscriptioncode, "VICDEALS");
		popup.findViewById(R.id.buttonSubscribe).performClick();
		waitFor("the code is changed", () -> messageShown("Tycoon code changed"));
		assertEquals("VICDEALS", user("vic@example.in", "secret").get("mSubscriptionCode"));
		assertEquals("VICDEALS", AppDataUtility.getAppSettings(settings).mSubscriptionCode);
		// Lets late replies land and runs queued main-thread work, so a tycoon message from the
		// dismissed category popup would be showing by now.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!messageShown("You are now a tycoon please login again to confirm."));
	}

	@Test
	public void theNotificationSwitchesAreSavedAndUsed() throws Exception {
		ActivitySettings settings = settingsOf("user", "ann@example.in", "0");
		CheckBoxPreference vibrate = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.notification_vibration_settings_key));
		CheckBoxPreference enable = (CheckBoxPreference) settings.findPreference(settings.getString(R.string.notification_enable_settings_key));
		// Notifications start enabled; each listener is called with the new value, which is saved
		// as the string "true" or "false" and mirrored in the GlobalValues flags.
		assertTrue(enable.isChecked());
		vibrate.getOnPreferenceChangeListener().onPreferenceChange(vibrate, true);
		enable.getOnPreferenceChangeListener().onPreferenceChange(enable, false);
		AppSettings saved = AppDataUtility.getAppSettings(settings);
		assertEquals("true", saved.mNotificationVibration);
		assertEquals("false", saved.mNotificationEnable);
		assertTrue(GlobalValues.IS_NOTIFICATION_VIBRATION && !GlobalValues.IS_NOTIFICATION_ENABLE);

		// The saved tone is not among the device's tones: Select with none picked keeps it.
		AppDataUtility.SetAppSettings(settings, AppDataUtility.NOTIFICATION_TONE_URI, "content://media/internal/audio/media/99");
		click(settings, R.string.notification_tone_settings_key);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work before the saved tone is read back.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("content://media/internal/audio/media/99", AppDataUtility.getAppSettings(settings).mNotificationSoundUri);
	}
}
