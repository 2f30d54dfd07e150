/*
 * Handles GCM broadcasts and turns new-item events into a status-bar notification. Each onReceive
 * stores its context in a static field, restores the saved user and notification preferences into
 * GlobalValues, then branches on the action. A registration reply sends the new id with the user's
 * email to the server through ComClient. A push message starts an AdMonitorUtility, which reports
 * back through OnNewAd with this receiver as its listener. Any other action registers with GCM if
 * that has not happened yet and a user with an email is selected. OnNewAd builds the notification
 * from the static context and the preferences loaded in onReceive.
 */
package in.cyvaza.contraa;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.ComRespBase;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqUsersDbManager;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.AdEvents;
import in.cyvaza.utils.AdMonitorUtility;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;
import in.cyvaza.utils.GCMUtils;
import in.cyvaza.utils.NotificationType;

public class ContraaBroadcastReceiver extends BroadcastReceiver implements AdEvents, IComEvents
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try
		{
			// Must come first, because getContext, showNotification and the callbacks all read
			// this static field.
			mContext = context;
			AppSettings settings = AppDataUtility.getAppSettings(getContext());
	    	if(!settings.mEmailId.equals("") && !settings.mUserPassword.equals("") && GlobalValues.SELECTED_USER == null)
	    	{
	    		UsersInfo user = new UsersInfo();
	    	    
	    	    user.mUserId = settings.mUserId;
	    	    user.mUserPassword = settings.mUserPassword;
	    	    user.mFirstName = settings.mFirstName;
	    	    user.mLastName = settings.mLastName;
	    	    user.mEmailId = settings.mEmailId;
	    	    user.mUserType	= settings.mUserType;
	    	    user.mPrivacy = settings.mPrivacySettings;
	    	    user.mSubscriptionCode = settings.mSubscriptionCode;
	    	    
	    	    GlobalValues.SELECTED_USER = user;
			}
	    	GlobalValues.IS_NOTIFICATION_VIBRATION = Boolean.valueOf(settings.mNotificationVibration);
	    	GlobalValues.NOTIFICATION_URI = settings.mNotificationSoundUri;
	    	GlobalValues.IS_NOTIFICATION_ENABLE = Boolean.valueOf(settings.mNotificationEnable);
	    	String action = intent.getAction();
	    	Log.i("ContraaGCM", "reponse["+action+"]");
	    	// The action comes from the intent; a null action throws here, and the outer catch
	    	// ends the handling.
	    	if(action.equals("com.google.android.c2dm.intent.REGISTRATION"))
	    	{
	    		Log.i("ContraaGCM", "contraa registration response received");
	    		
	    		String error = intent.getStringExtra("error");
	    		// When GCM reports an error, the error is logged and the registration flag is left
	    		// unchanged.
	    		if (error != null) 
	    		{
	    			Log.i("ContraaGCM","error["+error+"]");
	    			if (error.equalsIgnoreCase("SERVICE_NOT_AVAILABLE")) {
	    				
	    			} else if (error.equalsIgnoreCase("ACCOUNT_MISSING")) {
	    				
	    			} else if (error.equalsIgnoreCase("AUTHENTICATION_FAILED")) {
	    				
	    			} else if (error.equalsIgnoreCase("INVALID_SENDER")) {
	    				
	    			} else if (error.equalsIgnoreCase("PHONE_REGISTRATION_ERROR")) {
	    				    				
	    			} else if (error.equalsIgnoreCase("GCM.INVALID_PARAMETERS")) {
	    				
	    			}
	    		}
	    		else
	    		{
	    			// The flag is set as soon as an id arrives, before the server has accepted it,
	    			// so the fallback branch will not register again.
	    			GCMUtils.m_isRegistered = true;
	    			String registrationId = intent.getStringExtra("registration_id");
	    			Log.i("ContraaGCM","registration_id["+registrationId+"]");
	    			
	    			ReqUsersDbManager registrationRequest = new ReqUsersDbManager();
	    			registrationRequest.mStatus = "register_android_gcm_id";
	    			// This needs a selected user. With none, the dereference throws, the outer
	    			// catch takes it and no request is sent.
	    			registrationRequest.mEmailId = GlobalValues.SELECTED_USER.mEmailId;
	    			registrationRequest.mAndroidGCMId = registrationId;
	    			Log.i("ContraaGCM", "sending android GCM id to contraa server");
	    			// This receiver is the IComEvents listener, so the server reply lands in
	    			// OnResponse.
	    			ComClient clientToRegisterDeviceId = new ComClient(this, context);
	    			clientToRegisterDeviceId.SendRequest(registrationRequest);
	    		}
	    	}
	    	else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) 
	    	{
	    		// This receiver is passed as the AdEvents listener, so any new items found are
	    		// reported through OnNewAd.
	    		AdMonitorUtility admonitor = new AdMonitorUtility(this, context);
	    		admonitor.startSingle();
	    	} 
	    	else 
	    	{
	    		try
	    		{
		    		// Registration is attempted only while no id has been received and a user with
		    		// a non-empty email is selected.
		    		if(!GCMUtils.m_isRegistered)
			    	{
		    			if(GlobalValues.SELECTED_USER != null &&
			    			GlobalValues.SELECTED_USER.mEmailId != null &&
			    			!GlobalValues.SELECTED_USER.mEmailId.equals(""))
			    		{
			    			GCMUtils.Register(context);
			    			Log.i("ContraaGCM", "gcm registered successfully");
			    		}
			    	}
	    		}
	    		catch(Exception ex)
	    		{
	    			Log.i("ContraaGCM", "gcm registered error: Details [" + ex.getMessage() + "]");
	    		}
	    	}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	/**
	 * Shared by every instance and overwritten on each onReceive; showNotification uses it for the
	 * builder, intent and toast.
	 */
	static Context mContext;  
	public static Context getContext() {
		return mContext;
   }
	@Override
	public void OnNewAd(NotificationType notificationType, ComRespBase notificationResp, int iNewNotifications) 
	{
		// Only messages and subscriber requests produce a notification; other types are ignored.
		// For example, 3 new messages give the text "3 New Message(s)".
		if(notificationType == NotificationType.Message)
		{
			showNotification(String.valueOf(iNewNotifications) + " New Message(s)", getContext());
		}
		else if(notificationType == NotificationType.SubscriberRequest)
		{
			showNotification(String.valueOf(iNewNotifications) + " New Subscriber Request(s)", getContext());
		}
	}

	/**
	 * Builds an auto-cancelling notification that opens ActivityHome. It uses the saved sound, or
	 * the default notification sound when none is set, and vibrates for 500 ms when that is
	 * enabled. Any exception is logged and shown as a toast.
	 */
	private void showNotification(String strMessage, Context context) {
		
		try 
		{
			NotificationManager m_notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
			.setContentTitle(mContext.getText(R.string.app_name)).setContentText(strMessage)
			.setSmallIcon(R.drawable.ic_launcher).setOngoing(false).setAutoCancel(true);
			
			Intent intent = new Intent(mContext, ActivityHome.class);
			// Marks the intent as coming from a notification
			intent.putExtra("NotificationMessage", "from notification");
			// CLEAR_TOP with SINGLE_TOP brings an existing ActivityHome to the front instead of
			// stacking a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
			// extras each time.
			PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent,
		                                                                      PendingIntent.FLAG_UPDATE_CURRENT);
		    builder.setContentIntent(contentIntent);
		    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		    // An empty URI means no custom sound has been chosen, so the default notification
		    // sound is kept.
		    if(!GlobalValues.NOTIFICATION_URI.equals(""))
	        {
	        	notification = Uri.parse(GlobalValues.NOTIFICATION_URI);
	        }
		    if(GlobalValues.IS_NOTIFICATION_VIBRATION)
			{
				Vibrator v = (Vibrator) Contraa.getContext().getSystemService(Context.VIBRATOR_SERVICE);
		        // Vibrate for 500 milliseconds
		        v.vibrate(500);
			}
		    builder.setSound(notification);
		    // A fixed id is used, so each new notification replaces the one already shown rather
		    // than adding another.
		    m_notificationManager.notify(R.string.app_name, builder.build());
		}
		catch (Exception ex) 
		{
			Log.i("ContraaGCM", ex.getMessage());
			Toast.makeText(mContext, ex.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the server's reply to the GCM id registration and only logs when the event or its
	 * response is null.
	 */
	@Override
	public void OnResponse(Object sender, ComEventArgs obj) 
	{
		if(obj == null)
		{
			Log.i("ContraaGCM", "response for android gcm id registration received as null");
			return;
		}
		else
		{
			if(obj.Resp == null)
			{
				Log.i("ContraaGCM", "response for android gcm id registration received as null ");
			}
		}
	}
}
