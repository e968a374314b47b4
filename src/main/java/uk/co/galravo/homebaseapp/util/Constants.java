/*
 * Shared constant values: drawer menu positions, placement heights in pixels, page sizes,
 * preference keys, store paths and format templates used elsewhere in the app.
 */
package uk.co.galravo.homebaseapp.util;

public class Constants {

	public static final int EXPAND_ANIMATION_TIME = 500;

	/**
	 * The status codes are held as strings, so they compare by equals against text values, not
	 * ints.
	 */
	public static final String BASKET_RESPONSE_STATUS_CODE_404 = "404";
	public static final String BASKET_RESPONSE_STATUS_CODE_401 = "401";
	public static final String ERRORS_ARRAY = "errors";
	public static final String STATUS_CODE = "statusCode";

	public static final String WCS_URL_KEY = "WCSURL";

	public static final String ASSET_INDEX_FILE = "file:///android_asset/www/default/index.html";
	/**
	 * Format template with three %s slots, filled in order by String.format.
	 */
	public static final String COREMETRICS_WEBFLOW_PARAMS = "cm_mc_uid=%s&cm_mc_sid_%s=%s&platform=android";
	public static final String TIME_WARP_KEY = "previewToken";
	public static final String PREF_PARAM_TIME_WARP_TOKEN = "TIME_WARP_TOKEN";
	public static final String PREF_PARAM_TIME_WARP_MODE = "TIME_WARP_MODE";
	public static final String PREF_PARAM_LAST_MODE = "last_mode";

	public static final String PREF_PARAM_RR_COOKIES = "RR_SESSION_COOKIES";

	public static final String USE_ADAPTER_FOR_ESPOTS_KEY = "useAdapterForEspots";

	/**
	 * Path and query only, with no host, so a base host must be prepended before it can be loaded.
	 */
	public static final String MY_ACCOUNT_URL = "/webapp/wcs/stores/servlet/AjaxLogonForm?myAcctMain=1&langId=110&storeId=10201";

	public static final String CHECKOUT_URL = "/webapp/wcs/stores/servlet/AjaxOrderItemDisplayView?langId=110&storeId=10201";

	public static final String FORGOT_PASSWORD_URL = "/ResetPasswordGuestErrorView?catalogId=10011&langId=110&storeId=10201";

	/**
	 * The first %s lands inside single quotes as a JavaScript string, while the second is inserted
	 * as raw JavaScript and must already be a valid expression.
	 */
	public static final String JAVASCRIPT_CALL = "javascript:nativeNavigate('%s', %s);";
	
	/**
	 * This constant defines play services specific errors (from Google Play Services)
	 * which are considered unrecoverable because of which the further use of the API is stopped.
	 */
	public static final int PLAY_SERVICES_UNRECOVERABLE_ERROR = 9;
	
	/**
	 * Drawer row positions: HOME through MORE (0 to 4) index the five entries of
	 * DrawerTopAdapter's icons array, BASKET (3) is the row that adapter can show a count on, and
	 * NONE (99) is outside every row range.
	 */
	public static class MenuSections {
		public static final int DRAWER_OPTION_HOME 			= 0;
		public static final int DRAWER_OPTION_BROWSE 		= 1;
		public static final int DRAWER_OPTION_STORE_LOCATOR	= 2;
		public static final int DRAWER_OPTION_BASKET 		= 3;
		public static final int DRAWER_OPTION_MORE 			= 4;
		public static final int DRAWER_OPTION_MY_ACCOUNT 	= 5;
		public static final int DRAWER_OPTION_SIGN_IN_OUT 	= 6;
		public static final int DRAWER_OPTION_DEVELOP 		= 7;
		public static final int DRAWER_OPTION_NONE 			= 99;
	}
	
	/**
	 * These are display labels for sort choices, and as plain strings any comparison against them
	 * is case- and spacing-sensitive.
	 */
	public static final String SORT_OPTIONS_PRICE_LOW_HIGH = "Price (Low - High)";
	public static final String SORT_OPTIONS_PRICE_HIGH_LOW = "Price (High - Low)";
	public static final String SORT_OPTIONS_RATING = "Customer Rating";
	public static final String SORT_OPTIONS_RELEVANCE = "Relevance";
	
	public static final int DEFAULT_MAX_QUANTITY = 99;
	
	/** Max ESpot Sub Category Height in pixels. */
	public static final int SUBCATEGORY_MAX_SIZE = 497;

	/** Main boxes in Category ESpot heights in pixels. */
	public static final int ESPOT_CATEGORY_HEIGHT_PHONE = 104;
	/**
	 * Each placement height comes as a phone and tablet pair, and a caller picks one by device
	 * type.
	 */
	public static final int ESPOT_CATEGORY_HEIGHT_TABLET = 248;
	
	/** Home ESpot height in pixels. */
	public static final int ESPOT_HOME_HEIGHT_PHONE = 368;
	public static final int ESPOT_HOME_HEIGHT_TABLET = 600;
	
	/** Top and Bottom rails in Sub Category ESpot heights in pixels. */
	public static final int ESPOT_SUBCATEGORY_TOP_HEIGHT_PHONE = 256;
	public static final int ESPOT_SUBCATEGORY_TOP_HEIGHT_TABLET = 304;
	public static final int ESPOT_SUBCATEGORY_BOTTOM_HEIGHT_PHONE = 300;
	/**
	 * The phone and tablet values are equal here, so the choice of device changes nothing for this
	 * placement.
	 */
	public static final int ESPOT_SUBCATEGORY_BOTTOM_HEIGHT_TABLET = 300;
	
	/** Placeholder sized related in ESpots heights in pixels. */
	public static final int ESPOT_BASKET_INFO_HEIGHT_PHONE = 48;
	public static final int ESPOT_BASKET_INFO_HEIGHT_TABLET = 56;
	
	public static final int ESPOT_BASKET_LEGAL_HEIGHT_PHONE = 60;
	public static final int ESPOT_BASKET_LEGAL_HEIGHT_TABLET = 60;
	
	public static final int ESPOT_STORE_DETAILS_HEIGHT_PHONE = 48;
	public static final int ESPOT_STORE_DETAILS_HEIGHT_TABLET = 48;
	
	public static final int ESPOT_PLP_HEIGHT_PHONE = 100;
	public static final int ESPOT_PLP_HEIGHT_TABLET = 100;
	
	/**
	 * Page sizes follow the same phone and tablet split as the heights above.
	 */
	public static final int PAGE_SIZE_MOBILE = 10;
	public static final int PAGE_SIZE_TABLET = 15;
}
