/*
 * Thrown by a network's constructor when its creative params cannot be used; errorCode is
 * recorded with the CREATIVE_PARSE_ERROR event.
 */
package jp.fluct.fluctsdk.shared;

import jp.fluct.fluctsdk.FluctErrorCode;

public class AdnetworkCreativeParseException extends Exception {
	public final FluctErrorCode errorCode;

	public AdnetworkCreativeParseException(FluctErrorCode errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}
}
