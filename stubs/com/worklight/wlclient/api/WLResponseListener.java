// Stands in for IBM Worklight's client API: receives a procedure's answer.
package com.worklight.wlclient.api;

public interface WLResponseListener {
    void onSuccess(WLResponse response);

    void onFailure(WLFailResponse response);
}
