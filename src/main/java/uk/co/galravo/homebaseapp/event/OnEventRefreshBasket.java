/*
 * Event with no payload; its explicit no-argument constructor does nothing except create it.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventRefreshBasket
{
    public OnEventRefreshBasket()
    {
    }
}
