/*
 * Shows a loading screen while it runs a search taken from its arguments, then removes itself and
 * passes the results on. onStart sends the request once, and startDataSourceRequest turns the
 * optional JSON search parameters into refinements and asks for the first page sorted by
 * relevance. On success the fragment pops itself off the back stack before handing the results to
 * the product search controller. On a null response or an error the loader shows its error state,
 * whose retry runs the request again.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.SearchRequest;
import uk.co.galravo.homebaseapp.util.Utils;

/**
 * Runs the search given in the arguments and hands the results to the
 * product search controller.
 */
public class EspotSearchLoadingFragment extends BaseFragment {

    public static final String ArgSearch = "ArgSearch";
    public static final String ArgSearchParams = "ArgSearchParams";

    private LoaderUIManager loaderManager;
    private String searchParams;
    private String search;
    private boolean mRequestSent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.loading_fragment, null);

        loaderManager = new LoaderUIManager(rootView, new LoaderUIManager.ILoaderUIManagerCallback() {
            @Override
            public void tryAgain() {
                startDataSourceRequest();
            }
        });

        // Consumes every touch so taps do not reach the views beneath the loading screen.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The flag keeps a restart from sending a second request; only the retry button repeats
        // it.
        if(!mRequestSent)
            startDataSourceRequest();
    }

    public void startDataSourceRequest() {
        mRequestSent = true;
        loaderManager.startLoading(getActivity());

        search = getArguments().getString(ArgSearch);
        searchParams = getArguments().getString(ArgSearchParams);

        JSONObject refinements = null;
        try {
            // For example, params {"a":1} become {"searchOptions":{"a":1}}. Null parameters or
            // invalid JSON leave refinements null, and the search runs without them.
            JSONObject jsonParams = new JSONObject(searchParams);
            refinements = new JSONObject();
            refinements.put("searchOptions", jsonParams);
        } catch (JSONException e) {
            refinements = null;
        } catch (NullPointerException e) {
            refinements = null;
        }

        // Always asks for page 1 sorted by Relevance, with the search term trimmed.
        SearchRequest.createSearchRequest((Context) fragmentController, Utils.getSortValue("Relevance"), refinements, search.trim(), null,
                1, new OnResponseListener<ProductListerResponse>() {

                    @Override
                    public void onResponse(final ProductListerResponse response) {
                        handleResponse(response);
                    }

                    @Override
                    public void onError(final ProductListerResponse response) {
                        handleError(response);
                    }
                });
    }

    private synchronized void handleResponse(ProductListerResponse response) {
        // Results that arrive after the fragment is detached are dropped.
        if (!detached) {
            if (response != null) {
                // Remove this fragment from the stack
                getFragmentManager().popBackStack();
                // The payload is rebuilt with the search term, the Customer Rating sort and the
                // standard page size, then passed along with the total count and the products.
                fragmentController.getProductSearchController().handleProductSearchResults(
                        Utils.modifyRefinePayload(response.getResponse(), search, null, null, null,
                                Utils.getSortValue("Customer Rating"), Utils.getPageSize()),
                        response.getTotalResults(), response.getProductsFromSearch(), search);
            } else {
                procedureFailure(response);
            }
        }
    }

    private synchronized void handleError(final ProductListerResponse response) {
        procedureFailure(response);
    }

    private void procedureFailure(final ProductListerResponse response) {
        // Shows the loader's error state; the response itself is not inspected.
        loaderManager.error(getActivity());
    }

    @Override
    protected CharSequence getTitle() {
        // The search text is also the screen title; it stays null until the request has started.
        return search;
    }
}
