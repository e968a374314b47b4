/*
 * Wraps a JSON reply and exposes its "ProductCategory" and "Search" entries as typed objects built
 * through createObj.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.model.category.Search;
import uk.co.galravo.homebaseapp.model.product.ProductCategory;

public class SubcategoryResponse extends JsonWrapperBase {
	private static final long serialVersionUID = 1L;

	public ProductCategory getProductCategory() { 
        return createObj("ProductCategory", ProductCategory.class);
	}
    
    public Search getSearch() { 
        return createObj("Search", Search.class);
    }
}
