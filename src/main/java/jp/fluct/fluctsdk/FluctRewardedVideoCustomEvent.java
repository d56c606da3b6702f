/*
 * One mediation network's rewarded video. Each network has a subclass in the mediation package
 * that RewardedAdapter.createCustomEvent prefixes, with a public constructor (Map params, Activity,
 * Boolean testMode, Boolean debugMode, Listener, targeting), and reports the results of load and
 * show to its Listener.
 */
package jp.fluct.fluctsdk;

import android.app.Activity;

import java.util.Map;

import jp.fluct.fluctsdk.shared.AdnetworkStatus;
import jp.fluct.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public abstract class FluctRewardedVideoCustomEvent {
	public abstract String getName();

	public abstract String getSdkVersion();

	public abstract AdnetworkStatus loadStatus();

	public abstract void load(Map<String, String> params, Activity activity);

	public abstract void show(Activity activity);

	public interface Listener {
		void onLoaded(FluctRewardedVideoCustomEvent event);

		void onFailedToLoad(FluctRewardedVideoCustomEvent event, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo);

		void onOpened(FluctRewardedVideoCustomEvent event);

		void onStarted(FluctRewardedVideoCustomEvent event);

		void onClicked(FluctRewardedVideoCustomEvent event);

		void onShouledReward(FluctRewardedVideoCustomEvent event);

		void onClosed(FluctRewardedVideoCustomEvent event);

		void onFailedToPlay(FluctRewardedVideoCustomEvent event, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo);
	}
}
