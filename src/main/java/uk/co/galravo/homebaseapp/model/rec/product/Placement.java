/*
 * Wraps one recommendation placement's JSON. Its label comes from the strategyMessage key, and its
 * products come from the recommendedProducts array, which is built on the first call and then
 * cached.
 */
package uk.co.galravo.homebaseapp.model.rec.product;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Placement extends JsonWrapperBase implements Serializable{
	private static final long serialVersionUID = 1L;
	private ArrayList<Product> products;
	
	public String getName() {
		return optStr(new String[] {"strategyMessage"});
	}
	
	public ArrayList<Product> getProducts() {
		if (products==null) {
			products = createArray("recommendedProducts", Product.class);
		}
		return products;
	}
}
