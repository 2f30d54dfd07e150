package in.cyvaza.smartnetwork;

/**
 * Holds arguments for ServerStarted event
 * 
 */
public class ServerStartedEventArgs {
	/**
	 * Set to an empty string by Server; only the port is meaningful.
	 */
	public String m_strServerAddress;
	public int m_iPort;
}
