/*
 * Wraps a search result that holds both a category list and a product list, each created from its
 * key on first access and cached, and it reads the total result count from the JSON.
 */
package uk.co.galravo.homebaseapp.model.category;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.model.product.ProductList;

public class Search extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private CategoryList list;

	private ProductList productList;

	private int totalResults;

	/**
	 * @return the list
	 */
	public CategoryList getList() {
		if (list == null) {
			list = createObj("ProductCategoryList", CategoryList.class);
		}

		return list;
	}

	/**
	 * @return the productList
	 */
	public ProductList getProductList() {
		if (productList == null) {
			productList = createObj("ProductList", ProductList.class);
		}

		return productList;
	}

	/**
	 * @return the totalResults
	 */
	public int getTotalResults() {
		// While the field is zero, the count is read again from the totalResults key on each call
		// rather than being stored.
		if (totalResults == 0) {
			return optInt("totalResults");
		}
		return totalResults;
	}
}
