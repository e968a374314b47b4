/*
 * Wraps a basket JSON object and exposes its ItemList child, built through createObj on first
 * request and cached in a field.
 */
package uk.co.galravo.homebaseapp.model.basket;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Basket extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private ItemList itemList;

	public ItemList getItemList() {
		if(itemList == null) {
			itemList = createObj("ItemList", ItemList.class);
		}

		return itemList;
	}
}
