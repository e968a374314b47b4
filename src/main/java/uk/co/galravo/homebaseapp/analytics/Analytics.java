/*
 * Reports page, product, purchase, element and registration events to a tagging backend without
 * blocking the caller. Each fire method wraps its backend call in a task and hands it to a serial
 * background processor. The constructor creates the backend's local database and reads both ids.
 * If any of that throws, created stays false and every fire method returns without doing anything.
 * The current product and category are kept separately in a synchronized holder.
 */
package uk.co.galravo.homebaseapp.analytics;

import android.content.Context;
import android.util.Log;

import uk.co.galravo.homebaseapp.util.Utils;

public class Analytics implements IAnalytics {

    public static final String TAG = "Analytics";

    private volatile AnalyticsInfo info = new AnalyticsInfo();

    private volatile TaggingRequest taggingRequest;
    private AnalyticsEventProcessor processor;
    /**
     * Volatile so fire methods called on other threads see the outcome of construction.
     */
    private volatile boolean created;

    private String CJUID;
    private String CJSID;

    public Analytics(Context context) {
        taggingRequest = new TaggingRequest(context,
                Utils.getCMClientId(),
                Utils.getCMAppName(),
                Utils.getCMHost());

        processor = new AnalyticsEventProcessor();

        try {
            taggingRequest.createCMDatabase();
            // Fetching both ids here caches them before any event is queued.
            getCjsid();
            getCjuid();
            created = true;

        } catch (Exception e) {
            Log.wtf(TAG, "Analytics failed to start! Nothing will be reported. Keep calm and carry on!", e);
        }
    }

    @Override
    public void firePageView(final String pageId, final String category, final String[] attrs) {
        if (!created) {
            return;
        }
        processor.addEvent(new Runnable() {
            @Override
            public void run() {
                // Every page and product view id gets the prefix from Utils; unused backend fields
                // are sent as empty strings.
                taggingRequest.firePageview(Utils.getPageIdPrefix() + pageId, category, "", "", createAttributesStr(attrs), "");
            }
        });
    }

    @Override
    public void firePageView(final String pageId, final String category, final String searchTerm, final int searchResults, final String[] attrs) {
        if (!created) {
            return;
        }
        processor.addEvent(new Runnable() {
            @Override
            public void run() {
                // The result count is sent as text, e.g. 12 becomes "12".
                taggingRequest.firePageview(Utils.getPageIdPrefix() + pageId, category, searchTerm, "" + searchResults, createAttributesStr(attrs), "");
            }
        });
    }

    @Override
    public void fireProductView(final String pageId, final String productId, final String productName, final String category, final String[] attrs) {
        if (!created) {
            return;
        }
        processor.addEvent(new Runnable() {
            @Override
            public void run() {
                taggingRequest.fireProductview(Utils.getPageIdPrefix() + pageId, productId, productName, category, createAttributesStr(attrs));
            }
        });
    }

    @Override
    public void fireShopAction5(final String productId, final String productName, final String quantity, final String basePrice, final String currencyCode, final String categoryId, final String[] attrs) {
        if (!created) {
            return;
        }
        processor.addEvent(new Runnable() {
            @Override
            public void run() {
                // The tagging call receives categoryId ahead of currencyCode, the reverse of this
                // method's parameter order, so keep that order when editing.
                taggingRequest.fireShopAction5(productId, productName, quantity, basePrice, categoryId, currencyCode, createAttributesStr(attrs));
            }
        });
    }

    @Override
    public void fireElement(final String elementCategory, final String elementId, final String[] attrs) {
        if (!created) {
            return;
        }
        processor.addEvent(new Runnable() {
            @Override
            public void run() {
                // Element id goes first here, unlike this method's category-first parameters.
                taggingRequest.fireElement(elementId, elementCategory, createAttributesStr(attrs));
            }
        });
    }

    @Override
    public void fireRegistration(final String customerId, final String email, final String zipcode, final String[] attrs) {
        if (!created) {
            return;
        }
        processor.addEvent(new Runnable() {
            @Override
            public void run() {
                // Two empty strings fill the backend fields between email and zipcode.
                taggingRequest.fireRegistration(customerId, email, "", "", zipcode, createAttributesStr(attrs));
            }
        });
    }

    @Override
    public IAnalyticsInfo getInfo() {
        return info;
    }

    /**
     * Setters and getters share one lock, so each name and id pair is written together; getters
     * return empty text, never null.
     */
    private class AnalyticsInfo implements IAnalyticsInfo {

        private String productName;
        private String productId;
        private String categoryName;
        private String categoryId;

        @Override
        public synchronized void setCurrentProduct(String name, String id) {
            productName = name;
            productId = id;
        }

        @Override
        public synchronized void setCurrentCategory(String name, String id) {
            categoryName = name;
            categoryId = id;
        }

        @Override
        public synchronized String getCurrentProductName() {
            return productName == null ? "" : productName;
        }

        @Override
        public synchronized String getCurrentProductId() {
            return productId == null ? "" : productId;
        }

        @Override
        public synchronized String getCurrentCategoryName() {
            return categoryName == null ? "" : categoryName;
        }

        @Override
        public synchronized String getCurrentCategoryId() {
            return categoryId == null ? "" : categoryId;
        }
    }

    /**
     * Joins with -_- and turns null entries into empty text: {"a", null, "b"} gives "a-_--_-b". A
     * null or empty array gives empty text.
     */
    private String createAttributesStr(String[] attrs) {
        final String s;

        if (attrs == null || attrs.length == 0) {
            s = "";
        } else {
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < attrs.length; i++) {
                if (i > 0) {
                    sb.append("-_-");
                }
                String next = attrs[i];
                if (next == null) {
                    next = "";
                }
                sb.append(next);
            }
            s = sb.toString();
        }

        return s;
    }

    @Override
    public String getCjuid() {
        // Asked of the backend once and then kept; a null answer is asked for again on the next
        // call.
        if (this.CJUID == null) {
            this.CJUID = taggingRequest.CM_getCjuid();
        }
        return this.CJUID;
    }

    @Override
    public String getCjsid() {
        if (this.CJSID == null) {
            this.CJSID = taggingRequest.CM_getCjsid();
        }
        return this.CJSID;
    }
}
