/*
 * Pairs a response object with its name; both fields are final and set once.
 */
package in.cyvaza.communication;

public class ResponseInfo
{
	public final ComRespBase m_response;
	public final String      m_strResponseName;
	
	public ResponseInfo(String strResponseName, ComRespBase resp)
	{
		m_strResponseName = strResponseName;
		m_response        = resp;
	}
}
