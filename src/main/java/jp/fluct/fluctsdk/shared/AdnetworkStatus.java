/*
 * A network's own load status: LOADED while it holds an ad that can be shown.
 */
package jp.fluct.fluctsdk.shared;

public enum AdnetworkStatus {
	NOT_LOADED,
	LOADED
}
