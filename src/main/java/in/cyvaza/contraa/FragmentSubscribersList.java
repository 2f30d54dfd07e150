/*
 * Shows the user's subscribers in a list with a search bar. The list adapter and scroll listener
 * are not created here; the list uses whatever values those fields hold when the view is built.
 * Requests go through a ComClient whose listener is the hosting activity, so the activity, not
 * this fragment, receives the results. The search button, the Enter key and clearing the search
 * text each clear the adapter and request the first page. A configuration change inflates the
 * layout again and rewires the same listeners and adapter.
 */
package in.cyvaza.contraa;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import in.cyvaza.adapters.ShowSubscribersListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.utils.ProgressBar;

public class FragmentSubscribersList extends Fragment
{	
	ListView mListViewSubscribers;
	EditText mEditTextSearch;
	ShowSubscribersListAdapter mSubscribersAdapter;
	Context mContext;
	ComClient mClient;
	public AbsListView.OnScrollListener onSubscribersListscroll;
	/**
	 * Static, so it applies to every instance, and only to views built after it changes, in
	 * onCreateView or onConfigurationChanged.
	 */
	static boolean isSearchBarVisible = true;
	LinearLayout layoutSearchContainer = null;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View view;
		view = inflater.inflate(R.layout.layout_vendor_list, container, false);
		try 
		{
			mContext = getActivity();
			
			// The hosting activity must implement IComEvents. If it does not, the cast throws, the
			// error is logged and the view is returned only partly wired.
			mClient = new ComClient((IComEvents)mContext, mContext);
            
			mListViewSubscribers = (ListView) view.findViewById(R.id.listViewVendorList);
			layoutSearchContainer = (LinearLayout)view.findViewById(R.id.layoutSearchContainer);
			if(!isSearchBarVisible)
			{
				layoutSearchContainer.setVisibility(View.GONE);
			}
			
			ImageButton buttonSearch = (ImageButton) view.findViewById(R.id.buttonSearch);
            
            buttonSearch.setOnClickListener(onButtonClick);
            mEditTextSearch = (EditText)view.findViewById(R.id.editTextSearchSubscriber);
            mEditTextSearch.addTextChangedListener(watcher);
            mEditTextSearch.setOnKeyListener(onKeyPress);
            
            mListViewSubscribers.setTag(mEditTextSearch);
            mListViewSubscribers.setOnScrollListener(onSubscribersListscroll);
            mListViewSubscribers.setAdapter(mSubscribersAdapter);
            
            mListViewSubscribers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3)
    			{
    			  	// The last row is the invite entry. For example, with 5 rows, a tap on
    			  	// position 4 opens tellAFriend, and taps on the other rows do nothing here.
    			  	if((mSubscribersAdapter.getCount() - 1) == arg2) // + Invite a friend clicked
    			  	{
    			  		ActivitySettings.tellAFriend(getActivity());
    			  	}
    			}
    		});
            
		} 
		catch (Exception e1)
		{
			Log.i("Error", e1.getMessage());
		}
		
		return view;
	}
	static public void disableSearchContainer()
	{
		isSearchBarVisible = false;
	}
	
	static public void enableSearchContainer()
	{
		isSearchBarVisible = true;
	}
	
	@Override 
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    // The layout is inflated again and put in place of the current content, wired as in
	    // onCreateView. The same adapter is kept, so the loaded rows stay across the change.
	    View myView = getActivity().getLayoutInflater().inflate(R.layout.layout_vendor_list, null);
	    
	    try 
	    {
	    	mContext = getActivity();
	    	// The click listener is taken from the old list before it is replaced, because the
	    	// anonymous listener exists only in onCreateView.
	    	AdapterView.OnItemClickListener onItemClick = mListViewSubscribers.getOnItemClickListener();
	    	mListViewSubscribers = (ListView) myView.findViewById(R.id.listViewVendorList);
	    	layoutSearchContainer = (LinearLayout) myView.findViewById(R.id.layoutSearchContainer);
	    	if(!isSearchBarVisible)
	    		layoutSearchContainer.setVisibility(View.GONE);
	    	((ImageButton) myView.findViewById(R.id.buttonSearch)).setOnClickListener(onButtonClick);
	    	mEditTextSearch = (EditText) myView.findViewById(R.id.editTextSearchSubscriber);
	    	mEditTextSearch.addTextChangedListener(watcher);
	    	mEditTextSearch.setOnKeyListener(onKeyPress);
	    	mListViewSubscribers.setTag(mEditTextSearch);
	    	mListViewSubscribers.setOnScrollListener(onSubscribersListscroll);
			mListViewSubscribers.setAdapter(mSubscribersAdapter);
			mListViewSubscribers.setOnItemClickListener(onItemClick);
			
			// The fragment's root is emptied and given the new layout, so the old views are
			// dropped along with their listeners.
			ViewGroup vg = (ViewGroup) getView();
			vg.removeAllViews();
			vg.addView(myView);
		} 
	    catch (Exception e)
		{
	    	Log.i("Error", e.getMessage());
		}
	}
	TextWatcher watcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{

		}
		// When the search text is emptied, the list is cleared and the first page of all
		// subscribers (start index "0", no search value) is requested again, with no connection
		// check and no progress bar.
		@Override
		public void afterTextChanged(Editable s) 
		{
			try 
			{
				if (s.toString().equals("") && mEditTextSearch.getText().length() == 0)
				{
					mSubscribersAdapter.clear();
					ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
					req.mStatus = "GetSubscribers";
					req.mUserId = GlobalValues.SELECTED_USER.mUserId;
					req.mStartIndex = "0";
					
					mClient.SendRequest(req);
				}
			}
			catch (Exception e) 
			{
				Log.i("Error",e.getMessage());
			}
		}
	};
	
	/**
	 * Clears the list before searching. With no connection, the search only shows a toast, so the
	 * list stays empty.
	 */
	View.OnClickListener onButtonClick = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			mSubscribersAdapter.clear();
			searchSubscriber();
		}
	};
	
	View.OnKeyListener onKeyPress = new View.OnKeyListener()
	{
		public boolean onKey(View v, int keyCode, KeyEvent event)
		{
			if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) 
			{
				// The clear is posted to the view's queue, so it runs after the current key event,
				// while the request is sent right away.
				v.post(new Runnable() {
					public void run()
					{
						mSubscribersAdapter.clear();
					}
				});
				
				searchSubscriber();
				
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
			// Returning false lets the key event go on to the EditText's other handlers.
			return false;
		}
	};


	/**
	 * Requests the first page (start index "0") of subscribers matching the current search text
	 * and shows a progress bar, but only when a connection is available; otherwise it shows a
	 * toast.
	 */
	private void searchSubscriber()
	{
		try 
		{
			if(!GlobalValues.isConnectingToInternet(getActivity()))
			{
				Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
			}
			else
			{
				ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
				req.mStatus = "GetSubscribers";
				req.mUserId = GlobalValues.SELECTED_USER.mUserId;
				req.mStartIndex = "0";
				req.mSearchValue = mEditTextSearch.getText().toString();
				
				mClient.SendRequest(req);
				
				ProgressBar.show(mContext);
			}
		}
		catch (Exception e)
		{
			Log.i("Error", e.getMessage());
		}
		
	}
}
