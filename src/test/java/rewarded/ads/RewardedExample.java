/*
 * The library's example, with Robolectric as the Android host: it parses an ad response (the file
 * given with -Dresponse=FILE, or response.json beside this class), loads it through an AdSession
 * joined from the real classes, runs the main looper past the longest load timeout, and plays the
 * ad when it is ready. Each listener call and parse error is printed, and each log event through
 * debug mode. Run it with: mvn -B -ntp test -Dtest=RewardedExample
 */
package rewarded.ads;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import creative.AdnwCreativeBuilder;
import creative.CreativeBuilder;
import jp.fluct.fluctsdk.FluctAdRequestTargeting;
import jp.fluct.fluctsdk.shared.AdNetwork;
import jp.fluct.fluctsdk.shared.AdvertisingInfo;
import jp.fluct.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;
import jp.fluct.fluctsdk.shared.logevent.LogEventDataProvider;
import jp.fluct.fluctsdk.shared.logevent.LogEventRecorder;
import tracking.TrackerProvider;

@RunWith(RobolectricTestRunner.class)
public class RewardedExample {
	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		String file = System.getProperty("response");
		String response = file == null
				? new String(getClass().getResourceAsStream("response.json").readAllBytes(), UTF_8)
				: new String(Files.readAllBytes(Paths.get(file)), UTF_8);

		Set<String> classNames = new HashSet<>();
		for (AdNetwork network : AdNetwork.values()) {
			classNames.add(network.getRewardedVideoClassName());
		}
		FullscreenVideoSettings settings = new FullscreenVideoSettings(classNames, false, true);
		CreativeParser parser = new CreativeParser(settings, Collections.<CreativeBuilder>singletonList(new AdnwCreativeBuilder()), classNames);
		parser.setErrorListener((json, e) -> System.out.println("parse error: " + e.getMessage() + " in " + json));

		AdSession.AdEventListener listener = (AdSession.AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {AdSession.AdEventListener.class}, (proxy, method, args) -> {
					System.out.println("listener: " + method.getName() + " " + Arrays.toString(args));
					return null;
				});
		AdSession session = new AdSession("example-app", "example-placement", settings, new FluctAdRequestTargeting(),
				new LogEventDataProvider(), new LogEventRecorder(), new AdvertisingInfo(), listener, new AdapterFactory(), new TrackerProvider());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		session.setActivity(activity);
		session.load(parser.parse(response));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Collections.max(RewardedAdapter.timeouts.values()) + 1000));

		System.out.println("isReady: " + session.isReady());
		if (session.isReady()) {
			session.play();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
