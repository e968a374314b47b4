/*
 * Content dispatcher that yields an event only for codes whose notifyUser flag is set. Other codes
 * produce no event, apart from the debug logging the base class may already have done.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.OnEventErrorContent;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;

public class ContentEventDispatcher extends SimpleEventDispatcher
{
    public final static String PREFIX_getContent = "getContent";
    public final static String PREFIX_getContentForCategory = "getContentForCategory";
    public final static String PREFIX_getContentForProduct = "getContentForProduct";

    public ContentEventDispatcher()
    {
        super(new ErrorMatcher(EventErrorContext.CONTENT));
    }

    /**
     * Returning null is how a code is suppressed: dispatchOnEventError posts nothing for a null
     * event. A null code also yields null here instead of failing.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode errorCode)
    {
        return (errorCode != null && errorCode.notifyUser
                ? new OnEventErrorContent(errorCode.makeMessage())
                : null);
    }
}
