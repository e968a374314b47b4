package uk.co.galravo.homebaseapp.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import uk.co.galravo.homebaseapp.model.content.Content;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.model.stock.Item;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModelRulesTest {

    /** A missing leaf reads as the default: a basket without Value totals 0, a product without PurchasingOptions is not online-exclusive. */
    @Test
    public void missingLeavesReadAsDefaults() throws Exception {
        BasketResponse basket = new BasketResponse();
        basket.init(new JSONObject().put("Basket", new JSONObject()));
        assertEquals(0, basket.getTotalPrice(), 0);
        Product product = new Product();
        product.init(new JSONObject().put("id", "100001"));
        assertFalse(product.isOnlineExclusive());
    }

    /** Marketing spot data with no activity, or an activity without a data type, is no espot. */
    @Test
    public void espotNeedsAMarketingContentActivity() throws Exception {
        assertFalse(content(new JSONArray()).isEspot());
        assertFalse(content(new JSONArray().put(new JSONObject().put("activityPriority", "0"))).isEspot());
    }

    private static Content content(JSONArray activities) throws Exception {
        Content content = new Content();
        content.init(new JSONObject().put("MarketingSpotData", new JSONArray().put(new JSONObject()
                .put("marketingSpotIdentifier", "sa_phone_home_car1").put("baseMarketingSpotActivityData", activities))));
        return content;
    }

    /** An available item that can't be reserved is to be ordered in store. */
    @Test
    public void availableItemNotReservableIsOrderedInStore() throws Exception {
        Item item = new Item();
        item.init(new JSONObject().put("Status", new JSONObject().put("Status", "available")).put("isReservable", false)
                .put("Quantity", new JSONObject().put("value", 4)));
        assertEquals("Order in store", item.getStockStr(RuntimeEnvironment.getApplication()));
    }
}
