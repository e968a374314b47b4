/*
 * Reads AverageRating as a double and NumberReviews as an int from the wrapped JSON; Product
 * builds a new one for each rating query.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class Rating extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    public double getAvgRating() {
        return optDouble("AverageRating");
    }

    public int getNumOfReviews() {
        return optInt("NumberReviews");
    }

}
