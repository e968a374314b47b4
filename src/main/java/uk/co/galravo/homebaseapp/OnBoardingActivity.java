/*
 * Shows an onboarding slideshow that cross-fades between two panning image views fed with bitmaps
 * by an OnBoardingController, then opens the landing activity. The first bitmap goes to
 * panningView2; the second goes to panningView1, starts panning and fades out the green splash
 * image. When one view finishes panning the other starts, panningView2 fades in or out, and at the
 * end of that fade the view just left behind gets nextBitmap and the controller is told. Tapping
 * login or skip stops panning, records in shared preferences that onboarding was shown, and starts
 * HomeBaseLandingActivity, with the login initial view for login.
 */
package uk.co.galravo.homebaseapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import uk.co.galravo.homebaseapp.util.PanningView;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CustomTextView;

public class OnBoardingActivity extends Activity implements View.OnClickListener, OnBoardingActivityView {

    /**
     * Delay in milliseconds before the green splash starts fading out.
     */
    private static final int ANIMATION_START_OFFSET = 2000;

    /**
     * Set to true in the "Homebase" preferences when either button is tapped.
     */
    public final static String PREF_PARAM_ON_BOARDING_SHOWN = "on_boarding_shown";

    private static final String TAG = "OnBoardingActivity";

    private OnBoardingControllerInterface controller;

    private PanningView panningView1;
    private PanningView panningView2;

    Animation fadeIn;
    Animation fadeOut;

    CustomTextView textLogin;
    CustomTextView textSkip;
    ImageView imgGreenBG;

    private ViewStub progressViewStup;
    private View progressView;
    RelativeLayout imagesLayout;

    /**
     * Most recent bitmap from the controller, loaded into whichever view a finished fade has just
     * left behind.
     */
    private Bitmap nextBitmap;

    /**
     * True while panningView1 is the view currently panning.
     */
    private volatile boolean isPanningView1Active = false;
    /**
     * Startup flags: the first bitmap has arrived, and a second has arrived so panning has begun.
     */
    private boolean hasFirstBitmapLoaded = false;
    private boolean hasInitialScreenFadeOut = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.d(TAG, "On create...");
        super.onCreate(savedInstanceState);

        lockPortraitIfPhone();

        // Enable hardware acceleration for the window
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        setupView();

        // The controller receives this activity as the view it delivers bitmaps to.
        controller = new OnBoardingController(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // setupView re-inflates the layout, so when both views already hold bitmaps they are
        // carried over to the new views instead of restarting the sequence.
        if (hasFirstBitmapLoaded && hasInitialScreenFadeOut) {
            Bitmap imageBitmap1 = panningView1.getImageBitmap();
            Bitmap imageBitmap2 = panningView2.getImageBitmap();

            // Checking if both panning views are running
            if (isPanningViewsRunning()) {
                // startPanning always resumes with panningView2 panning, so when panningView1 was
                // the active one the bitmaps are swapped to keep the running image on
                // panningView2.
                if (isPanningView1Active()) {
                    Bitmap tempBitmap = imageBitmap2;
                    imageBitmap2 = imageBitmap1;
                    imageBitmap1 = tempBitmap;
                }

                setupView();

                panningView1.setImageBitmap(imageBitmap1);
                panningView2.setImageBitmap(imageBitmap2);
                startPanning(false);
                return;
            }
        }

        // Otherwise the startup flags are reset, so the next onNextBitmapReady call is treated as
        // the first bitmap again.
        hasFirstBitmapLoaded = false;
        hasInitialScreenFadeOut = false;

        setupView();
        controller.onBitmapChanged();
    }

    /**
     * @return true if both panning views have a bitmap
     */
    private boolean isPanningViewsRunning() {
        return panningView1.getImageBitmap() != null && panningView2.getImageBitmap() != null;
    }

    private boolean isPanningView1Active() {
        return isPanningView1Active;
    }

    private void setupView() {
        // Each call creates new views and new animations, so all view fields and listeners refer
        // to the current layout afterwards.
        setContentView(R.layout.on_boarding_fragment_activity);
        imgGreenBG = (ImageView) findViewById(R.id.img_green_bg);
        panningView1 = (PanningView) findViewById(R.id.panningView);
        panningView2 = (PanningView) findViewById(R.id.panningView2);
        textLogin = (CustomTextView) findViewById(R.id.text_login);
        textSkip = (CustomTextView) findViewById(R.id.text_skip);
        progressViewStup = (ViewStub) findViewById(R.id.stub_progress);

        textLogin.setOnClickListener(this);
        textSkip.setOnClickListener(this);

        setupFadeIn();
        setupFadeOut();

        setupPanningView1Listener();
        setupPanningView2Listener();
    }

    private void setupPanningView2Listener() {
        panningView2.setPanningViewListener(new PanningView.PanningViewListener() {
            @Override
            public void onFinishing() {
                // When panningView2 finishes, panningView1 takes over and panningView2 fades out.
                isPanningView1Active = true;
                panningView1.startPanning();
                panningView2.startAnimation(fadeOut);
            }
        });
    }

    private void setupPanningView1Listener() {
        panningView1.setPanningViewListener(new PanningView.PanningViewListener() {
            @Override
            public void onFinishing() {
                // When panningView1 finishes, panningView2 takes over and fades back in.
                isPanningView1Active = false;
                panningView2.startPanning();
                panningView2.startAnimation(fadeIn);
            }
        });
    }

    private void setupFadeIn() {
        fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new AccelerateInterpolator());
        fadeIn.setDuration(2000L);
        fadeIn.setFillEnabled(true);
        fadeIn.setFillAfter(true);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once panningView2 has faded in, panningView1 is stopped and loaded with
                // nextBitmap for its next turn, and the controller is told.
                panningView1.stopPanning();
                panningView1.setImageBitmap(nextBitmap);
                controller.onBitmapChanged();
            }
        });
    }

    private void setupFadeOut() {
        fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new AccelerateInterpolator());
        fadeOut.setDuration(2000L);
        fadeOut.setFillEnabled(true);
        fadeOut.setFillAfter(true);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Once panningView2 has faded out, it is stopped and loaded with nextBitmap for
                // its next turn, and the controller is told.
                panningView2.stopPanning();
                panningView2.setImageBitmap(nextBitmap);
                controller.onBitmapChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        panningView1.stopPanning();
        panningView2.stopPanning();


        //Store boolean on preferences to remember that the on-boarding screen has been shown
        SharedPreferences prefs = getSharedPreferences("Homebase", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(PREF_PARAM_ON_BOARDING_SHOWN, true);
        // commit writes synchronously, before the next activity is started.
        editor.commit();

        // The stub can be inflated only once, so later taps reuse the stored progress view.
        if (progressView == null) {
            progressView = progressViewStup.inflate();
        }

        if (v.getId() == R.id.text_login) {

            // startActivity is called from the AsyncTask serial executor rather than directly in
            // the click handler.
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(OnBoardingActivity.this, HomeBaseLandingActivity.class);
                    intent.putExtra(HomeBaseLandingActivity.INITIAL_VIEW, HomeBaseLandingActivity.INITIAL_VIEW_LOGIN);
                    startActivity(intent);
                }
            });

        }
        else if (v.getId() == R.id.text_skip) {

            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(OnBoardingActivity.this, HomeBaseLandingActivity.class);
                    startActivity(intent);
                }
            });

        }

    }

    private void lockPortraitIfPhone() {
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        controller.onStart();
    }

    @Override
    protected void onStop() {
        controller.onStop();
        super.onStop();
    }

    @Override
    public void onNextBitmapReady(Bitmap bmp) {
        // For example: call one puts its bitmap in panningView2 and asks for another; call two
        // stores it, loads panningView1 and starts panning; later calls only update nextBitmap for
        // the fade listeners.
        if (hasFirstBitmapLoaded) {
            nextBitmap = bmp;
            if (!hasInitialScreenFadeOut) {
                hasInitialScreenFadeOut = true;
                panningView1.setImageBitmap(bmp);
                startPanning(true);
            }
        } else {
            hasFirstBitmapLoaded = true;
            panningView2.setImageBitmap(bmp);
            controller.onBitmapChanged();
        }
    }

    private void startPanning(boolean isInitial) {
        // Always restarts with panningView2 panning and panningView1 waiting.
        isPanningView1Active = false;
        panningView2.startPanning();

        if (isInitial) {
            // On first start the splash fades out after a delay; after a configuration change it
            // is hidden at once.
            imgGreenBG.startAnimation(getFadeOutInitialScreen());
        } else {
            imgGreenBG.setVisibility(View.GONE);
        }
        controller.onBitmapChanged();
    }

    private Animation getFadeOutInitialScreen() {
        Animation fadeOutAnim = new AlphaAnimation(1, 0);
        fadeOutAnim.setDuration(2000L);
        fadeOutAnim.setFillEnabled(true);
        fadeOutAnim.setFillAfter(true);
        // A 2000 ms delay plus a 2000 ms fade leaves the splash fully transparent 4 seconds after
        // it starts.
        fadeOutAnim.setStartOffset(ANIMATION_START_OFFSET);

        return fadeOutAnim;
    }
}
