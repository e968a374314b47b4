/*
 * Lifecycle and image-cycle callbacks an onboarding screen drives its controller with.
 */
package uk.co.galravo.homebaseapp;

public interface OnBoardingControllerInterface {
    OnBoardingActivityView getView();

    void onStart();
    void onBitmapChanged();
    void onStop();
}
