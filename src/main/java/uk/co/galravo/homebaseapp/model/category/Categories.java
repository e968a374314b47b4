/*
 * Top-level wrapper for a category response, whose Search child is created from the Search key on
 * first access and cached so that repeat calls share one object.
 */
package uk.co.galravo.homebaseapp.model.category;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Categories  extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	private Search search;

	/**
	 * @return the search
	 */
	public Search getSearch() {
		if (search == null) {
			search = createObj("Search", Search.class);
		}

		return search;
	}


}
