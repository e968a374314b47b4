/*
 * Fetches the app configuration JSON from the WCS host and keeps two values in static fields: the
 * recommendations provider number and the htmlContentProvider map. getRecommendationsProvider
 * loads the configuration on first use and answers from the cached value after that. A failed
 * request or a failed parse sets the default provider, and the listener is still called.
 * shouldShowNewPlacement reads the cached map without loading it, so it gives the default until a
 * load has succeeded.
 */
package uk.co.galravo.homebaseapp.conf;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.HomeBaseApplication;
import uk.co.galravo.homebaseapp.util.Utils;

public class ConfigurationService {

	public static final int PROVIDER_DEFAULT = 0;
	public static final int PROVIDER_RR = 1;

	public static final int HTML_PROVIDER_DEFAULT = 0;
	public static final int HTML_PROVIDER_PLACEMENT = 1;

	private static final String CONF_URL = "/wcsstore/homebase/en_GB/m/strategicApp/v1/app_config.json";

	/**
	 * -1 means not yet loaded; either Volley callback replaces it with a real value.
	 */
	private static int provider = -1;
	
	private static JSONObject htmlContentProviderJson = null;

	public static void loadConfiguration(final Response.Listener<Void> listener) {
		final RequestQueue requestQueue = Volley.newRequestQueue(HomeBaseApplication.get().getApplicationContext());
		// A fresh queue with an emptied cache makes each load fetch from the network rather than
		// reuse a cached copy. The queue is stopped once its one request has answered.
		requestQueue.getCache().clear();
		requestQueue.start();
		JsonObjectRequest rq = new JsonObjectRequest(Request.Method.GET, Utils.getWCSHostForConf() + CONF_URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject json) {
						requestQueue.stop();
						try {
							ConfigurationService.provider = json.getInt("recommendationsProvider");
							ConfigurationService.htmlContentProviderJson = json.getJSONObject("htmlContentProvider");
						} catch (JSONException e) {
							// If either field is missing, the provider falls back to the default.
							// When recommendationsProvider itself is missing, the previous
							// htmlContentProvider map is kept.
							ConfigurationService.provider = PROVIDER_DEFAULT;	
						}

						listener.onResponse(null);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						ConfigurationService.provider = PROVIDER_DEFAULT;
						listener.onResponse(null);
					}
				});
		requestQueue.add(rq);
	}

	public static void getRecommendationsProvider(final Response.Listener<Integer> listener) {
		if (provider == -1) {
			loadConfiguration(new Response.Listener<Void>() {
				@Override
				public void onResponse(Void result) {
					listener.onResponse(ConfigurationService.provider);
				}
			});
		} else {
			listener.onResponse(provider);
		}
	}
	
	public static boolean shouldShowNewPlacement(String confLookup){
		return getHtmlContentProvider(confLookup) == HTML_PROVIDER_PLACEMENT;
	}
	
	private static int getHtmlContentProvider(String confLookup){
		if (htmlContentProviderJson != null){
			// A key that is missing or not numeric gives HTML_PROVIDER_DEFAULT. For example,
			// {"sa_plp_phone":1} makes "sa_plp_phone" return 1 (placement) and every other lookup
			// return 0.
			return htmlContentProviderJson.optInt(confLookup, HTML_PROVIDER_DEFAULT);
		}
			
		return HTML_PROVIDER_DEFAULT;
	}

}
