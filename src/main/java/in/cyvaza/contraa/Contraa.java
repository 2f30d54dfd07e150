/*
 * Sets up process-wide state when the application starts. GlobalValues gets server URIs from
 * string resources, an image loader, the default viewing mode and the notification preferences. If
 * a saved user with email and password exists, it becomes the selected user. The application keeps
 * itself as a static context for code with no context of its own. NotificationService is started
 * at most once per process, which a static flag on that service tracks. A default handler logs any
 * uncaught exception and ends the process.
 */
package in.cyvaza.contraa;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import in.cyvaza.communication.WebClient;
import in.cyvaza.data.UsersInfo;
import in.cyvaza.utils.AppDataUtility;
import in.cyvaza.utils.AppSettings;
import in.cyvaza.utils.ImageLoader;

public class Contraa extends Application 
{
	private Intent m_intent = null;
	public static boolean m_bindService = false;
	
	@Override
	public void onCreate()
	{
		// Set before anything else so that a failure in the rest of onCreate also goes through the
		// handler.
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		
		WebClient.executeCmd("ping -c 2 www.app-server.example",false);
		GlobalValues.IS_AUDIO_PLAYING = false;
		GlobalValues.MESSAGEBOX_TITLE = "Contraa";
		GlobalValues.SERVER_URI = getString(R.string.server_uri);
		GlobalValues.UPDATE_CHECK_URI = getString(R.string.update_check_uri);
		GlobalValues.CURRENT_VIEWING_MODE = "user";
		GlobalValues.IMAGE_LOADER = new ImageLoader(this);
		
		// Static, so getContext returns this application object from anywhere in the process; for
		// example, ContraaBroadcastReceiver uses it to get the vibrator.
		mContext = this;
		
		// If reading the settings throws, the trace is printed and startup goes on with the
		// GlobalValues set above and no selected user.
		try 
		{
			AppSettings settings =  AppDataUtility.getAppSettings(this);
			
			// The user is only restored when none is selected yet.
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
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		// The flag is static and set only after startService, so a second onCreate in the same
		// process does not start the service again.
		if(NotificationService.m_bServiceStarted == false)
		{
			m_intent = new Intent(this,NotificationService.class);
			this.startService(m_intent);
			NotificationService.m_bServiceStarted = true;
		}
		
		if(m_bindService == false)
		{
			m_bindService = true;
		}
		super.onCreate();
	}
	
	private static Context mContext;  
	public static Context getContext() {
		return mContext;
   }
	
	/**
	 * Logs only ex.toString(), with no stack trace, then ends the whole process with exit status
	 * 2.
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() 
	{
	    @Override
	    public void uncaughtException(Thread thread, Throwable ex) 
	    {
	        Log.e("UNCAUGHT EXCEPTION CAUGHT!", ex.toString());
	        System.exit(2);
	    }
	};
}
