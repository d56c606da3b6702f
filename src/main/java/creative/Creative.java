/*
 * One entry of an ad response: the mediation class to build, its place in the waterfall (a lower
 * priority value is tried first), the params handed to that class, and the tracking URLs that are
 * requested when its ad starts.
 */
package creative;

import java.util.List;
import java.util.Map;

public class Creative {
	public enum CreativeType {
		ADNW
	}

	public final CreativeType type;
	public final String className;
	public final int priority;
	public final Map<String, String> params;
	public final List<String> trackingEvent;

	public Creative(CreativeType type, String className, int priority, Map<String, String> params, List<String> trackingEvent) {
		this.type = type;
		this.className = className;
		this.priority = priority;
		this.params = params;
		this.trackingEvent = trackingEvent;
	}

	public CreativeType getType() {
		return type;
	}

	public String getClassName() {
		return className;
	}

	public int getPriority() {
		return priority;
	}

	public Map<String, String> getParams() {
		return params;
	}

	public List<String> getTrackingEvent() {
		return trackingEvent;
	}
}
