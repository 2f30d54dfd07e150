package in.cyvaza.communication;

/**
 * Interface for handling Response Received from 
 * the Server..
 */
public interface IComEvents {
	/**
	 * @param sender
	 * @param args
	 */
	public void OnResponse(Object sender,ComEventArgs args); 
}
