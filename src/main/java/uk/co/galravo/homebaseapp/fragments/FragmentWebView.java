/*
 * Hosts a web page in a fragment, with a loading spinner, a retry and back navigation through the
 * page history. onCreateView configures the WebView and calls tryAgain, which installs a new
 * WebViewClient and loads the URL from the ArgLoadUrl argument through the overridable loadUrl.
 * The client marks the spinner loaded and calls onPageFinishedActions on success, shows the
 * spinner's error state on failure, and lets an optional observer stop navigations. Back presses
 * reach the web history only while the fragment is resumed.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.util.Constants;

public class FragmentWebView extends BaseFragment implements LoaderUIManager.ILoaderUIManagerCallback,
        IFragmentController.IBackPressedCallback {

    public static final String ArgLoadUrl = "LoadUrl";

    /**
     * Shared with subclasses, which add JavaScript interfaces and inject scripts through it.
     */
    protected WebView wv;
    private LoaderUIManager spinner;
    private IWebClientObserver observer;
    private View root;

    @Override
    public void onStart() {
        super.onStart();
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_NONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The window resizes for the soft keyboard while this view exists; onDestroyView sets it
        // back to pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        root = inflater.inflate(R.layout.standard_webview_fragment, null);

        wv = (WebView) root.findViewById(R.id.web_view);
        wv.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        wv.getSettings().setJavaScriptEnabled(true);
        wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // This fragment is the retry callback, so the spinner's retry button runs tryAgain.
        spinner = new LoaderUIManager(root, this);
        tryAgain();

        return root;
    }

    @Override
    public void onDestroyView() {
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so back presses reach this fragment only when it is in
        // front.
        fragmentController.registerBackPressedCallback(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        fragmentController.registerBackPressedCallback(null);
    }
    
    public void setWebClientObserver(IWebClientObserver observer) {
        this.observer = observer;
    }

    @Override
    public void tryAgain() {
        spinner.startLoading(getActivity());

        final Activity activity = getActivity();
        // A fresh client on each attempt resets errorLoading and historyCleared, so a retry can
        // succeed after an error.
        if (activity != null) {
            wv.setWebViewClient(new WebViewClient() {

                private boolean errorLoading;
                private boolean historyCleared;

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Once an error has been received in this attempt, later finished events leave
                    // the error state on screen.
                    if (!errorLoading) {
                        // History is cleared once this load has finished, so that back after a
                        // retry does not return to the failed page.
                        if (!historyCleared) {
                            historyCleared = true;
                            view.clearHistory();
                        }
                        spinner.loaded(activity);
                        onPageFinishedActions();
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    errorLoading = true;
                    spinner.error(activity);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load.
                    handler.cancel();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    boolean stopLoading = false;

                    // The observer decides first; if it lets the navigation go ahead, the spinner
                    // is shown for the new page. Returning false lets the WebView load it.
                    if (observer != null) {
                        if (observer.shouldOverrideUrlLoading(view, url)) {
                            stopLoading = true;
                        } else {
                            spinner.startLoading(activity);
                        }
                    } else {
                        stopLoading = super.shouldOverrideUrlLoading(view, url);
                    }
                    return stopLoading;
                }
            });

            loadUrl(getArguments().getString(ArgLoadUrl));
        }
    }

    @Override
    public boolean onBackPressed() {
        // Consumes back while there is web history; otherwise returns false so back is handled
        // elsewhere.
        if (wv.canGoBack()) {
            wv.goBack();
            return true;
        }
        return false;
    }

    protected void loadUrl(final String url) {
        spinner.startLoading(getActivity());
        // The WebView is driven from the UI thread, since loadUrl is also reached from request
        // callbacks such as the forced login response in CheckoutFragment.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                wv.loadUrl(url);
            }
        });
    }

    /**
     * Hook for subclasses, run after each page that finishes without an error in the current
     * attempt.
     */
    protected void onPageFinishedActions() {
        // NO-OP
    }

    public interface IWebClientObserver {
        boolean shouldOverrideUrlLoading(WebView view, String url);
    }

}
