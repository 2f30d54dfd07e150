/*
 * Shows a list of quote messages of four kinds (text, file, image and video) and runs the
 * downloads that file and video rows start. Pages of items come in through appendAdds and are
 * merged into one flat list, which getView reads by position. getView builds each row from
 * scratch, adds date headers between days, and posts the visible row's date to a floating label
 * outside the list. Download state lives in a static map keyed by the item's Logo string. A
 * rebuilt row copies the live progress from that map and then registers its own views, so
 * OnProgress and OnError update whichever row was built last.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.contraa.ActivityShowImage;
import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;
import in.cyvaza.data.ContraaQuotesInfo;
import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;
import in.cyvaza.utils.NotificationProgressBar;
import in.cyvaza.utils.TransferingType;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own transfer listener: each FileTransferAgent it creates reports back through
 * OnProgress and OnError on this adapter.
 */
public class ContraaQuotesListAdapter extends BaseAdapter implements IFileTransferEvents {
	
	/**
	 * Pages keyed by index; putting an index that already exists replaces that page, so delivering
	 * the same page twice does not duplicate its items.
	 */
	private Map<Integer, ArrayList<ContraaQuotesInfo>> mCollectionList = new HashMap<Integer, ArrayList<ContraaQuotesInfo>>();
	/**
	 * Flat list behind getCount and getView. appendAdds clears and rebuilds it from
	 * mCollectionList alone, so items added through setQuotesCollection are dropped on the next
	 * appendAdds call.
	 */
	ArrayList<ContraaQuotesInfo> mQuotesCollection = new ArrayList<ContraaQuotesInfo>();
	/**
	 * Floating date label that lives outside the list; getView changes its visibility and text as
	 * rows are built.
	 */
	final TextView textViewDateTime;
	final Context mContext;
	/**
	 * Always this adapter; it is handed to every FileTransferAgent so progress and errors come
	 * back here.
	 */
	IFileTransferEvents event;
	
	public ContraaQuotesListAdapter(TextView textViewDate, Context context) {
				
		textViewDateTime = textViewDate;
		mContext = context;
		event = this;
		// Today and yesterday are captured once at construction, so the Today/Yesterday labels
		// compare against these fixed instants for as long as the adapter lives.
		todayDate = Calendar.getInstance().getTime();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls back across month and year boundaries, so the first day of a month
		// gives the last day of the previous month.
		c.add(Calendar.DATE, -1);
		prevDate = c.getTime();
	}

	/**
	 * Appends with no duplicate check, so passing the same items twice lists them twice.
	 */
	public void setQuotesCollection(ArrayList<ContraaQuotesInfo> collection){
		mQuotesCollection.addAll(collection);
	}

	// Rebuilds the flat list from all pages, pages with a higher index placed first
	public void appendAdds(Integer index, ArrayList<ContraaQuotesInfo> quotes){
		
		mCollectionList.put(index, quotes);
		
		mQuotesCollection.clear();
		
		List<Integer> keys = new ArrayList<Integer>(mCollectionList.keySet());		
		Collections.sort(keys);
		
		// Keys run in ascending order and each non-empty page is put in front of what came before.
		// For example, page 0 = [a, b] and page 1 = [c, d] give [a, b] after key 0 and then [c, d,
		// a, b]. Empty pages are skipped and leave the list unchanged.
		for (Integer key : keys) {
			
			ArrayList<ContraaQuotesInfo> page = mCollectionList.get(key);			
			if(page.size()>0){
				// The current list must be copied before mQuotesCollection is repointed at a copy
				// of the stored page, because the page is then prepended by appending the earlier
				// contents after it.
				ArrayList<ContraaQuotesInfo> tempList = (ArrayList<ContraaQuotesInfo>) mQuotesCollection.clone();
				mQuotesCollection = (ArrayList<ContraaQuotesInfo>) page.clone();
				mQuotesCollection.addAll(tempList);
			}			
		}
	}
	
	/**
	 * Relies on ContraaQuotesInfo.equals and returns -1 when the object is not in the list.
	 */
	public int getItemPosition(Object obj) {
		return mQuotesCollection.indexOf(obj);
	}	

	@Override
	public int getCount() {
		return mQuotesCollection.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View customView = convertView;
		final LinearLayout layoutRoot = new LinearLayout(mContext);
				
		try{
			// The context must be an Activity. Any other context makes this cast throw, and the
			// catch below then returns an empty row.
			final LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
			layoutRoot.setOrientation(LinearLayout.VERTICAL);
			
			
			// The last row hides the floating label, and every other row makes it visible again.
			if (position >= getCount() - 1) {
	             textViewDateTime.setVisibility(View.GONE);					
	         } else if(textViewDateTime.getVisibility()==View.GONE) {
	             textViewDateTime.setVisibility(View.VISIBLE);
	         }
			
			final ContraaQuotesInfo ad = mQuotesCollection.get(position);
			 // Posting defers the label update to the label's message queue. The text changes only
			 // when this row's formatted date differs from the label's text. The row's date shows
			 // as "Today" or "Yesterday" when it matches todayDate or prevDate formatted the same
			 // way, and as the formatted date otherwise.
			 textViewDateTime.post(new Runnable() {                            
	             @Override public void run() {	            	 
	            	 if(!VendorMessageListAdapter.getFormatDate(ad.Date).equals(textViewDateTime.getText())){
		            	 if(VendorMessageListAdapter.getStringDate(todayDate).equals(VendorMessageListAdapter.getFormatDate(ad.Date))){
		            		 if(!textViewDateTime.getText().equals("Today"))
		            			 textViewDateTime.setText("Today");
		            	 }else if(VendorMessageListAdapter.getStringDate(prevDate).equals(VendorMessageListAdapter.getFormatDate(ad.Date))){	            		 
		            		 if(!textViewDateTime.getText().equals("Yesterday"))
		            			 textViewDateTime.setText("Yesterday");	            		 
		            	 }else{
		            		 textViewDateTime.setText(VendorMessageListAdapter.getFormatDate(ad.Date));	            	 
		            	 }	 
	            	 }
	             }
			 });
            			
			
			
			// A header goes above a row only when its day differs from the row before it. For rows
			// dated X, X, Y only the third row gets a header.
			if(position>0){
				String presentDate = VendorMessageListAdapter.getFormatDate(ad.Date);
				String previousDate = VendorMessageListAdapter.getFormatDate(mQuotesCollection.get(position-1).Date);
				
				if(!(presentDate.equals(previousDate))){
					View v = inflater.inflate(R.layout.view_ad_date, null); 
					TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
					textViewDate.setText(presentDate);
					layoutRoot.addView(v);
				}
			}
			// Row 0 gets a header only when the item count is not a multiple of ROW_COUNT. If
			// ROW_COUNT were 20, 45 items leave a remainder of 5 and add the header, while 40
			// items add none.
			if(position==0 && mQuotesCollection.size()%GlobalValues.ROW_COUNT!=0){
				View v = inflater.inflate(R.layout.view_ad_date, null); 
				TextView textViewDate = (TextView) v.findViewById(R.id.textViewDate);
				textViewDate.setText(VendorMessageListAdapter.getFormatDate(ad.Date));
				layoutRoot.addView(v);
			}		
			
				if(ad.MessageType.equals("text")){
		        	customView = inflater.inflate(R.layout.view_ad_item_text_message, null);
					TextView textViewMessage = (TextView) customView.findViewById(R.id.textViewMessage);
					Button buttonAdAccept = (Button) customView.findViewById(R.id.buttonAdAccept);
					buttonAdAccept.setVisibility(View.GONE);
					TextView textViewAdDate = (TextView) customView.findViewById(R.id.textViewAdDate);
					// LinkMovementMethod makes the anchors produced below clickable inside the
					// TextView.
					textViewMessage.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
			        // The message is unescaped into a copy, so the shared item keeps the text as
			        // received.
			        String message = GlobalValues.unescapeJavaString(ad.Message);
			        // Every line-break form becomes <br /> because Html.fromHtml would otherwise
			        // collapse them. The two-character pairs are listed first so each pair counts
			        // as one break.
			        message = message.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
			        textViewMessage.setText(Html.fromHtml(message.replaceAll("(\\A|\\s)((http|https|ftp|mailto):\\S+)(\\s|\\z)", "$1<a href=\"$2\">$2</a>$4")));
					textViewAdDate.setText(VendorMessageListAdapter.getFormattedTime(ad.Time));
					
					final LinearLayout root = (LinearLayout) customView.findViewById(R.id.linearLayoutRoot);
					// The item is stored on the root so the long-click handlers read the message
					// from the tag.
					root.setTag(ad);				        			       
					
					// On a long click: vibrate, highlight the row, copy the unescaped message to
					// the clipboard and show a toast. Returning false reports the long click as
					// not consumed.
					root.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							
							Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(20);
							
							v.setBackgroundResource(R.drawable.transperent_selector);
							ContraaQuotesInfo info = (ContraaQuotesInfo) root.getTag();								
							GlobalValues.copyToClipboard(mContext,GlobalValues.unescapeJavaString(info.Message));
							Toast.makeText(mContext, "Text Copied", Toast.LENGTH_SHORT).show();
							
							return false;
						}
					});
					// The message text gets the same handling, but it highlights the root rather
					// than itself so the whole bubble lights up.
					textViewMessage.setOnLongClickListener(new View.OnLongClickListener() {

						@Override
						public boolean onLongClick(View v) {
							
							Vibrator vibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
							vibrator.vibrate(20);
							
							root.setBackgroundResource(R.drawable.transperent_selector);
							ContraaQuotesInfo info = (ContraaQuotesInfo) root.getTag();								
							GlobalValues.copyToClipboard(mContext,GlobalValues.unescapeJavaString(info.Message));
							Toast.makeText(mContext, "Text Copied", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
					
					// Lifting the finger clears the highlight that a long click set. Returning
					// false leaves the touch stream to the normal click and long-click detection.
					root.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {	
							if(event.getAction() == MotionEvent.ACTION_UP)
								v.setBackgroundResource(0);
							return false;
						}
					});
					textViewMessage.setOnTouchListener(new View.OnTouchListener() {
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {	
							if(event.getAction() == MotionEvent.ACTION_UP)
								root.setBackgroundResource(0);
							return false;
						}
					});
		        }else if(ad.MessageType.equals("file")){
		        	customView = inflater.inflate(R.layout.view_ad_item_file_message, null);				
					FrameLayout frameLayout = (FrameLayout) customView.findViewById(R.id.fragmentlayoutDownload);
					final ImageView imageViewDownload = (ImageView) customView.findViewById(R.id.imageViewDownloadFile);
					// The icon's tag is a state string that the click handler checks: "Download
					// File" or "Open File". The frame's tag points at the icon so the handler can
					// reach it from the clicked view.
					imageViewDownload.setTag("Download File");
					frameLayout.setTag(imageViewDownload);
					
					final TextView tViewTitle = (TextView) customView.findViewById(R.id.textViewTitle);
					
					// The title is the message when it is non-empty, and otherwise the part of
					// Logo after the last "/". For example, ".../docs/report.pdf" gives
					// "report.pdf".
					if(ad.Message!=null){
						if(!(ad.Message.equals(""))){
							tViewTitle.setVisibility(View.VISIBLE);
							tViewTitle.setText(ad.Message);
						}else{
							tViewTitle.setVisibility(View.VISIBLE);
							tViewTitle.setText(ad.Logo.substring(ad.Logo.lastIndexOf("/")+1));
						}
					}
					else{
						tViewTitle.setVisibility(View.VISIBLE);
						tViewTitle.setText(ad.Logo.substring(ad.Logo.lastIndexOf("/")+1));
					}
					TextView textViewAdDate = (TextView) customView.findViewById(R.id.textViewPictureAdDate);
					TextView textViewFileType = (TextView) customView.findViewById(R.id.textViewType);
					// The extension is taken after the last "." and upper-cased, so "report.pdf"
					// shows "PDF File". With no "." the whole Logo is used.
					if(ad.Logo!=null)
						textViewFileType.setText(ad.Logo.substring(ad.Logo.lastIndexOf(".")+1).toUpperCase()+" File");
					
					// The local copy is looked for in Contraa/Downloads on external storage. If it
					// already exists, the icon switches to open mode.
					final String filePath = Environment.getExternalStorageDirectory()+File.separator+"Contraa"+File.separator+"Downloads"+File.separator+ad.Logo.substring(ad.Logo.lastIndexOf("/")+1);
					final File file = new File(filePath);																			
					if(file.isFile() && file.exists()){
						imageViewDownload.setImageResource(R.drawable.ic_action_attachment);
						imageViewDownload.setTag("Open File");
					}					
					final ProgressBar progressBar = (ProgressBar) customView.findViewById(R.id.progressBarFile);					
					final ImageView imageViewDownloadClose  = (ImageView) customView.findViewById(R.id.cancelDownload);				
					final LinearLayout layout = (LinearLayout) customView.findViewById(R.id.linearLayoutProgress);
					
					// getView makes new views on each call, so the live state of a transfer sits
					// on the views built last time for the same Logo. Its visibility, progress and
					// cancel listener are copied onto the new views here.
					if(progressList.get(ad.Logo)!=null){
						layout.setVisibility(progressList.get(ad.Logo).mLinearLayout.getVisibility());
						progressBar.setProgress(progressList.get(ad.Logo).mProgressBar.getProgress());
						
						if(progressList.get(ad.Logo).mOnClickListener!=null){
							imageViewDownloadClose.setOnClickListener(progressList.get(ad.Logo).mOnClickListener);
						}
					}
					
					// This row's views replace the map entry, so later progress callbacks update
					// the views on screen now. Items that share a Logo share one entry.
					DataTransferProgress progress = new DataTransferProgress();
					progress.mProgressBar = progressBar;
					progress.mLinearLayout = layout;
					
					progressList.put(ad.Logo, progress);												
					Button buttonAdAccept = (Button) customView.findViewById(R.id.buttonPictureAdAccept);									
					textViewAdDate.setText(VendorMessageListAdapter.getFormattedTime(ad.Time));
					buttonAdAccept.setVisibility(View.GONE);
					
					// In open mode the click opens the saved file and shows a toast if no viewer
					// can take it. Otherwise it starts a download, shows the notification and
					// progress bar, and switches the icon to open mode right away, before the
					// transfer ends. The cancel listener is kept in the map so rebuilt rows can
					// attach it. Cancelling returns the icon to download mode.
					frameLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							final ImageView imageViewDownload = (ImageView)v.getTag();
							if(imageViewDownload.getTag().toString().equals("Open File")){
								try {										
									VendorMessageListAdapter.openFile(mContext, filePath);
									
								} catch (Exception e) {
									Toast.makeText(mContext, "This file type is not supported", Toast.LENGTH_LONG).show();
									e.printStackTrace();
								}
								
							}else{
								final String strFileName = ad.Logo.substring(ad.Logo.lastIndexOf("/") + 1);
								
								NotificationProgressBar.showProgress(TransferingType.Download, ad.Logo, mContext, "Downloading ...", "Downloading in progress ...");
								ProgressBar progressbar = progressList.get(ad.Logo).mProgressBar;									
								progressList.get(ad.Logo).mLinearLayout.setVisibility(View.VISIBLE);

								progressbar.setMax(100);
								progressbar.setProgress(0);
								// Static flag that OnProgress checks and clears when the next
								// transfer finishes, so that finished file opens on its own.
								fileDownload = true;
								final FileTransferAgent agent = new FileTransferAgent(mContext, event, FileTransferDirection.Download, ad.Logo, strFileName);								
								agent.setDownloadType(mContext.getString(R.string.file));
								agent.doTransfer();
								imageViewDownload.setImageResource(R.drawable.ic_action_attachment);
								imageViewDownload.setTag("Open File");
								
								progressList.get(ad.Logo).mOnClickListener = new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										agent.cancelDownload();
										imageViewDownload.setImageResource(R.drawable.ic_action_new_attachment);
										imageViewDownload.setTag("Download File");
									}
								};
								imageViewDownloadClose.setOnClickListener(progressList.get(ad.Logo).mOnClickListener);
							}
						}
					});
					
		        }else if(ad.MessageType.equals("image")){
		        	customView = inflater.inflate(R.layout.view_ad_item_picture_message, null);
		    		ImageView imgLogo = (ImageView) customView.findViewById(R.id.imageViewLogoPictureMessage);
		    				    		
		    		ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
		            
		            // Sizes are in dp and are scaled by the screen density. For example, "medium"
		            // at density 2.0 gives 760 by 700 pixels. Any other SCREEN_SIZE value keeps
		            // the layout's own size.
		            if(GlobalValues.SCREEN_SIZE.equals("small")){
		            	params.width = (int) (280 * GlobalValues.getDensity((Activity)mContext));
		            	params.height = (int) (250 * GlobalValues.getDensity((Activity)mContext));
		            	imgLogo.setLayoutParams(params);
		            }else if(GlobalValues.SCREEN_SIZE.equals("medium")){
		            	params.width = (int) (380 * GlobalValues.getDensity((Activity)mContext));
		            	params.height = (int) (350 * GlobalValues.getDensity((Activity)mContext));
		            	imgLogo.setLayoutParams(params);
		            }else if(GlobalValues.SCREEN_SIZE.equals("large")){
		            	params.width = (int) (480 * GlobalValues.getDensity((Activity)mContext));
		            	params.height = (int) (450 * GlobalValues.getDensity((Activity)mContext));
		            	imgLogo.setLayoutParams(params);
		            }					
		    		
					if(ad.Message!=null && !(ad.Message.equals(""))){
						TextView tViewMessage = (TextView) customView.findViewById(R.id.textViewComment);
						tViewMessage.setVisibility(View.VISIBLE);
						tViewMessage.setMovementMethod(android.text.method.LinkMovementMethod.getInstance());
						// The converted text is written back into the item, so later calls find
						// <br /> already in place and no line breaks left to replace.
						ad.Message= ad.Message.replaceAll("(\r\n|\n\r|\r|\n)", "<br />");
						tViewMessage.setText(Html.fromHtml(ad.Message.replaceAll("(\\A|\\s)((http|https|ftp|mailto):\\S+)(\\s|\\z)", "$1<a href=\"$2\">$2</a>$4")));
					}
					
					TextView textViewAdDate = (TextView) customView.findViewById(R.id.textViewPictureAdDate);
					Button buttonAdAccept = (Button) customView.findViewById(R.id.buttonPictureAdAccept);				
						// The tag holds the full image URL while only the thumbnail is loaded. The
						// click handler passes the full URL to ActivityShowImage through its
						// static field.
						imgLogo.setTag(ad.Logo);
						
						// For example, "x/pic1.png" gives the thumbnail "x/pic1_thumb.png".
						String thumbNailImage = ad.Logo.substring(0, ad.Logo.lastIndexOf("."));
						thumbNailImage += "_thumb."+ad.Logo.substring(ad.Logo.lastIndexOf(".")+1);
						
						GlobalValues.IMAGE_LOADER.DisplayImage(thumbNailImage,imgLogo);
						textViewAdDate.setText(VendorMessageListAdapter.getFormattedTime(ad.Time));						
						buttonAdAccept.setVisibility(View.GONE);
						imgLogo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								Intent intent = new Intent(mContext, ActivityShowImage.class);
								// The static field must be set before startActivity so the new
								// activity can read the URL.
								ActivityShowImage.mImageUrl = v.getTag().toString();
								GlobalValues.IS_AUDIO_PLAYING = false;
								mContext.startActivity(intent);
							}
						});
			        
		        }else if(ad.MessageType.equals("video")){
		        	customView = inflater.inflate(R.layout.view_ad_item_video_message, null);
	        		ImageView imgLogo = (ImageView) customView.findViewById(R.id.imageViewLogoPictureMessage);
	        		TextView textViewAdDate = (TextView) customView.findViewById(R.id.textViewPictureAdDate);
					Button buttonAdAccept = (Button) customView.findViewById(R.id.buttonPictureAdAccept);
					final ProgressBar progressBar = (ProgressBar) customView.findViewById(R.id.progressBarVideo);					
					final ImageView imageViewCancelDownload  = (ImageView) customView.findViewById(R.id.cancelDownload);					
					final LinearLayout layout = (LinearLayout) customView.findViewById(R.id.linearLayoutProgress);
					
					// Same progress restore as for file rows: the views built last time for this
					// Logo hold the live state.
					if(progressList.get(ad.Logo)!=null){
						layout.setVisibility(progressList.get(ad.Logo).mLinearLayout.getVisibility());
						progressBar.setProgress(progressList.get(ad.Logo).mProgressBar.getProgress());
						
						if(progressList.get(ad.Logo).mOnClickListener!=null){
							imageViewCancelDownload.setOnClickListener(progressList.get(ad.Logo).mOnClickListener);
						}
					}
					
					DataTransferProgress progress = new DataTransferProgress();
					progress.mProgressBar = progressBar;
					progress.mLinearLayout = layout;
					
					progressList.put(ad.Logo, progress);
					
					// The thumbnail URL swaps the extension for .jpg, so ".../clip.mp4" becomes
					// ".../clip.jpg".
					String thumbNailUrl = ad.Logo.substring(0, ad.Logo.lastIndexOf("."))+".jpg";					
					GlobalValues.IMAGE_LOADER.DisplayImage(thumbNailUrl,imgLogo);
					// The item is stored on the image so the Play handler can get its Logo from
					// the clicked view.
					imgLogo.setTag(ad);
					imgLogo.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(final View v) {								
								GlobalValues.IS_AUDIO_PLAYING = false;								
								AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
								// Play looks for a local copy named after the last "/" and then
								// after the last "=". For example, ".../get?name=clip.mp4" gives
								// "clip.mp4". A local copy in Contraa/Contraa Videos is played if
								// it exists, and the remote URL is streamed otherwise.
								builder.setPositiveButton("Play", new DialogInterface.OnClickListener() {									
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
										ContraaQuotesInfo info  = (ContraaQuotesInfo)((ImageView)v).getTag();
										String strFileName = info.Logo.substring(info.Logo.lastIndexOf("/") + 1);
										strFileName = strFileName.substring(strFileName.lastIndexOf('=') + 1);										
										final String filePath = Environment.getExternalStorageDirectory()+File.separator+"Contraa"+File.separator+"Contraa Videos"+File.separator+strFileName;
										
										final File file = new File(filePath);
										if(file.isFile() && file.exists()){
											Intent intent = new Intent(Intent.ACTION_VIEW,Uri.fromFile(file));
											intent.setDataAndType(Uri.fromFile(file) ,"video/*");
											mContext.startActivity(intent);
										}else{
											Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(info.Logo));
											intent.setDataAndType(Uri.parse(info.Logo) ,"video/*");
											mContext.startActivity(intent);
										}	
									}
								});
								// Download works like the file download but does not set
								// fileDownload, so a finished video is not opened on its own.
								// OnProgress still refreshes the gallery for it by MimeType.
								builder.setNegativeButton("Download", new DialogInterface.OnClickListener() {									
									
									@Override
									public void onClick(DialogInterface dialog, int which) {										
										
										final String strFileName = ad.Logo.substring(ad.Logo.lastIndexOf("/") + 1);
										
										NotificationProgressBar.showProgress(TransferingType.Download, ad.Logo, mContext, "Downloading ...", "Downloading in progress ...");
										ProgressBar progressbar = progressList.get(ad.Logo).mProgressBar;									
										progressList.get(ad.Logo).mLinearLayout.setVisibility(View.VISIBLE);

										progressbar.setMax(100);
										progressbar.setProgress(0);
										
										final FileTransferAgent agent = new FileTransferAgent(mContext, event, FileTransferDirection.Download, ad.Logo, strFileName);
										
										// FOLDER_NAME is set on the class, not on this agent, and
										// it is assigned before doTransfer runs.
										FileTransferAgent.FOLDER_NAME = "Contraa Videos";
										agent.setDownloadType(mContext.getString(R.string.video));
										agent.doTransfer();
										
										progressList.get(ad.Logo).mOnClickListener = new View.OnClickListener() {											
											@Override
											public void onClick(View v) {
												agent.cancelDownload();
											}
										};
										imageViewCancelDownload.setOnClickListener(progressList.get(ad.Logo).mOnClickListener);
										
									}
								});   
								    
								builder.setTitle("Choose option");
								builder.setMessage("Please choose an option..");										
								
								AlertDialog dialog = builder.create();
								dialog.show();
							}
						});
					textViewAdDate.setText(VendorMessageListAdapter.getFormattedTime(ad.Time));						
					buttonAdAccept.setVisibility(View.GONE);
					
		        }
			
			layoutRoot.addView(customView);
			// The item is also tagged on the body view itself, separate from the tags set inside
			// each branch.
			customView.setTag(ad);
		}catch(Exception e){
			e.printStackTrace();
		}		
		
		return layoutRoot;
	}
	
	Date prevDate, todayDate;
	
	/**
	 * Static, so it is shared by all adapter instances. Entries are stored under an item's Logo.
	 * The callbacks look them up by file.FilePath, so a row is updated only when that string
	 * equals the Logo it was stored under.
	 */
	static Map<String, DataTransferProgress> progressList = new HashMap<String, DataTransferProgress>();
	static boolean fileDownload = false;
	
	/**
	 * Inner, non-static holder for one row's progress views and the listener that cancels its
	 * running transfer.
	 */
	class DataTransferProgress{
		ProgressBar mProgressBar;
		LinearLayout mLinearLayout;
		View.OnClickListener mOnClickListener;
	}
	
	@Override
	public void OnProgress(FileInfo file, int progress, Boolean bIsfinished) {
		
		if(bIsfinished){
			
			NotificationProgressBar.finishProgress(file.FilePath);
			DataTransferProgress dataTransfer = progressList.get(file.FilePath);
			
			if(dataTransfer!=null){
				dataTransfer.mProgressBar.setProgress(0);
				dataTransfer.mLinearLayout.setVisibility(View.GONE);
			}
			
			if(fileDownload){
				fileDownload = false;
				try{					
					String filePath = Environment.getExternalStorageDirectory()+File.separator+"Contraa"+File.separator+"Downloads"+File.separator+file.FileName;	
					VendorMessageListAdapter.openFile(mContext, filePath);
				}catch(Exception e){
					Toast.makeText(mContext, "This file type is not supported", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				
			}
			
			if(file.MimeType!=null && file.MimeType.equalsIgnoreCase(mContext.getString(R.string.video))){
				GlobalValues.refreshGallery(mContext, new File(file.LocalPath),file.LocalPath);
			}
			
			Toast.makeText(mContext,"Downloaded successfully!", Toast.LENGTH_SHORT).show();
		}else{
			
			NotificationProgressBar.setProgress(file.FilePath, progress);
			DataTransferProgress dataTransfer = progressList.get(file.FilePath);
			
			if(dataTransfer!=null){
				dataTransfer.mLinearLayout.setVisibility(View.VISIBLE);
				dataTransfer.mProgressBar.setProgress(progress);
			}
		}
	}
	@Override
	public void OnError(FileInfo file, Exception ex) {
		
		if(file!=null){
			
			if(progressList.get(file.FilePath)!=null){
				progressList.get(file.FilePath).mLinearLayout.setVisibility(View.GONE);
				progressList.get(file.FilePath).mProgressBar.setProgress(0);
			}
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_SHORT).show();
			NotificationProgressBar.finishProgress(file.FilePath);
		}
	}
}
