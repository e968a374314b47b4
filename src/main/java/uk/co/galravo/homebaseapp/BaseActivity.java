/*
 * Activity base built on WLDroidGap that also acts as the CordovaInterface for plugins. Before the
 * parent's onCreate it loads RichRelevance cookies and turns the title on. It remembers which
 * plugin asked for an activity result and forwards that result to it. It also filters out
 * Cordova's "exit" message.
 */
package uk.co.galravo.homebaseapp;

import android.content.Intent;
import android.os.Bundle;

import com.worklight.androidgap.WLDroidGap;

import java.util.concurrent.ExecutorService;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

import uk.co.galravo.homebaseapp.rec.RichRelevanceServiceImpl;

public class BaseActivity extends WLDroidGap implements CordovaInterface {
    
    /**
     * Declared as Object but holds a String, so id.equals matches the message id "exit".
     */
    private static final Object CORDOVA_EXIT_MESSAGE = "exit";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        RichRelevanceServiceImpl.loadRRCookies();
        
        // Both the property and the intent extra are set before super.onCreate runs.
        setBooleanProperty("showTitle", true);
        getIntent().putExtra("showTitle", true);
        
        super.onCreate(savedInstanceState);           
    }
    
    @Override
    public void setActivityResultCallback(final CordovaPlugin plugin) {
    	activityResultCallback = plugin;
    }

    @Override
    public void startActivityForResult(final CordovaPlugin plugin, final Intent intent, final int requestCode) {
    	// The plugin is stored before the activity starts, so onActivityResult can route the
    	// result back to it.
    	activityResultCallback = plugin;
        super.startActivityForResult(intent, requestCode);
    }

	@Override
	public ExecutorService getThreadPool() {
		return null;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The field is read once into a local, so the null check and the call use the same plugin.
        final CordovaPlugin callback = activityResultCallback;
        if(callback != null) {
            callback.onActivityResult(requestCode, resultCode, intent);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public Object onMessage(String id, Object data) {
    	
    	// ignore Cordova default exit message
        if (id.equals(CORDOVA_EXIT_MESSAGE)) return null;
        
        // Every message id other than "exit" goes to the parent unchanged.
        return super.onMessage(id, data);
    }
}
