/*
 * Response for subscription calls: a success flag, a message, a status and a subscriber list.
 */
package in.cyvaza.communication;

import in.cyvaza.data.UsersInfo;

import java.util.ArrayList;

public class RespSubscriptionDbManager extends ComRespBase
{
	public String mIsSuccess ;
	public String mMessage ;
	public String mStatus ;
	
	public ArrayList<UsersInfo> m_subscribersList ;
	
}
