/*
 * Wraps one stock item and turns its status into a localized stock message. Quantity is built
 * lazily from the Quantity key and cached. getStockStr combines the status, the reservable flag
 * and that quantity to choose one string resource.
 */
package uk.co.galravo.homebaseapp.model.stock;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Item extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Quantity quantity;

	public boolean isOrderable(){
		return optBool("isOrderable");
	}
	
	public boolean isReservable(){
		return optBool("isReservable");
	}
	
	public Quantity getQuantity(){
		if (quantity == null){
			quantity = createObj("Quantity", Quantity.class);
		}
		
		return quantity;
	}
	
	public String getStockStr(Context context) {
		// The status is nested: the Status object holds a Status string. org.json's optString
		// gives an empty string when the key is absent, so the status is null only when the Status
		// object itself is missing.
		JSONObject statusObj = optObj("Status");
		String status = null;
		
		if (statusObj != null) {
			status = statusObj.optString("Status");
		}

		
		if (status == null) {
			return context.getResources().getString(R.string.stock_failure);
		}else if (status.equals("failure")) {
			return context.getResources().getString(R.string.stock_failure);

		}else if (status.equals("available")) {

			// A non-reservable item shows order-in-store. For a reservable item, zero shows out of
			// stock and more than five shows the count. Any other value, from one to five, shows
			// "only x", e.g. 3 gives "only 3 available".
			if (! isReservable()) {
				return context.getResources().getString(R.string.stock_order_in_store);
			} else {
				int stock = getQuantity().getValue();
			
				if (stock == 0) {
					return context.getResources().getString(R.string.stock_out_of_stock);
				}else if (stock > 5) {
					return context.getResources().getString(R.string.stock_x_available, stock);
				}else {
					return context.getResources().getString(R.string.stock_only_x_available, stock);
				}
			}
			
		}else if (status.equals("order-in-store")) {
			return context.getResources().getString(R.string.stock_order_in_store);
		}else if (status.equals("out-of-stock")) {
			return context.getResources().getString(R.string.stock_out_of_stock);
		}else if (status.equals("not-offered")) {
			return context.getResources().getString(R.string.stock_not_this_store);
		}else if (status.equals("not-this-store")) {
			return context.getResources().getString(R.string.stock_not_this_store);
		}
		// Any status not listed, including the empty string, yields an empty message rather than
		// the failure text.
		return "";
	}
	
	public String getId() {
		return optStr("id");
	}
}
