package uk.co.galravo.homebaseapp;

/***
 * 
 * This is a development class, we'll use it for any debug flags we need for development.
 * 
 */
public final class DevConfig {
    /**
     * Holds only static flags and is never instantiated.
     */
    private DevConfig() {}
    
    public static final boolean DEBUG = true;
    
    public static final boolean IS_OFFLINE = false;
}
