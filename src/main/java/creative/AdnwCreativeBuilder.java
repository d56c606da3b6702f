/*
 * Builds ADNW creatives, which name a mediation network's class:
 * {"type":"ADNW","class_name":"...","priority":1,"params":{"k":"v"},"tracking":["http://..."]}
 * Every field is required.
 */
package creative;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one entry into a Creative of type ADNW. A missing or mistyped field ends the build with
 * the JSONException it declares.
 */
public class AdnwCreativeBuilder implements CreativeBuilder {
	@Override
	public Creative.CreativeType getType() {
		return Creative.CreativeType.ADNW;
	}

	@Override
	public Creative build(JSONObject json) throws JSONException {
		// Copies each key of params into a new map, so the Creative holds a plain Map.
		Map<String, String> params = new HashMap<>();
		JSONObject jsonParams = json.getJSONObject("params");
		for (Iterator<String> keys = jsonParams.keys(); keys.hasNext(); ) {
			String key = keys.next();
			params.put(key, jsonParams.getString(key));
		}

		// Tracking URLs keep their array order, and an empty array gives an empty list.
		List<String> tracking = new ArrayList<>();
		JSONArray jsonTracking = json.getJSONArray("tracking");
		for (int i = 0; i < jsonTracking.length(); ++i) {
			tracking.add(jsonTracking.getString(i));
		}

		// The type is fixed here and not read from the entry.
		return new Creative(Creative.CreativeType.ADNW, json.getString("class_name"), json.getInt("priority"), params, tracking);
	}
}
