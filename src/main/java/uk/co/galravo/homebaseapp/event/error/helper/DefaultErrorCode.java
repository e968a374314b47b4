/*
 * Wraps the fallback error code, copying its description and its logging and notification flags,
 * and builds the message from the wrapped title and message.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

public class DefaultErrorCode extends ErrorCode {


 public ErrorCode ec;

public DefaultErrorCode(ErrorCode ec) {
    super();
    this.ec = ec;
    this.logError = ec.logError;
    this.description = ec.description;
    this.notifyUser = ec.notifyUser;
}

public boolean isDefault() {
    return true;
}

/**
 * Joined by one space, so title "Sorry" and message "Try again" give "Sorry Try again".
 */
@Override
public String makeMessage() {
    return ec.errorTitle + " " +ec.errorMessage;
}
}
