package uk.co.galravo.homebaseapp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class which converts query into search compatible string.
 *
 */
public class SearchUrlResolver {

	/**
	 * Key in search phrase for facet param.
	 */
	private static final String JSON_FACET_KEY = "facet";

	/**
	 * Exception safe wrapper for resolve method.
	 *
	 * @param searchRawPhrase - phrase to convert.
	 * @return array with the phrase before "?" and the query params as JSON, or null on error.
	 */
	public static String[] resolve(String searchRawPhrase) {
		// Encoding, JSON and null-pointer failures return null instead of propagating.
		String[] result = null;
		try {
			result = resolveThrowing(searchRawPhrase);
		}catch (UnsupportedEncodingException e) {
		} catch (JSONException e) {
		} catch (NullPointerException e) {}
		return result;
	}

	/**
	 * Converts the search phrase; facet params are collected into a JSON array.
	 *
	 * @param searchRawPhrase - phrase to convert.
	 * @return array with the phrase before "?" and the query params as JSON (null if there are none).
	 */
	public static String[] resolveThrowing(String searchRawPhrase) throws UnsupportedEncodingException, JSONException {

		List<String> facetsParams = new ArrayList<String>();
		String[] result = new String[2];
		// The phrase is split first and each part is then URL-decoded, so encoded "?", "&" and "="
		// stay in their part. Example:
		// "paint?colour=red&facet=a%20b" gives ["paint", {"colour":"red","facet":["a+b"]}].
		String[] splittedPhrase = searchRawPhrase.split("\\?");
		result[0] = decode(splittedPhrase[0]);

		if (splittedPhrase.length > 1) {
			JSONObject json = new JSONObject();
			String[] splittedParams = splittedPhrase[1].split("&");
			for (String s : splittedParams) {
				// A parameter without "=" throws on index 1 and is skipped. Only the text between
				// the first and second "=" is kept as the value.
				try {
					String[] splittedParam = s.split("=");
					// Every facet value is re-encoded in UTF-8 and collected into one list. For
					// any other key, a later duplicate overwrites the earlier value.
					if (decode(splittedParam[0]).equals(JSON_FACET_KEY)) {
						facetsParams.add(
								URLEncoder.encode(decode(splittedParam[1]),"UTF-8"));
					} else {
						json.put(decode(splittedParam[0]), decode(splittedParam[1]));
					}
				} catch (Exception e) {}
			}

			try{
				// The "facet" array is added whenever a query part exists, even if it is empty.
				addFacetsJsonParam(json, facetsParams);
			}catch(Exception e){
				e.printStackTrace();
			}

			result[1]= json.toString();
		}

		return result;
	}

	/**
	 * Adds parameter to JSONObbject.
	 * @param json object to which parameter will be added.
	 * @param facetsParams parameter
	 * @throws Exception
	 */
	private static void addFacetsJsonParam(JSONObject json, List<String> facetsParams) throws Exception {
		JSONArray facetsArray = new JSONArray();
		for (String param : facetsParams) {
			facetsArray.put(param);
		}
		json.put(JSON_FACET_KEY, facetsArray);
	}

	/**
	 * URL decode string.
	 *
	 * @param toDecode - string to decode.
	 * @return decoded string.
	 */
	static String decode(String toDecode) {
		// Returns the string as it is if decoding fails, e.g. a "%" not followed by two hex digits.
		String decodedPhrase = toDecode;
		try {
			decodedPhrase = URLDecoder.decode(toDecode,"UTF-8");
		} catch (UnsupportedEncodingException e) {
		} catch (IllegalArgumentException e) {}
		return decodedPhrase;
	}

}
