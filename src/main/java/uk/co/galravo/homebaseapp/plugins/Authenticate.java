/*
 * Handles sign-in, registration and password reset requested by the web page. Sign-in and
 * registration show the web view's loading state, build a Customer adapter invocation through the
 * DI container, and pass it to the shared challenge handler with request options and the page's
 * callback. Registration first fills a JSON template from the submitted form object. Password
 * reset only opens an external browser page. All three actions share one throttle.
 */
package uk.co.galravo.homebaseapp.plugins;

import android.content.Context;
import android.content.pm.PackageManager;

import com.worklight.wlclient.api.WLRequestOptions;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.BaseActivity;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.loaders.BaseRequest;
import uk.co.galravo.homebaseapp.util.JsonFormat;
import uk.co.galravo.homebaseapp.util.Utils;

public class Authenticate extends CordovaPlugin {

    /**
     * Template for the registration payload. Each $name placeholder is replaced by
     * JsonFormat.strToJson from the replacements map, and the single-quoted result is parsed by
     * org.json's lenient parser.
     */
    private static final String RegPayload = "{" +
            "'AddressList': { 'Address': { 'PostCode': '$postCode' } }," +
            "'ContactDetails': {'Email': {'type': 'primary','value': '$email'} }," +
            "'Name': {'FirstName': '$firstName','LastName': '$lastName','Salutation': '$salutation'}," +
            "'Password': {'encrypted' : 'false','type': 'text','value': '$password'}, " +
            "'HrgOffersFlag': '$HrgOffersFlag', 'ShareRegisterFlag': '$ShareRegisterFlag'" +
            "}";


    private static final String HEADER_APP_NAME = "HomebaseStrategicApp";
    private static PluginBlocker blocker = new PluginBlocker();

    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

        // The throttle is consumed before the action is checked, so any call within two seconds of
        // an accepted one is dropped, whatever its action.
        if (blocker.canExecute()) {
            if (action.equals("authenticate")) {

                // Clears the soft-login flag on BaseRequest before an explicit sign-in starts.
                BaseRequest.softLoginRequired = false;

                ((IFragmentController) cordova).getWebViewController().loading();
                // Invokes the Customer adapter's doLogin procedure with the first two string
                // arguments as its parameters.
                IWLInvocationData data = DI.get(IWLInvocationData.class);
                data.init("Customer", "doLogin");
                data.setParameters(new String[]{args.getString(0), args.getString(1)});

                // The page's callback goes to the challenge handler with the request, so the
                // sign-in result can reach the page.
                CustomChallengeHandler.getChallengeHandler().authenticate(data.get(),
                        createOptions((BaseActivity)cordova), callbackContext);

            } else if (action.equals("register")) {
                IFragmentController fc = ((IFragmentController) cordova);
                fc.getWebViewController().loading();

                JSONObject registrationObj = args.getJSONObject(0);
                HashMap<String,String> replacements = new HashMap<>();
                replacements.put("lastName", registrationObj.optString("lastName"));
                replacements.put("password", registrationObj.optString("password"));
                // Email is lower-cased and postcode upper-cased before they enter the payload.
                replacements.put("email", registrationObj.optString("email").toLowerCase());
                replacements.put("postCode", registrationObj.optString("postCode").toUpperCase());
                replacements.put("firstName", registrationObj.optString("firstName"));
                replacements.put("salutation", registrationObj.optString("title"));
                replacements.put("lastName", registrationObj.optString("lastName"));

                // A missing flag counts as false: share true gives "N", while share false or
                // absent gives "Y". The offers flag is mapped the same way.
                String shareRegister = registrationObj.optBoolean("share",false) ? "N" : "Y";
                String hbrgOffers = registrationObj.optBoolean("offers",false) ? "N" : "Y";

                replacements.put("ShareRegisterFlag", shareRegister);
                replacements.put("HrgOffersFlag", hbrgOffers);

                StringBuilder transformed = new StringBuilder();
                new JsonFormat().strToJson(transformed, RegPayload, replacements);
                // The filled template becomes the single parameter of the register procedure.
                JSONObject payloadObj = new JSONObject(transformed.toString());

                IWLInvocationData data = DI.get(IWLInvocationData.class);
                data.init("Customer", "register");
                data.setParameters(new Object[]{payloadObj});
                // Marks the coming authentication as a registration before the request is sent.
                fc.setRegisterAuthentication(true);
                CustomChallengeHandler.getChallengeHandler().authenticate(data.get(),
                        createOptions((BaseActivity)cordova), callbackContext);

            } else if (action.equals("forgotPassword")) {
                ((IFragmentController) cordova).launchBrowser(Utils.getWCSHost() +"/ResetPasswordGuestErrorView?catalogId=10011&langId=110&storeId=10201");
            }
        }

        // Cordova treats a false return as an invalid action. These three actions report true even
        // when the throttle dropped them.
        return action.equals("authenticate") || action.equals("register") || action.equals("forgotPassword");
    }

    /**
     * Version comes from the package info, or "N/A" if the package is not found. The timeout comes
     * from resources. The User-Agent reads HomebaseStrategicApp/<versionName>/<http.agent>.
     */
    private WLRequestOptions createOptions(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "N/A";
        }

        WLRequestOptions options = new WLRequestOptions();
        options.setTimeout(context.getResources().getInteger(R.integer.worklight_adapter_call_timeout));
        options.setInvocationContext(context);
        options.getHeaders().add(new BasicHeader("User-Agent", HEADER_APP_NAME + "/" + version + "/" + System.getProperty("http.agent")));

        return options;


    }


}
