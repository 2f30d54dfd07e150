/*
 * Checks in the background whether a newer version of the app is published and, if so, posts a
 * notification that opens the app's store page. start runs AsyncChecker. Its doInBackground
 * fetches a JSON object from GlobalValues.UPDATE_CHECK_URI and reads its "version" string.
 * onPostExecute then compares that string with the installed versionName on the UI thread. A
 * failure at any step yields no notification.
 */
package in.cyvaza.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import in.cyvaza.contraa.GlobalValues;
import in.cyvaza.contraa.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppUpdateChecker {
	
	Context mContext;

	public AppUpdateChecker(Context context){
		
		mContext=context;
		
	}
	
	public void start() {
	
		AsyncChecker check = new AsyncChecker();
		// The single argument is ignored by doInBackground.
		check.execute("");
	}
	
	class AsyncChecker extends AsyncTask<String,Integer,String>{

		@Override
		protected String doInBackground(String... params) {
			// Stays null when the device is offline or when the request or parsing throws, and
			// onPostExecute reads null as "no update".
			String strVersion=null;
			try {

				if(GlobalValues.isConnectingToInternet(mContext)) {
					
					String updateVersionQuery = GlobalValues.UPDATE_CHECK_URI;
					HttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(updateVersionQuery);
					HttpResponse httpResponse = httpClient.execute(httpGet);
					String strResponse = EntityUtils.toString(httpResponse.getEntity());
					JSONObject jsonObject=new JSONObject(strResponse);
					// getString throws if the key is absent; that exception is caught below and
					// also leaves the result null.
					strVersion= jsonObject.getString("version");
				}
			 }catch (Exception e) {
				 e.printStackTrace();
			}
			
			return strVersion;
		}
		
		@Override
		protected void onPostExecute(String result) {
			if(result!=null){
				try {
					PackageInfo pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
					String strInstalledVersion=pInfo.versionName;
					
					// The versions are compared part by part as numbers, so "1.10" is newer than "1.9".
					String[] installed=strInstalledVersion.split("\\."), latest=result.trim().split("\\.");
					int i=0;
					for (int part=0; i==0 && part<Math.max(installed.length, latest.length); part++)
						i=Integer.compare(part<installed.length ? Integer.parseInt(installed[part]) : 0,
								part<latest.length ? Integer.parseInt(latest[part]) : 0);
					// i is negative only when the first differing part is lower in the installed
					// version. For example, installed "1.2" against latest "1.2.1" compares 1 with
					// 1, 2 with 2, then 0 with 1, giving -1, so the notification shows. A part
					// such as "2-beta" throws NumberFormatException and nothing is posted.
					if(i<0)
						showNotification();
				} catch (PackageManager.NameNotFoundException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			super.onPostExecute(result);
		}

		
		private void showNotification() {

			final NotificationCompat.Builder builder = new NotificationCompat.Builder(
					mContext)
					.setContentTitle(mContext.getText(R.string.app_name))
					.setContentText("New update available for Contraa")
					.setSmallIcon(R.drawable.ic_shopping_white_24dp)
					.setLargeIcon(
							((BitmapDrawable) mContext.getResources()
									.getDrawable(R.drawable.ic_launcher))
									.getBitmap())
					.setTicker("New update available").setOngoing(false)
					.setAutoCancel(true)
					.setLights(Color.RED, 1, 1);

			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + mContext.getPackageName()));
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent contentIntent = PendingIntent
					.getActivity(
							mContext,
							0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			
			Uri notificationRingTone = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(notificationRingTone);

			builder.setContentIntent(contentIntent);

			NotificationManager manager = (NotificationManager) mContext
					.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// The id is fixed at 1, so repeated checks replace the same notification rather than
			// stacking.
			manager.notify(1, builder.build());
		}
	
	}
}
