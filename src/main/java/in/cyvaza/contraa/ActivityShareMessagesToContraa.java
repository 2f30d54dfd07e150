/*
 * Takes text or a file shared from another app and sends it to the signed-in account's
 * subscribers: all of them, a random set, or contacts picked from a list. onCreate reads the
 * message and attachment path from the send intent, posts toast-and-finish runnables for each case
 * that must close the screen, and asks the server for the account record. OnResponse handles that
 * reply by opening the purchase screen, the inactive-account screen or the popup where the sending
 * mode is chosen. Plain text goes out as a request through the shared ComClient, whose replies
 * also come back through OnResponse. An attachment is uploaded by a FileTransferAgent, which
 * reports through OnProgress and OnError. The message fields, the start index and the loading flag
 * are state shared by these callbacks.
 */
package in.cyvaza.contraa;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.adapters.SubscriberListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqAdDbManager;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.communication.RespAdDbManager;
import in.cyvaza.communication.RespSubscriptionDbManager;
import in.cyvaza.communication.RespUsersDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.NotificationProgressBar;
import in.cyvaza.utils.ProgressBar;
import in.cyvaza.utils.TransferingType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * The activity is the listener for both server replies and upload events, so both the client and
 * the transfer agent are built with this as their callback.
 */
public class ActivityShareMessagesToContraa extends ActionBarActivity implements IComEvents,IFileTransferEvents {
	ListView mListViewContacts;
	CheckBox mCheckboxSelectAll,mCheckboxSelectRandom,mCheckBoxDeselectAll;
	Button buttonSend,buttonCancelSend;
	SubscriberListAdapter mAdapter;
	/**
	 * An empty string means no message or no attachment. onCreate sets both to empty before
	 * reading the intent, and clearParameters resets them. isValidData and the send branches call
	 * equalsIgnoreCase on them, so they must hold a string, not null, whenever a send runs.
	 */
	String mStrAttachementPath,mStrFileType,mStrFileName,mStrMessage;
	PopupWindow mPopupSendMessage;
	ProgressDialog barProgressDialog;
    PopupWindow mFadePopup;
	/**
	 * Offset of the contact page named in GetContactList requests. It is 0 when the pick-contacts
	 * option loads the first page. OnResponse also reads it: at 0, an empty reply is reported as
	 * having no subscribers.
	 */
	int mStartIndex=0;
    /**
     * Cleared in OnResponse only when a non-empty contact page arrives.
     */
    boolean bIsLoadingMore;
    ComClient mClient;
    public static Context mPrevContext;
    /**
     * Static, so it keeps its value after this instance is gone. onDestroy sets it true, and
     * OnResponse then skips opening the popup for an account reply that arrives late.
     */
    static boolean isActivityDestroyed=false;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			mClient=new ComClient(this,this);
			isActivityDestroyed=false;
			setContentView(R.layout.layout_subscribers_list_for_send_message);
			mAdapter=new SubscriberListAdapter(this, onContactChanged);
			Intent intent = getIntent();
		    String action = intent.getAction();
		    String type = intent.getType();
		    mStrMessage="";
		    mStrAttachementPath="";
		    final Context context=this;
		    // The window's view, used only to post runnables to the main thread's queue. The
		    // spinner, toasts and finish calls therefore run after onCreate has returned, not in
		    // the middle of it.
		    final View vPost=getWindow().getDecorView();
		    vPost.post(new Runnable() {
				
				@Override
				public void run() {
					ProgressBar.ShowSpecial(context);
					
				}
			});
		    // With no signed-in user the activity only closes once the posted runnable runs, so
		    // the rest of onCreate still executes first.
		    if(GlobalValues.SELECTED_USER==null)
		    {
		    	vPost.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context,"Oh!, You are not logged in", Toast.LENGTH_LONG).show();
						ProgressBar.hide();
						finish();
					}
				});
		    }
		    if(GlobalValues.SELECTED_USER!=null)
			{
		    // Accounts whose type is user may not send. They close after a toast, though the
		    // account request below is still sent for them.
		    if(GlobalValues.SELECTED_USER.mUserType.equals("user"))
		    {
		    	vPost.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context,"You are not allowed to send messages", Toast.LENGTH_LONG).show();
				    	ProgressBar.hide();
						finish();
					}
				});
		    	
		    }
			
			AppSettings appset=AppDataUtility.getAppSettings(this);
			// Asks for the account record using the stored email and password. The
			// selectAllowedDays reply in OnResponse is what opens the send popup, so nothing can
			// be sent before it arrives.
			ReqUsersDbManager req=new ReqUsersDbManager();
		    req.setStatus("selectAllowedDays");
		    req.mEmailId=appset.mEmailId;
		    req.mUserPassword=appset.mUserPassword;
		    mClient.SendRequest(req);
			}
		    // Plain text fills only the message. A mail type may bring both text and a stream.
		    // Image, video, audio and application types bring only a stream, whose path becomes
		    // the attachment.
		    if (Intent.ACTION_SEND.equals(action) && type != null) {
		        if ("text/plain".equals(type)) {
		       	 String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		            if (sharedText != null) {
		                mStrMessage = sharedText;
		            }
		        } else if ("message/rfc822".equals(type)) {
		        	// For mail shares the text is read from the extras bundle and cast to String,
		        	// not read through getStringExtra.
		        	String sharedText=(String)intent.getExtras().get(Intent.EXTRA_TEXT);
		        	if (sharedText != null) {
		                mStrMessage = sharedText;
		            }
		        	Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		        	String scheme = fileUri != null ? fileUri.getScheme() : null;
		            // A content uri is resolved to a file path by querying its DATA column and
		            // reading the first row, when there is one. Any other non-null uri is used
		            // directly as a file path.
		            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
		               Cursor cursor = getContentResolver().query(fileUri, new String[] {
		               MediaStore.Images.ImageColumns.DATA
		               }, null, null, null);
		               if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
		            	   mStrAttachementPath = cursor.getString(0);
		               if (cursor != null)
		            	   cursor.close();
		            } else if (fileUri != null) {
		            	mStrAttachementPath= fileUri.getPath();
		            }
		            // A path that resolves inside the app's own data directory is discarded, so
		            // sharing one of the app's private files leaves no attachment.
		            if(isInsideAppDataDir(mStrAttachementPath))
		            	mStrAttachementPath="";
		            if(mStrAttachementPath!=null && !mStrAttachementPath.equalsIgnoreCase(""))
		    	     mStrFileType =mStrAttachementPath.substring(mStrAttachementPath.lastIndexOf(".")+1);
		        }
		        else if (type.startsWith("image/") || type.startsWith("video/") ||
		        		type.startsWith("audio/") || type.startsWith("application/")) {
		        	Uri fileUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		        	String scheme = fileUri != null ? fileUri.getScheme() : null;
		            if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
		               Cursor cursor = getContentResolver().query(fileUri, new String[] {
		               MediaStore.Images.ImageColumns.DATA
		               }, null, null, null);
		               if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
		            	   mStrAttachementPath = cursor.getString(0);
		               if (cursor != null)
		            	   cursor.close();
		            } else if (fileUri != null) {
		            	mStrAttachementPath= fileUri.getPath();
		            }
		            if(isInsideAppDataDir(mStrAttachementPath))
		            	mStrAttachementPath="";
		            // Same extension rule as above, applied without the empty-path check.
		            mStrFileType =mStrAttachementPath.substring(mStrAttachementPath.lastIndexOf(".")+1);
		        }
		    } else if (Intent.ACTION_SEND_MULTIPLE.equals(action) && type != null) {
		        if (type.startsWith("image/")) {
		        }
		    }
		    // Only checked for a signed-in account that may send, so the earlier toasts are not
		    // followed by a second one. Neither text nor an attachment means there is nothing to
		    // send, and the screen closes.
		    if((GlobalValues.SELECTED_USER!=null) && 
		    (!GlobalValues.SELECTED_USER.mUserType.equals("user"))
		    && !isValidData()){
		    	
		    	vPost.post(new Runnable() {
					
					@Override
					public void run() {
						Toast.makeText(context,"We can't sent this message to contraa. Please choose another", Toast.LENGTH_LONG).show();
				    	ProgressBar.hide();
						finish();
					}
				});
		    }
		    if(mStrAttachementPath!=null && !mStrAttachementPath.equalsIgnoreCase("")){
		    	File f=new File(mStrAttachementPath);
		    	if(f.isFile()){
		    	    // size in MB
		    	    long size=f.length()/(1024*1024);
		    	    if(size>50){
		    	    	vPost.post(new Runnable() {
							
							@Override
							public void run() {
								Toast.makeText(getContext(),"File limit exceeds. You can send files upto 50 Mb", Toast.LENGTH_LONG).show();
								ProgressBar.hide();
								finish();
							}
						});
		    	    }
		    	}
		    }
			// Tapping a contact row toggles its selection through onContactClick. The three option
			// checkboxes share one listener, which keeps them exclusive.
			mListViewContacts=(ListView)findViewById(R.id.listViewContacts);
			mListViewContacts.setAdapter(mAdapter);
			mListViewContacts.setOnItemClickListener(onContactClick);
			mListViewContacts.setOnScrollListener(onScroll);
			mListViewContacts.setItemsCanFocus(true);
			
			mCheckboxSelectAll=(CheckBox)findViewById(R.id.checkBoxSelectAll);
			mCheckboxSelectAll.setOnCheckedChangeListener(onCheckboxChange);
			
			mCheckBoxDeselectAll=(CheckBox)findViewById(R.id.checkBoxDeSelectAll);
			mCheckBoxDeselectAll.setOnCheckedChangeListener(onCheckboxChange);
			
			mCheckboxSelectRandom=(CheckBox)findViewById(R.id.checkBoxSelectRandom);
			mCheckboxSelectRandom.setOnCheckedChangeListener(onCheckboxChange);
			
			buttonSend=(Button)findViewById(R.id.buttonSend);
			buttonSend.setOnClickListener(onClick);
			
			buttonCancelSend=(Button)findViewById(R.id.buttonCancelSend);
			buttonCancelSend.setOnClickListener(onClick);
			
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Send Message");
			// Send and Cancel on the list stay hidden until the pick-contacts option in the popup
			// has requested the contact list.
			setVisibility(View.INVISIBLE);
		}
		catch(Exception ex){
			Log.i("Error", String.valueOf(ex.getMessage()));
		}
	}
	
	private void setVisibility(int visibility)
	{
		// The two list buttons are always shown or hidden together.
		buttonSend.setVisibility(visibility);
		buttonCancelSend.setVisibility(visibility);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		// The item is cast to SupportMenuItem to reach its SearchView, which setupSearchView wires
		// to filter contacts by name.
		SupportMenuItem searchMenu = (SupportMenuItem) menu.findItem(R.id.search_contacts);
		SearchView searchView = (SearchView) searchMenu.getActionView();
		setupSearchView(searchMenu, searchView);
		return super.onCreateOptionsMenu(menu); 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		 switch (item.getItemId()) {
		    case android.R.id.home:
		    	finish();
		    	// Leaving through the up button makes any upload notification cancelable, as
		    	// onDestroy also does.
		    	NotificationProgressBar.setNotificationAscancelable();
		       	return true;
		    default:
		       	return super.onOptionsItemSelected(item);
		    }
	}
	/**
	 * Builds the popup where the sender chooses all, random or picked contacts. The send button's
	 * tag, not its label, decides what a tap does. send dispatches at once with the chosen method.
	 * get_contacts loads the first contact page and shows the list's own Send and Cancel buttons.
	 */
	private void createPopupSendMessage()
	{
		try{
		LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
		final View popupView = layoutInflater.inflate(R.layout.popup_send_message, null);
		final Button buttonSendPopup=(Button)popupView.findViewById(R.id.buttonSendMessage);
		buttonSendPopup.setTag("send");
		Button buttonCancel=(Button)popupView.findViewById(R.id.buttonCancel);
		final RadioGroup radioGroup=(RadioGroup)popupView.findViewById(R.id.radioGroupSend);
		
		
		// The multiple option turns the button into get_contacts. The all and random options turn
		// it back into send.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.radioSendAll:
					buttonSendPopup.setText(getResources().getString(R.string.send));
					buttonSendPopup.setTag("send");
					break;
				case R.id.radioSendMultiple:
					buttonSendPopup.setText(getResources().getString(R.string.get_contacts));
					buttonSendPopup.setTag("get_contacts");
					break;
				case R.id.radioSendRandom:
					buttonSendPopup.setText(getResources().getString(R.string.send));
					buttonSendPopup.setTag("send");
					break;
				}
				
			}
		});
		
		buttonCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling the popup closes the whole activity, so nothing is sent.
				mPopupSendMessage.dismiss();
				if(mFadePopup!=null){
					mFadePopup.dismiss();
				}
				finish();
			}
		});
		buttonSendPopup.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.getTag().equals("send")){
				// With neither text nor an attachment the tap does nothing, and the popup stays
				// open.
				if(!isValidData())
					return;
				switch (radioGroup.getCheckedRadioButtonId()) {
				case R.id.radioSendAll: 
					try{
					// With an attachment, the file is uploaded with the text carried along instead
					// of a plain message request. The early return skips the reset, the popup
					// dismissal and the spinner below; the upload shows its own dialog instead.
					if(!mStrAttachementPath.equalsIgnoreCase(""))
					{
						sendFile("SendAll","");
						return;
					}
					ReqAdDbManager addDbManager=new ReqAdDbManager();
					addDbManager.mStatus="SendMessage";
					addDbManager.mTitle=GlobalValues.SELECTED_USER.mFirstName;
					// In the popup paths the message is escaped before it is put in the request.
					addDbManager.mStrMessage=GlobalValues.escapeJavaString(mStrMessage);
					addDbManager.mUserid=GlobalValues.SELECTED_USER.mUserId;
					addDbManager.mSendMethod="SendAll";
					mClient.SendRequest(addDbManager);
					}
					catch(Exception ex){
						Log.i("Error", ex.getMessage());
					}
					break;
				case R.id.radioSendRandom: 
					try{
						if(!mStrAttachementPath.equalsIgnoreCase(""))
						{
							sendFile("SendRandom","");
							return;
						}
						ReqAdDbManager addDbManager=new ReqAdDbManager();
						addDbManager.mStatus="SendMessage";
						addDbManager.mTitle=GlobalValues.SELECTED_USER.mFirstName;
						addDbManager.mStrMessage=GlobalValues.escapeJavaString(mStrMessage);
						addDbManager.mUserid=GlobalValues.SELECTED_USER.mUserId;
						addDbManager.mSendMethod="SendRandom";
						mClient.SendRequest(addDbManager);}
						catch(Exception ex){
							Log.i("Error", ex.getMessage());
						}
						break;
				}
				// Reached only after a plain message request, so the fields are cleared once that
				// request has been handed to the client.
				clearParameters();
				}
				else{
					// Asks for the first contact page, since the start index is still 0 at this
					// point. OnResponse fills the adapter with the reply.
					ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
					req.mStatus= "GetContactList";
					req.mUserId = GlobalValues.SELECTED_USER.mUserId;
					req.mStartIndex=String.valueOf(mStartIndex);
					mClient.SendRequest(req);
					setVisibility(View.VISIBLE);
				}
				mPopupSendMessage.dismiss();
				if(mFadePopup!=null){
					mFadePopup.dismiss();
				}
				// The spinner stays until OnResponse hides it when the reply arrives.
				ProgressBar.ShowSpecial(v.getContext());
			}
		});
		mPopupSendMessage=new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		getWindow().getDecorView().post(new Runnable() {
			
			@Override
			public void run() {
				mPopupSendMessage.showAtLocation(getWindow().getDecorView(), Gravity.CENTER_HORIZONTAL| Gravity.CENTER, 0, 0);
			}
		});
		}
		catch(Exception e){
			Log.i("Error", e.getMessage());
		}
	}
	
	private PopupWindow dimBackground() {
		LayoutInflater inflater = (LayoutInflater)
	        getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.popup_fade,
	                   (ViewGroup)findViewById(R.id.fadePopup));
	    PopupWindow fadePopup = new PopupWindow(
	    		layout, 
	    		ViewGroup.LayoutParams.FILL_PARENT, 
	    		ViewGroup.LayoutParams.FILL_PARENT, 
	            false);
	    fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
	    return fadePopup;
	}
	
	/**
	 * Lets the anonymous listeners reach the activity as a Context.
	 */
	private Context getContext()
	{
		return this;
	}
	private void setupSearchView(MenuItem searchItem, final SearchView search) {
		 // Submitting hides the keyboard and filters the list. Clearing the field restores the
		 // full list at once, with no submit needed.
		 search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		        @Override
		        public boolean onQueryTextSubmit(String query) {
		        	try{
		        		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		        		imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
		        		shortListItem(query);
		        	}
		        	catch(Exception e)
		        	{
		        		Log.i("Error", e.getMessage());
		        	}
		        	return true;
		        }
		        @Override
		        public boolean onQueryTextChange(String newText) {
		            if(newText.equals(""))
		            {
		            	mAdapter.setShortlistedContacts(mAdapter.getAllContacts());
		            }
		        	return true;
		        }
	    });
	}
	 /**
	  * Keeps contacts whose first name starts with the query, ignoring case. E.g. the query ab
	  * keeps Abcd and abx but not Xab. An empty query restores every contact instead of the
	  * filtered copy.
	  */
	 private void shortListItem(String query){
		 try{
    	 ArrayList<UsersInfo> shortlistContacts=new ArrayList<UsersInfo>();
		 for(UsersInfo user:mAdapter.getAllContacts())
		 {
			 if(user.mFirstName.toUpperCase().startsWith(query.toUpperCase())){
				 shortlistContacts.add(user);
			 }
		 }
		 if(query.equals("")){
			 mAdapter.setShortlistedContacts(mAdapter.getAllContacts());
		 }
		 else{
			 mAdapter.setShortlistedContacts(shortlistContacts);
		 }
		 }
		 catch(Exception e){
			 Log.i("Error", e.getMessage());
		 }
	 }

		@Override
		public void onBackPressed() {
				super.onBackPressed();
			
		}
	 
	/**
	 * Resets everything a send reads, so isValidData fails until new content is set.
	 */
	private void clearParameters()
	{
		mStrMessage="";
		mStrAttachementPath="";
		mStrFileType="";
		mStrFileName="";
	}
	/**
	 * Compares canonical paths, so symbolic links and .. segments are resolved before the check.
	 * With a data directory of /data/data/x, the directory itself and /data/data/x/f are inside,
	 * but /data/data/x2/f is not, thanks to the separator. A path that cannot be resolved counts
	 * as inside, so it is discarded. Null or empty counts as outside.
	 */
	private boolean isInsideAppDataDir(String path)
	{
		if(path==null || path.equals(""))
			return false;
		try{
			String dataDir=new File(getApplicationInfo().dataDir).getCanonicalPath();
			String target=new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir+File.separator);
		}
		catch(IOException e){
			return true;
		}
	}
	/**
	 * True when there is text, an attachment or both. Both fields must be non-null when this is
	 * called.
	 */
	private boolean isValidData()
	{
		return !mStrMessage.equalsIgnoreCase("")
		|| !mStrAttachementPath.equalsIgnoreCase("");
	}
	/**
	 * Starts a direct upload of the attachment, carrying the type, sender email and name, the
	 * message, the send method and the contact list. It then shows progress both as a notification
	 * and as a modal dialog, which OnProgress and OnError update and close. The upload name is the
	 * user id, _CONTRAA_ and the current millis, e.g. user 42 at 1000 ms gives 42_CONTRAA_1000.
	 * strContacts is empty except for SendMultiple.
	 */
	private void sendFile(String strSendMethod,String strContacts)
	{
		try{
			FileTransferAgent agent=new FileTransferAgent(this,this,FileTransferDirection.UploadDirect,"FileUpload",mStrAttachementPath,
    		mStrFileType,GlobalValues.SELECTED_USER.mEmailId,GlobalValues.SELECTED_USER.mUserId+"_CONTRAA_"+Calendar.getInstance().getTimeInMillis(),
    		GlobalValues.SELECTED_USER.mFirstName,mStrMessage,strSendMethod,strContacts);
    	agent.doTransfer();
    	NotificationProgressBar.showProgress(TransferingType.Upload, mStrAttachementPath, ActivityShareMessagesToContraa.this, "Uploading ...", "Uploading in progress ...");
		FragmentVendorView.setProgress(0);
		barProgressDialog = new ProgressDialog(ActivityShareMessagesToContraa.this);
		barProgressDialog.setTitle("Uploading ...");
		barProgressDialog.setMessage("Uploading in progress ...");
		barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		barProgressDialog.setCanceledOnTouchOutside(false);
		barProgressDialog.setProgress(0);
		// The dialog counts from 0 to 100, and OnProgress passes its progress value straight to
		// setProgress.
		barProgressDialog.setMax(100);
		barProgressDialog.show();}
		catch(Exception e){
			Log.i("Error", e.getMessage());
		}
	}
	/**
	 * Keeps the three option checkboxes mutually exclusive, and ticks or unticks every row for
	 * select all and deselect all. The work is posted so it runs after the current change has
	 * finished dispatching, because it changes other checkboxes in turn.
	 */
	OnCheckedChangeListener onCheckboxChange=new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			try{
			buttonView.post(new Runnable() {
				@Override
				public void run() {
					switch(buttonView.getId()){
					case R.id.checkBoxSelectAll:
						if(isChecked){
							final int iCount=mAdapter.getCount();
							for(int index=0;index<iCount;index++){
								// getView is called with no convert view, so the checkbox changed
								// here belongs to a newly built row. The selection that lasts is
								// the adapter's checked state, set for the full-list position in
								// the row's box tag, from which the list then redraws its rows.
								View view=mAdapter.getView(index, null, null);
								if(view!=null){
								CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBoxSelectContact);
								checkBox.setChecked(isChecked);
								mAdapter.setCheckedState((Integer)checkBox.getTag(),true);
								}
							}
							mAdapter.notifyDataSetChanged();
							if(isChecked)
							{
						    	  mCheckBoxDeselectAll.setChecked(false);
						    	  mCheckboxSelectRandom.setChecked(false);
							}
						}
				        break;
				      case R.id.checkBoxDeSelectAll:
				    	  if(isChecked){
				    		  final int iCount=mAdapter.getCount();
								for(int index=0;index<iCount;index++){
									View view=mAdapter.getView(index, null, null);
									if(view!=null){
									CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkBoxSelectContact);
									checkBox.setChecked(false);
									mAdapter.setCheckedState((Integer)checkBox.getTag(),false);}
								}
								mAdapter.notifyDataSetChanged();
							  if(isChecked)
							  {
								  	mCheckboxSelectAll.setChecked(false);
							    	mCheckboxSelectRandom.setChecked(false);
							  }
				    	  }
				            break;
				      case R.id.checkBoxSelectRandom:
				    	  // Random only clears the other two options and leaves row selections
				    	  // unchanged.
				    	  if(isChecked)
				    	  {
				    		  	mCheckboxSelectAll.setChecked(false);
				    		  	mCheckBoxDeselectAll.setChecked(false);
				    	  }
			            break;
					}
				}
			});
			}
			catch(Exception ex){
				Log.i("Error", ex.getMessage());
			}
		}
	};
	
	
	/**
	 * Given to the adapter for each row's checkbox, with the row position read from the checkbox
	 * tag. Unticking any row clears Select all, since not every contact is chosen any more.
	 */
	CompoundButton.OnCheckedChangeListener onContactChanged = new CompoundButton.OnCheckedChangeListener() {
        
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
        {
            mAdapter.setCheckedState((Integer)buttonView.getTag(), buttonView.isChecked());
            if(buttonView.isChecked()==false)
        	mCheckboxSelectAll.setChecked(false);
        }
    };
    
    OnItemClickListener onContactClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			try{
			CheckBox chkbox=(CheckBox)arg1.findViewById(R.id.checkBoxSelectContact);
			// Tapping a row flips the stored state for the position in its checkbox tag, then
			// copies that state onto the checkbox.
			mAdapter.setCheckedState((Integer)chkbox.getTag(), !mAdapter.getCheckedState((Integer) chkbox.getTag()));
			chkbox.setChecked(mAdapter.getCheckedState((Integer) chkbox.getTag()));
			if(mAdapter.getCheckedState((Integer) chkbox.getTag())==false)
        	mCheckboxSelectAll.setChecked(false);
			}
			catch(Exception ex){
				Log.i("Error", ex.getMessage());
			}
		}
	};
	 /**
	  * Send button on the list screen. Select all and Select random take priority over ticked
	  * rows. Otherwise the ticked contacts are sent as a list of user ids.
	  */
	 OnClickListener onClick=new OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
			switch(v.getId())
			{
				
			case R.id.buttonSend:
				if(isValidData()){
				// With an attachment, each branch breaks out before the reset and spinner at the
				// end. The upload dialog shows progress instead, and the fields stay set for the
				// upload.
				if(mCheckboxSelectAll.isChecked())
				{
					if(!mStrAttachementPath.equalsIgnoreCase(""))
					{
						sendFile("SendAll","");
						break;
					}
					ReqAdDbManager addDbManager=new ReqAdDbManager();
					addDbManager.mStatus="SendMessage";
					addDbManager.mTitle=GlobalValues.SELECTED_USER.mFirstName;
					addDbManager.mStrMessage=GlobalValues.escapeJavaString(mStrMessage);
					addDbManager.mUserid=GlobalValues.SELECTED_USER.mUserId;
					addDbManager.mSendMethod="SendAll";
					mClient.SendRequest(addDbManager);
					
				}else if(mCheckboxSelectRandom.isChecked())
				{
					if(!mStrAttachementPath.equalsIgnoreCase(""))
					{
						sendFile("SendRandom","");
						break;
					}
					ReqAdDbManager addDbManager=new ReqAdDbManager();
					addDbManager.mStatus="SendMessage";
					addDbManager.mTitle=GlobalValues.SELECTED_USER.mFirstName;
					addDbManager.mStrMessage=GlobalValues.escapeJavaString(mStrMessage);
					addDbManager.mUserid=GlobalValues.SELECTED_USER.mUserId;
					addDbManager.mSendMethod="SendRandom";
					mClient.SendRequest(addDbManager);
					
				}
				else
				{
				ArrayList<UsersInfo> contacts=mAdapter.getCheckedContacts();
				String strContacts="";
				for(UsersInfo usersInfo:contacts)
				{
					strContacts+=usersInfo.mUserId+",";
				}
				if(strContacts.equals(""))
				{
						MessageBox.Show(v.getContext(),"Warning" ,"No contacts selected",MessageboxType.OK,null);
						break;
				}
				// Ids are joined with a trailing comma, which is cut off here. E.g. ids 7 and 9
				// build 7,9, and end as 7,9.
				strContacts=strContacts.substring(0,strContacts.length()-1);
				if(!mStrAttachementPath.equalsIgnoreCase(""))
				{
					sendFile("SendMultiple",strContacts);
					break;
				}
				ReqAdDbManager addDbManager=new ReqAdDbManager();
				addDbManager.mStatus="SendMessage";
				addDbManager.mTitle=GlobalValues.SELECTED_USER.mFirstName;
				addDbManager.mStrMessage=GlobalValues.escapeJavaString(mStrMessage);
				addDbManager.mUserid=GlobalValues.SELECTED_USER.mUserId;
				addDbManager.mSendMethod="SendMultiple";
				addDbManager.mContacts=strContacts;
				mClient.SendRequest(addDbManager);
				}
				// Only plain message requests reach this, so the fields are cleared and the
				// spinner waits for the SendMessage reply.
				clearParameters();
				ProgressBar.ShowSpecial(v.getContext());
				}
				break;
			case R.id.buttonCancelSend:
				finish();
				break;
			}}
			catch(Exception e)
			{
				Log.i("Error", e.getMessage());
			}
		}
	};
	AbsListView.OnScrollListener onScroll =new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
        @Override
        public void onScroll(AbsListView view,int firstVisibleItem, int visibleItemCount, int totalItemCount) 
        {
        	if(totalItemCount>=5)
	      {
	    	 int lastInScreen = firstVisibleItem + visibleItemCount;
	         if (lastInScreen == totalItemCount) {
	        	 if(bIsLoadingMore==false)
	       	  {
	       		  mStartIndex+=5;
	       		  ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
	       		  req.mStatus= "GetContactList";
	       		  req.mUserId = GlobalValues.SELECTED_USER.mUserId;
	       		  req.mStartIndex=String.valueOf(mStartIndex);
	  		  	  bIsLoadingMore=true;
	        	  mClient.SendRequest(req);
	        	  view.post(new Runnable() {
					
					@Override
					public void run() {
						ProgressBar.show(getContext());
					}
				});
	          }
	         }
	      }
        	 int iCount=mListViewContacts.getChildCount();
     		for(int index=0;index<iCount;index++){
     			CheckBox checkBox=(CheckBox)mListViewContacts.getChildAt(index).findViewById(R.id.checkBoxSelectContact);
     			checkBox.setChecked(mCheckboxSelectAll.isChecked()||mAdapter.getCheckedState((Integer)checkBox.getTag()));
     		}
        }
    };
	
	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		try{
		if(obj.ErrorIfAny!=null)
		{
			ProgressBar.hide();
			GlobalValues.showPLeaseTryAgainScreen(this);
		}
		else
		{
			if(obj.Resp instanceof RespUsersDbManager)
			{
				RespUsersDbManager responce=((RespUsersDbManager)obj.Resp);
				if(responce.mStatus.equalsIgnoreCase("selectAllowedDays"))
				{
					ProgressBar.hide();
					if(responce.mUsersInfo!=null){
				    	if(responce.mUsersInfo.size()>0){
				    		// The fresh account record replaces the global signed-in user, so the
				    		// day counts read below are current.
				    		GlobalValues.SELECTED_USER=responce.mUsersInfo.get(0);
				    		if(!isActivityDestroyed)
				    		{
  					    	// An account still marked notverified gets the inactive-account screen
  					    	// instead of the popup.
  					    	if(!responce.mUsersInfo.get(0).mIsActive.equalsIgnoreCase("notverified"))
					    	{
						    	int iAllowedDays=Integer.parseInt(GlobalValues.SELECTED_USER.mAllowedDays);
						    	int iDaysPassed=Integer.parseInt(GlobalValues.SELECTED_USER.mDaysPassed);
						    	// If more days have passed than are allowed, the purchase screen
						    	// opens instead. E.g. allowed 30 with 31 passed redirects; 30
						    	// passed does not.
						    	if(iAllowedDays<iDaysPassed){
						    		Intent intentPurchase=new Intent(ActivityShareMessagesToContraa.this,ActivityContraaPurchase.class);
						    		startActivity(intentPurchase);
						    		finish();
						    		return;
						    	}
						    	createPopupSendMessage();
					    	}
					    	else{
					    		showAccountIsNotVerified();
					    		
					    	}
				    		}
				    	}
				    	else{
				    		Toast.makeText(this, "opps!! Something went wrong.., Please log in again", Toast.LENGTH_LONG).show();
				    		finish();
				    	}
					}
					else{
						
			    		Toast.makeText(this, "opps!! Something went wrong.., Please log in again", Toast.LENGTH_LONG).show();
			    		finish();
			    		
					}
				}
			}
			if(obj.Resp instanceof RespSubscriptionDbManager)
			{
				RespSubscriptionDbManager responce=((RespSubscriptionDbManager)obj.Resp);
				if(responce.mStatus.equals("GetContactList"))
				{
					if(responce.m_subscribersList!=null)
		      		{
		      		  // A non-empty page is added to the adapter and clears the loading flag. An
		      		  // empty page leaves the flag as it was.
		      		  if(responce.m_subscribersList.size()>0)
		      		  {
		      			mAdapter.UpdateContacts(responce.m_subscribersList);
		      			mAdapter.notifyDataSetChanged();
		      			
		      			bIsLoadingMore=false;
		      		  }
		      		else
		      		{
		      			// An empty reply counts as having no subscribers only for the first page;
		      			// at a later offset it just means the list has ended.
		      			if(mStartIndex==0)
		      			MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "you have no subscribers!!", MessageboxType.OK, null);
		      		}
		      		 
		      		}
				else{
					if(mStartIndex==0)
	      			MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "you have no subscribers!!", MessageboxType.OK, null);
				}
					ProgressBar.hide();
				}
				
			}
			// A SendMessage reply sets ActivityHome.LOAD_ADDS and closes, just as OnProgress does
			// when an upload finishes.
			if(obj.Resp instanceof RespAdDbManager)
			{
					RespAdDbManager responce=((RespAdDbManager)obj.Resp);
					ProgressBar.hide();
					if(responce.mStatus.equalsIgnoreCase("SendMessage"))
					{
						ActivityHome.LOAD_ADDS=true;
						finish();
					}
			}
		}
		}
		catch(Exception ex){
			Log.i("Error", ex.getMessage());
		}
	}
	 /**
	  * Replaces the whole layout with the inactive-account screen. Continue closes this activity
	  * and opens login. The underlined terms text opens a mail app.
	  */
	 void showAccountIsNotVerified() {
	    	setContentView(R.layout.layout_inactive_account);
	    	Button buttonContinue=(Button)findViewById(R.id.buttonContinue);
	    	final Context context=this;
	    	buttonContinue.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ActivityLogin.class);
					finish();
					startActivityForResult(intent, 0);
				}
			});
	    
	    	TextView textView = (TextView)findViewById(R.id.textViewTermsAndConditions);
	    	textView.setPaintFlags(textView.getPaintFlags() |  Paint.UNDERLINE_TEXT_FLAG);
	    	textView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
						// Tries one mail app package, then a second, and shows a toast if neither
						// can be launched.
						Intent intent = getPackageManager()
														.getLaunchIntentForPackage("com.google.android.gm");
												if (intent != null) {
													startActivity(intent);
												} else {
													Intent intent1 = getPackageManager()
															.getLaunchIntentForPackage("com.android.email");
													if(intent1!=null)
														startActivity(intent1);
													else
														Toast.makeText(v.getContext(), "No default email app found", Toast.LENGTH_SHORT).show();
												}
												
				}
			});
	    }
	@Override
	protected void onDestroy() {
		// Marks the activity as gone so that a late account reply won't open the popup. It also
		// lets the upload notification be dismissed.
		isActivityDestroyed=true;
		NotificationProgressBar.setNotificationAscancelable();
		super.onDestroy();
	}
	@Override
	public void OnProgress(FileInfo file,int progress,
			Boolean bIsFinished) {
		if(bIsFinished)
		{
			barProgressDialog.dismiss();
			FragmentVendorView.setProgress(100);
			NotificationProgressBar.finishProgress(file.FilePath);
	    	try{
	    		ActivityHome.LOAD_ADDS=true;
	    		finish();
	    	}
	    	catch(Exception ex){
				Log.i("Error", ex.getMessage());
			}
		}
		else
		{
			NotificationProgressBar.setProgress(file.FilePath, progress);
			barProgressDialog.setProgress(progress);
			FragmentVendorView.setProgress(progress);
		}
	}

	@Override
	public void OnError(FileInfo file, Exception ex) {
		try{
			ProgressBar.hide();
			if(barProgressDialog!=null)
			barProgressDialog.dismiss();
			NotificationProgressBar.finishProgress(file.FilePath);
			MessageBox.Show(getContext(),"Error","An error occured during uploading file.");
		}
		catch(Exception e){
			Log.i("Error", e.getMessage());
		}
	}
}
