/*
 * After sign-in, fetches the customer's details and fires a registration analytics event with the
 * customer id, primary email and first postcode.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.BaseActivity;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.JsonWrapperBase;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;

public class SigninAnalyticsRequest {
	private static final String CUSTOMER_ADAPTER = "Customer";
	private static final String CUSTOMER_GET_DETAILS = "getDetails";
	
	public static void signinAnalyticsRequest(IFragmentController controller, JSONObject loginResp){
		JsonWrapperBase respWrap = new JsonWrapperBase(loginResp);
		
		String id;
		// The id comes from "Customer.id" when the login reply has a "Customer" key, and otherwise
		// from "realmObject.id"; with no id, no request is built.
		if( loginResp.has("Customer") )
			id = respWrap.optStr("Customer", "id");
		else
			id = respWrap.optStr("realmObject", "id");
		
		if( id != null) {
			final String fid = id;
			IWLInvocationData data = DI.get(IWLInvocationData.class);
			data.init(CUSTOMER_ADAPTER, CUSTOMER_GET_DETAILS);
			data.setParameters(new String[]{id});
			
			// The controller must be a BaseActivity or this cast throws; fid is a final copy so
			// the anonymous request can use it.
			BaseRequest<JSONObject> req = new BaseRequest<JSONObject>((BaseActivity) controller) {
				@Override
				public JSONObject parseLiveData(JSONObject response) {
					JsonWrapperBase jwb = new JsonWrapperBase(response);
					String email = jwb.optStr("Customer", "ContactDetails", "Email", "primary");
					// "N/A" stays when the address list is absent or empty or has no PostCode,
					// since any exception there is caught.
					String zip = "N/A";
					try{
						JSONArray addressList = jwb.optArr("Customer", "AddressList", "Address");
						zip = addressList.getJSONObject(0).getString("PostCode");
					}
					catch(Exception e){}

					AnalyticsHelper.INSTANCE.getAnalytics().fireRegistration(fid, email, zip, null);
					return null;
				}
			};
			req.init(data, null);
		}
	}
}
