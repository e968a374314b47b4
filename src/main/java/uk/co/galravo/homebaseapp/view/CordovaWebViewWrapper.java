/*
 * Wraps a MyCordovaWebView in a white RelativeLayout, with an error layout inflated on top and a
 * LoaderUIManager driving loading, error and loaded states. Both constructors add the web view,
 * start loading and register the wrapper with the activity's web view controller before calling
 * init. The context must therefore implement IFragmentController. While loading, touches are
 * swallowed by this layout. The javascript field is what initialise loads and what getJS returns,
 * and loadJS replaces it. After destroy the wrapper no longer holds a web view.
 */
package uk.co.galravo.homebaseapp.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.util.EspotObserver;

/**
 * This class wraps the CordovaWebView in a layout with error/loader UI
 */
public class CordovaWebViewWrapper extends RelativeLayout {
	
	private LoaderUIManager loaderManager;
	private MyCordovaWebView webView;
	private String javascript;
	
	/**
	 * Constructor.
	 * @param context
	 * @param url
	 * @param javascript
	 */
	public CordovaWebViewWrapper(final Context context, final String url, final String javascript) {
		// Defaults to full width, content height and no observer.
		this(context, url, javascript, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Constructor.
	 * @param context
	 * @param url
	 * @param javascript
	 * @param width
	 * @param height
	 */
	public CordovaWebViewWrapper(final Context context, final String url, final String javascript, final int width, final int height) {
		this(context, url, javascript, width, height, null);
	}
	
	/**
	 * Constructor.
	 * @param context
	 * @param url
	 * @param javascript
	 * @param width
	 * @param height
	 * @param observer
	 */
	public CordovaWebViewWrapper(final Context context, final String url, final String javascript, final int width, final int height, final FragmentWebView.IWebClientObserver observer) {
		
		super(context);
		setBackgroundColor(Color.WHITE);
		webView = new MyCordovaWebView(context, url, javascript, new LayoutParams(width, height));
		webView.setEspotObserver(observer);
		addView(webView);
		
		//The error layout to appear over top of the webview if there's an error
		LayoutInflater.from(context).inflate(R.layout.error_layout, this);
		
		// The retry action on the error UI reloads the web view's URL.
		loaderManager = new LoaderUIManager(this, new LoaderUIManager.ILoaderUIManagerCallback() {
			
			@Override
			public void tryAgain() {
				webView.reloadUrl();
			}
		});
		
		// Loading starts before init, so the loader is already covering the view and blocking
		// touches when the page begins to load.
		loaderManager.startLoading(context);
		this.javascript = javascript;
		
		((IFragmentController)context).getWebViewController().setWebView(this);
		webView.init();
		
	}
	
	/**
	 * Constructor.
	 * @param context
	 * @param url
	 * @param width
	 * @param height
	 */
	public CordovaWebViewWrapper(final Context context, final String url,final int width, final int height,final EspotObserver observer) {
		super(context);
		setBackgroundColor(Color.WHITE);
		// This form takes no javascript, so the javascript field stays null and initialise passes
		// null to loadUrl.
		webView = new MyCordovaWebView(context, url,new LayoutParams(width, height));
		webView.setEspotObserver(observer);
		addView(webView);
		
		//The error layout to appear over top of the webview if there's an error
		LayoutInflater.from(context).inflate(R.layout.error_layout, this);
		
		loaderManager = new LoaderUIManager(this, new LoaderUIManager.ILoaderUIManagerCallback() {
			
			@Override
			public void tryAgain() {
				webView.reloadUrl();
			}
		});
		
		loaderManager.startLoading(context);
		
		((IFragmentController)context).getWebViewController().setWebView(this);
		webView.init();
	}
	
	/**
	 * Re-registers this wrapper with the controller, for example when a different wrapper was
	 * registered in the meantime.
	 */
	public void setActive(Context context){
		((IFragmentController)context).getWebViewController().setWebView(this);
	}
	
	public void setLoading(){
		loaderManager.startLoading(getContext());
	}
	
	public void initialise(){
		webView.loadUrl(javascript);
	}
	
	public String getJS(){
		return javascript;
	}
	
	/**
	 * The script is kept so that getJS and a later initialise use this one.
	 */
	public void loadJS(final String javascript){
		this.javascript = javascript;
		webView.loadUrl(javascript);
	}
	
	public void handleError() {
		loaderManager.error(getContext());
	}

	public void handleLoaded() {
		loaderManager.loaded(getContext());
	}
	
	public void startLoading(){
		loaderManager.startLoading(getContext());
	}
	
	public MyCordovaWebView getWebView(){
		return webView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While loading, touches are intercepted and consumed here, so the web view underneath
		// receives none.
		return loaderManager.isLoading() || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return loaderManager.isLoading() || super.onTouchEvent(ev);
	}

	protected LoaderUIManager getLoaderUIManager() {
		return loaderManager;
	}

	/**
	 * Refresh the web view content
	 */
	public void reload() {
		webView.reloadUrl();	
	}

	@Override
    public void setVisibility(int visibility) {
		// Every call starts a one-second fade from transparent, whatever visibility is requested;
		// fillAfter keeps the final full alpha once it ends.
		AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
	    fadeIn.setInterpolator(new AccelerateInterpolator());
	    fadeIn.setDuration(1000);
	    fadeIn.setFillEnabled(true);
	    fadeIn.setFillAfter(true);
	    this.startAnimation(fadeIn);
        super.setVisibility(visibility);
    }
	
	/**
	 * Removes the children and tears down the web view; webView is null afterwards, so methods
	 * that use it cannot be called again.
	 */
	public void destroy(){
		removeAllViews();
		webView.pluginManager = null;
		webView.handleDestroy();
		webView.destroy();		
		webView = null;
	}
	
}
