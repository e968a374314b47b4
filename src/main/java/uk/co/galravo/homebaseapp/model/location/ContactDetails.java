/*
 * Wraps a contact-details JSON object and hands out its nested Telephone entry; createObj is
 * called on every request, with no cached field.
 */
package uk.co.galravo.homebaseapp.model.location;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ContactDetails extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public ContactDetails() {
		super();
	}

	public Telephone getTelephone() {
		return createObj("Telephone", Telephone.class);
	}
}
