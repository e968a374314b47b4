/*
 * A single telephone entry, returning its type and value strings from lowercase JSON keys through
 * the inherited optStr.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Telephone extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public Telephone() {
		super();
	}
	
	public String getType() {
		return optStr("type");
	}
	
	public String getValue() {
		return optStr("value");
	}
}
