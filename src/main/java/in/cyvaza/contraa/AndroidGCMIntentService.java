/*
 * Background service that, for each intent, starts a single check through AdMonitorUtility with
 * itself as the listener, then turns the reported new items into a system notification. OnNewAd
 * builds the text for each notification type, calls showNotification and stops the service.
 * showNotification applies the sound and vibration settings from GlobalValues and makes the
 * notification open the stored home intent or, failing that, the login screen.
 */
package in.cyvaza.contraa;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;

import in.cyvaza.communication.ComRespBase;
import in.cyvaza.communication.RespContraaQuotesDbManager;
import in.cyvaza.utils.AdEvents;
import in.cyvaza.utils.AdMonitorUtility;
import in.cyvaza.utils.NotificationType;

public class AndroidGCMIntentService extends IntentService implements
		AdEvents {
	/**
	 * Assigned in sendNotification and used later by showNotification.
	 */
	NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;
	AdMonitorUtility m_adMonitorUtility;

	public AndroidGCMIntentService() {
		super(AndroidGCMIntentService.class.getName());
	}

	/**
	 * The name argument is ignored; both constructors use the class name.
	 */
	public AndroidGCMIntentService(String name) {
		super(AndroidGCMIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		sendNotification();

	}

	/**
	 * Nothing is shown here; the check's result arrives later through OnNewAd.
	 */
	private void sendNotification() {
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		m_adMonitorUtility = new AdMonitorUtility(this, this);
		m_adMonitorUtility.startSingle();
	}

	/**
	 * Singular and plural wording depend on the count: 1 gives "1 new message received..", 3 gives
	 * "3 new messages received..". A ContraaDaily result with a count of 0 shows nothing, and
	 * stopSelf runs for every type.
	 */
	@Override
	public void OnNewAd(NotificationType notificationType,
			ComRespBase notificationResp, int iNewNotificationCount) {
		String strMessage = "";
		if (notificationType == NotificationType.Message) {
			if (iNewNotificationCount == 1) {
				strMessage = iNewNotificationCount + " new message received..";
			} else {
				strMessage = iNewNotificationCount
						+ " new messages received..";
			}
			showNotification(iNewNotificationCount, getText(R.string.app_name)
					.toString(), strMessage, false);
		} else if (notificationType == NotificationType.SubscriberRequest) {
			strMessage = iNewNotificationCount + " New Subscriber Request(s)";
			showNotification(iNewNotificationCount, getText(R.string.app_name)
					.toString(), strMessage, false);
		} else if (notificationType == NotificationType.ContraaDaily) {
			if (iNewNotificationCount > 0) {
				// The response is cast on the assumption that it is a quotes response. The first
				// quote's text becomes the message, and the count text is used when there is no
				// quote.
				RespContraaQuotesDbManager resp = (RespContraaQuotesDbManager) notificationResp;
				if (resp.ContraaQuotesInfoCollection != null) {
					if (resp.ContraaQuotesInfoCollection.size() > 0) {
						strMessage = resp.ContraaQuotesInfoCollection.get(0).Message;
					} else {
						strMessage = iNewNotificationCount + " new messages received..";
					}
				} else {
					strMessage = iNewNotificationCount + " new messages received..";
				}
				showNotification(iNewNotificationCount, "Contraa daily", strMessage, true);
			}
		}
		stopSelf();
	}

	private void showNotification(int iNotificationCount, String strTitle,
			String strMessage, boolean needBigText) {
		try {
			// The ticker text is singular for a count of 1, e.g. "You have 1 new notification",
			// and plural otherwise.
			String tickerMessage = "You have ";
			if (iNotificationCount == 1) {
				tickerMessage = tickerMessage + iNotificationCount
						+ " new notification";
			} else {
				tickerMessage = tickerMessage + iNotificationCount
						+ " new notifications";
			}
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setContentTitle(strTitle)
					.setContentText(strMessage)
					.setSmallIcon(R.drawable.ic_bell_ring_white_24dp)
					.setLargeIcon(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.ic_launcher)).getBitmap())
					.setTicker(tickerMessage).setOngoing(false).setAutoCancel(true).setLights(Color.RED, 1, 1);
			// The big-text style lets the full daily quote show when the notification is expanded.
			if(needBigText) {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.setBigContentTitle(strTitle);
				bigTextStyle.bigText(strMessage);
				bigTextStyle.build();
				mBuilder.setStyle(bigTextStyle);
			}
			// The shared HOME_INTENT object itself is used, so the extra and flags added below
			// stay on it. The viewing mode is set to "user" only when that intent exists.
			Intent resultIntent = GlobalValues.HOME_INTENT;
			if (resultIntent == null) {
				resultIntent = new Intent(this, ActivityLogin.class);
			} else {
				GlobalValues.CURRENT_VIEWING_MODE = "user";
			}

			resultIntent.putExtra("NotificationMessage", "from notification");
			resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// With request code 0 and FLAG_UPDATE_CURRENT, the same pending intent is reused and
			// its extras are replaced.
			PendingIntent pIntent = PendingIntent.getActivity(this, 0,
					resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(pIntent);
			Uri notificationRingTone = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A custom sound is used when NOTIFICATION_URI is not empty; a null value throws here
			// and is only logged.
			if (!GlobalValues.NOTIFICATION_URI.equals("")) {
				notificationRingTone = Uri.parse(GlobalValues.NOTIFICATION_URI);
			}
			if (GlobalValues.IS_NOTIFICATION_VIBRATION) {
				((Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE))
						.vibrate(500);
			}

			mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			mBuilder.setSound(notificationRingTone);
			// The id is R.string.app_name rather than NOTIFICATION_ID, so each new notification
			// replaces the previous one.
			mNotificationManager.notify(R.string.app_name, mBuilder.build());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
