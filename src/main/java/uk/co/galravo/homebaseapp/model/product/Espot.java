/*
 * Holds a single URL given at construction; it extends the JSON wrapper base but reads nothing
 * from JSON itself.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Espot extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private String url;


    public Espot(String url)  {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

}
