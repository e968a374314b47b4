/*
 * Reads a distance as a double with optDouble and renders it to at most two decimals; toString
 * then joins that text with the units string.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;
import java.text.DecimalFormat;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class DistanceFromOrigin extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public DistanceFromOrigin() {
		super();
	}
	/**
	 * Shared by all instances; 3.14159 formats as 3.14 and 2.0 as 2, because # digits drop
	 * trailing zeros.
	 */
	private static DecimalFormat df = new DecimalFormat("#.##");
	
	public String getUnits() {
		return optStr("units");
	}
	
	public String getValue() {
		return df.format(optDouble("value"));
	}
	
	@Override
	public String toString() {
		return getValue() + " " + getUnits(); 
	}
}
