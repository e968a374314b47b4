/*
 * Read-only view of a postal address held as JSON. Each getter looks up one key through optStr,
 * which it inherits from JsonWrapperBase. The key names are capitalised, such as Line1 and
 * PostCode.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Address extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public Address() {
		super();
	}
	
	public String getCountry() {
		return optStr("Country");
	}
	
	public String getCounty() {
		return optStr("County");
	}
	
	public String getLine1() {
		return optStr("Line1");
	}
	
	public String getLine2() {
		return optStr("Line2");
	}
	
	public String getLine3() {
		return optStr("Line3");
	}
	
	public String getPostCode() {
		return optStr("PostCode");
	}
	
	public String getTown() {
		return optStr("Town");
	}
}
