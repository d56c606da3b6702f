/*
 * Checks CreativeParser against a response that mixes usable and unusable entries. The parser gets
 * settings that make A and B active, the ADNW builder, and a set of known class names that also
 * holds Inactive. Its error listener records each rejected entry with its message. A parse keeps
 * the good, active entries in response order and reports the others without stopping, while text
 * with no creatives array throws.
 */
package rewarded.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import creative.AdnwCreativeBuilder;
import creative.Creative;
import creative.CreativeBuilder;
import jp.fluct.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

@RunWith(RobolectricTestRunner.class)
public class CreativeParserTest {
	private final List<String> errors = new ArrayList<>();
	private final CreativeParser parser = new CreativeParser(
			new FullscreenVideoSettings(new HashSet<>(Arrays.asList("A", "B")), false, false),
			Arrays.<CreativeBuilder>asList(new AdnwCreativeBuilder()),
			new HashSet<>(Arrays.asList("A", "B", "Inactive")));

	{
		// An instance initializer runs after the field initializers, so parser already exists when
		// its listener is set.
		parser.setErrorListener((json, e) -> errors.add(json + ": " + e.getMessage()));
	}

	/**
	 * priority is inserted unquoted, so passing a quoted string gives an entry whose priority has
	 * the wrong type.
	 */
	private static String entry(String className, String priority) {
		return "{\"type\":\"ADNW\",\"class_name\":\"" + className + "\",\"priority\":" + priority
				+ ",\"params\":{\"zone_id\":\"z\"},\"tracking\":[\"http://t/" + className + "\"]}";
	}

	@Test
	public void keepsGoodActiveEntriesInOrderAndReportsTheRest() throws Exception {
		// There are seven entries: B, a bare string, the unknown Other, A with a string priority,
		// Inactive, A with priority 1, and a VAST entry.
		List<Creative> creatives = parser.parse("{\"creatives\":[" + entry("B", "2") + ",\"text\"," + entry("Other", "3") + ","
				+ entry("A", "\"high\"") + "," + entry("Inactive", "4") + "," + entry("A", "1")
				+ ",{\"type\":\"VAST\",\"class_name\":\"A\"}]}");

		// Results keep the response's order, not priority order, so B (priority 2) stays ahead of
		// A (priority 1).
		assertEquals(2, creatives.size());
		assertEquals("B", creatives.get(0).getClassName());
		assertEquals(2, creatives.get(0).getPriority());
		assertEquals("z", creatives.get(0).getParams().get("zone_id"));
		assertEquals(Arrays.asList("http://t/B"), creatives.get(0).getTrackingEvent());
		assertEquals(Creative.CreativeType.ADNW, creatives.get(0).getType());
		assertEquals("A", creatives.get(1).getClassName());

		// Inactive is dropped with no error, so four of the five rejected entries are reported.
		assertEquals(4, errors.size());
		// The bare string is not a JSON object, so the listener gets null for it.
		assertTrue(errors.get(0).startsWith("null: "));
		assertTrue(errors.get(1).endsWith("invalid class_name"));
		assertTrue(errors.get(2).contains("\"high\""));
		assertTrue(errors.get(3).contains("VAST"));
	}

	@Test
	public void textWithNoCreativesArrayThrows() {
		// A missing creatives array, or text that is not an object, fails the whole parse instead
		// of being reported.
		assertThrows(JSONException.class, () -> parser.parse("{\"ads\":[]}"));
		assertThrows(JSONException.class, () -> parser.parse("[]"));
	}
}
