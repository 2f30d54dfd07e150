/*
 * Callback taking a notification kind, the server response and its count.
 */
package in.cyvaza.utils;

import in.cyvaza.communication.ComRespBase;

public interface AdEvents
{
	public void OnNewAd(NotificationType notifyType, ComRespBase Response, int NewNotification);
}
