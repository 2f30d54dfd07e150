/*
 * Builds a scrolling grid of category cards from m_Categories and keeps static handles to the
 * cards so badges can be added or hidden from outside the fragment. onCreateView and
 * onConfigurationChanged both inflate the layout and pass it to SetCategories. SetCategories
 * splits the list into horizontal rows and calls setCategory for each card. setCategory sizes the
 * icon for the screen size, attaches the click listener and the CategoryInfo as the tag, and
 * records the card in categoryViews. setBadgeView and hideBadgeView look cards up in that map by
 * category id. The static fields outlive any single view, so the map and scroll position persist
 * across rebuilds.
 */
package in.cyvaza.contraa;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import in.cyvaza.communication.DataFrom;
import in.cyvaza.data.CategoryInfo;
import in.cyvaza.utils.BadgeView;
import in.cyvaza.utils.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class FragmentUserView extends Fragment {
	
	/**
	 * Scroll container of the latest built layout; setCategory's posted runnable scrolls it back
	 * to SCROLL_POSITION.
	 */
	public static ScrollView ROOT_SCROLL;
	
	public static int SCROLL_POSITION=0;
	/**
	 * Card selector views keyed by category id; shared by every instance and never cleared, so a
	 * rebuilt card replaces the entry for the same id.
	 */
	public static HashMap<Integer, View> categoryViews = new HashMap<Integer, View>();
	public static DataFrom mDataFrom;
	/**
	 * Read only when the view is built, so it must be assigned before onCreateView; later changes
	 * show after the next rebuild.
	 */
	public ArrayList<CategoryInfo> m_Categories;
	public View.OnClickListener onCategoryItemClick;    	
	/**
	 * Static so the static badge methods can build a BadgeView without a fragment instance.
	 */
	static Context m_context;	
	ImageLoader mImageLoader;
	LayoutInflater mInflator;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 
		View view;
		
		view = inflater.inflate(R.layout.layout_user_view, container, false);
		
		if(view != null)
		{		
			m_context = getActivity();
			mImageLoader = GlobalValues.IMAGE_LOADER;
			mInflator = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// SetCategories can return null, in which case onCreateView returns no view.
			view = SetCategories(view);		
		}		
		return view;
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) 
	{
        super.onConfigurationChanged(newConfig);
        try
        {
	       View view;
	       // A fresh layout is inflated and rebuilt so the cards per row are recomputed for the
	       // new screen width.
	       view = getActivity().getLayoutInflater().inflate(R.layout.layout_user_view, null);	      
	       
	       m_context = getActivity();
		   mImageLoader = GlobalValues.IMAGE_LOADER;		
		   mInflator = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	       SetCategories(view);
	              
	       ViewGroup viewGroup=(ViewGroup) getView();
	       // The fragment's root is kept and only its children are swapped for the rebuilt layout.
	       viewGroup.removeAllViews();
	       viewGroup.addView(view);        	
 	   }
       catch(Exception e)
       {
    	   Log.i("Error", e.getMessage());
       }       
	}
	
	/**
	 * Returns v filled with card rows, v unchanged when the list is empty, or null when
	 * m_Categories is null or any step throws.
	 */
	private View SetCategories(View v)
	{
		try
		{
			if (m_Categories != null)
			{
				if (m_Categories.size() > 0)
				{					
					LinearLayout layoutCategoryList = (LinearLayout)v.findViewById(R.id.layoutCatList); 
					ROOT_SCROLL=  (ScrollView) v.findViewById(R.id.rootScrollView);
					
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
					
					int iCount=0; 
					// Card size stays 205 unless SCREEN_SIZE is medium (155) or small (105);
					// iCount is then the number of cards per row.
					int cardSize = 205;
					if (GlobalValues.SCREEN_SIZE.equalsIgnoreCase("large"))
					{
						cardSize = 205;
					}
					else if (GlobalValues.SCREEN_SIZE.equalsIgnoreCase("medium"))
					{
						cardSize = 155;
					}
					else if (GlobalValues.SCREEN_SIZE.equalsIgnoreCase("small"))
					{
						cardSize = 105;
					}
				
					iCount = GlobalValues.getRowCount(getActivity(), cardSize);
					int width = GlobalValues.getCardWidth(getActivity(), iCount);	
					
					LinearLayout layout = new LinearLayout(m_context);
					layout.setOrientation(LinearLayout.VERTICAL);
					
					// iCol advances once per category placed in the inner loop
					for(int iCol = 0; iCol < m_Categories.size(); )
					{
						LinearLayout layoutHor = new LinearLayout(m_context);
						layoutHor.setOrientation(LinearLayout.HORIZONTAL);
						layout.setLayoutParams(param);
						// iCol keeps counting across rows, so every category is placed exactly
						// once.
						for(int iRow = 0; iRow < iCount; iRow++, iCol++)
						{
							if(iCol < m_Categories.size())
							{
					            View view = setCategory(m_Categories.get(iCol), width,ROOT_SCROLL);
					            view.setLayoutParams(param);
					            layoutHor.addView(view);														
							}
							else
							{	
								// fill the rest of the last row with empty cells
								int i = m_Categories.size()%iCount;
								// Example: 7 categories with 3 per row: the third row holds item
								// 6, then 7 % 3 = 1 and 2 empty cells are added, keeping its cells
								// the same width as full rows. The break skips the iCol increment,
								// so iCol is 7 and the outer loop ends.
								int iRowCount = iCount - i;
								for(int ic  = 0 ; ic < iRowCount ; ic++)
								{
									TextView textView = new TextView(m_context);
							        textView.setLayoutParams(param);
							        layoutHor.addView(textView);	
								}
								break;
							}
						}						
						layout.addView(layoutHor);										
					}					
					layoutCategoryList.removeAllViews();
					layoutCategoryList.addView(layout);				
				}
			}
			else
			{
				v = null;
			}
		}
		
		catch(Exception e)
		{
			Log.i("Error", e.getMessage());	
			v= null;
		}
		
		return v;
	}

	
	/**
	 * Builds one card whose icon height is the card width minus a density-scaled margin of 50, 37
	 * or 26 by screen size. Medium and small screens also shrink the name text.
	 */
	private View setCategory(CategoryInfo categoryInfo, int width, final ScrollView scrollView) 
	{	
		View v = mInflator.inflate(R.layout.view_category_item, null);		
		try
		{	
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				v.setBackgroundResource(R.drawable.list_ripple_selector);
			
			RelativeLayout selector = (RelativeLayout)v.findViewById(R.id.relativeLayoutSelector);
			final ImageView imageViewCategoryIcon = (ImageView)v.findViewById(R.id.catImageView);
			mImageLoader.DisplayImage(categoryInfo.mLogo, imageViewCategoryIcon);
			TextView tViewCategoryName = (TextView)v.findViewById(R.id.textViewCatName);
	
			if (GlobalValues.SCREEN_SIZE.equals("large"))
			{
				// Example: with width 300 and density 1.5, the icon height is 300 - 75 = 225.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width-(int) (50 * GlobalValues.getDensity(getActivity())));
				layoutParams.gravity = Gravity.CENTER;
				imageViewCategoryIcon.setLayoutParams(layoutParams);
			}		
			
			else if (GlobalValues.SCREEN_SIZE.equals("medium"))
			{
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, width-(int) (37 * GlobalValues.getDensity(getActivity())));
				layoutParams.gravity = Gravity.CENTER;
				imageViewCategoryIcon.setLayoutParams(layoutParams);
				tViewCategoryName.setTextSize(16f);
			}
			
			else if (GlobalValues.SCREEN_SIZE.equals("small"))
			{				
				float decreaseHeight = 26 * GlobalValues.getDensity(getActivity());
				int height = width - (int) decreaseHeight;
				
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
				layoutParams.gravity = Gravity.CENTER;
				imageViewCategoryIcon.setLayoutParams(layoutParams);
				tViewCategoryName.setTextSize(13f);
			}
				
			tViewCategoryName.setText(categoryInfo.mCategoryName);
			selector.setOnClickListener(onCategoryItemClick);
			// Click handlers read the CategoryInfo back from this tag.
			selector.setTag(categoryInfo);

			/* set category id and badge*/

			categoryViews.put(Integer.valueOf(categoryInfo.mCatId), selector);			
			setBadgeView(categoryInfo);

			if(GlobalValues.SELECTED_CATEGORY != null )
			{
				if(GlobalValues.SELECTED_CATEGORY.mCategoryName.equalsIgnoreCase(categoryInfo.mCategoryName) )
				{
					(new Handler()).post(new Runnable() 
					{	
						public void run() 
						{
							scrollView.scrollTo(0,SCROLL_POSITION);		
						}
					});
				}
			}
		}
		catch(NumberFormatException e)
		{
			Log.i("Error", e.getMessage());
		}
		return v;
	}

	public static void setBadgeView(CategoryInfo categoryInfo)
	{
		View selector = categoryViews.get(Integer.valueOf(categoryInfo.mCatId));

		// isBadgeNeedToShow returns true in every case, so the badge depends only on a registered
		// card and a count above zero.
		if (isBadgeNeedToShow() && selector != null && Integer.parseInt(categoryInfo.mNotificationCount) > 0)
		{
			BadgeView badgeView = new BadgeView(m_context, selector);			
			badgeView.setBadgeMargin(5);
			badgeView.setBackgroundResource(R.drawable.badge);

			// set position
			badgeView.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
			badgeView.setText(categoryInfo.mNotificationCount);
			badgeView.setGravity(Gravity.CENTER);							
			badgeView.show();	
			
			// Stored on the card so hideBadgeView can find this badge.
			selector.setTag(R.id.badge, badgeView);
		}
	}

	static boolean isBadgeNeedToShow()
	{	
		if (mDataFrom == null || mDataFrom == DataFrom.local)
		{
		}
		return true;
	}

	public static void hideBadgeView(CategoryInfo categoryInfo)
	{
		if (categoryInfo != null)
		{		
			try 
			{
				// The count is reset before hiding, so a later setBadgeView for this category
				// shows no badge.
				categoryInfo.mNotificationCount ="0";
				View selector = categoryViews.get(Integer.valueOf(categoryInfo.mCatId));
				if (selector != null)
				{
					BadgeView badgeView = (BadgeView)selector.getTag(R.id.badge);
					if (badgeView != null && badgeView.isShown())
					{
						badgeView.hide();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
