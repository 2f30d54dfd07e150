/*
 * Two statuses are recognised. "UpdateViewedStatus" sends status, userid and vendorid.
 * "ReportAbuseMessage" sends status, adid, adstate and vendorid. Any other status gives a null
 * method name and an empty list, and a null mStatus throws. Replies are parsed as
 * RespNotificationsDbManager.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqNotificationsDbManager extends ComReqBase {
	public String mStatus;
	public String mUserID;
	public String mVendorID;
	public String mAdId;
	public String mAddState;

	@Override
	public String GetMethodName() {
		if (mStatus.equals("UpdateViewedStatus")) {
			return "UpdateViewedStatus";
		} else if (mStatus.equals("ReportAbuseMessage")) {
			return "ReportAbuseMessage";
		}
		return null;
	}

	@Override
	public ArrayList<ComParam> GetParams() {
		ArrayList<ComParam> params = new ArrayList<ComParam>();

		if (mStatus.equals("UpdateViewedStatus")) {
			params.add(new ComParam("status", mStatus));
			params.add(new ComParam("userid", mUserID));
			params.add(new ComParam("vendorid", mVendorID));
		} else if (mStatus.equals("ReportAbuseMessage")) {
			params.add(new ComParam("status", mStatus));
			params.add(new ComParam("adid", mAdId));
			params.add(new ComParam("adstate", mAddState));
			params.add(new ComParam("vendorid", mVendorID));
		}

		return params;
	}

	@Override
	public ComRespBase GetRespType() {
		return new RespNotificationsDbManager();
	}

}
