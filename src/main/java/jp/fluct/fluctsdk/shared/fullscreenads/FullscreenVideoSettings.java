/*
 * The placement's settings: which mediation classes are active, and whether the networks run in
 * test mode and the session prints its log events (debug mode).
 */
package jp.fluct.fluctsdk.shared.fullscreenads;

import java.util.Set;

public class FullscreenVideoSettings {
	public final Set<String> activeClassNames;
	public final boolean testMode;
	public final boolean debugMode;

	public FullscreenVideoSettings(Set<String> activeClassNames, boolean testMode, boolean debugMode) {
		this.activeClassNames = activeClassNames;
		this.testMode = testMode;
		this.debugMode = debugMode;
	}

	public boolean isActive(String className) {
		return activeClassNames.contains(className);
	}

	public boolean isTestMode() {
		return testMode;
	}

	public boolean isDebugMode() {
		return debugMode;
	}
}
