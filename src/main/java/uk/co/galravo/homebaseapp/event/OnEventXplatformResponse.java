/*
 * Immutable event holding a raw argument string exactly as given, returned unparsed by getRawArgs.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventXplatformResponse
{
    private final String rawArgs;

    public OnEventXplatformResponse(String rawArgs)
    {
        this.rawArgs = rawArgs;
    }

    public String getRawArgs()
    {
        return rawArgs;
    }
}
