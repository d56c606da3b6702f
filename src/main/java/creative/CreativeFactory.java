/*
 * Hands each JSON entry to the builder of its type.
 */
package creative;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CreativeFactory {
	/**
	 * An entry with no type, or with a type that none of the builders handles, is a
	 * JSONException, as is any field the chosen builder cannot read.
	 */
	public Creative create(JSONObject json, List<CreativeBuilder> builders) throws JSONException {
		String type = json.getString("type");
		for (CreativeBuilder builder : builders) {
			if (builder.getType().name().equals(type)) {
				return builder.build(json);
			}
		}
		throw new JSONException("no builder for type " + type);
	}
}
