/*
 * Turns pages of AdInfo messages into list rows for text, file, image, video and audio messages,
 * adding a date header wherever the day changes between neighbouring rows. getView builds a new
 * vertical wrapper on every call and inflates a layout chosen by mContentType. File and video
 * downloads start from row click handlers through FileTransferAgent, with this adapter as the
 * event sink; OnProgress and OnError then update the row's progress views, which they find in the
 * static progressList keyed by the media URL. Audio rows share the static viewList, keyed by ad
 * id, which holds one MediaPlayer per ad plus prepared and error flags. prepareMediaPlayer's
 * listeners set those flags, and worker threads poll them. Rows come from setAdds or appendAdds,
 * and clearParameters empties the pages and the audio holders.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.contraa.ActivityShowImage;
import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;
import in.cyvaza.data.AdInfo;
import in.cyvaza.fileuploader.FileInfo;
import in.cyvaza.fileuploader.FileTransferAgent;
import in.cyvaza.fileuploader.FileTransferDirection;
import in.cyvaza.fileuploader.IFileTransferEvents;
import in.cyvaza.utils.ImageLoader;
import in.cyvaza.utils.NotificationProgressBar;
import in.cyvaza.utils.TransferingType;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row adapter that also receives FileTransferAgent callbacks, so a download started from a row
 * reports back here and can update that row's progress views.
 */
public class VendorMessageListAdapter extends BaseAdapter implements IFileTransferEvents {

	/**
	 * Flattened list that getCount, getItem and getView read; appendAdds rebuilds it from
	 * mCollectionList.
	 */
	private ArrayList<AdInfo> m_Ads;
	private final Context m_Context;
	/**
	 * Sticky date header owned by the caller; getView updates it and shows or hides it as rows are
	 * bound.
	 */
	private TextView textViewDateTime;
	/**
	 * Fixed when the adapter is constructed, so "Today" and "Yesterday" are relative to that day.
	 * Both dates are compared as dd/MM/yyyy strings.
	 */
	Date todayDate;
	Date prevDate;
	private boolean bIsVendorView;
	/**
	 * Pages of messages keyed by page index; appendAdds merges them in key order.
	 */
	private Map<Integer, ArrayList<AdInfo>> mCollectionList = new HashMap<Integer, ArrayList<AdInfo>>();
	private View.OnClickListener onAcceptButtonClick;
	private ImageLoader mImageLoader;
	/**
	 * Static, so every adapter instance shares it; maps mAdId to that ad's player, its current
	 * play/pause ImageView and its preparation flags.
	 */
	private static Map<String, ViewHolder> viewList = new HashMap<String, ViewHolder>();
	/**
	 * Static map from a media URL (ad.mLogo) to the progress views of the most recently built row
	 * for it. OnProgress and OnError look entries up by FileInfo.FilePath, so a row only updates
	 * when that path equals the key used here.
	 */
	static Map<String, DataTransferProgress> progressList = new HashMap<String, VendorMessageListAdapter.DataTransferProgress>();
	/**
	 * Holds the adapter itself so anonymous click listeners can hand it to FileTransferAgent;
	 * inside those listeners "this" would refer to the listener.
	 */
	IFileTransferEvents event;
	/**
	 * Static and shared by all downloads; set when a file-type download starts, and OnProgress
	 * opens the finished file only while it is true, then clears it.
	 */
	static boolean fileDownload = false;

	/**
	 * The context must be an Activity, because getView casts it to get the inflater and to run
	 * work on the UI thread. onAcceptClick is shared by every row's action button and reads the
	 * row position from the button tag.
	 */
	public VendorMessageListAdapter(Context context, TextView textViewDate,
			OnClickListener onAcceptClick, boolean IsVendorView) {
		m_Context = context;
		m_Ads = new ArrayList<AdInfo>();
		mImageLoader = GlobalValues.IMAGE_LOADER;
		onAcceptButtonClick = onAcceptClick;
		bIsVendorView = IsVendorView;

		event = this;

		// initialize control variables
		this.textViewDateTime = textViewDate;
		this.todayDate = Calendar.getInstance().getTime();

		// Yesterday is today minus one calendar day, so the month and year roll over correctly.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -1);
		prevDate = c.getTime();
	}

	/**
	 * Resets the audio holders, the visible rows and all stored pages; progressList is left as it
	 * is.
	 */
	public void clearParameters() {
		clearAudios();
		m_Ads.clear();
		mCollectionList.clear();
	}

	// this method is used to set the first time list
	public void setAdds(Integer index, ArrayList<AdInfo> ads) {
		// Cloned because the same list object is stored in mCollectionList; without the copy,
		// clearing m_Ads in clearParameters would also empty the stored page.
		m_Ads = (ArrayList<AdInfo>) ads.clone();
		mCollectionList.put(index, ads);
	}

	// this method is used to append the messages to previous index
	public void appendAdds(Integer index, ArrayList<AdInfo> ads) {
		// Putting an index that already exists replaces that page instead of adding a second one.
		mCollectionList.put(index, ads);
		m_Ads.clear();
		// Keys are visited in ascending order, and each non-empty page is placed in front of what
		// has been gathered so far, so higher-index pages end up at the top. Pages 0=[a,b] and
		// 1=[c,d] give [a,b] after key 0 and [c,d,a,b] after key 1.
		List<Integer> keys = new ArrayList<Integer>(mCollectionList.keySet());
		Collections.sort(keys);

		for (Integer key : keys) {
			ArrayList<AdInfo> page = mCollectionList.get(key);
			// Empty pages are skipped and leave the accumulated list unchanged.
			if (page.size() > 0) {

				// The accumulated rows are copied first because m_Ads is reassigned on the next
				// line.
				ArrayList<AdInfo> tempList = (ArrayList<AdInfo>) m_Ads.clone();
				// The page is cloned so that addAll does not grow the list stored in
				// mCollectionList.
				m_Ads = (ArrayList<AdInfo>) page.clone();
				m_Ads.addAll(tempList);
			}
		}
	}

	/**
	 * Only forgets the shared holders; the next audio row then creates a new MediaPlayer, and
	 * getView resets IS_AUDIO_PLAYING once the map is empty.
	 */
	public void clearAudios() {
		if (viewList != null) {
			viewList.clear();
		}
	}

	// this will return the index of the given item in the list
	public int getItemPosition(Object obj) {
		// Uses AdInfo.equals and returns -1 when the object is not in the current list.
		return m_Ads.indexOf(obj);
	}

	@Override
	public int getCount() {
		return m_Ads.size();
	}

	@Override
	public Object getItem(int arg0) {
		return m_Ads.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0, so the list cannot tell rows apart by id.
		return 0;
	}

	/**
	 * Parses a "yyyy-MM-dd HH:mm:ss" timestamp and returns only the 12-hour clock time; a time of
	 * 14:05:00 becomes "02:05 PM". If parsing fails, it returns an empty string.
	 */
	public static String getFormattedTime(String strTime) {
		String strDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(strTime);

			SimpleDateFormat sdfs = new SimpleDateFormat("hh:mm a");
			strDate = sdfs.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strDate;
	}

	/**
	 * Same input format, returned as dd/MM/yyyy. getView compares these strings to find day
	 * boundaries, so two unparsable timestamps both give "" and count as the same day.
	 */
	public static String getFormatDate(String strTime) {
		String strDate = "";
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = sdf.parse(strTime);

			SimpleDateFormat sdfs = new SimpleDateFormat("dd/MM/yyyy");
			strDate = sdfs.format(date);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return strDate;
	}

	/**
	 * Formats a Date with the same dd/MM/yyyy pattern as getFormatDate so the two strings can be
	 * compared directly.
	 */
	public static String getStringDate(Date date) {
		String strDate = "";
		try {

			SimpleDateFormat sdfs = new SimpleDateFormat("dd/MM/yyyy");
			strDate = sdfs.format(date);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return strDate;
	}

	/**
	 * Opens a local path with ACTION_VIEW. The MIME type is chosen by substring tests on the whole
	 * path, and the first match wins: ".docx" already matches ".doc", and ".mp3" gets the WAV
	 * type. If nothing matches, the intent has data and type unset. Any failure from startActivity
	 * reaches the caller, and both callers show a "not supported" toast.
	 */
	public static void openFile(Context context, String url) throws Exception {

		File file = new File(url);

		Uri uri = Uri.fromFile(file);

		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Pick the intent (mime) type from the file extension in the url,
		// so Android knows what application to use to open the file
		if (url.contains(".doc") || url.contains(".docx")) {
			// Word document
			intent.setDataAndType(uri, "application/msword");
		} else if (url.contains(".pdf")) {
			// PDF file
			intent.setDataAndType(uri, "application/pdf");
		} else if (url.contains(".ppt")
				|| url.contains(".pptx")) {
			// Powerpoint file
			intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
		} else if (url.contains(".xls")
				|| url.contains(".xlsx")) {
			// Excel file
			intent.setDataAndType(uri, "application/vnd.ms-excel");
		} else if (url.contains(".zip")
				|| url.contains(".rar")) {
			// ZIP or RAR archive
			intent.setDataAndType(uri, "application/zip");
		} else if (url.contains(".rtf")) {
			// RTF file
			intent.setDataAndType(uri, "application/rtf");
		} else if (url.contains(".wav")
				|| url.contains(".mp3")) {
			// WAV audio file
			intent.setDataAndType(uri, "audio/x-wav");
		} else if (url.contains(".gif")) {
			// GIF file
			intent.setDataAndType(uri, "image/gif");
		} else if (url.contains(".jpg")
				|| url.contains(".jpeg")
				|| url.contains(".png")) {
			// JPG file
			intent.setDataAndType(uri, "image/jpeg");
		} else if (url.contains(".txt")) {
			// Text file
			intent.setDataAndType(uri, "text/plain");
		} else if (url.contains(".3gp")
				|| url.contains(".mpg")
				|| url.contains(".mpeg")
				|| url.contains(".mpe")
				|| url.contains(".mp4")
				|| url.contains(".avi")) {
			// Video files
			intent.setDataAndType(uri, "video/*");
		}

		// NEW_TASK lets the start work from any Context, including calls made from the
		// download-finished callback.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);

	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View view = convertView;
		LinearLayout parentLayout = new LinearLayout(m_Context);
		parentLayout.setOrientation(LinearLayout.VERTICAL);
		try {
			LayoutInflater inflater = ((Activity) m_Context)
					.getLayoutInflater();

			// The sticky header is hidden while the last row is being bound and shown again for
			// any other row.
			if (position >= getCount() - 1) {
				textViewDateTime.setVisibility(View.GONE);
			} else if (textViewDateTime.getVisibility() == View.GONE) {
				textViewDateTime.setVisibility(View.VISIBLE);
			}

			final AdInfo ad = m_Ads.get(position);

			// Posted so the update runs on the header's UI queue after binding. The text changes
			// only when the row's date differs from what is shown; it reads Today or Yesterday for
			// those days and dd/MM/yyyy otherwise.
			textViewDateTime.post(new Runnable() {

				@Override
				public void run() {

					if (!getFormatDate(ad.mAdDate).equals(
							textViewDateTime.getText())) {
						if (getStringDate(todayDate).equals(
								getFormatDate(ad.mAdDate))) {
							// Once the header says "Today", the outer comparison with the raw date
							// still differs, so this check avoids setting the same text again.
							if (!textViewDateTime.getText().equals("Today")) {
								textViewDateTime.setText("Today");
							}
						} else if (getStringDate(prevDate).equals(
								getFormatDate(ad.mAdDate))) {
							if (!textViewDateTime.getText().equals("Yesterday")) {
								textViewDateTime.setText("Yesterday");
							}
						} else {
							textViewDateTime
									.setText(getFormatDate(ad.mAdDate));
						}
					}
				}
			});

			// An inline header goes above a row whose day differs from the row before it; row 0
			// has no predecessor and is handled below.
			if (position > 0) {
				String presentDate = getFormatDate(m_Ads.get(position)
						.mAdDate);
				String previousDate = getFormatDate(m_Ads.get(position - 1)
						.mAdDate);
				if (!presentDate.equals(previousDate)) {
					View v = inflater.inflate(R.layout.view_ad_date, null);
					TextView textViewDate = (TextView) v
							.findViewById(R.id.textViewDate);
					textViewDate.setText(presentDate);
					parentLayout.addView(v);
				}
			}

			// Row 0 gets a header only when the total count is not a multiple of ROW_COUNT. For
			// example, 25 rows with a ROW_COUNT of 10 leave 5, so the header is shown; 30 rows
			// would show none.
			if ((position == 0) && (m_Ads.size() % GlobalValues.ROW_COUNT != 0)) {
				View v = inflater.inflate(R.layout.view_ad_date, null);
				TextView textViewDate = (TextView) v
						.findViewById(R.id.textViewDate);
				textViewDate.setText(getFormatDate(m_Ads.get(position)
						.mAdDate));
				parentLayout.addView(v);
			}

			if (ad.mContentType.equals("text")
					|| ad.mContentType.equals("welcome_message")) {

				view = inflater.inflate(R.layout.view_ad_item_text_message,
						null);

				TextView textViewMessage = (TextView) view
						.findViewById(R.id.textViewMessage);
				TextView textViewAdDate = (TextView) view
						.findViewById(R.id.textViewAdDate);
				Button buttonAdAccept = (Button) view
						.findViewById(R.id.buttonAdAccept);
				textViewMessage.setMovementMethod(LinkMovementMethod
						.getInstance());

				// Newlines become <br /> before Html.fromHtml, which would otherwise fold them
				// into spaces.
				String message = GlobalValues.unescapeJavaString(ad.mMessage);

				message = message.replaceAll("(\r\n|\n\r|\r|\n)",
						"<br />");
				// Tokens that start with an http, https, ftp or mailto scheme and are bounded by
				// whitespace or the ends of the text are wrapped in anchors. LinkMovementMethod,
				// set above, makes those anchors clickable.
				textViewMessage
						.setText(Html
								.fromHtml(message
										.replaceAll(
												"(\\A|\\s)((http|https|ftp|mailto):\\S+)(\\s|\\z)",
												"$1<a href=\"$2\">$2</a>$4")));

				textViewAdDate.setText(getFormattedTime(ad.mAdTime));
				// In vendor view, an active ad offers "Hide"; an inactive one offers "Show" with a
				// tick and is dimmed.
				if (bIsVendorView && ad.mIsActive.equals("yes")) {
					buttonAdAccept.setText("Hide");
				} else if (bIsVendorView && ad.mIsActive.equals("no")) {
					buttonAdAccept.setText("Show");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_tick, 0);
					// A zero-length AlphaAnimation from 0.5 to 0.5 with fillAfter keeps the views
					// at half opacity.
					AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
					animation.setDuration(0);
					animation.setFillAfter(true);
					textViewMessage.setAnimation(animation);
					textViewAdDate.setAnimation(animation);
				}
				// The position tag is how the shared onAcceptButtonClick knows which row was
				// pressed.
				buttonAdAccept.setTag(position);
				buttonAdAccept.setOnClickListener(onAcceptButtonClick);
				// For non-vendor viewers, non-offer messages get a Report button, which overrides
				// any text set above.
				if (ad.mIsOfferMessage.equals("no") && !bIsVendorView) {
					buttonAdAccept.setText("Report");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_close, 0);
				}
				LinearLayout root = (LinearLayout) view
						.findViewById(R.id.linearLayoutRoot);
				root.setTag(ad);
				// A long press vibrates for 20 ms, highlights the row and copies the unescaped
				// message. It returns false, so the event is not marked as consumed.
				root.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						Vibrator vibrator = (Vibrator) m_Context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(20);
						v.setBackgroundResource(R.drawable.transperent_selector);
						AdInfo info = (AdInfo) v.getTag();
						GlobalValues.copyToClipboard(m_Context, GlobalValues.unescapeJavaString(info.mMessage));
						Toast.makeText(m_Context, "Text Copied",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				});
				// The message text needs its own handler; it reads the ad from root's tag and
				// highlights root rather than itself.
				textViewMessage.setOnLongClickListener(new OnLongClickListener() {
					public boolean onLongClick(View v) {
						Vibrator vibrator = (Vibrator) m_Context
								.getSystemService(Context.VIBRATOR_SERVICE);
						vibrator.vibrate(20);
						root.setBackgroundResource(R.drawable.transperent_selector);
						AdInfo info = (AdInfo) root.getTag();
						GlobalValues.copyToClipboard(m_Context, GlobalValues.unescapeJavaString(info.mMessage));
						Toast.makeText(m_Context, "Text Copied",
								Toast.LENGTH_SHORT).show();
						return false;
					}
				});

				// On finger release the highlight set by the long press is removed. Returning
				// false leaves click and long-click handling in place.
				root.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							v.setBackgroundResource(0);
						}
						return false;
					}
				});

				textViewMessage.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_UP) {
							root.setBackgroundResource(0);

						}
						return false;
					}
				});
			}

			else if (ad.mContentType.equals("file")) {

				view = inflater.inflate(R.layout.view_ad_item_file_message,
						null);

				FrameLayout frameLayout = (FrameLayout) view
						.findViewById(R.id.fragmentlayoutDownload);

				final ImageView imageViewDownload = (ImageView) view
						.findViewById(R.id.imageViewDownloadFile);
				// The image tag doubles as a state flag, "Download File" or "Open File", which the
				// click handler reads. The frame carries the image so the handler can reach it
				// from v.
				imageViewDownload.setTag("Download File");
				frameLayout.setTag(imageViewDownload);
				TextView tViewTitle = (TextView) view
						.findViewById(R.id.textViewTitle);
				// When the message is null or empty, the title falls back to the last path segment
				// of mLogo.
				if (ad.mMessage != null) {
					if (!ad.mMessage.equals("")) {
						tViewTitle.setVisibility(View.VISIBLE);
						tViewTitle.setText(ad.mMessage);
					} else {
						tViewTitle.setVisibility(View.VISIBLE);
						tViewTitle.setText(ad.mLogo.substring(ad.mLogo
								.lastIndexOf("/") + 1));
					}
				} else {
					tViewTitle.setVisibility(View.VISIBLE);
					tViewTitle.setText(ad.mLogo.substring(ad.mLogo
							.lastIndexOf("/") + 1));
				}

				TextView textViewAdDate = (TextView) view
						.findViewById(R.id.textViewPictureAdDate);
				TextView textViewFileType = (TextView) view
						.findViewById(R.id.textViewType);
				if (ad.mLogo != null) {
					// Takes the text after the last dot, in upper case: a URL ending "report.pdf"
					// shows "PDF File". With no dot, lastIndexOf gives -1 and the whole string is
					// used.
					textViewFileType.setText(ad.mLogo.substring(ad.mLogo
							.lastIndexOf(".") + 1).toUpperCase() + " File");
				}

				// Local copy path in the Downloads folder under external storage, named by the
				// URL's last segment. OnProgress rebuilds the same folder path from
				// FileInfo.FileName when it opens a finished file.
				final String filePath = Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ "Contraa"
						+ File.separator
						+ "Downloads"
						+ File.separator
						+ ad.mLogo.substring(ad.mLogo.lastIndexOf("/") + 1);

				File file = new File(filePath);
				// If the file already exists, the row starts in open mode.
				if (file.isFile() && file.exists()) {
					imageViewDownload
							.setImageResource(R.drawable.ic_action_attachment);
					imageViewDownload.setTag("Open File");
				}

				ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progressBarFile);
				ImageView imageViewDownloadClose = (ImageView) view
						.findViewById(R.id.cancelDownload);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.linearLayoutProgress);

				// Because each getView call makes new views, progress visibility, value and the
				// cancel listener are copied from the previous row built for this URL. This must
				// happen before the put below, which replaces that entry with the new views so
				// later callbacks update what is on screen.
				if (progressList.get(ad.mLogo) != null) {
					layout.setVisibility(progressList.get(ad.mLogo).mLinearLayout.getVisibility());
					progressBar.setProgress(progressList.get(ad.mLogo).mProgressBar.getProgress());
					if(progressList.get(ad.mLogo).mOnClickListener!=null)
					{
						imageViewDownloadClose.setOnClickListener(progressList.get(ad.mLogo).mOnClickListener);
					}
				}
				
				DataTransferProgress progress = new DataTransferProgress();
				progress.mProgressBar = progressBar;
				progress.mLinearLayout = layout;
				progressList.put(ad.mLogo, progress);

				Button buttonAdAccept = (Button) view
						.findViewById(R.id.buttonPictureAdAccept);
				textViewAdDate.setText(getFormattedTime(ad.mAdTime));
				if (bIsVendorView && ad.mIsActive.equals("yes")) {
					buttonAdAccept.setText("Hide");
				} else if (bIsVendorView && ad.mIsActive.equals("no")) {
					buttonAdAccept.setText("Show");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_tick, 0);
					AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
					animation.setDuration(0);
					animation.setFillAfter(true);
					textViewAdDate.setAnimation(animation);
					imageViewDownload.setAnimation(animation);
					tViewTitle.setAnimation(animation);
				}
				buttonAdAccept.setTag(position);
				buttonAdAccept.setOnClickListener(onAcceptButtonClick);
				if (ad.mIsOfferMessage.equals("no") && !bIsVendorView) {
					buttonAdAccept.setText("Report");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_close, 0);
				}

				// The tap either opens the local file or starts a download, depending on the image
				// tag.
				frameLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final ImageView imageViewDownload = (ImageView) v
								.getTag();

						if (imageViewDownload.getTag().toString()
								.equals("Open File")) {

							try {
								openFile(m_Context, filePath);
							} catch (Exception e) {
								Toast.makeText(m_Context,
										"This file type is not supported",
										Toast.LENGTH_LONG).show();
								e.printStackTrace();
							}
						} else {

							String strFileName = ad.mLogo.substring(ad.mLogo
									.lastIndexOf("/") + 1);

							// The notification is keyed by mLogo, and OnProgress updates and
							// finishes it by FileInfo.FilePath.
							NotificationProgressBar.showProgress(
									TransferingType.Download, ad.mLogo,
									m_Context, "Downloading ...",
									"Downloading in progress ...");

							// Reads the entry put in progressList for this URL by the latest
							// getView, so the progress shows on the row currently built for it.
							ProgressBar progressbar = progressList.get(ad.mLogo).mProgressBar;
							progressList.get(ad.mLogo).mLinearLayout.setVisibility(View.VISIBLE);
							progressbar.setMax(100);
							progressbar.setProgress(0);
							// Marks this as a file download so OnProgress opens the file when the
							// transfer finishes.
							fileDownload = true;
							final FileTransferAgent agent = new FileTransferAgent(
									m_Context, event,
									FileTransferDirection.Download, ad.mLogo,
									strFileName);
							agent.setDownloadType(m_Context
									.getString(R.string.file));
							agent.doTransfer();
							// Switches to open mode as soon as the transfer starts, not when it
							// finishes.
							imageViewDownload
									.setImageResource(R.drawable.ic_action_attachment);
							imageViewDownload.setTag("Open File");
							
							// Stored in progressList so a rebuilt row can reattach it. It cancels
							// the transfer and puts the row back into download mode.
							progressList.get(ad.mLogo).mOnClickListener = new OnClickListener() {

								public void onClick(View arg0) {
									agent.cancelDownload();
									imageViewDownload
											.setImageResource(R.drawable.ic_action_new_attachment);
									imageViewDownload.setTag("Download File");

								}
							};
							imageViewDownloadClose.setOnClickListener(progressList.get(ad.mLogo).mOnClickListener);
						}
					}
				});

			}

			else if (ad.mContentType.equals("image")) {
				view = inflater.inflate(R.layout.view_ad_item_picture_message,
						null);

				ImageView imgLogo = (ImageView) view
						.findViewById(R.id.imageViewLogoPictureMessage);
				TextView tViewMessage = (TextView) view
						.findViewById(R.id.textViewComment);
				ViewGroup.LayoutParams params = imgLogo.getLayoutParams();
				ViewGroup.LayoutParams tviewParams = tViewMessage
						.getLayoutParams();
				// Image size is set in dp and multiplied by density for each screen class; at
				// density 2.0 "small" gives 560 by 500 px. Any other SCREEN_SIZE value leaves the
				// layout size unchanged.
				if (GlobalValues.SCREEN_SIZE.equals("small")) {
					params.width = (int) (GlobalValues.getDensity((Activity) m_Context) * 280.0f);
					params.height = (int) (GlobalValues.getDensity((Activity) m_Context) * 250.0f);
					imgLogo.setLayoutParams(params);
				} else if (GlobalValues.SCREEN_SIZE.equals("medium")) {
					params.width = (int) (GlobalValues.getDensity((Activity) m_Context) * 380.0f);
					params.height = (int) (GlobalValues.getDensity((Activity) m_Context) * 350.0f);
					imgLogo.setLayoutParams(params);
				} else if (GlobalValues.SCREEN_SIZE.equals("large")) {
					params.width = (int) (GlobalValues.getDensity((Activity) m_Context) * 480.0f);
					params.height = (int) (GlobalValues.getDensity((Activity) m_Context) * 450.0f);
					imgLogo.setLayoutParams(params);
				}
				// The caption is given the image's width so it lines up under the picture.
				tviewParams.width = imgLogo.getLayoutParams().width;
				tViewMessage.setLayoutParams(tviewParams);

				if (ad.mMessage != null && !ad.mMessage.equals("")) {
					tViewMessage.setVisibility(View.VISIBLE);
					tViewMessage.setMovementMethod(LinkMovementMethod
							.getInstance());
					// Writes the converted text back into the AdInfo, so the stored message keeps
					// the <br /> tags after this call.
					ad.mMessage = ad.mMessage.replaceAll("(\r\n|\n\r|\r|\n)",
							"<br />");
					tViewMessage
							.setText(Html
									.fromHtml(ad.mMessage
											.replaceAll(
													"(\\A|\\s)((http|https|ftp|mailto):\\S+)(\\s|\\z)",
													"$1<a href=\"$2\">$2</a>$4")));
					if (bIsVendorView && ad.mIsActive.equals("no")) {
						AlphaAnimation animation = new AlphaAnimation(0.5f,
								0.5f);
						animation.setDuration(0);
						animation.setFillAfter(true);
						tViewMessage.setAnimation(animation);
					}
				}

				TextView textViewAdDate = (TextView) view
						.findViewById(R.id.textViewPictureAdDate);
				Button buttonAdAccept = (Button) view
						.findViewById(R.id.buttonPictureAdAccept);

				imgLogo.setTag(ad.mLogo);

				// The thumbnail URL inserts "_thumb" before the extension: "a.png" becomes
				// "a_thumb.png". With no dot, substring throws, and getView's catch drops the row.
				String thumbNailImage = ad.mLogo.substring(0,
						ad.mLogo.lastIndexOf("."));
				thumbNailImage += "_thumb." + ad.mLogo.substring(
						ad.mLogo.lastIndexOf(".") + 1);

				mImageLoader.DisplayImage(thumbNailImage, imgLogo);
				textViewAdDate.setText(getFormattedTime(ad.mAdTime));
				if (bIsVendorView && ad.mIsActive.equals("yes")) {
					buttonAdAccept.setText("Hide");
				} else if (bIsVendorView && ad.mIsActive.equals("no")) {
					buttonAdAccept.setText("Show");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_tick, 0);
					AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
					animation.setDuration(0);
					animation.setFillAfter(true);
					textViewAdDate.setAnimation(animation);
					imgLogo.setAnimation(animation);
				}

				buttonAdAccept.setTag(position);
				buttonAdAccept.setOnClickListener(onAcceptButtonClick);
				if (ad.mIsOfferMessage.equals("no") && !bIsVendorView) {
					buttonAdAccept.setText("Report");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_close, 0);
				}

				imgLogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Intent intent = new Intent(m_Context,
								ActivityShowImage.class);
						// The image URL is handed over through a static field before the activity
						// starts. Clearing IS_AUDIO_PLAYING makes any running audio progress loop
						// stop its player.
						ActivityShowImage.mImageUrl = v.getTag().toString();
						GlobalValues.IS_AUDIO_PLAYING = false;
						m_Context.startActivity(intent);
					}
				});
			}

			else if (ad.mContentType.equals("video")) {
				view = inflater
						.inflate(R.layout.view_ad_item_video_message, null);

				ImageView imgLogo = (ImageView) view
						.findViewById(R.id.imageViewLogoPictureMessage);
				TextView textViewAdDate = (TextView) view
						.findViewById(R.id.textViewPictureAdDate);
				Button buttonAdAccept = (Button) view
						.findViewById(R.id.buttonPictureAdAccept);
								ProgressBar progressBar = (ProgressBar) view
						.findViewById(R.id.progressBarVideo);
				ImageView imageViewCancelDownload = (ImageView) view
						.findViewById(R.id.cancelDownload);
				LinearLayout layout = (LinearLayout) view
						.findViewById(R.id.linearLayoutProgress);

				if (progressList.get(ad.mLogo) != null) {
					layout.setVisibility(progressList.get(ad.mLogo).mLinearLayout.getVisibility());
					progressBar.setProgress(progressList.get(ad.mLogo).mProgressBar.getProgress());
					if(progressList.get(ad.mLogo).mOnClickListener!=null)
					{
						imageViewCancelDownload.setOnClickListener(progressList.get(ad.mLogo).mOnClickListener);
					}
				}
				
				DataTransferProgress progress = new DataTransferProgress();
				progress.mProgressBar = progressBar;
				progress.mLinearLayout = layout;
				progressList.put(ad.mLogo, progress);

				// The video thumbnail is the same URL with its extension replaced by ".jpg".
				String thumbNailUrl = ad.mLogo.substring(0,
						ad.mLogo.lastIndexOf("."))
						+ ".jpg";

				mImageLoader.DisplayImage(thumbNailUrl, imgLogo);

				// The ad is tagged on the image so the Play handler can read mLogo from the
				// clicked view.
				imgLogo.setTag(ad);
				imgLogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						GlobalValues.IS_AUDIO_PLAYING = false;
						// A dialog offers Play (local copy first, then stream) or Download.
						AlertDialog.Builder builder = new AlertDialog.Builder(
								m_Context);
						builder.setPositiveButton("Play",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										AdInfo info = (AdInfo) ((ImageView) v)
												.getTag();
										// The file name is the text after the last '/' and then
										// after the last '='; a segment like "name=clip.mp4" gives
										// "clip.mp4".
										String strFileName = ad.mLogo
												.substring(ad.mLogo
														.lastIndexOf("/") + 1);
										strFileName = strFileName
												.substring(strFileName
														.lastIndexOf('=') + 1);

										String filePath = Environment
												.getExternalStorageDirectory()
												+ File.separator
												+ "Contraa"
												+ File.separator
												+ "Contraa Videos"
												+ File.separator + strFileName;

										File file = new File(filePath);
										// A downloaded copy in the videos folder is played when
										// present; otherwise the remote URL is passed to a video
										// player.
										if (file.isFile() && file.exists()) {
											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.fromFile(file));
											intent.setDataAndType(
													Uri.fromFile(file),
													"video/*");
											m_Context.startActivity(intent);
										} else {
											Intent intent = new Intent(
													android.content.Intent.ACTION_VIEW,
													Uri.parse(info.mLogo));
											intent.setDataAndType(
													Uri.parse(info.mLogo),
													"video/*");
											m_Context.startActivity(intent);
										}
									}
								});

						builder.setNegativeButton("Download",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										String strFileName = ad.mLogo
												.substring(ad.mLogo
														.lastIndexOf("/") + 1);
										strFileName = strFileName
												.substring(strFileName
														.lastIndexOf('=') + 1);

										NotificationProgressBar.showProgress(
												TransferingType.Download,
												ad.mLogo, m_Context,
												"Downloading ...",
												"Downloading in progress ...");

										// Video downloads do not set fileDownload, so OnProgress
										// does not open them automatically when they finish.
										ProgressBar progressbar = progressList.get(ad.mLogo).mProgressBar;
										progressList.get(ad.mLogo).mLinearLayout.setVisibility(View.VISIBLE);
										progressbar.setMax(100);
										progressbar.setProgress(0);

										final FileTransferAgent agent = new FileTransferAgent(
												m_Context, event,
												FileTransferDirection.Download,
												ad.mLogo, strFileName);
										// FOLDER_NAME is static on FileTransferAgent and set
										// before doTransfer, so this value also applies to any
										// transfer made afterwards.
										FileTransferAgent.FOLDER_NAME = "Contraa Videos";
										agent.setDownloadType(m_Context
												.getString(R.string.video));
										agent.doTransfer();

										// Unlike the file row's cancel action, this one only
										// cancels the transfer and leaves the icon alone.
										progressList.get(ad.mLogo).mOnClickListener = new OnClickListener() {

											@Override
											public void onClick(View v) {
												agent.cancelDownload();

											}
										};
										imageViewCancelDownload.setOnClickListener(progressList.get(ad.mLogo).mOnClickListener);
									}
								});

						builder.setTitle("Choose option");
						builder.setMessage("Please choose an option..");
						AlertDialog dialog = builder.create();
						dialog.show();
					}
				});

				textViewAdDate.setText(getFormattedTime(ad.mAdTime));
				if (bIsVendorView && ad.mIsActive.equals("yes")) {
					buttonAdAccept.setText("Hide");
				} else if (bIsVendorView && ad.mIsActive.equals("no")) {
					buttonAdAccept.setText("Show");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_tick, 0);
					AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
					animation.setDuration(0);
					animation.setFillAfter(true);
					textViewAdDate.setAnimation(animation);
					imgLogo.setAnimation(animation);
				}
				buttonAdAccept.setTag(position);
				buttonAdAccept.setOnClickListener(onAcceptButtonClick);
				if (ad.mIsOfferMessage.equals("no") && !bIsVendorView) {
					buttonAdAccept.setText("Report");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_close, 0);
				}

			}

			else if (ad.mContentType.equals("audio")) {
				view = inflater
						.inflate(R.layout.view_ad_item_audio_message, null);

				// With no audio holders registered, no player can be playing, so the shared flag
				// is reset.
				if (viewList != null && viewList.size() <= 0) {
					GlobalValues.IS_AUDIO_PLAYING = false;
				}

				// Players outlive row views: a holder found for this ad keeps its player and is
				// pointed at the newly inflated button.
				ViewHolder holder = viewList.get(ad.mAdId);
				MediaPlayer player1;

				ImageView imgLogo = (ImageView) view
						.findViewById(R.id.imageplaypause);
				// The play/pause button's tag stores the drawable id currently shown, and the
				// click handler reads it as play state.
				imgLogo.setTag(R.drawable.play);
				if (holder != null) {
					player1 = holder.player;
					holder.imageView = imgLogo;
				} else {
					player1 = null;
				}
				final SeekBar progressbar = (SeekBar) view
						.findViewById(R.id.progressaudio);
				TextView textViewAdDate = (TextView) view
						.findViewById(R.id.textViewAudioAdDate);
				Button buttonAdAccept = (Button) view
						.findViewById(R.id.buttonAudioAdAccept);
				textViewAdDate.setText(getFormattedTime(ad.mAdTime));
				if (bIsVendorView && ad.mIsActive.equals("yes")) {
					buttonAdAccept.setText("Hide");
				} else if (bIsVendorView && ad.mIsActive.equals("no")) {
					buttonAdAccept.setText("Show");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_tick, 0);
					AlphaAnimation animation = new AlphaAnimation(0.5f, 0.5f);
					animation.setDuration(0);
					animation.setFillAfter(true);
					textViewAdDate.setAnimation(animation);
					progressbar.setAnimation(animation);
					imgLogo.setAnimation(animation);
				}
				buttonAdAccept.setTag(position);
				buttonAdAccept.setOnClickListener(onAcceptButtonClick);
				if (ad.mIsOfferMessage.equals("no") && !bIsVendorView) {
					buttonAdAccept.setText("Report");
					buttonAdAccept.setCompoundDrawablesWithIntrinsicBounds(0,
							0, R.drawable.ic_close, 0);
				}

				// Restores the button icon and seek position from a player that already exists. A
				// position at or past the duration is shown as 0.
				if (player1 != null) {
					if (player1.isPlaying()) {
						imgLogo.setImageResource(R.drawable.pause);
						imgLogo.setTag(R.drawable.pause);
					} else {
						imgLogo.setImageResource(R.drawable.play);
						imgLogo.setTag(R.drawable.play);
					}
					final int total = player1.getDuration();
					int currentPosition = player1.getCurrentPosition();
					progressbar.setMax(total);
					if (total <= currentPosition) {
						progressbar.setProgress(0);
					} else {
						progressbar.setProgress(currentPosition);
					}

				} else {
					// A new player is registered unprepared; it is only prepared on the first play
					// tap.
					player1 = new MediaPlayer();
					ViewHolder viewHolder = new ViewHolder();
					viewHolder.imageView = imgLogo;
					viewHolder.isErrorOccured = false;
					viewHolder.isPrepared = false;
					viewHolder.player = player1;
					viewList.put(ad.mAdId, viewHolder);
				}
				final MediaPlayer player = player1;
				// Background loop that reads the position once a second until it reaches the
				// duration, and stops the player if IS_AUDIO_PLAYING has been cleared. Afterwards,
				// on the UI thread, it marks the holder prepared, rewinds, pauses and resets the
				// button to play.
				final Runnable runnable = new Runnable() {
					@Override
					public void run() {
						int currentPosition = 0;
						if (player != null) {
							currentPosition = player.getCurrentPosition();
						}

						int total = player.getDuration();
						while (player != null
								&& currentPosition < total) {
							try {
								Thread.sleep(1000);
								currentPosition = player
										.getCurrentPosition();
							} catch (InterruptedException ie) {
								return;
							} catch (Exception e) {
								return;
							}

							progressbar.setProgress(currentPosition);
							if (!GlobalValues.IS_AUDIO_PLAYING) {
								player.stop();
							}

						}
						((Activity) m_Context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								String key = getKeyByValue(player);
								if (key != null) {
									ViewHolder holder = viewList.get(key);
									if (holder != null) {
										holder.isPrepared = true;
										holder.isErrorOccured = false;
										holder.imageView.setImageResource(R.drawable.play);
										holder.imageView.setTag(R.drawable.play);
										progressbar.setProgress(0);
										holder.player.seekTo(0);
										holder.player.pause();

									}
								}

							}
						});

					}
				};

				// A player that is already playing when its row is rebuilt gets a new progress
				// loop bound to this row's seek bar.
				if (player != null && player.isPlaying()) {

					new Thread(runnable).start();

				}
				final ProgressBar audioProgress = (ProgressBar) view
						.findViewById(R.id.layout_progressbar);

				// Runs off the UI thread and spins until the holder reports isPrepared. Both
				// onPrepared and onError set isPrepared to true, so the loop ends on success or
				// failure. If the player is never registered in viewList, key stays null and the
				// loop never ends.
				final Runnable onClickRunnable = new Runnable() {

					@Override
					public void run() {
						boolean bPrepared = false;
						((Activity) m_Context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								audioProgress.setVisibility(View.VISIBLE);
								progressbar.setVisibility(View.GONE);

							}
						});

						String key = getKeyByValue(player);
						// wait until the player is prepared or has failed
						do {
							if (key != null) {
								ViewHolder holder = viewList.get(key);
								if (holder != null) {
									bPrepared = holder.isPrepared;
								}
							}
						} while (!bPrepared);
						((Activity) m_Context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								audioProgress.setVisibility(View.GONE);
								progressbar.setVisibility(View.VISIBLE);
							}
						});
						// After the wait, a failed preparation is reset on the UI thread with
						// isPrepared cleared, so the next tap prepares again. Otherwise playback
						// starts and a progress loop begins.
						ViewHolder holder = viewList.get(key);
						if (!holder.isErrorOccured) {
							player.start();
							Thread thread = new Thread(runnable);
							thread.start();
							progressbar.setProgress(0);
							// The seek bar range is set to the duration in milliseconds, so seek
							// positions map straight to player positions.
							progressbar.setMax(player.getDuration());
						} else {
							((Activity) m_Context).runOnUiThread(new Runnable() {

								@Override
								public void run() {
									imgLogo.setImageResource(R.drawable.play);
									imgLogo.setTag(R.drawable.play);
									progressbar.setProgress(0);
									player.seekTo(0);
									player.stop();
									String key = getKeyByValue(player);
									if (key != null) {
										ViewHolder holder = viewList.get(key);
										holder.isPrepared = false;
									}
								}
							});
						}
					}
				};
				imgLogo.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Any state other than pause means a play request: every other playing
						// holder is paused first, so only one ad plays at a time.
						if (!((ImageView) v).getTag().equals(R.drawable.pause)) {
							String key;
							for (Map.Entry<String, ViewHolder> entry : viewList
									.entrySet()) {
								ViewHolder holder = entry.getValue();
								if (!holder.player.equals(player)
										&& holder.player.isPlaying()) {
									holder.imageView
											.setImageResource(R.drawable.play);
									holder.imageView.setTag(R.drawable.play);
									holder.player.pause();
								}
							}
							// A player that is still running despite the play icon is paused
							// instead of restarted.
							if (player.isPlaying()) {
								player.pause();
								((ImageView) v)
										.setImageResource(R.drawable.play);
								((ImageView) v).setTag(R.drawable.play);
							} else {

								key = getKeyByValue(player);
								if (key != null) {
									ViewHolder holder = viewList.get(key);
									if (holder != null) {

										// Prepares the player only if it was never prepared or the
										// last attempt failed; a prepared player is reused as it
										// is.
										if (!holder.isPrepared) {
											prepareMediaPlayer(player,
													ad.mLogo);
										} else if (holder.isErrorOccured) {
											prepareMediaPlayer(player,
													ad.mLogo);
										}
									}
								}
								// Set before the waiting thread starts so the progress loop does
								// not stop the player. The pause icon appears right away, while
								// preparation is still under way.
								GlobalValues.IS_AUDIO_PLAYING = true;
								Thread th = new Thread(onClickRunnable);
								th.start();
								((ImageView) v).setImageResource(R.drawable.pause);
								((ImageView) v).setTag(R.drawable.pause);

							}

						} else {
							String key = getKeyByValue(player);
							if (key != null) {
								ViewHolder holder = viewList.get(key);
								if (holder != null) {
									// A pause tap is ignored while preparation is still running,
									// so the waiting thread can finish.
									if (!holder.isPrepared) {
										return;
									}
								}
							}
							((ImageView) v).setImageResource(R.drawable.play);
							((ImageView) v).setTag(R.drawable.play);
							audioProgress.setVisibility(View.GONE);
							progressbar.setVisibility(View.VISIBLE);
							player.pause();
						}

					}
				});

				progressbar
						.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
							// Seeks only when the user releases the thumb, not on each progress
							// change.
							public void onStopTrackingTouch(SeekBar seekBar) {
								player.seekTo(seekBar.getProgress());

							}

							public void onStartTrackingTouch(SeekBar seekBar) {
							}

							public void onProgressChanged(SeekBar seekBar,
									int progress, boolean fromUser) {
							}
						});

			}

			// The message row goes below any date headers added above.
			parentLayout.addView(view);

			view.setTag(ad);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return parentLayout;
	}

	/**
	 * Resets the player to idle, sets the URL and starts asynchronous preparation. Clearing both
	 * flags makes the waiting thread in getView spin until a callback sets isPrepared. Exceptions
	 * are printed and leave the flags as they were.
	 */
	private void prepareMediaPlayer(MediaPlayer mediaPlayer, String url) {
		// Setting the Stream type and the path of the mp3 to play
		try {
			mediaPlayer.reset();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);

			// started Preparing the Player asynchronously
			mediaPlayer.prepareAsync();
			String key = getKeyByValue(mediaPlayer);
			if (key != null) {
				ViewHolder holder = viewList.get(key);
				if (holder != null) {
					holder.isPrepared = false;
					holder.isErrorOccured = false;
				}
			}

			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {

							String key = getKeyByValue(mp);
							if (key != null) {
								ViewHolder holder = viewList.get(key);
								if (holder != null) {
									// Success marks the holder prepared with no error, which
									// releases the waiting thread so it can start playback.
									holder.isPrepared = true;
									holder.isErrorOccured = false;
								}
							}

						}
					});
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							String key = getKeyByValue(mp);
							if (key != null) {
								ViewHolder holder = viewList.get(key);
								if (holder != null) {
									// Failure also sets isPrepared so the waiting loop ends, with
									// isErrorOccured telling it not to start. Returning true marks
									// the error as handled, so the completion listener is not
									// called.
									holder.isPrepared = true;
									holder.isErrorOccured = true;
								}
							}
							return true;
						}
					});

			mediaPlayer
					.setOnCompletionListener(new OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							// Seeking to the duration makes getCurrentPosition reach the total,
							// which ends the progress loop's while condition.
							mp.seekTo(mp.getDuration());
						}
					});

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Scans viewList and returns the first ad id whose holder's player equals the given value, or
	 * null if there is none; each call costs one pass over all holders.
	 */
	private <T, E> String getKeyByValue(E value) {
		String key;
		for (Map.Entry<String, ViewHolder> entry : viewList.entrySet()) {

			ViewHolder holder = entry.getValue();
			if (value.equals(holder.player)) {
				key = entry.getKey();
				return key;
			}

		}
		return null;
	}

	/**
	 * Per-ad audio state. isPrepared is true after preparation succeeds or fails; isErrorOccured
	 * tells the two apart.
	 */
	class ViewHolder {
		MediaPlayer player;
		ImageView imageView;
		boolean isPrepared;
		boolean isErrorOccured;
	}

	@Override
	public void OnProgress(FileInfo file, int progress, Boolean bIsfinished) {

		if (bIsfinished) {

			NotificationProgressBar.finishProgress(file.FilePath);
			DataTransferProgress dataTransfer = progressList.get(file.FilePath);
			if (dataTransfer != null) {
				dataTransfer.mProgressBar.setProgress(0);
				dataTransfer.mLinearLayout.setVisibility(View.GONE);
			}
			// fileDownload is one shared flag, so the first transfer to finish while it is set
			// clears it and opens its own FileName from the Downloads folder.
			if (fileDownload) {
				fileDownload = false;
				try {
					String filePath = Environment
							.getExternalStorageDirectory()
							+ File.separator
							+ "Contraa"
							+ File.separator
							+ "Downloads"
							+ File.separator
							+ file.FileName;
					openFile(m_Context, filePath);
				} catch (Exception e) {
					Toast.makeText(m_Context,
							"This file type is not supported",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}

			// Only transfers whose MimeType matches the video string are added to the gallery,
			// using the agent's LocalPath.
			if (file.MimeType != null
					&& file.MimeType.equalsIgnoreCase(m_Context
							.getString(R.string.video))) {
				GlobalValues.refreshGallery(m_Context, new File(file.LocalPath),
						file.LocalPath);
			}
			Toast.makeText(m_Context, "Downloaded successfully!",
					Toast.LENGTH_SHORT).show();
		} else {
			NotificationProgressBar.setProgress(file.FilePath, progress);
			DataTransferProgress dataTransfer = progressList.get(file.FilePath);
			if (dataTransfer != null) {
				dataTransfer.mLinearLayout.setVisibility(View.VISIBLE);
				dataTransfer.mProgressBar.setProgress(progress);
			}

		}

	}

	@Override
	public void OnError(FileInfo file, Exception ex) {

		if (file != null) {
			if (progressList.get(file.FilePath) != null) {
				progressList.get(file.FilePath).mLinearLayout.setVisibility(View.GONE);
				progressList.get(file.FilePath).mProgressBar.setProgress(0);
			}
			Toast.makeText(m_Context, ex.getMessage(), Toast.LENGTH_SHORT).show();
			NotificationProgressBar.finishProgress(file.FilePath);
		}

	}

	/**
	 * Holds the progress views of the latest row built for a URL, and the cancel listener, so both
	 * survive row rebuilds.
	 */
	class DataTransferProgress {
		LinearLayout mLinearLayout;
		ProgressBar mProgressBar;
		OnClickListener mOnClickListener;

	}

}
