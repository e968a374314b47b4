/*
 * Wraps a basket's item list and exposes a single Item from the Item key, created on the first
 * call and then cached.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ItemList extends JsonWrapperBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private Item item;
	
	public Item getItem(){
		if (item == null){
			item = createObj("Item", Item.class);
		}
		
		return item;
	}
	
}
