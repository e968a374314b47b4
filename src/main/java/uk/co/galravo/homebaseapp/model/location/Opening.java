/*
 * One opening-times entry: the day and the from and to times are returned as the raw strings
 * stored under lowercase JSON keys.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Opening extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public Opening() {
		super();
	}
	
	public String getDay() {
		return optStr("day");
	}
	
	public String getFrom() {
		return optStr("from");
	}
	
	public String getTo() {
		return optStr("to");
	}
}
