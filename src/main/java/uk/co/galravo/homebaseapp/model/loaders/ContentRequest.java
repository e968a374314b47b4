/*
 * Requests one content item by id from the Content adapter. The item is reduced to a
 * ContentResponse holding either marketing-spot data or a list of product ids. The factory sends
 * contentId as the only parameter, and error replies keep their WLFailResponse.
 */
package uk.co.galravo.homebaseapp.model.loaders;

import android.content.Context;

import com.worklight.wlclient.api.WLFailResponse;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.di.DI;
import uk.co.galravo.homebaseapp.di.dependencies.IWLInvocationData;
import uk.co.galravo.homebaseapp.model.ContentResponse;
import uk.co.galravo.homebaseapp.model.content.Content;

public class ContentRequest extends BaseRequest<ContentResponse> {

    private static final String ADAPTER_NAME = "Content";
    private static final String GET_CONTENT  = "getContent";

    private ContentRequest(Context context,
                           IWLInvocationData invocationData,
                           OnResponseListener<ContentResponse> onResponseListener) {
        super(context, invocationData, onResponseListener);
    }

    public static ContentRequest createContentRequest(Context context, String contentId, OnResponseListener<ContentResponse> onResponseListener) {

        IWLInvocationData invocationData = DI.get(IWLInvocationData.class);

        invocationData.init(ADAPTER_NAME, GET_CONTENT);

        invocationData.setParameters(new Object[]{contentId});

        return new ContentRequest(context, invocationData, onResponseListener);
    }

    @Override public ContentResponse parseOfflineData() {
        // No offline data exists for content; null is returned.
        return null;
    }

    @Override public ContentResponse parseLiveData(JSONObject response) {

        Content content = new Content();
        content.init(response);

        ContentResponse contentResponse = new ContentResponse();

        // Exactly one field is filled: espot data when the content is an espot, otherwise its
        // product ids.
        if (content.isEspot()) {
            contentResponse.setEspot(content.getMarketingSpotData());
        }
        else{
            contentResponse.setProductIds(content.getProductIds());
        }

        return contentResponse;
    }

    @Override public ContentResponse parseErrorResponse(WLFailResponse wlFailResponse) {
        // Failures keep the WLFailResponse so listeners can read the server error.
        ContentResponse response = new ContentResponse();

        response.setFailResponse(wlFailResponse);

        return response;
    }
}
