/*
 * Wraps one store's JSON record. Nested parts (address, contact details, distance, opening hours,
 * position, services) are each built by createObj on first request and cached in a field, so
 * repeated calls return the same wrapper. Plain values such as name, brand and id are read by key
 * on every call. Stock is not read from the JSON; it is attached afterwards through setStock.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.model.stock.Stock;

public class Store extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Store() {
		super();
	}

	public Address getAddress() {
		// Lazy evaluate object
		if (this.address == null) {
			this.address = createObj("Address", Address.class);
		}
		return this.address;
	}
	
	private Address address;
	
	private ContactDetails contactDetails;
	
	public ContactDetails getContactDetails() {
		// Lazy evaluate object
		if (this.contactDetails == null) {
			this.contactDetails = createObj("ContactDetails", ContactDetails.class);
		}
		return this.contactDetails;
	}
	
	private DistanceFromOrigin distance;
	
	/**
	 * Reads the DistanceFromOrigin key; the wrapper's toString gives text such as 3.14 followed by
	 * a space and the units.
	 */
	public DistanceFromOrigin getDistance() {
		// Lazy evaluate object
		if (this.distance == null) {
			this.distance = createObj("DistanceFromOrigin", DistanceFromOrigin.class);
		}
		return this.distance;
	}
	
	public String getName() {
		return optStr("Name");
	}
	
	private OpeningHours openingHours;
	
	public OpeningHours getOpeningHours() {
		// Lazy evaluate object
		if (this.openingHours == null) {
			this.openingHours = createObj("OpeningHours", OpeningHours.class);
		}
		return this.openingHours;
	}
	
	private Position position;
	
	public Position getPosition() {
		// Lazy evaluate object
		if (this.position == null) {
			this.position = createObj("Position", Position.class);
		}
		return this.position;
	}
	
	private ServicesOffered services;
	
	/**
	 * Service names are then read by iterating ServicesOffered.getServices on the returned
	 * wrapper.
	 */
	public ServicesOffered getServicesOffered() {
		// Lazy evaluate object
		if (this.services == null) {
			this.services = createObj("ServicesOffered", ServicesOffered.class);
		}
		return this.services;		
	}
	
	public String getBrand() {
		return optStr("brand");
	}
	
	public Integer getId() {
		return optInt("id");
	}
	
	public String getType() {
		return optStr("type");
	}
	
	public String getUri() {
		return optStr("uri");
	}
	
	public int getVersion() {
		return optInt("version");
	}
	
	/**
	 * Stays null until setStock is called; nothing in this class fills it from the JSON.
	 */
	private Stock stock;
	
	public void setStock(Stock stock) {
		this.stock = stock;
	}
	
	public Stock getStock() {
		return this.stock;	
	}
}
