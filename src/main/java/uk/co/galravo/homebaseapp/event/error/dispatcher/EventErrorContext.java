/*
 * Enumerates the error contexts, each tagged with a fixed group name string read through
 * getErrorCodeGroupName. Each dispatcher passes one of these constants to its ErrorMatcher.
 */
package uk.co.galravo.homebaseapp.event.error.dispatcher;

public enum EventErrorContext {
    PRODUCT("Product"),
    CATEGORY("Category"),
    BASKET("Basket"),
    CONTENT("Content"),
    CUSTOMER("Customer"),
    LOCATION("Location"),
    SEARCH("Search"),
    STOCK("Stock"),
    REVIEWS("Reviews"),
    ALL("CommonUtilities");
    private final String errorCodeGroupName;

    EventErrorContext(String errorCodeGroupName) {
        this.errorCodeGroupName = errorCodeGroupName;
    }

    public String getErrorCodeGroupName() {
        return errorCodeGroupName;
    }
}
