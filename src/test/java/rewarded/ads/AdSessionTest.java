/*
 * Drives an AdSession end to end through the MAIO mediation class, whose creative params steer
 * each load and play, and checks both the listener calls and the recorded log events. setUp builds
 * a fresh session whose listener is a dynamic proxy that turns each call into a string, so error
 * codes show up in the call list. load() attaches the activity, hands over the creatives and runs
 * the main looper, which is where load answers arrive. Timeouts are tested by moving that looper
 * forward by the adapter's timeout.
 */
package rewarded.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import creative.Creative;
import jp.fluct.fluctsdk.FluctErrorCode;
import jp.fluct.fluctsdk.shared.AdNetwork;
import jp.fluct.fluctsdk.shared.AdvertisingInfo;
import jp.fluct.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.fluct.fluctsdk.shared.logevent.FullscreenVideoLogEventBuilder.Event;
import jp.fluct.fluctsdk.shared.logevent.LogEvent;
import jp.fluct.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.fluct.fluctsdk.shared.logevent.LogEventRecorder;
import tracking.TrackerProvider;

/**
 * Each session is joined as RewardedExample joins it, with the stand-in network from stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSessionTest {
	/**
	 * Every creative uses this class name, which must be in the active set that setUp gives the
	 * settings.
	 */
	private static final String MAIO = AdNetwork.MAIO.getRewardedVideoClassName();

	/**
	 * Each listener call as a string, such as "onFailedToLoad NO_ADS": the method name, plus its
	 * third argument when the call has more than two.
	 */
	private final List<String> calls = new ArrayList<>();
	private final LogEventRecorder recorder = new LogEventRecorder();
	private Activity activity;
	private AdSession session;

	@Before
	public void setUp() {
		AdSession.AdEventListener listener = (AdSession.AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AdSession.AdEventListener.class}, (proxy, method, args) -> {
					calls.add(method.getName() + (args.length > 2 ? " " + args[2] : ""));
					return null;
				});
		// Only MAIO is active, test mode is off and debug mode is on; targeting is null.
		session = new AdSession("app", "placement", new FullscreenVideoSettings(Collections.singleton(MAIO), false, true), null,
				new LogEventDataProvider(), recorder, new AdvertisingInfo(), listener, new AdapterFactory(), new TrackerProvider());
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * zone_id is always set, because the MAIO constructor requires it. The other params come as
	 * key/value pairs, so creative(1, "result", "nofill") adds result=nofill.
	 */
	private static Creative creative(int priority, String... params) {
		Map<String, String> map = new HashMap<>();
		map.put("zone_id", "z");
		for (int i = 0; i < params.length; i += 2) {
			map.put(params[i], params[i + 1]);
		}
		return new Creative(Creative.CreativeType.ADNW, MAIO, priority, map, Collections.<String>emptyList());
	}

	private void load(Creative... creatives) {
		session.setActivity(activity);
		session.load(Arrays.asList(creatives));
		// idle(0) runs the tasks already due on the main looper without moving time forward, which
		// delivers load answers that have no delay.
		idle(0);
	}

	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private List<Event> events() {
		List<Event> events = new ArrayList<>();
		for (LogEvent event : recorder.events) {
			events.add(event.event);
		}
		return events;
	}

	// Waterfall
	@Test
	public void triesCreativesByPriorityAndFallsThroughNoFill() {
		// The creatives are passed out of order. Priority 1 is requested first and reports no fill
		// (FAILED_READY), then priority 2 loads, so the listener hears only onLoaded.
		load(creative(2), creative(1, "result", "nofill"));

		assertEquals(Arrays.asList("onLoaded"), calls);
		assertEquals(Arrays.asList(Event.REQUEST_ADNW, Event.FAILED_READY, Event.REQUEST_ADNW, Event.READY), events());
	}

	@Test
	public void allFailingIsNoAds() {
		// Both networks refuse, so the one listener call carries NO_ADS and the last event is
		// NOFILL.
		load(creative(1, "result", "nofill"), creative(2, "result", "nofill"));

		assertEquals(Arrays.asList("onFailedToLoad NO_ADS"), calls);
		assertEquals(Event.NOFILL, recorder.events.get(recorder.events.size() - 1).event);
	}

	@Test
	public void noCreativesIsWrongConfiguration() {
		// An empty list fails before any network is requested.
		load();

		assertEquals(Arrays.asList("onFailedToLoad WRONG_CONFIGURATION"), calls);
		assertEquals(Arrays.asList(Event.FAILED_MAKE_AD_CONFIG), events());
	}

	@Test
	public void creativesThatDoNotInstantiateAreWrongConfiguration() {
		// The first class name cannot be built and the second lacks zone_id. Each gives
		// CREATIVE_PARSE_ERROR, first with WRONG_CONFIGURATION and then with the constructor's
		// INVALID_PARAMETER. With no adapter left, the load ends in FAILED_MAKE_ADAPTERS.
		load(new Creative(Creative.CreativeType.ADNW, "NoSuchRewardedVideo", 1, new HashMap<String, String>(), Collections.<String>emptyList()),
				new Creative(Creative.CreativeType.ADNW, MAIO, 2, new HashMap<String, String>(), Collections.<String>emptyList()));

		assertEquals(Arrays.asList("onFailedToLoad WRONG_CONFIGURATION"), calls);
		assertEquals(Arrays.asList(Event.CREATIVE_PARSE_ERROR, Event.CREATIVE_PARSE_ERROR, Event.FAILED_MAKE_ADAPTERS), events());
		assertEquals(FluctErrorCode.WRONG_CONFIGURATION, recorder.events.get(0).errorCode);
		assertEquals(FluctErrorCode.INVALID_PARAMETER, recorder.events.get(1).errorCode);
	}

	@Test
	public void noActivityIsWrongConfiguration() {
		// setActivity is never called here, so no adapter can be built.
		session.load(Arrays.asList(creative(1)));

		assertEquals(Arrays.asList("onFailedToLoad WRONG_CONFIGURATION"), calls);
		assertEquals(Arrays.asList(Event.FAILED_MAKE_ADAPTERS), events());
	}

	// Load timeout
	@Test
	public void silentNetworkTimesOutAndItsLateAnswerIsDropped() {
		// The first creative answers only after 5000 ms. At timeout - 1 nothing has been reported,
		// and one more millisecond times it out and falls through to priority 2.
		load(creative(1, "delay", "5000"), creative(2));
		idle(RewardedAdapter.timeouts.get(MAIO) - 1);
		assertEquals(Collections.emptyList(), calls);

		idle(1);
		assertEquals(Arrays.asList("onLoaded"), calls);
		// Event 1 is the FAILED_READY of the creative that timed out.
		assertEquals(FluctErrorCode.CONNECTION_TIMEOUT, recorder.events.get(1).errorCode);

		// Running past the 5000 ms delay lets the late answer arrive, and it must add neither a
		// listener call nor an event.
		idle(5000);
		assertEquals(Arrays.asList("onLoaded"), calls);
		assertEquals(Arrays.asList(Event.REQUEST_ADNW, Event.FAILED_READY, Event.REQUEST_ADNW, Event.READY), events());
		assertTrue(session.isReady());
	}

	@Test
	public void isReadyReportsTheAdaptersLoadStatus() {
		// The session is not ready before any load, nor right after load(), since the answer waits
		// on the looper.
		assertFalse(session.isReady());
		session.setActivity(activity);
		session.load(Arrays.asList(creative(1)));
		assertFalse(session.isReady());

		idle(0);
		assertTrue(session.isReady());
	}

	// Play
	@Test
	public void playRelaysThePlaybackEvents() {
		load(creative(1, "click", "true"));
		// idle(0) is needed because the show callbacks are posted to the main looper.
		session.play();
		idle(0);

		assertEquals(Arrays.asList("onLoaded", "onOpened", "onStarted", "onClicked", "onShouldReward", "onClosed"), calls);
	}

	@Test
	public void playFailures() {
		// Plays run in this order: before any load (NOT_READY), with a cleared activity reference
		// (ILLEGAL_STATE), and with the activity restored, where the network fails with its
		// play_error NO_ADS. Only the last failure waits for idle(0).
		session.play();
		load(creative(1, "play_error", "NO_ADS"));
		session.setActivityRef(new WeakReference<Activity>(null));
		session.play();
		session.setActivity(activity);
		session.play();
		idle(0);

		assertEquals(Arrays.asList("onFailedToPlay NOT_READY", "onLoaded", "onFailedToPlay ILLEGAL_STATE", "onFailedToPlay NO_ADS"), calls);
	}

	// Impression tracking
	@Test
	public void startRequestsTheTrackingUrl() throws Exception {
		// Port 0 lets the system pick a free port. The handler counts down only on a GET and
		// answers 204 with no body.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final CountDownLatch requested = new CountDownLatch(1);
		server.createContext("/imp", exchange -> {
			if (exchange.getRequestMethod().equals("GET")) {
				requested.countDown();
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/imp";
			// The params are those of creative(1), so zone_id is present, and the local URL is the
			// only tracking entry.
			load(new Creative(Creative.CreativeType.ADNW, MAIO, 1, creative(1).getParams(), Arrays.asList(url)));
			session.play();
			idle(0);

			// The request goes out on a background thread, so the test waits on the latch and not
			// on the looper.
			assertTrue(requested.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}

	// Event log
	@Test
	public void recordsEachStepAndPrintsItInDebugMode() {
		load(creative(1));
		session.play();
		idle(0);

		// There is no CLICK, because the click param is not set.
		assertEquals(Arrays.asList(Event.REQUEST_ADNW, Event.READY, Event.START, Event.COMPLETE, Event.CLOSE), events());
		List<String> messages = new ArrayList<>();
		for (LogEvent event : recorder.events) {
			messages.add(event.logMessage());
		}
		List<String> printed = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// Only debug-level lines whose text equals a recorded message count, so the comparison
			// below checks that each event is printed once and in order.
			if (item.type == Log.DEBUG && messages.contains(item.msg)) {
				printed.add(item.msg);
			}
		}
		assertEquals(messages, printed);
		assertTrue(messages.get(0).contains("REQUEST_ADNW app=app placement=placement"));
	}

	@Test
	public void isReadyWithNoAdapterThrowsAndRecordsCrash() {
		// Without an activity the load leaves no adapter. isReady then throws, the session records
		// a CRASH event carrying the stack trace, and the exception still reaches the caller.
		session.load(Arrays.asList(creative(1)));

		assertThrows(IndexOutOfBoundsException.class, () -> session.isReady());
		LogEvent crash = recorder.events.get(recorder.events.size() - 1);
		assertEquals(Event.CRASH, crash.event);
		assertTrue(crash.stackTrace.contains("IndexOutOfBoundsException"));
	}
}
