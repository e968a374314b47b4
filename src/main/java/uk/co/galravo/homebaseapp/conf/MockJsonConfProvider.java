/*
 * Supplies fixed configuration JSON in the shape ConfigurationService reads: a
 * recommendationsProvider number, a cacheTTL and an htmlContentProvider map of lookup keys. One
 * variant sets every value to 1 and the other sets every value to 0. By ConfigurationService's
 * constants, 1 selects PROVIDER_RR and HTML_PROVIDER_PLACEMENT, and 0 selects the defaults.
 */
package uk.co.galravo.homebaseapp.conf;

import org.json.JSONException;
import org.json.JSONObject;

public class MockJsonConfProvider {

	/**
	 * Parses the all-zeros variant; on a parse error the stack trace is printed and null is
	 * returned.
	 */
	public static JSONObject getMockJsonConf(){
		JSONObject object = null;
		try {
			object = new JSONObject(getMockJsonAllZeros());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * Every key maps to 1, so loading this map would make shouldShowNewPlacement return true for
	 * each listed key.
	 */
	public static String getMockJsonAllOnes(){
		return "{\"recommendationsProvider\" : 1," +
				"\"cacheTTL\" : 1," +
				"\"htmlContentProvider\" : {" +
					"\"sa_phone_home\": 1," +
					"\"sa_tablet_home\": 1," +
					"\"sa_phone_worlds\": 1," +
					"\"sa_tablet_worlds\": 1," +
					"\"sa_phone_*_top\": 1," +
					"\"sa_tablet_*_top\": 1," +
					"\"sa_phone_*_bottom\": 1," +
					"\"sa_tablet_*_bottom\": 1," +
					"\"sa_plp_phone\": 1," +
					"\"sa_plp_tablet\":1 ," +
					"\"search-a-phone-top\": 1," +
					"\"search-a-tablet-top\": 1," +
					"\"sa_phone_*_store_details\": 1," +
					"\"sa_tablet_*_store_details\": 1," +
					"\"physicalstorehomepage-a-phone-top\": 1," +
					"\"physicalstorehomepage-a-tablet-top\": 1," +
					"\"sa_phone_preview_basket\": 1," +
					"\"sa_tablet_preview_basket\": 1," +
					"\"sa_phone_pdp_promotion_recomendation\": 1," +
					"\"sa_tablet_pdp_promotion_recomendation\": 1" +
				"}" +
		"}";
	}
	
	/**
	 * Same keys as getMockJsonAllOnes, with every value set to 0, so each lookup resolves to the
	 * default provider.
	 */
	public static String getMockJsonAllZeros(){
		return "{\"recommendationsProvider\" : 0," +
						"\"cacheTTL\" : 0," +
						"\"htmlContentProvider\" : {" +
							"\"sa_phone_home\": 0," +
							"\"sa_tablet_home\": 0," +
							"\"sa_phone_worlds\": 0," +
							"\"sa_tablet_worlds\": 0," +
							"\"sa_phone_*_top\": 0," +
							"\"sa_tablet_*_top\": 0," +
							"\"sa_phone_*_bottom\": 0," +
							"\"sa_tablet_*_bottom\": 0," +
							"\"sa_plp_phone\": 0," +
							"\"sa_plp_tablet\":0 ," +
							"\"search-a-phone-top\": 0," +
							"\"search-a-tablet-top\": 0," +
							"\"sa_phone_*_store_details\": 0," +
							"\"sa_tablet_*_store_details\": 0," +
							"\"physicalstorehomepage-a-phone-top\": 0," +
							"\"physicalstorehomepage-a-tablet-top\": 0," +
							"\"sa_phone_preview_basket\": 0," +
							"\"sa_tablet_preview_basket\": 0," +
							"\"sa_phone_pdp_promotion_recomendation\": 0," +
							"\"sa_tablet_pdp_promotion_recomendation\": 0" +
						"}" +
				"}";
	}
}
