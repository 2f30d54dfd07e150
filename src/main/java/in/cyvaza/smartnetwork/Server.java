package in.cyvaza.smartnetwork;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.net.ServerSocketFactory;

/**
 * Receives incoming request from connected clients
 * 
 */
public class Server extends Handler implements IReqEventsListener, Runnable {

	private Thread m_listeningThread;
	private ServerSocket m_listeningSocket;
	private IReqEventsListener m_reqListener;

	/**
	 * Static, so StopListening on any instance stops every Server's accept loop; a new Server
	 * sets it again.
	 */
	private static volatile Boolean m_continue = true;

	/**
	 * Static: a second Server overwrites the port used by the first.
	 */
	private static int m_iPort;

	// collection of requests known to the current process
	private static ArrayList<RequestInfo> m_existingRequests;

	public static final int SERVER_STARTED_MSG = 0;
	public static final int REQUEST_RECEIVED_MSG = 2;
	public static final int ERROR_OCCURED_MSG = 1;

	public static Boolean IsServiceStarted = false;

	/**
	 * Creates the server
	 * 
	 * @param ReqEventsListener
	 *            Request events listener
	 * @param iPort
	 *            Port number on which server should listen
	 * @param existingRequests
	 *            Request which are unique to the current processes
	 */
	public Server(IReqEventsListener ReqEventsListener, int iPort,
			ArrayList<RequestInfo> existingRequests) {

		m_reqListener = ReqEventsListener;

		m_iPort = iPort;
		m_existingRequests = existingRequests;
		m_continue = true;
		// The thread can be started only once; a second StartListening throws and is reported
		// through ErrorOccured.
		m_listeningThread = new Thread(this);

		// listening thread runs at maximum priority
		m_listeningThread.setPriority(Thread.MAX_PRIORITY);

	}

	/**
	 * Starts listening for incoming requests
	 */
	public void StartListening() {
		try {

			m_listeningThread.start();

		} catch (Exception e) {
			String strErrorMessage = "Error occured while listening at port "
					+ m_iPort + "Details " + e.getMessage();
			m_reqListener.ErrorOccured(this, new ErrorOccuredEventArgs(
					strErrorMessage));
		}
	}

	/**
	 * Stops listening for incoming requests
	 */
	public void StopListening() {
		// Takes effect only after the next accept returns, since the loop checks the flag once per
		// connection.
		m_continue = false;

	}

	public static ArrayList<RequestInfo> getExistingRequests() {
		return m_existingRequests;
	}

	/**
	 * Posts the event so the listener is called on this handler's thread instead of the client's
	 * thread.
	 */
	@Override
	public void RequestReceived(Object sender, RequestReceivedEventArgs e) {

		Message requestReceivedMessage = Message.obtain();

		requestReceivedMessage.what = Server.REQUEST_RECEIVED_MSG;

		requestReceivedMessage.obj = e;

		sendMessage(requestReceivedMessage);

	}

	@Override
	public void ErrorOccured(Object sender, ErrorOccuredEventArgs e) {

		Message errorOccuredMessage = Message.obtain();

		errorOccuredMessage.what = Server.ERROR_OCCURED_MSG;

		errorOccuredMessage.obj = e;

		sendMessage(errorOccuredMessage);

	}

	/**
	 * Messages are handled on the looper this Handler was created on, so listener callbacks run
	 * there.
	 */
	@Override
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case Server.SERVER_STARTED_MSG:

			m_reqListener.ServerStarted(this, (ServerStartedEventArgs) msg.obj);
			break;

		case Server.ERROR_OCCURED_MSG:

			m_reqListener.ErrorOccured(this, (ErrorOccuredEventArgs) msg.obj);
			break;

		case Server.REQUEST_RECEIVED_MSG:

			m_reqListener.RequestReceived(this,
					(RequestReceivedEventArgs) msg.obj);
			break;
		}
	}

	@Override
	public void ServerStarted(Object sender, ServerStartedEventArgs e) {

	}

	/**
	 * Starts the server
	 */
	@Override
	public void run() {

		try {

			// Binding fails if the port is in use; the outer catch then only logs and no
			// ErrorOccured is sent.
			m_listeningSocket = ServerSocketFactory.getDefault()
					.createServerSocket(m_iPort);

			IsServiceStarted = true;

			ServerStartedEventArgs serverStartedEventArgs = new ServerStartedEventArgs();

			serverStartedEventArgs.m_strServerAddress = "";

			serverStartedEventArgs.m_iPort = m_iPort;

			Message serverStartedMessage = Message.obtain();

			serverStartedMessage.what = Server.SERVER_STARTED_MSG;

			serverStartedMessage.obj = serverStartedEventArgs;

			// Sent only after the bind succeeds, so ServerStarted means the port is open.
			sendMessage(serverStartedMessage);

			Log.i("SN", "server started at " + m_iPort);
			
			Socket connectedSocket = null;
			ConnectedClient connectedClient = null;
			while (m_continue) {
 
				try {
					// connection request will be accepted and the socket thus
					// created will be supplied to connectedClient object,
					// which will be asked to start processing it; local
					// connections are heart beats and are just closed
					
					connectedSocket = m_listeningSocket.accept();

					// The client is given this server, which posts its events to the listener
					// through this handler.
					connectedClient = new ConnectedClient(connectedSocket,
							this);

					String senderAddress = connectedSocket.getRemoteSocketAddress()
							.toString();
					
					Log.i("SN", senderAddress);
					
					if (senderAddress.contains("127.0.0.1")) {
						
						connectedSocket.close();
						
						Log.i("SN", "Heart beat received");
						
					} else {
						connectedClient.StartProcessing();
					}

				} catch (Exception e) {

					Log.i("SN", "Request failed reason:" + e.getMessage());

				}
			}

			IsServiceStarted = false;

			m_listeningSocket.close();
		}

		catch (Exception e) {
			
			Log.i("SN", "Crtical error Server failed reason:" + e.getMessage());

			IsServiceStarted = false;
		}

	}
}
