/*
 * Shows a centred popup with a vendor's name, caption, email, phone number and logo over a
 * full-screen dim layer. Its Subscribe and Cancel buttons report DialogResult.Yes or No to the
 * listener, then close both windows. The static isActive flag allows only one such popup at a time
 * across instances, and dismiss clears it. The context must be an Activity, because show casts it
 * to get the inflater and the fade container. Nothing is shown when the user info is null.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;

public class PopupSubscribeVendor
{
	/**
	 * Shared by all instances: set once a popup is shown, cleared by dismiss.
	 */
	public static boolean isActive=false;
	Context mContext;
	PopupWindow mWindow;
	PopupWindow mFadeWindow;

	IOnMessageboxButtonClickListener mOnClickListener;
	UsersInfo mUsersInfo;

	public PopupSubscribeVendor(Context context, UsersInfo usersInfo, IOnMessageboxButtonClickListener onClickListener)
	{
		mOnClickListener=onClickListener;
		mContext=context;
		mUsersInfo = usersInfo;
	}

	public void show()
	{
		if (!isActive )
		{
			if(mUsersInfo != null){
			// The dim layer is shown first, so the content window opened afterwards sits above it.
			mFadeWindow = setDimBackground();

			LayoutInflater inflater=((Activity)mContext).getLayoutInflater();

			View popUpView = inflater.inflate(R.layout.popup_show_vendor,
					null);

			mWindow=new PopupWindow(popUpView, android.app.ActionBar.LayoutParams.WRAP_CONTENT, android.app.ActionBar.LayoutParams.WRAP_CONTENT);
			
			TextView textviewVendorName = (TextView) popUpView
					.findViewById(R.id.textViewVendorName);

			TextView textviewCaption = (TextView) popUpView
					.findViewById(R.id.textViewVendorCaption);
			
			TextView textViewEmail = (TextView) popUpView
					.findViewById(R.id.textViewEmailId);
			TextView textViewPhoneNumber = (TextView) popUpView
					.findViewById(R.id.textViewPhoneNumber);
			
			textviewVendorName.setText(mUsersInfo.getPersonName());
			textviewCaption.setText(mUsersInfo.mCaption);			
			textViewEmail.setText(mUsersInfo.mEmailId);
			textViewPhoneNumber.setText(mUsersInfo.mPhoneNumber);

			ImageView imageView = (ImageView) popUpView
					.findViewById(R.id.imageViewVendorImage);
			
			GlobalValues.IMAGE_LOADER.DisplayImage(mUsersInfo.mLogo, imageView);
			

			Button buttonSubscribe =(Button) popUpView.findViewById(R.id.buttonSubscribe);
			buttonSubscribe.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss, so isActive is still true while it handles
					// the result.
					mOnClickListener.onButtonClick(DialogResult.Yes);
					dismiss();
				}
			});


			Button buttonCancel =(Button) popUpView.findViewById(R.id.buttonCancel);
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mOnClickListener.onButtonClick(DialogResult.No);
					dismiss();
				}
			});

			mWindow.showAtLocation(popUpView, Gravity.CENTER, 0, 0);
			isActive=true;
			}
		}
	}

	/**
	 * Handles either window not having been created, and always resets isActive so another popup
	 * can open.
	 */
	public void dismiss(){
		if(mWindow!=null)
		{
			mWindow.dismiss();
		}
		
		if(mFadeWindow != null){
			mFadeWindow.dismiss();
		}
		isActive=false;
	}

	private PopupWindow setDimBackground() {

		LayoutInflater layoutInflater
		= (LayoutInflater)mContext
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.popup_fade,
				(ViewGroup)((Activity)mContext).findViewById(R.id.fadePopup));

		// A non-focusable window filling the screen and placed at the top-left, which dims
		// whatever lies behind the popup.
		PopupWindow fadePopup = new PopupWindow(layout, android.app.ActionBar.LayoutParams.MATCH_PARENT, android.app.ActionBar.LayoutParams.MATCH_PARENT, false);
		fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);

		return fadePopup;
	}



}
