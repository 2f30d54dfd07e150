/*
 * When a broadcast arrives and GlobalValues reports an internet connection, it hands the same
 * intent to AndroidGCMIntentService and starts an AppUpdateChecker; with no connection it does
 * nothing.
 */
package in.cyvaza.contraa;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import in.cyvaza.utils.AppUpdateChecker;

public class ConnectionChangeBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if (GlobalValues.isConnectingToInternet(context)) 
		{
			ComponentName comp = new ComponentName(context.getPackageName(), AndroidGCMIntentService.class.getName());
			// setComponent changes the received intent itself, so its action and extras carry over
			// to the service.
			context.startService((intent.setComponent(comp)));

			AppUpdateChecker updateChecker = new AppUpdateChecker(context);
			updateChecker.start();
		}
	}
}
