package in.cyvaza.smartnetwork;

import android.annotation.SuppressLint;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Represents connected client.
 */
@SuppressLint("DefaultLocale") 
public class ConnectedClient implements Runnable {

	// Socket to keep track of
	private Socket m_ConnectedSocket;

	// listener for events happened
	private final IReqEventsListener m_reqEventListener;
	private Thread m_thread;

	/**
	 * Initializes Constructor
	 * 
	 * @param reqEventsListener
	 *            listener for events
	 */
	public ConnectedClient(IReqEventsListener reqEventsListener) {
		m_reqEventListener = reqEventsListener;
	}

	/**
	 * Constructor
	 * 
	 * @param connectedSocket
	 *            socket which is needed to be tracked
	 * @param reqEventsListener
	 *            listener for request events
	 */
	public ConnectedClient(Socket connectedSocket,
			IReqEventsListener reqEventsListener) {

		m_ConnectedSocket = connectedSocket;

		m_reqEventListener = reqEventsListener;

		// Only this constructor creates the thread, so StartProcessing on an instance made with the
		// other one throws.
		m_thread = new Thread(this);
	}

	/**
	 * Formats response object into a proper XML declaration
	 * 
	 * @param objResponse
	 *            Response object
	 * @param strResponse
	 *            xml representation which needs be formated
	 * @return formated Xml representation
	 */
	public static String FormatResponse(Object objResponse, String strResponse) {

		// takes the class name of the response and its first character as
		// lower case, Example: Response will become response, and the
		// lower-cased form is replaced in strResponse
		String strResponseRootTag = objResponse.getClass().getSimpleName();

		// Throws on an empty class name, which an anonymous class gives.
		String strFirstLetter = strResponseRootTag.substring(0, 1);

		String strBalanceLetters = strResponseRootTag.substring(1,
				strResponseRootTag.length());

		// Example: class Response gives "response", and every "response" in strResponse becomes
		// "Response".
		String strFirstLetterlowerCasedRequest = strFirstLetter.toLowerCase()
				+ strBalanceLetters;
		// replacing the request name with response name
		return strResponse.replace(strFirstLetterlowerCasedRequest,
				strResponseRootTag);
	}

	@Override
	public void run() {
		try {
			OutputStream outputStream = m_ConnectedSocket.getOutputStream();

			// Always answers with this fixed reply, whatever the client sent; nothing is read from
			// the socket.
			String strDummyData = "HTTP/1.1 200 OK\r\nContent-Type: text/xml; charset=utf-8\r\n\r\n"
					+ "OK";

			outputStream.write(strDummyData.getBytes());
			// Closing the socket's output stream also closes the socket, so the listener receives
			// a closed socket.
			outputStream.close();

			// The request is passed as null, so listeners must not rely on m_request here.
			RequestReceivedEventArgs args = new RequestReceivedEventArgs(
					m_ConnectedSocket, null);
			m_reqEventListener.RequestReceived(this, args);

		} catch (IOException e) {

		} catch (Exception e) {

		}
	}

	// starts handling the connection on its own thread
	public void StartProcessing() {
		m_thread.start();
	}

}
