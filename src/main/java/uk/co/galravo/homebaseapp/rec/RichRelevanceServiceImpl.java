/*
 * Sends recommendation and tracking requests as GET URLs built from format templates, all through
 * one shared Volley queue. The product-page fetch runs in two stages: placements first, then a
 * chained product-details request whose prices are added to the JSON before the caller's success
 * callback runs. The home fetch gives the caller a parsed PlacementsResponse at once and then
 * starts price loading with that object as the listener. The four fire methods are tracking calls
 * whose responses are ignored beyond saving cookies. saveRRCookies copies the server's cookies
 * from the default CookieManager into shared preferences, and loadRRCookies puts them back.
 */
package uk.co.galravo.homebaseapp.rec;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.HomeBaseApplication;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.ProductRequestChainHandler;
import uk.co.galravo.homebaseapp.model.rec.product.PlacementsResponse;
import uk.co.galravo.homebaseapp.util.Utils;

public class RichRelevanceServiceImpl implements RecommendedProductsService.RecomendedProductServiceInterface {
	
	/**
	 * Placement names are joined with "|" and sent as one query value, four slots per page type.
	 */
	private static String HOME_PLACEMENTS = "home_page.recs_app_1|home_page.recs_app_2|home_page.recs_app_3|home_page.recs_app_4";
	private static String PDP_PLACEMENTS = "item_page.recs_app_1|item_page.recs_app_2|item_page.recs_app_3|item_page.recs_app_4";
	
	private static String APICLIENTKEY = "YOUR_RR_API_CLIENT_KEY";
	
	private static String API_KEY = "YOUR_RR_API_KEY";
	
	private static final String PREF_NAME_RR_COOKIES = "PREF_NAME_RR_COOKIES";
	
	
	
	private static final String RR_COOKIE_DOMAIN =
			"integration.richrelevance.com";
			
	
	
	/**
	 * The templates are built once, during class initialisation, so getRRBaseUrl and
	 * HomeBaseApplication.get() must work by then. String.format fills each %s by position, so
	 * arguments must follow the order in the template. The ts value is the current time in
	 * milliseconds.
	 */
	private static String RR_RECS_FOR_PLACEMENTS_HOME_URL = getRRBaseUrl()+ "/rrserver/api/rrPlatform/recsForPlacements?apiKey=%s&apiClientKey=%s&placements=%s&userId=%s&sessionId=%s&ts=%s";
	
	private static String RR_RECS_FOR_PLACEMENTS_PDP_URL = getRRBaseUrl()+ "/rrserver/api/rrPlatform/recsForPlacements?apiKey=%s&apiClientKey=%s&productId=%s&placements=%s&userId=%s&sessionId=%s&ts=%s";
	
	
	private static String RR_EVENT_SEARCH = getRRBaseUrl()+ "/rrserver/api/rrPlatform/recsForPlacements?apiKey=%s&apiClientKey=%s&searchTerm=%s&productId=%s&userId=%s&sessionId=%s&ts=%s";
	
	private static String RR_EVENT_CATEGORY = getRRBaseUrl()+ "/rrserver/api/rrPlatform/recsForPlacements?apiKey=%s&apiClientKey=%s&categoryId=%s&placements=%s&userId=%s&sessionId=%s&ts=%s";
	
	/**
	 * The o slot takes the order id and placements gets "". productId, q and ppc take the
	 * "|"-joined lists built by populateOrderData.
	 */
	private static String RR_EVENT_PURCHASE = getRRBaseUrl()+ "/rrserver/api/rrPlatform/recsForPlacements?apiKey=%s&apiClientKey=%s&o=%s&placements=%s&productId=%s&q=%s&ppc=%s&userId=%s&sessionId=%s&ts=%s";
	
	
	/**
	 * Every call shares one RequestQueue, made on first use; Volley.newRequestQueue starts it.
	 */
	private RequestQueue requestQueue;

	/**
	 * Synchronized, so two threads making their first call together still create one queue. The
	 * first caller's context is the one given to Volley.newRequestQueue.
	 */
	private synchronized RequestQueue getRequestQueue(Context context) {
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(context);
		return requestQueue;
	}

	@Override
	public void getRecommendedProductsForPDP(final String id, final Listener<JSONObject> successCallback, final ErrorListener errorCallback) {
		
		RequestQueue queue = getRequestQueue(HomeBaseApplication.get().getApplicationContext());
		
		// In this template productId comes before placements, unlike the home template.
		String url = String.format(RR_RECS_FOR_PLACEMENTS_PDP_URL, API_KEY, APICLIENTKEY, id,PDP_PLACEMENTS , Utils.getUserId() , Utils.getAndroidID() , String.valueOf(new Date().getTime()) );
		
		final JsonObjectRequest rq = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {

			@Override
					public void onResponse(JSONObject json) {

						// A parsing or handler exception goes to the error callback.
						try {
							// A missing "placements" key throws here and reaches the outer catch,
							// so the caller gets an error callback.
							final JSONArray placements = json.getJSONArray("placements");

							JSONArray ids = Utils.getIdsFromPlacements(placements);
							// Second stage: the caller is told of success only after product
							// details for these ids arrive. Cookies are saved only on that path.
							final ProductRequestChainHandler productRequestChainHandler = new ProductRequestChainHandler(HomeBaseApplication.get(), ids, new OnResponseListener<ProductDetailsListerResponse>() {
								@Override
								public void onResponse(ProductDetailsListerResponse response) {
									
									saveRRCookies();	
									
									try {
										// If adding prices throws, the caller gets an error and
										// the success callback is skipped.
										Utils.injectPriceToPlacements(response, json);
									} catch (Exception e) {
										errorCallback.onErrorResponse(new VolleyError());
										return;
									}

									successCallback.onResponse(json);	
								}

								@Override
								public void onError(ProductDetailsListerResponse response) { 
									// A new VolleyError carries no cause, so the caller cannot
									// tell which stage failed.
									errorCallback.onErrorResponse(new VolleyError());
								}
							});
							productRequestChainHandler.execute();
						} catch (Exception e) {
							errorCallback.onErrorResponse(new VolleyError());
						}
						
					}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Failures of the first request reach the caller unchanged.
				errorCallback.onErrorResponse(error);
			}
		});
			
		
		queue.add(rq);
		
	}
	
	@Override
	public void getRecommendedProductsForHome(final Context context,final Listener<PlacementsResponse> successCallback, final ErrorListener errorCallback) {
		
		RequestQueue queue = getRequestQueue(context);
		
		String url = String.format(RR_RECS_FOR_PLACEMENTS_HOME_URL, API_KEY, APICLIENTKEY, HOME_PLACEMENTS, Utils.getUserId() , Utils.getAndroidID() , String.valueOf(new Date().getTime()) );
		
		final JsonObjectRequest rq = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {

			@Override
					public void onResponse(JSONObject json) {
						
						// Cookies are saved before parsing, so they persist even if a later step
						// fails.
						saveRRCookies();

				PlacementsResponse pr = new PlacementsResponse();

					pr.init(json);

						// The carousels take their price listeners here, before the prices are asked for.
						successCallback.onResponse(pr);

						// Exceptions in price loading are swallowed, and the caller already holds
						// the placements. A failure here leaves them without prices and raises no
						// error callback.
						try {
							JSONArray ids = Utils.getIdsFromPlacements(json.getJSONArray("placements") );
							
							
							// Passing pr as the listener sends the price results into the same
							// object the caller was given.
							final ProductRequestChainHandler productRequestChainHandler = new ProductRequestChainHandler(context, ids, pr);
							
							productRequestChainHandler.execute();

					} catch (Exception e) {}
					}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				errorCallback.onErrorResponse(error);
			}
		});
			
		
		queue.add(rq);
		
	}

	
    @Override
	public void fireOnCLickURL(String url) {

		RequestQueue queue = getRequestQueue(HomeBaseApplication.get().getApplicationContext());
		
		final JsonObjectRequest rq = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						// Tracking calls: the response body is unused and errors are dropped.
						saveRRCookies();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		

		queue.add(rq);
		
	}
	
    
    
    
    @Override
	public void fireSearchTerms(String searchTerm, String productIDs) {
    	
    	RequestQueue queue = getRequestQueue(HomeBaseApplication.get().getApplicationContext());
		String url = "";
		try {
			// Only the search term is URL-encoded, so "garden chair" becomes "garden+chair". The
			// product ids go in raw. UTF-8 is a charset every Java platform must support, so the
			// fallback below sends the unencoded term only if encoding fails.
			url = String.format(RR_EVENT_SEARCH, API_KEY, APICLIENTKEY, URLEncoder.encode(searchTerm, "UTF-8") , productIDs , Utils.getUserId() , Utils.getAndroidID() , String.valueOf(new Date().getTime()) );
		} catch (UnsupportedEncodingException e) {
			url = String.format(RR_EVENT_SEARCH, API_KEY, APICLIENTKEY, searchTerm , productIDs , Utils.getUserId() , Utils.getAndroidID() , String.valueOf(new Date().getTime()) );
		}
		
		
		final JsonObjectRequest rq = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						saveRRCookies();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		

		queue.add(rq);
  
	}
    
    
    
    @Override
	public void firePlacementViewCategory(String categoryID) {
    	
    	RequestQueue queue = getRequestQueue(HomeBaseApplication.get().getApplicationContext());
		
		// The placements slot is filled with "".
		String url = String.format(RR_EVENT_CATEGORY, API_KEY, APICLIENTKEY, categoryID , "" , Utils.getUserId() , Utils.getAndroidID() , String.valueOf(new Date().getTime()) );
		
		final JsonObjectRequest rq = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject json) {
						saveRRCookies();
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		

		queue.add(rq);
  
	}
    
    @Override
	public void firePurchase(final String successHTML) {

		// The order data is parsed first. With no matching calls in the HTML, every field stays
		// "".
		RRParams paramsObj = new RRParams();
		populateOrderData(paramsObj, successHTML);

		RequestQueue queue = getRequestQueue(HomeBaseApplication.get().getApplicationContext());

		String url = String.format(
				RR_EVENT_PURCHASE,
				API_KEY,
				APICLIENTKEY,
				paramsObj.orderID,
				"",
				paramsObj.productID,
				paramsObj.quantity,
				paramsObj.ppc,
				Utils.getUserId(),
				Utils.getAndroidID(),
				String.valueOf(new Date().getTime()));

		final JsonObjectRequest rq = new JsonObjectRequest(Method.GET,
				url, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject json) {
				saveRRCookies();
			}

		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});


		queue.add(rq);

	}

	/**
	 * Holds order data parsed from the purchase page HTML.
	 */
	private class RRParams {

		String orderID = "";
		String productID = "";
		String quantity = "";
		String ppc = "";

	}
	
	
    // Reads the quoted arguments of each cmCreateShopAction9Tag call and appends them as "|"-separated values.
    private static void populateOrderData(RRParams paramsObj, String html) {

		// The reluctant match ends at the first ");" after the name, so each call is found on its
		// own. Without DOTALL, "." does not match line breaks, so a call split across lines is not
		// found.
		Pattern pattern = Pattern.compile("cmCreateShopAction9Tag.*?\\);");
	    Matcher matcher = pattern.matcher(html);
        
        while (matcher.find()) {
        	
            String content = matcher.group(0);
            // Finds each double-quoted string in order. group(0) includes the quotes, which are
            // stripped below.
            Pattern paramPattern = Pattern.compile("\"(.*?)\"");
            Matcher paramMatcher =  paramPattern.matcher(content);
            
            // Going by the indices read below: 0 is the product id, 2 the quantity, 3 the price
            // and 5 the order id.
            String[] params = new String[20];
            int i = 0;
            while (paramMatcher.find()) {
            	params[i++] = paramMatcher.group(0).replace("\"", "");
            }
            
            // Overwritten on each match, so the last call's order id wins.
            paramsObj.orderID = params[5];
        	// The fields start as "", and "|" goes only between values. Two calls give "A|B".
        	paramsObj.productID += (paramsObj.productID.isEmpty() ? "" : "|") + params[0] ;
        	paramsObj.quantity += (paramsObj.quantity.isEmpty() ? "" : "|") +  params[2] ;
        	// Dots are removed, so "12.50" becomes "1250".
        	paramsObj.ppc += (paramsObj.ppc.isEmpty() ? "" : "|") +  params[3].replace(".", "") ;
        	
        }      
       
    }
	
	/**
	 * Each preference entry becomes a cookie with a fixed domain and path "/", stored under the
	 * base URL. The cast means the default cookie handler must be a CookieManager. Any exception
	 * ends the loop silently, so entries after a failing one are not restored.
	 */
	public static void loadRRCookies(){
		try {			
			
			CookieManager cm = (CookieManager) CookieManager.getDefault();
			
			SharedPreferences prefs = HomeBaseApplication.get().getSharedPreferences(PREF_NAME_RR_COOKIES, Context.MODE_PRIVATE);
			
			Map<String, ?> cookies = prefs.getAll();
			
			for (Entry<String, ?> entry : cookies.entrySet()) {
				HttpCookie cookie = new HttpCookie(entry.getKey(), (String) entry.getValue()); 
				cookie.setDomain(RR_COOKIE_DOMAIN);
				cookie.setPath("/");
				cm.getCookieStore().add(new URI(getRRBaseUrl()), cookie);
			}	
			
		} catch (Exception e) { }
		
	}
	
	/**
	 * Values are keyed by cookie name, so saving again overwrites same-name entries. Nothing is
	 * removed, so cookies that have left the store remain in preferences. commit writes
	 * synchronously.
	 */
	public static void saveRRCookies(){

		CookieManager cm = (CookieManager) CookieManager.getDefault();
		
		try {
			List<HttpCookie> cookies = cm.getCookieStore().get(new URI(getRRBaseUrl()));
			
			SharedPreferences prefs = HomeBaseApplication.get().getSharedPreferences(PREF_NAME_RR_COOKIES, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();
			
			for (HttpCookie cookie : cookies) {
				editor.putString(cookie.getName(), cookie.getValue());
			}
			
			editor.commit();
			
		} catch (Exception e) { }
		
		
	}
	
	/**
	 * A development build selects the integration string resource; any other build selects the
	 * production one.
	 */
	private static String getRRBaseUrl(){
		return Utils.isDevelopmentBuild() ? HomeBaseApplication.get().getString(R.string.rr_integration) : HomeBaseApplication.get().getString(R.string.rr_production);
		
	}
}
