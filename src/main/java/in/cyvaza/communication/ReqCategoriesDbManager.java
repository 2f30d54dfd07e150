/*
 * Only an exact "GetCatList" sends the status alone. "GetAllUnViewedNotifications" is matched
 * ignoring case, and any other status falls back to "GetAllCategories". Every status except
 * "GetCatList" sends the status plus userid, and the reply is parsed as RespCategoriesDbManager.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqCategoriesDbManager extends ComReqBase {
	public String mStatus;
	public String mUserId;

	@Override
	public String GetMethodName() {
		if (mStatus.equals("GetCatList")) {
			return "GetCatList";
		}
		else if (mStatus.equalsIgnoreCase("GetAllUnViewedNotifications"))
		{
			return "GetAllUnViewedNotifications";
		}
		return "GetAllCategories";
	}

	@Override
	public ArrayList<ComParam> GetParams() {
		ArrayList<ComParam> params = new ArrayList<ComParam>();
		if (mStatus.equals("GetCatList")) {
			params.add(new ComParam("status",mStatus));
		}else
		{
			params.add(new ComParam("status",mStatus));
			params.add(new ComParam("userid", mUserId));
		}

		return params;
	}

	@Override
	public ComRespBase GetRespType() {
		return new RespCategoriesDbManager();
	}

}
