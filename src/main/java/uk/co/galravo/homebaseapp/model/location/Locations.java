/*
 * Wraps a JSON object that may hold a Store array or a Locality array. Each list is built lazily
 * by createArray and cached, so callers share, and can change, the same list.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Locations extends JsonWrapperBase implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	public Locations() {
		super();
	}
	
	private ArrayList<Store> stores;
	
	public ArrayList<Store> getStores() {
		// Lazy evaluate ArrayList
		if (this.stores == null) {
			this.stores = createArray("Store", Store.class);
		}
		// Fall back to a single store object when no array was present
		if (this.stores.size() == 0 && obj != null && obj.optJSONArray("Store") == null) {
			this.stores.add(createObj("Store", Store.class));
		}
		return this.stores;
	}
	
	private ArrayList<Locality> locality;
	
	public ArrayList<Locality> getLocality() {
		// Lazy evaluate object
		if (this.locality == null) {
			this.locality = createArray("Locality", Locality.class);
		}
		return this.locality;
	}
	
	/**
	 * True whenever the Locality key is present, the same key getLocality reads.
	 */
	public boolean checkLocationAmbiguity() {
		return has("Locality");
	}
}
