/*
 * Drives the onboarding slideshow. On start it shuffles a fixed set of eight image resources, then
 * gives the view one decoded bitmap at a time in a repeating cycle. Each request first checks a
 * weakly held cache keyed by position. On a miss, a background task decodes the image at half size
 * and posts it over EventBus, and onEvent stores it and passes it to the view. Events arrive only
 * while the controller is registered, between onStart and onStop.
 */
package uk.co.galravo.homebaseapp;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import uk.co.galravo.homebaseapp.event.OnEventOnBoardingBitmapLoaded;

public class OnBoardingController implements OnBoardingControllerInterface {

    /**
     * Static, so the in-place shuffle in onStart reorders it for every controller instance, and
     * BitmapLoader reads it by position.
     */
    private static int[] drawables = {
            R.drawable.welcome_image_01,
            R.drawable.welcome_image_02,
            R.drawable.welcome_image_03,
            R.drawable.welcome_image_04,
            R.drawable.welcome_image_05,
            R.drawable.welcome_image_06,
            R.drawable.welcome_image_07,
            R.drawable.welcome_image_08
    };

    /**
     * Weak references let the garbage collector reclaim decoded bitmaps; a cleared entry counts as
     * a miss and is decoded again.
     */
    private Map<Integer, WeakReference<Bitmap>> bitmapCache = new ConcurrentHashMap<>(drawables.length);
    private OnBoardingActivity activity;
    /**
     * Starts at -1 so the first getNextBmpIdx call yields 0. onStart does not reset it, so the
     * cycle carries on from its last position.
     */
    private int currentBmpIdx = -1;
    private volatile boolean isStopped;

    public OnBoardingController(OnBoardingActivity activity) {
        this.activity = activity;
    }

    @Override
    public OnBoardingActivityView getView() {
        return activity;
    }

    @Override
    public void onStart() {
        EventBus.getDefault().register(this);
        isStopped = false;
        // Reorders the static array in place, so the image sequence is reshuffled on every start.
        // The cache is keyed by position, so its entries no longer match and are dropped.
        bitmapCache.clear();
        shuffleImages(drawables);
        int nextBmpIdx = getNextBmpIdx();
        loadBitmap(nextBmpIdx);
    }

    /**
     * Called by EventBus after onPostExecute posts, so it runs on the UI thread. The bitmap is
     * cached under the index it was decoded for.
     */
    public void onEvent(OnEventOnBoardingBitmapLoaded ev) {
        Bitmap bmp = ev.getBitmap();
        bitmapCache.put(ev.getIndex(), new WeakReference<>(bmp));
        getView().onNextBitmapReady(bmp);
    }

    /**
     * Shows the cached bitmap only when both the map entry and its referent survive; otherwise a
     * fresh decode is started and its result arrives later through onEvent.
     */
    private void loadBitmap(int idx) {
        WeakReference<Bitmap> bitmapWeakReference = bitmapCache.get(idx);

        if (bitmapWeakReference != null) {
            Bitmap bitmap = bitmapWeakReference.get();

            if (bitmap != null) {
                getView().onNextBitmapReady(bitmap);
            } else {
                runBitmapLoader(idx);
            }
        } else {
            runBitmapLoader(idx);
        }
    }

    /**
     * Advances the cycle and supplies the next image, either at once from cache or asynchronously.
     */
    @Override
    public void onBitmapChanged() {
        loadBitmap(getNextBmpIdx());
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        isStopped = true;
    }

    private int getNextBmpIdx() {
        // Wraps around the array: with eight images, index 7 is followed by 0.
        currentBmpIdx = (currentBmpIdx + 1) % drawables.length;
        return currentBmpIdx;
    }

    /**
     * Static, so it holds no reference to the controller; it reports back only through the posted
     * event.
     */
    public static class BitmapLoader extends AsyncTask<Integer, Void, Bitmap> {

        private Resources res;
        private int idx;

        public BitmapLoader(Resources res) {
            this.res = res;
        }

        @Override
        protected Bitmap doInBackground(Integer... indexes) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 2 takes every second pixel in each dimension, so a 1000 by 800
            // source decodes to 500 by 400, a quarter of the memory.
            options.inScaled = true;
            options.inSampleSize = 2;

            // Kept because onPostExecute receives only the bitmap and must tag the event with its
            // position.
            idx = indexes[0];
            return BitmapFactory.decodeResource(res, drawables[indexes[0]], options);
        }

        @Override
        protected void onCancelled(Bitmap bitmap) {
            res = null;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            EventBus.getDefault().post(new OnEventOnBoardingBitmapLoaded(bitmap, idx));
        }
    }

    private void shuffleImages(int[] array) {
        Random rnd = new Random();
        for (int i = array.length - 1; i > 0; i--) {
            // Fisher–Yates: each position i swaps with a random position from 0 to i, so every
            // ordering is equally likely.
            int index = rnd.nextInt(i + 1);
            int a = array[index];
            array[index] = array[i];
            array[i] = a;
        }
    }

    private void runBitmapLoader(final int idx) {
        // Once stopped, no new decode starts. The task is created and executed on the UI thread.
        if (!isStopped) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    OnBoardingController.BitmapLoader bitmapLoader = new OnBoardingController.BitmapLoader(activity.getResources());
                    bitmapLoader.execute(idx);
                }
            });
        }
    }
}
