// Stands in for IBM Worklight's client API: per-call options (timeout in ms, invocation context, headers).
package com.worklight.wlclient.api;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class WLRequestOptions {
    int timeout;
    Object invocationContext;
    private final List<Header> headers = new ArrayList<Header>();

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void setInvocationContext(Object invocationContext) {
        this.invocationContext = invocationContext;
    }

    public List<Header> getHeaders() {
        return headers;
    }
}
