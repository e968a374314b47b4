/*
 * Product dispatcher that wraps each matched ErrorCode's message in an OnEventErrorProduct, which
 * the base class then posts on the event bus.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.OnEventErrorProduct;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;

public class ProductEventDispatcher extends SimpleEventDispatcher{
    public final static String PREFIX_getProductDetails = "getProductDetails";

    public ProductEventDispatcher() {
        super(new ErrorMatcher(EventErrorContext.PRODUCT));
    }

    /**
     * Always returns an event, so every matched product code is posted.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode ec) {
        return new OnEventErrorProduct(ec.makeMessage());
    }
}
