/*
 * Base for response holders, carrying the WLFailResponse, if any, beside whatever data a subclass
 * stores.
 */
package uk.co.galravo.homebaseapp.model;

import com.worklight.wlclient.api.WLFailResponse;

public abstract class ErrorResponse {
	protected WLFailResponse failResponse; //holder for the fail response.
	
	public WLFailResponse getFailResponse(){
		return failResponse;
	}
	public void setFailResponse(WLFailResponse failResponse){
		this.failResponse = failResponse;
	}
}
