/*
 * Holds one ad's fields as public strings, and treats two ads as equal when their ad id and active
 * flag both match.
 */
package in.cyvaza.data;

public class AdInfo
{
	public String mAdId;
	public String mContentType;
	public String mTitle;
	public String mAdDate;
	public String mAdTime;
	public String mIsActive;
	public String mLogo;
	public String mMessage;
	public String mLogoTocken;
	public String mViewed;
	public String mViewedDate;
	public String mViewedTime;
	public String mIsOfferMessage;
	public String mViewCount;
	
		
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		
		if(obj == null)
			return result;
		
		// If the argument is not an AdInfo, or mAdId or mIsActive is null, an exception is thrown
		// here, printed, and the result stays false.
		try
		{
			AdInfo other = (AdInfo) obj;
			
			if(mAdId.equals(other.mAdId) && mIsActive.equals(other.mIsActive))
				result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;		
	}
}
