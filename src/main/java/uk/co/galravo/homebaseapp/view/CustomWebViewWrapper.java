/*
 * Shows a web page inside a RelativeLayout, keeping the web view hidden behind a loader until a
 * page finishes and then fading the whole wrapper in. The inner client ties page events to the
 * loader: it starts it on page start and stops it on page finish. It posts an OnEventWebViewError
 * on the EventBus for load errors and for navigation to the CMS error page. When a client observer
 * has been set, it decides URL overriding. The context passed in must be an IFragmentController,
 * because init casts it to build the client. Height can be set in dp or to wrap content.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.util.MyWebViewClient;

public class CustomWebViewWrapper extends RelativeLayout{
	
	
	/**
	 * Starts INVISIBLE and is only made visible by startAnimation, so a half-loaded page is never
	 * shown.
	 */
	private CustomWebView webView;
	private LoaderUIManager loaderManager;
	private FragmentWebView.IWebClientObserver observer;
	public int heightPX,height;

	
	public CustomWebViewWrapper(Context context) {
		super(context);
		init(context);
	}
	
	/**
	 * The web view is added before the error layout is inflated, so the error layout sits later in
	 * child order and is drawn above the page.
	 */
	private void init(Context context) {
		
		addView(webView = new CustomWebView(context, this));
		webView.setVisibility(INVISIBLE);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new CustomWebViewClient((IFragmentController) context));
		
		View.inflate(context, R.layout.error_layout, this);
		// Loading starts at once, so the loader shows from creation until the first
		// onPageFinished.
		loaderManager = new LoaderUIManager(this, null); //No callback needed
		loaderManager.startLoading(context);
	}

	private class CustomWebViewClient extends MyWebViewClient {

		private static final String CMS_ERROR_PAGE = "CMContentFailure.jsp";

		public CustomWebViewClient(IFragmentController fragmentController) {
			super(fragmentController);
		}


		@Override
        public void onLoadResource (WebView view, String url){
            super.onLoadResource(view, url);
            // Once the inherited error flag is set, each further resource request stops the whole
            // load, so a failed page does not keep fetching.
            if(error)
            	webView.stopLoading();
        }
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			
			// The wrapper itself is sent as the event source, so a subscriber can tell which
			// wrapper failed.
			EventBus.getDefault().post(new OnEventWebViewError(description,CustomWebViewWrapper.this));
			
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			
			super.onPageStarted(view, url, favicon);
			startLoading();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Fires for every finished page, so the fade-in replays on each navigation inside the
			// view.
			stopLoading();
			startAnimation();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, final String url) {

			// Posting the event does not block the navigation; the decision below is still made.
			if(url.contains(CMS_ERROR_PAGE))
				EventBus.getDefault().post(new OnEventWebViewError(url, CustomWebViewWrapper.this));

			// A set observer takes precedence over the inherited decision.
			return observer != null ? observer.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
		}
	}
	
	public CustomWebViewWrapper(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void startLoading(){
		loaderManager.startLoading(getContext());
	}
	
	public void stopLoading(){
		loaderManager.loaded(getContext());
	}
	
	public CustomWebView getWebView() {
		return webView;
	}

	protected LoaderUIManager getLoaderUIManager() {
		return loaderManager;
	}
	
	/**
	 * Fades the wrapper, loader and error layout included, from transparent to opaque over 1000
	 * ms, and fillAfter keeps it opaque afterwards.
	 */
	public void startAnimation(){
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setInterpolator(new AccelerateInterpolator());
		anim.setDuration(1000);
		anim.setFillEnabled(true);
		anim.setFillAfter(true);
		this.startAnimation(anim);
		webView.setVisibility(VISIBLE);
	}
	
	public void setHeight(int height){
		// Converts dp to pixels: 100 dp on a 2.0 density screen gives 200 px, which is stored in
		// height; the web view below still receives the original dp value.
		this.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
		ViewGroup.LayoutParams param = getLayoutParams();
		
		// New params are AbsListView.LayoutParams because the wrapper is used as a list row, as
		// EspotView returns it from getView.
		if(param == null)
			param = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, this.height);
		else
			param.height = this.height;
			
		setLayoutParams(param);
		
		webView.setHeight(height);
	}
	
	/**
	 * Same as setHeight but lets the row follow its content height.
	 */
	public void setHeightToWrap(){
		ViewGroup.LayoutParams param = getLayoutParams();
		
		if(param == null)
			param = new AbsListView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		else
			param.height = LayoutParams.WRAP_CONTENT;
			
		setLayoutParams(param);
	}

	public void loadUrl(String url){
		webView.loadUrl(url);
	}

	public void setClientObserver(FragmentWebView.IWebClientObserver observer) {
		this.observer = observer;
	}
}
