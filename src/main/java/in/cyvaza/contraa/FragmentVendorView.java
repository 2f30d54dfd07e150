/*
 * Shows the selected user's profile header, a paged message list and the compose controls. Pages
 * are fetched through ComClient, and the events callback appends or retries them. In onListScroll
 * a request starts at mLimit when the list is at the top and being scrolled up. bIsLoadingMore
 * blocks further requests until enableLoadingOnScroll clears it. notifyAdapter loads the first
 * page and resets paging. Static view fields let other classes read the typed message and drive
 * the attachment row and upload progress through static methods, once SetMessages has bound them.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.adapters.VendorMessageListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqAdDbManager;
import in.cyvaza.communication.RespAdDbManager;
import in.cyvaza.data.AdInfo;
import in.cyvaza.observablescrollview.ObservableListView;
import in.cyvaza.observablescrollview.ObservableScrollViewCallbacks;
import in.cyvaza.observablescrollview.ScrollState;
import in.cyvaza.utils.ProgressBar;

import java.util.ArrayList;

public class FragmentVendorView extends Fragment 
{
	IComEvents events;
	/**
	 * Page size: each request starts ROW_COUNT after the previous one, and a response shorter than
	 * this ends paging.
	 */
	static int ROW_COUNT=20;
	/**
	 * Start index of the next page request.
	 */
	private int mLimit = ROW_COUNT;
	static EditText mEditTextMessage;
	static LinearLayout mLayoutAttachmentRoot, mLinearLayoutProgressRoot;
	static android.widget.ProgressBar mProgressbar;
	static TextView mTextViewProgress;
	private static TextView textViewUserName, textViewCaption, textViewPhoneNumber;
	TextView textViewDateTime;
	public View.OnClickListener onEditProfileClick;
	public View.OnClickListener onMessageSendClick, onShowHideClick;
	public View.OnClickListener onAttachementClick;
	
	/**
	 * Volatile because enableLoadingOnScroll clears it on a background thread while onScroll reads
	 * it on the UI thread.
	 */
	volatile boolean bIsLoadingMore;
	ComClient mClient;
	
	private static ImageView imageViewProfilePic;
	
	Context mContext;
	static ImageButton buttonSendMessage;
	VendorMessageListAdapter mMessageAdapter;
	ObservableListView mMessageList;
	public FragmentVendorView()
	{
		// Receives every ComClient result; a set ErrorIfAny means failure, otherwise
		// GetAllAdVendor responses are appended to the list.
		events = new IComEvents() 
		{
			public void OnResponse(Object sender, ComEventArgs obj) 
			{				
				try 
				{
					if (obj.ErrorIfAny != null)
					{
						ProgressBar.hide();
										
						if(obj.Req != null && obj.Req instanceof ReqAdDbManager)
						{
							ReqAdDbManager request = (ReqAdDbManager)obj.Req;				
							if(request.mStatus.equals("GetAllAdVendor"))
							{
								// When the request was a page load and messages are already
								// showing, only a toast is shown and loading that page is allowed
								// again. With an empty list, the retry screen is shown instead.
								if(mMessageAdapter.getCount() > 0)
								{
									Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
									// Rolls paging back to the failed start index: if the request
									// for 40 failed after mLimit moved to 60, mLimit is 40 again
									// and the next scroll retries 40.
									mLimit = Integer.valueOf(request.mStartIndex);
									enableLoadingOnScroll();
									return;
								}							
							}
						}
						
						GlobalValues.showPLeaseTryAgainScreen((Activity)mContext);
					}
					else if (obj.Resp instanceof RespAdDbManager)
					{
						RespAdDbManager responce = (RespAdDbManager)obj.Resp;
						
						if (responce.mStatus.equals("GetAllAdVendor"))
						{							
							if (responce.mAdList != null)
							{
								// The item at the first visible row is noted before appending,
								// then its new position is found so the list can stay on it.
								int pos = mMessageList.getFirstVisiblePosition();
								AdInfo add = (AdInfo) mMessageAdapter.getItem(pos);
								ReqAdDbManager request = (ReqAdDbManager)obj.Req;
								
								mMessageAdapter.appendAdds(Integer.valueOf(request.mStartIndex),responce.mAdList);
								int scrollpos = mMessageAdapter.getItemPosition(add);
								mMessageAdapter.notifyDataSetChanged();
								
								// mLimit is above ROW_COUNT once any page request has gone out, so
								// the first list from notifyAdapter is not repositioned here.
								if(mLimit > ROW_COUNT){mMessageList.setSelection(scrollpos);}
								// A short page never clears bIsLoadingMore, so no further page is
								// requested.
								if(responce.mAdList.size() >= ROW_COUNT)
								{
									enableLoadingOnScroll();
								}
							}
							else
							{
								if(textViewDateTime!= null){textViewDateTime.setVisibility(View.GONE);}
							}
							
							ProgressBar.hide();					
						}
					}
				} 
				catch (Exception e) 
				{
					Log.i("Error", e.getMessage());
				}
			}
		};
	}	
	
	/**
	 * Clears the guard 500 ms later on a new thread; onScroll keeps firing while the list rests at
	 * item 0, and the delay stops an immediate second request.
	 */
	private void enableLoadingOnScroll() 
	{
		Thread th = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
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
	
	/**
	 * Records scroll direction at each state change and requests the next page from onScroll when
	 * the top is reached.
	 */
	AbsListView.OnScrollListener onListScroll = new AbsListView.OnScrollListener() 
	{
		boolean scrollUp;
		
		int mPosition=0,mOffset=0;
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) 
		{	
			int position = view.getFirstVisiblePosition(),offset;
			View v = view.getChildAt(0);
			offset = v == null ? 0 : v.getTop();
			
			// Up means the first visible position fell, or stayed the same while its top moved
			// down: position 5, offset -30 to position 5, offset -10 counts as up.
			if (mPosition > position || (mPosition == position && mOffset < offset))
			{
				scrollUp = true;			       
		    }
			else
			{
				scrollUp = false;
			}
			mPosition = position;
			mOffset = offset;
		}		
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		{
			try
			{				
				// Paging needs the top row visible, at least one full page loaded and no request
				// pending, so a list shorter than ROW_COUNT never pages.
				if(firstVisibleItem==0 && totalItemCount>=ROW_COUNT && !bIsLoadingMore)
				{
					if(scrollUp == false){return;}
					
					ReqAdDbManager req=new ReqAdDbManager();
					req.mStatus = "GetAllAdVendor";
					req.mVendorId = GlobalValues.SELECTED_USER.mUserId;
					req.mUserid = GlobalValues.SELECTED_USER.mUserId;
					// The request uses the current mLimit before it advances: with mLimit 20 it
					// asks from 20 and leaves mLimit at 40.
					req.mStartIndex = String.valueOf(mLimit);					
					
					mClient.SendRequest(req);
					mLimit += ROW_COUNT;
					bIsLoadingMore = true;
					// Posted so the progress bar is shown from the UI thread's queue after this
					// scroll callback.
					view.post(new Runnable() 
					{	
						@Override
						public void run() 
						{
							ProgressBar.showHorizontal(mContext);					
						}
					});
				}				
				else if (((firstVisibleItem == 0) && (totalItemCount > 0)) || ((firstVisibleItem + visibleItemCount) >= totalItemCount))
	            {
	                if(textViewDateTime!= null){textViewDateTime.setVisibility(View.GONE);}
	            }
			}
			catch(Exception e)
			{
				Log.i("Error", e.getMessage());
			}
		}
	};
	
	/**
	 * All three callbacks are empty; it is only registered on the list.
	 */
	ObservableScrollViewCallbacks callBack = new ObservableScrollViewCallbacks() {
		@Override
		public void onUpOrCancelMotionEvent(ScrollState scrollState) 
		{			
			
		}
		
		@Override
		public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) 
		{
		}
		
		@Override
		public void onDownMotionEvent() 
		{
			
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		View view = inflater.inflate(R.layout.layout_vendor_view, container, false);
		try
		{
			mContext = getActivity();
			// A new client is made for each created view, with events as its result callback.
			mClient = new ComClient(events,mContext);		
			textViewDateTime = (TextView) view.findViewById(R.id.textViewDateTime);
			view = SetMessages(view);			
		}
		catch(Exception e)
		{
			Log.i("Error", e.getMessage());
		}
		return view;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);
	}   

	/**
	 * Update Profile Details
	 */
	public static void updateProfile()
	{
		// Each view is null-checked because it is set only in SetMessages, while SELECTED_USER is
		// read without a check and must be set.
		if(imageViewProfilePic != null){GlobalValues.IMAGE_LOADER.DisplayImage(GlobalValues.SELECTED_USER.mLogo, imageViewProfilePic);}
		if(textViewUserName != null){textViewUserName.setText(GlobalValues.SELECTED_USER.getPersonName());}
		if(textViewCaption != null){textViewCaption.setText(GlobalValues.SELECTED_USER.mCaption);}
		if(textViewPhoneNumber != null){textViewPhoneNumber.setText(GlobalValues.SELECTED_USER.mPhoneNumber);}
	}
		
	/**
	 * Listeners are copied from the public fields at this point, so those fields must be assigned
	 * before onCreateView.
	 */
	private View SetMessages(View view)
	{
		try
		{			
			RelativeLayout layout = (RelativeLayout)view.findViewById(R.id.relativeLayoutImageSelector);
			layout.setOnClickListener(onEditProfileClick);
			
			imageViewProfilePic = (ImageView)view.findViewById(R.id.imageViewProfilePic);
			textViewUserName = (TextView)view.findViewById(R.id.textViewUserName);
			textViewCaption = (TextView)view.findViewById(R.id.textViewCaption);
			textViewPhoneNumber = (TextView)view.findViewById(R.id.textViewPhoneNumber);
			TextView textViewDownloadPoster = (TextView)view.findViewById(R.id.textViewDownloadPoster);
			
			textViewDownloadPoster.setOnClickListener(new View.OnClickListener()
			{			
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					// Opens in a browser the poster link built from the selected user's email.
					intent.setData(Uri.parse("http://vendorapp.example/app//pdf_actionpdf.php?email=" + GlobalValues.SELECTED_USER.mEmailId));
					startActivity(intent);					
				}
			});
		
			updateProfile();
			
			mMessageList = (ObservableListView)view.findViewById(R.id.listViewVendorMessageList);
			mMessageList.setOnScrollListener(onListScroll);
			mMessageList.setScrollViewCallbacks(callBack);
		    // The adapter gets the date label so it can update it while the list scrolls.
		    mMessageAdapter = new VendorMessageListAdapter(mContext, textViewDateTime, onShowHideClick, true);
	        mMessageList.setAdapter(mMessageAdapter);        
	        
	        mEditTextMessage=(EditText) view.findViewById(R.id.enter_message);
			mLayoutAttachmentRoot=(LinearLayout) view.findViewById(R.id.attachmentRoot);
			mLinearLayoutProgressRoot=(LinearLayout) view.findViewById(R.id.layoutProgressBarRoot);
			mProgressbar = (android.widget.ProgressBar) view.findViewById(R.id.progressBarUpload);
			mProgressbar.setProgress(0);
			// A 0 to 100 scale matches the percentages passed to setProgress.
			mProgressbar.setMax(100);
			
			mTextViewProgress=(TextView) view.findViewById(R.id.textViewProgress);
			
			buttonSendMessage=(ImageButton) view.findViewById(R.id.buttonMessageSend);
			buttonSendMessage.setOnClickListener(onMessageSendClick);
			
			ImageView imageView = (ImageView) view.findViewById(R.id.imageViewAttach);
			imageView.setOnClickListener(onAttachementClick);			
		}
		catch(Exception e)
		{
			Log.i("Error", e.getMessage());			
		}
		return view;
	}		

	/**
	 * Returns an empty string when no view has been bound.
	 */
	public static String getMessage()
	{
		String msg = "";
		if (mEditTextMessage != null)
			msg = mEditTextMessage.getText().toString(); 
		return msg;	
	}
	
	public static EditText getMessageEditText()
	{
		if (mEditTextMessage != null)
			return mEditTextMessage;	
		else
			return null;
	}
	
	@Override
	public void onHiddenChanged(boolean hidden)
	{
		// Audio in the adapter is cleared each time the fragment is shown again.
		if (!hidden)
			mMessageAdapter.clearAudios();
		super.onHiddenChanged(hidden);		
	}
		
	/**
	 * Empties the typed text and hides and blanks the attachment row; does nothing for views not
	 * yet bound.
	 */
	public static void clearMessage()
	{
		if (mEditTextMessage != null)
			mEditTextMessage.setText("");
		if (mLayoutAttachmentRoot != null)
		{
			if (mLayoutAttachmentRoot.getVisibility() == View.VISIBLE)
				mLayoutAttachmentRoot.setVisibility(View.GONE);
			TextView textViewAttachmentName = (TextView) mLayoutAttachmentRoot.findViewById(R.id.textViewAttachmentName);
			textViewAttachmentName.setText("");			
		}
	}
	
	public static void setAttachment(String attachmentName)
	{
		if (mLayoutAttachmentRoot != null)
		{
			if (mLayoutAttachmentRoot.getVisibility() == View.GONE)
				mLayoutAttachmentRoot.setVisibility(View.VISIBLE);
			final TextView textViewAttachmentName = (TextView) mLayoutAttachmentRoot.findViewById(R.id.textViewAttachmentName);
			textViewAttachmentName.setText(attachmentName);
			
			ImageView attachmentCancel = (ImageView) mLayoutAttachmentRoot.findViewById(R.id.textViewCancel);
			// Cancelling clears the attachment in ActivityHome, then hides and blanks the row,
			// leaving the typed text.
			attachmentCancel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v)
				{
					ActivityHome.cancelAttachement();
					if (mLayoutAttachmentRoot != null)
					{
						if (mLayoutAttachmentRoot.getVisibility() == View.VISIBLE)
							mLayoutAttachmentRoot.setVisibility(View.GONE);
						TextView textViewAttachmentName = (TextView) mLayoutAttachmentRoot.findViewById(R.id.textViewAttachmentName);
						textViewAttachmentName.setText("");			
					}
				}
			});
		}
	}
	
	/**
	 * The first call shows the bar and disables sending; 100 hides it and re-enables sending, and
	 * other values update the bar and label, e.g. 45 shows "45 %".
	 */
	public static void setProgress(int progress)
	{		
		if (mLinearLayoutProgressRoot != null)
		{
			if (mLinearLayoutProgressRoot.getVisibility() == View.GONE)
			{
				mLinearLayoutProgressRoot.setVisibility(View.VISIBLE);
				if(buttonSendMessage != null){buttonSendMessage.setEnabled(false);}
			}
			
			if (progress == 100)
			{
				mLinearLayoutProgressRoot.setVisibility(View.GONE);	
				if(buttonSendMessage != null){buttonSendMessage.setEnabled(true);}
			}
			else
			{
				if (mProgressbar != null)
				{
					mProgressbar.setProgress(progress);
				}
				
				if (mTextViewProgress != null)
				{
					mTextViewProgress.setText(progress+" %");			
				}
			}
		}
	}
	
	/**
	 * Hides the bar and re-enables sending, even when no upload reached 100.
	 */
	public static void hideProgressBar()
	{
		if (mLinearLayoutProgressRoot != null)
		{
			mLinearLayoutProgressRoot.setVisibility(View.GONE);	
			if(buttonSendMessage != null){buttonSendMessage.setEnabled(true);}
		}
	
	}
	
	/**
	 * Must be set by the caller before notifyAdapter.
	 */
	public ArrayList<AdInfo> m_adsList;
	/**
	 * Replaces the list with m_adsList, resets paging to the first page, lets a full page page on,
	 * and selects the last item. Nothing happens if the adapter or m_adsList is null.
	 */
	public void notifyAdapter(Integer index)
	{
		if(mMessageAdapter != null && m_adsList != null)
		{
			// Paging restarts right after the first page, so the next scroll request starts at
			// index 20.
			mLimit = ROW_COUNT;
			bIsLoadingMore = m_adsList.size() < ROW_COUNT;
			mMessageAdapter.clearParameters();
			mMessageAdapter.setAdds(index, m_adsList);
			mMessageAdapter.notifyDataSetChanged();
			mMessageList.setSelection(mMessageAdapter.getCount()-1);
		}
	}

	/**
	 * Null until onCreateView has run.
	 */
	public VendorMessageListAdapter getAdapter()
	{
		return mMessageAdapter;
	}
}
