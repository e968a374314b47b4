/*
 * Builds a call to the "getDetails" procedure of the "Customer" adapter for one customer id and
 * hands the reply back as raw JSON.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;

public class MyDetailsRequest extends BaseRequest<JSONObject> {
	private static final String GET_DETAILS = "getDetails";
	private final static String ADAPTER_NAME = "Customer";
	
	
	/**
	 * The id is the only invocation parameter, and no listener is passed to the base constructor.
	 */
	public static MyDetailsRequest getDetails(Context context, String id){
		IWLInvocationData data = DI.get(IWLInvocationData.class);
		data.init(ADAPTER_NAME, GET_DETAILS);
		data.setParameters(new Object[]{id});
		
		return new MyDetailsRequest(context, data);
	}
	
	@Override
	public JSONObject parseOfflineData() {
		return null;
	}

	@Override
	public JSONObject parseLiveData(JSONObject wlResponse) {
		// The live reply object is returned as it is, without wrapping or parsing.
		return wlResponse;
	}
	
	public MyDetailsRequest(Context context, IWLInvocationData invocationData) {
		super(context, invocationData, null);
	}
}
