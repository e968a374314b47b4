/*
 * Overrides Item so that quantity always reads zero and the item is never orderable or reservable.
 * As a result, getStockStr shows order-in-store for an available status.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

public class EmptyItem extends Item implements Serializable {
	private static final long serialVersionUID = 1L;

	@Override
	public Quantity getQuantity(){
		return new Quantity(){
			private static final long serialVersionUID = 1L;
			public int getValue(){
				return 0;
			}
		};
	}
	
	@Override
	public boolean isOrderable(){
		return false;
	}

	@Override
	public boolean isReservable(){
		return false;
	}
}
