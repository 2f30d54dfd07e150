/*
 * Exercises a vendor's screens in Robolectric: the own page and its messages, sending to
 * followers, attachments, sharing into the app from outside, paging, and handling subscribers.
 * signInVendor creates the vendor and sets GlobalValues.SELECTED_USER directly; follower
 * subscribes users to that vendor, and adsFor reads back what one user receives, so these need vic
 * set first. Sends run asynchronously, so tests poll with waitFor or waitForAds. Results are
 * checked on screen and again through the back end.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import in.cyvaza.data.AdInfo;
import in.cyvaza.data.UsersInfo;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VendorTest extends AppHarness {

	/**
	 * The vendor's account id; follower and adsFor read it, so signInVendor or the test must set
	 * it first.
	 */
	String vic;

	private void signInVendor() throws Exception {
		// A vendor in category "2" whose tycoon code is its email, as the subscribe calls below
		// expect.
		vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		UsersInfo user = new UsersInfo();
		user.mUserId = vic;
		user.mUserType = "vendor";
		user.mFirstName = "Vic";
		user.mEmailId = "vic@example.in";
		user.mCaption = "Deals daily";
		user.mAllowedDays = "30";
		user.mDaysPassed = "0";
		GlobalValues.SELECTED_USER = user;
	}

	private String follower(String name) throws Exception {
		// The email is the lower-cased name plus "@example.in", so an empty name gives
		// "@example.in".
		String id = account("user", name, name.toLowerCase() + "@example.in", "0", "public");
		call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", id, "vendorid", vic);
		return id;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> adsFor(String user) throws Exception {
		// The first page (index "0") of the vendor's messages as this user sees them; null when
		// the reply has no mAdList, as for a follower who got nothing.
		return (List<Map<String, Object>>) call("method_name", "GetAdByVendorId", "status", "GetAllAd", "vendorid", vic,
				"userid", user, "index", "0").get("mAdList");
	}

	/** Waits until a message reaches one of the users (ids separated by commas). */
	private void waitForAds(String what, String users) throws InterruptedException {
		waitFor(what, () -> {
			try {
				// True as soon as any one listed user has messages; a failed request counts as not
				// yet and the wait goes on.
				for (String user : users.split(","))
					if (adsFor(user) != null)
						return true;
				return false;
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Picks a choice in the send screen's popup and presses its button. */
	private static void choose(ActivitySendMessage send, int choice) {
		// The popup is already showing when this is called; ticking the radio before the button
		// decides how the send goes.
		View popup = send.mPopupSendMessage.getContentView();
		((RadioButton) popup.findViewById(choice)).setChecked(true);
		popup.findViewById(R.id.buttonSendMessage).performClick();
	}

	/** Opens the send screen for a plain message, as the home does. */
	private static ActivitySendMessage sendScreen(String message) {
		// Empty attachment extras make it a plain text message.
		return Robolectric.buildActivity(ActivitySendMessage.class, new Intent().putExtra("Message", message)
				.putExtra("AttachmentPath", "").putExtra("FileType", "").putExtra("FileName", "")).setup().get();
	}

	private ActivityHome home() throws Exception {
		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		// The vendor fragment's view appears asynchronously after setup.
		waitFor("the vendor's page shows", () -> home.mVendorView.getView() != null);
		return home;
	}

	@Test
	public void theOwnPageShowsTheProfileAndMessagesAndHidesOneFromFollowers() throws Exception {
		signInVendor();
		String ann = follower("Ann");
		// Two messages sent to all followers before the page loads, so its list should reach
		// exactly 2.
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "First", "sendMethod", "SendAll");
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "Second", "sendMethod", "SendAll");
		ActivityHome home = home();
		View page = home.mVendorView.getView();
		assertEquals("Deals daily", ((TextView) page.findViewById(R.id.textViewCaption)).getText().toString());
		waitFor("its messages show", () -> home.mVendorView.getAdapter().getCount() == 2);
		assertEquals("vendor", GlobalValues.CURRENT_VIEWING_MODE);

		View first = home.mVendorView.getAdapter().getView(0, null, null);
		assertEquals("Hide", ((TextView) first.findViewById(R.id.buttonAdAccept)).getText().toString());
		// Hiding sets mIsActive to "no" and flips the button to "Show"; Ann then receives 1 of the
		// 2.
		first.findViewById(R.id.buttonAdAccept).performClick();
		waitFor("the message shows as hidden", () -> ((AdInfo) home.mVendorView.getAdapter().getItem(0)).mIsActive.equals("no"));
		assertEquals("Show", ((TextView) home.mVendorView.getAdapter().getView(0, null, null)
				.findViewById(R.id.buttonAdAccept)).getText().toString());
		assertEquals(1, adsFor(ann).size());

		page.findViewById(R.id.textViewDownloadPoster).performClick();
		// The poster download opens a URL that ends with the vendor's email.
		assertTrue(shadowOf(home).getNextStartedActivity().getDataString().endsWith("email=vic@example.in"));
	}

	@Test
	public void anEditedNameAndCaptionShowOnTheHomeOnReturn() throws Exception {
		vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		saveLogin(Robolectric.buildActivity(Activity.class).get(), vic, "vic@example.in", "vendor");
		// The login screen with a saved login starts the home; its intent builds the home as a
		// real sign-in would.
		Intent toHome = started(Robolectric.buildActivity(ActivityLogin.class).setup().get());
		ActivityController<ActivityHome> controller = Robolectric.buildActivity(ActivityHome.class, toHome).setup();
		ActivityHome home = controller.get();
		waitFor("the vendor's page shows", () -> home.mVendorView.getView() != null);
		home.mVendorView.getView().findViewById(R.id.relativeLayoutImageSelector).performClick();
		// The home is paused and stopped while the edit screen runs, so restart and resume below
		// must refresh the page.
		controller.pause().stop();
		ActivitySignUp edit = launch(started(home));
		EditText first = (EditText) edit.findViewById(R.id.editText_FisrtName);
		waitFor("the form is filled from the account", () -> first.getText().toString().equals("Vic"));
		first.setText("Victor");
		((EditText) edit.findViewById(R.id.editText_Caption)).setText("Best deals");
		((EditText) edit.findViewById(R.id.editText_City)).setText("Pune");
		((EditText) edit.findViewById(R.id.editText_State)).setText("MH");
		edit.findViewById(R.id.buttonCreateAccount).performClick();
		waitFor("the update is confirmed", () -> messageShown("Details Updated Successfully"));
		controller.restart().resume();
		View page = home.mVendorView.getView();
		// The name view may carry padding spaces, hence trim.
		assertEquals("Victor", ((TextView) page.findViewById(R.id.textViewUserName)).getText().toString().trim());
		assertEquals("Best deals", ((TextView) page.findViewById(R.id.textViewCaption)).getText().toString());
	}

	/** The send screen's contact search. */
	private static SearchView search(ActivitySendMessage send) {
		// The options menu is built by hand to reach the search view in the action bar.
		MenuBuilder menu = new MenuBuilder(send);
		send.onCreateOptionsMenu(menu);
		return (SearchView) menu.findItem(R.id.search_contacts).getActionView();
	}

	/** The names on the rows shown ticked. */
	private static String ticked(ListView contacts) {
		StringBuilder names = new StringBuilder();
		// Only rows currently laid out are read, not the whole adapter, and names are joined with
		// no separator: one ticked row "Cal" gives "Cal", while two would run together.
		for (int row = 0; row < contacts.getChildCount(); row++)
			if (((CheckBox) contacts.getChildAt(row).findViewById(R.id.checkBoxSelectContact)).isChecked())
				names.append(((TextView) contacts.getChildAt(row).findViewById(R.id.textViewUserName)).getText());
		return names.toString().trim();
	}

	@Test
	public void aMessageGoesToTheFollowersTickedThroughScrollsAndSearchesOverEveryPage() throws Exception {
		signInVendor();
		String ann = follower("Ann");
		String cal = follower("Cal");
		// Seven followers in all, more than the first page of five or more, so the rest arrive
		// only after a scroll.
		for (String name : new String[] { "Dee", "Eli", "Fay", "Gus" })
			follower(name);
		String bob = follower("Bob");
		ActivityHome home = home();
		FragmentVendorView.getMessageEditText().setText("Only for you");
		home.mVendorView.getView().findViewById(R.id.buttonMessageSend).performClick();
		ActivitySendMessage send = launch(started(home));
		waitFor("the send choice shows", () -> send.mPopupSendMessage.isShowing());
		choose(send, R.id.radioSendMultiple);
		ListView contacts = (ListView) send.findViewById(R.id.listViewContacts);
		waitFor("the first page of contacts", () -> contacts.getAdapter().getCount() >= 5);
		// Rows 0 and 1 are ticked; the later checks show they are Ann and Cal.
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		contacts.performItemClick(contacts.getChildAt(1), 1, 0);
		// Dragging to the last row asks for the next pages until all 7 are listed.
		drag(contacts, contacts.getAdapter().getCount() - 1);
		waitFor("every page of contacts", () -> contacts.getAdapter().getCount() == 7);

		SearchView search = search(send);
		search.setQuery("ca", true);
		// Ticks survive search: Cal found by "ca" is still ticked.
		waitFor("the search shows Cal ticked", () -> ticked(contacts).equals("Cal") && contacts.getChildCount() == 1);
		((CheckBox) send.findViewById(R.id.checkBoxDeSelectAll)).setChecked(true);
		// Deselect all during a search unticks only the rows shown, so Ann keeps her tick when the
		// search is cleared.
		waitFor("Deselect all takes Cal's tick", () -> ticked(contacts).isEmpty());
		search.setQuery("", true);
		contacts.setSelection(0);
		waitFor("Ann alone shows ticked", () -> contacts.getChildCount() > 2 && ticked(contacts).equals("Ann"));
		search.setQuery("bo", true);
		waitFor("the search shows only Bob", () -> contacts.getChildCount() == 1 && ((TextView) contacts.getChildAt(0)
				.findViewById(R.id.textViewUserName)).getText().toString().trim().equals("Bob"));
		contacts.performItemClick(contacts.getChildAt(0), 0, 0);
		// Sent to Ann and Bob only; Cal's tick was removed.
		send.findViewById(R.id.buttonSend).performClick();
		waitForAds("the message reaches the ones ticked", bob);
		assertEquals("Only for you", adsFor(bob).get(0).get("mMessage"));
		assertEquals("Only for you", adsFor(ann).get(0).get("mMessage"));
		assertNull(adsFor(cal));
		waitFor("the vendor's page shows it", () -> home.mVendorView.getAdapter().getCount() == 1);
		// A successful send empties the compose box.
		assertEquals("", FragmentVendorView.getMessage());
	}

	@Test
	public void randomReachesHalfTheFollowersAndSelectAllReachesEveryone() throws Exception {
		signInVendor();
		String[] followers = { follower("Ann"), follower("Bob"), follower("Cal"), follower("Dee") };
		// The send screen is handed the home through this static field before it is built.
		ActivitySendMessage.mPrevContext = home();
		choose(sendScreen("Lucky"), R.id.radioSendRandom);
		waitForAds("the message is sent", followers[0] + "," + followers[1] + "," + followers[2] + "," + followers[3]);
		int reached = 0;
		for (String follower : followers)
			reached += adsFor(follower) == null ? 0 : 1;
		// Random sending reaches half the followers: 2 of 4.
		assertEquals(2, reached);

		ActivitySendMessage all = sendScreen("Everyone");
		choose(all, R.id.radioSendMultiple);
		ListView contacts = (ListView) all.findViewById(R.id.listViewContacts);
		waitFor("the contacts", () -> contacts.getAdapter().getCount() == 4);
		((CheckBox) all.findViewById(R.id.checkBoxSelectAll)).setChecked(true);
		// Row 3 is the last of the 4, so its tick shows Select all reached every row.
		waitFor("all show ticked", () -> ((CheckBox) contacts.getChildAt(3).findViewById(R.id.checkBoxSelectContact)).isChecked());
		all.findViewById(R.id.buttonSend).performClick();
		for (String follower : followers)
			waitForAds("everyone gets it", follower);
		for (String follower : followers)
			assertEquals("Everyone", adsFor(follower).get(adsFor(follower).size() - 1).get("mMessage"));
	}

	@Test
	public void anAttachmentIsSentAsAMessageAndOneOver50MbIsRefused() throws Exception {
		signInVendor();
		String ann = follower("Ann");
		File photo = new File(Environment.getExternalStorageDirectory(), "beach.png");
		// A four-byte file is enough for it to be attached as an image.
		Files.write(photo.toPath(), new byte[] { (byte) 0x89, 'P', 'N', 'G' });
		ActivityHome home = home();
		// The picked file's URI comes back as the result of request 1; the home shows its name
		// under the compose box.
		home.onActivityResult(1, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		TextView name = (TextView) home.mVendorView.getView().findViewById(R.id.textViewAttachmentName);
		assertEquals("beach.png", name.getText().toString());
		FragmentVendorView.getMessageEditText().setText("At the beach");
		home.mVendorView.getView().findViewById(R.id.buttonMessageSend).performClick();
		ActivitySendMessage send = launch(started(home));
		// Pressing send with no choice ticked goes to all followers.
		send.mPopupSendMessage.getContentView().findViewById(R.id.buttonSendMessage).performClick();
		waitForAds("the picture reaches the followers", ann);
		assertEquals("image", adsFor(ann).get(0).get("mContentType"));
		assertEquals("At the beach", adsFor(ann).get(0).get("mMessage"));
		waitFor("the compose box and attachment are empty", () -> name.getText().length() == 0 && FragmentVendorView.getMessage().isEmpty());
		FragmentVendorView.getMessageEditText().setText("Next");
		home.mVendorView.getView().findViewById(R.id.buttonMessageSend).performClick();
		// After a send the attachment is cleared, so the next message carries an empty
		// AttachmentPath.
		assertEquals("", started(home).getStringExtra("AttachmentPath"));

		File big = new File(Environment.getExternalStorageDirectory(), "film.mp4");
		try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
			// 51 MiB = 53,477,376 bytes, over the 50 MB limit; setLength sizes the file without
			// writing data.
			file.setLength(51L * 1024 * 1024);
		}
		ActivitySendMessage tooBig = Robolectric.buildActivity(ActivitySendMessage.class, new Intent()
				.putExtra("Message", "").putExtra("AttachmentPath", big.getPath()).putExtra("FileType", "mp4")
				.putExtra("FileName", "film.mp4")).setup().get();
		// The oversized file is refused and the screen finishes itself, leaving the toast.
		waitFor("the file is refused", () -> tooBig.isFinishing());
		assertEquals("File limit exceeds. You can send files upto 50 Mb", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sharingIntoContraaIsRefusedWithItsReasonOrSent() throws Exception {
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shared deal");
		ActivityShareMessagesToContraa nobody = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, text).setup().get();
		waitFor("nobody is logged in", () -> nobody.isFinishing());
		// With no selected user the share is refused and its screen finishes.
		assertEquals("Oh!, You are not logged in", ShadowToast.getTextOfLatestToast());

		UsersInfo user = new UsersInfo();
		user.mUserType = "user";
		GlobalValues.SELECTED_USER = user;
		ActivityShareMessagesToContraa follower = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, text).setup().get();
		waitFor("a user may not send", () -> follower.isFinishing());
		// An account of type "user" may not send.
		assertTrue(ShadowToast.showedToast("You are not allowed to send messages"));

		signInVendor();
		String ann = follower("Ann");
		// Any activity serves as the context for saving the vendor's login.
		saveLogin(follower, vic, "vic@example.in", "vendor");
		Intent nothing = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// An ACTION_SEND with no text or stream leaves nothing to send, so the screen finishes.
		ActivityShareMessagesToContraa empty = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, nothing).setup().get();
		waitFor("there is nothing to send", () -> empty.isFinishing());
		// A picture whose provider gives no file path is nothing to send either.
		Intent noPath = new Intent(Intent.ACTION_SEND).setType("image/png")
				.putExtra(Intent.EXTRA_STREAM, android.net.Uri.parse("content://media/external/images/media/9"));
		// Clears earlier toasts so the check below sees only this refusal.
		ShadowToast.reset();
		ActivityShareMessagesToContraa unknown = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, noPath).setup().get();
		waitFor("the picture with no path is refused", () -> unknown.isFinishing());
		assertTrue(ShadowToast.showedToast("We can't sent this message to contraa. Please choose another"));

		ActivityShareMessagesToContraa share = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, text).setup().get();
		waitFor("the send popup opens", () -> share.mPopupSendMessage != null && share.mPopupSendMessage.isShowing());
		share.mPopupSendMessage.getContentView().findViewById(R.id.buttonSendMessage).performClick();
		waitForAds("the shared text reaches the followers", ann);
		assertEquals("Shared deal", adsFor(ann).get(0).get("mMessage"));
		// A successful share marks the home to reload its messages.
		waitFor("the home reloads next time", () -> ActivityHome.LOAD_ADDS);
		// From the contact list, at random or to the contacts picked, the text goes escaped as on
		// the other paths.
		Intent path = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Stock at C:\\deals");
		for (boolean random : new boolean[] { true, false }) {
			ActivityShareMessagesToContraa list = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, path).setup().get();
			waitFor("the send popup opens", () -> list.mPopupSendMessage != null && list.mPopupSendMessage.isShowing());
			((RadioButton) list.mPopupSendMessage.getContentView().findViewById(R.id.radioSendMultiple)).setChecked(true);
			list.mPopupSendMessage.getContentView().findViewById(R.id.buttonSendMessage).performClick();
			ListView contacts = (ListView) list.findViewById(R.id.listViewContacts);
			// Ann is the only follower, so the list has exactly one row.
			waitFor("the contacts show", () -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
			if (random)
				((CheckBox) list.findViewById(R.id.checkBoxSelectRandom)).setChecked(true);
			else
				contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
			// Counting before and after proves each pass adds exactly one message.
			int before = adsFor(ann).size();
			list.findViewById(R.id.buttonSend).performClick();
			waitFor("the text reaches Ann", () -> {
				try {
					return adsFor(ann).size() == before + 1;
				} catch (Exception e) {
					return false;
				}
			});
		}
		// One escaped copy from each pass, random and picked, makes 2.
		assertEquals(2, adsFor(ann).stream().filter(ad -> "Stock at C:\\\\deals".equals(ad.get("mMessage"))).count());
	}

	@Test
	public void theOwnMessagesPageOlderAgainAfterAFailedPageAndAfterAReload() throws Exception {
		signInVendor();
		// 25 messages: a first page of 20 plus an older page of 5.
		for (int i = 1; i <= 25; i++)
			call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "Note " + i, "sendMethod", "SendAll");
		ActivityHome home = home();
		ListView own = (ListView) home.mVendorView.getView().findViewById(R.id.listViewVendorMessageList);
		waitFor("the newest page", () -> own.getAdapter().getCount() == 20);
		// Scrolling while offline makes the older-page request fail; the same scroll online must
		// still load it.
		offline(() -> {
			drag(own, 19);
			drag(own, 0);
		});
		drag(own, 19);
		drag(own, 0);
		waitFor("the older page above", () -> own.getAdapter().getCount() == 25);

		// Reloaded, as after a message is hidden, the list pages again from its first page.
		home.loadOwnMessages();
		// The reload starts over from the newest page of 20, and scrolling again loads the older
		// 5.
		waitFor("the newest page again", () -> own.getAdapter().getCount() == 20);
		drag(own, 19);
		drag(own, 0);
		waitFor("the older page above again", () -> own.getAdapter().getCount() == 25);
	}

	@Test
	public void aFullPageOfSubscribersKeepsItsRowsWhenTheNextPageIsEmpty() throws Exception {
		signInVendor();
		// One follower gave no first name.
		for (int i = 1; i <= GlobalValues.ROW_COUNT; i++)
			follower(i == 1 ? "" : "Fan" + i);
		ActivityHome home = home();
		ListView list = (ListView) home.mSubscribersList.getView().findViewById(R.id.listViewVendorList);
		// The list shows one row beyond the followers, as in the subscriber test below, where 3
		// accounts give 4 rows.
		waitFor("the first page shows", () -> list.getAdapter().getCount() == GlobalValues.ROW_COUNT + 1);
		// Scrolled to the end.
		home.onSubscribersScroll.onScroll(list, 0, list.getCount(), list.getCount());
		assertTrue("the next page is asked for", home.bIsLoadingSubscribers);
		Thread.sleep(1000);
		// Lets the empty page arrive and be handled; the rows must stay as they were.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(GlobalValues.ROW_COUNT + 1, list.getAdapter().getCount());
		for (int i = 0; i < GlobalValues.ROW_COUNT; i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Every row still shows its own follower's email, including the one with no first
			// name.
			assertEquals(((UsersInfo) list.getAdapter().getItem(i)).mEmailId, ((TextView) row.findViewById(R.id.textViewEmail)).getText().toString());
		}
	}

	@Test
	public void subscribersAreAcceptedDeclinedRemovedAndSearched() throws Exception {
		signInVendor();
		String bob = follower("Bob");
		String ann = account("user", "Ann", "ann@example.in", "0", "public");
		String cat = account("user", "Cat", "cat@example.in", "0", "public");
		// Ann and Cat ask to subscribe with the tycoon code, unlike Bob, who is already a
		// follower; the rows come as Bob, Ann, Cat and one more.
		call("method_name", "SubscribeForAd", "status", "Subscribe", "userid", ann, "vendorid", vic, "subscriptioncode", "vic@example.in");
		call("method_name", "SubscribeForAd", "status", "Subscribe", "userid", cat, "vendorid", vic, "subscriptioncode", "vic@example.in");
		ActivityHome home = home();
		ListView list = (ListView) home.mSubscribersList.getView().findViewById(R.id.listViewVendorList);
		waitFor("the subscribers show", () -> list.getAdapter().getCount() == 4);

		// Accepting keeps the row count at 4 and makes Ann active.
		list.getAdapter().getView(1, null, list).findViewById(R.id.buttonAccept).performClick();
		waitFor("Ann is a follower", () -> list.getAdapter().getCount() == 4
				&& ((UsersInfo) list.getAdapter().getItem(1)).mIsActive.equals("yes"));
		list.getAdapter().getView(2, null, list).findViewById(R.id.buttonDescline).performClick();
		waitFor("Cat's request is gone", () -> list.getAdapter().getCount() == 3);
		// Removing Bob leaves Ann first; Bob's own vendor list for category "2" then comes back
		// with no users.
		list.getAdapter().getView(0, null, list).findViewById(R.id.imageButtonRemove).performClick();
		waitFor("Bob is removed", () -> list.getAdapter().getCount() == 2
				&& ((UsersInfo) list.getAdapter().getItem(0)).mFirstName.equals("Ann"));
		assertNull(call("method_name", "GetSubscribedVendors", "status", "GetAllVendors", "userid", bob, "selectedcatid", "2").get("mUsersInfo"));

		// The phone turns: the list, its search and its invite row work on in the new layout.
		home.mSubscribersList.onConfigurationChanged(new android.content.res.Configuration());
		// The list is looked up again because the layout was rebuilt.
		ListView turned = (ListView) home.mSubscribersList.getView().findViewById(R.id.listViewVendorList);
		// Dan subscribes after the turn, so only a new search can find him.
		follower("Dan");
		((EditText) home.mSubscribersList.getView().findViewById(R.id.editTextSearchSubscriber)).setText("dan");
		home.mSubscribersList.getView().findViewById(R.id.buttonSearch).performClick();
		waitFor("the search finds Dan", () -> turned.getAdapter().getCount() == 2
				&& ((UsersInfo) turned.getAdapter().getItem(0)).mFirstName.equals("Dan"));
		// Row 1 after Dan is the extra row, which opens a share chooser.
		turned.performItemClick(turned.getAdapter().getView(1, null, turned), 1, 0);
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(home).getNextStartedActivity().getAction());
	}
}
