/*
 * Event that carries a message string, held by the OnEventWithMessage base class.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventToastMessage extends OnEventWithMessage{

    public OnEventToastMessage(String message) {
        super(message);
    }

};
