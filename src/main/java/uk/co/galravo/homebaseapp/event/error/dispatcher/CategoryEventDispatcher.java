/*
 * Category dispatcher that turns each matched ErrorCode into an OnEventErrorCategory with the
 * code's message. The two public prefix constants are plain strings that callers can pass as the
 * prefix argument to dispatchEvent.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.OnEventErrorCategory;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;

public class CategoryEventDispatcher extends SimpleEventDispatcher {
    public final static String PREFIX_getTopLevelCategories = "getTopLevelCategories";
    public final static String PREFIX_getChildren = "getChildren";

    public CategoryEventDispatcher() {
        super(new ErrorMatcher(EventErrorContext.CATEGORY));
    }

    /**
     * Never returns null, so the base class posts every matched category code.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode ec) {
        return new OnEventErrorCategory(ec.makeMessage());
    }
}
