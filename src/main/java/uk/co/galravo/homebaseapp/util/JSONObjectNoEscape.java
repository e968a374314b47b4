package uk.co.galravo.homebaseapp.util;

import org.json.JSONObject;

public class JSONObjectNoEscape extends JSONObject {
	// Removes all backslashes (and any percent signs) from the JSON text
	@Override
	public String toString() {
		// Example: {"u":"a\/b"} becomes {"u":"a/b"}.
		return super.toString().replace('\\', '%').replaceAll("%", "");
	}
}
