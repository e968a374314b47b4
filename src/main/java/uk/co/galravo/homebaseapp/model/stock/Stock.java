/*
 * Holds one store's parsed stock result and maps it to a localized message. The result is a status
 * text, a reservable flag and a quantity, all fixed after construction. StockParser creates
 * instances, since sharing this package lets it reach the protected constructor.
 */
package uk.co.galravo.homebaseapp.model.stock;

import android.content.Context;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.R;

public class Stock implements Serializable {

	private static final long serialVersionUID = 70122436309399416L;
	private boolean reservable;
	private int quantity;
	private String statusStr;

	protected Stock(String statusStr, boolean reservable, int quantity) {
		this.statusStr = statusStr;
		this.reservable = reservable;
		this.quantity = quantity;
	}

	/**
	 * Uses the same mapping as Item.getStockStr. With status available, stock that is not
	 * reservable shows order-in-store. Otherwise 0 shows out of stock, 6 or more shows the count,
	 * and anything else, such as 3 or a negative, shows the only-x text. Unknown statuses give an
	 * empty string.
	 */
	public String getStockString(Context context) {
		if (statusStr==null) {
			return context.getResources().getString(R.string.stock_failure);
		}else if (statusStr.equals("failure")) {
			return context.getResources().getString(R.string.stock_failure);
	
		}else if (statusStr.equals("available")) {
			if (! reservable) {
				return context.getResources().getString(R.string.stock_order_in_store);
			}else if (quantity == 0) {
				return context.getResources().getString(R.string.stock_out_of_stock);
			}else if (quantity > 5) {
				return context.getResources().getString(R.string.stock_x_available, quantity);
			}else {
				return context.getResources().getString(R.string.stock_only_x_available, quantity);
			}
		}else if (statusStr.equals("order-in-store")) {
			return context.getResources().getString(R.string.stock_order_in_store);
		}else if (statusStr.equals("out-of-stock")) {
			return context.getResources().getString(R.string.stock_out_of_stock);
		}else if (statusStr.equals("not-offered")) {
			return context.getResources().getString(R.string.stock_not_this_store);
		}else if (statusStr.equals("not-this-store")) {
			return context.getResources().getString(R.string.stock_not_this_store);
		}
		return "";
	}
	
	public boolean isReservable() {
		return reservable;
	}
	
	
	public int getQuantity() {
		return quantity;
	}
	
}
