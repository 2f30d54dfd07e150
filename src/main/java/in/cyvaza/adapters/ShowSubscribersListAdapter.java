/*
 * Adapter for a subscriber list that merges numbered batches into the caller's list, the same way
 * the vendor search adapter does. It adds a footer: getCount reports one more than the list size,
 * and getView draws the last position as a tell-a-friend layout. Each other row is either a
 * placeholder text or an inflated subscriber row. All buttons on a subscriber row share
 * onRemoveClickListener. Active subscribers get a remove button, and the rest get accept and
 * decline buttons tagged with their UsersInfo. removeItem deletes a row by list position and
 * triggers a redraw.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.textdrawable.TextDrawable;
import in.cyvaza.textdrawable.util.ColorGenerator;
import in.cyvaza.utils.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowSubscribersListAdapter extends BaseAdapter {
	private final ArrayList<UsersInfo> mList;
	private final Context m_Context;
	ImageLoader mLoader;
	/**
	 * Batches keyed by UpdateVendorList's index; mList is rebuilt from them in ascending key
	 * order.
	 */
	Map<Integer, ArrayList<UsersInfo>> mCollectionList;
	View.OnClickListener onRemoveClickListener;
	boolean bIsNoData;
	boolean bIsVendorView;

	public ShowSubscribersListAdapter(Context context,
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
		// The +1 is the footer row, so an empty list still shows one row, the footer.
		return mList.size() + 1;
	}

	public Object getItem(int arg0) {
		// Valid only below mList.size(); the footer position has no backing item.
		return mList.get(arg0);
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public void clearDatas() {
		mList.clear();
		mCollectionList.clear();
		bIsNoData = true;
		UsersInfo info = new UsersInfo();
		info.mFirstName = "No Result Found!";
		mList.add(info);
	}

	/**
	 * Afterwards only the footer row remains visible.
	 */
	public void clear() {
		mList.clear();
		mCollectionList.clear();
		bIsNoData = true;
	}

	/**
	 * Same batching as the vendor search adapter: non-empty batches are merged in key order, and
	 * an empty one appends a placeholder while none is stored.
	 */
	public void UpdateVendorList(Integer index,
			ArrayList<UsersInfo> infoCollection) {
		// A non-empty batch replaces any stored batch with the same index, and the whole list is
		// rebuilt in key order. For example, indices 3 and 1 give batch 1 followed by batch 3.
		if (infoCollection.size() > 0) {
			if (bIsNoData) {
				mList.clear();
				mCollectionList.clear();
			}

			bIsNoData = false;
			mCollectionList.put(index, infoCollection);
			mList.clear();
			List<Integer> keys = new ArrayList<Integer>(
					mCollectionList.keySet());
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

	public void removeItem(int position) {
		// Out-of-range positions are ignored, and a redraw happens only when a row is actually
		// removed.
		if (mList.size() > position) {
			mList.remove(position);
			notifyDataSetChanged();
		}
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View customView = convertView;
		// Exceptions are swallowed silently; whatever customView holds at that moment is returned.
		try {
			// The last row is always the "tell a friend" footer
			if (position == getCount() - 1) {
				LayoutInflater inflater = ((Activity) m_Context)
						.getLayoutInflater();
				customView = inflater.inflate(R.layout.view_tell_a_friend, null);
			} else if (bIsNoData) {
				TextView tView = new TextView(m_Context);
				tView.setTextSize(18);
				tView.setPadding(0, 10, 0, 10);
				tView.setGravity(Gravity.CENTER_HORIZONTAL);
				UsersInfo info = mList.get(position);
				tView.setText(info.getPersonName());
				customView = tView;
			} else {
				LayoutInflater inflater = ((Activity) m_Context)
						.getLayoutInflater();
				customView = inflater.inflate(
						R.layout.view_subscriber_request, null);
				final UsersInfo info = mList.get(position);
				ImageView imgLogo = (ImageView) customView
						.findViewById(R.id.imageViewLogo);

				ColorGenerator generator = ColorGenerator.MATERIAL;
				TextDrawable drawable = TextDrawable.builder().beginConfig()
						.textColor(Color.WHITE).toUpperCase()
						.width(GlobalValues.getPixelFromDp(60, m_Context))
						.height(GlobalValues.getPixelFromDp(60, m_Context))
						.endConfig()
						.buildRect(TextUtils.isEmpty(info.mFirstName) ? "" : info.mFirstName.substring(0, 1),
								generator.getRandomColor());
				imgLogo.setImageDrawable(drawable);
				mLoader.DisplayImage(info.mLogo, imgLogo);

				TextView tViewName = (TextView) customView
						.findViewById(R.id.textViewSubscriberName);
				TextView tViewEmail = (TextView) customView
						.findViewById(R.id.textViewEmail);

				LinearLayout layoutRoot = (LinearLayout) customView
						.findViewById(R.id.layoutRoot);

				ImageButton imageButtonremove = (ImageButton) customView
						.findViewById(R.id.imageButtonRemove);
				// The remove button carries no tag of its own; the row's list position is stored
				// on layoutRoot instead.
				imageButtonremove.setOnClickListener(onRemoveClickListener);
				layoutRoot.setTag(Integer.valueOf(position));

				Button buttonAccept = (Button) customView
						.findViewById(R.id.buttonAccept);
				Button buttonDescline = (Button) customView
						.findViewById(R.id.buttonDescline);

				// Only the exact string "yes" counts as active; null or any other value leaves
				// accept and decline showing. For inactive rows the remove button keeps its
				// visibility from the layout.
				if ("yes".equals(info.mIsActive)) {
					imageButtonremove.setVisibility(View.VISIBLE);
					buttonAccept.setVisibility(View.GONE);
					buttonDescline.setVisibility(View.GONE);
				} else {
					// Accept, decline and remove all share one listener, so it has to tell them
					// apart by the clicked view. Accept and decline carry the UsersInfo as their
					// tag.
					buttonAccept.setOnClickListener(onRemoveClickListener);
					buttonDescline.setOnClickListener(onRemoveClickListener);
					buttonAccept.setTag(info);
					buttonDescline.setTag(info);
				}

				tViewName.setText(info.getPersonName());
				tViewEmail.setText(info.mEmailId);
				customView.setTag(info);
			}
		} catch (Exception e) {

		}
		return customView;
	}  
}
