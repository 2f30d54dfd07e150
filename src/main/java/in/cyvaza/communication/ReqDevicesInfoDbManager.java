/*
 * Always calls "LogRegId", sending the GCM registration id and the user id, and parses the reply
 * as RespDevicesInfoDbManager.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqDevicesInfoDbManager extends ComReqBase
{
	public String mUserId;
	public String mGcmRegId;

	@Override
	public String GetMethodName()
	{
		return "LogRegId";
	}

	@Override
	public ArrayList<ComParam> GetParams()
	{
		ArrayList<ComParam> params = new ArrayList<ComParam>();

		params.add(new ComParam("reg_id", mGcmRegId));
		params.add(new ComParam("userid", mUserId));

		return params;
	}

	@Override
	public ComRespBase GetRespType()
	{
		return new RespDevicesInfoDbManager();
	}

}
