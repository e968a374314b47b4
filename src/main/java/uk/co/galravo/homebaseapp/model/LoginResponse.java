/*
 * Subclass of ErrorResponse whose constructor accepts a JSONObject but ignores it.
 */
package uk.co.galravo.homebaseapp.model;

import org.json.JSONObject;

public class LoginResponse extends ErrorResponse {
	
	public LoginResponse(JSONObject obj){}
}
