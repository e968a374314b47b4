package uk.co.galravo.homebaseapp.event.error;

/**
 * Posted for BasketOverstockErrorCode with the quantity and product name of the basket call. Not
 * an OnEventErrorBasket, so only the overstock handlers receive it.
 */
public class OnEventErrorBasketOverstocked {

    private final int quantity;
    private final String productName;

    public OnEventErrorBasketOverstocked(int quantity, String productName) {
        this.quantity = quantity;
        this.productName = productName;
    }

    public int getQuantity() {
        return quantity;
    }

    public String getProductName() {
        return productName;
    }
}
