/*
 * Sends a creative's tracking event: one HTTP GET per URL, on a background thread so that the main
 * thread never waits for the network. A failed request is logged and dropped.
 */
package tracking;

import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Tracker {
	public void sendTrackingEvent(final List<String> urls) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (String url : urls) {
					try {
						HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
						try {
							connection.getResponseCode();
						} finally {
							connection.disconnect();
						}
					} catch (IOException e) {
						Log.w("Tracker", "tracking request failed: " + url, e);
					}
				}
			}
		}).start();
	}
}
