/*
 * A callback pair; onError carries a result of the same type as success.
 */
package uk.co.galravo.homebaseapp.model.loaders;

public interface OnResponseListener<T> {
	public void onResponse(T response);
	public void onError(T response);
}
