package app.util.json;

import org.json.JSONObject;

import java.util.Map;

/**
 * Turns request parameters into a JSON object string.
 */
public class JsonConverter {

	public String toJson(Map<String, String> params) {
		return new JSONObject(params).toString();
	}
}
