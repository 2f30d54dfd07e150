/*
 * Shows the vendors the signed-in user follows in GlobalValues.SELECTED_CATEGORY, and opens a
 * vendor's messages on a tap. loadVendors sends GetAllVendors and shows a progress bar. OnResponse
 * hides the bar and fills the list, whose empty view appears when no vendor comes back. Every
 * return from a vendor's messages loads the list again, so new counts and unfollows show at once.
 */
package in.cyvaza.contraa;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import in.cyvaza.adapters.VendorListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.communication.RespUsersDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.ProgressBar;

import java.util.ArrayList;

/**
 * The vendors the user follows in the selected category; a tap opens the vendor's messages.
 */
public class ActivityVendorList extends ActionBarActivity implements IComEvents
{
	ComClient mClient;
	ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_followed_vendors);
		mClient = new ComClient(this, this);
		// SELECTED_CATEGORY must be set before this screen starts, as the category click on the
		// home screen does.
		getSupportActionBar().setTitle(GlobalValues.SELECTED_CATEGORY.mCategoryName);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		mListView = (ListView) findViewById(R.id.listViewFollowedVendors);
		mListView.setEmptyView(findViewById(R.id.textViewNoVendors));
		mListView.setOnItemClickListener(onVendorClick);
		findViewById(R.id.buttonFindTycoons).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// ActivityAddVandor opens a new vendor list itself after a follow.
				startActivity(new Intent(ActivityVendorList.this, ActivityAddVandor.class));
				finish();
			}
		});
		loadVendors();
	}

	void loadVendors()
	{
		ReqUsersDbManager req = new ReqUsersDbManager();
		req.mStatus = "GetAllVendors";
		req.mUserId = GlobalValues.SELECTED_USER.mUserId;
		// The category id is sent in the mUserType field.
		req.mUserType = GlobalValues.SELECTED_CATEGORY.mCatId;
		mClient.SendRequest(req);
		ProgressBar.ShowSpecial(this);
	}

	AdapterView.OnItemClickListener onVendorClick = new AdapterView.OnItemClickListener()
	{
		public void onItemClick(AdapterView<?> parent, View row, int position, long id)
		{
			UsersInfo vendor = (UsersInfo) parent.getItemAtPosition(position);
			// A drawable cannot go in an intent, so the row's already loaded logo is handed over
			// through a static field.
			ActivityVendorMessages.mLogoDrawable = ((ImageView) row.findViewById(R.id.imageViewLogo)).getDrawable();
			Intent intent = new Intent(ActivityVendorList.this, ActivityVendorMessages.class);
			intent.putExtra("SelectedVandor", vendor.mUserId);
			intent.putExtra("SelectedVandorName", vendor.getPersonName());
			intent.putExtra("SelectedCaption", vendor.mCaption);
			intent.putExtra("PhoneNumber", vendor.mPhoneNumber);
			intent.putExtra("EMailId", vendor.mEmailId);
			intent.putExtra("ImageLogo", vendor.mLogo);
			intent.putExtra("City", vendor.mCity);
			intent.putExtra("State", vendor.mState);
			intent.putExtra("Country", vendor.mCountry);
			// The count is parsed here, so a count that is not a number throws inside the click.
			intent.putExtra("NotificationCount", Integer.parseInt(vendor.mNotificationCount));
			startActivityForResult(intent, 0);
		}
	};

	/** Back from a vendor's messages: its messages are viewed now, or it was unfollowed (result 10). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for every request code and result, a cancelled return included.
		loadVendors();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void OnResponse(Object sender, ComEventArgs args)
	{
		try
		{
			// Hidden first, so an error or an unknown reply also clears the progress bar.
			ProgressBar.hide();
			if (args.ErrorIfAny != null)
			{
				GlobalValues.showPLeaseTryAgainScreen(this);
			}
			else if (args.Resp instanceof RespUsersDbManager)
			{
				RespUsersDbManager resp = (RespUsersDbManager) args.Resp;
				if (resp.mStatus.equalsIgnoreCase("GetAllVendors"))
					mListView.setAdapter(new VendorListAdapter(this,
							resp.mUsersInfo != null ? resp.mUsersInfo : new ArrayList<UsersInfo>(), args.dataFrom));
			}
		}
		catch (Exception e)
		{
			Log.i("Error", String.valueOf(e.getMessage()));
		}
	}
}
