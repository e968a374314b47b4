package uk.co.galravo.homebaseapp.model.stock;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

/**
 * Store location; StockParser matches its "id" against the requested store number.
 */
public class StockLocation extends JsonWrapperBase implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String getId() {
		return optStr("id");
	}
	
}
