/*
 * Logged-out event with one flag, read through showHomeScreen(); the no-argument constructor sets
 * the flag to false.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventLoggedOut
{
    private final boolean mShowHomeScreen;

    public OnEventLoggedOut()
    {
        mShowHomeScreen = false;
    }

    public OnEventLoggedOut(boolean showHomeScreen)
    {
        mShowHomeScreen = showHomeScreen;
    }

    public boolean showHomeScreen()
    {
        return mShowHomeScreen;
    }
}
