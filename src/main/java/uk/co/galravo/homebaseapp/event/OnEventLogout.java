/*
 * Logout event that carries a message; BasketEventDispatcher posts it for logout error codes.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventLogout extends OnEventWithMessage {

    public OnEventLogout(String msg) {
        super(msg);
    }
};
