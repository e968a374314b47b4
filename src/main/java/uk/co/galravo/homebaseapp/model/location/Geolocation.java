/*
 * Exposes latitude and longitude as strings read by key through the inherited optStr, with no
 * numeric parsing or range checks.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Geolocation extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Geolocation() {
		super();
	}

	public String getLatitude() {
		return optStr("latitude");
	}
	
	public String getLongitude() {
		return optStr("longitude");
	}
}
