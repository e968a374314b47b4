/*
 * Top-level Gson target: the AssociatedMedia object is mapped to the field below, which stays null
 * if that key is absent.
 */
package uk.co.galravo.homebaseapp.model.media;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Root implements Serializable {
	private static final long serialVersionUID = 1L;

	@SerializedName("AssociatedMedia")
	public AssociatedMedia associatedMedia;
}
