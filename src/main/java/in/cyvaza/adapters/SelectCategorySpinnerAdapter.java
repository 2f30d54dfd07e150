/*
 * Spinner adapter that lists category names from the given CategoryInfo list. It inflates a fresh
 * row per position and tags it with its CategoryInfo, so the chosen category can be read back from
 * the view. getSearchItemPosition turns a category id into a position, for example to preselect an
 * entry.
 */
package in.cyvaza.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import in.cyvaza.contraa.R;
import in.cyvaza.data.CategoryInfo;

import java.util.ArrayList;

public class SelectCategorySpinnerAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<CategoryInfo> mList;

	public SelectCategorySpinnerAdapter(Context context,
			ArrayList<CategoryInfo> mCatList) {
		this.mContext = context;
		mList = mCatList;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Linear, case-sensitive match on mCatId that returns the first hit. It returns 0 when nothing
	 * matches, which looks the same as a match at position 0.
	 */
	public int getSearchItemPosition(String strKey) {
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).mCatId.equals(strKey))
				return i;
		}

		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View customView = convertView;

		try {
			// The context must be an Activity; any failure is printed and convertView is returned.
			LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
			customView = inflater.inflate(
					R.layout.view_select_cat_spinner_item, null);
			TextView tView = (TextView) customView
					.findViewById(R.id.textViewSelectcatItem);
			tView.setText(mList.get(position).mCategoryName);
			customView.setTag(mList.get(position));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return customView;
	}

}
