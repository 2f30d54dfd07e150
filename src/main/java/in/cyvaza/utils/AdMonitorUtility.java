/*
 * Polls the server for unviewed notifications, Contraa quotes and, for vendor users,
 * subscriber-request counts, and reports the counts to an AdEvents listener. buildRequests creates
 * three request objects from GlobalValues.SELECTED_USER. Each send method refreshes the request's
 * user id, calls ComClient.sendHttpRequest, waits for the reply and passes it to onResponce, which
 * picks the NotificationType by response class. Start repeats these checks on a background thread
 * until Stop interrupts it, and startSingle runs them once on another thread. OnResponse handles
 * responses passed in through the IComEvents callback.
 */
package in.cyvaza.utils;

import android.content.Context;
import android.os.Build;

import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.ComRespBase;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqCategoriesDbManager;
import in.cyvaza.communication.ReqContraaQuotesDbManager;
import in.cyvaza.communication.ReqSubscriptionDbManager;
import in.cyvaza.communication.RespCategoriesDbManager;
import in.cyvaza.communication.RespContraaQuotesDbManager;
import in.cyvaza.communication.RespSubscriptionDbManager;
import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.data.CategoryInfo;
import in.cyvaza.data.UsersInfo;

public class AdMonitorUtility implements IComEvents {
	/**
	 * Used to build the ComClient and, on every pass, to test connectivity and push availability.
	 */
	Context mContext;
	/**
	 * The three requests are built by buildRequests and stay null while no user is selected. After
	 * that, each pass reuses them and only refreshes the user id.
	 */
	ReqCategoriesDbManager notificationCheckRequest;
	ReqSubscriptionDbManager subscribersRequest;
	ReqContraaQuotesDbManager contraaQuotesRequest;

	/**
	 * Created with the object, and a Java Thread can be started only once, so a second startSingle
	 * call throws IllegalThreadStateException.
	 */
	Thread singleCheckThread = new Thread(new Runnable() {
		@Override
		public void run() {
			// The user is read once, so a logout during the checks does not end the thread.
			UsersInfo user = GlobalValues.SELECTED_USER;
			if (GlobalValues.IS_NOTIFICATION_ENABLE
					&& GlobalValues.isConnectingToInternet(mContext)
					&& user != null) {
				SendNotificationCheckRequest();
                sendContraaQuotesNotificationRequest();
                // This gate ignores case, but sendSubscriberRequests tests "vendor"
                // case-sensitively, so a type such as "Vendor" passes here and still sends
                // nothing.
                if(user.mUserType.equalsIgnoreCase("vendor")){
                	sendSubscriberRequests();
                }
			}
		}
	});
	
	/**
	 * Also startable only once: calling Start again, even after Stop, throws
	 * IllegalThreadStateException, so restarting the monitor needs a new instance.
	 */
	Thread threadListeningNotification = new Thread(new Runnable() {
		@Override
		public void run() {
			GlobalValues.NetworkTocken = 0;
			// Example: an interval of 5 gives 5 × 720,000 ms = 3,600,000 ms, one hour between
			// passes.
			long NOTIFICATION_SLEEP_TIME = GlobalValues.NOTIFICATION_CHECK_INTERVAL * 1000*60*12;					
			
			// Poll more often when push messages are not available
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
				// Here the same interval of 5 gives only 5,000 ms, five seconds between passes.
				NOTIFICATION_SLEEP_TIME = GlobalValues.NOTIFICATION_CHECK_INTERVAL * 1000;
			}
			else if(GlobalValues.isGcmAvalilable(mContext) == false){
				NOTIFICATION_SLEEP_TIME = GlobalValues.NOTIFICATION_CHECK_INTERVAL * 1000;				
			}
			
			// Polls until Stop interrupts it.
			while (true) {
				// The user is read again on every pass, so a login or logout between passes
				// changes which checks run.
				UsersInfo user = GlobalValues.SELECTED_USER;
				if (GlobalValues.IS_NOTIFICATION_ENABLE
						&& GlobalValues.isConnectingToInternet(mContext)
						&& user != null) {
					
					SendNotificationCheckRequest();
                   sendContraaQuotesNotificationRequest();
                    if(user.mUserType.equalsIgnoreCase("vendor")){
                    	sendSubscriberRequests();
                    }
				}

				try {
					// An interrupt during this sleep throws InterruptedException, and returning
					// here is how Stop ends the loop.
					Thread.sleep(NOTIFICATION_SLEEP_TIME);
				} catch (InterruptedException e) {
					return;
				}
			}
		}
	});
	private AdEvents m_adEvents;
	private ComClient m_comClient;

	/**
	 * Passes this object, an IComEvents, to the ComClient. The listener may be null, which
	 * onResponce checks before each call.
	 */
	public AdMonitorUtility(AdEvents adEvents,Context context) {
		m_adEvents = adEvents;
		m_comClient = new ComClient(this, context);
		mContext = context;
	}

	/**
	 * Requests are built before the thread starts, so a user who is already selected is checked on
	 * the first pass.
	 */
	public void Start() {
		buildRequests();
		threadListeningNotification.start();
	}
	
	public void startSingle() {
		buildRequests();
		singleCheckThread.start();
	}

	/** Builds the three checks for the selected user, when there is one. */
	private void buildRequests() {
		if (GlobalValues.SELECTED_USER != null) {
			notificationCheckRequest = new ReqCategoriesDbManager();
			notificationCheckRequest.mStatus = "GetAllUnViewedNotifications";
			notificationCheckRequest.mUserId = GlobalValues.SELECTED_USER.mUserId;
			
			subscribersRequest = new ReqSubscriptionDbManager();
			subscribersRequest.mStatus = "GetSubscriberRequestCountNotification";
			subscribersRequest.mUserId = GlobalValues.SELECTED_USER.mUserId;
			
			contraaQuotesRequest = new ReqContraaQuotesDbManager();
			contraaQuotesRequest.Status = "GetContraaQuotesNotification";
			contraaQuotesRequest.UserId = GlobalValues.SELECTED_USER.mUserId;
		}
	}

	/**
	 * Only the polling thread is interrupted. A running singleCheckThread finishes its one pass.
	 */
	public void Stop() {
		threadListeningNotification.interrupt();
	}

	public void SendNotificationCheckRequest() {
		try {
			//If user have logout or request was not sent properly
			//Re-initialize the request again
			if(notificationCheckRequest != null )
			{
				//To update the current logged in user Id
				if((GlobalValues.SELECTED_USER != null) && (GlobalValues.SELECTED_USER.mUserId != notificationCheckRequest.mUserId))
				{
					// Keeps the request in step with a user who was switched after buildRequests.
					notificationCheckRequest.mUserId = GlobalValues.SELECTED_USER.mUserId;
				}
				
				ComRespBase resp = m_comClient.sendHttpRequest(notificationCheckRequest);
				onResponce(resp);
			}
			else 
			{
				// All three checks are built, for a user who logged in after Start.
				buildRequests();				
			}	
		} catch (Exception e) {
			// Any send or parse failure is printed and swallowed, so one failing check does not
			// stop the other checks or the loop.
			e.printStackTrace();
		}
	}
	
	private void sendSubscriberRequests() {
		try {
			if(subscribersRequest != null )
			{
				//To update the current login user Id
				if((GlobalValues.SELECTED_USER != null) && (GlobalValues.SELECTED_USER.mUserId != subscribersRequest.mUserId))
				{
					subscribersRequest.mUserId = GlobalValues.SELECTED_USER.mUserId;
				}				
				// SELECTED_USER is read again here without a null check. After a logout the
				// resulting exception is caught below and nothing is sent.
				if (GlobalValues.SELECTED_USER.mUserType.equals("vendor")) {
					ComRespBase resp = m_comClient.sendHttpRequest(subscribersRequest);
					onResponce(resp);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void sendContraaQuotesNotificationRequest(){
		try{
			if(contraaQuotesRequest != null )
			{
				//To update the current login user Id
				if((GlobalValues.SELECTED_USER != null) && (!GlobalValues.SELECTED_USER.mUserId.equals(contraaQuotesRequest.UserId)))
				{
					contraaQuotesRequest.UserId = GlobalValues.SELECTED_USER.mUserId;
				}				
				ComRespBase resp = m_comClient.sendHttpRequest(contraaQuotesRequest);
				onResponce(resp);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Dispatches by response class. Null and any other response type are ignored, and every
	 * exception is printed and swallowed.
	 */
	public void onResponce(ComRespBase resp) {
		if (resp != null) {
			try {
				if (resp instanceof RespCategoriesDbManager) {
					RespCategoriesDbManager notificationCheckResp = (RespCategoriesDbManager) resp;
					if (notificationCheckResp.mCategoriesList != null) {
						// A total of 0 is not -1, so the listener is called for a message response
						// even when every category count is zero.
						int iNewNotifications = HasAnyNotifications(notificationCheckResp);
						if (iNewNotifications != -1) {
							if (m_adEvents != null)
								m_adEvents.OnNewAd(NotificationType.Message, notificationCheckResp, iNewNotifications);
						}
					}
				} else if (resp instanceof RespSubscriptionDbManager) {
					try {
						RespSubscriptionDbManager response = (RespSubscriptionDbManager) resp;
						// The subscriber count arrives as the text of mMessage. "3" fires with 3,
						// "0" or a negative number fires nothing, and non-numeric text is printed
						// and dropped.
						int notificationCount = Integer.valueOf(response.mMessage);
						if (notificationCount > 0) {
							if (m_adEvents != null)
								m_adEvents.OnNewAd(NotificationType.SubscriberRequest, response, notificationCount);
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}else if(resp instanceof RespContraaQuotesDbManager){
					try{
						RespContraaQuotesDbManager response = (RespContraaQuotesDbManager) resp;
						int notificationCount = Integer.valueOf(response.NotificationCount);
						if(notificationCount > 0){
							if(m_adEvents != null)
								m_adEvents.OnNewAd(NotificationType.ContraaDaily, response, notificationCount);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void OnResponse(Object sender, ComEventArgs obj) {
		// Responses that carry an error are dropped. Only message and subscriber responses are
		// handled, so a Contraa quotes response that arrives here is ignored.
		if (obj.ErrorIfAny == null) {
			if (obj.Resp instanceof RespCategoriesDbManager) {
				RespCategoriesDbManager notificationCheckResp = (RespCategoriesDbManager) obj.Resp;
				// Unlike onResponce, a null mCategoriesList reaches HasAnyNotifications, which
				// gives -1 for it.
				int iNewNotifications = HasAnyNotifications(notificationCheckResp);
				if (iNewNotifications != -1)
					m_adEvents.OnNewAd(NotificationType.Message, notificationCheckResp, iNewNotifications);
			}else if(obj.Resp instanceof RespSubscriptionDbManager){
				try {
					RespSubscriptionDbManager response = (RespSubscriptionDbManager)obj.Resp;
					int notificationCount = Integer.valueOf(response.mMessage);
					if(notificationCount > 0){
						m_adEvents.OnNewAd(NotificationType.SubscriberRequest, response, notificationCount);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns -1 for a null or empty list or any unparsable count, else the sum of the counts.
	 * Example: counts 0, 3, 0, 2 give 5; all zeros give 0.
	 */
	private int HasAnyNotifications(RespCategoriesDbManager notificationCheckResp) {
		int notifications = -1;
		if (notificationCheckResp == null || notificationCheckResp.mCategoriesList == null)
			return notifications;
		try {
			if (notificationCheckResp.mCategoriesList.size() == 0) {
				return -1;
			}

			// Every category's count adds to the total
			notifications = 0;
			for (CategoryInfo categoryInfo : notificationCheckResp.mCategoriesList) {
				// Null entries are skipped rather than making the total -1.
				if (categoryInfo == null) {
					continue;
				}
				// Counts are parsed as text, so a null or non-numeric count throws
				// NumberFormatException and discards the sum so far. Negative counts lower the
				// sum: counts 3 and -4 give -1, the same value as no data.
				if (Integer.parseInt(categoryInfo.mNotificationCount) != 0) {
					notifications += Integer.parseInt(categoryInfo.mNotificationCount);
				}
			}
		} catch (NumberFormatException e) {
			notifications = -1;
		}
		return notifications;
	}
}
