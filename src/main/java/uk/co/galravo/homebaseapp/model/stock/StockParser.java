/*
 * Pulls one store's stock from a raw stock JSON response into a Stock value. The Availability
 * array under Stock, AvailabilityList is searched for the first entry whose Location id equals the
 * store number. Only the first Item in that entry's basket is read.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class StockParser extends JsonWrapperBase implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static Stock getStock(int store, JSONObject json) {
		JsonWrapperBase obj = getItemById(new JsonWrapperBase(json), store);
		
		String statusStr = obj.optStr(new String[] {"Status", "value"});
		
		boolean reservable = obj.optBool("isReservable");
		int quantity = obj.optInt(new String[] {"Quantity", "available"});
		
		return new Stock(statusStr, reservable, quantity);
	}

	
	private static JsonWrapperBase getItemById(JsonWrapperBase obj, int id) {
		JSONArray stocks = obj.optArr(new String[] {"Stock", "AvailabilityList", "Availability"});							//Get JSON Tree
		
		for(int i = 0; i < stocks.length(); i++){
			JsonWrapperBase avai = new JsonWrapperBase(stocks.optJSONObject(i));
			if (avai.optInt(new String[] {"Location", "id"}) == id) {
				JSONArray itemArr = avai.optArr(new String[] {"Basket", "ItemList", "Item"});
				return new JsonWrapperBase(itemArr.optJSONObject(0));
			}
		}
		
		// When no store matches, an empty wrapper is returned. The status, flag and quantity then
		// come from how the opt readers handle absent keys.
		return new JsonWrapperBase();
	}
	
}
