package in.cyvaza.smartnetwork;

import android.util.Log;

import java.io.OutputStream;
import java.net.Socket;

/**
 * Sends Heart beat to Server
 */
public class HeartBeatPulseGenerator implements Runnable {
	/**
	 * Each Start creates and starts a new thread; calling it twice sends two pulses per interval.
	 */
	Thread m_heartBeatCheckingThread;

	/**
	 * Starts Sending Heart beat
	 */
	public void Start() {
		m_heartBeatCheckingThread = new Thread(this);

		// heart beat is sent on a maximum priority thread
		m_heartBeatCheckingThread.setPriority(Thread.MAX_PRIORITY);
		m_heartBeatCheckingThread.start();
	}

	@Override
	public void run() {
		// Loops forever; interrupting the thread only cuts one sleep short.
		while (true) {
			try {

				Socket heartBeatChecker = new Socket("127.0.0.1", 8443);

				OutputStream connectionStream = heartBeatChecker
						.getOutputStream();

				// arbitrary data just to connect with listening port
				String strData = "there?";

				connectionStream.write(strData.getBytes());

				heartBeatChecker.close();

				Log.i("SN", "heart beat sent");

			} catch (Exception e) {
				Log.i("SN", "heart beat sending failed");
			}

			try {
				// sleep for 5 seconds
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

		}
	}
}
