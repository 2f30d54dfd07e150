/*
 * Builds user-account server calls, such as login checks, sign-up, profile edits and vendor lists,
 * from the status string in mStatus. GetMethodName picks the remote method and GetParams builds
 * the form fields for that same status, and WebClient sends the two together. Several statuses
 * share one remote method and are told apart on the server by the "status" field, which every
 * branch with parameters includes. mStatus must be non-null before either method runs.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqUsersDbManager extends ComReqBase
{
	public String mStatus ;
	public String mUserId ;
	
	public String mFirstName ;
	public String mLastName ;
	public String mCaption ;
	public String mLogo ;
	public String mCity ;
	public String mState ;
	public String mCountry ;
	public String mIsActive ;
	public String mSubscriptionCode ;
	public String mPrivacy ;
	
	public String mEmailId ;
	public String mUserPassword ;
	/**
	 * Holds more than one kind of value: it is sent as "UserType" when adding a user and as
	 * "selectedcatid" for the vendor-list statuses.
	 */
	public String mUserType ;  //  selected Cat
	
	public String mPhoneNumber ;
	public String mAndroidGCMId ;
	
	public String mStartIndex ;
	/**
	 * Sent under the key "Logo_Tocken" by the add and update branches.
	 */
	public String mLogoTimeStamp ;
	/**
	 * Sent as "usercategory" when adding a user and as "catid" for the account-type and category
	 * changes.
	 */
	public String mUserCategory ;
	public String mSearchString ;
	
	@Override
	public String GetMethodName() 
	{
		// Four statuses share the "VerifyUser" method and the same email, password and status
		// fields.
		if(mStatus.equals("select") || mStatus.equals("VerifyEmail") || mStatus.equals("EditProfile") || mStatus.equals("selectAllowedDays")) 
			return "VerifyUser" ;
		else if(mStatus.equals("AddUser"))
			return "AddUser" ;
		else if(mStatus.equals("AddUserFromSocialMedia"))
			return "AddUserFromSocialMedia" ;
		else if(mStatus.equals("GetSubscribedVendors"))
			return "GetSubscribedVendors" ;
		else if(mStatus.equals("GetAllVendors"))
			return "GetSubscribedVendors" ;
		else if(mStatus.equals("selectLimited"))
			return "GetLimitedVendors" ;
		else if(mStatus.equals("UpdateUser"))
			return "UpdateUser" ;
		else if(mStatus.equals("DeleteAccount"))
			return "DeleteAccount" ;
		else if(mStatus.equals("ChangePassword"))
			return "ChangePassword" ;
		else if(mStatus.equals("ChangeAccountType") || mStatus.equals("ChangeCategory"))
			return "ChangeAccountType" ;
		else if(mStatus.equals("ChangePrivacy"))
			return "ChangePrivacy" ;
		else if(mStatus.equals("GetSubscriptionCode"))
			return "GetSubscriptionCode" ;
		else if(mStatus.equals("ChangeSubscriptionCode"))
			return "ChangeSubscriptionCode" ;
		else if(mStatus.equals("register_android_gcm_id"))
			return "RegisterAndroidGCMId" ;
		else
			return "VerifyUser" ;
	}
	
	@Override
	public ArrayList<ComParam> GetParams() 
	{
		// A new list on every call; WebClient appends its own entries to it.
		ArrayList<ComParam> params = new ArrayList<ComParam>() ;
		
		if(mStatus.equals("select") || mStatus.equals("VerifyEmail") || mStatus.equals("EditProfile") || mStatus.equals("selectAllowedDays"))
		{
			params.add(new ComParam("email", mEmailId)) ;
			params.add(new ComParam("password", mUserPassword)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("AddUser") || mStatus.equals("AddUserFromSocialMedia"))
		{
			params.add(new ComParam("FirstName", mFirstName)) ;
			params.add(new ComParam("LastName", mLastName)) ;
			params.add(new ComParam("Email", mEmailId)) ;
			params.add(new ComParam("Password", mUserPassword)) ;
			params.add(new ComParam("Caption", mCaption)) ;
			params.add(new ComParam("Logo", mLogo)) ;
			params.add(new ComParam("Logo_Tocken", mLogoTimeStamp)) ;
			
			params.add(new ComParam("UserType", mUserType)) ;
			params.add(new ComParam("status", mStatus)) ;
			
			params.add(new ComParam("usercategory", mUserCategory)) ;
			params.add(new ComParam("phonenumber", mPhoneNumber)) ;
			
			params.add(new ComParam("city", mCity)) ;
			params.add(new ComParam("state", mState)) ;
			params.add(new ComParam("country", mCountry)) ;
			
			params.add(new ComParam("isactive", mIsActive)) ;
			
			params.add(new ComParam("subscriptioncode", mSubscriptionCode)) ;
			params.add(new ComParam("privacy", mPrivacy)) ;
		}
		else if(mStatus.equals("GetSubscribedVendors") || mStatus.equals("GetAllVendors"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			// The selected category id comes from mUserType here, not from mUserCategory.
			params.add(new ComParam("selectedcatid", mUserType)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("selectLimited"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("selectedcatid", mUserType)) ;
			// "selectLimited" adds paging and a search string on top of the vendor-list fields.
			params.add(new ComParam("startindex", mStartIndex)) ;
			params.add(new ComParam("status", mStatus)) ;
			params.add(new ComParam("searchstring", mSearchString)) ;
		}
		else if(mStatus.equals("UpdateUser"))
		{
			// The profile update sends no email, password, logo, privacy or subscription code, so
			// those values cannot change through this status.
			params.add(new ComParam("userid", mUserId)) ;
			
			params.add(new ComParam("FirstName", mFirstName)) ;
			params.add(new ComParam("LastName", mLastName)) ;
			params.add(new ComParam("Caption", mCaption)) ;
			params.add(new ComParam("phonenumber", mPhoneNumber)) ;
			
			params.add(new ComParam("Logo_Tocken", mLogoTimeStamp)) ;
			params.add(new ComParam("city", mCity)) ;
			params.add(new ComParam("state", mState)) ;
			params.add(new ComParam("country", mCountry)) ;
			
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("DeleteAccount"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("ChangePassword"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			// The new password is read from the same mUserPassword field that login and sign-up
			// use.
			params.add(new ComParam("newpassword", mUserPassword)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("ChangeAccountType") || mStatus.equals("ChangeCategory"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("phonenumber", mPhoneNumber)) ;
			params.add(new ComParam("catid", mUserCategory)) ;
			
			params.add(new ComParam("subscriptioncode", mSubscriptionCode)) ;
			
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("ChangePrivacy"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("privacy", mPrivacy)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("GetSubscriptionCode"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("subscriptioncode", mSubscriptionCode)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("ChangeSubscriptionCode"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("subscriptioncode", mSubscriptionCode)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("register_android_gcm_id"))
		{
			// Registration is keyed by email address rather than user id.
			params.add(new ComParam("emailid", mEmailId)) ;
			params.add(new ComParam("android_gcm_id", mAndroidGCMId)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		
		// Empty when mStatus matches none of the branches, even though GetMethodName still returns
		// "VerifyUser" in that case.
		return params;
	}
	
	
	/**
	 * Plain accessors for mStatus, which stays a public field as well.
	 */
	public String getStatus() {
		return mStatus;
	}

	public void setStatus(String mStatus) {
		this.mStatus = mStatus;
	}
	
	@Override
	public ComRespBase GetRespType() 
	{
		// The response type that matches user-account requests.
		return new RespUsersDbManager(); 
	}

	
}
