/*
 * Abstract root of the dispatchers. It holds the ErrorMatcher that a subclass supplies and
 * declares dispatchEvent, which takes a failed response and a prefix.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;
import uk.co.galravo.homebaseapp.model.ErrorResponse;

public abstract class ContextEventDispatcher {

    /**
     * Set once by the constructor; subclasses read it through getErrorMatcher().
     */
    protected final ErrorMatcher errorMatcher;

    public abstract void dispatchEvent(ErrorResponse errorResponse, String prefix);

    public ContextEventDispatcher(ErrorMatcher errorMatcher) {
        this.errorMatcher = errorMatcher;
    }

    public ErrorMatcher getErrorMatcher() {
        return errorMatcher;
    }
}
