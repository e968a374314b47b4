/*
 * Wraps one locality entry. Its name, uri and version come straight from JSON keys. Its Position
 * is built once by createObj and cached in the field, so later calls return the same object.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Locality extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public Locality() {
		super();
	}
	
	public String getName() {
		return optStr("Name");
	}
	
	private Position position;
	
	public Position getPosition() {
		// Lazy evaluate object
		if (this.position == null) {
			this.position = createObj("Position", Position.class);
		}
		return this.position;
	}

	public String gerUri() {
		return optStr("uri");
	}
	
	public String getVersion() {
		return optStr("version");
	}
}
