/*
 * Wraps the Worklight client. Connect once with a Context, then invoke adapter procedures
 * described by IWLInvocationData, optionally with request options.
 */
package uk.co.galravo.homebaseapp.di.dependencies;

import android.content.Context;

import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponseListener;

public interface IWLClient {
	public void connect(Context context, WLResponseListener listener);
	public void invokeProcedure(IWLInvocationData data, WLResponseListener listener);
	public void invokeProcedure(IWLInvocationData data,WLResponseListener listener, WLRequestOptions options);
}
