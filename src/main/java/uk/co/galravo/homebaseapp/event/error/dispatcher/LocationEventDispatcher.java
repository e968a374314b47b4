/*
 * Location dispatcher that wraps each matched ErrorCode's message in an OnEventErrorLocation,
 * which the base class then posts on the event bus.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.OnEventErrorLocation;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;

public class LocationEventDispatcher extends SimpleEventDispatcher {
    public final static String PREFIX_GetLocation = "getLocation";


    public LocationEventDispatcher() {
        super(new ErrorMatcher(EventErrorContext.LOCATION));
    }

    /**
     * Always returns an event, so no matched location code is dropped without being posted.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode ec) {
        return new OnEventErrorLocation(ec.makeMessage());
    }
}
