// Stands in for IBM Worklight's client API: a realm's handler; it sees every answer first and receives its own login calls.
package com.worklight.wlclient.api.challengehandler;

import com.worklight.wlclient.api.WLClient;
import com.worklight.wlclient.api.WLProcedureInvocationData;
import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

public abstract class ChallengeHandler implements WLResponseListener {
    private final String realm;

    public ChallengeHandler(String realm) {
        this.realm = realm;
    }

    public String getRealm() {
        return realm;
    }

    public abstract boolean isCustomResponse(WLResponse response);

    public abstract void handleChallenge(WLResponse response);

    protected void submitAdapterAuthentication(WLProcedureInvocationData invocationData, WLRequestOptions options) {
        WLClient.getInstance().invokeProcedure(invocationData, this, options);
    }

    /** Throws when no challenge of this realm is in progress (no call waits on it). */
    protected void submitSuccess(WLResponse response) {
        if (!WLClient.getInstance().releaseWaitingCalls(this, true, response)) {
            throw new IllegalStateException("No challenge in progress for realm " + realm);
        }
    }

    protected void submitFailure(WLResponse response) {
        WLClient.getInstance().releaseWaitingCalls(this, false, response);
    }
}
