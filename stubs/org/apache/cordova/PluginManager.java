// Stand-in for Apache Cordova 3's PluginManager: the plugins of one web view, named in res/xml/config.xml.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

public class PluginManager {

    private static final String TAG = "PluginManager";

    private final CordovaWebView app;
    private final CordovaInterface cordova;
    /** Service name -> plugin class name, from <feature name><param name="android-package" value/>. */
    private final Map<String, String> classNames = new HashMap<String, String>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<String, CordovaPlugin>();
    /** The <access origin> entries: hosts the web view may navigate to. */
    private final List<String> origins = new ArrayList<String>();

    public PluginManager(CordovaWebView app, CordovaInterface cordova) {
        this.app = app;
        this.cordova = cordova;
        loadConfig(app.getContext());
    }

    private void loadConfig(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            LOG.e(TAG, "res/xml/config.xml is missing");
            return;
        }
        XmlResourceParser xml = context.getResources().getXml(id);
        try {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) continue;
                String tag = xml.getName();
                if (tag.equals("feature")) {
                    feature = xml.getAttributeValue(null, "name");
                } else if (tag.equals("param") && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    // The onload param is not read, so every plugin is created on first use,
                    // whereas Cordova creates plugins marked onload at startup.
                    classNames.put(feature, xml.getAttributeValue(null, "value"));
                } else if (tag.equals("access")) {
                    origins.add(xml.getAttributeValue(null, "origin"));
                }
            }
        } catch (Exception e) {
            LOG.e(TAG, "res/xml/config.xml unreadable", e);
        } finally {
            xml.close();
        }
    }

    /** The service's plugin, created on first use and kept for this web view; null if none is named. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        String className = classNames.get(service);
        if (plugin == null && className != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(className).getConstructor().newInstance();
            } catch (Exception e) {
                LOG.e(TAG, "Cannot create plugin " + className, e);
                return null;
            }
            // Only the two fields are set here, whereas Cordova calls the new plugin's
            // initialize(cordova, webView), a method this stub's CordovaPlugin lacks.
            plugin.cordova = cordova;
            plugin.webView = app;
            plugins.put(service, plugin);
        }
        return plugin;
    }

    /** Runs one cordova.exec call of the page; the answer goes to callbackId's callbacks. */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        }
    }

    /** True when an <access> origin ("*", or scheme and host) covers the URL. */
    boolean isAllowed(String url) {
        Uri uri = Uri.parse(url);
        for (String origin : origins) {
            Uri allowed = Uri.parse(origin);
            // Hosts must match exactly here, whereas Cordova's whitelist also accepts wildcard
            // subdomains (a leading "*." on the host) and path patterns.
            if (origin.equals("*") || (allowed.getScheme().equals(uri.getScheme())
                    && allowed.getHost().equalsIgnoreCase(uri.getHost()))) {
                return true;
            }
        }
        return false;
    }
}
