/*
 * Cordova web view that serves as its own CordovaInterface, so it can run without a Cordova
 * activity. Nothing is set up until init is called. init sets layout and rendering, disables long
 * press, registers two JavaScript bridges, picks a web view client by SDK level, sends the back
 * key to the IFragmentController and loads the URL. After a page finishes, the stored script is
 * loaded once, guarded by pageFinishedCalled until reloadUrl clears it. Load errors show
 * about:blank. SSL errors cancel the load. Navigation to the CMS error page posts an
 * OnEventWebViewError, and a set observer decides URL overriding.
 */
package uk.co.galravo.homebaseapp.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.worklight.androidgap.WLDroidGap;
import com.worklight.androidgap.plugin.WLOptionsMenu;

import de.greenrobot.event.EventBus;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.IceCreamCordovaWebViewClient;

import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.fragments.FragmentWebView;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;

public class MyCordovaWebView extends CordovaWebView implements CordovaInterface{

	/**
	 * Used only when no LayoutParams were given: full width, height following content.
	 */
	private int width = ViewGroup.LayoutParams.MATCH_PARENT, height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private String url;
	private String javascript;
	private Context context;
	private boolean pageFinishedCalled;
	private FragmentWebView.IWebClientObserver observer;
	protected static final String CMS_ERROR_PAGE = "CMContentFailure.jsp";
	private ViewGroup.LayoutParams params;
	
	/**
	 * No constructor configures or loads anything; the caller must call init afterwards.
	 */
	public MyCordovaWebView(Context context,String url,String javascript) {
		super(context);
		this.context = context;
		this.url = url;
		this.javascript = javascript;
		
	}
	
	public MyCordovaWebView(Context context,String url,String javascript,ViewGroup.LayoutParams params) {
		super(context);
		this.context = context;
		this.url = url;
		this.javascript = javascript;
		this.params = params;
	}
	
	public MyCordovaWebView(Context context,String url,String javascript,int width,int height) {
		super(context);
		this.context = context;
		this.url = url;
		this.javascript = javascript;
		this.width = width;
		this.height = height;
	}
	
	public MyCordovaWebView(Context context,String url,ViewGroup.LayoutParams params) {
		super(context);
		this.context = context;
		this.url = url;
		// An empty script makes the newer client skip loadJavascript after each page.
		this.javascript = "";
		this.params = params;
	}
	
	@Override
	protected void onDraw(Canvas c){
		super.onDraw(c);
		// Requesting invalidation inside onDraw schedules another draw after every frame, so the
		// view redraws continuously.
		invalidate();
	}
	
	public void init(){
		getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
		
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		// Given params win over the width and height fields.
		setLayoutParams(params == null ? new LinearLayout.LayoutParams(width, height) : params);
		// Consuming the long press keeps the WebView's own long-press handling from running.
		setOnLongClickListener(new OnLongClickListener() {
	        @Override
	        public boolean onLongClick(View v) {
	            return true;
	        }
	    });
		setLongClickable(false);
		
		// Page script can call removeSplashScreen under this name; it does nothing. The second
		// bridge needs the context to be the activity type it is cast to.
		addJavascriptInterface(this, "WLCordovaSplashScreenDialog");
		addJavascriptInterface(new WLOptionsMenu((WLDroidGap) context), "NativeOptionsMenu");
		
		final CordovaWebViewClient webViewClient;
		
		// API levels below Honeycomb use the plain client; Honeycomb and up use the IceCream
		// client.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			webViewClient = new CordovaWebViewClient(this, this){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view,url);
					// This client runs loadJavascript after every page even when the script is
					// empty.
					loadJavascript();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.i("Homebase", failingUrl);
					// The failing page is swapped for a blank one without calling super and
					// without posting an error event.
					view.loadUrl("about:blank");
				}
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				    // Any certificate error aborts the load.
				    handler.cancel();
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {

					if(url.contains(CMS_ERROR_PAGE))
						EventBus.getDefault().post(new OnEventWebViewError(url, null));

					return observer != null ? observer.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
				}
			};
		else
			webViewClient = new IceCreamCordovaWebViewClient(this, this){
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view,url);
					if(!javascript.equals("")) loadJavascript();
				}
				
				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					Log.i("Homebase", failingUrl);
					view.loadUrl("about:blank");
				}
				
				@Override
				public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				    handler.cancel();
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, final String url) {

					if(url.contains(CMS_ERROR_PAGE))
						EventBus.getDefault().post(new OnEventWebViewError(url, null));

					return observer != null ? observer.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
				}
				
			};
			
		// The empty subclass adds no behaviour to CordovaChromeClient.
		final CordovaChromeClient chromeClient = new CordovaChromeClient(this, this){};

		setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Only the key-up is acted on, so one press of back triggers one onBackPressed,
				// not two.
				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					((IFragmentController) context).onBackPressed();
					ret = true;
				}
				return ret;
			}
		});
		
		setWebViewClient(webViewClient);
		setWebChromeClient(chromeClient);
		
		// Nothing loads until init is called.
		loadUrl(url);
	}
	
	/**
	 * The flag makes the script load once per page cycle; later finishes skip it until reloadUrl
	 * clears the flag.
	 */
	private void loadJavascript(){
		if(!pageFinishedCalled){
			pageFinishedCalled = true;
			loadUrl(javascript);
		}
		
		// Runs after every finish, whether or not the script ran, and fires the scroll callback
		// with unchanged positions.
		onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
	}
	

	@JavascriptInterface
	public void removeSplashScreen(){
		
	}

	/**
	 * The activity-result and plugin hooks do nothing, and getActivity, onMessage and
	 * getThreadPool return null.
	 */
	@Override
	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		
		
	}

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		
		
	}

	@Override
	public Activity getActivity() {
		
		return null;
	}

	@Override
	public Object onMessage(String id, Object data) {
		
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		
		return null;
	}
	
	public void reloadUrl(){
		// Clearing the flag lets the script run again once the reloaded page finishes.
		pageFinishedCalled = false;
		loadUrl(url);
	}

	public void setEspotObserver(FragmentWebView.IWebClientObserver observer) {
		this.observer = observer;
	}

	@Override
	public void setNetworkAvailable(boolean networkUp) {
		try{
			super.setNetworkAvailable(networkUp);
		} catch(Exception e){
			// Exceptions from the superclass are ignored so the app does not crash.
		}
	}
}
