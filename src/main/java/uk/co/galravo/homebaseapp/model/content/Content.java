/*
 * Wraps a content response whose first MarketingSpotData element holds the activities; it caches
 * that element, exposes the raw activity array, and classifies the spot by its highest-priority
 * activity.
 */
package uk.co.galravo.homebaseapp.model.content;

import java.io.Serializable;

import org.json.JSONArray;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Content extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private MarketingSpotData marketingSpotData;

	private JSONArray productIds;

	public MarketingSpotData getMarketingSpotData() {
		if(marketingSpotData == null) {
			// Uses only the first MarketingSpotData element, so the array must not be empty.
			marketingSpotData = createArray("MarketingSpotData", MarketingSpotData.class).get(0);
		}
		return marketingSpotData;
	}

	public JSONArray getProductIds(){
		if (productIds == null){
			// Builds a separate wrapper instead of using the cached one, and returns the raw
			// baseMarketingSpotActivityData array, which is cached once it is non-null.
			productIds = createArray("MarketingSpotData", MarketingSpotData.class).get(0).optArr(new String[]{"baseMarketingSpotActivityData"});
		}
		return productIds;
	}

	public boolean isEspot() {
		// True only when the highest-priority activity's data type is MarketingContent; false with no activity.
		BaseMarketingSpotActivityData activity = getMarketingSpotData().getBaseMarketingSpotActivityData();
		return activity != null && "MarketingContent".equals(activity.getBaseMarketingSpotDataType());
	}
}
