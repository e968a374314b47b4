/*
 * Factory contract: returns an object usable as the requested type.
 */
package uk.co.galravo.homebaseapp.di;

public interface IDependency {
	public <T> T create(Class<T> type);
}
