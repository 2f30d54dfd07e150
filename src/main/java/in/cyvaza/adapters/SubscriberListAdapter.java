/*
 * Adapter for a checkable contact list that can be narrowed by a search. It keeps two lists:
 * mAllSubscribers gathers every batch, while mSubscribers is what is shown and can be swapped for
 * a filtered subset through setShortlistedContacts. Checked flags live in checkedStates, indexed
 * by position in the full list, which getPosition finds by matching user id. A checkbox therefore
 * keeps its state when the shown list changes. getView sets each checkbox from that flag and tags
 * it with the full-list position, and getCheckedContacts walks the full list to collect the
 * checked users.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SubscriberListAdapter extends BaseAdapter {
	private final Context mContext;
	/**
	 * The shown list; it starts as a private list and may later be the caller's list object from
	 * setShortlistedContacts.
	 */
	private ArrayList<UsersInfo> mSubscribers;
	/**
	 * Every contact ever added, in arrival order; positions in this list index checkedStates.
	 */
	private final ArrayList<UsersInfo> mAllSubscribers;
	private ImageLoader mImageLoader;

	private final OnCheckedChangeListener mOnCheckedChange;
	/**
	 * One checked flag per full-list position.
	 */
	ArrayList<Boolean> checkedStates;

	public SubscriberListAdapter(Context context,
			OnCheckedChangeListener onCheckedChange) {
		mContext = context;
		mSubscribers = new ArrayList<UsersInfo>();
		mAllSubscribers = new ArrayList<UsersInfo>();
		mImageLoader = GlobalValues.IMAGE_LOADER;
		this.mOnCheckedChange = onCheckedChange;
		checkedStates = new ArrayList<Boolean>();
	}

	public int getCount() {
		return mSubscribers.size();
	}

	public Object getItem(int arg0) {
		return mSubscribers.get(arg0);
	}

	/**
	 * Both lists grow by the batch. The false array is sized to the full list after adding, so
	 * checkedStates grows by that total on each call: batches of 3 and then 2 give 3 and then 8
	 * entries. Flags already stored for earlier positions keep their values.
	 */
	public void UpdateContacts(ArrayList<UsersInfo> infoCollection) {
		mSubscribers.addAll(infoCollection);
		mAllSubscribers.addAll(infoCollection);
		Boolean[] uncheckedStates = new Boolean[mAllSubscribers.size()];
		Arrays.fill(uncheckedStates, Boolean.valueOf(false));
		checkedStates.addAll(Arrays.asList(uncheckedStates));
	}

	public ArrayList<UsersInfo> getAllContacts() {
		// Returns the live internal list, not a copy.
		return mAllSubscribers;
	}

	/**
	 * Replaces only the shown list, and tells the list to redraw; the full list and the checked
	 * states stay as they were.
	 */
	public void setShortlistedContacts(ArrayList<UsersInfo> contacts) {
		mSubscribers = contacts;
		notifyDataSetChanged();

	}

	/**
	 * Reads checkedStates by full-list position, as getView and setCheckedState store them, so
	 * contacts checked before a search still count.
	 */
	public ArrayList<UsersInfo> getCheckedContacts() {
		ArrayList<UsersInfo> collection = new ArrayList<UsersInfo>();
		for (int iRowIndex = 0; iRowIndex < mAllSubscribers.size(); iRowIndex++) {
			// Skips positions that have no flag yet.
			if (checkedStates.size() > iRowIndex) {
				if (checkedStates.get(iRowIndex).booleanValue()) {
					collection.add(mAllSubscribers.get(iRowIndex));
				}
			}
		}
		return collection;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	Map<Integer, View> map = new HashMap<Integer, View>();

	/**
	 * The position is a full-list index, the value getView stores in each checkbox tag. Positions
	 * at or beyond checkedStates' size are ignored.
	 */
	public void setCheckedState(Integer position, boolean checkedState) {
		if (position < checkedStates.size())
			checkedStates.set(position, Boolean.valueOf(checkedState));
	}

	public boolean getCheckedState(int position) {
		// Positions without a stored flag report unchecked.
		if (position < checkedStates.size()) {
			return checkedStates.get(position).booleanValue();
		}
		else
			return false;
	}

	private void setChecked() {
		for (int iRowIndex = 0; iRowIndex < getCount(); iRowIndex++) {
			View rowLayout = getView(iRowIndex, null,
					null);
			CheckBox view = (CheckBox) rowLayout
					.findViewById(R.id.checkBoxSelectContact);
			if (view != null) {
				int position = (Integer) view.getTag();
				if (view.isChecked() != checkedStates.get(position).booleanValue()) {
					view.setChecked(checkedStates.get(position).booleanValue());
				}
			}
		}
		notifyDataSetChanged(); 
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View customView = convertView;
		try {
			// The context must be an Activity. A fresh view is inflated on every call, and any
			// exception is printed before the partly built view is returned.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			customView = inflater.inflate(R.layout.view_contacts, null);
			LinearLayout layout = (LinearLayout) customView
					.findViewById(R.id.linearLayoutContact);

			ImageView imgLogo = (ImageView) customView
					.findViewById(R.id.imageViewUserLogo);
			TextView tViewVendorName = (TextView) customView
					.findViewById(R.id.textViewUserName);
			TextView tViewCaption = (TextView) customView
					.findViewById(R.id.textViewNumberOfVisit);
			CheckBox checkBoxContact = (CheckBox) customView
					.findViewById(R.id.checkBoxSelectContact);
			// The position argument counts rows in the shown list, which may be a filtered subset.
			final UsersInfo user = mSubscribers.get(position);
			// Checked states are indexed by the user's position in the full list
			int userPos = getPosition(user.mUserId);
			// The tag holds the full-list index, which is the form setCheckedState expects.
			checkBoxContact.setTag(Integer.valueOf(userPos));

			ColorGenerator generator = ColorGenerator.MATERIAL;
			TextDrawable drawable = TextDrawable.builder().beginConfig()
					.textColor(Color.WHITE).toUpperCase()
					.width(GlobalValues.getPixelFromDp(60, mContext))
					.height(GlobalValues.getPixelFromDp(60, mContext))
					.endConfig()
					.buildRect(TextUtils.isEmpty(user.mFirstName) ? "" : user.mFirstName.substring(0, 1),
							generator.getRandomColor());
			imgLogo.setImageDrawable(drawable);
			mImageLoader.DisplayImage(user.mLogo, imgLogo);
			tViewVendorName.setText(user.getPersonName());
			// A null or non-numeric count throws and leaves the row partly filled. "0" gives "No
			// posts viewed", "1" gives "1 post viewed", and "5" gives "5 posts viewed"; negative
			// values also use the plural text.
			int count = Integer.parseInt(user.mNotificationCount);
			switch (count) {
			case 0:
				tViewCaption.setText("No posts viewed");
				break;
			case 1:
				tViewCaption
						.setText(user.mNotificationCount + " post viewed");
				break;
			default:
				tViewCaption.setText(user.mNotificationCount + " posts viewed");
				break;
			}
			customView.setTag(user);

			// A stored flag decides the checkbox state. Without one, the checkbox's current state
			// is appended as a new flag. Because UpdateContacts pads checkedStates, that branch
			// runs only when userPos lies beyond it, for example when getPosition matched no id.
			if (checkedStates.size() > userPos) {
				checkBoxContact.setChecked(checkedStates.get(userPos)
						.booleanValue());
			} else {
				map.put(userPos, checkBoxContact);
				if (checkedStates.size() <= userPos)
					checkedStates.add(Boolean.valueOf(checkBoxContact
							.isChecked()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return customView;
	}

	/**
	 * Matches user ids case-insensitively and returns the first match's full-list index. If
	 * nothing matches, it returns the full list size.
	 */
	private int getPosition(String strUserId) {
		int position = 0;
		for (UsersInfo user : mAllSubscribers) {
			if (user.mUserId.equalsIgnoreCase(strUserId))
				break;
			position++;
		}
		return position;
	}
}
