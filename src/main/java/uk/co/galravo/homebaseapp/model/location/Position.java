/*
 * Groups two coordinate forms of a location: a Cartesian easting/northing pair and a Geolocation
 * latitude/longitude pair. Each is built from its JSON key on first request and cached in its
 * field, so repeated calls return the same wrapper.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Position extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Position() {
		super();
	}
	
	private Cartesian cartesian;
	
	private Geolocation geolocation;
	
	public Cartesian getCartesian() {
		// Lazy evaluate object
		if (this.cartesian == null) {
			this.cartesian = createObj("Cartesian", Cartesian.class);
		}
		return this.cartesian;
	}
	
	public Geolocation getGeolocation() {
		// Lazy evaluate object
		if (this.geolocation == null) {
			this.geolocation = createObj("GeoLocation", Geolocation.class);
		}
		return this.geolocation;
	}
}
