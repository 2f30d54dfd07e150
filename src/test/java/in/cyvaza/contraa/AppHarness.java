package in.cyvaza.contraa;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import contraa.backend.ContraaBackend;

import in.cyvaza.utils.AppDataUtility;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against the back-end stand-in, started for each test on a free port.
 */
public abstract class AppHarness {

	protected ContraaBackend backend;
	private Set<Thread> threadsBefore;

	@Before
	public void startBackend() throws Exception {
		threadsBefore = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		// The add-vendor screen interrupts the main thread; a test must not inherit that.
		Thread.interrupted();
		GlobalValues.SELECTED_USER = null;
		GlobalValues.SELECTED_CATEGORY = null;
		GlobalValues.DB_HELPER = null;
		GlobalValues.HOME_INTENT = null;
		ActivityHome.LOAD_ADDS = false;
		ActivityAddVandor.isSubscribed = false;
		backend = new ContraaBackend(new File("stubs/server/data"), "1.0");
		GlobalValues.SERVER_URI = "http://127.0.0.1:" + backend.start(0) + "/service";
	}

	/** Starts the stand-in again with the operator's content of another folder. */
	protected void restartBackend(File dataDir) throws Exception {
		restartBackend(dataDir, "1.0");
	}

	protected void restartBackend(File dataDir, String latestVersion) throws Exception {
		backend.stop();
		backend = new ContraaBackend(dataDir, latestVersion);
		GlobalValues.SERVER_URI = "http://127.0.0.1:" + backend.start(0) + "/service";
	}

	@After
	public void stopBackend() {
		backend.stop();
		// The app's own threads that poll or beat forever outlive the test. An error in one of them
		// later must not reach the app's handler, which ends the process.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			if (!threadsBefore.contains(thread))
				thread.setUncaughtExceptionHandler((t, e) -> {});
	}

	/** Sends one request to the stand-in, as the app would, to arrange data. */
	@SuppressWarnings("unchecked")
	protected Map<String, Object> call(String... keyValues) throws Exception {
		Map<String, String> form = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2)
			form.put(keyValues[i], keyValues[i + 1]);
		synchronized (backend) {
			return backend.call(form);
		}
	}

	/** Makes an account and returns its id; a vendor's tycoon code is its e-mail. */
	@SuppressWarnings("unchecked")
	protected String account(String type, String name, String email, String category, String privacy) throws Exception {
		return account(type, name, email, category, privacy, "yes");
	}

	@SuppressWarnings("unchecked")
	protected String account(String type, String name, String email, String category, String privacy, String state)
			throws Exception {
		Map<String, Object> user = ((List<Map<String, Object>>) call("method_name", "AddUser", "status", "AddUser",
				"FirstName", name, "LastName", "", "Email", email, "Password", "secret", "UserType", type,
				"usercategory", category, "isactive", state, "privacy", privacy, "subscriptioncode",
				type.equals("vendor") ? email : "").get("mUsersInfo")).get(0);
		return (String) user.get("mUserId");
	}

	/** Saves the login as a successful sign-in does. */
	protected void saveLogin(Activity context, String id, String email, String type) {
		AppDataUtility.SetAppSettings(context, AppDataUtility.USER_ID, id);
		AppDataUtility.SetAppSettings(context, AppDataUtility.EMAIL_ID, email);
		AppDataUtility.SetAppSettings(context, AppDataUtility.PASSWORD, "secret");
		AppDataUtility.SetAppSettings(context, AppDataUtility.FIRST_NAME, email.substring(0, 1));
		AppDataUtility.SetAppSettings(context, AppDataUtility.USER_TYPE, type);
	}

	protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
		boolean met = condition.getAsBoolean();
		for (int i = 0; i < 200 && !met; i++) {
			// Time moves on with the wait, so that posted frames lay the views out.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			// The add-vendor screen interrupts the main thread after each page; that is no reason to stop waiting.
			Thread.interrupted();
			Thread.sleep(25);
			met = condition.getAsBoolean();
		}
		assertTrue(what, met);
	}

	/** Whether a message box with this text (a pattern) has been shown. */
	protected static boolean messageShown(String pattern) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)
					&& String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).matches(pattern))
				return true;
		return false;
	}

	/** Presses a button of the message box shown last. */
	protected static void answer(int button) {
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--)
			if (dialogs.get(i) instanceof AlertDialog && !(dialogs.get(i) instanceof ProgressDialog)) {
				((AlertDialog) dialogs.get(i)).getButton(button).performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
	}

	/** Drags the list until the row is first, as a finger does: the scroll starts, moves and stops. */
	protected interface Step {
		void run() throws Exception;
	}

	/** Takes a step with the connection down, as a toast tells of the failed page, then brings it back. */
	protected static void offline(Step step) throws Exception {
		String server = GlobalValues.SERVER_URI;
		GlobalValues.SERVER_URI = "http://127.0.0.1:1/service";
		step.run();
		waitFor("the failed page is told", () -> "No Internet Connection".equals(ShadowToast.getTextOfLatestToast()));
		GlobalValues.SERVER_URI = server;
	}

	protected static void drag(ListView list, int position) throws InterruptedException {
		// The screens let the list page again half a second after a page arrives.
		Thread.interrupted();
		Thread.sleep(600);
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		listener.onScroll(list, list.getFirstVisiblePosition(), list.getChildCount(), list.getCount());
	}

	/** Starts the activity the intent names, as the system would. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T launch(Intent intent) throws Exception {
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The next activity that the given one starts, for a result or not. */
	protected static Intent started(Activity from) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitFor("an activity is started", () -> {
			for (ShadowActivity.IntentForResult forResult; (forResult = shadowOf(from).getNextStartedActivityForResult()) != null;)
				if (forResult.intent.getComponent() != null)
					return (next[0] = forResult.intent) != null;
			return false;
		});
		return next[0];
	}
}
