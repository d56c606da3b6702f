/*
 * The one latency manager that every log event refers to.
 */
package jp.fluct.fluctsdk.shared.logevent;

public class LatencyManager {
	public static final LatencyManager instance = new LatencyManager();

	public static LatencyManager getInstance() {
		return instance;
	}
}
