/*
 * Wraps the basket inside a stock availability entry and exposes its ItemList sub-object, which is
 * built on first access and cached.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Basket extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	private ItemList itemList;
	
	
	public ItemList getItemList() {
		if (itemList == null){
			itemList = createObj("ItemList", ItemList.class);
		}
		
		return itemList;
	}
}
