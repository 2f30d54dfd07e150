package in.cyvaza.smartnetwork;

/**
 * Holds info about request
 * 
 */
public class RequestInfo {
	// request name
	public final String m_strRequestName;
	// request object
	public final Object m_request;

	/**
	 * Constructor of this class
	 * 
	 * @param strRequestName
	 *            request name
	 * @param request
	 *            request object
	 */
	public RequestInfo(String strRequestName, Object request) {
		// Pairs a request name with its object for Server's list.
		m_strRequestName = strRequestName;
		m_request = request;
	}
}
