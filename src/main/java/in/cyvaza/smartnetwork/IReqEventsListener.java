package in.cyvaza.smartnetwork;

/**
 * An interface to request events
 * 
 */
public interface IReqEventsListener {
	/**
	 * This event will be raised when any error occurs in server code
	 * 
	 * @param sender
	 *            sender of the event
	 * @param e
	 *            collection of arguments passed with event
	 */
	public void ErrorOccured(Object sender, ErrorOccuredEventArgs e);

	/**
	 * This event will be raised when some request comes from connected client.
	 * Source of the request is not validated.
	 * 
	 * @param sender
	 *            sender of the event
	 * @param e
	 *            collection of arguments passed with event
	 */
	public void RequestReceived(Object sender, RequestReceivedEventArgs e);

	/**
	 * This event will be raised when server starts listening at a specific port
	 * 
	 * @param sender
	 *            sender of the event
	 * @param args
	 *            collection of arguments passed with event
	 */
	public void ServerStarted(Object sender, ServerStartedEventArgs args);

}
