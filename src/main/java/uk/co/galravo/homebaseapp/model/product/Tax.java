/*
 * Reads currency, rate and type from the wrapped JSON as strings; rate stays a string rather than
 * being parsed into a number.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Tax extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public String getCurrency() {
        return optStr("currency");
    }

    public String getRate() {
        return optStr("rate");
    }

    public String getType() {
        return optStr("type");
    }

}
