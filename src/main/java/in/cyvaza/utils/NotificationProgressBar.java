/*
 * Posts and updates transfer progress notifications built from a custom RemoteViews layout.
 * showProgress registers an entry under the caller's progressId and posts it at 0 %. setProgress
 * updates the bar and percentage after a one-second delay. finishProgress marks the entry finished
 * and cancels its notification. All state is static, so every caller shares the map, the id
 * counter and the single update gate.
 */
package in.cyvaza.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import in.cyvaza.contraa.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows transfer progress notifications keyed by a caller-chosen progress id, each with its own
 * RemoteViews. The thread state is shared by all transfers.
 */
public class NotificationProgressBar {

	static NotificationManager mNotifyManager;
	
    static Thread thread;
    /**
     * Update gate shared by all transfers. It is true when no update thread is pending;
     * setProgress clears it when starting one, and that thread sets it again after posting.
     */
    static boolean mIsThreadExecuted=true;
    static Map<String,NotificationProgress> mNotificationList=new HashMap<String, NotificationProgress>();
    /**
     * Starts at 0, so the first transfer is posted with id 1.
     */
    static int id=0;
    
    public static void showProgress(final TransferingType transferType,final String progressId,final Context context,String title,String progressText){
   
    	try {
    		// Each transfer gets the next id, and the worker below posts with this call's id and
    		// view, so a second call cannot swap them.
    		final int notificationId=++id;
			
			final Intent intent = new Intent();

			final PendingIntent contentIntent = PendingIntent
					.getActivity(
							context,
							0,
							intent,
							0);

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(
					context);
			
			builder.setTicker(title);
			builder.setOngoing(false);

			final RemoteViews views = new RemoteViews(context.getPackageName(),
					R.layout.download_progress);
			if (transferType==TransferingType.Upload) {
				builder.setSmallIcon(android.R.drawable.stat_sys_upload);
				views.setImageViewResource(R.id.status_icon,
						android.R.drawable.stat_sys_upload);
			}else {
				builder.setSmallIcon(android.R.drawable.stat_sys_download);
				views.setImageViewResource(R.id.status_icon,
						android.R.drawable.stat_sys_download);
			}
			views.setTextViewText(R.id.status_text, progressText);
			views.setTextViewText(R.id.textViewProgress, "0 %");
			views.setProgressBar(R.id.status_progress, 100, 0, false);
			
			builder.setContentIntent(contentIntent);
			
			NotificationProgress entry = new NotificationProgress(builder, notificationId);
			entry.mViews = views;
			// A repeated progressId replaces the earlier entry, after which that earlier
			// notification can no longer be updated or cancelled through this class.
			mNotificationList.put(progressId, entry);
			mNotifyManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			
			// Posting runs on a new thread, so showProgress returns before the notification
			// appears.
			thread=new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					try {
						if (mNotifyManager!=null) {
							
							Notification notify=builder.build();
							notify.contentView = views;
							mNotifyManager.notify(notificationId, notify);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			thread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
		}	
    }
    
    public static void setProgress(final String progressId,final int progress){
		
    	
    	// Does nothing until showProgress has set the notification manager. progressId must
    	// already be registered, or the map lookups throw NullPointerException.
    	if (mNotifyManager!=null) {
    		
    		Thread th=new Thread(new Runnable() {
    			
    			@Override
    			public void run() {
    				try {
    					// The update waits one second, then shows the progress value captured at
    					// call time.
    					Thread.sleep(1000);
    					
    					if (mNotificationList.get(progressId).mIsFinished) {
    						finishProgress(progressId);
						}
    					
    					// Each transfer updates its own view.
    					RemoteViews views = mNotificationList.get(progressId).mViews;
    					views.setProgressBar(R.id.status_progress, 100,
    							progress, false);
    					
    					views.setTextViewText(R.id.textViewProgress,progress+" %");
    					
    					Notification notify=mNotificationList.get(progressId).mBuilder.build();
    					notify.contentView = views;
    					mNotifyManager.notify(mNotificationList.get(progressId).mId, notify);
    					mIsThreadExecuted=true;
    					if (mNotificationList.get(progressId).mIsFinished) {
    						finishProgress(progressId);
						}
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				}
    			}
    		});
    		
    		// Calls arriving while another update thread is pending are dropped, even for a
    		// different progressId. If updates of 10, 20 and 30 arrive within that second, only 10
    		// is shown.
    		if (mIsThreadExecuted) {
    			
    			if (!mNotificationList.get(progressId).mIsFinished) {
    				
    				th.start();
					mIsThreadExecuted=false;
				}
    		}
    		
		}
	}
    
    public static void finishProgress(String progressId){
		
		try {
			
			// The entry stays in the map, so later setProgress calls for this id are skipped.
			mNotificationList.get(progressId).mIsFinished=true;
			mNotificationList.get(progressId).mBuilder.setTicker("Completed");
        	mNotificationList.get(progressId).mBuilder.setAutoCancel(true);
        	
        	if (mNotifyManager!=null) {
        		mNotifyManager.cancel(mNotificationList.get(progressId).mId);
			}
        	
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    
    public static void setNotificationAscancelable() {
        
    	// Changes only the builders; a notification reflects the change the next time it is built
    	// and posted.
    	for (NotificationProgress notificationProgress : mNotificationList.values()) {
    		notificationProgress.mBuilder.setOngoing(false);
        	notificationProgress.mBuilder.setAutoCancel(true);
		}
    }
}
