/*
 * Callback through which each next onboarding slideshow bitmap is delivered.
 */
package uk.co.galravo.homebaseapp;

import android.graphics.Bitmap;

public interface OnBoardingActivityView {

    public void onNextBitmapReady(Bitmap bmp);

}
