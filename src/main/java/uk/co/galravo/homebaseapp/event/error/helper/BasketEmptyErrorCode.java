/*
 * Wraps a parsed error code for the empty-basket key and gives the wrapped code's description as
 * its log message.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

public class BasketEmptyErrorCode extends ErrorCode {


    public ErrorCode ec;

    public BasketEmptyErrorCode(ErrorCode ec) {
        // Inherited fields stay at their defaults; the parsed values are read through ec.
        super();
        this.ec = ec;
    }



    public String getLogMessage() {
        return ec.description;
    }



    public static boolean checkIfBasketEmptyTypeError(String errorKeyToCheck) {
        return "getBasket-404-9999-".equals(errorKeyToCheck);

    }
}
