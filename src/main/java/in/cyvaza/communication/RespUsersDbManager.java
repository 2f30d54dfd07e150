/*
 * Holds the status and the user records returned for user-account requests.
 */
package in.cyvaza.communication;

import in.cyvaza.data.UsersInfo;

import java.util.ArrayList;

public class RespUsersDbManager extends ComRespBase
{
	public String mStatus ;
	/**
	 * Starts as an empty list, not null, unlike the list fields of the other response types.
	 */
	public ArrayList<UsersInfo> mUsersInfo = new ArrayList<UsersInfo>() ;
	
}
