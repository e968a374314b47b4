// Stands in for IBM Worklight's client API: a failed answer with its error code.
package com.worklight.wlclient.api;

import org.json.JSONObject;

public class WLFailResponse extends WLResponse {
    private final WLErrorCode errorCode;
    private final String errorMsg;

    public WLFailResponse(WLErrorCode errorCode, String errorMsg, WLRequestOptions options) {
        this(errorCode, errorMsg, null, options);
    }

    WLFailResponse(WLErrorCode errorCode, String errorMsg, JSONObject json, WLRequestOptions options) {
        super(json, options);
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public WLErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMsg + " " + getResponseJSON();
    }
}
