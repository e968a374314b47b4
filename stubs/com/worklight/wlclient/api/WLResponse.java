// Stands in for IBM Worklight's client API: an answer, its status ("statusCode" or 200) and the caller's context.
package com.worklight.wlclient.api;

import org.json.JSONObject;

public class WLResponse {
    private final JSONObject json;
    private final int status;
    private final WLRequestOptions options;

    WLResponse(JSONObject json, WLRequestOptions options) {
        this.json = json;
        this.status = json == null ? 0 : json.optInt("statusCode", 200);
        this.options = options;
    }

    public JSONObject getResponseJSON() {
        return json;
    }

    public int getStatus() {
        return status;
    }

    public Object getInvocationContext() {
        return options == null ? null : options.invocationContext;
    }
}
