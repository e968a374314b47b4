/*
 * Exposes the JSON Product array as Product objects, built by the base class's createArray on
 * first request and then reused from the products field.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;
import java.util.ArrayList;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ProductList extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Product> products;

    public ArrayList<Product> getProducts() {
        if (products == null)
            products = createArray("Product", Product.class);
        return products;
    }
}
