/*
 * Stand-in for an ad network's SDK (the MAIO network's rewarded video), so that the library can be
 * run and tested with no real network. It serves no real ads; its creative's params steer it:
 *   zone_id     required; when it is missing the constructor throws
 *               AdnetworkCreativeParseException (INVALID_PARAMETER)
 *   result      "fill" (the default), "nofill" (NO_ADS) or "none" (load never answers)
 *   delay       milliseconds before load answers on the main looper (default 0)
 *   click       "true" reports a click while the ad plays
 *   play_error  a FluctErrorCode name: show fails with that code instead of playing
 */
package jp.fluct.mediation;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

import jp.fluct.fluctsdk.FluctAdRequestTargeting;
import jp.fluct.fluctsdk.FluctErrorCode;
import jp.fluct.fluctsdk.FluctRewardedVideoCustomEvent;
import jp.fluct.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.fluct.fluctsdk.shared.AdnetworkStatus;
import jp.fluct.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class MaioRewardedVideo extends FluctRewardedVideoCustomEvent {
	private final Map<String, String> params;
	private final Listener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdnetworkStatus status = AdnetworkStatus.NOT_LOADED;

	public MaioRewardedVideo(Map<String, String> params, Activity activity, Boolean testMode, Boolean debugMode, Listener listener, FluctAdRequestTargeting targeting) throws AdnetworkCreativeParseException {
		if (!params.containsKey("zone_id")) {
			throw new AdnetworkCreativeParseException(FluctErrorCode.INVALID_PARAMETER, "zone_id is missing");
		}
		this.params = params;
		this.listener = listener;
	}

	@Override
	public String getName() {
		return "maio stand-in";
	}

	@Override
	public String getSdkVersion() {
		return "0";
	}

	@Override
	public AdnetworkStatus loadStatus() {
		return status;
	}

	@Override
	public void load(Map<String, String> params, Activity activity) {
		final String result = params.get("result");
		if ("none".equals(result)) {
			return;
		}
		String delay = params.get("delay");
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if ("nofill".equals(result)) {
					listener.onFailedToLoad(MaioRewardedVideo.this, FluctErrorCode.NO_ADS, "nofill", new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
				} else {
					status = AdnetworkStatus.LOADED;
					listener.onLoaded(MaioRewardedVideo.this);
				}
			}
		}, delay == null ? 0 : Long.parseLong(delay));
	}

	/**
	 * The ad is used up by showing it, whether it plays or fails.
	 */
	@Override
	public void show(Activity activity) {
		status = AdnetworkStatus.NOT_LOADED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				String error = params.get("play_error");
				if (error != null) {
					listener.onFailedToPlay(MaioRewardedVideo.this, FluctErrorCode.valueOf(error), error, new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
					return;
				}
				listener.onOpened(MaioRewardedVideo.this);
				listener.onStarted(MaioRewardedVideo.this);
				if ("true".equals(params.get("click"))) {
					listener.onClicked(MaioRewardedVideo.this);
				}
				listener.onShouledReward(MaioRewardedVideo.this);
				listener.onClosed(MaioRewardedVideo.this);
			}
		});
	}
}
