/*
 * Exposes the easting and northing of a position as strings, read by key through the inherited
 * optStr, not parsed as numbers.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Cartesian extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public Cartesian() {
		super();
	}
	
	public String getEasting() {
		return optStr("easting");
	}
	
	public String getNorthing() {
		return optStr("northing");
	}
}
