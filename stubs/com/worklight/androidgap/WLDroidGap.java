// Stand-in for IBM Worklight's hybrid shell activity (WLDroidGap, a Cordova 3 activity).
package com.worklight.androidgap;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.worklight.wlclient.api.WLClient;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;

public class WLDroidGap extends Activity implements CordovaInterface {

    /** The plugin that gets the next onActivityResult. */
    protected CordovaPlugin activityResultCallback;
    private final Bundle properties = new Bundle();
    private final ExecutorService threadPool = Executors.newCachedThreadPool();

    /** Properties set before onCreate shape the window; "showTitle" (default false) keeps the title bar. */
    public void setBooleanProperty(String name, boolean value) {
        properties.putBoolean(name, value);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (!properties.getBoolean("showTitle", false)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        super.onCreate(savedInstanceState);
        try {
            WLClient.getInstance();
        } catch (RuntimeException e) {
            WLClient.createInstance(this);
        }
    }

    /** The shell is ready once the activity is created (the subclass's onCreate has run). */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        onWLInitCompleted(savedInstanceState);
    }

    public void onWLInitCompleted(Bundle savedInstanceState) {
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        activityResultCallback = command;
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        activityResultCallback = plugin;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    /** "exit" closes the activity; other messages need no answer. */
    @Override
    public Object onMessage(String id, Object data) {
        if ("exit".equals(id)) finish();
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
