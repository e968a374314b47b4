/*
 * Exposes Scroller.getCurrVelocity, marked for Ice Cream Sandwich, through one static method that
 * callers can use.
 */
package uk.co.galravo.homebaseapp.view.staggeredgridview;

import android.annotation.TargetApi;
import android.os.Build;
import android.widget.Scroller;

class ScrollerCompatIcs {
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static float getCurrVelocity(Scroller scroller) {
        return scroller.getCurrVelocity();
    }
}
