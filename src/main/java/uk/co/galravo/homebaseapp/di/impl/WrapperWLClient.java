/*
 * Implements IWLClient by delegating to the WLClient singleton, and also serves as its own
 * IDependency, so create returns this same object. connect creates the singleton on first use.
 * Both invokeProcedure overloads call getInstance directly, so connect must have run first.
 */
package uk.co.galravo.homebaseapp.di.impl;

import android.content.Context;

import com.worklight.wlclient.api.WLClient;
import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponseListener;

import uk.co.galravo.homebaseapp.di.IDependency;
import uk.co.galravo.homebaseapp.di.dependencies.IWLClient;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;

public class WrapperWLClient implements IDependency,IWLClient{

	public WrapperWLClient(){};

	@Override
	public void invokeProcedure(IWLInvocationData procedureData,WLResponseListener responseListener,WLRequestOptions options) {
		WLClient.getInstance().invokeProcedure(procedureData.get(), responseListener ,options);	
	}

	@Override
	public void invokeProcedure(IWLInvocationData procedureData,WLResponseListener responseListener) {
		WLClient.getInstance().invokeProcedure(procedureData.get(), responseListener);
	}

	@Override
	public void connect(Context context, WLResponseListener responseListener) {
		WLClient wlClient;
		// getInstance throws a RuntimeException when no instance exists yet, and the catch creates
		// one from the context.
		try { 
			wlClient = WLClient.getInstance();
		} catch (RuntimeException e) {
			// No instance exists 
			wlClient = WLClient.createInstance(context);
		}
		wlClient.connect(responseListener);
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T create(Class<T> type) {
		// Accepts only types this object implements. For example, IWLClient returns this, while
		// IWLInvocationData throws an IllegalArgumentException.
		if(!(type.isInstance(this)))
			throw new IllegalArgumentException();
		return (T)this;
	}
	
}
