/*
 * Polls the location manager on its own thread every two seconds and copies the last known fix
 * into the shared GlobalValues.CURRENT_LOCATION. The network provider is preferred, with GPS as
 * the fallback. StartMonitoring starts the thread, which runs until it is interrupted.
 */
package in.cyvaza.utils;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;

import in.cyvaza.contraa.GlobalValues;

public class MyLocation implements Runnable {

	private String mProvider;
	private Location mLocation;
	private final Thread mThread;
	private final LocationManager mLocationManager;
	
	public MyLocation(LocationManager locationManager) {
		mLocationManager=locationManager;
		mThread=new Thread(this);
		Criteria c = new Criteria();
		mProvider = mLocationManager.getBestProvider(c, false);
		
	}
	
	public void StartMonitoring(){
		// A Thread can be started only once, so a second call throws IllegalThreadStateException.
		mThread.start();
	}
	
	@Override
	public void run() {
		
		try {
			
			while (true) {
				
				boolean isGPSEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				boolean isNetworkEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
				
				// Set on every pass, whether or not any provider is enabled or gives a fix.
				GlobalValues.IS_LOCATION_AVAILABLE=true;
				// Each pass starts without a fix, so GPS is read whenever the network gives none.
				mLocation=null;
				
				if (isNetworkEnabled) {
					if (mLocationManager != null) {
						mLocation=mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (mLocation != null) {
							// When neither provider yields a fix, the previous coordinates are
							// kept.
							GlobalValues.CURRENT_LOCATION.mLatitude = mLocation.getLatitude();
							GlobalValues.CURRENT_LOCATION.mLongitude = mLocation.getLongitude();
						}
					}
				}
				
				if (isGPSEnabled) {
					if (mLocation==null && mLocationManager != null) {
						mLocation = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (mLocation != null) {
							GlobalValues.CURRENT_LOCATION.mLatitude = mLocation.getLatitude();
							GlobalValues.CURRENT_LOCATION.mLongitude = mLocation.getLongitude();
						}
					}
				}
				
				// An interrupt during this sleep ends the loop through the catch below.
				Thread.sleep(2000);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
