/*
 * Runs as a sticky foreground service with a bare Notification; the static Stop stops the last
 * instance created.
 */
package in.cyvaza.contraa;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FakeNotification extends Service 
{
	static FakeNotification thisservice;
	
	public static void Stop()
	{
		if(thisservice != null) // Null until the service has been created
		{
			thisservice.stopSelf();
		}
	}
	
	@Override
	public void onCreate() 
	{
		thisservice = this;
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) { return null; }
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId)
	{
		thisservice = this;
		Notification noti = new Notification();
		// A string resource id serves as the foreground notification id.
		startForeground(R.string.abc_action_mode_done, noti);
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() 
	{
		stopForeground(true);
		super.onDestroy();
	}
}
