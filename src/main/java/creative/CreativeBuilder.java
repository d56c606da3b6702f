/*
 * Builds the creatives of one type from their JSON entries; CreativeFactory picks the builder
 * whose type matches an entry's "type".
 */
package creative;

import org.json.JSONException;
import org.json.JSONObject;

public interface CreativeBuilder {
	Creative.CreativeType getType();

	/**
	 * Throws JSONException when a field is missing or has the wrong type.
	 */
	Creative build(JSONObject json) throws JSONException;
}
