/*
 * Wraps a category list object and exposes its ProductCategory array as Category wrappers, which
 * createArray builds once and which are cached for later calls.
 */
package uk.co.galravo.homebaseapp.model.category;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class CategoryList extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private ArrayList<Category> categories;

	/**
	 * @return the categories
	 */
	public ArrayList<Category> getCategories() {
		if (categories == null) {
			categories = createArray("ProductCategory", Category.class);
		}

		return categories;
	}
}
