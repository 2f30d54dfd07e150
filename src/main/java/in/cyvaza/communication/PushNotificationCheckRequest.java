/*
 * Asks the "CheckPing" method, sending a fixed port and the selected user's id.
 * GlobalValues.SELECTED_USER must be set before GetParams runs. The reply is parsed as
 * RespUsersDbManager.
 */
package in.cyvaza.communication;

import in.cyvaza.contraa.GlobalValues;

import java.util.ArrayList;

public class PushNotificationCheckRequest extends ComReqBase {

	@Override
	public String GetMethodName() {
		return "CheckPing";
	}

	@Override
	public ArrayList<ComParam> GetParams() {
		ArrayList<ComParam> params = new ArrayList<ComParam>();

		params.add(new ComParam("port", "8443"));
		params.add(new ComParam("userid", GlobalValues.SELECTED_USER.mUserId));

		return params;
	}

	@Override
	public ComRespBase GetRespType() {
		return new RespUsersDbManager();
	}

}
