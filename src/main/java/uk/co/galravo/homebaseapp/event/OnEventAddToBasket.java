package uk.co.galravo.homebaseapp.event;

/**
 * Posted by the AddToBasket plugin with the product and quantity the page asked for.
 */
public class OnEventAddToBasket
{
    private final String productId;
    private final int quantity;

    public OnEventAddToBasket(String productId, int quantity)
    {
        this.productId = productId;
        this.quantity = quantity;
    }

    public String getProductId()
    {
        return productId;
    }

    public int getQuantity()
    {
        return quantity;
    }
}
