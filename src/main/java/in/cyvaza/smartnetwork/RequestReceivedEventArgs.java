package in.cyvaza.smartnetwork;

import java.net.Socket;

/**
 * Holds arguments for RequestReceived event
 * 
 */
public class RequestReceivedEventArgs {
	/**
	 * The socket the request came in on; m_response is filled by the listener.
	 */
	public Socket m_ConnectedClient = null;
	public final Object m_request;
	// response for the request
	public Object m_response;

	public RequestReceivedEventArgs(Socket connectedClient, Object request) {
		m_ConnectedClient = connectedClient;
		m_request = request;
	}
}
