/*
 * Wraps parsed error codes whose keys mean the session is no longer valid, such as invalid-cookie
 * replies to basket calls, and gives the wrapped description as the log message.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

import java.util.HashSet;
import java.util.Set;

public class LogoutErrorCode extends ErrorCode {

	public ErrorCode ec;

	public LogoutErrorCode(ErrorCode ec) {
		super();
		this.ec = ec;
	}

	public String getLogMessage() {
		return ec.description;
	}

	public static boolean checkIfLogoutTypeError(String errorKeyToCheck) {
		return getLogoutErrorKeys().contains(errorKeyToCheck);
	}

	/**
	 * Builds a new set on each call; matching needs the exact key, so "getBasket-401-0002-" and
	 * "getBasket-401-0002-_ERR_INVALID_COOKIE" are separate entries.
	 */
	private static Set<String> getLogoutErrorKeys() {
		Set<String> logoutKeySet = new HashSet<String>();
		logoutKeySet.add("getBasket-400-9999-CWXBB1012E");
		logoutKeySet.add("getBasket-401-0002-_ERR_INVALID_COOKIE");
		logoutKeySet.add("getBasket-401-0002-");
		logoutKeySet.add("updateBasket-400-9999-CWXBB1012E");
		logoutKeySet.add("updateBasket-401-0002-_ERR_INVALID_COOKIE");
		logoutKeySet.add("updateBasket-401-0002-");
		return logoutKeySet;
	}

}
