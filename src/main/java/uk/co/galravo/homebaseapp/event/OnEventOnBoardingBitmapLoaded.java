package uk.co.galravo.homebaseapp.event;

import android.graphics.Bitmap;

/**
 * Stores the given bitmap reference as passed, which may be null.
 */
public class OnEventOnBoardingBitmapLoaded
{
    private final Bitmap bitmap;

    public OnEventOnBoardingBitmapLoaded(Bitmap newBitmap)
    {
        bitmap = newBitmap;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }
};
