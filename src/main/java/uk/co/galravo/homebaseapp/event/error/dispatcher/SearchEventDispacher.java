/*
 * Search dispatcher that wraps each matched ErrorCode's message in an OnEventErrorSearch, which
 * the base class then posts on the event bus.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.OnEventErrorSearch;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;

public class SearchEventDispacher extends SimpleEventDispatcher {
    public final static String PREFIX_SearchForProducts = "searchForProducts";


    public SearchEventDispacher() {
        super(new ErrorMatcher(EventErrorContext.SEARCH));
    }

    /**
     * Always returns an event, so every matched search code is posted.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode ec) {
        return new OnEventErrorSearch(ec.makeMessage());
    }
}
