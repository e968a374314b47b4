/*
 * Static helpers for a shopping app. They read raw and string resources, build JSON payloads and
 * JavaScript navigation calls, and add size parameters to image URLs. They also keep a "time warp"
 * flag and token in the private "Homebase" shared preferences, build analytics query strings, and
 * write prices into recommendation placement JSON. The stored time-warp flag picks the Staging or
 * Production host string. getWCSHost passes that host on to the base URL, the JS calls and the
 * device ID cookie. Many methods read resources through HomeBaseApplication.get(), and many
 * swallow exceptions, returning null, "" or a partly built result.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.AuthenticationManager;
import uk.co.galravo.homebaseapp.HomeBaseApplication;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.product.Product;

public class Utils
{
	/**
	 * Fallback for getProcedureVersion. The same array instance is returned each time, so a caller
	 * that changes it changes later fallback results.
	 */
	private static final int[] DEFAULT_VERSION = {1, 0, 0};
	/**
	 * Used both when writing a refine payload and when reading one back in
	 * convertRefinePayloadForPlacement.
	 */
	private static final String SEARCH_TERM_KEY = "searchTerm";
	private static final String CATEGORY_KEY = "categoryId";

	/**
	 * Helper method to read in files from res/raw
	 * 
	 * @param resourceId Id of the raw resource.
	 * @return Will return null if any problems occur during the read operation.
	 */
	public static String readRawResource(final Context context, final int resourceId)
	{
		String resourceText = null;

		try
		{
			final Resources resources = context.getResources();
			final InputStream inputStream = resources.openRawResource(resourceId);
			// The buffer is sized from available() and filled by a single read. The bytes are
			// decoded with the platform default charset. Any exception, such as a missing resource
			// id, leaves the result null.
			byte[] bytes = new byte[inputStream.available()];

			inputStream.read(bytes);
			inputStream.close();

			resourceText = new String(bytes);
		}
		catch (Exception ex)
		{
		}

		return resourceText;
	}
	
	/**
	 * Check if device is tablet or not
	 * 
	 * @return Boolean if device is tablet or not
	 */
	public static boolean isTablet()
	{
		// True only when the espot_device_type string resource is exactly "tablet".
		return HomeBaseApplication.get().getResources().getString(R.string.espot_device_type).equals("tablet");
	}

	public static int getTotalProductCount(final List<Product> products)
	{
		int totalCount = 0;

		// Sums quantities rather than counting entries: quantities 2 and 3 give 5. An empty list
		// gives 0.
		for (Product product : products)
		{
			totalCount += product.getQuantity();
		}

		return totalCount;
	}

	public static JSONObject getVersionPayload(int major, int minor, int patch)
	{
		JSONObject versionPayload = null;

		try
		{
			JSONObject version = new JSONObject();
			version.put("major", major);
			version.put("minor", minor);
			version.put("patch", patch);

			// accumulate on a fresh object acts like put, giving
			// {"version":{"major":1,"minor":0,"patch":0}} for 1,0,0. A JSONException returns null.
			versionPayload = new JSONObject().accumulate("version", version);
		}
		catch (JSONException e)
		{
		}

		return versionPayload;
	}

	public static int[] getProcedureVersion(final String fileName)
	{
		int[] versions = null;

		try
		{
			// Looks up an array resource by name in the app package. getIdentifier returns 0 when
			// nothing matches, so getIntArray throws and DEFAULT_VERSION is used.
			versions = HomeBaseApplication.get().getResources().getIntArray(HomeBaseApplication.get().getResources().getIdentifier(fileName, "array", HomeBaseApplication.packageName));
		}
		catch (Exception ex)
		{
			versions = DEFAULT_VERSION;
		}

		return versions;
	}

	public static String getSortValue(String orderBy)
	{
		// Maps display labels to server sort names. Any other value is returned unchanged, and a
		// null orderBy throws at the first equals.
		if (orderBy.equals("Price (Low - High)"))
		{
			orderBy = "Price: Low to High";
		}
		else if (orderBy.equals("Price (High - Low)"))
		{
			orderBy = "Price: High to Low";
		}
		else if ("Rating".equals(orderBy))
		{
			orderBy = "Customer Rating";
		}
		return orderBy;
	}

	public static String modifyScene7Url(final View view, String inputUrl, final int incomingImageWidth)
	{
		// The dimension resource is turned into pixels and used for both wid and hei, so the
		// request is square.
		final int imageWidth = view.getResources().getDimensionPixelSize(incomingImageWidth);
		try
		{
			final URL url = new URL(inputUrl);
			inputUrl = inputUrl.replace(url.getQuery(), "");
		}
		catch (final Exception ex)
		{
		}
		if (inputUrl.indexOf("?") == -1)
		{
			inputUrl = inputUrl + "?wid=" + imageWidth + "&hei=" + imageWidth + "&fit=wrap,0";
		}
		else
		{
			inputUrl = inputUrl + "&wid=" + imageWidth + "&hei=" + imageWidth + "&fit=wrap,0";
		}

		return inputUrl;
	}

	public static String modifyScene7UrlForCategories(final ImageView view, String inputUrl, final int incomingImageHeight)
	{
		// Full screen width, split into two columns on tablets by getImageWidth. A 1200px tablet
		// gets wid=600, and a phone uses the whole width.
		final int imageWidth = HomeBaseApplication.get().getResources().getDisplayMetrics().widthPixels;
		final int imageHeight = (int) HomeBaseApplication.get().getResources().getDimension(incomingImageHeight);
		final int width = getImageWidth(Utils.isTablet() ? 2 : 1, imageWidth);
		try
		{
			final URL url = new URL(inputUrl);
			inputUrl = inputUrl.replace(url.getQuery(), "");
		}
		catch (final Exception ex)
		{
		}
		// No size parameters are added when the integer division in getImageWidth gives 0. The
		// query text is still stripped either way.
		if (width != 0)
		{
			if (inputUrl.indexOf("?") == -1)
			{
				inputUrl = inputUrl + "?wid=" + width + "&hei=" + imageHeight + "&fit=wrap,0";
			}
			else
			{
				inputUrl = inputUrl + "&wid=" + width + "&hei=" + imageHeight + "&fit=wrap,0";
			}
		}
		return inputUrl;
	}

	public static String modifyScene7UrlFor360(String inputUrl)
	{
		final int imageHeight = HomeBaseApplication.get().getResources().getDisplayMetrics().heightPixels;
		try
		{
			final URL url = new URL(inputUrl);
			inputUrl = inputUrl.replace(url.getQuery(), "");
		}
		catch (final Exception ex)
		{
		}
		if (inputUrl.indexOf("?") == -1)
		{
			// Height is two thirds of the screen height in integer maths: 1920 gives 1920 - 640 =
			// 1280.
			inputUrl = inputUrl + "?hei=" + (imageHeight - (imageHeight / 3)) + "&fit=wrap,0";
		}
		else
		{
			inputUrl = inputUrl + "&hei=" + (imageHeight - (imageHeight / 3)) + "&fit=wrap,0";
		}
		return inputUrl;
	}

	private static int getImageWidth(final int columnCount, final int width)
	{
		// COMPLEX_UNIT_PX returns its value unchanged, so the result is just width / columnCount,
		// rounded down.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, width / columnCount, HomeBaseApplication.get().getResources().getDisplayMetrics());
	}

	public static String modifyRefinePayload(final JSONObject productList, final String searchTerm, final String categoryId,
			final JSONObject refinements, JSONObject options, final String orderBy, final int page)
	{
		final JSONObject refinePayload = new JSONObject();
		try
		{
			refinePayload.put("response", productList);
			refinePayload.put(Utils.SEARCH_TERM_KEY, searchTerm);
			refinePayload.put(Utils.CATEGORY_KEY, categoryId);
			// A passed-in options object is changed in place, so the caller's object also gains
			// orderBy and pageSize.
			if (options == null)
			{
				options = new JSONObject();
			}
			options.put("orderBy", orderBy);
			options.put("pageSize", page);

			refinePayload.put("appliedRefinements", refinements);
			refinePayload.put("searchOptions", options);
		}
		catch (final JSONException e)
		{
		}

		// Serialised even after a JSONException, so the string may hold only the keys put before
		// the failure.
		return refinePayload.toString();
	}

	public static Object generateSearchOptions(final String orderBy, final JSONObject refinements, final String categoryId, final int page,
			final int pageSize)
	{
		JSONObject searchOptions = new JSONObject();
		try
		{
			// Reuses and changes in place the refinements' own searchOptions object when there is
			// one. A null refinements or a missing key is caught, and the fresh empty object is
			// kept.
			final JSONObject newOptions = refinements.getJSONObject("searchOptions");
			if (newOptions != null)
			{
				searchOptions = newOptions;
			}
		}
		catch (final Exception e)
		{
		}
		// categoryId and orderBy are added only when non-null, while pageNumber and pageSize are
		// always written.
		if (categoryId != null)
		{
			try
			{
				searchOptions.put("categoryId", categoryId);
			}
			catch (final Exception ex)
			{
			}
		}
		if (orderBy != null)
		{
			try
			{
				searchOptions.put("orderBy", orderBy);
			}
			catch (final Exception ex)
			{
			}
		}
		try
		{
			searchOptions.put("pageNumber", page);
			searchOptions.put("pageSize", pageSize);
		}
		catch (final Exception ex)
		{
		}
		return searchOptions;
	}

	public static Object generateCategoryOptions(final String orderBy, final int page, final int pageSize)
	{
		// Same shape as generateSearchOptions, but it always starts empty and never carries a
		// categoryId.
		final JSONObject searchOptions = new JSONObject();

		if (orderBy != null)
		{
			try
			{
				searchOptions.put("orderBy", orderBy);
			}
			catch (final Exception ex)
			{
			}
		}
		try
		{
			searchOptions.put("pageNumber", page);
			searchOptions.put("pageSize", pageSize);
		}
		catch (final Exception ex)
		{
		}

		return searchOptions;
	}
	
	public static JSONObject getTimeWarpPayload(String token)
	{
		JSONObject timeWarpPayload = null;
		
		try
		{
			timeWarpPayload = new JSONObject();
			timeWarpPayload.put("previewToken", token);
		}
		catch (JSONException e)
		{
			// Any JSONException yields null rather than a half-built object.
			timeWarpPayload = null;
		}
		
		return timeWarpPayload;
	}

	public static String getWCSHost()
	{
		// The host depends only on the TIME_WARP_MODE preference, so a call after setTimeWarpMode
		// sees the new host.
		return (HomeBaseApplication.get().getString(isTimeWarp() ? R.string.Staging : R.string.Production));
	}

	public static String getWCSHostForConf()
	{
		// In development builds every "https" in the chosen host string becomes "http". Other
		// builds get the host exactly as getWCSHost returns it.
		return Utils.isDevelopmentBuild() ? (HomeBaseApplication.get().getString(isTimeWarp() ? R.string.Staging : R.string.Production)).replace("https", "http") : HomeBaseApplication.get().getString(isTimeWarp() ? R.string.Staging : R.string.Production);
	}

	public static String getWCSLang()
	{
		return HomeBaseApplication.get().getString(R.string.wcs_lang_url_fragment);
	}

	public static String getWCSUrlFragment()
	{
		return HomeBaseApplication.get().getString(R.string.wcs_url_fragment);
	}

	public static String getWCSBaseUrl()
	{
		// Joined with no separators added, so any slashes must come from the three resource
		// strings.
		return getWCSHost() + getWCSLang() + getWCSUrlFragment();
	}

	public static String generateJSCall(final String function, final JSONObject payload)
	{
		String jsCall = "";
		try
		{
			// Adds WCSURL to the caller's payload in place before serialising, e.g.
			// javascript:nativeNavigate('home', {"WCSURL":"..."}); A JSONException returns "".
			jsCall = String.format("javascript:nativeNavigate('%s', %s);", function, payload.put("WCSURL", getWCSHost()).toString());
		}
		catch (final JSONException ex)
		{
		}
		return jsCall;
	}

	public static String generateJSCallForPDP(final String function, final JSONObject payload, final String useAdapterForEspot)
	{
		String jsCall = "";
		try
		{
			payload.put("WCSURL", Utils.getWCSHost());
			payload.put("useAdapterForEspots", useAdapterForEspot);
			if (isTimeWarp())
			{
				// previewToken is added only in time-warp mode. All three keys are written into
				// the caller's object.
				payload.put("previewToken", getTimeWarpToken());
			}
			jsCall = String.format("javascript:nativeNavigate('%s', %s);", function, payload.toString());
		}
		catch (final JSONException ex)
		{
		}
		return jsCall;
	}
	
	public static boolean isTimeWarp()
	{
		// Time-warp state lives in the private "Homebase" preferences under TIME_WARP_MODE,
		// TIME_WARP_TOKEN and last_mode. These default to false, false and "".
		final SharedPreferences preferences = HomeBaseApplication.get().getSharedPreferences("Homebase", Context.MODE_PRIVATE);
		
		return preferences.getBoolean("TIME_WARP_MODE", false);
	}
	
	public static void setTimeWarpMode(final boolean isTimeWarp)
	{
		final SharedPreferences preferences = HomeBaseApplication.get().getSharedPreferences("Homebase", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean("TIME_WARP_MODE", isTimeWarp);
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}
	
	public static void setTimeWarpToken(final String token)
	{
		final SharedPreferences preferences = HomeBaseApplication.get().getSharedPreferences("Homebase", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();

		editor.putString("TIME_WARP_TOKEN", token);
		editor.commit();
	}

	public static void setLastMode(boolean lastMode)
	{
		final SharedPreferences preferences = HomeBaseApplication.get().getSharedPreferences("Homebase", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = preferences.edit();
		
		editor.putBoolean("last_mode", lastMode);
		editor.commit();
	}
	
	public static boolean wasInTimeWarpMode()
	{
		final SharedPreferences preferences = HomeBaseApplication.get().getSharedPreferences("Homebase", Context.MODE_PRIVATE);
		
		// Reads last_mode, a separate flag written only by setLastMode. It does not follow
		// TIME_WARP_MODE.
		return preferences.getBoolean("last_mode",false);
	}
	
	public static String getTimeWarpToken()
	{
		final SharedPreferences preferences = HomeBaseApplication.get().getSharedPreferences("Homebase", Context.MODE_PRIVATE);
		
		return preferences.getString("TIME_WARP_TOKEN","");
	}

	public static String getCoreMetricsParametersOnly(final IFragmentController fragmentController)
	{
		// Builds "cm_mc_uid=<cjuid>&cm_mc_sid_<client id>=<cjsid>&platform=android". The client id
		// comes from the dev or release resource.
		return String.format("cm_mc_uid=%s&cm_mc_sid_%s=%s&platform=android", AnalyticsHelper.INSTANCE.getAnalytics().getCjuid(),
				Utils.getCMClientId(), AnalyticsHelper.INSTANCE.getAnalytics().getCjsid());
	}
	
	public static String mergeCoreMetricsParameters(String url, String coreMetricsParameters)
	{
		String finalCoreMetricsParameters = "";
		
		// Returns only the separator and parameters, not the url. For "a/b?x=1" it returns "&" +
		// parameters, and for "a/b" it returns "?" + parameters.
		if(url.contains("?"))
		{
			finalCoreMetricsParameters = "&" + coreMetricsParameters;
		}
		else
		{
			finalCoreMetricsParameters = "?" + coreMetricsParameters;
		}
		
		return finalCoreMetricsParameters;
	}
	
	public static String getCoreMetricsParameters(final IFragmentController fragmentController, String url)
	{
		// Same string as getCoreMetricsParametersOnly, then prefixed the same way
		// mergeCoreMetricsParameters does.
		final String coreMetricsUrl = String.format("cm_mc_uid=%s&cm_mc_sid_%s=%s&platform=android", AnalyticsHelper.INSTANCE.getAnalytics().getCjuid(),
				Utils.getCMClientId(), AnalyticsHelper.INSTANCE.getAnalytics().getCjsid());
		
		String finalCoreMetricsParameters = "";
		
		if(url.contains("?"))
		{
			finalCoreMetricsParameters = "&" + coreMetricsUrl;
		}
		else
		{
			finalCoreMetricsParameters = "?" + coreMetricsUrl;
		}
		
		return finalCoreMetricsParameters;
	}

	public static String getCMAppName()
	{
		final Resources resources = HomeBaseApplication.get().getResources();
		return resources.getString(R.string.cm_app_name);
	}

	public static String getCMHost()
	{
		final Resources resources = HomeBaseApplication.get().getResources();
		// Development builds, as decided by isDevelopmentBuild, use the dev analytics host and
		// client id.
		return isDevelopmentBuild() ? resources.getString(R.string.cm_host_dev) : resources.getString(R.string.cm_host);
	}

	public static String getCMClientId()
	{
		final Resources resources = HomeBaseApplication.get().getResources();
		return isDevelopmentBuild() ? resources.getString(R.string.cm_client_id_dev) : resources.getString(R.string.cm_client_id);
	}

	public static String getPageIdPrefix()
	{
		final Resources resources = HomeBaseApplication.get().getResources();
		return resources.getString(R.string.cm_pid_prefix);
	}

	public static void logd(final String message)
	{
	}

	public static int getPageSize()
	{
		// Page size follows the same tablet test as isTablet.
		return isTablet() ? Constants.PAGE_SIZE_TABLET : Constants.PAGE_SIZE_MOBILE;
	}
	
	public static void addDeviceIDCookie()
	{
		CookieSyncManager.createInstance(HomeBaseApplication.get());
		final CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		// The cookie value is 100 when the isTablet bool resource is true and 101 otherwise. It is
		// set for the current WCS host, so the time-warp mode in force at the call decides which
		// host gets it.
		cookieManager.setCookie(getWCSHost(), "WC_MOBILEDEVICEID=" + (HomeBaseApplication.get().getResources().getBoolean(R.bool.isTablet) ? 100:101));
		// Flushes the cookie set above through CookieSyncManager, which createInstance must have
		// set up first.
		CookieSyncManager.getInstance().sync();
	}
	
	public static boolean isDevelopmentBuild()
	{
		final Resources resources = HomeBaseApplication.get().getResources();
		
		// "Development" here means the showWorklightSettings bool resource is true. That choice
		// drives the http host and the dev analytics values.
		return resources.getBoolean(R.bool.showWorklightSettings);
	}
	
	public static String getAndroidID()
	{
		return Settings.Secure.getString(HomeBaseApplication.get().getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	
	public static String getUserId()
	{
		AuthenticationManager authenticationManager = WorklightRequestManager.getInstance().getAuthenticationManager();
		// A logged-in user's id is used when available, and otherwise the device's ANDROID_ID.
		return authenticationManager.isLoggedIn(HomeBaseApplication.get()) ? authenticationManager.getId():getAndroidID();
	}
	
	public static JSONArray getIdsFromPlacements(JSONArray placements) throws Exception
	{
		JSONArray arrayWithIDs = new JSONArray();
		
		// Flattens the "id" of every recommended product across all placements, in order and
		// keeping duplicates. A missing key throws to the caller.
		for (int i = 0; i < placements.length(); i++)
		{
			JSONObject placement = placements.getJSONObject(i);
			
			JSONArray products = placement.getJSONArray("recommendedProducts");
			
			for(int j = 0; j < products.length(); j++)
			{
				JSONObject product = products.getJSONObject(j);
				arrayWithIDs.put(product.getString("id"));
			}
		}
		
		return arrayWithIDs;
	}
	
	public static float dp2px(int dp)
	{
	    Resources resources = HomeBaseApplication.get().getResources();
	    // Converts dp to px by screen density: 16dp at density 2.0 gives 32.0.
	    return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
	
	//NOTE: This is very VERY dependent on the placements data model. If that changes, this will also have to change
	//Note: This is a modification of the incoming placements data (yes, yuck I know).
	public static void injectPriceToPlacements(ProductDetailsListerResponse productLister, JSONObject placementObject) throws Exception
	{
		JSONArray placements = placementObject.getJSONArray("placements");
		List<Product> productLookups = productLister.getChainedProducts();
		
		for (int i = 0; i < placements.length(); i++)
		{
			JSONObject placement = placements.getJSONObject(i);
			
			JSONArray products = placement.getJSONArray("recommendedProducts");
			
			for(int j = 0; j < products.length(); j++)
			{
				JSONObject placementProduct = products.getJSONObject(j);
				
				// Each placement product is checked against every chained product. When ids match,
				// the price fields are overwritten, and the last match wins if several do.
				for(int k = 0; k < productLookups.size(); k++)
				{
					Product product = productLookups.get(k);
				
					if ( product.getId() != null && product.getId().equals(placementProduct.getString("id")) )
					{
						// setScale(2) with no rounding mode pads "12.5" to "12.50". A price with
						// more than two decimals throws ArithmeticException, which propagates out.
						placementProduct.put("priceCents", new BigDecimal(product.getCurrentPrice()).setScale(2).toPlainString());
						
						// Only the exact text "0.00" counts as no was-price. org.json's put with a
						// null value removes "wasPrice" rather than storing null.
						String wasPrice = (!product.getWasPrice().equals("0.00")) ? new BigDecimal(product.getWasPrice()).setScale(2).toPlainString():null;
						placementProduct.put("wasPrice", wasPrice);
						
						placementProduct.put("savePrice", product.getSavings());
					}
				}
			}
		}
	}
	
	public static String getProductIDs(ArrayList<Product> products)
	{
		String productIDs = "";
		
		for(int i = 0; i < products.size(); i++)
		{
			Product product = products.get(i);
			// Each id gets a leading "|", so products A and B give "|A|B" and an empty list gives
			// "".
			productIDs = productIDs + "|" + product.getId(); 
		}
		
		return productIDs;
	}
	
	public static String convertRefinePayloadForPlacement(JSONObject refineState)
	{
		JSONObject searchOptions = null;
		String parametersString = "";
		
		try
		{
			searchOptions = refineState.getJSONObject("searchOptions");
		}
		catch (JSONException e)
		{
			// Returns null when there is no searchOptions object, but "" when that object exists
			// and is empty.
			return null;
		}
		
		Iterator<?> parameters = searchOptions.keys();
		
		while (parameters.hasNext()) 
		{
			String parameter = (String) parameters.next();
			
			try    
			{
				if(parameter.equals("facet"))
				{
					JSONArray facetValue = searchOptions.getJSONArray("facet");
					
					for(int i = 0; i < facetValue.length();  i ++)
					{
						// A facet array becomes repeated "&facet=" entries. Other keys use
						// getString, which also turns numbers into text.
						parametersString += "&facet=" + facetValue.getString(i);
					}
				}
				else
				{
					parametersString += "&" + parameter + "=" + searchOptions.getString(parameter);
				}
			}
			catch (JSONException e)
			{
				// A bad value for one key is skipped after printing the stack trace, and the loop
				// goes on with the remaining keys.
				e.printStackTrace();
			}
		}
		
		// searchTerm and categoryId are appended from the top-level state only if their key text
		// is not already in the string. A missing key is skipped. The result always starts with
		// "&", e.g. "&orderBy=Rating&searchTerm=drill".
		if (!parametersString.contains(SEARCH_TERM_KEY))
		{
			try
			{
				parametersString += "&" + SEARCH_TERM_KEY + "=" + refineState.getString(SEARCH_TERM_KEY);
			}
			catch (JSONException e)
			{
			} 
		}
		
		if (!parametersString.contains(CATEGORY_KEY))
		{
			try
			{
				parametersString += "&" + CATEGORY_KEY + "=" + refineState.getString(CATEGORY_KEY);
			}
			catch (JSONException e)
			{
			}  
		}
			
		return parametersString;
	}
}
