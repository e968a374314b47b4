/*
 * Extracts formatted current and was prices and a savings note from the JSON Price array. Each
 * getter scans the array for the entry of its type, caches the string it finds in a field, and
 * returns that cached value on later calls. Lookups that find nothing are not cached, so they scan
 * again each time.
 */
package uk.co.galravo.homebaseapp.model.product;

import java.io.Serializable;
import java.math.BigDecimal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ProductInformation extends JsonWrapperBase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Per-instance caches, where null means not found yet.
     */
    private String cur, was, savings;

    public String getCurrentPrice() {
        if(this.cur!=null){
            return this.cur;
        }

        try {
            JSONArray priceInfo = optArr(new String[]{"Price"});
            for(int i = 0; i<=priceInfo.length(); i++){
                JSONObject object = (JSONObject) priceInfo.get(i);
                if (object.getString("type").equals("current")) {
                    // The Amount value is scaled to two decimals, so 12.5 becomes 12.50 and 10
                    // becomes 10.00.
                    this.cur = new BigDecimal(object.optJSONObject("Amount").getString("value")).setScale(2).toPlainString();
                    return this.cur;
                }
            }
        } catch (Exception ignored) {
        }

        // Reached when no current entry matches or any step throws, such as a missing Amount.
        return "0";
    }

    public String getWasPrice() {
        if(this.was!=null){
            return this.was;
        }

        try {
            JSONArray priceInfo = optArr(new String[]{"Price"});
            for(int i = 0; i<=priceInfo.length(); i++){
                JSONObject object = (JSONObject) priceInfo.get(i);
                if (object.getString("type").equals("was")) {
                    this.was = new BigDecimal(object.optJSONObject("Amount").getString("value")).setScale(2).toPlainString();
                    return this.was;
                }
            }
        } catch (Exception ignored) {
        }

        return "0";
    }

    public String getSavings() {
        if(this.savings!=null){
            return this.savings;
        }

        try {
            JSONArray priceInfo = optArr(new String[]{"Price"});
            for(int i = 0; i<=priceInfo.length(); i++){
                JSONObject object = (JSONObject) priceInfo.get(i);
                if (object.getString("type").equals("current")) {
                     // Savings are the first Commentary value of the current price entry, not a
                     // separate Price entry or a computed difference.
                     this.savings = object.getJSONArray("Commentary").getJSONObject(0).getString("value");
                     // A literal {} commentary counts as no savings and is left uncached.
                     if(this.savings.equals("{}")){
                         this.savings = null;
                         return null;
                     }
                    return this.savings;
                }
            }
        } catch (JSONException ignored) {
        }

        return null;
    }

}
