/*
 * Lets the user search a paged list of users in the selected category and follow one. The search
 * text, Enter key, search button and list scrolling all send "selectLimited" requests through
 * ComClient, and responses come back in OnResponse, which fills the adapter at each request's
 * start index. mLimit holds the next start index, while bIsLoadingMore and isRequestSend hold back
 * further requests until a response arrives. Tapping a private user opens a code popup that sends
 * a "Subscribe" request; any other user opens the details screen, whose Yes answer sends
 * "SubscribeByCatId". The static isSubscribed flag changes back navigation and later searches.
 */
package in.cyvaza.contraa;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.adapters.AddVendorSearchListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.DataFrom;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.communication.RespSubscriptionDbManager;
import in.cyvaza.communication.RespUsersDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.DialogResult;
import in.cyvaza.utils.IOnMessageboxButtonClickListener;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.ProgressBar;

import java.util.ArrayList;

public class ActivityAddVandor extends ActionBarActivity implements IComEvents {
	ListView mListViewVendors;
	ImageButton mButtonSearch;
	EditText mEditTextSearch;
	private String mSearchString = "";
	/**
	 * Start index for the next page request; each send adds ROW_COUNT, so after the first page it
	 * is 20.
	 */
	int mLimit = 0;
	int ROW_COUNT = 20;
	/**
	 * True from any page send until 500 ms after a non-empty page is shown; while true, scrolling
	 * asks for no more pages.
	 */
	boolean bIsLoadingMore = false;
	int mPrevSearchStringLength = 0;
	/**
	 * Set by searchVendor and cleared when a selectLimited response or error arrives, so only one
	 * search is pending at a time; sendVendorRequest does not touch it.
	 */
	boolean isRequestSend = false;
	ArrayList<UsersInfo> mVendorList;
	AddVendorSearchListAdapter mVendorAdapter;
	ArrayList<UsersInfo> mShortListedVendorList;

	ComClient mComClient;
	Context mContext;

	private PopupWindow m_subscribePopUp;
	private View m_subscribePopupView;
	Button m_ButtonSubscribe, m_ButtonCancel;
	EditText m_EditTextSubscribeCode;
	private PopupSubscribeVendor mSubscribe;
	/**
	 * Static, so it holds across instances of this screen; once true, back navigation opens
	 * ActivityVendorList and searches set NeedLocalData to false.
	 */
	public static boolean isSubscribed = false;

	/**
	 * The row the user last tapped; the subscribe responses and the Yes handler read it later.
	 */
	UsersInfo mCurrentVendorInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_add_vendor);

		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Follow?");

		try
        {
			mContext = this;
			mVendorList = new ArrayList<UsersInfo>();
			mShortListedVendorList = new ArrayList<UsersInfo>();
			mComClient = new ComClient(ActivityAddVandor.this,this);
			mListViewVendors = (ListView) findViewById(R.id.listView_select_vendor);
			mListViewVendors.setOnItemClickListener(onListItemClick);
			mListViewVendors.setOnScrollListener(onVendorListscroll);
			mButtonSearch = (ImageButton) findViewById(R.id.buttonSearch);
			mButtonSearch.setOnClickListener(onSearchButtonClick);
			mEditTextSearch = (EditText) findViewById(R.id.editTextSearchVendor);
			mEditTextSearch.addTextChangedListener(watcher);
			mEditTextSearch.setOnKeyListener(onKeyPress);

			setListAdapter(mVendorList);
			InitializePopUp();
			// Posting puts the first page request, at start index 0, on the view's message queue
			// instead of running it inside onCreate.
			mEditTextSearch.post(new Runnable()
			{
				public void run()
				{
					ProgressBar.ShowSpecial(mContext);
					sendVendorRequest();
				}
			});
        }
        catch(Exception e)
        {
            Log.i("Error",e.getMessage());
        }
	}

	@Override
    protected void onDestroy() {
        // The keyboard is hidden only when the activity is really closing.
        if (isFinishing()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);
        }
        super.onDestroy();
    }

	View.OnKeyListener onKeyPress = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if(event.getAction() == KeyEvent.ACTION_DOWN)
			{
               if(keyCode == KeyEvent.KEYCODE_ENTER){
            	   try
					{
						searchVendor();
					}
					catch(Exception e)
					{
						Log.i("Error",e.getMessage());
					}
               }
            }
            // Returning false leaves the key event unconsumed, so the EditText still gets Enter.
            return false;
		}
		};

	/* Sets the search button listener */
	View.OnClickListener onSearchButtonClick = new View.OnClickListener() {
		public void onClick(View v) {
			try
			{
				searchVendor();
			}
			catch(Exception e)
			{
				Log.i("Error",e.getMessage());
			}
		}
	};

	/**
	 * Starts a new search from index 0. It clears the adapter, sends selectLimited with the
	 * current text, then sets mLimit to ROW_COUNT so the next scroll page starts at 20. It only
	 * shows a toast when offline and does nothing while a search is pending.
	 */
	private void searchVendor()
	{
		if (!GlobalValues.isConnectingToInternet(ActivityAddVandor.this)) {
			Toast.makeText(ActivityAddVandor.this, "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		} else {
			mSearchString = mEditTextSearch.getText().toString();
			ActivityAddVandor.this.runOnUiThread(new Runnable() {
				public void run() {
					if (!isRequestSend) {
						try {
							ReqUsersDbManager req = new ReqUsersDbManager();
							req.setStatus("selectLimited");
							mLimit = 0;
							// After a subscription the request asks not to use local data.
							if(isSubscribed)
								req.NeedLocalData = false;

							mVendorAdapter.clear();
							req.mUserType = GlobalValues.SELECTED_CATEGORY.mCatId;
							req.mUserId = GlobalValues.SELECTED_USER.mUserId;
							req.mStartIndex = String.valueOf(mLimit);
							req.mSearchString = mSearchString;
							mComClient.SendRequest(req);

							mLimit += ROW_COUNT;
							bIsLoadingMore = true;
							isRequestSend = true;

							ProgressBar.ShowSpecial(mContext);
						} catch (Exception e) {
							Log.i("Error", e.getMessage());
						}
					}
				}
			});
	    }
	}

	/* Sets the Text watcher */
	TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// Any edit sets bIsLoadingMore, pausing scroll paging until a page response
				// enables it again.
				bIsLoadingMore = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			bIsLoadingMore = true;
		}

		@Override
		public void afterTextChanged(Editable s) {
			try {
				// Emptying the field runs a new unfiltered search; other edits wait for Enter or
				// the search button.
				if (s.length() == 0) {
					searchVendor();
				}

			} catch (Exception e) {
				Log.i("Error", e.getMessage());
			}
		}
	};

	AdapterView.OnItemClickListener onListItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position,
				long id) {
			try
			{
				// Each row view carries its UsersInfo as its tag; the cast expects the row to be a
				// RelativeLayout.
				mCurrentVendorInfo = (UsersInfo) ((RelativeLayout) view).getTag();
				// Private users need a code typed into the popup, and the subscribe button's tag
				// carries the user on to onSubscribeClick.
				if(mCurrentVendorInfo.mPrivacy.equals("private"))
				{
					m_ButtonSubscribe.setTag(mCurrentVendorInfo);
					m_subscribePopUp.showAtLocation(m_subscribePopupView, Gravity.CENTER, 0, 0);
				}
				else
				{
					// The details screen gets the Yes listener and the user through a static call
					// before it is started.
					ActivityShowVendorDetails.setDatas(iOnMessageboxYesButtonClick, mCurrentVendorInfo);
					Intent myIntent = new Intent(mContext, ActivityShowVendorDetails.class);
					startActivityForResult(myIntent, 1);
				}
			}
			catch(Exception e)
			{
				Log.i("Error",e.getMessage());
			}
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean bResult = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			try {
				backPress();

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(mEditTextSearch.getWindowToken(), 0);

			} catch (Exception e) {
				Log.i("Error", e.getMessage());
			}

			bResult = true;
			break;

		default:
			bResult = super.onOptionsItemSelected(item);
		}
		return bResult;
	}

	/**
	 * Without a subscription back just closes this screen; after one it opens the vendor list
	 * first and then closes.
	 */
	private void backPress() {
		if (!isSubscribed)
		finish();
		else {
			Intent myIntent = new Intent(getApplicationContext(),
					ActivityVendorList.class);
			startActivityForResult(myIntent, 0);
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		try {
			backPress();
		} catch (Exception e) {
			Log.i("Error", e.getMessage());
		}
	}

    private void setListAdapter(ArrayList<UsersInfo> list)
    {
    	try
        {
    		mVendorAdapter =new AddVendorSearchListAdapter(this,list,false,null);
            mListViewVendors.setAdapter(mVendorAdapter);
        }
        catch(Exception e)
        {
            Log.i("Error",e.getMessage());
        }
    }

	@Override
    public void OnResponse(Object sender, ComEventArgs obj) {
        try
        {
            if(obj.ErrorIfAny!=null)
            {
            	ProgressBar.hide();
            	if(obj.Req != null && obj.Req instanceof ReqUsersDbManager)
             	   {
             		   ReqUsersDbManager request = (ReqUsersDbManager) obj.Req;
             		   // isRequestSend is cleared only for a failed selectLimited, so a later
             		   // search can be sent.
             		   if(request.mStatus.equals("selectLimited"))
             			   isRequestSend = false;
             		   // If rows are already loaded, a failed page only shows a toast and lets
             		   // scrolling retry it; otherwise the retry screen is shown.
             		   if(request.mStatus.equals("selectLimited") && mVendorAdapter.getCount() > 1)
                	   {
                		   Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
                		   // mLimit goes back to the failed request's start index so the next
                		   // scroll asks for the same page again; a failed page at 40 leaves
                		   // mLimit at 40, not 60.
                		   mLimit = Integer.valueOf(request.mStartIndex);

                		   enableLoadingOnScroll();

                	       return;
                	   }
             	   }
             	   // Reached for any other failed request, and for a failed page when the adapter
             	   // holds at most one row.
             	   GlobalValues.showPLeaseTryAgainScreen(this);
            }
            else
            {
             	   if(obj.Resp  instanceof RespUsersDbManager)
           		   {
		           		RespUsersDbManager responce=(RespUsersDbManager)obj.Resp;
		           		mEditTextSearch.requestFocus();

						if (responce.mStatus.equalsIgnoreCase("selectLimited")) {
							if (responce.mUsersInfo == null) {
								// An empty or missing list keeps the rows already shown;
								// clearDatas runs only when nothing is shown yet.
								// enableLoadingOnScroll is not called here, so bIsLoadingMore
								// stays true and scroll paging stops after an empty page.
								if (mVendorAdapter.getCount() == 0) {
									mVendorAdapter.clearDatas();
								}
								mVendorAdapter.notifyDataSetChanged();
							} else {
								if (responce.mUsersInfo.size() <= 0) {
									if (mVendorAdapter.getCount() == 0) {
										mVendorAdapter.clearDatas();
									}
									mVendorAdapter.notifyDataSetChanged();
								} else if (responce.mUsersInfo.size() > 0) {
									ArrayList<UsersInfo> collection = responce.mUsersInfo;

									// A web response to a start-index-0 request replaces the
									// current rows; a response from elsewhere for index 0 goes
									// through UpdateVendorList like any other page.
									if("0".equals(((ReqUsersDbManager)obj.Req).mStartIndex) && obj.dataFrom == DataFrom.web)
										mVendorAdapter.clear();

									ReqUsersDbManager request = (ReqUsersDbManager)obj.Req;
									// Rows are placed at the request's start index, so each page
									// lands at its own offset in the list.
									mVendorAdapter.UpdateVendorList(Integer.valueOf(request.mStartIndex), collection);
									mVendorAdapter.notifyDataSetChanged();

									enableLoadingOnScroll();
								}
							}

							isRequestSend = false;
							if (Thread.currentThread() != null) {
								Thread.currentThread().interrupt();
							}
							ProgressBar.hide();
						}
           		   	}

             	   if(obj.Resp  instanceof RespSubscriptionDbManager)
        		   {
        			   RespSubscriptionDbManager responce=(RespSubscriptionDbManager)obj.Resp;
        			   if(responce.mStatus.equalsIgnoreCase("Subscribe"))
        			   {
        				   if(responce.mIsSuccess.equalsIgnoreCase("true"))
        				   {
        					   // The wording depends on mPrivacy: private users get a "request
        					   // sent" message, others a "now a follower" message.
        					   if(mCurrentVendorInfo.mPrivacy.equals("private"))
        					   {
        						   MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,"Your request for following " +
        						   mCurrentVendorInfo.getPersonName() + " is sent.");

        					   }
        					   else
        					   {
	        					    MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,"You are now a follower of " +
	        	    		    		   mCurrentVendorInfo.getPersonName());
        					   }

        					   m_EditTextSubscribeCode.setText("");
 						       isSubscribed = true;
 						       // Besides closing the popup this sends a GetAllVendors request,
 						       // whose status the selectLimited branch above does not handle.
 						       dismissSubScribePopUp();
 						       // Clearing the text fires afterTextChanged with empty text, which
 						       // starts a new unfiltered search unless one is pending.
 						       mEditTextSearch.setText("");
        				   }
        	    		   else
        	    		   {
        	    			   MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,responce.mMessage);

        	    			   m_EditTextSubscribeCode.setText("");
        	    		   }
        				   ProgressBar.hide();
        			   }
        			   else if(responce.mStatus.equalsIgnoreCase("SubscribeByCatId"))
        			   {
        				   if(responce.mIsSuccess.equalsIgnoreCase("true"))
        				   {
        					   if(mCurrentVendorInfo != null)
        					   {
        						   // The OK button goes to onMsgboxClickListener, which shows the
        						   // progress bar again if the search started by clearing the text
        						   // is still pending.
        						   MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,"You are now a follower of " +
        								   mCurrentVendorInfo.getPersonName(),MessageboxType.OK, onMsgboxClickListener);
							   }

        					   isSubscribed = true;
        					   mEditTextSearch.setText("");
        				   }
        	    		   else
        	    		   {
        	    			   MessageBox.Show(this,GlobalValues.MESSAGEBOX_TITLE,responce.mMessage);

        	    			   mEditTextSearch.setText("");
        	    		   }
        				   ProgressBar.hide();
        				}
        		   	}
            }
        }
        catch(Exception e)
        {
            Log.i("Error",e.getMessage());
            ProgressBar.hide();
        }
    }

	 /**
	  * Lets scroll paging resume 500 ms after a page is shown, on a separate thread so the caller
	  * does not wait.
	  */
	 private void enableLoadingOnScroll()
 	{
 		Thread th = new Thread(new Runnable()
 		{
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

	 AbsListView.OnScrollListener onVendorListscroll = new AbsListView.OnScrollListener()
		{
			int mPosition = 0;
			int mOffset = 0;
			boolean scrollUp;

		 @Override
		 public void onScrollStateChanged(AbsListView view, int scrollState) {
			    final int position;
			    final int offset;
			    {
			        final View topView = view.getChildAt(0);
			        position = view.getFirstVisiblePosition();
			        offset = topView == null ? 0 : topView.getTop();
			    }

			    // scrollUp is true when the first visible position moved back, or stayed the same
			    // with an equal or lower top offset; from position 5 at offset -10 to position 5
			    // at offset -4 counts as up. It is worked out only when the scroll state changes.
			    scrollUp = mPosition > position || mPosition == position
			            && mOffset <= offset;
			    mPosition = position;
			    mOffset = offset;
		}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount)
			{
				try
				{
					// With ROW_COUNT 20, 40 rows, first visible 30 and 10 visible, the last row on
					// screen is 40 and 40 % 20 is 0, so a page is requested. With 37 rows the
					// remainder 17 means the last page was short, so no more are asked for.
					if(totalItemCount>=ROW_COUNT)
					{
						double dValue = totalItemCount % ROW_COUNT;
						int lastInScreen = firstVisibleItem + visibleItemCount;

						if((dValue == 0) && (lastInScreen == totalItemCount) && (!bIsLoadingMore) && !scrollUp)
						{
							// sendVendorRequest sets bIsLoadingMore right away, so later onScroll
							// calls send nothing until it is cleared.
							sendVendorRequest();
							view.post(new Runnable() {
							 public void run() {
								 ProgressBar.showHorizontal(mContext);
							}
						   });
						}
					}
				}
				catch(Exception e)
				{
					Log.i("Error",e.getMessage());
				}
			}
		};

		private void InitializePopUp()
		{
			try
			{
			   LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			   m_subscribePopupView = inflater.inflate(R.layout.popup_subscribe, null);
			   // The popup fills the screen, and setFocusable below lets the code field take
			   // keyboard input.
			   m_subscribePopUp = new PopupWindow(m_subscribePopupView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
			   TextView textViewDescription = (TextView)m_subscribePopupView.findViewById(R.id.textViewDescription);
			   textViewDescription.setText(getString(R.string.tycoon_code_desc));
			   m_EditTextSubscribeCode = (EditText) m_subscribePopupView.findViewById(R.id.editTextSubscriptioncode);
			   m_ButtonSubscribe = (Button) m_subscribePopupView.findViewById(R.id.buttonSubscribe);
			   m_ButtonCancel = (Button) m_subscribePopupView.findViewById(R.id.buttonCancel);
			   m_ButtonSubscribe.setOnClickListener(onSubscribeClick);
			   m_ButtonCancel.setOnClickListener(onCancelClick);

			   m_subscribePopUp.setFocusable(true);

			}
			catch(Exception e)
			{
				 Log.i("Error",e.getMessage());
			}
		}

		View.OnClickListener onSubscribeClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// An empty code only shows a message; otherwise a Subscribe request goes out
					// for the user held in the button's tag.
					if(m_EditTextSubscribeCode.getText().toString().equals(""))
					{
						MessageBox.Show(mContext,GlobalValues.MESSAGEBOX_TITLE,"Please enter Subscription code");
					}
					else
					{
						ProgressBar.ShowSpecial(mContext);
						UsersInfo info = (UsersInfo) ((Button)v).getTag();

						ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
						req.mStatus = "Subscribe";
						req.mSubscriptionCode = m_EditTextSubscribeCode.getText().toString();
						req.mUserId = GlobalValues.SELECTED_USER.mUserId;
						req.mVendorId = info.mUserId;

						mComClient.SendRequest(req);

					}
				}
				catch(Exception e)
				{
					ProgressBar.hide();
					Log.i("Error",e.getMessage());
				}

			}
		};

		View.OnClickListener onCancelClick = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dismissSubScribePopUp();
			}
		};

		IOnMessageboxButtonClickListener onMsgboxClickListener = new IOnMessageboxButtonClickListener()
		{

			@Override
			public void onButtonClick(DialogResult dialogResult) {
				// The progress bar comes back only while a search is still pending.
				if(dialogResult == DialogResult.OK && isRequestSend)
				{
					ProgressBar.ShowSpecial(mContext,false);
		 		}
			}
		};

		IOnMessageboxButtonClickListener iOnMessageboxYesButtonClick = new IOnMessageboxButtonClickListener()
		{
			@Override
			public void onButtonClick(DialogResult dialogResult) {
				if(dialogResult == DialogResult.Yes)
		    	   {
		    		   if(!GlobalValues.isConnectingToInternet(mContext))
		    		   {
		    			   Toast.makeText(mContext,"No Internet Connection",Toast.LENGTH_SHORT).show();
		    		   }
		    		   else
		    		   {
		    			   try
						   {
		    				    ProgressBar.ShowSpecial(mContext, false);
		    				    mVendorAdapter.notifyDataSetInvalidated();

			    				ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
				    			// Sent with an empty code; the status keeps it apart from the
				    			// code-based Subscribe request.
				    			req.mStatus = "SubscribeByCatId";
				    			req.mSubscriptionCode = "";
				    			req.mUserId = GlobalValues.SELECTED_USER.mUserId;
				    			req.mVendorId = mCurrentVendorInfo.mUserId;

				    			mComClient.SendRequest(req);
						   }
						   catch(Exception e)
						   {
							   Log.i("Error",e.getMessage());
						   }
		    		   }
		    	   }
			}
		};

		/**
		 * Closes the code popup and then asks for all users in the selected category; it runs both
		 * from Cancel and after a successful Subscribe.
		 */
		private void dismissSubScribePopUp()
		{
			try
			{
				m_subscribePopUp.dismiss();
				ReqUsersDbManager req = new ReqUsersDbManager();
				req.setStatus("GetAllVendors");
				req.mUserType = GlobalValues.SELECTED_CATEGORY.mCatId;
				req.mUserId = GlobalValues.SELECTED_USER.mUserId;

				mComClient.SendRequest(req);
			}
			catch(Exception e)
			{
				Log.i("Error",e.getMessage());
			}
		}

		/**
		 * Requests the page at mLimit with the last search text, for the first load and for scroll
		 * paging. Unlike searchVendor it neither clears the adapter nor sets isRequestSend, so it
		 * adds to the rows already shown.
		 */
		private void sendVendorRequest() {
			try {
				ReqUsersDbManager req = new ReqUsersDbManager();
				req.setStatus("selectLimited");
				req.mUserType = GlobalValues.SELECTED_CATEGORY.mCatId;
				req.mUserId = GlobalValues.SELECTED_USER.mUserId;
				req.mStartIndex = String.valueOf(mLimit);
				req.mSearchString = mSearchString;
				mComClient.SendRequest(req);

				mLimit += ROW_COUNT;
				bIsLoadingMore = true;
			} catch (Exception e) {
				Log.i("Error", e.getMessage());
			}
		}
}
