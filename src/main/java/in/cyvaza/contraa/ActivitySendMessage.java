/*
 * Lets the user send a text message, optionally with an attached file, to all subscribers, a
 * random selection, or a hand-picked set. On creation it reads the message and attachment from the
 * intent extras and rejects files over 50 MB. It then shows a popup: the "send" choices dispatch
 * at once, while the multiple choice fetches the contact list through mClient and reveals the list
 * with its send and cancel buttons. Plain messages go out as a ReqAdDbManager request; its reply
 * in OnResponse asks the previous screen, through mPrevClient, to reload its ads and then
 * finishes. Attachments go through FileTransferAgent, whose OnProgress and OnError callbacks drive
 * a dialog, a notification and FragmentVendorView's progress.
 */
package in.cyvaza.contraa;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.internal.view.SupportMenuItem;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.Toast;

import in.cyvaza.adapters.SubscriberListAdapter;
import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqAdDbManager;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.RespAdDbManager;
import in.cyvaza.communication.RespSubscriptionDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;
import in.cyvaza.utils.MessageBox;
import in.cyvaza.utils.MessageboxType;
import in.cyvaza.utils.NotificationProgressBar;
import in.cyvaza.utils.ProgressBar;
import in.cyvaza.utils.TransferingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

public class ActivitySendMessage extends ActionBarActivity implements IComEvents, IFileTransferEvents {
	Button							buttonCancelSend;
	Button							buttonSend;
	String							mStrFileName;
	String							mStrFileType;
	ListView						mListViewContacts;
	/**
	 * Offset sent with every GetContactList request. It starts at 0 and grows by 5 for each page
	 * requested by scrolling. OnResponse also checks it: an empty reply shows "no subscribers"
	 * only while it is still 0.
	 */
	int								mStartIndex	= 0;
	CheckBox						mCheckboxSelectAll;
	CheckBox						mCheckBoxDeselectAll;
	CheckBox						mCheckboxSelectRandom;
	SubscriberListAdapter			mAdapter;
	ComClient						mClient;

	/**
	 * The popup built by createPopupSendMessage. mFadePopup is dismissed with it whenever it is
	 * non-null.
	 */
	PopupWindow						mPopupSendMessage;
	PopupWindow						mFadePopup;

	/**
	 * Must be set to an object that implements IComEvents before this activity is created, because
	 * onCreate casts it to build mPrevClient. That client carries the ad-refresh request back to
	 * the earlier screen.
	 */
	public static Context			mPrevContext;
	/**
	 * Allows only one scroll-triggered page request at a time. It is set before the request is
	 * sent and cleared only when a non-empty contact list arrives.
	 */
	boolean							bIsLoadingMore;
	/**
	 * Static, so it survives this instance. onCreate sets it false and onDestroy sets it true.
	 * OnProgress reads it to decide who refreshes the ads once an upload finishes.
	 */
	static boolean					isActivityDestroyed	= false;
	ComClient						mPrevClient;
	/**
	 * An empty string means there is no attachment. clearParameters sets it and the message to
	 * empty after a plain send.
	 */
	String							mStrAttachementPath;
	String							mStrMessage;
	/**
	 * Created only by sendFile. OnError checks it for null, but OnProgress uses it directly.
	 */
	ProgressDialog					barProgressDialog;

	/**
	 * Makes the three header checkboxes act as mutually exclusive options: checking one unchecks
	 * the other two. Unchecking any of them does nothing. The work is posted to the view's queue,
	 * so it runs after the current checked-change dispatch has returned.
	 */
	CompoundButton.OnCheckedChangeListener	onCheckboxChange		= new CompoundButton.OnCheckedChangeListener() {
																		@Override
																		public void onCheckedChanged(final CompoundButton buttonView,
																				final boolean isChecked) {
																			try {
																				buttonView.post(new Runnable() {
																					@Override
																					public void run() {
																						switch (buttonView.getId()) {
																							case R.id.checkBoxSelectAll:
																								if (isChecked) {
																									// Walks every shown row and sets the stored checked
																									// state of the full-list position in its box's tag
																									// to true; the list then redraws its rows from those
																									// states.
																									int iCount = mAdapter.getCount();
																									for (int index = 0; index < iCount; index++) {
																										View view = mAdapter.getView(index, null,
																												null);
																										if (view != null) {
																											CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelectContact);
																											checkBox.setChecked(isChecked);
																											mAdapter.setCheckedState((Integer) checkBox.getTag(), true);
																										}
																									}
																									mAdapter.notifyDataSetChanged();
																									if (isChecked) {
																										mCheckBoxDeselectAll.setChecked(false);
																										mCheckboxSelectRandom.setChecked(false);
																									}
																								}
																								break;
																							// Clears the stored state of every shown row. This
																							// box does not uncheck itself, so it stays checked
																							// until another option is chosen.
																							case R.id.checkBoxDeSelectAll:
																								if (isChecked) {
																									int iCount = mAdapter.getCount();
																									for (int index = 0; index < iCount; index++) {
																										View view = mAdapter.getView(index, null,
																												null);
																										if (view != null) {
																											CheckBox checkBox = (CheckBox) view.findViewById(R.id.checkBoxSelectContact);
																											checkBox.setChecked(false);
																											mAdapter.setCheckedState((Integer) checkBox.getTag(), false);
																										}
																									}
																									mAdapter.notifyDataSetChanged();
																									if (isChecked) {
																										mCheckboxSelectAll.setChecked(false);
																										mCheckboxSelectRandom.setChecked(false);
																									}
																								}
																								break;
																							case R.id.checkBoxSelectRandom:
																								// Random touches no per-contact state. The send path
																								// sends the method "SendRandom" with no contact
																								// list.
																								if (isChecked) {
																									mCheckboxSelectAll.setChecked(false);
																									mCheckBoxDeselectAll.setChecked(false);
																								}
																								break;

																							default:
																								break;
																						}
																					}
																				});
																			}
																			catch (Exception ex) {
																				Log.i("Error", ex.getMessage());
																			}
																		}
																	};

	/**
	 * Handed to the adapter for the row checkboxes, whose tag holds the adapter position.
	 * Unchecking any contact also unchecks Select all, so the send path falls through to the
	 * hand-picked branch.
	 */
	CompoundButton.OnCheckedChangeListener	onContactChanged		= new CompoundButton.OnCheckedChangeListener() {
																		@Override
																		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
																			mAdapter.setCheckedState((int) buttonView.getTag(), buttonView.isChecked());
																			if (!buttonView.isChecked())
																				mCheckboxSelectAll.setChecked(false);
																		}
																	};

	/**
	 * A tap on a row flips the stored state for the position in the checkbox tag, then copies that
	 * state onto the checkbox. If that changes the box, onContactChanged fires and writes the same
	 * value again.
	 */
	AdapterView.OnItemClickListener			onContactClick			= new AdapterView.OnItemClickListener() {
																		@Override
																		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
																			try {
																				CheckBox chkbox = (CheckBox) arg1.findViewById(R.id.checkBoxSelectContact);
																				mAdapter.setCheckedState((int) chkbox.getTag(), !mAdapter.getCheckedState((int) chkbox.getTag()));
																				chkbox.setChecked(mAdapter.getCheckedState((int) chkbox.getTag()));
																				if (!mAdapter.getCheckedState((int) chkbox.getTag()))
																					mCheckboxSelectAll.setChecked(false);
																			}
																			catch (Exception ex) {
																				Log.i("Error", ex.getMessage());
																			}
																		}
																	};

	/**
	 * Send picks the method in this order: Select all gives SendAll; otherwise, if Random is not
	 * checked, SendMultiple with the chosen ids; otherwise SendRandom. Each method goes through
	 * sendFile when there is an attachment, or as a SendMessage request when there is not.
	 */
	View.OnClickListener					onClick					= new View.OnClickListener() {
																		@Override
																		public void onClick(View v) {
																			try {
																				switch (v.getId()) {
																					case R.id.buttonSend:
																						String strContacts;
																						if (isValidData()) {
																							if (mCheckboxSelectAll.isChecked()) {
																								if (!mStrAttachementPath.equalsIgnoreCase("")) {
																									sendFile("SendAll", "");
																									break;
																								} else {
																									ReqAdDbManager addDbManager = new ReqAdDbManager();
																									addDbManager.mStatus = "SendMessage";
																									addDbManager.mTitle = GlobalValues.SELECTED_USER.mFirstName;
																									addDbManager.mStrMessage = GlobalValues.escapeJavaString(mStrMessage);
																									addDbManager.mUserid = GlobalValues.SELECTED_USER.mUserId;
																									addDbManager.mSendMethod = "SendAll";
																									mClient.SendRequest(addDbManager);
																								}

																							} else if (!mCheckboxSelectRandom.isChecked()) {
																								// Builds a comma-separated id list. For example, ids
																								// 12 and 40 become "12,40," and the substring below
																								// trims the trailing comma to give "12,40".
																								ArrayList<UsersInfo> checkedContacts = mAdapter.getCheckedContacts();
																								strContacts = "";
																								for (UsersInfo info : checkedContacts) {
																									strContacts += info.mUserId + ",";
																								}
																								// An empty selection shows a warning and returns
																								// before any request is made.
																								if (strContacts.equals("")) {
																									MessageBox.Show(v.getContext(), "Warning", "No contacts selected",
																											MessageboxType.OK, null);
																									return;
																								}
																								strContacts = strContacts.substring(0, strContacts.length() - 1);
																								// The attachment branches break out of the switch
																								// before clearParameters and
																								// ProgressBar.ShowSpecial. The upload shows its own
																								// dialog instead.
																								if (!mStrAttachementPath.equalsIgnoreCase("")) {
																									sendFile("SendMultiple", strContacts);
																									break;
																								} else {
																									ReqAdDbManager addDbManager = new ReqAdDbManager();
																									addDbManager.mStatus = "SendMessage";
																									addDbManager.mTitle = GlobalValues.SELECTED_USER.mFirstName;
																									addDbManager.mStrMessage = GlobalValues.escapeJavaString(mStrMessage);
																									addDbManager.mUserid = GlobalValues.SELECTED_USER.mUserId;
																									addDbManager.mSendMethod = "SendMultiple";
																									addDbManager.mContacts = strContacts;
																									mClient.SendRequest(addDbManager);
																								}
																							} else {
																								if (!mStrAttachementPath.equalsIgnoreCase("")) {
																									sendFile("SendRandom", "");
																									break;
																								}
																								else {
																									ReqAdDbManager addDbManager = new ReqAdDbManager();
																									addDbManager.mStatus = "SendMessage";
																									addDbManager.mTitle = GlobalValues.SELECTED_USER.mFirstName;
																									addDbManager.mStrMessage = GlobalValues.escapeJavaString(mStrMessage);
																									addDbManager.mUserid = GlobalValues.SELECTED_USER.mUserId;
																									addDbManager.mSendMethod = "SendRandom";
																									mClient.SendRequest(addDbManager);																									
																								}
																							}
																							// Runs only after a plain message request. Emptying
																							// the fields makes isValidData fail on a repeated
																							// tap. The busy indicator stays until OnResponse
																							// hides it.
																							clearParameters();
																							ProgressBar.ShowSpecial(v.getContext());
																						}
																						break;

																					case R.id.buttonCancelSend:
																						finish();
																						break;
																					default:
																						break;
																				}
																			}
																			catch (Exception ex) {
																				Log.i("Error", ex.getMessage());
																			}
																		}
																	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// mClient delivers replies to this activity. mPrevClient delivers them to
			// mPrevContext.
			this.mClient = new ComClient(this, this);
			isActivityDestroyed = false;
			this.mPrevClient = new ComClient((IComEvents) mPrevContext, mPrevContext);
			setContentView(R.layout.layout_subscribers_list_for_send_message);
			mAdapter = new SubscriberListAdapter(this, this.onContactChanged);
			// getString returns null when the "Message" extra is absent. The replace call would
			// then throw, and the catch below would skip all remaining setup. Apostrophes become
			// backticks before the message is stored.
			mStrMessage = getIntent().getExtras().getString("Message");
			mStrMessage = mStrMessage.replace("'", "`");
			mStrAttachementPath = getIntent().getExtras().getString("AttachmentPath");
			mStrFileType = getIntent().getExtras().getString("FileType");
			mStrFileName = getIntent().getExtras().getString("FileName");
			mListViewContacts = (ListView) findViewById(R.id.listViewContacts);
			mListViewContacts.setAdapter(mAdapter);
			mListViewContacts.setOnItemClickListener(onContactClick);
			mListViewContacts.setOnScrollListener(onScroll);
			mListViewContacts.setItemsCanFocus(true);
			mCheckboxSelectAll = (CheckBox) findViewById(R.id.checkBoxSelectAll);
			mCheckboxSelectAll.setOnCheckedChangeListener(onCheckboxChange);
			mCheckBoxDeselectAll = (CheckBox) findViewById(R.id.checkBoxDeSelectAll);
			mCheckBoxDeselectAll.setOnCheckedChangeListener(onCheckboxChange);
			mCheckboxSelectRandom = (CheckBox) findViewById(R.id.checkBoxSelectRandom);
			mCheckboxSelectRandom.setOnCheckedChangeListener(onCheckboxChange);
			buttonSend = (Button) findViewById(R.id.buttonSend);
			buttonSend.setOnClickListener(onClick);
			buttonCancelSend = (Button) findViewById(R.id.buttonCancelSend);
			buttonCancelSend.setOnClickListener(onClick);
			// Integer division by 1048576 gives whole megabytes, so the limit acts on the
			// truncated value. For example, 52,428,800 bytes gives 50 and is allowed, while
			// 53,477,376 bytes gives 51, so a toast is shown and the activity finishes. A missing
			// path, or one that is not a regular file, skips the check.
			if (mStrAttachementPath != null) {
				File file = new File(mStrAttachementPath);
				if (file.isFile()) {
					long fileSizeInBytes = file.length();
					long fileSizeInKB = fileSizeInBytes;
					// 1048576 bytes per MB
					long fileSizeInMB = fileSizeInKB / 1048576;
					if (fileSizeInMB > 50) {
						// Posting defers the toast and the finish until after onCreate has
						// returned.
						buttonSend.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getContext(), "File limit exceeds. You can send files upto 50 Mb", Toast.LENGTH_LONG).show();
								finish();
							}
						});
					}
				}
			}
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setTitle("Send Message");
			// The bottom buttons stay hidden until the popup's multiple option requests contacts
			// and makes them visible.
			this.setVisibility(View.INVISIBLE);
			createPopupSendMessage();
		}
		catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	/**
	 * Shows or hides the bottom send and cancel buttons together.
	 */
	private void setVisibility(int i) {
		this.buttonSend.setVisibility(i);
		this.buttonCancelSend.setVisibility(i);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.search_menu, menu);
		// The cast to SupportMenuItem gives access to the support-library action view, which is
		// the SearchView wired up by setupSearchView.
		SupportMenuItem searchMenu = (SupportMenuItem) menu.findItem(R.id.search_contacts);
		SearchView searchView = (SearchView) searchMenu.getActionView();
		setupSearchView(searchMenu, searchView);
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * Home finishes the activity; other items get the default handling.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				handled = true;
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	/**
	 * The popup's send button carries its action in its tag: "send" dispatches at once, and
	 * "get_contacts" loads the list for hand-picking. The radio group rewrites both the label and
	 * the tag, and the tag starts as "send" before any radio change.
	 */
	private void createPopupSendMessage() {
		try {
			LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
			final View popupView = layoutInflater.inflate(R.layout.popup_send_message, null);
			final Button buttonSendPopup = (Button) popupView.findViewById(R.id.buttonSendMessage);
			buttonSendPopup.setTag("send");
			Button buttonCancel = (Button) popupView.findViewById(R.id.buttonCancel);
			final RadioGroup radioGroup = (RadioGroup) popupView.findViewById(R.id.radioGroupSend);
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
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

						default:
							break;
					}
				}
			});
			buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancelling the popup closes the whole activity, not just the popup.
					mPopupSendMessage.dismiss();
					if (mFadePopup != null)
						mFadePopup.dismiss();
					finish();
				}
			});
			buttonSendPopup.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A "send" tag validates first, then dispatches by the checked radio. If no
					// radio matches, nothing is sent, but the fields are still cleared and the
					// popup dismissed.
					if (v.getTag().equals("send")) {
						if (!isValidData())
							return;
						switch (radioGroup.getCheckedRadioButtonId()) {
							case R.id.radioSendAll:
								try {
									// With an attachment, the return skips clearParameters, the
									// popup dismissal and the special progress bar.
									if (!mStrAttachementPath.equalsIgnoreCase("")) {
										sendFile("SendAll", "");
										return;
									}
									else {
										ReqAdDbManager addDbManager = new ReqAdDbManager();
										addDbManager.mStatus = "SendMessage";
										addDbManager.mTitle = GlobalValues.SELECTED_USER.mFirstName;
										addDbManager.mStrMessage = GlobalValues.escapeJavaString(mStrMessage);
										addDbManager.mUserid = GlobalValues.SELECTED_USER.mUserId;
										addDbManager.mSendMethod = "SendAll";
										mClient.SendRequest(addDbManager);
									}
								}
								catch (Exception ex) {
									Log.i("Error", ex.getMessage());
								}

								break;

							case R.id.radioSendRandom:
								try {
									if (!mStrAttachementPath.equalsIgnoreCase("")) {
										sendFile("SendRandom", "");
										return;
									}
									else{
										ReqAdDbManager addDbManager = new ReqAdDbManager();
										addDbManager.mStatus = "SendMessage";
										addDbManager.mTitle = GlobalValues.SELECTED_USER.mFirstName;
										addDbManager.mStrMessage = GlobalValues.escapeJavaString(mStrMessage);
										addDbManager.mUserid = GlobalValues.SELECTED_USER.mUserId;
										addDbManager.mSendMethod = "SendRandom";
										mClient.SendRequest(addDbManager);										
									}

								}
								catch (Exception ex) {
									Log.i("Error", ex.getMessage());
								}
								break;
							default:
								break;
						}
						clearParameters();
					} else {

						// Requests the current page of contacts, offset 0 on first use, and shows
						// the bottom buttons. The reply fills the adapter in OnResponse.
						ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
						req.mStatus = "GetContactList";
						req.mUserId = GlobalValues.SELECTED_USER.mUserId;
						req.mStartIndex = String.valueOf(mStartIndex);
						mClient.SendRequest(req);
						setVisibility(View.VISIBLE);
					}

					mPopupSendMessage.dismiss();
					if (mFadePopup != null)
						mFadePopup.dismiss();
					ProgressBar.ShowSpecial(v.getContext());
				}
			}
					);

			mPopupSendMessage = new PopupWindow(
					popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Showing the popup is posted to the window's view, so it runs once that view is
			// attached, after onCreate has finished.
			getWindow().getDecorView().post(new Runnable() {
				@Override
				public void run() {
					mPopupSendMessage.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
				}
			});
		}
		catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	/**
	 * Builds a full-screen, non-focusable popup from popup_fade and shows it at the top-left. The
	 * caller owns the returned window and must dismiss it.
	 */
	private PopupWindow dimBackground() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.popup_fade, (ViewGroup) findViewById(R.id.fadePopup));
		PopupWindow fadePopup = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
		fadePopup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);
		return fadePopup;
	}

	/*
	 * filters the contact list by the query typed into the search view
	 */
	private void setupSearchView(MenuItem searchItem, final SearchView search) {
		search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				try {
					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
					shortListItem(arg0);
				}
				catch (Exception ex) {
					Log.i("Error", ex.getMessage());
				}
				return true;
			}            
			@Override
			public boolean onQueryTextChange(String arg0) {
				if(arg0.equals(""))
				{
					mAdapter.setShortlistedContacts(mAdapter.getAllContacts());
				}
				return true;
			}
		});
	}

	/**
	 * Case-insensitive prefix match on the first name only. For example, "ra" keeps "Ravi" and
	 * "RAJ" but not "Amar". A contact with a null first name throws, and the catch leaves the
	 * displayed list unchanged.
	 */
	private void shortListItem(String searchText) {
		try {
			ArrayList<UsersInfo> allContacts = new ArrayList<UsersInfo>();
			for (UsersInfo user : mAdapter.getAllContacts()) {
				if (user.mFirstName.toUpperCase().startsWith(searchText.toUpperCase())) {
					allContacts.add(user);
				}
			}
			if (searchText.equals(""))
				mAdapter.setShortlistedContacts(mAdapter.getAllContacts());
			else
				mAdapter.setShortlistedContacts(allContacts);
		}
		catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Emptying these is what makes isValidData reject further sends from this screen.
	 */
	private void clearParameters() {
		mStrMessage = "";
		mStrAttachementPath = "";
		mStrFileType = "";
		mStrFileName = "";
	}

	/**
	 * True when either the message or the attachment path is non-empty. Both are expected to be
	 * non-null here.
	 */
	private boolean isValidData() {
		if (mStrMessage.equalsIgnoreCase("") && mStrAttachementPath.equalsIgnoreCase("")) {
			return false;
		}
		return true;
	}

	/**
	 * Starts the upload before showing its progress UI. The remote name is built as user id +
	 * "_CONTRAA_" + current milliseconds; for example, user 7 at 123456 ms gives
	 * "7_CONTRAA_123456". The message text passed is FragmentVendorView.getMessage(), not
	 * mStrMessage. The dialog's range of 0 to 100 matches the progress values that OnProgress
	 * forwards.
	 */
	private void sendFile(String strSendMethod, String strContacts) {
		try {
			FileTransferAgent agent = new FileTransferAgent(this, this, FileTransferDirection.UploadDirect, "FileUpload",
					mStrAttachementPath, mStrFileType, GlobalValues.SELECTED_USER.mEmailId, GlobalValues.SELECTED_USER.mUserId +
							"_CONTRAA_" + Calendar.getInstance().getTimeInMillis(), GlobalValues.SELECTED_USER.mFirstName, FragmentVendorView.getMessage(),
					strSendMethod ,strContacts);
			agent.doTransfer();
			NotificationProgressBar.showProgress(TransferingType.Upload, mStrAttachementPath, this, "Uploading ...", "Uploading in progress ...");
			FragmentVendorView.setProgress(0);
			barProgressDialog = new ProgressDialog(this);
			barProgressDialog.setTitle("Uploading ...");
			barProgressDialog.setMessage("Uploading in progress ...");
			barProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			barProgressDialog.setCanceledOnTouchOutside(false);
			barProgressDialog.setProgress(0);
			barProgressDialog.setMax(100);
			barProgressDialog.show();
		}
		catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	private Context getContext() {
		return this;
	}

	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		try {
			if (obj.ErrorIfAny != null) {
				ProgressBar.hide();
				GlobalValues.showPLeaseTryAgainScreen(this);
			} else {
				if (obj.Resp instanceof RespSubscriptionDbManager) {
					RespSubscriptionDbManager responce = (RespSubscriptionDbManager) obj.Resp;
					if (responce.mStatus.equals("GetContactList")) {
						// A non-empty page is passed to the adapter and clears bIsLoadingMore. An
						// empty or null page warns only at offset 0. At later offsets
						// bIsLoadingMore stays true, so scrolling asks for no more pages.
						if ((responce.m_subscribersList != null)) {
							if (responce.m_subscribersList.size() > 0) {
								mAdapter.UpdateContacts(responce.m_subscribersList);
								mAdapter.notifyDataSetChanged();
								this.bIsLoadingMore = false;
							} else if (this.mStartIndex == 0) {
								MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "you have no subscribers!!", MessageboxType.OK, null);
							}
						} else if (this.mStartIndex == 0) {
							MessageBox.Show(this, GlobalValues.MESSAGEBOX_TITLE, "you have no subscribers!!", MessageboxType.OK, null);
						}
						ProgressBar.hide();
					}
				}
				// A SendMessage reply asks the previous screen to reload its ads through
				// mPrevClient. It sets ActivityHome.LOAD_ADDS to false, empties the home's compose
				// box and attachment, and closes this screen.
				if (obj.Resp instanceof RespAdDbManager) {
					final RespAdDbManager responce = (RespAdDbManager) obj.Resp;
					ProgressBar.hide();
					if (responce.mStatus.equalsIgnoreCase("SendMessage")) {
						ReqAdDbManager req = new ReqAdDbManager();
						req.mStatus = "GetAllAdVendor";
						req.mStartIndex = "0";
						req.mVendorId = GlobalValues.SELECTED_USER.mUserId;
						this.mPrevClient.SendRequest(req);
						ActivityHome.LOAD_ADDS = false;
						FragmentVendorView.clearMessage();
						ActivityHome.cancelAttachement();
						finish();
					}
				}
			}
		}
		catch (Exception ex) {
			Log.i("Error", ex.getMessage());
		}
	}

	@Override
	protected void onDestroy() {
		isActivityDestroyed = true;
		super.onDestroy();
	}

	@Override
	public void OnProgress(FileInfo file, int progress, Boolean bIsFinished) {
		if (bIsFinished) {
			barProgressDialog.dismiss();
			FragmentVendorView.setProgress(100);
			FragmentVendorView.clearMessage();
			ActivityHome.cancelAttachement();
			NotificationProgressBar.finishProgress(file.FilePath);
			try {
				if (isActivityDestroyed) {
					ReqAdDbManager req = new ReqAdDbManager();
					req.mStatus = "GetAllAdVendor";
					req.mVendorId = GlobalValues.SELECTED_USER.mUserId;
					req.mStartIndex = "0";
					this.mPrevClient.SendRequest(req);
					ActivityHome.LOAD_ADDS = false;
				} else {
					ActivityHome.LOAD_ADDS = true;
				}
				finish();
			}
			catch (Exception ex) {
				Log.i("Error", ex.getMessage());
			}
		} else {
			NotificationProgressBar.setProgress(file.FilePath, progress);
			barProgressDialog.setProgress(progress);
			FragmentVendorView.setProgress(progress);
		}
	}

	@Override
	public void OnError(FileInfo file, Exception ex) {
		try {
			ProgressBar.hide();
			FragmentVendorView.hideProgressBar();
			if (barProgressDialog != null)
				barProgressDialog.dismiss();
			NotificationProgressBar.finishProgress(file.FilePath);
			MessageBox.Show(getContext(), "Error", "An error occured during uploading file.");
		}
		catch (Exception ex2) {
			Log.i("Error", ex2.getMessage());
		}
	}

	/**
	 * Loads the next page when at least 5 rows exist and the last row is on screen. mStartIndex
	 * grows by 5 before the request, so the second page asks for offset 5. Every callback then
	 * ticks each visible row's checkbox when Select all is on or its contact is picked.
	 */
	AbsListView.OnScrollListener			onScroll				= new AbsListView.OnScrollListener() {
																		@Override
																		public void onScrollStateChanged(AbsListView view, int scrollState) {
																		}

																		@Override
																		public void onScroll(AbsListView view, int firstVisibleItem,
																				int visibleItemCount, int totalItemCount) {
																			if (totalItemCount >= 5) {
																				int lastInScreen = firstVisibleItem + visibleItemCount;
																				if (lastInScreen == totalItemCount) {
																					if (!bIsLoadingMore) {
																							mStartIndex += 5;
																							ReqSubscriptionDbManager req = new ReqSubscriptionDbManager();
																							req.mStatus = "GetContactList";
																							req.mUserId = GlobalValues.SELECTED_USER.mUserId;
																							req.mStartIndex = String.valueOf(mStartIndex);
																							bIsLoadingMore = true;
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
																			int iCount = mListViewContacts.getChildCount();
																			for (int index = 0; index < iCount; index++) {
																				CheckBox checkBox = (CheckBox) mListViewContacts.getChildAt(index)
																						.findViewById(R.id.checkBoxSelectContact);
																				checkBox.setChecked(mCheckboxSelectAll.isChecked() || mAdapter.getCheckedState((Integer) checkBox.getTag()));
																			}
																		}
																	};

}
