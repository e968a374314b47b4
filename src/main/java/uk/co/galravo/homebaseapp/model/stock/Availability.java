/*
 * Wraps one stock availability entry, with wrappers for its Basket and Location sub-objects that
 * are built on first use and cached. The capitalised keys match the names StockParser walks.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Availability extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private Basket basket;
	private StockLocation location;
	
	public Basket getBasket(){
		if (basket == null){
			basket = createObj("Basket", Basket.class);
		}
		
		return basket;
	}
	
	public StockLocation getLocation(){
		if (location == null){
			location = createObj("Location", StockLocation.class);
		}
		
		return location;
	}
}
