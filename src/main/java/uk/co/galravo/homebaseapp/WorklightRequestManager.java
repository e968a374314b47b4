/*
 * Routes Worklight procedure calls through one shared connection. A call made while not connected
 * is queued and triggers a connect, with this manager as the connect listener. Success runs a
 * remember-me login and then sends the queued calls in order. Repeated failure reports the failure
 * to every queued caller. All public entry points are synchronized, so queueing and state changes
 * cannot interleave.
 */
package uk.co.galravo.homebaseapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import java.util.Vector;

import uk.co.galravo.homebaseapp.challengehandler.CustomChallengeHandler;
import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLClient;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;

public class WorklightRequestManager implements WLResponseListener {
    public interface LoggedInObserver {
        void onStateChange(boolean isAuthenticated);
    }

    /**
     * Counts connect failures: the first two retry when a network is up, and the third fails the
     * backlog.
     */
    private static final int CMaxRetryCount = 3;

    private static WorklightRequestManager singleton;

    private Vector<WLProcedure> procedureBacklog = new Vector<WLProcedure>();
    private int retryCount = 0;

    /**
     * Held only while a connect is in progress, for retries and the remember-me login; cleared on
     * success or failure.
     */
    private Context tempConnectContext;
    private ConnectionState connectionState = ConnectionState.NotConnected;

    private WorklightRequestManager() {
    }

    public static WorklightRequestManager getInstance() {
        if (singleton == null) {
            singleton = new WorklightRequestManager();
        }
        return singleton;
    }

    private AuthenticationManager authenticationManager;

    public synchronized void invokeProcedure(Context context, IWLInvocationData inIWLInvocationData, WLResponseListener inWLResponseListener, WLRequestOptions inOptions) {
        // When connected, the call goes straight to the client. Otherwise it waits in the backlog
        // until onSuccess or fail drains it.
        if (this.connectionState == ConnectionState.Connected)
            DI.get(IWLClient.class).invokeProcedure(inIWLInvocationData, inWLResponseListener, inOptions);
        else {
            this.procedureBacklog.add(new WLProcedure(inIWLInvocationData, inWLResponseListener, inOptions));
            connect(context); // will fail if no connectivity available
        }
    }

    public synchronized void invokeProcedure(Context context, IWLInvocationData inIWLInvocationData, WLResponseListener inWLResponseListener) {
        if (this.connectionState == ConnectionState.Connected)
            DI.get(IWLClient.class).invokeProcedure(inIWLInvocationData, inWLResponseListener);
        else {
            this.procedureBacklog.add(new WLProcedure(inIWLInvocationData, inWLResponseListener, null));
            connect(context); // will fail if no connectivity available
        }
    }

    public synchronized void connect(Context inContext) {
        if (authenticationManager == null) {
            authenticationManager = new AuthenticationManager(HomeBaseApplication.get().getApplicationContext());
        }
        // Only NotConnected starts a connect. While Connecting, further calls just add to the
        // backlog that the pending attempt will drain.
        if (this.connectionState == ConnectionState.NotConnected) {
            this.tempConnectContext = inContext;
            this.connectionState = ConnectionState.Connecting;
            DI.get(IWLClient.class).connect(inContext, this);
        }
    }

    public synchronized AuthenticationManager getAuthenticationManager() {
        if (authenticationManager == null) {
            authenticationManager = new AuthenticationManager(HomeBaseApplication.get().getApplicationContext());
        }
        return authenticationManager;
    }

    @Override
    public synchronized void onFailure(WLFailResponse inWLFailResponse) {
        this.retryCount++;
        // Failures one and two give counts 1 and 2, both below 3, so they retry; the third reaches
        // 3 and fails.
        if (this.retryCount < CMaxRetryCount) {
            // Retry the connection only if a network is currently available
            final ConnectivityManager conMgr = (ConnectivityManager) tempConnectContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            final NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnectedOrConnecting())
                DI.get(IWLClient.class).connect(tempConnectContext, this);
            else
                fail(inWLFailResponse);
        } else {
            fail(inWLFailResponse);
        }
    }

    @Override
    public synchronized void onSuccess(WLResponse inWLResponse) {
        CustomChallengeHandler.getChallengeHandler();
        // Runs before the context is cleared below, since it is passed the context.
        getAuthenticationManager().performRememberMeLogin(tempConnectContext, null);
        this.connectionState = ConnectionState.Connected;
        retryCount = 0;
        tempConnectContext = null;
        while (!this.procedureBacklog.isEmpty()) {

            // Taken from the front so calls go out in queued order; null options select the
            // overload without options.
            final WLProcedure proc = this.procedureBacklog.remove(0);
            if (proc.options == null)
                DI.get(IWLClient.class).invokeProcedure(proc.data, proc.listener);
            else
                DI.get(IWLClient.class).invokeProcedure(proc.data, proc.listener, proc.options);
        }
    }

    private void fail(WLFailResponse response) {
        // Resetting to NotConnected makes the next invokeProcedure start a fresh connect; each
        // waiting listener gets the same failure response.
        this.connectionState = ConnectionState.NotConnected;
        retryCount = 0;
        tempConnectContext = null;
        while (!this.procedureBacklog.isEmpty()) {
            final WLProcedure proc = this.procedureBacklog.remove(0);
            proc.listener.onFailure(response);
        }
    }

    private enum ConnectionState {
        Connected, Connecting, NotConnected,
    };

    /**
     * Holds one deferred call's arguments until the connection is ready.
     */
    private class WLProcedure {
        IWLInvocationData data;
        WLResponseListener listener;
        WLRequestOptions options;

        WLProcedure(IWLInvocationData inIWLInvocationData, WLResponseListener inWLResponseListener, WLRequestOptions inOptions) {
            this.data = inIWLInvocationData;
            this.listener = inWLResponseListener;
            this.options = inOptions;
        }
    }
}
