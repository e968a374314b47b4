/*
 * Basket error event carrying only a message; BasketEventDispatcher posts it when no more specific
 * basket case matches.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorBasket extends OnEventWithMessage {

    public OnEventErrorBasket(String msg) {
        super(msg);
    }
}
