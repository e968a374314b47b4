/*
 * Reads a thumbnail's href, provider and type as plain strings from the wrapped JSON through the
 * base class's optStr, with no conversion or caching.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ProductThumbnail extends JsonWrapperBase implements Serializable {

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

}
