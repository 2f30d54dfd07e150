/*
 * Covers what a follower does, with GlobalValues set by hand to stand for a signed-in user in a
 * category whose id is "2". Accounts, follows and messages are created through AppHarness's call
 * and account, and the screens are then built and driven with clicks, drags and dialog answers.
 * Paging, retry after a dropped connection, private-vendor requests, message copy, report,
 * download and unfollow, media opening and the daily posts screen are checked. The fields hold the
 * ids of the user and vendor accounts, which the helpers fill in and later calls reuse.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import in.cyvaza.data.AdInfo;
import in.cyvaza.data.CategoryInfo;
import in.cyvaza.data.UsersInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FollowerTest extends AppHarness {

	/**
	 * Ids of the user and vendor accounts, set by the helpers and used in later back-end calls and
	 * intent extras.
	 */
	String ann, vic;

	/**
	 * The category id "2" matches the category the vendor accounts are created in and the
	 * selectedcatid later queries pass.
	 */
	private void signIn(String id) {
		UsersInfo user = new UsersInfo();
		user.mUserId = id;
		user.mUserType = "user";
		user.mFirstName = "Ann";
		GlobalValues.SELECTED_USER = user;
		CategoryInfo fashion = new CategoryInfo();
		fashion.mCatId = "2";
		fashion.mCategoryName = "Fashion";
		GlobalValues.SELECTED_CATEGORY = fashion;
	}



	/**
	 * The row view is built straight from the adapter, so the list's item click listener fires
	 * without the list ever being laid out.
	 */
	private static void tap(ListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		list.performItemClick(adapter.getView(position, null, list), position, 0);
	}

	/**
	 * Makes the user follow the vendor, then has the vendor send count messages, numbered from 1,
	 * to all followers, and finally signs in as the user.
	 */
	private void followedVendorWithMessages(int count) throws Exception {
		ann = account("user", "Ann", "ann@example.in", "0", "public");
		vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", ann, "vendorid", vic);
		for (int i = 1; i <= count; i++)
			call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message",
					"Message " + i, "sendMethod", "SendAll");
		signIn(ann);
	}

	/**
	 * The unseen count travels as NotificationCount, so the screen can tell where the first unseen
	 * message is. The empty caption and the vendor's email fill out the remaining extras the
	 * screen reads.
	 */
	private ActivityVendorMessages openMessages(int unseen) {
		Intent intent = new Intent().putExtra("SelectedVandor", vic).putExtra("SelectedVandorName", "Vic")
				.putExtra("SelectedCaption", "").putExtra("EMailId", "vic@example.in").putExtra("NotificationCount", unseen);
		return Robolectric.buildActivity(ActivityVendorMessages.class, intent).setup().get();
	}

	@Test
	public void findingVendorsPagesByTwentyAndSearches() throws Exception {
		// Twenty-five public vendors and one private vendor in the same category make 26 in all.
		// With a page of 20, the second page must bring 6 more, and the private vendor counts as
		// well.
		ann = account("user", "Ann", "ann@example.in", "0", "public");
		for (int i = 1; i <= 25; i++)
			account("vendor", "Shop" + i, "shop" + i + "@example.in", "2", "public");
		account("vendor", "Priya", "priya@example.in", "2", "private");
		signIn(ann);
		ActivityAddVandor add = Robolectric.buildActivity(ActivityAddVandor.class).setup().get();
		ListView list = (ListView) add.findViewById(R.id.listView_select_vendor);
		waitFor("the first page", () -> list.getAdapter().getCount() == 20);
		// The connection drops for one page; scrolling again asks for that page once more.
		offline(() -> drag(list, 19));
		drag(list, 0);
		drag(list, 19);
		waitFor("the next page as the list scrolls", () -> list.getAdapter().getCount() == 26);

		// A search that fails leaves the next search free to go.
		EditText search = (EditText) add.findViewById(R.id.editTextSearchVendor);
		search.setText("pri");
		String server = GlobalValues.SERVER_URI;
		// Port 1 has no listener, so the search fails and its error dialog is dismissed with the
		// negative button before the real address is restored.
		GlobalValues.SERVER_URI = "http://127.0.0.1:1/service";
		add.findViewById(R.id.buttonSearch).performClick();
		waitFor("the failure is told", () -> messageShown("Could not reach Contraa.*"));
		answer(AlertDialog.BUTTON_NEGATIVE);
		GlobalValues.SERVER_URI = server;
		add.findViewById(R.id.buttonSearch).performClick();
		// Only the private vendor's name begins with "pri", so a single row is expected.
		waitFor("the search result", () -> list.getAdapter().getCount() == 1);
		assertEquals("Priya", ((UsersInfo) list.getAdapter().getItem(0)).mFirstName);
		search.setText("");
		// Clearing the search text brings back only the first page of 20, not all 26 rows loaded
		// earlier.
		waitFor("the whole list again", () -> list.getAdapter().getCount() == 20);
	}

	/** Ann finds the one vendor of the category and taps it. */
	private ActivityAddVandor tapTheOnlyVendor(String privacy) throws Exception {
		ann = account("user", "Ann", "ann@example.in", "0", "public");
		vic = account("vendor", "Vic", "vic@example.in", "2", privacy);
		signIn(ann);
		ActivityAddVandor add = Robolectric.buildActivity(ActivityAddVandor.class).setup().get();
		ListView list = (ListView) add.findViewById(R.id.listView_select_vendor);
		waitFor("the vendor shows", () -> list.getAdapter().getCount() == 1);
		tap(list, 0);
		return add;
	}

	@Test
	public void followingAPublicVendorGoesThroughItsDetailsAndBackOpensTheList() throws Exception {
		ActivityAddVandor add = tapTheOnlyVendor("public");
		// Tapping a public vendor starts the details screen, which is then launched from that
		// intent.
		ActivityShowVendorDetails details = launch(started(add));
		assertEquals("Vic", ((TextView) details.findViewById(R.id.textViewVendorName)).getText().toString().trim());
		details.findViewById(R.id.textViewEmailId).performClick();
		// Tapping the email opens a chooser for sending rather than a single app.
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(details).getNextStartedActivity().getAction());
		details.findViewById(R.id.buttonSubscribe).performClick();
		waitFor("the follow is confirmed", () -> messageShown("You are now a follower of Vic.*"));
		// The follow is proved in the back end: the first followed vendor of category "2" is the
		// vendor tapped.
		assertEquals(vic, ((Map<?, ?>) ((List<?>) call("method_name", "GetSubscribedVendors", "status", "GetAllVendors",
				"userid", ann, "selectedcatid", "2").get("mUsersInfo")).get(0)).get("mUserId"));
		add.onBackPressed();
		// Backing out of the search screen starts the followed-vendors list.
		assertEquals(ActivityVendorList.class.getName(), started(add).getComponent().getClassName());
	}

	@Test
	public void aPrivateVendorNeedsItsCodeAndTheFollowWaitsForTheVendor() throws Exception {
		ActivityAddVandor add = tapTheOnlyVendor("private");
		// For a private vendor the tap opens the code popup instead of the details screen, so the
		// popup and its view are read from private fields.
		assertTrue(((android.widget.PopupWindow) ReflectionHelpers.getField(add, "m_subscribePopUp")).isShowing());
		View code = ReflectionHelpers.getField(add, "m_subscribePopupView");
		((EditText) code.findViewById(R.id.editTextSubscriptioncode)).setText("guess");
		code.findViewById(R.id.buttonSubscribe).performClick();
		// The back end's own rejection text for a wrong code is shown unchanged.
		waitFor("a wrong code shows the back end's message", () -> messageShown("Invalid tycoon code"));
		((EditText) code.findViewById(R.id.editTextSubscriptioncode)).setText("vic@example.in");
		code.findViewById(R.id.buttonSubscribe).performClick();
		// The pattern allows one or more spaces before "is sent.".
		waitFor("the request is sent", () -> messageShown("Your request for following Vic +is sent."));
		// An accepted code only files a request: the vendor has one pending request and the user
		// still follows no one, so mUsersInfo is null.
		assertEquals("1", call("method_name", "GetSubscribersPendingCount", "status", "GetSubscriberRequestCount",
				"userid", vic).get("mMessage"));
		assertEquals(null, call("method_name", "GetSubscribedVendors", "status", "GetAllVendors", "userid", ann,
				"selectedcatid", "2").get("mUsersInfo"));
	}

	@Test
	public void messagesOpenAtTheFirstUnseenLoadOlderPagesAndAreMarkedViewed() throws Exception {
		followedVendorWithMessages(25);
		// Twenty-five messages with the last 3 unseen. The screen loads the newest page of 20, and
		// Message 25 is its last row.
		ActivityVendorMessages messages = openMessages(3);
		ListView list = (ListView) messages.findViewById(R.id.listViewMessageList);
		waitFor("the newest page", () -> list.getAdapter().getCount() == 20);
		int rows = list.getAdapter().getCount();
		assertTrue(((AdInfo) list.getAdapter().getItem(rows - 1)).mMessage.contains("Message 25"));
		waitFor("the messages are marked viewed", () -> {
			try {
				// The read flag is set off the main thread, so the check polls until the followed
				// vendor's unseen count is "0". A failed call returns false and simply tries
				// again.
				return "0".equals(((Map<?, ?>) ((List<?>) call("method_name", "GetSubscribedVendors", "status",
						"GetAllVendors", "userid", ann, "selectedcatid", "2").get("mUsersInfo")).get(0)).get("mNotificationCount"));
			} catch (Exception e) {
				return false;
			}
		});
		// The connection drops while the older page loads; scrolling up again loads it.
		offline(() -> {
			drag(list, rows - 1);
			drag(list, 0);
		});
		// Repeating the drag loads the older page above: 20 + 5 = 25 rows, with Message 1 first.
		drag(list, rows - 1);
		drag(list, 0);
		waitFor("the older page above", () -> list.getAdapter().getCount() == 25
				&& ((AdInfo) list.getAdapter().getItem(0)).mMessage.equals("Message 1"));
	}

	@Test
	public void aMessageIsCopiedReportedOrItsFileDownloadedAndTheVendorUnfollowed() throws Exception {
		followedVendorWithMessages(1);
		// The file goes up as one chunk marked both first and last, so a single call posts it as a
		// message.
		call("method_name", "FileUpload", "file_chunk", Base64.getEncoder().encodeToString("price list".getBytes()),
				"is_first_chunk", "true", "is_last_chunk", "true", "file_type", "txt", "user_name", "vic@example.in",
				"file_name", "prices", "post_heading", "Vic", "post_comment", "Prices", "sendMethod", "SendAll");
		// The Java literal sends a backslash followed by n, not a line break. The clipboard check
		// expects a real newline, so the app must turn the escape into one.
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message",
				"Line 1\\nLine 2", "sendMethod", "SendAll");
		ActivityVendorMessages messages = openMessages(0);
		ListView list = (ListView) messages.findViewById(R.id.listViewMessageList);
		// Three rows in order: Message 1, the file post, then the two-line message.
		waitFor("the messages show", () -> list.getAdapter().getCount() == 3);

		View text = list.getAdapter().getView(0, null, list);
		text.findViewById(R.id.linearLayoutRoot).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) messages.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Message 1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// A row drawn again as the list scrolls still copies the message as sent.
		list.getAdapter().getView(2, null, list);
		list.getAdapter().getView(2, null, list).findViewById(R.id.linearLayoutRoot).performLongClick();
		assertEquals("Line 1\nLine 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		View file = list.getAdapter().getView(1, null, list);
		file.findViewById(R.id.fragmentlayoutDownload).performClick();
		File saved = new File(Environment.getExternalStorageDirectory(), "Contraa/Downloads/prices.txt");
		// "price list" is 10 characters, so a saved length of 10 means the whole file arrived.
		waitFor("the file downloads", () -> saved.length() == "price list".length());

		text.findViewById(R.id.buttonAdAccept).performClick();
		// The report asks for confirmation first, and the positive button sends it.
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor("the report is confirmed", () -> "Message Reported Successfully".equals(ShadowToast.getTextOfLatestToast()));

		MenuBuilder menu = new MenuBuilder(messages);
		messages.onCreateOptionsMenu(menu);
		// The unfollow control sits inside the profile menu item's action view.
		menu.findItem(R.id.action_view_profile).getActionView().findViewById(R.id.imageview_unfollow).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		waitFor("the screen closes to reload the vendor list", () -> messages.isFinishing());
		// The screen finishes with result code 10, which the test name ties to the vendor list
		// reloading.
		assertEquals(10, shadowOf(messages).getResultCode());
		assertEquals(null, call("method_name", "GetSubscribedVendors", "status", "GetAllVendors", "userid", ann,
				"selectedcatid", "2").get("mUsersInfo"));
	}

	@Test
	public void aPictureOpensFullSizeAndAVideoPlaysOrDownloadsToContraaVideos() throws Exception {
		followedVendorWithMessages(0);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A real 30 by 20 PNG is built so the thumbnail can be checked by its decoded width. The
		// video is just the bytes "media tour".
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		for (String[] media : new String[][] { { "beach", "png" }, { "tour", "mp4" } })
			call("method_name", "FileUpload", "file_chunk", Base64.getEncoder().encodeToString(
					media[0].equals("beach") ? png.toByteArray() : ("media " + media[0]).getBytes()),
					"is_first_chunk", "true", "is_last_chunk", "true", "file_type", media[1], "user_name", "vic@example.in",
					"file_name", media[0], "post_heading", "Vic", "post_comment", "", "sendMethod", "SendAll");
		ActivityVendorMessages messages = openMessages(0);
		ListView list = (ListView) messages.findViewById(R.id.listViewMessageList);
		waitFor("the messages show", () -> list.getAdapter().getCount() == 2);
		String picture = ((AdInfo) list.getAdapter().getItem(0)).mLogo;
		ImageView thumbnail = (ImageView) list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewLogoPictureMessage);
		waitFor("the thumbnail shows", () -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 30);
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageViewLogoPictureMessage).performClick();
		assertEquals(ActivityShowImage.class.getName(), shadowOf(messages).getNextStartedActivity().getComponent().getClassName());
		// The image screen takes its URL from the static mImageUrl, set to the row's mLogo before
		// it is started.
		assertEquals(picture, ActivityShowImage.mImageUrl);

		View video = list.getAdapter().getView(1, null, list);
		video.findViewById(R.id.imageViewLogoPictureMessage).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		Intent play = shadowOf(messages).getNextStartedActivity();
		assertEquals("video/*", play.getType());
		assertTrue(play.getDataString().endsWith("tour.mp4"));
		video.findViewById(R.id.imageViewLogoPictureMessage).performClick();
		// The negative answer downloads the video into the videos folder. A length of 10, that of
		// "media tour", shows it is complete.
		answer(AlertDialog.BUTTON_NEGATIVE);
		File saved = new File(Environment.getExternalStorageDirectory(), "Contraa/Contraa Videos/tour.mp4");
		waitFor("the video downloads", () -> saved.length() == "media tour".length());
		video.findViewById(R.id.imageViewLogoPictureMessage).performClick();
		// Once the file is on the phone, playing it points the intent at the local file instead of
		// the URL.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.fromFile(saved), shadowOf(messages).getNextStartedActivity().getData());

		ActivityMessageVideo player = Robolectric.buildActivity(ActivityMessageVideo.class,
				new Intent().putExtra("VideoPath", saved.getPath())).setup().get();
		// The player screen sets the VideoPath extra directly as the video view's URI.
		assertEquals(saved.getPath(), shadowOf((android.widget.VideoView) player.findViewById(R.id.my_video_view)).getVideoURIString());
	}

	/** Starts the back end on these Contraa Daily posts and opens Contraa Daily for Ann. */
	private ActivityContraaQuotes daily(File data, CharSequence posts) throws Exception {
		// Each line of daily.txt is one post, written as pipe-separated fields. The back end is
		// restarted on the data directory so it serves these posts.
		Files.writeString(new File(data, "daily.txt").toPath(), posts);
		restartBackend(data);
		ann = account("user", "Ann", "ann@example.in", "0", "public");
		signIn(ann);
		return Robolectric.buildActivity(ActivityContraaQuotes.class, new Intent().putExtra("NotificationCount", 0)).setup().get();
	}

	@Test
	public void contraaDailyPagesOlderPostsAboveWithTodayAndYesterdayOrSaysThereAreNone() throws Exception {
		File data = Files.createTempDirectory("daily").toFile();
		// The restarted back end reads its categories from the data directory too, so the stub
		// list is copied in.
		Files.copy(new File("stubs/server/data/categories.txt").toPath(), new File(data, "categories.txt").toPath());
		// An empty posts file must give the empty view with its text shown.
		ActivityContraaQuotes none = daily(data, "");
		TextView empty = (TextView) none.findViewById(R.id.textViewEmptyView);
		waitFor("no posts are said to be found", () -> empty.getText().toString().equals("No Result Found!!!"));
		assertTrue(empty.isShown());

		// A post with a line break, a picture and a video kept on the phone.
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		new File(data, "media").mkdir();
		Files.write(new File(data, "media/beach.png").toPath(), png.toByteArray());
		File saved = new File(Environment.getExternalStorageDirectory(), "Contraa/Contraa Videos/tour.mp4");
		saved.getParentFile().mkdirs();
		// The video is saved before the screen opens, so playing it must open the local file.
		Files.writeString(saved.toPath(), "media tour");
		ActivityContraaQuotes media = daily(data,
				"1|today 08:00:00|text|Line 1\\nLine 2|\n2|today 09:00:00|image|Beach|beach.png\n3|today 10:00:00|video|Tour|tour.mp4\n");
		ListView rows = (ListView) media.findViewById(R.id.listViewMessageList);
		waitFor("the three posts show", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 3);
		rows.getAdapter().getView(0, null, rows);
		// The row is drawn a second time before the long press, so the escaped line break must
		// survive redrawing.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.linearLayoutRoot).performLongClick();
		ClipboardManager clipboard = (ClipboardManager) media.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Line 1\nLine 2", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		ImageView thumbnail = (ImageView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageViewLogoPictureMessage);
		waitFor("the thumbnail shows", () -> thumbnail.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 30);
		rows.getAdapter().getView(2, null, rows).findViewById(R.id.imageViewLogoPictureMessage).performClick();
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Uri.fromFile(saved), shadowOf(media).getNextStartedActivity().getData());

		StringBuilder posts = new StringBuilder();
		for (int i = 1; i <= 25; i++)
			posts.append(i).append("|today-").append(25 - i).append(" 08:00:00|text|Post ").append(i).append("|\n");
		ActivityContraaQuotes quotes = daily(data, posts);
		ListView list = (ListView) quotes.findViewById(R.id.listViewMessageList);
		// The first page opens at the top, which asks for the older page at once.
		waitFor("both pages show", () -> list.getAdapter() != null && list.getAdapter().getCount() == 25);
		assertTrue(text(list.getAdapter().getView(0, null, list)).contains("Post 1|"));
		assertTrue(text(list.getAdapter().getView(24, null, list)).contains("Post 25|"));
		TextView label = (TextView) quotes.findViewById(R.id.textViewDateTime);
		// Drawing row 23, Post 24, sets the shared date label to "Yesterday". Drawing row 24, Post
		// 25, then sets it to "Today".
		list.getAdapter().getView(23, null, list);
		waitFor("yesterday's post is labelled so", () -> label.getText().toString().equals("Yesterday"));
		list.getAdapter().getView(24, null, list);
		waitFor("today's post is labelled so", () -> label.getText().toString().equals("Today"));

		// The connection drops while an older page loads; the next pull loads that page.
		posts.setLength(0);
		for (int i = 1; i <= 45; i++)
			posts.append(i).append("|today 08:00:00|text|Old ").append(i).append("|\n");
		ActivityContraaQuotes older = daily(data, posts);
		ListView olderList = (ListView) older.findViewById(R.id.listViewMessageList);
		// Forty-five posts fill two pages of 20, so 40 rows show and 5 remain.
		waitFor("two pages show", () -> olderList.getAdapter().getCount() == 40);
		// The pull for the third page fails offline, and the refresh spinner must still stop so a
		// later pull can start.
		offline(() -> drag(olderList, 0));
		waitFor("the spinner stops", () -> !older.mSwipeRefreshLayout.isRefreshing());
		drag(olderList, 0);
		waitFor("the third page shows", () -> olderList.getAdapter().getCount() == 45);
	}

	/**
	 * Gathers the text of every TextView in the view tree, depth first, each followed by '|'. The
	 * trailing bar keeps "Post 1|" from matching "Post 10|" or "Post 11|".
	 */
	static String text(View view) {
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView)
			out.append(((TextView) view).getText()).append('|');
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				out.append(text(((android.view.ViewGroup) view).getChildAt(i)));
		return out.toString();
	}
}
