/*
 * Entry screen. It sends an AppsFlyer tracking call and reads an optional preview token from the
 * launching link, which turns time warp mode on or off. It logs the user out when entering that
 * mode or leaving it. If onboarding was never marked as shown, it opens onboarding. Otherwise,
 * after a two-second delay, it opens the landing screen and passes on any link it was launched
 * with. The finished flag stops that delayed launch once this instance is finishing or destroyed.
 */
package uk.co.galravo.homebaseapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;

import uk.co.galravo.homebaseapp.util.Utils;

public class SplashActivity extends Activity {
    public static final int SPLASH_REQUEST = 112;

    private static final String CArgFinished = "finished";

    private boolean finished;
    private boolean deepLink;
    private Uri data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        AppsFlyerLib.sendTracking(getApplicationContext());

        // Read the preview token from the deep link; time warp mode is off if it is missing
        try {
            // With no link, getData returns null and the next line throws, so control lands in the
            // catch and time warp is switched off. A link without the token fails the same way
            // inside preparePreviewToken.
            data = this.getIntent().getData();
            String token = data.getQueryParameter("previewToken");
            token = preparePreviewToken(token);

            if (data != null && token != null) {
                Utils.setTimeWarpMode(true);
                Utils.setTimeWarpToken(token);
            }

        } catch (Exception e) {
            Utils.setTimeWarpMode(false);
            Utils.setTimeWarpToken(null);
        }
        if(data != null){
            deepLink = true;
        }

        // Time warp launches always log out. A normal launch logs out only if the previous launch
        // was in time warp, and setLastMode records the current mode for the next check.
        if (Utils.isTimeWarp()) {
            new AuthenticationManager(this).setLoggedOut(this);
            Utils.setLastMode(true);
        } else {
            if (Utils.wasInTimeWarpMode()) {
                new AuthenticationManager(this).setLoggedOut(this);
            }
            Utils.setLastMode(false);

        }

        if (!onBoardingShown()) {
            launchOnBoarding();
        } else {

            lockPortraitIfPhone();

            finished = savedInstanceState != null ? savedInstanceState.getBoolean(CArgFinished, false) : false;

            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!finished) {
                        Intent i= new Intent(SplashActivity.this, HomeBaseLandingActivity.class);
                        if(deepLink){
                            // For a link launch, the landing screen starts in a new, cleared task
                            // and receives the full link text.
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            i.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            i.putExtra("INITIAL_VIEW", HomeBaseLandingActivity.INITIAL_VIEW_DEEP_LINK);
                            i.putExtra("DEEP_LINK_URL", data.toString());
                        }
                        startActivity(i);
                    }
                }
            }, 2000);

        }
    }

    private String preparePreviewToken(String token) {
        // Turns the encoded plus and slash back into characters, e.g. a%2Bb%2Fc becomes a+b/c;
        // other escapes stay as they are.
        token = token.replaceAll("%2B","+");
        token = token.replaceAll("%2F","/");
        return token;
    }

    private void launchOnBoarding() {
        Intent i = new Intent(this, OnBoardingActivity.class);
        startActivity(i);
    }

    private boolean onBoardingShown() {
        // False until the flag is written elsewhere, so onboarding opens on first run.
        return getSharedPreferences("Homebase", MODE_PRIVATE).getBoolean("on_boarding_shown", false);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CArgFinished, finished);
    }

    @Override
    protected void onDestroy() {
        // A destroyed splash (e.g. one recreated on a turn) leaves the landing screen to the
        // instance that replaces it.
        finished = true;
        super.onDestroy();
    }

    @Override
    public void finish() {
        finished = true;
        super.finish();
    }

    private void lockPortraitIfPhone() {
        // Phones are held in portrait; tablets keep free rotation.
        if (!Utils.isTablet()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }


}
