/*
 * Wraps one media content entry and reads its href, provider, type and usage strings straight from
 * the matching keys, with no caching.
 */
package uk.co.galravo.homebaseapp.model.category;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class CategoryThumbnail extends JsonWrapperBase implements Serializable {
	private static final long serialVersionUID = 1L;

	public String getHref() {
		return optStr("href");
	}

	public String getProvider() {
		return optStr("provider");
	}

	public String getType() {
		return optStr("type");
	}

	public String getUsage() {
		return optStr("usage");
	}
}
