/*
 * Starts NotificationService on every broadcast it receives, unless the service's static started
 * flag shows it as already running.
 */
package in.cyvaza.contraa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ServiceRestartBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent m_intent = new Intent(context.getApplicationContext(),
				NotificationService.class);

		if (!NotificationService.m_bServiceStarted) {
			context.startService(m_intent);
		}
	}
}
