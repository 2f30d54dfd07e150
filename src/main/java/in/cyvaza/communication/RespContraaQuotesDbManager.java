/*
 * Holds the status, the notification count and the quote list from the server.
 */
package in.cyvaza.communication;

import in.cyvaza.data.ContraaQuotesInfo;

import java.util.ArrayList;

public class RespContraaQuotesDbManager extends ComRespBase {

	public String Status;
	public String NotificationCount;
	public ArrayList<ContraaQuotesInfo> ContraaQuotesInfoCollection;
}
