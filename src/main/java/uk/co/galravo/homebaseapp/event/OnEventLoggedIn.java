/*
 * Empty marker event with no fields; only its class distinguishes it.
 */
package uk.co.galravo.homebaseapp.event;

public class OnEventLoggedIn
{
};
