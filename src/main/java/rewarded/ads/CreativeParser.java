/*
 * Turns a JSON ad response into Creative objects. Each entry of the creatives array must name an
 * allowed class_name and must build through CreativeFactory with the supplied builders; entries
 * that fail are reported to the optional errorListener and skipped. The rest are kept in their
 * original order, but only if settings marks their class as active.
 */
package rewarded.ads;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import creative.Creative;
import creative.CreativeBuilder;
import creative.CreativeFactory;
import jp.fluct.fluctsdk.shared.fullscreenads.FullscreenVideoSettings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreativeParser {
	public final FullscreenVideoSettings settings;
	public ParseErrorListener errorListener;
	public final CreativeFactory creativeFactory;
	public final List<CreativeBuilder> creativeBuilders;
	public final Set<String> classNames;

	public CreativeParser(FullscreenVideoSettings settings, List<CreativeBuilder> creativeBuilders, Set<String> classNames) {
		this.creativeFactory = new CreativeFactory();
		this.settings = settings;
		this.creativeBuilders = creativeBuilders;
		this.classNames = classNames;
	}

	/**
	 * Throws JSONException when the text is not a JSON object or has no creatives array; errors in
	 * single entries never throw.
	 */
	public List<Creative> parse(String result) throws JSONException {
		JSONObject jsonResult = new JSONObject(result);
		return parse(jsonResult.getJSONArray("creatives"));
	}

	public final List<Creative> parse(JSONArray result) {
		List<Creative> creatives = new ArrayList<>();
		int length = result.length();

		for (int i = 0; i < length; ++i) {
			// Stays null when the element is not an object, so the error listener can receive
			// null.
			JSONObject jsonObject = null;
			try {
				jsonObject = result.getJSONObject(i);

				String className = jsonObject.getString("class_name");
				if (!classNames.contains(className)) {
					throw new JSONException("invalid class_name");
				}

				Creative creative = creativeFactory.create(jsonObject, creativeBuilders);
				creatives.add(creative);
			} catch (JSONException e) {
				if (errorListener != null) {
					errorListener.onParseError(jsonObject, e);
				}
			}
		}

		// Filtering runs after parsing, so inactive creatives are dropped without being reported
		// as errors.
		List<Creative> activeCreatives = new ArrayList<>();
		for (Creative creative : creatives) {
			if (settings.isActive(creative.getClassName())) {
				activeCreatives.add(creative);
			}
		}
		return activeCreatives;
	}

	public void setErrorListener(ParseErrorListener errorListener) {
		this.errorListener = errorListener;
	}

	public interface ParseErrorListener {
		void onParseError(JSONObject jsonObject, Exception exception);
	}
}
