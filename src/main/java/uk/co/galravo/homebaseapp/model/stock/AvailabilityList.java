/*
 * Wraps the stock response's list of availability entries. The Availability array is built from
 * the Availability key on the first request, and that same list is returned afterwards.
 */
package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class AvailabilityList extends JsonWrapperBase implements Serializable {

	private static final long serialVersionUID = 1L;
	private ArrayList<Availability> availability;

	public AvailabilityList() {
		super();
	}
	
	public ArrayList<Availability> getAvailability(){
		if (availability == null){
			availability = createArray("Availability", Availability.class);
		}
		
		return availability;
	}
	
}
