/*
 * Status, matched exactly, picks one of three methods with the same names. Each sends Status and
 * UserId, and "GetContraaMessages" also sends StartIndex. Any other value gives a null method name
 * and an empty list, and a null Status throws. Replies are parsed as RespContraaQuotesDbManager.
 */
package in.cyvaza.communication;

import java.util.ArrayList;

public class ReqContraaQuotesDbManager extends ComReqBase {
	
	public String UserId;
	public String Status;
	public String StartIndex;

	@Override
	public String GetMethodName() {
	
		if(Status.equals("GetUnseenNotification")){
			return "GetUnseenNotification";
		} 
		else if(Status.equals("GetContraaMessages")){
			return "GetContraaMessages";
		}
		else if(Status.equals("GetContraaQuotesNotification")){
			return "GetContraaQuotesNotification";
		}
		return null;
	}

	@Override
	public ArrayList<ComParam> GetParams() {
		ArrayList<ComParam> params = new ArrayList<ComParam>();

		if(Status.equals("GetUnseenNotification")){
			params.add(new ComParam("Status", Status));
			params.add(new ComParam("UserId", UserId));
		}
		else if(Status.equals("GetContraaMessages")){
			params.add(new ComParam("Status", Status));
			params.add(new ComParam("StartIndex", StartIndex));
			params.add(new ComParam("UserId", UserId));
		}	
		else if(Status.equals("GetContraaQuotesNotification")){
			params.add(new ComParam("Status", Status));
			params.add(new ComParam("UserId", UserId));
		}
		

		return params;
	}

	@Override
	public ComRespBase GetRespType() {
		return new RespContraaQuotesDbManager();
	}

}
