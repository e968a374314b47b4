/*
 * Immutable event that carries a basket item count, set once at construction and read back.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventChangeBasketCount
{
    private final int count;

    public OnEventChangeBasketCount(int count)
    {
        this.count = count;
    }

    public int getCount()
    {
        return count;
    }
}
