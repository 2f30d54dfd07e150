/*
 * A sticky background service. Each start first tears down the workers of the previous start
 * through stopWorkers, then starts an AdMonitorUtility, a heartbeat thread, an optional GCM
 * re-registration thread and a screen-on receiver. The monitor reports new items through OnNewAd,
 * which turns them into one system notification whose text depends on the notification type;
 * tapping it opens the stored home intent or the login screen. Requests from the smart-network
 * server trigger an immediate notification check on a new thread. On destroy the service clears
 * its static started flag and broadcasts the action YouWillNeverKillMe.
 */
package in.cyvaza.contraa;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import in.cyvaza.communication.ComRespBase;
import in.cyvaza.communication.RespContraaQuotesDbManager;
import in.cyvaza.smartnetwork.ErrorOccuredEventArgs;
import in.cyvaza.smartnetwork.HeartBeatPulseGenerator;
import in.cyvaza.smartnetwork.IReqEventsListener;
import in.cyvaza.smartnetwork.RequestReceivedEventArgs;
import in.cyvaza.smartnetwork.Server;
import in.cyvaza.smartnetwork.ServerStartedEventArgs;
import in.cyvaza.utils.AdEvents;
import in.cyvaza.utils.AdMonitorUtility;
import in.cyvaza.utils.NotificationType;

import java.io.IOException;

public class NotificationService extends Service implements AdEvents,
		IReqEventsListener {
	private NotificationManager m_notificationManager;
	/**
	 * Cleared in onDestroy; ServiceRestartBroadcastReceiver starts the service only while this is
	 * false.
	 */
	public static Boolean m_bServiceStarted = false;
	Server m_smartServer;
	AdMonitorUtility m_adMonitorUtility;
	private HeartBeatPulseGenerator m_heartBeatChecker;
	/**
	 * These threads belong to the latest start. stopWorkers interrupts them, and both loops return
	 * on InterruptedException, so interruption ends them.
	 */
	private Thread m_heartBeatSender, m_registerGcm;
	/**
	 * Non-null only while registered; stopWorkers nulls it after unregistering, so a second call
	 * does not unregister it again.
	 */
	private ScreenBroadcast m_screenBroadcast;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onRebind(Intent intent) {
		try {
			super.onRebind(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Cleared before the broadcast below, so ServiceRestartBroadcastReceiver sees the service
		// as stopped.
		m_bServiceStarted = false;
		stopWorkers();
		super.onDestroy();
		// Sent only after the workers are stopped and the base class has run its teardown.
		Intent intent = new Intent("YouWillNeverKillMe");
		sendBroadcast(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("SN", "Notification type is pull");
		// Each start selects the pull logic and creates a new monitor, heartbeat thread, GCM
		// thread and screen receiver, in place of those of the start before.
		GlobalValues.NEW_LOGIC = false;
		// This must run before the fields below are reassigned. Otherwise the old monitor, threads
		// and receiver would lose their references and could no longer be stopped.
		stopWorkers();
		m_notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		m_adMonitorUtility = new AdMonitorUtility(this, this);
		m_adMonitorUtility.Start();

		m_heartBeatSender = new Thread(new HeartBeatThread(this, this));
		m_heartBeatSender.start();
		
		// Periodic GCM re-registration runs only on API 8 (Froyo) and above, and only when GCM is
		// marked available.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && GlobalValues.isGcmAvalilable(this)){
			m_registerGcm = new Thread(new RegisterGcm());
			m_registerGcm.start();
		}	
		
		m_screenBroadcast = new ScreenBroadcast();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(m_screenBroadcast,filter);
		// START_STICKY asks the system to recreate the service after it is killed, which calls
		// onStartCommand again.
		return Service.START_STICKY;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/** Ends the monitor, threads and receiver of the last start. */
	private void stopWorkers() {
		if (m_adMonitorUtility != null)
			m_adMonitorUtility.Stop();
		if (m_heartBeatSender != null)
			m_heartBeatSender.interrupt();
		if (m_registerGcm != null)
			m_registerGcm.interrupt();
		if (m_screenBroadcast != null)
			unregisterReceiver(m_screenBroadcast);
		m_screenBroadcast = null;
	}


	@Override
	public void OnNewAd(NotificationType notificationType,
			ComRespBase notificationResp, int iNewNotifications) {
		// The message text follows the count; for example 1 gives "1 new message received.." and 3
		// gives "3 new messages received..".
		if (notificationType == NotificationType.Message) {
			String strMessage = "";
			if (iNewNotifications == 1) {
				strMessage = String.valueOf(iNewNotifications)
						+ " new message received..";
			} else {
				strMessage = String.valueOf(iNewNotifications)
						+ " new messages received..";
			}
			showNotification(iNewNotifications,
					getText(R.string.app_name).toString(), strMessage, false);
		} else if (notificationType == NotificationType.SubscriberRequest) {
			showNotification(iNewNotifications,
					getText(R.string.app_name).toString(),
					String.valueOf(iNewNotifications)
							+ " New Subscriber Request(s)", false);
		} else if (notificationType == NotificationType.ContraaDaily) {
			// Daily quotes notify only for a positive count. The body is the first quote's Message
			// when the collection has entries, otherwise the count text, and big-text style is
			// used so a long quote is shown in full.
			if(iNewNotifications > 0){
			RespContraaQuotesDbManager resp = (RespContraaQuotesDbManager) notificationResp;
			String strMessage = "";
			if (resp.ContraaQuotesInfoCollection != null) {
				if (resp.ContraaQuotesInfoCollection.size() > 0) {
					strMessage = resp.ContraaQuotesInfoCollection.get(0).Message;
				} else {
					strMessage = String.valueOf(iNewNotifications)
							+ " new messages received..";
				}
			} else {
				strMessage = String.valueOf(iNewNotifications)
						+ " new messages received..";
			}
			showNotification(iNewNotifications,
					"Contraa daily", strMessage, true);
		}
		}
	}

	/**
	 * Every call posts under the fixed id R.string.app_name, so a new notification replaces the
	 * previous one rather than adding another. The ticker follows the count; for example 1 gives
	 * "You have 1 new notification" and 2 gives "You have 2 new notifications".
	 */
	private void showNotification(int iNotificationCount, String strTitle,
			String strMessage, boolean needBigText) {
		try {
			String tickerMessage = "You have ";
			if (iNotificationCount == 1)
				tickerMessage += String.valueOf(iNotificationCount)
						+ " new notification";
			else
				tickerMessage += String.valueOf(iNotificationCount)
						+ " new notifications";

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this).setContentTitle(strTitle)
					.setContentText(strMessage)
					.setSmallIcon(R.drawable.ic_bell_ring_white_24dp)
					.setLargeIcon(
							((BitmapDrawable) getResources().getDrawable(
									R.drawable.ic_launcher)).getBitmap())
					.setTicker(tickerMessage).setOngoing(false)
					.setAutoCancel(true).setLights(Color.RED, 1, 1);
			if(needBigText){
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
				bigTextStyle.setBigContentTitle(strTitle);
				bigTextStyle.bigText(strMessage);
				bigTextStyle.build();
				mBuilder.setStyle(bigTextStyle);
			}
			
			// The shared HOME_INTENT object is changed in place, so the extra and flags added
			// below stay on GlobalValues.HOME_INTENT after this call.
			Intent intent = GlobalValues.HOME_INTENT;
			if (intent == null) {
				intent = new Intent(this, ActivityLogin.class);
			} else {
				GlobalValues.CURRENT_VIEWING_MODE = "user";
			}
			intent.putExtra("NotificationMessage", "from notification");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
			// extras with those of the latest intent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
					intent, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(contentIntent);
			Uri notificationRingTone = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			// A non-empty NOTIFICATION_URI replaces the default notification sound.
			if (!GlobalValues.NOTIFICATION_URI.equals("")) {
				notificationRingTone = Uri.parse(GlobalValues.NOTIFICATION_URI);
			}

			if (GlobalValues.IS_NOTIFICATION_VIBRATION) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// The vibration happens at once through the Vibrator, separately from the
				// notification itself.
				v.vibrate(500);
			}
			mBuilder.setPriority(Notification.PRIORITY_MAX);
			mBuilder.setSound(notificationRingTone);
			m_notificationManager.notify(R.string.app_name, mBuilder.build());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void ServerStarted(Object sender, ServerStartedEventArgs e) {
	}

	@Override
	public void RequestReceived(Object sender, RequestReceivedEventArgs e) {
		// The check runs on its own thread. The null test covers a request that arrives before
		// onStartCommand has created the monitor.
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (m_adMonitorUtility != null) {
					m_adMonitorUtility.SendNotificationCheckRequest();
				}
			}
		}).start();

	}

	@Override
	public void ErrorOccured(Object sender, ErrorOccuredEventArgs e) {
		Toast.makeText(this, "Ohh!! something went wrong", Toast.LENGTH_SHORT)
				.show();
	}

	/**
	 * Sends heartbeat broadcasts until interrupted. The interval is NOTIFICATION_CHECK_INTERVAL ×
	 * 55 seconds, for example 5 → 275,000 ms.
	 */
	class HeartBeatThread implements Runnable{

		Context mContext ;
		AdEvents mAdEvents ;
		public HeartBeatThread(AdEvents adEvent,Context context){
			mContext = context ;
			mAdEvents = adEvent;
		}

		@Override
		public void run() {
			while(true){
				mContext.sendBroadcast(new Intent("com.google.android.intent.action.GTALK_HEARTBEAT"));
				mContext.sendBroadcast(new Intent("com.google.android.intent.action.MCS_HEARTBEAT"));

				try {
					Thread.sleep(GlobalValues.NOTIFICATION_CHECK_INTERVAL * 1000 * 55);
				} catch (InterruptedException e) {
					// An interrupt from stopWorkers ends the heartbeat loop.
					return;
				}


			}
		}

	}
	

	/**
	 * Every 12 hours until interrupted, requests a fresh GCM registration while a user is selected. The result
	 * arrives as a broadcast at GcmBroadcastReceiver.
	 */
	class RegisterGcm implements Runnable{

		@Override
		public void run() {
			GoogleCloudMessaging gcm;
			gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
			while(true){
				try {
					// The thread sleeps first, so the first re-registration happens 12 hours after
					// the service starts.
					Thread.sleep(43200000); //For 12 hours
				} catch (InterruptedException e1) {
					return;
				}
				
				// Registration is skipped while no user is selected, which matches
				// GcmBroadcastReceiver; it needs the user id to report the token.
				if(GlobalValues.SELECTED_USER != null){
					try {
						gcm.register(GlobalValues.SENDER_ID);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}
	

	/**
	 * Clears GlobalValues.IS_AUDIO_PLAYING whenever the screen turns on; it is registered only for
	 * ACTION_SCREEN_ON.
	 */
	class ScreenBroadcast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				GlobalValues.IS_AUDIO_PLAYING = false;
			}
		}
		
	}
}
