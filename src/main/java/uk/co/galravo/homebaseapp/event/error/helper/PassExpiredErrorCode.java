/*
 * Wraps the parsed error code for the expired-password login key and gives its description as the
 * log message; only that exact key string qualifies.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

public class PassExpiredErrorCode extends ErrorCode {


    public ErrorCode ec;

    public PassExpiredErrorCode(ErrorCode ec) {
        super();
        this.ec = ec;
    }



    public String getLogMessage() {
        return ec.description;
    }



    public static boolean checkIfPassExpiredTypeError(String errorKeyToCheck) {
        return "doLogin-400-9999-key:_ERR_PASSWORD_EXPIRED".equals(errorKeyToCheck);

    }
}
