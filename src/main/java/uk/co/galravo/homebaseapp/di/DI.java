/*
 * A static registry that maps a class to the IDependency that creates it. put registers a factory,
 * get asks it for an instance, and clear removes all entries.
 */
package uk.co.galravo.homebaseapp.di;

import java.util.Hashtable;

public class DI {

	private static Hashtable<Class<?>, IDependency> classHash = new Hashtable<Class<?>, IDependency>();

	public static void put(Class<?> entry, IDependency dependency) {
		classHash.put(entry, dependency);
	}

	public static <T> T get(Class<T> type) {
		IDependency dependency = classHash.get(type);
		// An unregistered type gives a null dependency and a NullPointerException, so call
		// containsKey first when unsure.
		return dependency.create(type);
	}

	public static void clear() {
		classHash.clear();
	}

	public static boolean containsKey(Class<?> key) {
		return classHash.containsKey(key);
	}

}
