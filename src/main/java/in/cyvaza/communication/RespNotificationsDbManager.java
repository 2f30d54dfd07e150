/*
 * Holds a notification count and a data string from the server.
 */
package in.cyvaza.communication;

public class RespNotificationsDbManager extends ComRespBase
{
	public String mNotificationCount ;
	public String mData ;
	
}
