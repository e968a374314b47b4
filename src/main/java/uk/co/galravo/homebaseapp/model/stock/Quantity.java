/*
 * Wraps a quantity object and reads its integer from the value key through optInt.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Quantity extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public int getValue() {
		return optInt("value");
	}
	
}
