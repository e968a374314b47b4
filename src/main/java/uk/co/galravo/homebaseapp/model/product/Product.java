/*
 * Presents one product record from JSON, with name, brand, prices, rating, media, category and
 * purchase options, read through the base class's lookup helpers. Pricing and media go to
 * ProductInformation and ProductMedia objects that are built on first access and then reused,
 * while a Rating is rebuilt on every call. The price, rating and media accessors wrap these
 * delegates in catch-all handlers and substitute fixed defaults, so callers get a value instead of
 * an exception. Quantity, selection and category id are kept as local state beside the JSON;
 * quantity falls back to the JSON and category id is cached from it.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.util.Constants;

public class Product extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    private ProductInformation productInfo;
    private ProductMedia media;
    private int quantity = 0;
    private boolean selected = false;
    /**
     * Cache for getCategoryId; it stays null while the category path is missing, so that walk
     * repeats on every call.
     */
    private String categoryId = null;

    public ProductInformation getProductInformation() {
        if (productInfo == null)
            productInfo = createObj("PricingInformation", ProductInformation.class);
        return productInfo;
    }

    public ProductMedia getMedia() {
        if (media == null)
            media = createObj("AssociatedMedia", ProductMedia.class);
        return media;
    }

    public String getName() {
        return optStr(new String[]{"DescriptionList", "Description", "name"});
    }

    /**
     * getBrand and getbrand read separate keys, Brand and brand; JSON keys are case-sensitive, so
     * each sees only its own spelling.
     */
    public String getBrand() {
        return optStr("Brand");
    }public String getbrand() {
        return optStr("brand");
    }

    public String getId() {
        return optStr(new String[]{"id"});
    }

    public String getUrl() {
        return optStr("uri");
    }

    public int getVersion() {
        return optInt("version");
    }

    /**
     * Unlike productInfo and media, a new Rating is built from the Rating key on every call, so
     * getRating and getReviews each build their own.
     */
    public Rating getRatingObj() {
        return createObj("Rating", Rating.class);
    }

    public String getLovelisted() {
        return optStr("Lovelisted");

    }

    /**
     * A set quantity wins: after setQuantity(3) this returns 3, while setQuantity(0) brings back
     * the JSON Quantity because zero marks no override.
     */
    public int getQuantity() {
        if (quantity == 0)
            return optInt("Quantity");
        else
            return quantity;
    }

    public void setQuantity(int q) { quantity = q; }

    /**
     * Follows Categorisation, the first Category entry, Identifiers, Identifier and WebId,
     * returning null uncached at any missing step. Once reached, the result is cached; org.json
     * optString gives an empty string when WebId is absent, and that empty value is cached too.
     */
    public String getCategoryId() {
        if (categoryId == null) {
            JSONObject categorisation = optObj("Categorisation");
            if (categorisation == null) {
                return null;
            }
            JSONArray category = categorisation.optJSONArray("Category");
            if (category == null) {
                return null;
            }
            JSONObject firstCategory = category.optJSONObject(0);
            if (firstCategory == null) {
                return null;
            }
            JSONObject identifiers = firstCategory.optJSONObject("Identifiers");
            if (identifiers == null) {
                return null;
            }
            JSONObject identifier = identifiers.optJSONObject("Identifier");
            if (identifier == null) {
                return null;
            }
            categoryId = identifier.optString("WebId");
        }
        return categoryId;
    }

    public boolean isSelected() { return selected; }

    public void setSelected(boolean selected) { this.selected = selected; }

    /**
     * Any exception from the delegate yields 0.0, while ProductInformation's own no-match result
     * is 0, so both forms can reach callers.
     */
    public String getCurrentPrice() {
        try {
            return getProductInformation().getCurrentPrice();
        } catch (Exception ignored) {
        }

        return "0.0";
    }

    /**
     * Null comes only from an exception while fetching the pricing object or its was price; a
     * missing was entry passes through ProductInformation's 0.
     */
    public String getWasPrice() {
        try {
            return getProductInformation().getWasPrice();
        } catch (Exception ignored) {
        }

        return null;
    }

    /**
     * Falls back to 0 only on an exception; the delegate's null for missing or {} commentary
     * passes straight through.
     */
    public String getSavings() {
        try {
            return getProductInformation().getSavings();
        } catch (Exception ignored) {
        }

        return "0";
    }

    public double getRating() {
        try {
            return getRatingObj().getAvgRating();
        } catch (Exception ignored) {
        }

        return 0.0;
    }

    public int getReviews() {
        try {
            return getRatingObj().getNumOfReviews();
        } catch (Exception ignored) {
        }

        return 0;
    }


    /**
     * Empty string both when the delegate throws and when no image entry matches, since
     * ProductMedia also returns empty then.
     */
    public String getImageUrl() {
        try {
            return getMedia().getImage();
        } catch (Exception ignored) {
        }

        return "";
    }


    public String getWebsite() {
        try {
            return getMedia().getWebsite();
        } catch (Exception ignored) {
        }

        return "";
    }

    public boolean isFavourite() {
        return false;
    }

    /**
     * Scans the PurchasingOptions Option entries for one whose type is inStore; entries that are
     * not objects or lack a type throw JSONException and are skipped, and a null list gives false.
     */
    public boolean inStore() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getString("type").equals("inStore")) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not the one
                }
            }
        }
        return false;
    }

    /**
     * Same independent scan as inStore with a different type string; the next three methods repeat
     * it too, so one product can match several.
     */
    public boolean inStoreReservable() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getString("type").equals("inStoreReservable")) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not the one
                }
            }
        }
        return false;
    }
    public boolean inStoreOrderable() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getString("type").equals("inStoreOrderable")) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not the one
                }
            }
        }
        return false;
    }

    public boolean prePayOptionAvailable() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getString("type").equals("prePayOptionAvailable")) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not the one
                }
            }
        }
        return false;
    }

    public boolean homeDelivery() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getString("type").equals("homeDelivery")) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not the one
                }
            }
        }
        return false;
    }

    /**
     * True if any option's inStock flag is true; options without the flag are skipped, and an
     * empty or null list gives false.
     */
    public boolean inStock() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    if (option.getBoolean("inStock")) {
                        return true;
                    }
                } catch (JSONException e) {
                    // not the one
                }
            }
        }
        return false;
    }

    /**
     * Reads the flag straight from the PurchasingOptions object; a missing or non-boolean value
     * lands in the catch and gives false.
     */
    public boolean isOnlineExclusive() {
        JSONObject purchasingOptions = optObj(new String[]{"PurchasingOptions"});
        try {
            return purchasingOptions.getBoolean("isOnlineExclusive");
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * Returns MaximumQuantity from the first option holding it as an int, e.g. options [{type:
     * inStore}, {MaximumQuantity: 5}] give 5; if none has it, Constants.DEFAULT_MAX_QUANTITY.
     */
    public int getMaxQuantity() {
        JSONArray options = optArr(new String[]{"PurchasingOptions", "Option"});
        if (options != null) {
            for (int i = 0; i < options.length(); i++) {
                try {
                    JSONObject option = options.getJSONObject(i);
                    return option.getInt("MaximumQuantity");
                } catch (JSONException e) {
                    // try the next option
                }
            }
        }

        return Constants.DEFAULT_MAX_QUANTITY;
    }
}
