/*
 * Shows one vendor's details on a screen whose data comes from static fields that setDatas fills
 * before the activity starts. onCreate copies the name, caption, location, email, phone number and
 * logo into the layout, and tapping the email or phone text hands off to VendorListAdapter
 * helpers. With a listener set, the Subscribe and Cancel buttons report Yes or No to it and then
 * close the screen with a result code. Without a listener the button row is hidden, and if no user
 * info was set the layout stays unfilled.
 */
package in.cyvaza.contraa;

import android.os.Bundle;
import android.support.v4.view.WindowCompat;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.adapters.VendorListAdapter;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;

public class ActivityShowVendorDetails extends ActionBarActivity {
	
	/**
	 * These are static, so every instance of this activity shares them, and they keep their last
	 * values until setDatas is called again.
	 */
	static UsersInfo mUsersInfo;
	static IOnMessageboxButtonClickListener mOnClickListener;
	/**
	 * Result code sent back after a successful subscribe. It is 10, so the caller can tell it
	 * apart from RESULT_CANCELED (0) and RESULT_OK (-1).
	 */
	private static final int RELOAD_CONTENT = 10;
	
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState) {				
			super.onCreate(savedInstanceState);
			// Window features must be requested before setContentView, or the request throws.
			supportRequestWindowFeature(WindowCompat.FEATURE_ACTION_BAR_OVERLAY);
			setContentView(R.layout.popup_show_vendor);
			
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle(null);
			
			// The mode is chosen by what setDatas stored: setDatas(listener, info) takes this
			// branch with buttons, and setDatas(null, info) takes the details-only branch below.
			if (mUsersInfo != null && mOnClickListener != null) {
				TextView textviewVendorName = (TextView)findViewById(R.id.textViewVendorName);
				TextView textviewCaption = (TextView)findViewById(R.id.textViewVendorCaption);
				TextView textViewLocation = (TextView)findViewById(R.id.textViewLocation);
				TextView textViewEmail = (TextView)findViewById(R.id.textViewEmailId);
				TextView textViewPhoneNumber = (TextView)findViewById(R.id.textViewPhoneNumber);
				textviewVendorName.setText(mUsersInfo.getPersonName());
				textviewCaption.setText(mUsersInfo.mCaption);
				textViewLocation.setText(mUsersInfo.getLocation());
				textViewEmail.setText(mUsersInfo.mEmailId);
				textViewPhoneNumber.setText(mUsersInfo.mPhoneNumber);
				textViewEmail.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						try {
							// Any failure while opening the mail handler is printed and swallowed,
							// so the screen stays open.
							VendorListAdapter.forwardToMail(v.getContext(), mUsersInfo.mEmailId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				textViewPhoneNumber.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							 VendorListAdapter.forwardToDialer(v.getContext(), mUsersInfo.mPhoneNumber);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ImageView imageView = (ImageView)findViewById(R.id.imageViewVendorImage);
				GlobalValues.IMAGE_LOADER.DisplayImage(mUsersInfo.mLogo, imageView);
				
				Button buttonSubscribe = (Button) findViewById(R.id.buttonSubscribe);			
				buttonSubscribe.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Without a connection the listener is not called and the screen stays
						// open, so the user can retry.
						if (!GlobalValues.isConnectingToInternet(v.getContext())) 
							Toast.makeText(v.getContext(), "No Internet Connection", Toast.LENGTH_SHORT).show();
						else {
							// The listener runs before finish, so the caller's callback fires
							// while this activity is still on screen.
							mOnClickListener.onButtonClick(DialogResult.Yes);
							setResult(RELOAD_CONTENT);
			   				finish();
						}						
					}
				});
				
				Button buttonCancel = (Button) findViewById(R.id.buttonCancel);
				buttonCancel.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Cancel always reports No and needs no connection check.
						mOnClickListener.onButtonClick(DialogResult.No);
						setResult(RESULT_CANCELED);
		   				finish();
					}
				});
			} else if (mUsersInfo != null && mOnClickListener == null) {
				// Details only: no listener, so the subscribe/cancel buttons are hidden
				TextView textviewVendorName = (TextView)findViewById(R.id.textViewVendorName);
				TextView textviewCaption = (TextView)findViewById(R.id.textViewVendorCaption);
				TextView textViewLocation = (TextView)findViewById(R.id.textViewLocation);
				TextView textViewEmail = (TextView)findViewById(R.id.textViewEmailId);
				TextView textViewPhoneNumber = (TextView)findViewById(R.id.textViewPhoneNumber);
				textviewVendorName.setText(mUsersInfo.getPersonName());
				textviewCaption.setText(mUsersInfo.mCaption);
				textViewLocation.setText(mUsersInfo.getLocation());
				textViewEmail.setText(mUsersInfo.mEmailId);
				textViewPhoneNumber.setText(mUsersInfo.mPhoneNumber);
				textViewEmail.setOnClickListener(new OnClickListener() {						
					@Override
					public void onClick(View v) {
						try {
							VendorListAdapter.forwardToMail(v.getContext(), mUsersInfo.mEmailId);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				textViewPhoneNumber.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						try {
							 VendorListAdapter.forwardToDialer(v.getContext(), mUsersInfo.mPhoneNumber);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				ImageView imageView = (ImageView)findViewById(R.id.imageViewVendorImage);
				GlobalValues.IMAGE_LOADER.DisplayImage(mUsersInfo.mLogo, imageView);				
				// Hides both buttons as one group, since there is no listener to report their
				// clicks to.
				LinearLayout linearLayoutButtonsRoot = (LinearLayout)findViewById(R.id.layoutButtonsRoot);
				linearLayoutButtonsRoot.setVisibility(LinearLayout.GONE);				
			}

    }

	/**
	 * Call this before starting the activity. A null listener selects details-only mode, and a
	 * null userinfo leaves every field empty.
	 */
	public static void setDatas(IOnMessageboxButtonClickListener onClickListener, UsersInfo userinfo) {
		mUsersInfo = userinfo;
		mOnClickListener = onClickListener;		
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
        switch(item.getItemId()) {
	        case android.R.id.home:
	        {
	        	// Up navigation closes with RESULT_CANCELED but, unlike the Cancel button, does
	        	// not notify the listener.
	        	try {
					setResult(RESULT_CANCELED);
					finish();
				} catch (Exception e) {
					Log.i("Error", e.getMessage());
				}
	        	ret = true;
	        	break;
	        }
	        default:
	        	// Every other menu item falls through to the default handling, which decides the
	        	// return value.
	        	ret = super.onOptionsItemSelected(item);
        }        
        return ret;
    }
	
}
