/*
 * Holds the status and the ad list returned for an ad request.
 */
package in.cyvaza.communication;

import in.cyvaza.data.AdInfo;

import java.util.ArrayList;

public class RespAdDbManager extends ComRespBase
{
	public String mStatus ;
	public ArrayList<AdInfo> mAdList ;
}
