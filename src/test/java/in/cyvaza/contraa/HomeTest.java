/*
 * Covers the home screen reached with a saved login, for both a user and a vendor. A user sees the
 * category tiles with badge counts, and tapping a tile lists the vendors followed in that category
 * with their unviewed counts. A vendor whose account has passed its allowed age is sent to the
 * purchase screen. This happens both from the home's send button and from text shared into the
 * app.
 */
package in.cyvaza.contraa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.BadgeView;

import java.time.LocalDateTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppHarness {

	@Test
	public void aSavedAccountLogsInByItselfOntoTheHomeWithItsCategories() throws Exception {
		String id = account("user", "Ann", "ann@example.in", "0", "public");
		// With the login saved, opening the login screen starts the home directly, without asking
		// for credentials.
		saveLogin(Robolectric.buildActivity(Activity.class).get(), id, "ann@example.in", "user");

		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		Intent home = started(login);
		assertEquals(ActivityHome.class.getName(), home.getComponent().getClassName());
		ActivityHome activity = launch(home);
		waitFor("the categories show", () -> activity.mUserView != null && activity.mUserView.getView() != null);
		// The home builds six category tiles, and the second one is Food.
		assertEquals(6, FragmentUserView.categoryViews.size());
		assertEquals("Food", ((TextView) FragmentUserView.categoryViews.get(1).findViewById(R.id.textViewCatName)).getText().toString());
		assertEquals("user", GlobalValues.CURRENT_VIEWING_MODE);
	}

	@Test
	public void aCategoryTapShowsTheFollowedVendorsWithTheirUnviewedCounts() throws Exception {
		String ann = account("user", "Ann", "ann@example.in", "0", "public");
		String vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		account("vendor", "Other", "other@example.in", "2", "public");
		call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", ann, "vendorid", vic);
		// A vendor who gave no first name.
		String shop = account("vendor", "", "shop@example.in", "2", "public");
		call("method_name", "SubscribeForAd", "status", "SubscribeByCatId", "userid", ann, "vendorid", shop);
		call("method_name", "SendMessage", "status", "SendMessage", "user_id", vic, "Title", "Vic", "message", "Sale", "sendMethod", "SendAll");
		UsersInfo user = new UsersInfo();
		user.mUserId = ann;
		user.mUserType = "user";
		GlobalValues.SELECTED_USER = user;

		ActivityHome home = Robolectric.buildActivity(ActivityHome.class).setup().get();
		waitFor("the categories show", () -> home.mUserView != null && home.mUserView.getView() != null);
		View fashion = FragmentUserView.categoryViews.get(2);
		// The Fashion tile, at index 2, carries a badge with the one unread message.
		assertEquals("1", ((BadgeView) fashion.getTag(R.id.badge)).getText().toString());
		fashion.performClick();
		assertEquals("Fashion", GlobalValues.SELECTED_CATEGORY.mCategoryName);

		ActivityVendorList list = launch(started(home));
		ListView vendors = (ListView) list.findViewById(R.id.listViewFollowedVendors);
		waitFor("the followed vendors show", () -> vendors.getAdapter() != null && vendors.getAdapter().getCount() > 0);
		// Only the two followed vendors are listed: the one with the message shows "1", the
		// unnamed one "0", and the unfollowed vendor does not appear.
		assertEquals(2, vendors.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			UsersInfo vendor = (UsersInfo) vendors.getAdapter().getItem(i);
			assertEquals(vendor.mUserId.equals(vic) ? "1" : "0", vendor.mNotificationCount);
			// Each row is tagged with its own UsersInfo, so a tapped row yields its vendor.
			assertEquals(vendor, vendors.getAdapter().getView(i, null, vendors).getTag());
		}
		assertEquals("Fashion", list.getSupportActionBar().getTitle());
	}

	@Test
	public void anExpiredVendorLandsOnThePurchaseScreenFromAShareAndFromTheHomesSend() throws Exception {
		String vic = account("vendor", "Vic", "vic@example.in", "2", "public");
		// The vendor is the only account, so index 0 is its record. Moving its creation date back
		// 31 days makes it expired.
		backend.users.get(0).created = LocalDateTime.now().minusDays(31);
		saveLogin(Robolectric.buildActivity(Activity.class).get(), vic, "vic@example.in", "vendor");
		ActivityHome home = launch(started(Robolectric.buildActivity(ActivityLogin.class).setup().get()));
		waitFor("the vendor's page shows", () -> home.mVendorView.getView() != null);
		FragmentVendorView.getMessageEditText().setText("Sale today");
		home.mVendorView.getView().findViewById(R.id.buttonMessageSend).performClick();
		// With the account expired, sending from the home starts the purchase screen instead of
		// posting.
		assertEquals(ActivityContraaPurchase.class.getName(), started(home).getComponent().getClassName());

		Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Sale today");
		ActivityShareMessagesToContraa activity = Robolectric.buildActivity(ActivityShareMessagesToContraa.class, share).setup().get();
		Intent next = started(activity);
		assertEquals(ActivityContraaPurchase.class.getName(), next.getComponent().getClassName());
		// Shared text from another app also leads to the purchase screen, and the share screen
		// closes itself.
		assertTrue(activity.isFinishing());
	}
}
