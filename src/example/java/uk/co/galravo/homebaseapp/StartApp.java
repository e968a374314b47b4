/*
 * Drives one start-up run as a single test. HttpStandIn is started before any activity exists and
 * stopped in the finally block, so it is stopped even when a step fails. The activities are then
 * created, and time is moved on by idling the main looper, because posted main-thread tasks only
 * run when the test idles it. Layout, the text dump and the screenshot come last, after the wait
 * loop, so they see the screen once it has settled.
 */
package uk.co.galravo.homebaseapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.HttpStandIn;

/**
 * Starts the app in its host (Robolectric) as a returning user: the splash screen, the 2 s
 * hand-over, then the landing screen with Home. Prints the visible texts and writes
 * target/start-home.png. Run with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpStandIn http = HttpStandIn.start();
        http.useAsProxy();
        try {
            // commit() writes the flag synchronously, so it is already stored when the splash
            // activity is created and reads it.
            RuntimeEnvironment.getApplication().getSharedPreferences(HomeBaseApplication.PREF_NAME, 0)
                    .edit().putBoolean("on_boarding_shown", true).commit();
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Runs the main-thread tasks that fall due within 2 s of looper time, which includes
            // the splash screen's delayed hand-over.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // This is the intent the splash screen started. The landing activity is built from it
            // so it gets the same extras.
            Intent next = shadowOf(splash).getNextStartedActivity();
            Activity landing = Robolectric.buildActivity(HomeBaseLandingActivity.class, next).setup().get();
            View root = landing.getWindow().getDecorView();
            // 150 rounds of 100 ms give 15 s of looper time plus 15 s of real time. The sleep lets
            // background threads, such as network calls, finish, and each idle delivers their
            // results to the main thread.
            for (int i = 0; i < 150; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(100);
            }
            // The measure and layout use the same fixed 1080×1920 size as the bitmap, so the
            // drawing fills the image exactly.
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            System.out.println("Screen: " + landing.getTitle());
            printTexts(root);
            Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start-home.png");
            // Creates target/ relative to the working directory if it is absent.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            http.stop();
        }
    }

    /**
     * Walks the tree depth first and skips a whole subtree when its root is not VISIBLE (both
     * INVISIBLE and GONE). It prints every non-empty TextView, and Buttons count because they
     * extend TextView.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
