/*
 * Stock error event holding the message that StockEventDispatcher makes from a matched error code.
 */
package uk.co.galravo.homebaseapp.event.error;

import uk.co.galravo.homebaseapp.event.OnEventWithMessage;

public class OnEventErrorStock extends OnEventWithMessage {

    public OnEventErrorStock(String msg) {
        super(msg);
    }
}
