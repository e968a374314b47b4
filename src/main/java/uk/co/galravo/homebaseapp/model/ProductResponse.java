/*
 * Wraps a product reply, building the ProductList child from the ProductList key on first request
 * and caching it.
 */
package uk.co.galravo.homebaseapp.model;

import uk.co.galravo.homebaseapp.model.product.ProductList;

public class ProductResponse extends JsonWrapperBase {

	private static final long serialVersionUID = 1L;
	private ProductList list;
	
	public ProductList getProductList(){
		return list == null? (list = createObj("ProductList", ProductList.class)): list;
	}
}
