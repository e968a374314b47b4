package uk.co.galravo.homebaseapp.event;

import android.graphics.Bitmap;

/**
 * Stores the given bitmap reference as passed, which may be null, with the position it was decoded for.
 */
public class OnEventOnBoardingBitmapLoaded
{
    private final Bitmap bitmap;
    private final int index;

    public OnEventOnBoardingBitmapLoaded(Bitmap newBitmap, int newIndex)
    {
        bitmap = newBitmap;
        index = newIndex;
    }

    public Bitmap getBitmap()
    {
        return bitmap;
    }

    public int getIndex()
    {
        return index;
    }
};
