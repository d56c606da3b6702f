/*
 * Hands out the one Tracker that sends impression tracking events.
 */
package tracking;

public class TrackerProvider {
	public final Tracker tracker = new Tracker();

	public Tracker getTracker() {
		return tracker;
	}
}
