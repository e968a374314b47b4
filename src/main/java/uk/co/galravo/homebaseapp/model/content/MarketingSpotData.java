/*
 * Wraps one marketing spot and selects the highest-priority entry among its
 * baseMarketingSpotActivityData entries, caching it for later calls.
 */
package uk.co.galravo.homebaseapp.model.content;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class MarketingSpotData extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;


	private BaseMarketingSpotActivityData baseMarketingSpotActivityData;

	public BaseMarketingSpotActivityData getBaseMarketingSpotActivityData() {
		if(baseMarketingSpotActivityData != null) {
			return baseMarketingSpotActivityData;
		}

		ArrayList<BaseMarketingSpotActivityData> items = createArray("baseMarketingSpotActivityData", BaseMarketingSpotActivityData.class);

		// Strict greater-than keeps the earliest of tied entries: priorities 2, 5, 5 select the
		// second item, and priorities that cannot be parsed count as 0.
		for(BaseMarketingSpotActivityData item : items) {
			if(baseMarketingSpotActivityData == null) {
				baseMarketingSpotActivityData = item;
			} else {
				if(item.getPriority() > baseMarketingSpotActivityData.getPriority()) {
					baseMarketingSpotActivityData = item;
				}
			}
		}

		// With no entries the result is null and is not cached, so the next call scans again.
		return baseMarketingSpotActivityData;
	}
}
