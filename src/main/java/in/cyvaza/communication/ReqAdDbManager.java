/*
 * The mStatus value picks both the web method and its parameter set. "GetAllAd" and
 * "GetAllAdVendor" send the same four parameters but call different methods, and
 * "ToggleVisibility" and "SendMessage" each have their own set. Any other status gives a null
 * method name and an empty parameter list, and a null mStatus throws. Every reply is parsed as
 * RespAdDbManager.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

/**
 * Ad Table modal
 *
 */
public class ReqAdDbManager extends ComReqBase {
	public String mStatus;
	public String mUserid;
	public String mVendorId;
	public String mAdId;
	public String mAdState;
	public String mSendMethod;
	public String mContacts;
	public String mTitle;
	public String mStrMessage;
	public String mStartIndex;

	@Override
	public String GetMethodName() {
		if (mStatus.equals("GetAllAd")) {
			return "GetAdByVendorId";
		} else if (mStatus.equals("GetAllAdVendor")) {
			return "GetAdForVendorByVendorId";
		} else if (mStatus.equals("ToggleVisibility")) {
			return "ToggleVisibility";
		} else if (mStatus.equals("SendMessage")) {
			return "SendMessage";
		} 
		return null;
	}

	@Override
	public ArrayList<ComParam> GetParams() {
		ArrayList<ComParam> params = new ArrayList<ComParam>();

		// The index parameter carries mStartIndex, which is the position a listing request starts
		// from.
		if (mStatus.equals("GetAllAd") || (mStatus.equals("GetAllAdVendor"))) {
			params.add(new ComParam("vendorid", mVendorId));
			params.add(new ComParam("userid", mUserid));
			params.add(new ComParam("status", mStatus));
			params.add(new ComParam("index", mStartIndex));
		} 
		else if (mStatus.equals("ToggleVisibility")) {
			params.add(new ComParam("vendorid", mVendorId));
			params.add(new ComParam("adid", mAdId));
			params.add(new ComParam("adstate", mAdState));
			params.add(new ComParam("status", mStatus));
		} else if (mStatus.equals("SendMessage")) {
			// This branch sends the user as "user_id", while the listing branch uses "userid".
			params.add(new ComParam("user_id", mUserid));
			params.add(new ComParam("Title", mTitle));
			params.add(new ComParam("message", mStrMessage));
			params.add(new ComParam("status", mStatus));
			params.add(new ComParam("sendMethod", mSendMethod));
			params.add(new ComParam("contacts", mContacts));
		}

		return params;
	}

	@Override
	public ComRespBase GetRespType() {
		return new RespAdDbManager();
	}

}
