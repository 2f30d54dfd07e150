/*
 * Drives the app's background parts under Robolectric against the back end that AppHarness starts:
 * the notification service's polling, push receipt, GCM registration, the boot, connectivity and
 * restart broadcasts, the local socket server, location, the update check and the login tutorial.
 * Each test arranges data through call and account, sets static GlobalValues flags, starts the
 * component, then uses waitFor to poll until the posted notification text or a static flag shows
 * the outcome. The app field is shared: push and screenReceivers read it, so a test assigns it
 * first, and notificationText also assigns it.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;

import in.cyvaza.data.UsersInfo;
import in.cyvaza.showcaseview.ShowcaseView;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.GCMUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest extends AppHarness {

	/**
	 * Holds the application for the helpers; each test that calls push or screenReceivers sets it
	 * before the first call.
	 */
	Application app;

	/**
	 * Stands in for a sign-in by holding only id, e-mail and type in SELECTED_USER; unlike
	 * saveLogin, it stores no settings.
	 */
	private UsersInfo signIn(String id, String email, String type) {
		UsersInfo user = new UsersInfo();
		user.mUserId = id;
		user.mEmailId = email;
		user.mUserType = type;
		GlobalValues.SELECTED_USER = user;
		return user;
	}

	/**
	 * Only the first shown notification is read, and null means none was posted; it also assigns
	 * app, so it works before a test sets it.
	 */
	private String notificationText() {
		app = RuntimeEnvironment.getApplication();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		return shown.isEmpty() ? null : String.valueOf(shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	/**
	 * Sends the daily-posts request for the given user; the polling test sends it for Vic before
	 * the service starts, and the first notification it then expects is the subscriber request.
	 */
	private void seeDailyPosts(String user) throws Exception {
		call("method_name", "GetContraaQuotesNotification", "Status", "GetContraaQuotesNotification", "UserId", user);
	}

	/**
	 * Simulates one push: waits out the receiver's one-second gate, broadcasts RECEIVE, then runs
	 * each queued AndroidGCMIntentService start on this thread; other started services are taken
	 * off the queue and dropped.
	 */
	private void push() throws Exception {
		// The receiver lets one push through a second.
		waitFor("the last push is a second old", () -> !GcmBroadcastReceiver.onceReceived);
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("message", "new");
		// The push service sends it as an ordered broadcast.
		app.sendOrderedBroadcast(receive, null);
		// Idling lets the receiver's onReceive run and queue the service start that the loop below
		// picks up.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(app).getNextStartedService()) != null)
			if (service.getComponent().getClassName().equals(AndroidGCMIntentService.class.getName()))
				Robolectric.buildIntentService(AndroidGCMIntentService.class, service).create().handleIntent();
	}

	/** The polling, heartbeat and registration threads of the service's last start. */
	private static List<Thread> workers(NotificationService service) {
		// The ArrayList copy lets the caller addAll, which List.of's result refuses; List.of also
		// throws NullPointerException if any of the three fields is still null.
		return new java.util.ArrayList<Thread>(List.of(
				ReflectionHelpers.<Thread>getField(ReflectionHelpers.getField(service, "m_adMonitorUtility"), "threadListeningNotification"),
				ReflectionHelpers.<Thread>getField(service, "m_heartBeatSender"), ReflectionHelpers.<Thread>getField(service, "m_registerGcm")));
	}

	/**
	 * Counts registered ScreenBroadcast receivers: a restart must leave exactly one and destroy
	 * none.
	 */
	private long screenReceivers() {
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(wrapper -> wrapper.broadcastReceiver instanceof NotificationService.ScreenBroadcast).count();
	}

	@Test
	public void pollingPostsWhatIsNewForTheUserWhoLoggedInAndHonoursTheSettings() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Without push on the device the service polls every interval in seconds.
		for (Class<?> receiver : new Class<?>[] { GcmBroadcastReceiver.class, ContraaBroadcastReceiver.class })
			app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, receiver),
					PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		// An interval of 1 makes the service poll every second, so the waits below span several
		// polls; the finally block sets it back to 5, as AppHarness does not reset it.
		GlobalValues.NOTIFICATION_CHECK_INTERVAL = 1;
		GlobalValues.IS_NOTIFICATION_ENABLE = true;
		String vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		String bob = account("user", "Bob", "bob@example.in", "0", "public");
		String zed = account("vendor", "Zed", "zed@example.in", "3", "public");
		// Bob subscribes to Vic with Vic's tycoon code, his e-mail, which makes one subscriber
		// request for Vic; Zed is used later as a vendor Vic follows.
		call("method_name", "SubscribeForAd", "status", "Subscribe", "userid", bob, "vendorid", vic, "subscriptioncode", "vic@example.in");
		seeDailyPosts(vic);
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		try {
			// SELECTED_USER is null here (AppHarness clears it), so 1.5 seconds of polls must post
			// nothing.
			service.onStartCommand(new Intent(), 0, 1);
			Thread.sleep(1500);
			assertNull(notificationText());

			signIn(vic, "vic@example.in", "vendor");
			// HOME_INTENT is what the notification's tap intent is expected to open, checked
			// through the PendingIntent's saved intent below.
			GlobalValues.HOME_INTENT = new Intent(app, ActivityHome.class);
			GlobalValues.IS_NOTIFICATION_VIBRATION = true;
			waitFor("the new request is notified", () -> "1 New Subscriber Request(s)".equals(notificationText()));
			Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
			// With IS_NOTIFICATION_VIBRATION on, the notification comes with a 500 ms vibration.
			assertEquals(500, shadowOf(vibrator).getMilliseconds());
			Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
			Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
			assertEquals(ActivityHome.class.getName(), tap.getComponent().getClassName());
			assertEquals("from notification", tap.getStringExtra("NotificationMessage"));

			// Vic follows Zed by category and Zed sends to all, giving Vic exactly one new message
			// for the next poll.
			call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", vic, "vendorid", zed);
			call("method_name", "SendMessage", "status", "SendMessage", "user_id", zed, "Title", "Zed", "message", "Hi", "sendMethod", "SendAll");
			waitFor("the new message is notified", () -> "1 new message received..".equals(notificationText()));

			// With notifications off, a second message must change nothing: 2.5 seconds is over
			// two polls at interval 1, yet the text stays the earlier one.
			GlobalValues.IS_NOTIFICATION_ENABLE = false;
			call("method_name", "SendMessage", "status", "SendMessage", "user_id", zed, "Title", "Zed", "message", "Hi", "sendMethod", "SendAll");
			Thread.sleep(2500);
			assertEquals("1 new message received..", notificationText());
		} finally {
			// The polling thread runs on; taken offline, it asks nothing of later tests.
			shadowOf((ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			// Back to 5 seconds, since GlobalValues is static and outlives this test.
			GlobalValues.NOTIFICATION_CHECK_INTERVAL = 5;
		}
	}

	@Test
	public void aPushRunsOneCheckAndItsNotificationPosts() throws Exception {
		app = RuntimeEnvironment.getApplication();
		String ann = account("user", "Ann", "ann@example.in", "0", "public");
		String vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		// Ann follows Vic by category; the first push then yields the daily post text.
		call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", ann, "vendorid", vic);
		signIn(ann, "ann@example.in", "user");
		GlobalValues.IS_NOTIFICATION_ENABLE = true;
		push();
		waitFor("the Contraa Daily post is notified", () -> "Today is a good day to begin.".equals(notificationText()));

		// One message in each of two categories: the notification counts both.
		String fay = account("vendor", "Fay", "fay@example.in", "1", "public");
		call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", ann, "vendorid", fay);
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", fay, "Title", "Fay", "message", "Lunch", "sendMethod", "SendAll");
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "Sale", "sendMethod", "SendAll");
		push();
		waitFor("both messages are notified", () -> "2 new messages received..".equals(notificationText()));

		// Two more messages from Vic, this time handed to ContraaBroadcastReceiver directly, whose
		// notification is expected to read "2 New Message(s)" rather than the wording of the push
		// path.
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "Sale", "sendMethod", "SendAll");
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "Sale", "sendMethod", "SendAll");
		new ContraaBroadcastReceiver().onReceive(app, new Intent("com.google.android.c2dm.intent.RECEIVE"));
		waitFor("the messages are notified", () -> "2 New Message(s)".equals(notificationText()));
		// A categories reply with no list tells nothing and ends nothing.
		in.cyvaza.communication.RespCategoriesDbManager none = new in.cyvaza.communication.RespCategoriesDbManager();
		// The listener fails the test if it is called at all, so the call below passes only if the
		// empty categories reply produces no callback.
		new in.cyvaza.utils.AdMonitorUtility((type, resp, count) -> fail("nothing is new"), app)
				.OnResponse(null, new in.cyvaza.communication.ComEventArgs(null, none, null, in.cyvaza.communication.DataFrom.web));
	}

	@Test
	public void theRegistrationIdReachesTheBackEndAndIsKept() throws Exception {
		String ann = account("user", "Ann", "ann@example.in", "0", "public");
		// A plain Activity serves as the context for storing Ann's login, so ActivityLogin goes on
		// as after a sign-in; started waits for it to open the next screen.
		saveLogin(Robolectric.buildActivity(Activity.class).get(), ann, "ann@example.in", "user");
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		started(login);
		// An empty id means none is stored yet, so the wait ends once registration has stored one.
		waitFor("the id is kept once the back end has it", () -> !AndroidPreference.getRegistrationId(login).equals(""));
		String regId = AndroidPreference.getRegistrationId(login);
		waitFor("both receivers sent it", () -> regId.equals(backend.users.get(0).gcmId));

		// Clearing both the back end's id and GCMUtils' flag means only the REGISTER broadcast
		// below can bring them back.
		backend.users.get(0).gcmId = null;
		GCMUtils.m_isRegistered = false;
		new ContraaBroadcastReceiver().onReceive(login.getApplicationContext(), new Intent("in.cyvaza.contraa.REGISTER"));
		waitFor("a registration is asked for and sent", () -> regId.equals(backend.users.get(0).gcmId));
		assertTrue(GCMUtils.m_isRegistered);
	}

	@Test
	public void bootConnectivityAndTheRestartBroadcastDoTheirPart() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The stored vibration setting is "true" while the global is false, so the boot broadcast
		// must restore the user (id "4") and the flag from settings.
		saveLogin(Robolectric.buildActivity(Activity.class).get(), "4", "ann@example.in", "user");
		AppDataUtility.SetAppSettings(Robolectric.buildActivity(Activity.class).get(), AppDataUtility.NOTIFICATION_VIBRATION, "true");
		GlobalValues.IS_NOTIFICATION_VIBRATION = false;
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		waitFor("the user is restored", () -> GlobalValues.SELECTED_USER != null);
		assertEquals("4", GlobalValues.SELECTED_USER.mUserId);
		assertTrue(GlobalValues.IS_NOTIFICATION_VIBRATION);

		// Drains services started so far, so the wait below sees only what the connectivity
		// broadcast starts.
		while (shadowOf(app).getNextStartedService() != null)
			;
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Each poll takes one queued start off; non-matching starts are consumed and the wait goes
		// on.
		waitFor("a check runs", () -> {
			Intent next = shadowOf(app).getNextStartedService();
			return next != null && next.getComponent().getClassName().equals(AndroidGCMIntentService.class.getName());
		});

		// A start ends the threads and receiver of the start before; destroy ends the last ones.
		NotificationService.m_bServiceStarted = true;
		// Two starts: threads 0 to 2 belong to the first start and 3 to 5 to the second; each join
		// waits at most five seconds.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		List<Thread> threads = workers(service.get());
		service.startCommand(0, 2);
		threads.addAll(workers(service.get()));
		for (Thread thread : threads.subList(0, 3))
			thread.join(5000);
		assertTrue(threads.subList(0, 3).stream().noneMatch(Thread::isAlive));
		assertEquals(1, screenReceivers());
		// After destroy all six threads must be dead, no ScreenBroadcast stay registered, and a
		// new start of NotificationService be requested.
		service.destroy();
		for (Thread thread : threads)
			thread.join(5000);
		assertTrue(threads.stream().noneMatch(Thread::isAlive));
		assertEquals(0, screenReceivers());
		waitFor("the service is started again", () -> {
			Intent next = shadowOf(app).getNextStartedService();
			return next != null && next.getComponent().getClassName().equals(NotificationService.class.getName());
		});
	}

	@Test
	public void theLocalServerStopsAndLeavesItsPortToTheNextAndTextStaysUtf8() throws Exception {
		int port;
		// Binding port 0 and closing at once gives a free port that the two Server instances then
		// bind in turn.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		in.cyvaza.smartnetwork.IReqEventsListener events = new in.cyvaza.smartnetwork.IReqEventsListener() {
			public void ServerStarted(Object sender, in.cyvaza.smartnetwork.ServerStartedEventArgs e) {}
			public void ErrorOccured(Object sender, in.cyvaza.smartnetwork.ErrorOccuredEventArgs e) {}
			public void RequestReceived(Object sender, in.cyvaza.smartnetwork.RequestReceivedEventArgs e) {}
		};
		in.cyvaza.smartnetwork.Server first = new in.cyvaza.smartnetwork.Server(events, port, null);
		first.StartListening();
		// IsServiceStarted is one static flag shared by both instances, so the first must clear it
		// before the next starts for the waits to tell them apart.
		waitFor("the first server listens", () -> in.cyvaza.smartnetwork.Server.IsServiceStarted);
		first.StopListening();
		// The flag is awaited only after this connection, made once StopListening has been called.
		new java.net.Socket("127.0.0.1", port).close();
		waitFor("the first server stops", () -> !in.cyvaza.smartnetwork.Server.IsServiceStarted);
		in.cyvaza.smartnetwork.Server next = new in.cyvaza.smartnetwork.Server(events, port, null);
		next.StartListening();
		waitFor("the next server listens on the same port", () -> in.cyvaza.smartnetwork.Server.IsServiceStarted);
		// A connection to the running second server must not stop it: 200 ms later the flag is
		// still set.
		new java.net.Socket("127.0.0.1", port).close();
		Thread.sleep(200);
		assertTrue("and keeps listening", in.cyvaza.smartnetwork.Server.IsServiceStarted);
		next.StopListening();
		new java.net.Socket("127.0.0.1", port).close();

		// Both ₹ and é take more than one byte in UTF-8, so a byte-by-byte decode would not give
		// back the same string.
		in.cyvaza.smartnetwork.StringWriter text = new in.cyvaza.smartnetwork.StringWriter();
		text.write("₹ 500, café".getBytes("UTF-8"));
		assertEquals("₹ 500, café", text.getString());
	}

	@Test
	public void theLocationComesFromGpsOnceTheNetworkGivesNone() throws Exception {
		app = RuntimeEnvironment.getApplication();
		android.location.LocationManager manager = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		android.location.Location network = new android.location.Location(android.location.LocationManager.NETWORK_PROVIDER);
		network.setLatitude(18.5);
		android.location.Location gps = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		gps.setLatitude(19.1);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, network);
		shadowOf(manager).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, gps);
		// The network fix (18.5) is expected first; once the network provider is disabled the GPS
		// fix (19.1) must replace it. The exact double comparisons hold because these values are
		// stored as set.
		in.cyvaza.utils.MyLocation location = new in.cyvaza.utils.MyLocation(manager);
		location.StartMonitoring();
		waitFor("the network's fix", () -> GlobalValues.CURRENT_LOCATION.mLatitude == 18.5);
		shadowOf(manager).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, false);
		waitFor("the GPS fix", () -> GlobalValues.CURRENT_LOCATION.mLatitude == 19.1);
		// Interrupting the monitor's thread is how this test stops it.
		ReflectionHelpers.<Thread>getField(location, "mThread").interrupt();
	}

	@Test
	public void aNewerVersionIsAnnouncedAndTheSameOneIsNot() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The check URI is derived from SERVER_URI, whose port changes with each restartBackend,
		// so it is rebuilt after every restart.
		GlobalValues.UPDATE_CHECK_URI = GlobalValues.SERVER_URI.replace("/service", "/app/AppVersionChecker.php");
		new in.cyvaza.utils.AppUpdateChecker(app).start();
		Thread.sleep(1000);
		// The condition is true at once, so waitFor returns without idling; the one-second sleep
		// before is the only wait.
		waitFor("the check ends", () -> true);
		assertNull(notificationText());

		restartBackend(new File("stubs/server/data"), "1.1");
		GlobalValues.UPDATE_CHECK_URI = GlobalValues.SERVER_URI.replace("/service", "/app/AppVersionChecker.php");
		new in.cyvaza.utils.AppUpdateChecker(app).start();
		waitFor("the update is announced", () -> "New update available for Contraa".equals(notificationText()));
		// An installed 1.10 is newer than the server's 1.9.
		((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		// As decimals or as strings, 1.9 would rank above 1.10; only a part-by-part comparison (10
		// > 9) makes the installed version newer and keeps the notification away.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.10";
		restartBackend(new File("stubs/server/data"), "1.9");
		GlobalValues.UPDATE_CHECK_URI = GlobalValues.SERVER_URI.replace("/service", "/app/AppVersionChecker.php");
		new in.cyvaza.utils.AppUpdateChecker(app).start();
		// Sleep, then idle the main looper so any notification posted from the checker's thread
		// would be shown before the assert.
		Thread.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(notificationText());
	}

	@Test
	public void theTutorialShowsOverTheLoginFormUntilGoneThroughAndGoesWithTheForm() throws Exception {
		ActivityLogin first = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		first.findViewById(R.id.buttonLogIn).performClick();
		// Clicks the first Button found inside the ShowcaseView, one step of the tutorial.
		find(find((ViewGroup) first.getWindow().getDecorView(), ShowcaseView.class), android.widget.Button.class).performClick();
		// Back in mid-tutorial takes the tutorial away with the form; the form starts it again.
		first.onBackPressed();
		assertNull(find((ViewGroup) first.getWindow().getDecorView(), ShowcaseView.class));
		first.findViewById(R.id.buttonLogIn).performClick();
		ShowcaseView tutorial = find((ViewGroup) first.getWindow().getDecorView(), ShowcaseView.class);
		assertEquals("Create an Account", find(tutorial, android.widget.TextView.class).getText().toString());
		// Three clicks go through the rest; the view is then GONE and mShowcaseViewShown stored as
		// "true".
		for (int step = 0; step < 3; step++)
			find(tutorial, android.widget.Button.class).performClick();
		assertEquals(View.GONE, tutorial.getVisibility());
		assertEquals("true", AppDataUtility.getAppSettings(first).mShowcaseViewShown);

		// A new login screen reads that setting and shows no tutorial.
		ActivityLogin later = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		later.findViewById(R.id.buttonLogIn).performClick();
		assertNull(find((ViewGroup) later.getWindow().getDecorView(), ShowcaseView.class));
	}

	/**
	 * Searches depth-first in child order and returns the first match; the group itself is never
	 * tested, and null means no match.
	 */
	@SuppressWarnings("unchecked")
	static <T extends View> T find(ViewGroup group, Class<T> type) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (type.isInstance(child))
				return (T) child;
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
