package uk.co.galravo.homebaseapp.loader;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.util.ConnectivityManagerHelper;
import uk.co.galravo.homebaseapp.view.CustomTextView;

/**
 * A class which will manage the visibility of fragments error layouts.
 * It will show/hide loading indicator.
 *
 */
public class LoaderUIManager {

    public interface ILoaderUIManagerCallback
    {
        void tryAgain();
    }

    private View root;
    private View loadingLayout;
    private View errorLayout;
    private CustomTextView textView;
    private View retryImg;
    private ILoaderUIManagerCallback callback;

    /**
     * Creates a new LoaderUIManager from the views found in the given layout.
     *
     * @param root Root view which will get hidden/visible when a loading/fetching error occurs/disappears.
     * @param callback UiManager callback.
     */
    public LoaderUIManager(View root, ILoaderUIManagerCallback callback)
    {
        // The kept root is the error_layout_root child, not the view passed in, which is only
        // searched. All five ids must exist in that layout.
        this.root = root.findViewById(R.id.error_layout_root);
        loadingLayout = root.findViewById(R.id.layout_spinner);
        errorLayout = root.findViewById(R.id.layout_error);
        textView = (CustomTextView) root.findViewById(R.id.lbl_error_text);
        retryImg = root.findViewById(R.id.btn_try_again);
        this.callback = callback;
    }

    /**
     * Check if root view is visible.
     *
     * @return True if the root view is visible, otherwise returns false.
     */
    public boolean isVisible()
    {
        return root.getVisibility() == View.VISIBLE;
    }

    /**
     * Check if a loading spinner is currently visible.
     *
     * @return True if the spinner is visible, otherwise returns false.
     */
    public boolean isLoading()
    {
        return loadingLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * Gets the LoaderUIManager view.
     *
     * @return LoaderUIManager root view.
     */
    public View getRootView()
    {
        return root;
    }

    /**
     * Show a generic or network error message, depending on connectivity.
     * @param context UI Thread Activity context.
     */
    public void error(Context context)
    {
        // With a network the generic message is shown; without one, the network message.
        error(context, context.getString( ConnectivityManagerHelper.INSTANCE.hasNetwork() ? R.string.error_generic : R.string.error_network));
    }

    /**
     * Show error message and hide everything else.
     * @param context UI Thread Activity context.
     */
    public void error(final Context context, final String errorMsg)
    {
        // A null context does nothing. A non-null context must be an Activity because of the cast.
        if(context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textView.setText(errorMsg);
                    // INVISIBLE keeps the spinner's space here, while loaded() uses GONE to
                    // release it.
                    loadingLayout.setVisibility(View.INVISIBLE);
                    errorLayout.setVisibility(View.VISIBLE);
                    // The retry button is live only while the error shows. The spinner is shown
                    // before tryAgain so the retry starts in a loading state.
                    retryImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            startLoading(context);
                            callback.tryAgain();
                        }
                    });
                }
            });
        }
    }

    /**
     * Makes visible a spinner that informs the user that something is loading.
     *
     * @param context UI Thread Activity context.
     */
    public void startLoading(Context context)
    {
        if(context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only startLoading makes root visible. error() leaves it as it is, so an
                    // error shows only while root is already visible.
                    root.setVisibility(View.VISIBLE);
                    loadingLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.INVISIBLE);
                    // Clearing the listener stops taps on the retry button while loading.
                    retryImg.setOnClickListener(null);
                }
            });
        }
    }

    /**
     * Hide loading spinner and error message.
     *
     * @param context UI Thread Activity context.
     */
    public void loaded(Context context)
    {
        if(context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Hides the whole overlay with GONE so it no longer takes layout space.
                    root.setVisibility(View.GONE);
                    loadingLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    retryImg.setOnClickListener(null);
                }
            });
        }
    }
}
