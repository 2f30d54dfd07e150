/*
 * Handles GCM broadcasts. A broadcast carrying a non-empty registration id is sent to the server
 * if it differs from the stored id, and returns without reaching the service. Any other broadcast
 * is handed to AndroidGCMIntentService under a wake lock. The static onceReceived flag is cleared
 * by a thread after one second, so later broadcasts inside that second are dropped.
 * RegisterToServer stores the id and marks GCM available only after the server answers without
 * error.
 */
package in.cyvaza.contraa;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import in.cyvaza.communication.ComClient;
import in.cyvaza.communication.ComEventArgs;
import in.cyvaza.communication.IComEvents;
import in.cyvaza.communication.ReqDevicesInfoDbManager;

public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	static boolean onceReceived = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), AndroidGCMIntentService.class.getName());
		String regId =  intent.getExtras().getString("registration_id");
		
		if(regId != null && !regId.equals("")){
			String local_regId = AndroidPreference.getRegistrationId(context);
			// If the id equals the stored one, the server already has it, so nothing is sent.
			if (local_regId.equals(regId)){
				return;
			}
			// A new or changed id returns here, before the service start below, so registration
			// broadcasts never reach AndroidGCMIntentService.
			RegisterToServer(context, regId);
			return;
		}
		
		// Explicitly specify that AndroidGCMIntentService will handle the intent.
		if(!onceReceived){
			startWakefulService(context, (intent.setComponent(comp)));
			onceReceived = true;
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(1000);
						onceReceived = false;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
			}).start();
		}
		
		setResultCode(Activity.RESULT_OK);
	}
	
	public void RegisterToServer(final Context context, final String strRegId){
		ComClient com = new ComClient(new IComEvents() {
			
			@Override
			public void OnResponse(Object sender, ComEventArgs obj) {
				if(obj.ErrorIfAny == null){
					AndroidPreference.storeRegistrationId(context, strRegId);
					AndroidPreference.setGcmAvailable(context,"True");
				}
			}
		}, context);
		// With no selected user there is no user id to send, so no request goes out. The id is
		// also not stored, which lets a later registration broadcast try again.
		if(GlobalValues.SELECTED_USER != null){
			ReqDevicesInfoDbManager request = new ReqDevicesInfoDbManager();
			request.mGcmRegId = strRegId;
			request.mUserId = GlobalValues.SELECTED_USER.mUserId;
			com.SendRequest(request);
		}
		
	}
}
