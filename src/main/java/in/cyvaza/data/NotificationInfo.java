/*
 * Pairs a notification count with a data string, both kept as text.
 */
package in.cyvaza.data;

public class NotificationInfo
{
	public String mNotificationCount;
	public String mData;
}
