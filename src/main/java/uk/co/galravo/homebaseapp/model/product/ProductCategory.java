/*
 * Wraps a category entry: its Description text and the ProductList under the ProductList key,
 * which is built on first request and then reused.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ProductCategory extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProductList list;

    public String getDescription() {
        return optStr("Description");
    }

    public ProductList getProductList() {
        if (list == null)
            list = createObj("ProductList", ProductList.class);
        return list;
    }

}
