/*
 * Hands out a new InvocationDataImpl on each create call. It collects the adapter, procedure,
 * parameters and an optional version. get() builds a WLProcedureInvocationData with a version
 * payload placed before the parameters. The version comes from the dotted string when one is set,
 * and otherwise from a lookup by procedure name. In time-warp mode, a JSON payload that has a
 * "version" key is replaced by a copy that also carries a preview token.
 */
package uk.co.galravo.homebaseapp.di.impl;

import com.worklight.wlclient.api.WLProcedureInvocationData;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.IDependency;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.util.JSONObjectNoEscape;
import uk.co.galravo.homebaseapp.util.Utils;

public class WrapperWLInvocationData implements IDependency{

	public <T> T create(Class<T> type) {
		// The requested type is ignored and the cast is unchecked, so a caller asking for anything
		// other than IWLInvocationData gets a ClassCastException where the result is used.
		return (T)new InvocationDataImpl();
	};
	
	private class InvocationDataImpl implements IWLInvocationData{

		private String adapterName;
		private String procedureName;
		private Object[] parameters;
		private String version;

		public void init(String adapterName, String procedureName) {
			this.adapterName = adapterName;
			this.procedureName = procedureName;
		}

		public void setParameters(String version, Object[] parameters){
			this.parameters = parameters;
			this.version = version;
		};

		public void setParameters(Object[] parameters){
			this.parameters = parameters;
		};

		/**
		 * Returns a new array with newObj first. For example, [a, b] with v gives [v, a, b], and
		 * null with v gives [v].
		 */
		private  Object[] prependParameter(Object[] objArray, Object newObj){
			ArrayList<Object> temp = new ArrayList<Object>();
			temp.add(newObj);
			if(objArray != null) {
				temp.addAll(Arrays.asList(objArray));
			}
			return temp.toArray();
		}

		public WLProcedureInvocationData get(){
			int[] versionArray;
			if(version!= null){
				// Splits on a literal dot and turns each piece into an int, with any piece that
				// fails to parse becoming 0. For example, "1.x.3" gives [1, 0, 3].
				String[] strVerArr = version.split("\\.");
				versionArray = new int[strVerArr.length];
				for (int i = 0; i < strVerArr.length; i++){
					try{
						versionArray[i] = Integer.parseInt(strVerArr[i]);
					}
					catch (Exception e){
						versionArray[i] = 0;
					}
				}
			}
			else
			{
				versionArray = Utils.getProcedureVersion(procedureName);
			}
			WLProcedureInvocationData invoc = new WLProcedureInvocationData(adapterName, procedureName);
			// The result is stored back into the field. getParameters after get() therefore
			// returns the payload first, and each further get() call puts one more payload at the
			// front.
			parameters = prependParameter(parameters, Utils.getVersionPayload(versionArray[0], versionArray[1], versionArray[2]));

			if (Utils.isTimeWarp() && parameters.length > 0)
			{
				Object object = parameters[0];
				if(object instanceof JSONObject)
				{
					// The replacement holds only "version" and "previewToken", so any other keys
					// of the original payload are dropped.
					JSONObject versionJSONObject = ((JSONObject) object).optJSONObject("version");
					if(versionJSONObject != null)
					{
						try {
							JSONObjectNoEscape noEscape = new JSONObjectNoEscape();
							noEscape.put("version", versionJSONObject);
							noEscape.put("previewToken", Utils.getTimeWarpToken());
							parameters[0] = noEscape;
						} catch (JSONException e) {
							//do nothing
						}

					}
				}
			}
			
			invoc.setParameters(parameters);
			return invoc;
		};

		public String getAdapterName() {
			return adapterName;
		}

		public String getProcedureName() {
			return procedureName;
		}

		public Object[] getParameters() {
			return parameters;
		};
	}
}
