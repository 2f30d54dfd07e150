/*
 * Holds one category's fields as public strings.
 */
package in.cyvaza.data;

public class CategoryInfo
{
	public String mCatId;
	public String mCategoryName;
	public String mLogo;
	public String mLogoTocken;
	public String mNotificationCount;
	
	@Override
	public String toString()
	{
		// Joins the five fields with no separator, and each null field appears as the text null.
		String value = "";
				
		value += mCatId;
		value += mCategoryName;
		value += mLogo;
		value += mLogoTocken;
		value += mNotificationCount;
		
		return value;
	}
}
