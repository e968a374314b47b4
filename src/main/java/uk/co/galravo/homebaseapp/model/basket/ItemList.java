/*
 * Wraps the basket's item list and turns its Item array into Item wrappers through createArray,
 * building the list once and reusing it on later calls.
 */
package uk.co.galravo.homebaseapp.model.basket;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ItemList extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Item> items;

	public ArrayList<Item> getItems() {
		if(items == null) {
			items = createArray("Item", Item.class);
		}

		return items;
	}
}
