/*
 * Drives one rewarded-ad placement through a waterfall of mediation adapters. load turns creatives
 * into adapters sorted by priority and loads them one at a time; each failure advances
 * adapterIndex, and the first success marks the session LOADED. play shows the current adapter,
 * and the Callback methods relay its playback events to the AdEventListener. A callback is
 * accepted only if sessionState fits and the sender is the adapter at adapterIndex, so events from
 * adapters the waterfall has passed are dropped. Every step is recorded as a LogEvent and printed
 * in debug mode.
 */
package rewarded.ads;

import android.app.Activity;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import creative.Creative;
import jp.fluct.fluctsdk.FluctAdRequestTargeting;
import jp.fluct.fluctsdk.FluctErrorCode;
import jp.fluct.fluctsdk.shared.AdnetworkCreativeParseException;
import jp.fluct.fluctsdk.shared.AdvertisingInfo;
import jp.fluct.fluctsdk.shared.MediaId;
import jp.fluct.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.fluct.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;
import jp.fluct.fluctsdk.shared.logevent.LatencyManager;
import jp.fluct.fluctsdk.shared.logevent.LogEvent;
import jp.fluct.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.fluct.fluctsdk.shared.logevent.LogEventRecorder;
import tracking.TrackerProvider;

public class AdSession implements RewardedAdapter.Callback {
	public enum SessionState {
		NOT_LOADED,
		LOADING,
		LOADED,
		PLAY;
	}

	public final String appId;
	public final String placementId;
	public final FullscreenVideoSettings settings;
	public FluctAdRequestTargeting targeting;
	public final LogEventDataProvider dataProvider;
	public final LogEventRecorder recorder;
	public AdvertisingInfo advertisingInfo;
	public final TrackerProvider trackerProvider;

	public final AdapterFactory adapterFactory;

	/**
	 * Follows the current adapter: LOADING during loadAdapter, LOADED on success and PLAY once
	 * playback starts. It returns to NOT_LOADED after a close, a play failure, or when every
	 * adapter fails.
	 */
	public SessionState sessionState;

	public AdEventListener listener;

	/**
	 * Null until load builds it; adapterIndex points at the adapter that is currently loading or
	 * loaded.
	 */
	public List<RewardedAdapter> adapters;
	public int adapterIndex;
	/**
	 * Held weakly, so the session does not keep the Activity reachable. createAdapters,
	 * loadAdapter and play treat an unset or cleared reference as a failure.
	 */
	public WeakReference<Activity> activityRef;

	public static final FullscreenVideoLogEventBuilder.EndpointType endpointType = FullscreenVideoLogEventBuilder.EndpointType.REWARDED;

	/**
	 * Each method receives only appId and placementId, never the adapter, so the receiver cannot
	 * see which network served the ad.
	 */
	public interface AdEventListener {
		/**
		 * Called when a rewarded ad is loaded.
		 */
		void onLoaded(String appId, String placementId);

		/**
		 * Called when a rewarded ad is failed to load.
		 */
		void onFailedToLoad(String appId, String placementId, FluctErrorCode errorCode);

		/**
		 * Called when a rewarded ad is opened.
		 */
		void onOpened(String appId, String placementId);

		/**
		 * Called when a rewarded ad is failed to play.
		 */
		void onFailedToPlay(String appId, String placementId, FluctErrorCode errorCode);

		/**
		 * Called when a rewarded ad is started to play.
		 */
		void onStarted(String appId, String placementId);

		/**
		 * Called when a rewarded ad is closed.
		 */
		void onClosed(String appId, String placementId);

		/**
		 * Called when a rewarded ad is clicked.
		 */
		void onClicked(String appId, String placementId);

		/**
		 * Called when a rewarded ad finished successfully.
		 */
		void onShouldReward(String appId, String placementId);
	}

	/**
	 * adapterIndex starts at -1. setActivity must be called before load; otherwise createAdapters
	 * returns an empty list and load reports WRONG_CONFIGURATION.
	 */
	public AdSession(String appId, String placementId, FullscreenVideoSettings settings, FluctAdRequestTargeting targeting, LogEventDataProvider dataProvider, LogEventRecorder recorder, AdvertisingInfo advertisingInfo, AdEventListener listener, AdapterFactory adapterFactory, TrackerProvider trackerProvider) {
		this.appId = appId;
		this.placementId = placementId;
		this.settings = settings;
		this.targeting = targeting;
		this.dataProvider = dataProvider;
		this.recorder = recorder;
		this.advertisingInfo = advertisingInfo;
		this.adapterIndex = -1;
		this.sessionState = SessionState.NOT_LOADED;
		this.listener = listener;
		this.adapterFactory = adapterFactory;
		this.trackerProvider = trackerProvider;
	}

	public void setActivity(Activity activity) {
		setActivityRef(new WeakReference<Activity>(activity));
	}

	public void setActivityRef(WeakReference<Activity> activityRef) {
		this.activityRef = activityRef;
	}

	/**
	 * Reports the current adapter's own load status, not sessionState, and returns false before
	 * load has built adapters. Any exception, such as an index out of range, is recorded as CRASH
	 * and rethrown.
	 */
	public boolean isReady() {
		try {
			return adapters != null && adapters.get(adapterIndex).isLoaded();
		} catch (Exception e) {
			logCrash(e);
			throw e;
		}
	}

	/**
	 * The two WRONG_CONFIGURATION paths are logged under different events: FAILED_MAKE_AD_CONFIG
	 * when no creatives arrive and FAILED_MAKE_ADAPTERS when none could be instantiated. The
	 * listener sees the same code for both.
	 */
	public void load(List<Creative> creatives) {
		if (creatives.size() == 0) {
			LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_AD_CONFIG).setErrorCode(FluctErrorCode.WRONG_CONFIGURATION).build();
			recorder.addEvent(event);
			log(event);

			if (listener != null) {
				listener.onFailedToLoad(appId, placementId, FluctErrorCode.WRONG_CONFIGURATION);
			}
			return;
		}

		adapters = createAdapters(creatives);
		if (adapters.size() == 0) {
			LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_MAKE_ADAPTERS).setErrorCode(FluctErrorCode.WRONG_CONFIGURATION).build();
			recorder.addEvent(event);
			log(event);

			if (listener != null) {
				listener.onFailedToLoad(appId, placementId, FluctErrorCode.WRONG_CONFIGURATION);
			}
			return;
		}

		// Starts the waterfall at the adapter with the lowest priority value; onFailedToLoad
		// advances it after that.
		adapterIndex = 0;
		loadAdapter(adapters, adapterIndex);
	}

	/**
	 * Reports NOT_READY before any load and ILLEGAL_STATE when there is no live Activity.
	 * Otherwise it calls the current adapter's show, which does nothing unless that adapter is
	 * LOADED, so playing an unready ad produces no callback.
	 */
	public void play() {
		try {
			if (adapters == null) {
				if (listener != null) {
					listener.onFailedToPlay(appId, placementId, FluctErrorCode.NOT_READY);
				}
				return;
			}

			if (activityRef == null) {
				if (listener != null) {
					listener.onFailedToPlay(appId, placementId, FluctErrorCode.ILLEGAL_STATE);
				}
				return;
			}
        
			Activity activity = activityRef.get();
			if (activity == null) {
				if (listener != null) {
					listener.onFailedToPlay(appId, placementId, FluctErrorCode.ILLEGAL_STATE);
				}
				return;
			}
			RewardedAdapter adapter = adapters.get(adapterIndex);
			adapter.show(activity);
		} catch (Exception e) {
			logCrash(e);
			throw e;
		}
	}

	/**
	 * Creatives that fail to instantiate are logged as CREATIVE_PARSE_ERROR and skipped, so the
	 * result can be shorter than the input. It is empty when no Activity is available.
	 */
	public List<RewardedAdapter> createAdapters(List<Creative> creatives) {
		List<RewardedAdapter> adapters = new ArrayList<>();

		if (activityRef == null) {
			return adapters;
		}
		Activity activity = activityRef.get();
		if (activity == null) {
			return adapters;
		}
		for (Creative creative : creatives) {
			try {
				RewardedAdapter adapter = adapterFactory.createAdapter(creative, activity, settings.isTestMode(), settings.isDebugMode(), this, targeting);
				adapters.add(adapter);
			} catch (Throwable throwable) {
				// Reflection wraps exceptions thrown inside the custom event's constructor.
				// Unwrapping lets an AdnetworkCreativeParseException supply its own error code;
				// any other cause is logged with WRONG_CONFIGURATION.
				if (throwable instanceof InvocationTargetException) {
					throwable = ((InvocationTargetException) throwable).getTargetException();
				}

				LogEvent event;
				if (throwable instanceof AdnetworkCreativeParseException) {
					event = createBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
							.setErrorCode(((AdnetworkCreativeParseException) throwable).errorCode)
							.setCreative(creative)
							.setStackTrace(Log.getStackTraceString(throwable))
							.build();
				} else {
					event = createBuilder(FullscreenVideoLogEventBuilder.Event.CREATIVE_PARSE_ERROR)
							.setErrorCode(FluctErrorCode.WRONG_CONFIGURATION)
							.setCreative(creative)
							.setStackTrace(Log.getStackTraceString(throwable))
							.build();
				}
				this.recorder.addEvent(event);
				log(event);
			}
		}

		// Sorts by ascending priority value, so a creative with priority 1 is tried before one
		// with priority 2.
		Collections.sort(adapters, new Comparator<RewardedAdapter>() {
			@Override
			public int compare(RewardedAdapter a, RewardedAdapter b) {
				return a.getCreative().getPriority() < b.getCreative().getPriority() ? -1 : 1;
			}
		});

		return adapters;
	}

	/**
	 * sessionState becomes LOADING before adapter.load, so a result delivered from inside that
	 * call passes the LOADING check in onLoaded. REQUEST_ADNW is recorded only after the load has
	 * started.
	 */
	public void loadAdapter(List<RewardedAdapter> adapters, int adapterIndex) {
		if (activityRef == null) {
			if (listener != null) {
				listener.onFailedToLoad(appId, placementId, FluctErrorCode.ILLEGAL_STATE);
			}
			return;
		}
		RewardedAdapter adapter = adapters.get(adapterIndex);
		Activity activity = activityRef.get();
		if (adapter == null || activity == null) {
			if (listener != null) {
				listener.onFailedToLoad(appId, placementId, FluctErrorCode.ILLEGAL_STATE);
			}
			return;
		}
        
		sessionState = SessionState.LOADING;

		adapter.load(activity);

		LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.REQUEST_ADNW)
				.setCreative(adapter.getCreative())
				.setAdapter(adapter)
				.build();
		recorder.addEvent(event);
		log(event);
	}

	/**
	 * Sets the fields every event shares: endpoint type, a media id built from appId and
	 * placementId, the data provider, advertising info and the shared LatencyManager. User
	 * targeting is added only when it is non-null.
	 */
	public final FullscreenVideoLogEventBuilder createBuilder(FullscreenVideoLogEventBuilder.Event event) {
		FullscreenVideoLogEventBuilder builder = new FullscreenVideoLogEventBuilder(endpointType, event)
				.setMediaId(new MediaId(appId, placementId))
				.setDataProvider(dataProvider)
				.setAdInfo(advertisingInfo)
				.setLatencyManager(LatencyManager.getInstance());

		if (targeting != null) {
			builder.setUserTargetingInfo(targeting);
		}
		return builder;
	}

	/**
	 * Callers always record the event; this method only controls the debug print.
	 */
	public final void log(LogEvent event) {
		if (!isDebugMode()) {
			return;
		}
		Log.d("[FluctSDK]", event.logMessage());
	}

	public boolean isDebugMode() {
		return settings.isDebugMode();
	}

	/**
	 * The identity check against adapters.get(adapterIndex) drops a success from an adapter the
	 * waterfall has already moved past.
	 */
	@Override
	public void onLoaded(RewardedAdapter adapter) {
		try {
            if (sessionState != SessionState.LOADING
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }
            sessionState = SessionState.LOADED;

            LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.READY)
                    .setCreative(adapter.getCreative())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            log(event);

            if (listener != null) {
				listener.onLoaded(appId, placementId);
			}
        } catch (Exception e) {
			logCrash(e);
			throw e;
		}
	}

	/**
	 * Example with three adapters: a failure at index 0 tests 2 <= 0, which is false, so index 1
	 * loads. At index 1, 2 <= 1 is false, so index 2 loads. At index 2, 2 <= 2 is true, so NOFILL
	 * is logged and the listener gets NO_ADS. Every failure is logged as FAILED_READY first.
	 */
	@Override
	public void onFailedToLoad(RewardedAdapter adapter, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
		try {
			if (sessionState != SessionState.LOADING
					|| adapters == null
					|| adapter != adapters.get(adapterIndex)) {
				return;
			}

			LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_READY)
					.setCreative(adapter.getCreative())
					.setAdapter(adapter)
					.setErrorCode(errorCode)
					.setAdnwErrorCode(adnwErrorCode)
					.setExtraCreativeInfo(extraCreativeInfo)
					.build();
			recorder.addEvent(event);
			log(event);

			// Fall back to the next adapter until none is left
			if (adapters.size() - 1 <= adapterIndex) {
				sessionState = SessionState.NOT_LOADED;
				event = createBuilder(FullscreenVideoLogEventBuilder.Event.NOFILL)
						.setCreative(adapter.getCreative())
						.setAdapter(adapter)
						.setErrorCode(errorCode)
						.setAdnwErrorCode(adnwErrorCode)
						.build();
				recorder.addEvent(event);
				log(event);
                
				if (listener != null) {
					listener.onFailedToLoad(appId, placementId, FluctErrorCode.NO_ADS);
				}
			} else {
				// sessionState stays LOADING through the recursive call, so the next adapter's
				// result is accepted.
				adapterIndex++;
				loadAdapter(adapters, adapterIndex);
			}
		} catch (Exception e) {
			logCrash(e);
			throw e;
		}
	}

	/**
	 * Requires LOADED because onStarted is what moves the session to PLAY. This handler has no
	 * try/catch, so its exceptions are not logged as CRASH.
	 */
	@Override
	public void onOpened(RewardedAdapter adapter) {
		if (sessionState != SessionState.LOADED
				|| adapters == null
				|| adapter != adapters.get(adapterIndex)) {
			return;
		}

		if (listener != null) {
			listener.onOpened(appId, placementId);
		}
	}

	/**
	 * Tracking is sent only for ADNW creatives. Here, as in onFailedToPlay and onClicked, an
	 * exception is logged as CRASH and not rethrown.
	 */
	@Override
	public void onStarted(RewardedAdapter adapter) {
		try {
            if (sessionState != SessionState.LOADED
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            sessionState = SessionState.PLAY;

			if (adapter.getCreative().getType() == Creative.CreativeType.ADNW) {
				trackerProvider.getTracker().sendTrackingEvent(adapter.getCreative().getTrackingEvent());
			}

			LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.START)
                    .setCreative(adapter.getCreative())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            log(event);
            if (listener != null) {
                listener.onStarted(appId, placementId);
            }
        } catch (Exception e) {
			logCrash(e);
		}
	}

	/**
	 * Accepts both LOADED and PLAY because playback can fail before or after the start event. In
	 * either case the session returns to NOT_LOADED and passes the network's error code on
	 * unchanged.
	 */
	@Override
	public void onFailedToPlay(RewardedAdapter adapter, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
		try {
			if ((sessionState != SessionState.LOADED && sessionState != SessionState.PLAY)
					|| adapters == null
					|| adapter != adapters.get(adapterIndex)) {
				return;
			}

			sessionState = SessionState.NOT_LOADED;

			LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.FAILED_PLAY)
					.setCreative(adapter.getCreative())
					.setAdapter(adapter)
					.setErrorCode(errorCode)
					.setAdnwErrorCode(adnwErrorCode)
					.setExtraCreativeInfo(extraCreativeInfo)
					.build();
			recorder.addEvent(event);
			log(event);

			if (listener != null) {
				listener.onFailedToPlay(appId, placementId, errorCode);
			}
		} catch (Exception e) {
			logCrash(e);
		}
	}

	@Override
	public void onClicked(RewardedAdapter adapter) {
		try {
            if (sessionState != SessionState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.CLICK)
                    .setCreative(adapter.getCreative())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            log(event);

            if (listener != null) {
                listener.onClicked(appId, placementId);
            }
        } catch (Exception e) {
			logCrash(e);
		}
	}

	/**
	 * The adapter forwards reward events without a state check, so this PLAY check is the only
	 * gate before the listener is told to grant the reward.
	 */
	@Override
	public void onShouldReward(RewardedAdapter adapter) {
		try {
            if (sessionState != SessionState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }

            LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.COMPLETE)
                    .setCreative(adapter.getCreative())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            log(event);

            if (listener != null) {
                listener.onShouldReward(appId, placementId);
            }
        } catch (Exception e) {
			logCrash(e);
			throw e;
		}
	}

	/**
	 * Resets the state to NOT_LOADED but keeps adapters and adapterIndex, so isReady keeps
	 * reporting the adapter's own status until load runs again.
	 */
	@Override
	public void onClosed(RewardedAdapter adapter) {
		try {
            if (sessionState != SessionState.PLAY
                    || adapters == null
                    || adapter != adapters.get(adapterIndex)) {
                return;
            }
            sessionState = SessionState.NOT_LOADED;

            LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.CLOSE)
                    .setCreative(adapter.getCreative())
                    .setAdapter(adapter)
                    .build();
            recorder.addEvent(event);
            log(event);

            if (listener != null) {
                listener.onClosed(appId, placementId);
            }
        } catch (Exception e) {
			logCrash(e);
			throw e;
		}
	}

	/**
	 * Records the stack trace as a CRASH event; each caller decides whether to rethrow.
	 */
	public final void logCrash(Exception e) {
        LogEvent event = createBuilder(FullscreenVideoLogEventBuilder.Event.CRASH)
                .setStackTrace(Log.getStackTraceString(e))
                .build();
        recorder.addEvent(event);
        log(event);
    }
}
