/*
 * Adds nothing to JsonWrapperBase except a serialization version identifier.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Type extends JsonWrapperBase implements Serializable {

	private static final long serialVersionUID = 1L;
	
}
