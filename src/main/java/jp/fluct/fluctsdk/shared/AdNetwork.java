/*
 * The mediation networks, each with the class name of its rewarded video in the mediation package.
 */
package jp.fluct.fluctsdk.shared;

public enum AdNetwork {
	PANGLE("PangleRewardedVideo"),
	FIVE("FiveRewardedVideo"),
	NEND("NendRewardedVideo"),
	APP_LOVIN("AppLovinRewardedVideo"),
	TAPJOY("TapjoyRewardedVideo"),
	MAIO("MaioRewardedVideo"),
	UNITY_ADS("UnityAdsRewardedVideo"),
	AD_COLONY("AdColonyRewardedVideo"),
	AMOAD("AmoadRewardedVideo");

	public final String rewardedVideoClassName;

	AdNetwork(String rewardedVideoClassName) {
		this.rewardedVideoClassName = rewardedVideoClassName;
	}

	public String getRewardedVideoClassName() {
		return rewardedVideoClassName;
	}
}
