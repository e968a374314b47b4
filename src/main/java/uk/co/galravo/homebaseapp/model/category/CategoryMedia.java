/*
 * Picks an image URL from a media object's Content array: the first entry whose usage is thumbnail
 * or image supplies its href, and hrefs from one particular provider get the store domain constant
 * in front.
 */
package uk.co.galravo.homebaseapp.model.category;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class CategoryMedia extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String HOMEBASE_DOMAIN = "http://www.store.example/";

	public String getImage() {

		try {
			JSONArray contentJSON = optArr(new String[]{"Content"});
			JSONObject contentObject = null;

			for (int i = 0; i <= contentJSON.length() - 1; i++) {
				contentObject = (JSONObject) contentJSON.get(i);
				// Later entries are ignored once one matches, and if none match the result is an
				// empty string.
				if (contentObject.getString("usage").equals("thumbnail") || contentObject.getString("usage").equals("image")) {

					// the href may be relative, depending on the provider
					if (contentObject.getString("provider").equals("Home Retail Group")) {
						return HOMEBASE_DOMAIN + contentObject.getString("href");
					}

					return contentObject.getString("href");
				}
			}
			return "";
		} catch (JSONException e) {
			// A missing usage, provider or href key makes getString throw, which ends the search
			// with an empty string.
			return "";
		}
	}
}
