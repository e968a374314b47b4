/*
 * Wraps a basket JSON reply, building the Basket child once on first request and reading the total
 * price from the Basket.Value array of typed entries.
 */
package uk.co.galravo.homebaseapp.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.basket.Basket;

public class BasketResponse extends JsonWrapperBase {

	private static final long serialVersionUID = 1L;
	private Basket basket;

	public Basket getBasket() {
		return basket == null ? (basket = createObj("Basket", Basket.class)) : basket;
	}

	public double getTotalPrice(){
		try{
			JSONArray values = optArr(new String[] {"Basket", "Value"});

			for(int i=0; i<values.length(); i++){
				JSONObject entry = (JSONObject) values.get(i);
				// The first entry typed totalCharged supplies the price; no match or a
				// JSONException falls through to 0.
				if(entry.getString("type").equals("totalCharged")){
					return entry.getDouble("value");
				}
			}
		}catch(JSONException e){}
		return 0;
	}
}
