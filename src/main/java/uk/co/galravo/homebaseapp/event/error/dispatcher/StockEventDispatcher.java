/*
 * Stock dispatcher that wraps each matched ErrorCode's message in an OnEventErrorStock, which the
 * base class then posts on the event bus.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.error.OnEventErrorStock;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;

public class StockEventDispatcher extends SimpleEventDispatcher
{
    public final static String PREFIX_getInventory = "getInventory";

    public StockEventDispatcher()
    {
        super(new ErrorMatcher(EventErrorContext.STOCK));
    }

    /**
     * Always returns an event, so every matched stock code is posted.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode errorCode)
    {
        return new OnEventErrorStock(errorCode.makeMessage());
    }
}
