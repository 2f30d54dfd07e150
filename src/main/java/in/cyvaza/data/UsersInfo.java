/*
 * Holds one user's profile as public strings and builds display text from it: a full name and a
 * comma-joined location. Equality uses only the user id and the active flag, compared with
 * TextUtils.equals so that null fields are handled.
 */
package in.cyvaza.data;

public class UsersInfo
{
	public String mUserId;
	public String mUserType;	
	public String mUserPassword;
	public String mFirstName;
	public String mLastName;
	public String mCaption;
	public String mCity;
	public String mState;
	public String mCountry;
	public String mLogo;
	public String mPhoneNumber;
	public String mEmailId;
	public String mPrivacy;
	public String mRegistrationMode;
	public String mLogoTimeStamp;
	public String mCategoryId;
	public String mIsActive;
	public String mSubscriptionCode;
	public String mNotificationCount;
	public String mDaysPassed;
	public String mAllowedDays;
	
	public String getPersonName()
	{
		// A null mLastName leaves just mFirstName, while a null mFirstName with a last name gives
		// text that starts with null.
		String result = mFirstName;
		
		if(mLastName != null)
		{
			result += " ";
			result += mLastName;
		}			
		
		return result;
	}
	
	public String getLocation()
	{
		// Null or empty parts are skipped. For example, an empty city, state Goa and country India
		// give "Goa, India", and all three missing give the fallback text.
		String result = "";
		
		if(mCity != null && !mCity.equalsIgnoreCase(""))
			result = mCity;		
		
		// A separator goes in only after an earlier part.
		if(mState != null && !mState.equalsIgnoreCase(""))
		{
			if(!result.equals(""))
				result += ", ";
			result += mState;			
		}
		
		
		if(mCountry != null && !mCountry.equalsIgnoreCase(""))
		{
			if(!result.equals(""))
				result += ", ";
			result += mCountry;			
		}
		
		if(result.equalsIgnoreCase(""))
			result = "Location unavailable";
		
		return result;				
	}
	
	@Override
	public boolean equals(Object obj)
	{
		boolean result = false;
		
		// The same reference is equal at once, and a null or other-typed argument fails the
		// instanceof test.
		if(obj == this)
			return true;
		if(!(obj instanceof UsersInfo))
			return result;
		
		try
		{
			UsersInfo usersInfo = (UsersInfo) obj;
			
			// TextUtils.equals counts two nulls as equal, so two users whose ids and active flags
			// are all null compare equal.
			if(android.text.TextUtils.equals(mUserId, usersInfo.mUserId) && android.text.TextUtils.equals(mIsActive, usersInfo.mIsActive))
				result = true;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;		
	}
}
