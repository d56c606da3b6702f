/*
 * Keeps every log event of a session, in the order they were added.
 */
package jp.fluct.fluctsdk.shared.logevent;

import java.util.ArrayList;
import java.util.List;

public class LogEventRecorder {
	public final List<LogEvent> events = new ArrayList<>();

	public void addEvent(LogEvent event) {
		events.add(event);
	}
}
