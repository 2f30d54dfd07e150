package in.cyvaza.communication;

import android.content.Context;

import java.util.ArrayList;

/**
 * Contains the List of all the Virtual Responses corresponding to it's
 * Respective request.
 */
public class ComVirtualServer {
	/**
	 * Both fields are static, so each constructor call replaces the context and list for every
	 * instance.
	 */
	private static Context m_context;
	private static ArrayList<ResponseInfo> m_knownResponses = new ArrayList<ResponseInfo>();

	public ComVirtualServer(Context context,
			ArrayList<ResponseInfo> knownResponses) {
		m_context = context;
		m_knownResponses = knownResponses;
	}

	public ComVirtualServer() {

	}

	/**
	 * Always returns null; the select branch does nothing.
	 */
	public String ResolveRequest(ComReqBase request) {
		String strResponse = null;

		if (request instanceof ReqUsersDbManager) {
			ReqUsersDbManager user = (ReqUsersDbManager) request;
			if (user.getStatus().equalsIgnoreCase("select")) {
			}
		}
		return strResponse;
	}

	/**
	 * The request must start with this exact prolog. The tag name that follows is matched
	 * case-insensitively against the known responses.
	 */
	private static ComRespBase getRespType(String strXmlReq) {
		String strStart = "<?xml version=\"1.0\" encoding=\"utf-8\"?><";

		// Get the start index of the request name.
		int iStartIndex = strStart.length();

		// Get the end index of the name.
		int iEndIndex = strXmlReq.indexOf(">", iStartIndex);

		String strRequestName = strXmlReq.substring(iStartIndex, iEndIndex);

		for (ResponseInfo responseInfo : m_knownResponses) {
			if (strRequestName
					.equalsIgnoreCase(responseInfo.m_strResponseName)) {
				return responseInfo.m_response;
			}
		}
		return null;
	}
}
