/*
 * Wraps one basket item JSON object, reading its id string and the quantity found under the key
 * sequence Quantity then requested.
 */
package uk.co.galravo.homebaseapp.model.basket;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Item extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getId() {
		return optStr("id");
	}

	public int getQuantity() {
		return optInt(new String[]{"Quantity", "requested"});

	}

}
