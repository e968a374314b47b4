// Stands in for IBM Worklight's client API: one client (one session of standin.Adapters), answering on its worker thread.
// A call goes out once the main thread has finished the work in hand, as a real round trip would.
package com.worklight.wlclient.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.worklight.wlclient.api.challengehandler.ChallengeHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import standin.Adapters;

public class WLClient {
    private static WLClient instance;

    private final Context context;
    private final Adapters adapters = new Adapters();
    private final Map<String, ChallengeHandler> handlers = new ConcurrentHashMap<String, ChallengeHandler>();
    private final List<Call> waiting = new ArrayList<Call>();
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ThreadPoolExecutor worker = new ThreadPoolExecutor(1, 1, 5, TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(), r -> {
                Thread t = new Thread(r, "WLClient worker");
                t.setDaemon(true);
                return t;
            });

    private WLClient(Context context) {
        this.context = context.getApplicationContext();
        worker.allowCoreThreadTimeOut(true);
    }

    /** Replaces any earlier client: a new session with no challenge handlers. */
    public static synchronized WLClient createInstance(Context context) {
        return instance = new WLClient(context);
    }

    public static synchronized WLClient getInstance() {
        if (instance == null) {
            throw new RuntimeException("WLClient not created; call createInstance first");
        }
        return instance;
    }

    public void connect(WLResponseListener listener) {
        send(() -> {
            // Only the device's network state is checked here, and no server is contacted, where
            // Worklight opens a session with its server.
            if (networkUp()) {
                listener.onSuccess(new WLResponse(new JSONObject(), null));
            } else {
                listener.onFailure(new WLFailResponse(WLErrorCode.UNRESPONSIVE_HOST, "No network", null));
            }
        });
    }

    public void registerChallengeHandler(ChallengeHandler handler) {
        handlers.put(handler.getRealm(), handler);
    }

    public void invokeProcedure(WLProcedureInvocationData data, WLResponseListener listener) {
        invokeProcedure(data, listener, null);
    }

    public void invokeProcedure(WLProcedureInvocationData data, WLResponseListener listener, WLRequestOptions options) {
        send(() -> answer(new Call(null, data, listener, options)));
    }

    /** Hands the call to the worker from the main looper. */
    private void send(Runnable call) {
        mainThread.post(() -> worker.execute(call));
    }

    private boolean networkUp() {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    /** For ChallengeHandler: sends again (success) or fails the calls waiting on the handler; false when none waited. */
    public boolean releaseWaitingCalls(ChallengeHandler handler, boolean success, WLResponse response) {
        JSONObject json = response == null ? null : response.getResponseJSON();
        boolean any = false;
        synchronized (waiting) {
            for (Iterator<Call> it = waiting.iterator(); it.hasNext(); ) {
                Call call = it.next();
                if (call.handler != handler) continue;
                it.remove();
                any = true;
                if (success) {
                    invokeProcedure(call.data, call.listener, call.options);
                } else {
                    worker.execute(() -> call.listener.onFailure(fail(WLErrorCode.CHALLENGE_HANDLING_CANCELED, json, call.options)));
                }
            }
        }
        return any;
    }

    private void answer(Call call) {
        if (!networkUp()) {
            call.listener.onFailure(new WLFailResponse(WLErrorCode.UNRESPONSIVE_HOST, "No network", call.options));
            return;
        }
        long start = System.currentTimeMillis();
        WLResponse response;
        try {
            response = new WLResponse(adapters.invoke(call.data.adapter, call.data.procedure, call.data.parameters), call.options);
        } catch (Exception e) {
            call.listener.onFailure(new WLFailResponse(WLErrorCode.UNEXPECTED_ERROR, String.valueOf(e), call.options));
            return;
        }
        // The timeout is checked only after the adapter has answered, so a slow call runs to its
        // end before it fails, unlike Worklight, which abandons the request once the timeout
        // passes.
        if (call.options != null && call.options.timeout > 0 && System.currentTimeMillis() - start > call.options.timeout) {
            call.listener.onFailure(new WLFailResponse(WLErrorCode.REQUEST_TIMEOUT, "Request timed out", call.options));
            return;
        }
        for (ChallengeHandler handler : handlers.values()) {
            if (handler.isCustomResponse(response)) {
                if (call.listener != handler) {
                    synchronized (waiting) {
                        // One challenge per realm at a time: a call challenged meanwhile waits for its outcome
                        boolean inProgress = false;
                        for (Call w : waiting) inProgress |= w.handler == handler;
                        waiting.add(new Call(handler, call.data, call.listener, call.options));
                        if (inProgress) return;
                    }
                }
                handler.handleChallenge(response);
                return;
            }
        }
        if (response.getResponseJSON().optBoolean("isSuccessful", true)) {
            call.listener.onSuccess(response);
        } else {
            call.listener.onFailure(fail(WLErrorCode.PROCEDURE_ERROR, response.getResponseJSON(), call.options));
        }
    }

    private static WLFailResponse fail(WLErrorCode code, JSONObject json, WLRequestOptions options) {
        return new WLFailResponse(code, json == null ? null : json.optString("errors", null), json, options);
    }

    private static class Call {
        final ChallengeHandler handler;
        final WLProcedureInvocationData data;
        final WLResponseListener listener;
        final WLRequestOptions options;

        Call(ChallengeHandler handler, WLProcedureInvocationData data, WLResponseListener listener, WLRequestOptions options) {
            this.handler = handler;
            this.data = data;
            this.listener = listener;
            this.options = options;
        }
    }
}
