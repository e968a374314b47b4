/*
 * Holds a content reply: setEspot builds an Espot from the attachment asset path nested in
 * marketing spot data, and getProductIds copies each entry's productPartNumber from the stored
 * product objects into a new array.
 */
package uk.co.galravo.homebaseapp.model;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.content.MarketingSpotData;
import uk.co.galravo.homebaseapp.model.product.Espot;

public class ContentResponse extends ErrorResponse {

	@SerializedName("Espot")
	private Espot espot;
	
	private JSONArray productIds;

	public void setEspot(MarketingSpotData espot){
		// Any failure along the nested chain, including a null argument, leaves espot as it was.
		try{
			this.espot = new Espot(espot.getBaseMarketingSpotActivityData().getAttachmentAsset().gerAttachmentAssetPath());
		} catch (Exception ignored) {}
	}
	
	public void setProductIds(JSONArray productIds){
		this.productIds = productIds;
	}
	
	public Espot getEspot(){
		return espot;
	}
	
	public JSONArray getProductIds(){
		final JSONArray ids = new JSONArray();
		
		for(int i = 0; i < productIds.length(); i++) {
			try {
				// An entry lacking productPartNumber throws JSONException and is skipped, so the
				// result can be shorter.
				ids.put(((JSONObject)productIds.get(i)).get("productPartNumber"));
			} catch (JSONException ignored) {}
		}
		
		return ids;
	}
}
