/*
 * Checks how WorklightRequestManager queues procedure calls while the Worklight client connects.
 * HeldConnectClient replaces the IWLClient in DI and stores each connect listener instead of
 * connecting, so the test decides when and how each connect attempt ends. Its invokeProcedure
 * overrides record procedure names before passing the call on. The first test releases one held
 * connect and expects the queued calls to go out in order. The second fails connects, expecting
 * retries, then the failure of every queued call, and no retry once offline.
 */
package uk.co.galravo.homebaseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.worklight.wlclient.api.WLErrorCode;
import com.worklight.wlclient.api.WLFailResponse;
import com.worklight.wlclient.api.WLRequestOptions;
import com.worklight.wlclient.api.WLResponse;
import com.worklight.wlclient.api.WLResponseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLClient;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.di.impl.WrapperWLClient;
import uk.co.galravo.homebaseapp.model.BasketListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BasketRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;

/** WorklightRequestManager's queue around connecting. */
public class WorklightRequestManagerTest extends AppTestBase {

    private final Context app = RuntimeEnvironment.getApplication();

    /** The app's Worklight client, registered through DI, with each connect held until the test answers it. */
    private static class HeldConnectClient extends WrapperWLClient {
        /**
         * One entry per connect attempt, so an index is the attempt number.
         */
        final List<WLResponseListener> connects = new ArrayList<WLResponseListener>();
        final List<String> sent = new ArrayList<String>();

        @Override
        public void connect(Context context, WLResponseListener listener) {
            // No super call, so nothing connects until the test answers this listener.
            connects.add(listener);
        }

        void connectNow(int attempt) {
            // Runs the real connect with that attempt's listener, so the manager receives the
            // genuine result.
            super.connect(RuntimeEnvironment.getApplication(), connects.get(attempt));
        }

        @Override
        public void invokeProcedure(IWLInvocationData data, WLResponseListener listener, WLRequestOptions options) {
            // Recorded before delegating, so the sending order is visible whatever the call
            // returns.
            sent.add(data.getProcedureName());
            super.invokeProcedure(data, listener, options);
        }

        @Override
        public void invokeProcedure(IWLInvocationData data, WLResponseListener listener) {
            sent.add(data.getProcedureName());
            super.invokeProcedure(data, listener);
        }
    }

    private HeldConnectClient heldClient() {
        HeldConnectClient client = new HeldConnectClient();
        // Registered before any request, so the app's calls in the test reach this client.
        DI.put(IWLClient.class, client);
        return client;
    }

    @Test
    public void callsWaitForTheConnectionAndGoOutInOrder() {
        HeldConnectClient client = heldClient();
        final List<Integer> counts = new ArrayList<Integer>();
        OnResponseListener<BasketListerResponse> record = new OnResponseListener<BasketListerResponse>() {
            @Override
            public void onResponse(BasketListerResponse response) {
                counts.add(response.getTotalQuantity());
            }

            @Override
            public void onError(BasketListerResponse response) {
                counts.add(-1);
            }
        };
        BasketRequest.createAddToBasketRequest(app, BasketRequest.getUpdateBasketPayload("100003", 2), record);
        BasketRequest.createSimpleGetBasketRequest(app, record);
        settle(200);
        // Two requests while unconnected share a single connect attempt, and neither is sent yet.
        assertEquals(1, client.connects.size());
        assertTrue(client.sent.isEmpty());

        client.connectNow(0);
        waitUntil("both answers", () -> counts.size() == 2);
        assertEquals(Arrays.asList("updateBasket", "getBasket"), client.sent);
        // The later answer reports a total quantity of 2, the units the add request put in.
        assertEquals(2, (int) counts.get(1));
    }

    @Test
    public void aConnectFailingThreeTimesFailsEveryQueuedCallAndOfflineFailsAtOnce() {
        HeldConnectClient client = heldClient();
        final List<String> failed = new ArrayList<String>();
        for (final String procedure : new String[] {"getBasket", "getTopLevelCategories"}) {
            call(procedure, failed);
        }
        WLFailResponse refused = new WLFailResponse(WLErrorCode.UNEXPECTED_ERROR, "refused", null);
        // The first two refusals each bring a new connect attempt, and no queued call fails yet.
        client.connects.get(0).onFailure(refused);
        client.connects.get(1).onFailure(refused);
        assertTrue(failed.isEmpty());
        // The third refusal ends the retries and fails both queued calls in the order they were
        // made.
        client.connects.get(2).onFailure(refused);
        assertEquals(3, client.connects.size());
        assertEquals(Arrays.asList("getBasket", "getTopLevelCategories"), failed);

        // A call after the give-up starts a fresh connect attempt.
        call("getChildren", failed);
        assertEquals(4, client.connects.size());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, a refusal fails the queued call at once without a further
        // attempt.
        client.connects.get(3).onFailure(refused);
        assertEquals(4, client.connects.size());
        assertEquals(Arrays.asList("getBasket", "getTopLevelCategories", "getChildren"), failed);
        // No procedure was ever sent, since no connect succeeded.
        assertTrue(client.sent.isEmpty());
    }

    private void call(final String procedure, final List<String> failed) {
        IWLInvocationData data = DI.get(IWLInvocationData.class);
        data.init("Adapter", procedure);
        WorklightRequestManager.getInstance().invokeProcedure(app, data, new WLResponseListener() {
            @Override
            public void onSuccess(WLResponse response) {
            }

            @Override
            public void onFailure(WLFailResponse response) {
                failed.add(procedure);
            }
        });
    }
}
