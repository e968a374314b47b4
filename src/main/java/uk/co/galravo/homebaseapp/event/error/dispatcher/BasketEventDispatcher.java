/*
 * Turns basket error codes into one of four events, chosen by the ErrorCode subclass that was
 * matched after SimpleEventDispatcher parsed the failure response. The quantity and product name
 * given at construction go only into the overstock event. The no-argument constructor, which
 * EventDispatcherFactory uses, leaves them at 0 and null, so an overstock event from a
 * factory-built dispatcher carries those values.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

import uk.co.galravo.homebaseapp.event.OnEventLogout;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasket;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketEmpty;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketOverstocked;
import uk.co.galravo.homebaseapp.event.error.helper.BasketEmptyErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.BasketOverstockErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorCode;
import uk.co.galravo.homebaseapp.event.error.helper.ErrorMatcher;
import uk.co.galravo.homebaseapp.event.error.helper.LogoutErrorCode;

public class BasketEventDispatcher extends SimpleEventDispatcher {
    public final static String PREFIX_getBasket = "getBasket";
    public final static String PREFIX_updateBasket = "updateBasket";
    private int quantity;
    private String productName;

    public BasketEventDispatcher() {
        super(new ErrorMatcher(EventErrorContext.BASKET));
    }

    public BasketEventDispatcher(int quantity, String productName) {
        super(new ErrorMatcher(EventErrorContext.BASKET));
        this.quantity = quantity;
        this.productName = productName;
    }

    /**
     * The checks run in order: logout, then empty, then overstock. If a code's class is an
     * instance of more than one of these types, the first check wins. Any other code becomes a
     * generic basket error with the code's message. dispatchOnEventError only calls this with a
     * non-null code.
     */
    @Override
    protected Object getConcreteErrorWithMessageEvent(ErrorCode ec) {
        return isUnautorisedError(ec) ? new OnEventLogout(ec.makeMessage())
                : isBasketEmptyError(ec) ? new OnEventErrorBasketEmpty()
                : isBasketOverstockError(ec) ? new OnEventErrorBasketOverstocked(this.quantity, this.productName)
                : new OnEventErrorBasket(ec.makeMessage());
    }

    /**
     * Each of these type checks returns false for null, just as instanceof does on its own.
     */
    public boolean isUnautorisedError(ErrorCode ec) {
        return ec != null
                && ec instanceof LogoutErrorCode;
    }


    public boolean isBasketEmptyError(ErrorCode ec) {
        return ec != null
                && ec instanceof BasketEmptyErrorCode;
    }

    public boolean isBasketOverstockError(ErrorCode ec) {
        return ec != null
                && ec instanceof BasketOverstockErrorCode;
    }
}
