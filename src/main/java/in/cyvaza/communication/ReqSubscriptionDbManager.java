/*
 * Builds subscription-related server calls from one status string held in mStatus. GetMethodName
 * maps that status to a remote method name, and GetParams builds the matching key/value list;
 * WebClient posts both together. The two methods branch on the same status values, so a status
 * added to one needs the matching branch in the other. mStatus must be set before either call,
 * because both call equals on it and a null value throws NullPointerException.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqSubscriptionDbManager extends ComReqBase
{
	/**
	 * Selects both the remote method and the parameter set, and is also sent to the server under
	 * the key "status" in every branch that adds parameters.
	 */
	public String mStatus ;
	public String mUserId ;
	public String mVendorId ;
	
	
	public String mSubscriptionCode ;
	/**
	 * Sent as "startindex" only by the list statuses "GetsubscribersList", "GetContactList" and
	 * "GetSubscribers".
	 */
	public String mStartIndex ;

	/**
	 * Only read for the "GetSubscribers" status, where a non-empty value switches both the method
	 * name and the parameter list.
	 */
	public String mSearchValue ;
	
	@Override
	public String GetMethodName() 
	{
		// Five action statuses share one remote method, and the server tells them apart by the
		// "status" parameter that GetParams adds.
		if(mStatus.equals("Subscribe") || mStatus.equals("UnSubscribe") || mStatus.equals("SubscribeByCatId") || mStatus.equals("AcceptSubscription") || mStatus.equals("DesclineSubscription")) 
			return "SubscribeForAd" ;
		else if(mStatus.equals("GetsubscribersList"))
			return "GetSubscribersList" ;
		else if(mStatus.equals("GetSubscribers"))
		{
			// Example: with mSearchValue "abc" the method is "GetSubscribersShortList"; with null
			// or "" it falls back to "GetSubscribersList". GetParams applies the same test, so the
			// search key is sent only with the short-list method.
			if(mSearchValue == null || mSearchValue.equals("")) 
				return "GetSubscribersList" ;
			else
				return "GetSubscribersShortList" ;
		}
		else if(mStatus.equals("GetContactList"))
			return "GetSubscribersList" ;
		else if(mStatus.equals("GetSubscriberRequestCount"))
			return "GetSubscribersPendingCount" ;
		else if(mStatus.equals("GetPendingSubscribersCount"))
			return "GetPendingFollowersCount" ;
		else if(mStatus.equals("GetSubscriberRequestCountNotification"))
			return "GetSubscriberRequestCountNotification" ;
		
		// An unrecognised status gives a null method name, and GetParams returns an empty list for
		// it.
		return null;
	}
	
	@Override
	public ArrayList<ComParam> GetParams() 
	{
		// Built fresh on each call, so the caller may append to it without changing this request's
		// fields.
		ArrayList<ComParam> params = new ArrayList<ComParam>() ;
		
		if(mStatus.equals("Subscribe") || mStatus.equals("UnSubscribe") || mStatus.equals("SubscribeByCatId") || mStatus.equals("AcceptSubscription") || mStatus.equals("DesclineSubscription"))
		{
			params.add(new ComParam("subscriptioncode", mSubscriptionCode)) ;
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("vendorid", mVendorId)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("GetsubscribersList"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("startindex", mStartIndex)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("GetContactList"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("startindex", mStartIndex)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("GetSubscribers"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("startindex", mStartIndex)) ;
			params.add(new ComParam("status", mStatus)) ;
			
			// Matches the test in GetMethodName; for example, "GetSubscribers" with "abc" yields
			// userid, startindex, status and SearchValue, in that order.
			if(mSearchValue != null && !mSearchValue.equals(""))
			{
				params.add(new ComParam("SearchValue", mSearchValue)) ;
			}
		}
		else if(mStatus.equals("GetSubscriberRequestCount"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("GetPendingSubscribersCount"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		else if(mStatus.equals("GetSubscriberRequestCountNotification"))
		{
			params.add(new ComParam("userid", mUserId)) ;
			params.add(new ComParam("status", mStatus)) ;
		}
		
		// Empty when mStatus matches none of the branches above.
		return params;
	}

	@Override
	public ComRespBase GetRespType() 
	{
		// Gives the empty response type that matches this request.
		return new RespSubscriptionDbManager(); 
	}

}
