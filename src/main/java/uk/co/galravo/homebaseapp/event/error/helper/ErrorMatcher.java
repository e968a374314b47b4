/*
 * Finds the ErrorCode for a failed call by comparing its operation, status code and two detail
 * strings with the keys of one group of the table, chosen by the event context. Keys have the form
 * operation-status-detail-detail, where "(null)" marks a missing part and "key:" is ignored on
 * both sides. The first matching key is returned, wrapped in a subclass when one of those accepts
 * the key; a "Default" key supplies the fallback.
 */
package uk.co.galravo.homebaseapp.event.error.helper;

import android.util.Log;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.JsonWrapperBase;

public class ErrorMatcher {

	private static final String UNDEFINED_TOKEN = "undefined";
	private static final String NULL_TOKEN = "\\(null\\)";
	/**
	 * Groups are the operation, a numeric status or "(null)", a numeric detail or "(null)", and an
	 * optional detail that may carry "key:"; a trailing dash is allowed.
	 */
	private static final Pattern errorKeyPattern = Pattern
			.compile("(\\w+)-(\\d+|\\(null\\))-(\\d+|\\(null\\))-(key:[_\\w]*|[_\\w]+|\\(null\\))?-?");
	private EventErrorContext eCtx;
	private static final Pattern defaultPattern = Pattern.compile("Default");

	public ErrorMatcher(EventErrorContext eCtx) {
		this.eCtx = eCtx;
	}

	/**
	 * Returns the first matching key's entry, otherwise a DefaultErrorCode if the group has a
	 * "Default" key, otherwise null; an unknown group is logged and also gives null.
	 */
	public synchronized ErrorCode matchError(String operation, int statusCode,
			String errorDetails3, String errorDetails6) {

		Map<String, Map<String, ErrorCode>> ecm = ErrorCodesHelper.INSTANCE
				.getErrorCodes();

		Map<String, ErrorCode> errorCodesMap = ecm.get(eCtx
				.getErrorCodeGroupName());
		if(errorCodesMap != null) {
			ErrorCode errorCode = null;
			for (String errorKey : errorCodesMap.keySet()) {
				Matcher matcher = errorKeyPattern.matcher(errorKey);
				if (matcher.matches()) {

					// Example: key "updateBasket-400-9999-key:_ERR_INVALID_INPUT" matches
					// operation "updateBasket", status 400, detail "9999", and a second detail of
					// "_ERR_INVALID_INPUT" or "key:_ERR_INVALID_INPUT".
					String found_operation = matcher.group(1);
					if (operation.equals(found_operation)) {
						String detected_statusCode = matcher.group(2);
						String statusOpStr = prepareStatusCodeString(statusCode);
						if (statusOpStr.equals(detected_statusCode)) {
							String detected_errorDetails3 = replaceNullWithEmpty(matcher
									.group(3));
							// Null, empty and "undefined" all become "", so they match a key part
							// that is "(null)" or absent.
							errorDetails3 = prepareErrorToken(errorDetails3);
							if (detected_errorDetails3
									.equals(errorDetails3)) {
								String detected_errorDetails6 = "";
								if (matcher.groupCount() > 3) {
									// group(4) is null when the key has no fourth part, as in
									// "getBasket-404-9999-"; the next step turns that null into
									// "".
									detected_errorDetails6 = matcher.group(4);
								}
								detected_errorDetails6 = replaceNullWithEmpty(
										eraseUselessSubstringsKeyColon(detected_errorDetails6));
								errorDetails6 = prepareErrorToken(errorDetails6);

								if (detected_errorDetails6
										.equals(errorDetails6)) {
									errorCode = errorCodesMap.get(errorKey);
		
									// Each subclass tests the exact key string and the first that
									// accepts it picks the wrapper; otherwise the plain parsed
									// entry is returned.
									if (LogoutErrorCode
											.checkIfLogoutTypeError(errorKey)) {
										errorCode = new LogoutErrorCode(
												errorCodesMap.get(errorKey));

									} else if (BasketEmptyErrorCode
											.checkIfBasketEmptyTypeError(errorKey)) {
										errorCode = new BasketEmptyErrorCode(
												errorCodesMap.get(errorKey));

									} else if (BasketOverstockErrorCode
											.checkIfBasketOverstockTypeError(errorKey)) {
										errorCode = new BasketOverstockErrorCode(
												errorCodesMap.get(errorKey));

									} else if (PassExpiredErrorCode
											.checkIfPassExpiredTypeError(errorKey)) {

										errorCode = new PassExpiredErrorCode(
												errorCodesMap.get(errorKey));
									}
								
									
									return errorCode;
								}
							}
						}
					}
				} else {
					// Non-matching keys other than "Default" are skipped; the fallback is kept but
					// the loop keeps looking for a real match.
					if (defaultPattern.matcher(errorKey).matches()) {

						errorCode = new DefaultErrorCode(
								errorCodesMap.get(errorKey));
					}

				}
			}

			return errorCode;
		}
		else {
			Log.e("Homebase", "Wrong error code group name given (ex. 'Location'). Cannot retrive errorCode details");
		}
		return null;

	}

	public ErrorCode matchError(String operation, JsonWrapperBase jw)
			throws Exception {
		int statusCode = jw.optInt("statusCode");

		JSONArray errors = jw.optArr("errors");

		// Details come from indexes 3 and 6 of the "errors" array; getString throws if either is
		// absent.
		String errorDetails3 = errors.getString(3);
		String errorDetails6 = errors.getString(6);

		return matchError(operation, statusCode, errorDetails3, errorDetails6);

	}


	public ErrorCode matchDefault() {
		// Uses operation "Default" with no status or details, so the fallback entry is returned
		// unless a key with that operation matches first.
		return matchError("Default", -1, null, null);
	}

	private String prepareStatusCodeString(final int statusCode) {
		String statusOpStr;
		// A negative code stands for a missing status and maps to the null token instead of a
		// number.
		if (statusCode < 0) {
			statusOpStr = NULL_TOKEN;
		} else {
			statusOpStr = String.valueOf(statusCode);
		}
		return statusOpStr;
	}

	private String prepareErrorToken(String errorToken) {
		if (errorToken == null || errorToken.equals("") || errorToken.equals(UNDEFINED_TOKEN)) {
			return "";
		} else {
			return eraseUselessSubstringsKeyColon(errorToken);
		}
	}

	/**
	 * Every "key:" is removed, not only a leading one.
	 */
	private String eraseUselessSubstringsKeyColon(String errorCode) {
		if (errorCode == null) {
			return "";
		}
		return errorCode.replaceAll("key:", "");
	}

	private String replaceNullWithEmpty(String detected) {
		// NULL_TOKEN is a regex for the literal "(null)", so that text becomes "".
		return detected.replaceAll(NULL_TOKEN, "");
	}

}
