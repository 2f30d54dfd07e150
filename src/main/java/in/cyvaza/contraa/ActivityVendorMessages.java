/*
 * Shows one vendor's messages in a list, loaded from the server a page at a time through
 * ComClient, with every reply handled in OnResponse. onCreate posts the request for the first
 * page; later, an upward scroll that reaches the top of the list requests the next page. mLimit
 * supplies each request's start index, and bIsLoadingMore blocks further requests until
 * enableLoadingOnScroll clears it. The first page reply also sends a one-off viewed-status update.
 * The action bar header opens the vendor details or asks to unfollow, and each message's report
 * button sends an abuse report.
 */
package in.cyvaza.contraa;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.adapters.VendorMessageListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqAdDbManager;
import in.cyvaza.communication.ReqNotificationsDbManager;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.RespAdDbManager;
import in.cyvaza.communication.RespNotificationsDbManager;
import in.cyvaza.communication.RespSubscriptionDbManager;
import in.cyvaza.data.AdInfo;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.ProgressBar;

import java.util.ArrayList;

public class ActivityVendorMessages extends ActionBarActivity implements
		IComEvents {
	/**
	 * Result code set after a successful unsubscribe, just before the activity finishes.
	 */
	private static final int RELOAD_VENDOR_LIST = 10;
	/**
	 * Applied to the action bar in onCreate only when it is not null.
	 */
	public static Drawable mLogoDrawable;
	Context mContext;
	ListView mMessageList;
	VendorMessageListAdapter mMessageAdapter;
	String m_strSelectVendor;
	ComClient mComClient;
	ArrayList<AdInfo> mAdList;
	/**
	 * Start index of the next page request. It advances by ROW_COUNT as each request is sent, e.g.
	 * 0, then ROW_COUNT, then 2*ROW_COUNT, and is reset to the failed request's start index when a
	 * page load fails.
	 */
	int mLimit = 0;
	/**
	 * True while a page request is outstanding, which stops the scroll listener sending another.
	 * Only enableLoadingOnScroll clears it, and that runs only after a full page arrives or after
	 * a failure with messages already shown, so paging stays off once a short page is received.
	 */
	boolean bIsLoadingMore = false;
	/**
	 * Makes sure the UpdateViewedStatus request is sent at most once for this activity instance.
	 */
	boolean bIsStatusUpdated = false;
	
	/**
	 * On Yes, sends the unsubscribe request for the selected vendor; the reply is handled in the
	 * RespSubscriptionDbManager branch of OnResponse.
	 */
	IOnMessageboxButtonClickListener onMessageBoxYesClickListener = new IOnMessageboxButtonClickListener() {

		@Override
		public void onButtonClick(DialogResult dialogResult) {
			if (dialogResult.equals(DialogResult.Yes)) {
				try {
					ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
					req.mStatus = "UnSubscribe";
					req.mSubscriptionCode = "Unsubscribe";
					req.mUserId = GlobalValues.SELECTED_USER.mUserId;
					req.mVendorId = m_strSelectVendor;
					mComClient.SendRequest(req);
					ProgressBar.ShowSpecial(mContext, false);
				} catch (Exception e) {
					Log.i("Error",e.getMessage());
				}
			}
		}
	};

	AbsListView.OnScrollListener onMessageListScroll = new AbsListView.OnScrollListener() {
		boolean scrollUp;
		int mPosition = 0;
		int mOffset = 0;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			int position = view.getFirstVisiblePosition();
			View v = view.getChildAt(0);
			int offset = (v == null) ? 0 : v.getTop();

			if ((mPosition > position)
					|| ((mPosition == position) && (mOffset < offset))) {
				scrollUp = true;
			} else {
				scrollUp = false;
			}

			mPosition = position;
			mOffset = offset;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			try {
				// A new page is requested only when the top row is visible, the list already holds
				// at least one full page, no request is outstanding and the last gesture was
				// upward.
				if (firstVisibleItem == 0
						&& totalItemCount >= GlobalValues.ROW_COUNT
						&& !bIsLoadingMore) {
					if (scrollUp) {
						ReqAdDbManager req = new ReqAdDbManager();
						req.mStatus = "GetAllAd";
						req.mVendorId = m_strSelectVendor;
						req.mUserid = GlobalValues.SELECTED_USER.mUserId;
						// The start index is taken before mLimit is advanced, so the request asks
						// for the page that starts at the old value.
						req.mStartIndex = String.valueOf(mLimit);
						mComClient.SendRequest(req);
						mLimit = mLimit + GlobalValues.ROW_COUNT;
						bIsLoadingMore = true;
						// Posted so the progress bar is shown after the current scroll callback
						// returns.
						view.post(new Runnable() {

							@Override
							public void run() {
								ProgressBar.showHorizontal(mContext);
							}
						});
					}
				} else if ((firstVisibleItem == 0 && totalItemCount > 0)
						|| (firstVisibleItem + visibleItemCount >= totalItemCount)) {
					findViewById(R.id.textViewDateTime).setVisibility(View.GONE);

				}
			} catch (Exception e) {
				Log.i("Error",e.getMessage());
			}
		}
	};

	/**
	 * Closes the activity whichever button is pressed.
	 */
	IOnMessageboxButtonClickListener onMessageBoxOkButtonClick = new IOnMessageboxButtonClickListener() {

		@Override
		public void onButtonClick(DialogResult dialogResult) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.layout_vendor_messages);

			// The extras must contain "SelectedVandor". If they are missing, the exception is only
			// logged and the activity stays without a request.
			Bundle bundle = getIntent().getExtras();
			mComClient = new ComClient(this, this);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayShowCustomEnabled(true);
			if (mLogoDrawable != null)
				getSupportActionBar().setLogo(mLogoDrawable);
			mMessageList = (ListView) findViewById(R.id.listViewMessageList);
			mMessageList.setOnScrollListener(onMessageListScroll);
			m_strSelectVendor = bundle.getString("SelectedVandor");
			mContext = this;
			mMessageAdapter = new VendorMessageListAdapter(this,
					(TextView) findViewById(R.id.textViewDateTime),
					onAcceptButtonClick, false);
			mMessageList.setAdapter(mMessageAdapter);
			// Set before the first request so the scroll listener cannot send a duplicate while
			// the first page loads.
			bIsLoadingMore = true;
			// Posted so the first request and its progress dialog run on the UI thread after
			// onCreate returns.
			mMessageList.post(new Runnable() {

				@Override
				public void run() {
					ReqAdDbManager req = new ReqAdDbManager();
					req.mStatus = "GetAllAd";
					req.mVendorId = m_strSelectVendor;
					req.mUserid = GlobalValues.SELECTED_USER.mUserId;
					req.mStartIndex = String.valueOf(mLimit);
					mComClient.SendRequest(req);
					mLimit = mLimit + GlobalValues.ROW_COUNT;
					ProgressBar.ShowSpecial(mContext);
				}
			});
		} catch (Exception e) {
			Log.i("Error",e.getMessage());
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Inflate the menu; this adds items to the action bar if it is
			// present.
			getMenuInflater().inflate(R.menu.activity_vendor_messages, menu);

			// The profile item's action view is the header layout holding the logo, name, caption
			// and unfollow button.
			SupportMenuItem menuItemViewProfile = (SupportMenuItem) menu
					.findItem(R.id.action_view_profile);
			RelativeLayout layout = (RelativeLayout) menuItemViewProfile
					.getActionView();

			ImageView imageView = (ImageView) layout
					.findViewById(R.id.imageViewLogo);
			if (GlobalValues.IMAGE_LOADER != null)
				GlobalValues.IMAGE_LOADER.DisplayImage(getIntent().getExtras()
						.getString("ImageLogo"), imageView);
			TextView textViewUserName = (TextView) layout
					.findViewById(R.id.textViewVendorName);
			textViewUserName.setText(getIntent().getExtras().getString(
					"SelectedVandorName"));
			textViewUserName.setSelected(true);
			TextView textViewCaption = (TextView) layout
					.findViewById(R.id.textViewCaption);
			String strCaption = getIntent().getExtras().getString(
					"SelectedCaption");
			// The caption is hidden when it is null or empty, but its text is set in either case.
			if (strCaption == null) {
				textViewCaption.setVisibility(View.GONE);
			} else {
				if (strCaption.equals(""))
					textViewCaption.setVisibility(View.GONE);
			}
			textViewCaption.setText(strCaption);
			textViewCaption.setSelected(true);
			LinearLayout base = (LinearLayout) layout
					.findViewById(R.id.linearlayoutbase);
			// Copies the vendor fields from the intent extras into a UsersInfo and hands it to
			// ActivityShowVendorDetails through its static setDatas before starting that activity.
			base.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UsersInfo info = new UsersInfo();
					info.mFirstName = getIntent().getExtras().getString(
							"SelectedVandorName");
					info.mCaption = getIntent().getExtras().getString(
							"SelectedCaption");
					info.mPhoneNumber = getIntent().getExtras().getString(
							"PhoneNumber");
					info.mEmailId = getIntent().getExtras().getString("EMailId");
					info.mLogo = getIntent().getExtras().getString("ImageLogo");
					info.mCity = getIntent().getExtras().getString("City");
					info.mState = getIntent().getExtras().getString("State");
					info.mCountry = getIntent().getExtras().getString("Country");
					ActivityShowVendorDetails.setDatas(null, info);
					Intent intent = new Intent(mContext,
							ActivityShowVendorDetails.class);
					startActivityForResult(intent, 1);
				}
			});
			ImageView imageViewUnfollow = (ImageView) layout
					.findViewById(R.id.imageview_unfollow);
			imageViewUnfollow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Connectivity is checked before the confirmation dialog, so no dialog appears
					// while offline.
					if (!GlobalValues.isConnectingToInternet(v.getContext())) {
						Toast.makeText(v.getContext(), "No Internet Connection",
								Toast.LENGTH_SHORT).show();
					} else {
						MessageBox
								.Show(mContext, GlobalValues.MESSAGEBOX_TITLE, "Are you sure you want to unfollow " + getIntent().getExtras().getCharSequence("SelectedVandorName")+"?",
										MessageboxType.YesNo,
										onMessageBoxYesClickListener);
					}

				}
			});
		} catch (Exception e) {
			Log.i("Error",e.getMessage());
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onBackPressed() {
		// IS_AUDIO_PLAYING is cleared on each exit path here: back, home and destroy.
		GlobalValues.IS_AUDIO_PLAYING = false;
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		GlobalValues.IS_AUDIO_PLAYING = false;
		if (ProgressBar.isShowing()) {
			ProgressBar.hide();
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home item is handled here; it finishes the activity, and every other item goes
		// to the superclass.
		boolean bReturn = true;
		int id = item.getItemId();

		switch (id) {
		case android.R.id.home:
			GlobalValues.IS_AUDIO_PLAYING = false;
			finish();
			break;
		default:
			bReturn = super.onOptionsItemSelected(item);
			break;
		}

		return bReturn;
	}

	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		try {
			if (obj.ErrorIfAny != null) {
				ProgressBar.hide();
				// A failed page load while messages are already on screen only shows a toast and
				// re-enables paging from that page. Any other failure opens the please-try-again
				// screen.
				if (!(obj.Req != null && obj.Req instanceof ReqAdDbManager)) {
					GlobalValues.showPLeaseTryAgainScreen(this);
				} else {
					ReqAdDbManager request = (ReqAdDbManager) obj.Req;
					if (request.mStatus.equals("GetAllAd")
							&& mMessageAdapter.getCount() > 0) {
						Toast.makeText(this, "No Internet Connection",
								Toast.LENGTH_SHORT).show();
						// The next upward scroll asks for the same page again. For example, if the
						// request at start 20 fails after mLimit has moved on to 30, mLimit goes
						// back to 20.
						mLimit = Integer.valueOf(request.mStartIndex);
						enableLoadingOnScroll();
					} else {
						GlobalValues.showPLeaseTryAgainScreen(this);
					}
				}
			} else {

				if (obj.Resp instanceof RespAdDbManager) {
					RespAdDbManager responce = (RespAdDbManager) obj.Resp;
					if (responce.mStatus.equals("GetAllAd")) {
						if (responce.mAdList != null) {
							if (mMessageAdapter != null) {
								ReqAdDbManager request = (ReqAdDbManager) obj.Req;
								// The item that was first on screen is remembered before the merge
								// so the view can be kept on it after the new page is added.
								int pos = mMessageList
										.getFirstVisiblePosition();
								AdInfo add = null;
								if (mMessageAdapter.getCount() > 0) {
									add = (AdInfo) mMessageAdapter
											.getItem(pos);
								}
								
								// The adapter receives the page's start index along with the
								// items.
								mMessageAdapter.appendAdds(
										Integer.valueOf(request.mStartIndex),
										responce.mAdList);
								// When the list was empty, the selection defaults to the size of
								// the new page.
								int scrollpos = responce.mAdList.size();
								if (add != null) {
									scrollpos = mMessageAdapter
											.getItemPosition(add);
								}
								
								mMessageAdapter.notifyDataSetChanged();
								// After the first request mLimit equals ROW_COUNT, so a larger
								// value means a later page. In that case the previously visible
								// item stays in place.
								if (mLimit > GlobalValues.ROW_COUNT) {
									mMessageList.setSelection(scrollpos);
								} else {
									// For the first page, the list jumps to the first unseen
									// message. With 10 messages and 3 unseen that is position 7; a
									// negative result is clamped to 0.
									int unSeenMsgs = getIntent().getExtras()
											.getInt("NotificationCount");
									int firstUnseen = responce.mAdList.size()
											- unSeenMsgs;
									firstUnseen = ((firstUnseen > 0) ? firstUnseen : 0);
									mMessageList.setSelection(firstUnseen);
								}
							}
							// Paging is re-enabled only when a full page arrived; a shorter page
							// leaves bIsLoadingMore set.
							if (responce.mAdList.size() >= GlobalValues.ROW_COUNT) {
								enableLoadingOnScroll();
							}
						} else {
							findViewById(R.id.textViewDateTime).setVisibility(
									View.GONE);
						}
						// Sent after the first GetAllAd reply even when it carried no list.
						if (!bIsStatusUpdated) {
							ReqNotificationsDbManager req = new ReqNotificationsDbManager();
							req.mStatus = "UpdateViewedStatus";
							req.mUserID = GlobalValues.SELECTED_USER.mUserId;
							req.mVendorID = m_strSelectVendor;
							mComClient.SendRequest(req);
							bIsStatusUpdated = true;
						}
						ProgressBar.hide();
					}
				}
				// A successful unsubscribe returns RELOAD_VENDOR_LIST to the caller and closes the
				// screen.
				if (obj.Resp instanceof RespSubscriptionDbManager) {
					RespSubscriptionDbManager response = (RespSubscriptionDbManager) obj.Resp;
					if (response.mStatus.equalsIgnoreCase("UnSubscribe")) {
						ProgressBar.hide();
						setResult(RELOAD_VENDOR_LIST);
						finish();
					}

				}
				// Every notifications reply hides the progress bar, including the viewed-status
				// reply, but only a ReportAbuseMessage reply shows a toast.
				if (obj.Resp instanceof RespNotificationsDbManager) {
					ProgressBar.hide();
					ReqNotificationsDbManager request = (ReqNotificationsDbManager) obj.Req;
					if (request.mStatus.equals("ReportAbuseMessage")) {
						Toast t = Toast.makeText(this,
								"Message Reported Successfully",
								Toast.LENGTH_LONG);
						t.show();
					}
				}
			}
		} catch (Exception e) {
			Log.i("Error",e.getMessage());
		}

	}

	/**
	 * Report handler passed to the adapter for each message. The clicked view's tag must hold that
	 * message's adapter position as an Integer.
	 */
	View.OnClickListener onAcceptButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			if (!GlobalValues.isConnectingToInternet(v.getContext())) {
				Toast.makeText(v.getContext(), "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			} else {
				MessageBox
						.Show(v.getContext(),
								"Warning",
								"Dear user. If you find this particular message results in unethical use of contraa, please report. "
										+ "Contraa will take necessary steps to block that message and will take steps to prevent further missuse. Do you want to report this message?",
								MessageboxType.YesNo,
								new IOnMessageboxButtonClickListener() {

									@Override
									public void onButtonClick(
											DialogResult dialogResult) {
										switch (dialogResult) {
										case Yes:

											ReqNotificationsDbManager request = new ReqNotificationsDbManager();
											int position = (Integer) v
													.getTag();
											AdInfo info = (AdInfo) mMessageAdapter
													.getItem(position);
											request.NeedLocalData = false;
											request.mStatus = "ReportAbuseMessage";
											request.mAdId = info.mAdId;
											// The current user's id is sent in the mVendorID
											// field.
											request.mVendorID = GlobalValues.SELECTED_USER.mUserId;
											request.mAddState = "no";
											mComClient.SendRequest(request);
											ProgressBar.ShowSpecial(
													v.getContext(), true);
											break;
										default:
											break;
										}
									}
								});
			}

		}
	};

	/**
	 * Clears bIsLoadingMore on a background thread after a 500 ms delay. Until then, the scroll
	 * listener keeps ignoring the top of the list.
	 */
	private void enableLoadingOnScroll() {
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				bIsLoadingMore = false;
			}
		});
		th.start();
	}
}
