/*
 * Wraps a parsed error code for basket update failures matched by two exact keys, and gives the
 * wrapped description as its log message.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

public class BasketOverstockErrorCode extends ErrorCode {


    public ErrorCode ec;

    public BasketOverstockErrorCode(ErrorCode ec) {
        super();
        this.ec = ec;
    }



    public String getLogMessage() {
        return ec.description;
    }



    /**
     * Exact string comparison, so the "key:" prefix is required;
     * "updateBasket-400-9999-_ERR_INVALID_INPUT" would not qualify.
     */
    public static boolean checkIfBasketOverstockTypeError(String errorKeyToCheck) {
        return "updateBasket-400-9999-key:_ERR_RETRIEVE_PRICE".equals(errorKeyToCheck)
           ||  "updateBasket-400-9999-key:_ERR_INVALID_INPUT".equals(errorKeyToCheck);

    }
}
