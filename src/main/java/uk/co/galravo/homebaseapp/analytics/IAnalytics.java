/*
 * Contract for sending analytics events and reading tracking ids, plus a holder for the current
 * product and category.
 */
package uk.co.galravo.homebaseapp.analytics;

public interface IAnalytics {

    /**
     * Variant that also reports a search term and its result count.
     */
    void firePageView(final String pageId, final String category, final String searchTerm, final int searchResults, final String[] attrs);

    void firePageView(final String pageId, final String category, final String[] attrs);

    void fireProductView(final String pageId, final String productId, final String productName, final String category, final String[] attrs);

    void fireShopAction5(final String productId, final String productName, final String quantity, final String basePrice, final String currencyCode, final String categoryId, final String[] attrs);

    void fireElement(final String elementCategory, final String elementId, final String[] attrs);

    void fireRegistration(final String customerId, final String email, final String zipcode, final String[] attrs);

    IAnalyticsInfo getInfo();

    /**
     * Tracking ids as provided by the analytics backend.
     */
    String getCjuid();

    String getCjsid();

    /**
     * Holds the current product and category as name and id pairs, each pair set in one call.
     */
    interface IAnalyticsInfo {
        void setCurrentProduct(String name, String id);

        void setCurrentCategory(String name, String id);

        String getCurrentProductName();

        String getCurrentProductId();

        String getCurrentCategoryName();

        String getCurrentCategoryId();
    }

}
