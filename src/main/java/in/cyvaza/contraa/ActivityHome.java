/*
 * Builds the home screen and keeps it current from server replies. onCreate sends a session with
 * nobody signed in to the login screen. For a vendor, onCreate adds the vendor page and a hidden
 * subscribers list to one container, then asks for the vendor's messages and the first page of
 * subscribers. onResume asks for the categories and the unseen Contraa Daily count every time the
 * screen shows. All requests go through one ComClient, whose replies reach OnResponse, which tells
 * them apart by response type and status and updates the fragments; show switches the visible
 * fragment and sets GlobalValues.CURRENT_VIEWING_MODE to match.
 */
package in.cyvaza.contraa;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;

import in.cyvaza.adapters.ShowSubscribersListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqAdDbManager;
import in.cyvaza.communication.ReqCategoriesDbManager;
import in.cyvaza.communication.ReqContraaQuotesDbManager;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.RespAdDbManager;
import in.cyvaza.communication.RespCategoriesDbManager;
import in.cyvaza.communication.RespContraaQuotesDbManager;
import in.cyvaza.communication.RespSubscriptionDbManager;
import in.cyvaza.data.AdInfo;
import in.cyvaza.data.CategoryInfo;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.ProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * The home: the categories for everyone and, for a vendor, its own page and its subscribers.
 * The action bar moves between these and opens Contraa Daily and the settings.
 */
public class ActivityHome extends ActionBarActivity implements IComEvents
{
	/** Set when the vendor's own messages must be loaded again the next time the home shows. */
	public static boolean LOAD_ADDS = false;
	private static final int PICK_ATTACHMENT = 1;

	/**
	 * Static, so a picked attachment stays set across recreations of this activity until
	 * cancelAttachement clears it; all three are "" when nothing is attached.
	 */
	private static String mAttachmentPath = "", mFileType = "", mFileName = "";

	ComClient mClient;
	FragmentUserView mUserView;
	FragmentVendorView mVendorView;
	FragmentSubscribersList mSubscribersList;
	/**
	 * Last unseen count from GetUnseenNotification, passed on to Contraa Daily as
	 * NotificationCount.
	 */
	int mUnseenQuotes;
	/**
	 * True while a subscriber page is being asked for; it also stays true after a page shorter
	 * than ROW_COUNT, so scrolling asks for no more.
	 */
	boolean bIsLoadingSubscribers;

	public static void cancelAttachement()
	{
		mAttachmentPath = "";
		mFileType = "";
		mFileName = "";
	}

	/**
	 * Checks for null and ignores case, so "Vendor" counts as a vendor and no signed-in user
	 * counts as not a vendor.
	 */
	boolean isVendor()
	{
		return GlobalValues.SELECTED_USER != null && "vendor".equalsIgnoreCase(GlobalValues.SELECTED_USER.mUserType);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_home);
		mClient = new ComClient(this, this);
		if (GlobalValues.SELECTED_USER == null)
		{
			// Nobody is signed in, for example after a notification tap once signed out.
			startActivity(new Intent(this, ActivityLogin.class));
			finish();
			return;
		}
		if (isVendor())
		{
			mVendorView = new FragmentVendorView();
			mVendorView.onEditProfileClick = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					startActivity(new Intent(ActivityHome.this, ActivitySignUp.class));
				}
			};
			mVendorView.onAttachementClick = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
					pick.setType("*/*");
					startActivityForResult(Intent.createChooser(pick, "Attach a file"), PICK_ATTACHMENT);
				}
			};
			mVendorView.onMessageSendClick = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// As a share does, a vendor past the allowed days is sent to the purchase screen.
					if (Integer.parseInt(GlobalValues.SELECTED_USER.mAllowedDays) < Integer.parseInt(GlobalValues.SELECTED_USER.mDaysPassed))
					{
						startActivity(new Intent(ActivityHome.this, ActivityContraaPurchase.class));
						return;
					}
					// ActivitySendMessage reads this static, not an extra, to know which screen
					// started it.
					ActivitySendMessage.mPrevContext = ActivityHome.this;
					Intent send = new Intent(ActivityHome.this, ActivitySendMessage.class);
					send.putExtra("Message", FragmentVendorView.getMessage());
					send.putExtra("AttachmentPath", mAttachmentPath);
					send.putExtra("FileType", mFileType);
					send.putExtra("FileName", mFileName);
					startActivity(send);
				}
			};
			mVendorView.onShowHideClick = new View.OnClickListener()
			{
				public void onClick(View v)
				{
					// The button's tag holds the position of its row in the vendor page's adapter.
					AdInfo ad = (AdInfo) mVendorView.getAdapter().getItem((Integer) v.getTag());
					ReqAdDbManager req = new ReqAdDbManager();
					req.mStatus = "ToggleVisibility";
					req.mVendorId = GlobalValues.SELECTED_USER.mUserId;
					req.mAdId = ad.mAdId;
					// Asks for the opposite of the current state: "yes" becomes "no", and any
					// other value becomes "yes".
					req.mAdState = ad.mIsActive.equals("yes") ? "no" : "yes";
					req.NeedLocalData = false;
					mClient.SendRequest(req);
					ProgressBar.ShowSpecial(ActivityHome.this);
				}
			};
			mSubscribersList = new FragmentSubscribersList();
			mSubscribersList.mSubscribersAdapter = new ShowSubscribersListAdapter(this, new ArrayList<UsersInfo>(), true,
					onSubscriberAction);
			mSubscribersList.onSubscribersListscroll = onSubscribersScroll;
			// commitNow attaches both fragments at once, so show's isAdded check already sees them
			// when the menu is first used.
			getSupportFragmentManager().beginTransaction().add(R.id.homeContainer, mVendorView)
					.add(R.id.homeContainer, mSubscribersList).hide(mSubscribersList).commitNow();
			GlobalValues.CURRENT_VIEWING_MODE = "vendor";
			loadOwnMessages();
			loadSubscribers(0);
		}
		else
		{
			GlobalValues.CURRENT_VIEWING_MODE = "user";
		}
		// onCreate has just loaded the vendor's messages, so the onResume that follows does not
		// load them a second time.
		LOAD_ADDS = false;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (GlobalValues.SELECTED_USER == null)
			return;
		// The unviewed counts change as messages are read, so categories are asked for each time.
		ReqCategoriesDbManager categories = new ReqCategoriesDbManager();
		categories.mStatus = "GetAllCategories";
		categories.mUserId = GlobalValues.SELECTED_USER.mUserId;
		mClient.SendRequest(categories);
		ReqContraaQuotesDbManager quotes = new ReqContraaQuotesDbManager();
		quotes.Status = "GetUnseenNotification";
		quotes.UserId = GlobalValues.SELECTED_USER.mUserId;
		mClient.SendRequest(quotes);
		// The profile may have been edited since the vendor's page was built.
		if (mVendorView != null)
			FragmentVendorView.updateProfile();
		// Other screens set LOAD_ADDS; clearing it before loading gives one reload for each time
		// it is set.
		if (LOAD_ADDS && mVendorView != null)
		{
			LOAD_ADDS = false;
			loadOwnMessages();
		}
	}

	void loadOwnMessages()
	{
		ReqAdDbManager req = new ReqAdDbManager();
		req.mStatus = "GetAllAdVendor";
		req.mVendorId = GlobalValues.SELECTED_USER.mUserId;
		req.mUserid = GlobalValues.SELECTED_USER.mUserId;
		// Always the first page; the reply replaces the whole list on the vendor page.
		req.mStartIndex = "0";
		mClient.SendRequest(req);
	}

	void loadSubscribers(int startIndex)
	{
		ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
		req.mStatus = "GetSubscribers";
		req.mUserId = GlobalValues.SELECTED_USER.mUserId;
		// The index travels as a string and comes back with the request in args.Req, where
		// OnResponse uses it to place the page.
		req.mStartIndex = String.valueOf(startIndex);
		bIsLoadingSubscribers = true;
		mClient.SendRequest(req);
	}

	/** Accept and Decline carry the subscriber as their tag; Remove finds it by its row's position. */
	View.OnClickListener onSubscriberAction = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
			UsersInfo subscriber;
			if (v.getId() == R.id.imageButtonRemove)
			{
				// The Remove button's parent is its row, whose tag holds the row's position in the
				// adapter.
				subscriber = (UsersInfo) mSubscribersList.mSubscribersAdapter.getItem((Integer) ((View) v.getParent()).getTag());
				req.mStatus = "UnSubscribe";
			}
			else
			{
				subscriber = (UsersInfo) v.getTag();
				// Any button other than Accept counts as a decline.
				req.mStatus = v.getId() == R.id.buttonAccept ? "AcceptSubscription" : "DesclineSubscription";
			}
			req.mUserId = subscriber.mUserId;
			req.mVendorId = GlobalValues.SELECTED_USER.mUserId;
			req.mSubscriptionCode = "";
			req.NeedLocalData = false;
			mClient.SendRequest(req);
			// The reply to any of these three statuses clears the list and reloads it from the
			// first page.
			ProgressBar.ShowSpecial(ActivityHome.this);
		}
	};

	/** Asks for the next page of subscribers once the last full page is scrolled to its end. */
	AbsListView.OnScrollListener onSubscribersScroll = new AbsListView.OnScrollListener()
	{
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// One row less than totalItemCount counts as loaded. With 21 rows, 20 are loaded, 20 %
			// 20 is 0, and once the last row is in view loadSubscribers(20) runs. With 35 rows, 34
			// % 20 is not 0, so nothing more is asked for.
			int loaded = totalItemCount - 1;
			if (!bIsLoadingSubscribers && loaded > 0 && loaded % GlobalValues.ROW_COUNT == 0
					&& firstVisibleItem + visibleItemCount >= totalItemCount)
				loadSubscribers(loaded);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Skips other request codes, a cancelled pick and a result that carries no data.
		if (requestCode != PICK_ATTACHMENT || resultCode != RESULT_OK || data == null || data.getData() == null)
			return;
		Uri uri = data.getData();
		String path = uri.getPath();
		// For a content URI, the file path is looked up in the media DATA column; if the cursor is
		// null or empty, the URI's own path is kept.
		if ("content".equals(uri.getScheme()))
		{
			Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
			if (cursor != null)
			{
				if (cursor.moveToFirst())
					path = cursor.getString(0);
				cursor.close();
			}
		}
		// The DATA lookup can return null, and then nothing is attached.
		if (path == null)
			return;
		mAttachmentPath = path;
		mFileName = new File(path).getName();
		// The type is the text after the last dot: "report.pdf" gives "pdf". A name with no dot
		// gives the whole name, since lastIndexOf returns -1 and adding 1 makes 0.
		mFileType = mFileName.substring(mFileName.lastIndexOf(".") + 1);
		FragmentVendorView.setAttachment(mFileName);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.activity_home, menu);
		menu.findItem(R.id.action_my_page).setVisible(isVendor());
		menu.findItem(R.id.action_categories).setVisible(isVendor());
		menu.findItem(R.id.action_subscribers).setVisible(isVendor());
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.action_my_page:
			show(mVendorView, "vendor");
			return true;
		case R.id.action_categories:
			// mUserView stays null until the first categories reply, and until then show does
			// nothing here.
			show(mUserView, "user");
			return true;
		case R.id.action_subscribers:
			show(mSubscribersList, "vendor");
			return true;
		case R.id.action_contraa_daily:
			Intent quotes = new Intent(this, ActivityContraaQuotes.class);
			quotes.putExtra("NotificationCount", mUnseenQuotes);
			startActivity(quotes);
			return true;
		case R.id.action_settings:
			startActivity(new Intent(this, ActivitySettings.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/** Shows one of the home's views and hides the others. */
	void show(Fragment fragment, String mode)
	{
		if (fragment == null)
			return;
		GlobalValues.CURRENT_VIEWING_MODE = mode;
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		for (Fragment f : new Fragment[] { mUserView, mVendorView, mSubscribersList })
			if (f != null && f.isAdded())
				transaction.hide(f);
		transaction.show(fragment).commitNow();
	}

	/** The category grid is built when its view is made, so new categories get a new fragment. */
	void showCategories(ArrayList<CategoryInfo> categories, ComEventArgs args)
	{
		// The first grid is visible only for a non-vendor, since a vendor starts on its own page;
		// a later grid takes the visibility of the one it replaces.
		boolean visible = mUserView == null ? !isVendor() : mUserView.isVisible();
		FragmentUserView userView = new FragmentUserView();
		userView.m_Categories = categories;
		FragmentUserView.mDataFrom = args.dataFrom;
		userView.onCategoryItemClick = new View.OnClickListener()
		{
			public void onClick(View v)
			{
				GlobalValues.SELECTED_CATEGORY = (CategoryInfo) v.getTag();
				if (FragmentUserView.ROOT_SCROLL != null)
					FragmentUserView.SCROLL_POSITION = FragmentUserView.ROOT_SCROLL.getScrollY();
				startActivity(new Intent(ActivityHome.this, ActivityVendorList.class));
			}
		};
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (mUserView != null)
			transaction.remove(mUserView);
		transaction.add(R.id.homeContainer, userView);
		if (!visible)
			transaction.hide(userView);
		// Allows the commit even when the reply arrives after the activity has saved its state,
		// where a plain commit would throw.
		transaction.commitNowAllowingStateLoss();
		mUserView = userView;
	}

	@Override
	public void OnResponse(Object sender, ComEventArgs args)
	{
		try
		{
			// Any error hides the progress bar and offers to reload the screen.
			if (args.ErrorIfAny != null)
			{
				ProgressBar.hide();
				GlobalValues.showPLeaseTryAgainScreen(this);
			}
			else if (args.Resp instanceof RespCategoriesDbManager)
			{
				RespCategoriesDbManager resp = (RespCategoriesDbManager) args.Resp;
				if (resp.mCategoriesList != null)
					showCategories(resp.mCategoriesList, args);
			}
			else if (args.Resp instanceof RespContraaQuotesDbManager)
			{
				// The count arrives as a string; a value that is not a number throws and is only
				// logged below.
				mUnseenQuotes = Integer.parseInt(((RespContraaQuotesDbManager) args.Resp).NotificationCount);
			}
			else if (args.Resp instanceof RespAdDbManager)
			{
				RespAdDbManager resp = (RespAdDbManager) args.Resp;
				ProgressBar.hide();
				if (resp.mStatus.equals("GetAllAdVendor") && mVendorView != null)
				{
					// A null list becomes an empty one, so the page shows no messages instead of
					// its old ones.
					mVendorView.m_adsList = resp.mAdList != null ? resp.mAdList : new ArrayList<AdInfo>();
					mVendorView.notifyAdapter(0);
				}
				else if (resp.mStatus.equals("ToggleVisibility"))
				{
					// After a show or hide, the whole list is loaded again so the new state
					// appears.
					loadOwnMessages();
				}
			}
			else if (args.Resp instanceof RespSubscriptionDbManager)
			{
				RespSubscriptionDbManager resp = (RespSubscriptionDbManager) args.Resp;
				ProgressBar.hide();
				if (resp.mStatus.equals("GetSubscribers"))
				{
					ReqSubscriptionDbManager req = (ReqSubscriptionDbManager) args.Req;
					mSubscribersList.mSubscribersAdapter.UpdateVendorList(Integer.valueOf(req.mStartIndex),
							resp.m_subscribersList != null ? resp.m_subscribersList : new ArrayList<UsersInfo>());
					mSubscribersList.mSubscribersAdapter.notifyDataSetChanged();
					// A null list or a page shorter than ROW_COUNT marks the end; a full page lets
					// the scroll listener ask for the next one.
					bIsLoadingSubscribers = resp.m_subscribersList == null
							|| resp.m_subscribersList.size() < GlobalValues.ROW_COUNT;
				}
				else
				{
					// Accept, decline and unsubscribe replies all end up here: the list is cleared
					// and reloaded from index 0.
					mSubscribersList.mSubscribersAdapter.clear();
					loadSubscribers(0);
				}
			}
		}
		catch (Exception e)
		{
			// An exception while handling a reply is only logged, and the screen stays as it was.
			Log.i("Error", String.valueOf(e.getMessage()));
		}
	}
}
