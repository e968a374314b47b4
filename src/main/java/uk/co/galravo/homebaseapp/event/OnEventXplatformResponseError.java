/*
 * Subtype of OnEventXplatformResponse that adds no state; only its type differs from the parent.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventXplatformResponseError extends OnEventXplatformResponse
{
    public OnEventXplatformResponseError(String rawArgs)
    {
        super(rawArgs);
    }
}
