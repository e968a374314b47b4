/*
 * Treats the key names of a services JSON object as the list of services: getServices returns an
 * iterator over those keys and ignores their values.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;
import java.util.Iterator;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ServicesOffered extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public ServicesOffered() {
		super();
	}
	
    public Iterator getServices() {
    	return obj.keys();
    }
}
