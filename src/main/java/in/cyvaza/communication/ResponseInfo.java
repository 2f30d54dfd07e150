package in.cyvaza.communication;

/**
 * Pairs a response with its name; both are final and set only in the constructor.
 */
public class ResponseInfo
{
	public final ComRespBase m_reponse;
	public final String      m_strReponseName;
	
	public ResponseInfo(String strResponseName, ComRespBase resp)
	{
		m_strReponseName = strResponseName;
		m_reponse        = resp;
	}
}
