/*
 * Shows a paged list of quotes fetched from the server through ComClient, with older pages pulled
 * in by the swipe-refresh gesture or by scrolling to the top. onCreate posts the first request at
 * index 0. Each later request starts at mLimit, which grows by GlobalValues.ROW_COUNT per request.
 * Replies arrive in OnResponse, which appends them to the adapter, restores the scroll position
 * and decides whether another page may be requested. The refresh listener, the scroll listener and
 * OnResponse share bIsLoadingMore so that only one page request runs at a time.
 */
package in.cyvaza.contraa;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.adapters.ContraaQuotesListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqContraaQuotesDbManager;
import in.cyvaza.communication.RespContraaQuotesDbManager;
import in.cyvaza.data.ContraaQuotesInfo;
import in.cyvaza.utils.ProgressBar;

public class ActivityContraaQuotes extends ActionBarActivity implements IComEvents
{

	ListView mListView;
	ComClient mComClient;
	ContraaQuotesListAdapter mAdapter;
	/**
	 * Start index for the next page request. It is advanced right after each request is sent, so
	 * it equals ROW_COUNT after the first request, twice that after the second, and so on. A
	 * failed page sets it back to that page's index.
	 */
	int mLimit=0;
	/**
	 * Set when a page request is sent and cleared only after a reply that holds a full page or a
	 * failed page, so a short page leaves further loading switched off.
	 */
	boolean bIsLoadingMore=false;
	SwipeRefreshLayout mSwipeRefreshLayout;
	Context mContext;
	 SwipeRefreshLayout.OnRefreshListener listener= new SwipeRefreshLayout.OnRefreshListener()
	    {
		   
		   public void onRefresh()
		    {
	           // Sends the next page only when no request is in flight; otherwise the spinner that
	           // the gesture started is stopped at once.
	           if( !bIsLoadingMore)
	           {
				RequestForQuotes(mLimit); 
	            mLimit+=GlobalValues.ROW_COUNT;
	            bIsLoadingMore=true;
	           }
	           else
	           {
	        	   mSwipeRefreshLayout.setRefreshing(false);
	           }
		    }
		  
		};
		AbsListView.OnScrollListener onQuotesListScroll=new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) 
			{
				try
				{
					// Reaching the top with at least one full page loaded starts the same load as
					// a swipe, and the spinner is turned on here by hand because no gesture
					// started it.
					if ( firstVisibleItem == 0 && totalItemCount >= GlobalValues.ROW_COUNT && !bIsLoadingMore)
					{
						mSwipeRefreshLayout.requestLayout();
						mSwipeRefreshLayout.setRefreshing(true);
						listener.onRefresh();
					}
					// hide top set date on scroll to last
					else if ( ( firstVisibleItem == 0 && totalItemCount > 0) || firstVisibleItem+visibleItemCount>=totalItemCount )
					{
						// The date header is hidden both when the list sits at the top with rows
						// and when its last row is in view.
						findViewById(R.id.textViewDateTime).setVisibility(View.GONE); 
					}
				}
				catch (Exception e)
				{
					Log.i("Error", e.getMessage());
				}
			}

			
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_contraa_quotes);
		mSwipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
		mSwipeRefreshLayout.setOnRefreshListener(listener);
		mSwipeRefreshLayout.setColorSchemeResources(R.color.gplus_color_1,
                R.color.gplus_color_2,
                R.color.gplus_color_3,
                R.color.gplus_color_4);
	    
		mListView=(ListView)findViewById(R.id.listViewMessageList);
		mListView.setOnScrollListener(onQuotesListScroll);
		mAdapter=new ContraaQuotesListAdapter((TextView)findViewById(R.id.textViewDateTime),this);
		TextView textViewEmpty=(TextView)findViewById(R.id.textViewEmptyView);
		textViewEmpty.setText("Loading Data..");
		mListView.setEmptyView(textViewEmpty);// Empty View
		mListView.setAdapter(mAdapter);
		mComClient=new ComClient(this, this);
	   
        getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Contraa Daily");
		mContext=this;
		// Posted so the progress indicator and the first request run once the list is attached.
		// bIsLoadingMore is not set here, so this first request is not guarded.
		mListView.post(new Runnable() 
    	{
			public void run() 
			{
				ProgressBar.ShowSpecial(mContext); // show Progress icon
				RequestForQuotes(mLimit); // request for get message
	            mLimit+=GlobalValues.ROW_COUNT;
			}
		});
	}
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) 
		{
        	case android.R.id.home:
        	finish();
            break;
        	
        }
        return super.onOptionsItemSelected(item);
	}
	
	   /**
	    * Builds a quotes request for the selected user starting at startIndex; the reply comes
	    * back later through OnResponse.
	    */
	   private void RequestForQuotes(int startIndex)
	    {
	    	ReqContraaQuotesDbManager request=new ReqContraaQuotesDbManager();
	    	request.StartIndex=String.valueOf(startIndex);
	    	request.UserId=GlobalValues.SELECTED_USER.mUserId;
	    	request.Status="GetContraaMessages";
	    	mComClient.SendRequest(request);
	    }
		@Override
		public void OnResponse(Object sender, ComEventArgs obj)
		{
			try 
			{  if (obj.ErrorIfAny != null)
				{
					ProgressBar.hide(); 
					if (obj.Req != null && obj.Req instanceof ReqContraaQuotesDbManager) 
					{
						
						ReqContraaQuotesDbManager req = (ReqContraaQuotesDbManager) obj.Req;
						// When rows are already on screen, a failed request only raises a toast
						// and keeps the list, and the next pull asks for the same page again; with
						// no rows the retry screen is opened instead.
						if ( mAdapter.getCount()>0)
						{
							Toast.makeText(this, "No Internet Connection", Toast.LENGTH_SHORT).show();
							mSwipeRefreshLayout.setRefreshing(false);
							mLimit=Integer.valueOf(req.StartIndex);
							bIsLoadingMore=false;
							return;
						}
					}
					GlobalValues.showPLeaseTryAgainScreen(this);
			}
			else
			{
				if ( obj.Resp instanceof RespContraaQuotesDbManager)
	        	{
					RespContraaQuotesDbManager responce=(RespContraaQuotesDbManager)obj.Resp;
					if ( responce.ContraaQuotesInfoCollection!=null)
				    {
						if(mAdapter!=null)
						{
							ReqContraaQuotesDbManager request= (ReqContraaQuotesDbManager) obj.Req; // get request
							 int pos=mListView.getFirstVisiblePosition(); // get first visible item position
							 ContraaQuotesInfo firstVisible=null; 
							  if ( mAdapter.getCount()>0)
					                firstVisible=(ContraaQuotesInfo)mAdapter.getItem(pos);  // get first visible item
							 mAdapter.appendAdds(Integer.valueOf(request.StartIndex),responce.ContraaQuotesInfoCollection); // add items to adapter
							 int scrollPos=responce.ContraaQuotesInfoCollection.size(); // set cursor to last item of listview
							  if ( firstVisible!=null)
								 scrollPos=mAdapter.getItemPosition(firstVisible); // keep the previously first visible item in place
							  mAdapter.notifyDataSetChanged(); // notify changes to adapter 
							  // mLimit exceeds ROW_COUNT only after the second request has gone
							  // out, which is what separates later pages from the first batch.
							  if ( mLimit > GlobalValues.ROW_COUNT)// if not first batch then set cursor to mlimit wise position 
								  mListView.setSelection(scrollPos); // set position
							  else // first batch: scroll to the first unseen message
							  {
							 	  int unSeenMsgs=getIntent().getExtras().getInt("NotificationCount"); // number of unseen messages
							 	  // Example: a first batch of 20 rows with NotificationCount 5
							 	  // selects row 15; with 25 unseen the result is negative and is
							 	  // clamped to 0.
							 	  int firstUnseen=responce.ContraaQuotesInfoCollection.size() - unSeenMsgs;
							 	  if ( firstUnseen<=0)
							 		  firstUnseen=0;
							 	 mListView.setSelection(firstUnseen);
							  }
						}					
					    // check wheathe more data is present of not
						if ( responce.ContraaQuotesInfoCollection.size() >= GlobalValues.ROW_COUNT)
						{
							// Clears the guard only after a 500 ms pause, so scroll callbacks
							// raised by the setSelection above, while the list is still near the
							// top, do not fire another request straight away.
							Thread th= new Thread(new Runnable()
							{
								@Override
								public void run() 
								{
									try {
										Thread.sleep(500);
									} catch (InterruptedException e) {
										
										e.printStackTrace();
									}
									bIsLoadingMore=false;	
								}
							});
							th.start();
						}
				    }
					else
						findViewById(R.id.textViewDateTime).setVisibility(View.GONE); // hide date TextView
					((TextView)findViewById(R.id.textViewEmptyView)).setText("No Result Found!!!");
					// Runs for every reply that reaches this branch and ends the progress
					// indicator and any swipe spinner; the empty-view text set just before shows
					// only while the list has no rows.
					ProgressBar.hide(); // stop progress animation
					mSwipeRefreshLayout.setRefreshing(false); /// stop refreshing
	       }
			}
			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
		}
}
