/*
 * Base for events with one immutable message string, fixed at construction and not checked for
 * null.
 */
package uk.co.galravo.homebaseapp.event;

public abstract class OnEventWithMessage {

    private final String msg;

    public OnEventWithMessage(String message) {
        msg = message;
    }

    public String getMessage() {
        return msg;
    }
}
