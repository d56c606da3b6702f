/*
 * One recorded step: its event, its error code and stack trace where there are any, and the one
 * line that debug mode prints.
 */
package jp.fluct.fluctsdk.shared.logevent;

import jp.fluct.fluctsdk.FluctErrorCode;

public class LogEvent {
	public final FullscreenVideoLogEventBuilder.Event event;
	public final FluctErrorCode errorCode;
	public final String stackTrace;
	public final String message;

	public LogEvent(FullscreenVideoLogEventBuilder.Event event, FluctErrorCode errorCode, String stackTrace, String message) {
		this.event = event;
		this.errorCode = errorCode;
		this.stackTrace = stackTrace;
		this.message = message;
	}

	public String logMessage() {
		return message;
	}
}
