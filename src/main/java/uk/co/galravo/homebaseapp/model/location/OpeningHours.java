/*
 * Holds a list of opening entries: createArray turns the Opening array into Opening wrappers on
 * the first call, and the cached list is returned afterwards, so edits to it persist.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class OpeningHours extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public OpeningHours() {
		super();
	}
	
	private ArrayList<Opening> openings;
	
	public ArrayList<Opening> getOpenings() {
		// Lazy evaluate array
		if (this.openings == null) {
			this.openings = createArray("Opening", Opening.class);
		}
		return this.openings;
	}

}
