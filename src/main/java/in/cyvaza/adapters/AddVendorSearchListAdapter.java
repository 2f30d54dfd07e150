/*
 * Feeds a ListView with users found by a search, built from numbered batches that are merged into
 * the list the caller passed in. Callers empty it with clear or clearDatas, then hand batches to
 * UpdateVendorList, which rebuilds that same list object from every stored batch in ascending key
 * order. getView switches on bIsNoData. In that mode each row is a single centered text, usually
 * the "No Result Found!" placeholder. Otherwise each row is an inflated layout with a letter tile,
 * a remote logo, the name, the caption, and tappable email and phone fields. Vendor view mode
 * hides the contact fields and shows a remove button wired to the caller's listener.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.textdrawable.TextDrawable;
import in.cyvaza.textdrawable.util.ColorGenerator;
import in.cyvaza.utils.ImageLoader;
import in.cyvaza.utils.MessageBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddVendorSearchListAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list object; clear, clearDatas and UpdateVendorList rewrite it in
	 * place rather than replacing it.
	 */
	private final ArrayList<UsersInfo> mList;
	private final Context m_Context;
	ImageLoader mLoader;
	/**
	 * Batches keyed by the index given to UpdateVendorList; mList is always rebuilt from these in
	 * ascending key order.
	 */
	Map<Integer, ArrayList<UsersInfo>> mCollectionList;
	View.OnClickListener onRemoveClickListener;
	/**
	 * True while mList holds only a placeholder or nothing at all; getView then draws a plain text
	 * row instead of the vendor layout.
	 */
	boolean bIsNoData;
	/**
	 * When true, rows hide the email/phone container and show a remove button that calls
	 * onRemoveClickListener.
	 */
	boolean bIsVendorView;

	// Constructor
	public AddVendorSearchListAdapter(Context context,
			ArrayList<UsersInfo> searchList, boolean bIsVendorView,
			View.OnClickListener onRemoveClick) {
		mCollectionList = new HashMap<Integer, ArrayList<UsersInfo>>();
		this.m_Context = context;
		mList = searchList;
		mLoader = GlobalValues.IMAGE_LOADER;
		this.onRemoveClickListener = onRemoveClick;
		this.bIsVendorView = bIsVendorView;
		bIsNoData = false;
	}

	public int getCount() {
		// Counts the placeholder too, so an empty search still shows one row.
		return mList.size();
	}

	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Leaves exactly one row: a placeholder whose first name carries the message, which getView
	 * shows through getPersonName.
	 */
	public void clearDatas() {
		mList.clear();
		mCollectionList.clear();
		bIsNoData = true;
		UsersInfo info = new UsersInfo();
		info.mFirstName = "No Result Found!";
		mList.add(info);
	}
	
	/**
	 * Unlike clearDatas, no placeholder is added, so the list shows zero rows; the next non-empty
	 * batch still wipes everything because bIsNoData is true.
	 */
	public void clear() {
		mList.clear();
		mCollectionList.clear();
		bIsNoData = true;
	}

	/**
	 * A non-empty batch replaces any stored batch with the same index; an empty batch appends a
	 * placeholder row only while no batch is stored.
	 */
	public void UpdateVendorList(Integer index, ArrayList<UsersInfo> infoCollection) {
		if (infoCollection.size() > 0) {
			// Drops a placeholder row before real batches are merged.
			if(bIsNoData)
			{
				mList.clear();
				mCollectionList.clear();
			}
			
			bIsNoData = false;
			mCollectionList.put(index, infoCollection);
			// Rebuilt from scratch on every call. If batches are stored under 2 and then 0, mList
			// becomes batch 0 followed by batch 2. Putting index 2 again replaces that batch
			// rather than duplicating it.
			mList.clear();
			List<Integer> keys = new ArrayList<Integer>(mCollectionList.keySet());
			Collections.sort(keys);
			for (Integer key : keys) {
				mList.addAll(mCollectionList.get(key));
			}
		} else if (mCollectionList.isEmpty()) {
			bIsNoData = true;
			UsersInfo info = new UsersInfo();
			info.mFirstName = "No Result Found!";
			mList.add(info);
		}
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View customView = convertView;
		// Any exception is logged and whatever customView holds at that point is returned;
		// convertView is never reused, so each row is built fresh.
		try {
			// In no-data mode every position is drawn as a plain TextView showing that entry's
			// getPersonName.
			if(bIsNoData){
				TextView tView= new TextView(m_Context);
				tView.setTextSize(20);
				tView.setGravity(Gravity.CENTER_HORIZONTAL);
				UsersInfo info = mList.get(position);
				tView.setText(info.getPersonName());
				customView = tView;
			}
			else
			{
				// The context must be an Activity; otherwise the cast throws and the catch below
				// returns convertView.
				LayoutInflater inflater = ((Activity) m_Context).getLayoutInflater();
				customView = inflater.inflate(R.layout.view_material_vendor_list, null);
				
				final UsersInfo info = mList.get(position);
				ImageView imgLogo = (ImageView) customView.findViewById(R.id.imageViewLogo);
				ColorGenerator generator = ColorGenerator.MATERIAL;
				// Builds a 60dp square tile showing the upper-cased first letter of the first name
				// on a random material color, or a blank tile for an empty name. The image loader
				// is then pointed at the same view.
				TextDrawable drawable = TextDrawable.builder().beginConfig()
				        .textColor(Color.WHITE)
						.toUpperCase().width(GlobalValues.getPixelFromDp(60, m_Context)).height(GlobalValues.getPixelFromDp(60, m_Context))
						.endConfig().buildRect(TextUtils.isEmpty(info.mFirstName) ? "" : info.mFirstName.substring(0, 1), generator.getRandomColor());
				imgLogo.setImageDrawable(drawable);
				mLoader.DisplayImage(info.mLogo, imgLogo);
				TextView tViewName = (TextView) customView.findViewById(R.id.textViewVendorName);
				TextView tViewCaption = (TextView) customView.findViewById(R.id.textViewCaption);
				LinearLayout layoutContactContainer = (LinearLayout) customView.findViewById(R.id.layoutContactDetailsContainer);
				TextView tViewEmail = (TextView) customView.findViewById(R.id.textViewEmailId);
				TextView tViewPhone = (TextView) customView.findViewById(R.id.textViewPhoneNumber);
				if (bIsVendorView) {
					layoutContactContainer.setVisibility(View.GONE);
					ImageView imageButtonremove = (ImageView) customView.findViewById(R.id.imageButtonRemove);
					imageButtonremove.setVisibility(View.VISIBLE);
					imageButtonremove.setOnClickListener(onRemoveClickListener);

				}
				tViewName.setText(info.getPersonName());
				// The caption is hidden when null or empty; setText still runs afterwards either
				// way.
				if (info.mCaption == null) {
					tViewCaption.setVisibility(View.GONE);
				} else {
					if (info.mCaption.equals(""))
						tViewCaption.setVisibility(View.GONE);
				}
				tViewCaption.setText(info.mCaption);
				tViewEmail.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {

							// A null or empty address shows a toast. Otherwise a mailto chooser
							// opens with the subject "Verification".
							if (info.mEmailId != null) {
								if (!info.mEmailId.equalsIgnoreCase("")) {
									Intent emailIntent = new Intent(
											Intent.ACTION_SENDTO, Uri.fromParts(
													"mailto", info.mEmailId,
													null));
									if (emailIntent != null) {
										emailIntent.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Verification");
										m_Context
												.startActivity(Intent
														.createChooser(
																emailIntent,
																"Send email..."));
									}
								} else
									Toast.makeText(m_Context,
											"No E-Mail Address found..",
											Toast.LENGTH_SHORT).show();
							}
							else {
								Toast.makeText(m_Context,
										"No E-Mail Address found..",
										Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				tViewPhone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {

							// Dialing is offered only when the SIM is ready; otherwise an
							// information box appears. ACTION_DIAL opens the dialer with the
							// trimmed number filled in and does not place the call.
							if (isTelephonyEnabled()) {
								Intent callIntent = new Intent(
										Intent.ACTION_DIAL);
								if (callIntent != null) {

									if (info.mPhoneNumber != null) {
										if (!info.mPhoneNumber
												.equalsIgnoreCase("")) {
											callIntent.setData(Uri
													.parse("tel:"
															+ info.mPhoneNumber
																	.trim()));
											callIntent
													.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											m_Context.startActivity(callIntent);
										} else
											Toast.makeText(m_Context,
													"No mobile number found..",
													Toast.LENGTH_SHORT).show();
									} else
										Toast.makeText(m_Context,
												"No mobile number found..",
												Toast.LENGTH_SHORT).show();
								}
							} else
								MessageBox.Show(m_Context, "Information",
										"No SIM Call functionality");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// The row carries its UsersInfo, so code holding the view can recover the item.
				customView.setTag(info);
			}
		}
		catch (Exception e1) {
			Log.e("Error", e1.getMessage());
		}
		
		return customView;
	}

	/**
	 * Returns true only when a TelephonyManager is available and the SIM state is READY. Absent,
	 * locked or unknown SIM states give false.
	 */
	private boolean isTelephonyEnabled() {
		TelephonyManager tm = (TelephonyManager) m_Context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (tm.getSimState() == TelephonyManager.SIM_STATE_READY)
				return true;
		}
		return false;
	}
}
