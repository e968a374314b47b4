package uk.co.galravo.homebaseapp.util;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import uk.co.galravo.homebaseapp.conf.ConfigurationService;

/**
 * <p>Utility class that returns the correct placement information bases on an ESpot identifier.
 * It also builds the full placement URL.</p>
 * 
 * <p>New ESpot id variations must be added to the map built in getMapping(),
 * see insert(Map<Pattern, String[]> mapping, String patternStr, String placementIdTemplate, String confLookupTemplate).</p>
 */
public class Espot2PlacementMapper {
	
	public final static String PLACEMENT_DUMMY = "sa_%s_xxx";
	private static final String PLACEMENT_URL_FIXED_PARAMS = "&storeId=10201&langId=110&catalogId=10011";
	
	
	/**
	 * This method returns the placement information for a given ESpot id.
	 * 
	 * @param espotId - the ESpot id e.g. sa_tablet_home_60799
	 * @return an instance of PlacementInfo.
	 */
	public static PlacementInfo getPlacementInfo(String espotId) {
		
		// The map is rebuilt on every call. HashMap order is unspecified, so patterns must not
		// overlap, or which one wins is arbitrary.
		Map<Pattern, String[]> mapping = getMapping();
		Set<Pattern> patterns = mapping.keySet();
		
		for (Pattern pattern: patterns) {
			
			Matcher matcher = pattern.matcher(espotId);
			
			// matches() requires the whole id to fit the pattern, not just a prefix.
			if (matcher.matches()) {
				
				String phoneOrTablet = matcher.group(1);
				boolean isTablet = "tablet".equalsIgnoreCase(phoneOrTablet);
				// Example: sa_tablet_home_60799 matches the home pattern, and its config key
				// becomes sa_tablet_home.
				String confLookupId = String.format(mapping.get(pattern)[PLACEMENT_CONF_ARR_IDX], isTablet ? "tablet" : "phone");
				boolean isPlacement = ConfigurationService.shouldShowNewPlacement(confLookupId);
				
				if (isPlacement) {
					// Placement ids use "t" or "p". Example: for that tablet home id, a-t-main.
					String placementId = String.format(mapping.get(pattern)[PLACEMENT_ARR_IDX], isTablet ? "t" : "p");
					return new PlacementInfo(placementId, isPlacement);
				} else {
					// Not enabled in configuration, so the original ESpot id is kept and isNew is
					// false.
					return new PlacementInfo(espotId, isPlacement);
				}
					
				
			}
			
		}
		
		// Ids matching no pattern always stay on the old ESpot path.
		return new PlacementInfo(espotId, false);
	}
	
	/**
	 * <p>
	 * 	Builds the RegEx patterns used to match the ESpot id (getPlacementInfo(String espotId)).
	 * 	Each value holds [0] - placement id template, [1] - placement
	 * 	lookup id for configuration.
	 * </p>
	 */
	private static Map<Pattern, String[]> getMapping() {
		Map<Pattern, String[]> mapping = new HashMap<Pattern, String[]>();
		
		// Group 1 must always capture tablet or phone, because getPlacementInfo reads it.
		// Templates without %s ignore that value.
		insert(mapping ,"sa_(tablet|phone)_home_[\\w\\.]+"				, "a-%s-main"				, "sa_%s_home");
		insert(mapping ,"sa_(tablet|phone)_worlds"						, "a-%s-appnav"				, "sa_%s_worlds");
		insert(mapping ,"sa_(tablet|phone)_C\\d+_top"					, "cp-a-%s-top"				, "sa_%s_*_top");
		insert(mapping ,"sa_plp_(tablet|phone)"							, "plp-a-%s-top"			, "sa_plp_%s");
		insert(mapping ,"sa_search_(tablet|phone)"						, "search-a-%s-top"			, "sa_search_%s");
		insert(mapping ,"sa_(tablet|phone)_C\\d+_bottom"				, "cp-a-%s-bottom"			, "sa_%s_*_top"); // Shares the configuration key of the category top.
		insert(mapping ,"sa_(tablet|phone)_\\d+_store_details"			, "physicalstorehomepage-a-%s-top"	, "sa_%s_*_store_details");
		insert(mapping ,"sa_(tablet|phone)_preview_basket_1"			, "mybasket-a-%s-top"		, "sa_tablet_preview_basket"); // Phone and tablet both use the tablet configuration key.
		insert(mapping ,"sa_(tablet|phone)_preview_basket_2"			, "mybasket-a-%s-bottom"	, "sa_tablet_preview_basket");
		insert(mapping ,"sa_(tablet|phone)_pdp_promotion_recomendation"	, "pdp-a-%s-brand"			, "sa_%s_pdp_promotion_recomendation");
		
		return mapping;
	}
	
	public static final int PLACEMENT_ARR_IDX = 0;
	public static final int PLACEMENT_CONF_ARR_IDX = 1;
	
	/**
	 * <p>For details about existing mappings see JavaDoc of method getMapping().</p>
	 */
	private static void insert(Map<Pattern, String[]> mapping
			, String patternStr
			, String placementIdTemplate
			, String confLookupTemplate) {
		
		// Case-insensitive, so SA_TABLET_... matches as well.
		Pattern compiledPattern = Pattern.compile(patternStr, Pattern.CASE_INSENSITIVE);
		mapping.put(compiledPattern, new String[]{ placementIdTemplate, confLookupTemplate });
	}
	

	/**
	 * <p>This method builds up the WCS URL to retrieve a placement. It also takes into account
	 * if we are in preview mode - given a set token.</p>
	 * 
	 * @param placementId - the correct placement id e.g. a-p-home.
	 * @return the placement URL.
	 */
	public static String buildUrlForPlacement(String placementId) {
		return buildUrlForPlacement(placementId, null);
	}
	
	/**
	 * Builds the placement URL, appending the given parameters when they are not empty.
	 */
	public static String buildUrlForPlacement(String placementId, String placementParameters) {

		String baseUrl = Utils.getWCSHostForConf();
		
		// Example: host +
		// /webapp/wcs/stores/servlet/CMContentView?placement=a-p-main&storeId=10201&langId=110&catalogId=10011.
		String url = baseUrl + "/webapp/wcs/stores/servlet/CMContentView"
				+ "?placement=" + placementId;

		url += PLACEMENT_URL_FIXED_PARAMS;

		if (Utils.isTimeWarp()) {
			url += "&previewToken=" + Utils.getTimeWarpToken();
		}

		// Appended as given, so placementParameters must begin with "&". Null or empty adds
		// nothing.
		if (placementParameters != null && !placementParameters.equals("")) {
			url += placementParameters;
		}
		
		return url;

	}
	
	public static class PlacementInfo {
		public final String id;
		public final boolean isNew;
		
		public PlacementInfo(String id, boolean isNew) {
			this.id = id;
			this.isNew = isNew;
		}
	}

}
