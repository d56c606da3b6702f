/*
 * Names one placement: the app's id and the placement's id.
 */
package jp.fluct.fluctsdk.shared;

public class MediaId {
	public final String appId;
	public final String placementId;

	public MediaId(String appId, String placementId) {
		this.appId = appId;
		this.placementId = placementId;
	}
}
