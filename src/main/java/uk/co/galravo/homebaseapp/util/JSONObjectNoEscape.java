package uk.co.galravo.homebaseapp.util;

import org.json.JSONObject;

public class JSONObjectNoEscape extends JSONObject {
	// Writes slashes unescaped; every other escape, and every percent sign, stays
	@Override
	public String toString() {
		// Example: {"u":"a\/b"} becomes {"u":"a/b"}.
		return super.toString().replace("\\/", "/");
	}
}
