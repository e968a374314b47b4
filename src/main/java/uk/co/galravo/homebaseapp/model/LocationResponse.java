/*
 * Holds a Locations value, which Gson maps from the Location key.
 */
package uk.co.galravo.homebaseapp.model;

import com.google.gson.annotations.SerializedName;

import uk.co.galravo.homebaseapp.model.location.Locations;

public class LocationResponse extends ErrorResponse {
	@SerializedName("Location")
	private Locations locations;

	public void setLocation(Locations locations){
		this.locations = locations;
	}

	public Locations getLocations(){
		// If nothing was set, an empty Locations is created and kept, so callers never get null.
		return locations == null? (locations =  new Locations()) : locations;
	}
}
