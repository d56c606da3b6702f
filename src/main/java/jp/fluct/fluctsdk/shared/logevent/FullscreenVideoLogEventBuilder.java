/*
 * Collects what is known about one step of a fullscreen video placement and builds its LogEvent.
 * Each setter keeps its value and returns the builder, so calls can be chained.
 */
package jp.fluct.fluctsdk.shared.logevent;

import creative.Creative;
import jp.fluct.fluctsdk.FluctAdRequestTargeting;
import jp.fluct.fluctsdk.FluctErrorCode;
import jp.fluct.fluctsdk.shared.AdvertisingInfo;
import jp.fluct.fluctsdk.shared.MediaId;
import rewarded.ads.RewardedAdapter;

public class FullscreenVideoLogEventBuilder {
	public enum EndpointType {
		REWARDED
	}

	public enum Event {
		FAILED_MAKE_AD_CONFIG,
		FAILED_MAKE_ADAPTERS,
		CREATIVE_PARSE_ERROR,
		REQUEST_ADNW,
		READY,
		FAILED_READY,
		NOFILL,
		START,
		CLICK,
		COMPLETE,
		CLOSE,
		FAILED_PLAY,
		CRASH
	}

	/**
	 * What a network adds about its creative to a load or play failure.
	 */
	public static class ExtraCreativeInfo {
	}

	public static class ExtraCreativeInfoEmpty extends ExtraCreativeInfo {
	}

	public final EndpointType endpointType;
	public final Event event;
	public MediaId mediaId;
	public LogEventDataProvider dataProvider;
	public AdvertisingInfo adInfo;
	public LatencyManager latencyManager;
	public FluctAdRequestTargeting targeting;
	public FluctErrorCode errorCode;
	public Creative creative;
	public String stackTrace;
	public RewardedAdapter adapter;
	public String adnwErrorCode;
	public ExtraCreativeInfo extraCreativeInfo;

	public FullscreenVideoLogEventBuilder(EndpointType endpointType, Event event) {
		this.endpointType = endpointType;
		this.event = event;
	}

	public FullscreenVideoLogEventBuilder setMediaId(MediaId mediaId) {
		this.mediaId = mediaId;
		return this;
	}

	public FullscreenVideoLogEventBuilder setDataProvider(LogEventDataProvider dataProvider) {
		this.dataProvider = dataProvider;
		return this;
	}

	public FullscreenVideoLogEventBuilder setAdInfo(AdvertisingInfo adInfo) {
		this.adInfo = adInfo;
		return this;
	}

	public FullscreenVideoLogEventBuilder setLatencyManager(LatencyManager latencyManager) {
		this.latencyManager = latencyManager;
		return this;
	}

	public FullscreenVideoLogEventBuilder setUserTargetingInfo(FluctAdRequestTargeting targeting) {
		this.targeting = targeting;
		return this;
	}

	public FullscreenVideoLogEventBuilder setErrorCode(FluctErrorCode errorCode) {
		this.errorCode = errorCode;
		return this;
	}

	public FullscreenVideoLogEventBuilder setCreative(Creative creative) {
		this.creative = creative;
		return this;
	}

	public FullscreenVideoLogEventBuilder setStackTrace(String stackTrace) {
		this.stackTrace = stackTrace;
		return this;
	}

	public FullscreenVideoLogEventBuilder setAdapter(RewardedAdapter adapter) {
		this.adapter = adapter;
		return this;
	}

	public FullscreenVideoLogEventBuilder setAdnwErrorCode(String adnwErrorCode) {
		this.adnwErrorCode = adnwErrorCode;
		return this;
	}

	public FullscreenVideoLogEventBuilder setExtraCreativeInfo(ExtraCreativeInfo extraCreativeInfo) {
		this.extraCreativeInfo = extraCreativeInfo;
		return this;
	}

	/**
	 * The message names the endpoint type, the event, the app and placement ids and, where they
	 * were set, the network, the creative's class and the error codes.
	 */
	public LogEvent build() {
		StringBuilder message = new StringBuilder()
				.append(endpointType).append(' ').append(event)
				.append(" app=").append(mediaId.appId)
				.append(" placement=").append(mediaId.placementId);
		if (adapter != null) {
			message.append(" adnw=").append(adapter.getName());
		}
		if (creative != null) {
			message.append(" class=").append(creative.getClassName());
		}
		if (errorCode != null) {
			message.append(" error=").append(errorCode);
		}
		if (adnwErrorCode != null) {
			message.append(" adnw_error=").append(adnwErrorCode);
		}
		return new LogEvent(event, errorCode, stackTrace, message.toString());
	}
}
