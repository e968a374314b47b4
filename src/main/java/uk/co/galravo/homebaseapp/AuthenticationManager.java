/*
 * Keeps the signed-in user in memory and mirrors it in a private SharedPreferences file whose file
 * name and entry keys are the string forms of four numeric constants. The constructor rebuilds the
 * user from the stored id, username and encrypted value. setUserTokens saves these after a login
 * response and builds the cookie list that syncCookies later pushes into the WebView cookie store.
 * performRememberMeLogin replays a stored user through the challenge handler and a request, then
 * successResp or errorResp runs. Login state changes post OnEventChangeMenu on the default
 * EventBus.
 */
package uk.co.galravo.homebaseapp;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler;
import uk.co.galravo.homebaseapp.challengehandler.User;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.event.OnEventChangeMenu;
import uk.co.galravo.homebaseapp.event.OnEventRefreshBasket;
import uk.co.galravo.homebaseapp.model.ForceLoginResponse;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.util.Utils;

/**
 * This class holds the current logged in user information, as well as setting static and session cookies.
 * 
 */
public class AuthenticationManager {
    
    /**
     * Used only through String.valueOf: Key names the preferences file, and the other three name
     * its entries.
     */
    private final static long Username = 506807962702l;
    private final static long Password = 923234662801l;
    private final static long Key = 828706437631l;
    private final static long Id = 888234432801l;

    /**
     * Stays null until setUserTokens runs, and syncCookies does nothing while it is null or empty.
     */
    private ArrayList<String> cookies;
    /**
     * A non-null user is what isLoggedIn reports as logged in.
     */
    private User user;

    /**
     * All three entries must be present, otherwise the constructor returns early and user stays
     * null. Any exception from decryption is swallowed, which also leaves user null.
     */
    public AuthenticationManager(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(String.valueOf(Key), Context.MODE_PRIVATE);
        final String id = prefs.getString(String.valueOf(Id), null);
        if (id == null) return;
        final String username = prefs.getString(String.valueOf(Username), null);
        if (username == null) return;
        final String encPassword = prefs.getString(String.valueOf(Password), null);
        if (encPassword == null) return;
        
        try {
            // EncryptionUtil decrypts with an AES key kept in its own preferences file, so this
            // only succeeds while that key can still be read back.
            final String password = EncryptionUtil.decryptFromHex(context, encPassword);
            user = new User(id, username, password);
        } catch (Exception e) {}
    }

    /**
     * With no restored user, the listener gets onError(null) at once. Otherwise a BaseRequest is
     * built for the "Customer"/"fakeLogin" invocation, and its outcome runs successResp or
     * errorResp before the listener is told.
     */
    public void performRememberMeLogin(final Context context, final OnResponseListener<ForceLoginResponse> listener) {
        if (user != null) {
            // The restored user is handed to the challenge handler before the request is built.
            CustomChallengeHandler.getChallengeHandler().setInitialLoginToken(user);
            
            final IWLInvocationData data = DI.get(IWLInvocationData.class); 
            data.init("Customer", "fakeLogin");
            new BaseRequest<ForceLoginResponse>(context, data, new OnResponseListener<ForceLoginResponse>() {
                @Override
                public void onResponse(ForceLoginResponse response) {
                    successResp(context, response);
                    // The listener receives null, not the response, so it only learns whether the
                    // call succeeded.
                    if (listener != null) listener.onResponse(null);
                }
                
                @Override
                public void onError(ForceLoginResponse response) {
                    errorResp(context, response);
                    if (listener != null) listener.onError(null);
                }
            });
        } else {
            if (listener != null) listener.onError(null);
        }
    }
    
    /**
     * Posts the basket refresh first and the menu change second.
     */
    public void successResp(Context context, ForceLoginResponse response) {
    	EventBus.getDefault().post(new OnEventRefreshBasket());
        EventBus.getDefault().post(new OnEventChangeMenu());
    }
    
    /**
     * Removes only the three user entries from the file and drops the in-memory user, so
     * isLoggedIn turns false before the menu event is posted.
     */
    public void errorResp(Context context, ForceLoginResponse response) {
        removeUserTokens(context);
        user = null;
        EventBus.getDefault().post(new OnEventChangeMenu());
    }
    
    /**
     * Clears every entry in the preferences file, not just the three user keys. commit writes
     * synchronously before the menu event is posted.
     */
    public synchronized void setLoggedOut(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(String.valueOf(Key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
        user = null;
        
        EventBus.getDefault().post(new OnEventChangeMenu());
    }

    /**
     * A null id or username leaves any stored value for it unchanged. The cookie list is replaced
     * on every call.
     */
    public synchronized void setUserTokens(Context context, JSONObject loginObj, String id, String username) {
        final SharedPreferences prefs = context.getSharedPreferences(String.valueOf(Key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();

        if (id != null) editor.putString(String.valueOf(Id), id);
        if (username != null) editor.putString(String.valueOf(Username), username);
        
        final JSONArray cooArr = loginObj.optJSONArray("webCookies");
        cookies = new ArrayList<String>();

        if (cooArr != null) {
            String name, value;
            for (int i = 0; i < cooArr.length(); i++) {
                final JSONObject cookieObj = cooArr.optJSONObject(i);
                if (cookieObj != null) {
                    name = cookieObj.optString("name");
                    value = cookieObj.optString("value");
                    if (name == null || value == null) continue;
                    try {
                        // A cookie object {"name":"WC_PERSISTENT","value":"abc"} adds
                        // "WC_PERSISTENT=abc" to the list.
                        cookies.add(name + "=" + value);

                        if (name.equals("WC_PERSISTENT")) {
                            // The user is set before encryption, so if encryptToHex throws, the
                            // user is kept in memory but its value is not persisted.
                            user = new User(id, username, value);
                            editor.putString(String.valueOf(Password), EncryptionUtil.encryptToHex(context, value));
                        }
                    } catch (Exception e) {
                        // silently fail
                    }
                }
            }
        }
        
        // add the device id
        final boolean isTablet = context.getResources().getBoolean(R.bool.isTablet);
        // Always appended, so the list is never empty after this method: a tablet resource gives
        // "WC_MOBILEDEVICEID=100", otherwise 101.
        cookies.add("WC_MOBILEDEVICEID=" + ((isTablet) ? 100 : 101));
        
        // The id and username are written even when no WC_PERSISTENT cookie arrived.
        editor.commit();
        EventBus.getDefault().post(new OnEventChangeMenu());
    }

    /**
     * Wipes all existing WebView cookies, then sets each stored "name=value" string for the host
     * from Utils.getWCSHost().
     */
    public synchronized void syncCookies(Context context) {
        if (cookies != null && cookies.size() > 0) {
            // CookieSyncManager.createInstance must run before CookieSyncManager.getInstance is
            // called below.
            CookieSyncManager.createInstance(context);

            final CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.setAcceptCookie(true);

            for (String cookie : cookies) {
                cookieManager.setCookie(Utils.getWCSHost(), cookie);
            }

            CookieSyncManager.getInstance().sync();
        }
    }
    
    /**
     * Clears every WebView cookie whether or not a list was synced, then re-adds the device id
     * cookie through Utils.
     */
    public synchronized void unsyncCookies(Context context) {
        CookieSyncManager.createInstance(context);
        
        final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
        
        Utils.addDeviceIDCookie();
    }

    /**
     * Based only on the in-memory user; nothing is read from preferences.
     */
    public synchronized boolean isLoggedIn(Context context) {
        return user != null;
    }
    
    /**
     * Leaves any other entries in the same file in place, unlike setLoggedOut.
     */
    private void removeUserTokens(Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(String.valueOf(Key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        editor.remove(String.valueOf(Username));
        editor.remove(String.valueOf(Password));
        editor.remove(String.valueOf(Id));
        editor.commit();
    }

    /**
     * Both getters return null while no user is held.
     */
    public String getUserId() {
        return (user == null) ? null : user.getUserId();
    }
    
    public String getId() {
        return (user == null) ? null : user.getId();
    }
}
