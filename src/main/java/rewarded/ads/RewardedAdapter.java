/*
 * Wraps one mediation network's rewarded-video custom event, which is built by reflection from a
 * Creative, and turns that event's listener calls into Callback calls that carry this adapter. A
 * small state machine (NOT_LOADED, LOADING, LOADED, PLAY) filters the events: load results pass
 * only while LOADING, and playback events pass only in PLAY. For class names listed in timeouts,
 * load posts a delayed TimeoutTask on the handler that reports a failure if no result arrives
 * first. onLoaded and onFailedToLoad cancel that task.
 */
package rewarded.ads;

import android.app.Activity;
import android.os.Handler;

import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import creative.Creative;
import jp.fluct.fluctsdk.FluctAdRequestTargeting;
import jp.fluct.fluctsdk.FluctErrorCode;
import jp.fluct.fluctsdk.FluctRewardedVideoCustomEvent;
import jp.fluct.fluctsdk.shared.AdNetwork;
import jp.fluct.fluctsdk.shared.AdnetworkStatus;
import jp.fluct.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder;

public class RewardedAdapter implements FluctRewardedVideoCustomEvent.Listener {

	public final Creative creative;
	public final FluctRewardedVideoCustomEvent customEvent;
	public final Callback callback;
	public final Handler handler;
	/**
	 * Assigned by load only when hasTimeout is true; onLoaded and onFailedToLoad pass this same
	 * instance to removeCallbacks to cancel it.
	 */
	public TimeoutTask timeoutTask;

	public enum AdState {
		NOT_LOADED,
		LOADING,
		LOADED,
		PLAY;
	}

	/**
	 * Starts at NOT_LOADED through the short constructor. load moves it to LOADING, onLoaded to
	 * LOADED and show to PLAY; a load failure or timeout returns it to NOT_LOADED.
	 */
	public AdState state;

	// Load timeout in milliseconds per mediation class name
	public static final Map<String, Integer> timeouts;
	static {
		// hasTimeout compares these keys with creative.getClassName(), and networks absent from
		// the map get no timeout at all. The filled HashMap subclass is wrapped unmodifiable
		// before it is published.
		Map<String, Integer> map = new HashMap<String, Integer>() {{
			put(AdNetwork.PANGLE.getRewardedVideoClassName(), 15000);
			put(AdNetwork.FIVE.getRewardedVideoClassName(), 15000);
			put(AdNetwork.NEND.getRewardedVideoClassName(), 15000);
			put(AdNetwork.APP_LOVIN.getRewardedVideoClassName(), 15000);
			put(AdNetwork.TAPJOY.getRewardedVideoClassName(), 15000);
			put(AdNetwork.MAIO.getRewardedVideoClassName(), 3000);
			put(AdNetwork.UNITY_ADS.getRewardedVideoClassName(), 5000);
			put(AdNetwork.AD_COLONY.getRewardedVideoClassName(), 3000);
			put(AdNetwork.AMOAD.getRewardedVideoClassName(), 15000);
		}};
		timeouts = Collections.unmodifiableMap(map);
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this constructor must run on a thread
	 * that has one, and TimeoutTask later runs on that thread.
	 */
	public RewardedAdapter(Creative creative, Activity activity, Boolean testMode, Boolean debugMode, Callback callback, FluctAdRequestTargeting targeting) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
		this(creative, activity, testMode, debugMode, callback, targeting, new Handler(), AdState.NOT_LOADED);
	}

	/**
	 * customEvent is built before the other fields are assigned, and this adapter is its listener,
	 * so the custom event must not call the listener from inside its own constructor.
	 */
	public RewardedAdapter(Creative creative, Activity activity, Boolean testMode, Boolean debugMode, Callback callback, FluctAdRequestTargeting targeting, Handler handler, AdState state) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, InstantiationException, IllegalAccessException {
		this.customEvent = createCustomEvent(creative, activity, testMode, debugMode, this, targeting);
		this.creative = creative;
		this.callback = callback;
		this.handler = handler;
		this.state = state;
	}

	/**
	 * Prefixes the mediation package to the creative's class name, checks that the class extends
	 * FluctRewardedVideoCustomEvent and calls its six-argument constructor with the creative's
	 * params. A missing class throws ClassNotFoundException, a wrong type throws
	 * ClassCastException, and an exception thrown inside that constructor arrives wrapped in
	 * InvocationTargetException.
	 */
	public static FluctRewardedVideoCustomEvent createCustomEvent(Creative creative, Activity activity, Boolean testMode, Boolean debugMode, FluctRewardedVideoCustomEvent.Listener listener, FluctAdRequestTargeting targeting) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		final String prefix = "jp.fluct.mediation.";
		return Class.forName(prefix + creative.getClassName())
				.asSubclass(FluctRewardedVideoCustomEvent.class)
				.getConstructor(Map.class, Activity.class, Boolean.class, Boolean.class, FluctRewardedVideoCustomEvent.Listener.class, FluctAdRequestTargeting.class)
				.newInstance(creative.getParams(), activity, testMode, debugMode, listener, targeting);
	}

	public Creative getCreative() {
		return creative;
	}

	public String getName() {
		return customEvent.getName();
	}

	public String getSdkVersion() {
		return customEvent.getSdkVersion();
	}

	/**
	 * Reads the network's own status from the custom event instead of the adapter's state field.
	 */
	public boolean isLoaded() {
		return customEvent.loadStatus() == AdnetworkStatus.LOADED;
	}

	public final Boolean hasTimeout() {
		return timeouts.containsKey(creative.getClassName());
	}

	/**
	 * Runs on the handler once the delay has passed, and reports a failure only if the adapter is
	 * still LOADING. Because it sets NOT_LOADED, a late onLoaded or onFailedToLoad from the
	 * network fails its LOADING check and is dropped.
	 */
	public class TimeoutTask implements Runnable {
		public final FullscreenVideoLogEventBuilder.ExtraCreativeInfo info;

		public TimeoutTask(FullscreenVideoLogEventBuilder.ExtraCreativeInfo info) {
			this.info = info;
		}

		@Override
		public void run() {
			if (state == AdState.LOADING) {
				state = AdState.NOT_LOADED;

				callback.onFailedToLoad(RewardedAdapter.this, FluctErrorCode.CONNECTION_TIMEOUT, ErrorKind.FLUCT_TIMEOUT.toString(), info);
			}
		}
	}

	/**
	 * Example: a class name mapped to 3000 posts the task 3000 ms ahead. A result at 2000 ms
	 * removes the task; otherwise, at 3000 ms the task reports CONNECTION_TIMEOUT. state is set to
	 * LOADING before customEvent.load, so a result delivered from inside that call passes the
	 * LOADING check.
	 */
	public void load(Activity activity) {
		if (hasTimeout()) {
			timeoutTask = new TimeoutTask(new FullscreenVideoLogEventBuilder.ExtraCreativeInfoEmpty());
			handler.postDelayed(timeoutTask, timeouts.get(creative.getClassName()));
		}

		state = AdState.LOADING;
		customEvent.load(creative.getParams(), activity);
	}

	/**
	 * Unless the ad is LOADED, nothing happens and no callback is made.
	 */
	public void show(Activity activity) {
		if (state == AdState.LOADED) {
			state = AdState.PLAY;
			customEvent.show(activity);
		}
	}

	@Override
	public void onLoaded(FluctRewardedVideoCustomEvent event) {
		if (hasTimeout()) {
			// No more timeouts.
			handler.removeCallbacks(timeoutTask);
		}

		// A duplicate result, or one that arrives after the timeout, no longer finds LOADING and
		// is ignored.
		if (state == AdState.LOADING) {
			state = AdState.LOADED;

			callback.onLoaded(this);
		}
	}

	@Override
	public void onFailedToLoad(FluctRewardedVideoCustomEvent event, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
		if (hasTimeout()) {
			// No more timeouts.
			handler.removeCallbacks(timeoutTask);
		}

		if (state == AdState.LOADING) {
			state = AdState.NOT_LOADED;

			callback.onFailedToLoad(this, errorCode, adnwErrorCode, extraCreativeInfo);
		}
	}

	@Override
	public void onOpened(FluctRewardedVideoCustomEvent event) {
		if (state == AdState.PLAY) {
			callback.onOpened(this);
		}
	}

	@Override
	public void onStarted(FluctRewardedVideoCustomEvent event) {
		if (state == AdState.PLAY) {
			callback.onStarted(this);
		}
	}

	@Override
	public void onClicked(FluctRewardedVideoCustomEvent event) {
		if (state == AdState.PLAY) {
			callback.onClicked(this);
		}
	}

	/**
	 * Unlike the other playback events, this one is forwarded without a state check; the receiver
	 * applies its own.
	 */
	@Override
	public void onShouledReward(FluctRewardedVideoCustomEvent event) {
		callback.onShouldReward(this);
	}

	@Override
	public void onClosed(FluctRewardedVideoCustomEvent event) {
		if (state == AdState.PLAY) {
			callback.onClosed(this);
		}
	}

	@Override
	public void onFailedToPlay(FluctRewardedVideoCustomEvent event, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo) {
		if (state == AdState.PLAY) {
			callback.onFailedToPlay(this, errorCode, adnwErrorCode, extraCreativeInfo);
		}
	}

	/**
	 * Receives only events that passed the adapter's state filter. Each call carries the adapter
	 * itself, so a receiver holding several adapters can tell which one sent it.
	 */
	public interface Callback {
		void onLoaded(RewardedAdapter adapter);

		void onFailedToLoad(RewardedAdapter adapter, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo);

		void onOpened(RewardedAdapter adapter);

		void onStarted(RewardedAdapter adapter);

		void onClicked(RewardedAdapter adapter);

		void onShouldReward(RewardedAdapter adapter);

		void onClosed(RewardedAdapter adapter);

		void onFailedToPlay(RewardedAdapter adapter, FluctErrorCode errorCode, String adnwErrorCode, FullscreenVideoLogEventBuilder.ExtraCreativeInfo extraCreativeInfo);
	}

	/**
	 * TimeoutTask sends this constant's name string as the network error code.
	 */
	public enum ErrorKind {
		FLUCT_TIMEOUT
	}
}
