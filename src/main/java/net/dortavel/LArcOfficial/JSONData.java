package net.dortavel.LArcOfficial;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON document whose root is an object. Parsing and encoding are handed on to org.json.
 */
public class JSONData {
	/**
	 * A JSON object.
	 */
	public static class object extends JSONObject {
		object(String json_body) throws JSONException {
			super(json_body);
		}
	}

	object root_object;

	/**
	 * Text that is no JSON object gives no root object.
	 */
	public JSONData(String json_body) {
		try {
			root_object = new object(json_body);
		} catch(JSONException e) {
			root_object = null;
		}
	}

	public JSONData(object root) {
		root_object = root;
	}

	public object getRootObject() {
		return root_object;
	}

	public String getEncodedString() {
		return root_object.toString();
	}
}
