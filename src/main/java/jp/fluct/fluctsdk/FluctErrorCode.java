/*
 * Why a load or a play failed, as the AdEventListener and the log events report it.
 */
package jp.fluct.fluctsdk;

public enum FluctErrorCode {
	NO_ADS,
	WRONG_CONFIGURATION,
	CONNECTION_TIMEOUT,
	NOT_READY,
	ILLEGAL_STATE,
	/**
	 * A network's creative params lack a value that the network requires.
	 */
	INVALID_PARAMETER
}
