/*
 * Describes one adapter procedure call. init names the adapter and procedure, setParameters
 * supplies the arguments and optionally a dotted version, and get builds the Worklight invocation.
 */
package uk.co.galravo.homebaseapp.di.dependencies;

import com.worklight.wlclient.api.WLProcedureInvocationData;

public interface IWLInvocationData {
	public void init(String adapterName, String procedureName);
	public void setParameters(String version ,Object[] parameters);
	public void setParameters(Object[] parameters);
	public WLProcedureInvocationData get();
	public String getAdapterName();
	public String getProcedureName();
	public Object[] getParameters();
}
