package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorLocation;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorStock;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.LocationResponse;
import uk.co.galravo.homebaseapp.model.loaders.LocationRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.StockRequest;
import uk.co.galravo.homebaseapp.model.location.Locality;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.LocationServicesHandler;
import uk.co.galravo.homebaseapp.util.SearchHistory;

/**
 * Fragment to get a location search string from the user.  When the user
 * clicks search a request to the API is made, if there is a result it is
 * passed on to the search controller.
 */
@SuppressWarnings({"PMD.ExcessiveImports"})
public class LocationSearchFragment extends BaseFragment implements OnResponseListener<LocationResponse> {

    // the search history key
    private static final String CSearchHistoryKey = "LocationSearch";
    // the max number of items in the store
    private static final int CSearchHistoryMax = 20;
    // when this key is added to the bundle as an argument
    // the product id has been supplied
    public static final String ArgProductId = "productId";
    // used to detect if an item in the did you mean dialog has been clicked
    private static boolean itemClicked = false;
    // the input edit text where the location is typed
    private EditText editText;
    // the search history object
    private SearchHistory searchHistory;
    // list view for the search history
    private ListView listView;
    // the contents of the list view - the search history
    private String[] searches;
    // the bar at the top with the clear button
    private RelativeLayout recentSearchersBar;
    // the image for the Clear button
    private ImageView clearHistoryView;
    // a view that contains a spinner that the user waits on
    private View spinnerAndBg;
    // a grey view allows us to disguise the search history when editing
    private View grayOutLayout;
    // the error text view to indicate the error
    private TextView error;
    // when this fragment is detached we flag it as so
    // so responses no longer update the UI
    private boolean detached;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // init the search history
        if (searchHistory == null) {
            // The history object is kept across view recreations of the same fragment. Only the
            // snapshot in searches is read again.
            searchHistory = new SearchHistory(CSearchHistoryKey, CSearchHistoryMax);
        }

        // SearchAdapter reads this field directly, so the list shows whatever array it holds at
        // the time.
        searches = searchHistory.getRecentSearches(getActivity());
        View view = inflater.inflate(R.layout.location_search_fragment, null);
        error = (TextView) view.findViewById(R.id.text_no_recent_searches);
        // edit text where the user types
        editText = (EditText) view.findViewById(R.id.edit_search);
        // gray out the history while there is text, show it when blank
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The whole current text is checked, not the change, so clearing the field by any
                // means hides the gray layer again.
                if (editText.getText().toString().equals("")) {
                    grayOutLayout.setVisibility(View.INVISIBLE);
                } else {
                    grayOutLayout.setVisibility(View.VISIBLE);
                }
            }

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after){}

			@Override
			public void afterTextChanged(Editable s){}
        });
        // set custom font
        editText.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/homebase_light.otf"));
        // perform a search when the search action is used on the keyboard
        editText.setOnEditorActionListener(new EditTextActionListener());

        // capitalise the first letter of sentences
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        listView = (ListView) view.findViewById(R.id.list_recent_searches);
        // the search history list view
        listView.setAdapter(new SearchAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // clicking this item will do a location search for the
                // item selected
                editText.setText(parent.getItemAtPosition(position).toString());
                // setText also fires the text watcher, so the gray layer appears before the search
                // starts.
                performSearch();
            }
        });
        recentSearchersBar = (RelativeLayout) view.findViewById(R.id.bar_recent_searches);
        // if there are any items in the search history
        if (searches.length > 0) {
            // display the grey bar
            recentSearchersBar.setVisibility(View.VISIBLE);
        }
        clearHistoryView = (ImageView) view.findViewById(R.id.img_clear_history);
        // the button that allows the searchd history to be cleared
        clearHistoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // clear the history
                searchHistory.clearSearches(getActivity());
                // The array is read again after clearing, and a new adapter makes the list pick up
                // the empty result.
                searches = searchHistory.getRecentSearches(getActivity());
                listView.setAdapter(new SearchAdapter());
                // hide the grey area
                recentSearchersBar.setVisibility(View.GONE);
                // if no history then find out wheher to display hint or no search
                // history
                displaySearchOrHint();
            }
        });

        // the loading spinner swallows touches while it is visible
        spinnerAndBg = view.findViewById(R.id.layout_loading);
        spinnerAndBg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // The touch is consumed only while the overlay is visible, so taps cannot reach
                // the history list underneath during a search.
                return view.getVisibility() == View.VISIBLE;
            }
        });
        // the lighter grey area when editing the search text
        grayOutLayout = view.findViewById(R.id.layout_gray);
        grayOutLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // While text is being typed the gray layer covers the history and takes its
                // touches. Once the text is empty it is hidden and the list is usable again.
                return view.getVisibility() == View.VISIBLE;
            }
        });

        // display the search hint or no search history if empty
        displaySearchOrHint();

        // if the clear button is clicked then clear the search text
        View clearButton = view.findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                editText.setText("");
                // The text watcher has already hidden the gray layer. This call brings the list or
                // the hint back in case an earlier error hid them.
                displaySearchOrHint();
            }
        });

        return view;
    }

    /**
     * When the fragment is resumed we should now show the keyboard
     */
    @Override
    public void onResume() {
        super.onResume();
        // Posting to the view's queue delays the focus and keyboard request until the view can
        // take focus, instead of running it during resume.
        editText.post(new Runnable() {
            @Override
            public void run() {
                editText.requestFocus();
                showKeyboard();
            }
        });

        // Back marks the fragment detached, so later responses leave the UI alone. Once set,
        // nothing shown here clears the flag. Returning false lets the back key go on to its
        // normal handling.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View view, int keyCode, KeyEvent keyEvent) {

                if(keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    detached = true;
                    fragmentController.getSearchController().handleSearchCancelled();
                }
                return false;
            }
        });
    }

	@Override
    public void onStart() {
        super.onStart();
        // register the event bus to get location response
        EventBus.getDefault().register(this);
        fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_STORE_LOCATOR);
    }

	@Override
    public void onStop() {
        // unregister the event bus
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

	@Override
    public void onDestroy() {
        super.onDestroy();
        hideKeyboard();
    }

    /**
     * If we get an error response on the event bus we should
     * show a toast saying that the location search failed
     * @param event the error response with details of the error
     */
    @SuppressWarnings("unused")
    public void onEvent(final OnEventErrorLocation event) {
        // EventBus calls onEvent on the thread that posted the event, so the toast is moved to the
        // UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.error_location_search), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * If we get an error response on the event bus we should
     * show a toast with the error message
     * @param event the error response with details of the error
     */
    @SuppressWarnings("unused")
    public void onEvent(final OnEventErrorStock event) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), event.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public synchronized void onResponse(final LocationResponse response) {
        Activity activity = getActivity();

        // Responses that arrive after detaching, or with no activity, are dropped without touching
        // any views.
        if (!detached && activity != null) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Ambiguity is checked before the store count, so an ambiguous name always opens
                // the did-you-mean dialog, even if stores came back. The spinner is hidden first
                // so the dialog can be used.
                if (response.getLocations().checkLocationAmbiguity()){
                    spinnerAndBg.setVisibility(View.INVISIBLE);
                    didYouMeanDialog(response.getLocations().getLocality());
                    reportAmbiguityToCoremetrics();
                } else if (response.getLocations().getStores().size() == 0) {
                    spinnerAndBg.setVisibility(View.INVISIBLE);
                    displayError(R.string.no_results_found);
                    AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId()+ ": No Results Found", getAnalyticsPageId().toUpperCase(), null);

                } else {
                    // Only a successful search with stores is saved to history. The history keeps
                    // at most CSearchHistoryMax (20) entries and is trimmed as it is read.
                    hideKeyboard();
                    // on success add to search history
                    String searchText = editText.getText().toString().trim();
                    searchHistory.addSearch(getActivity(), searchText);
                    if (fragmentController != null) {
                        fragmentController.getSearchController().handleSearchLocations(searchText, response.getLocations());
                    }
                    AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId()+ ": Results", getAnalyticsPageId().toUpperCase(), null);
                }
            }
            });
        }

    }

    /**
     * This method sends the coremetrics data representing a screen
     * view of a location edit from a user located in an ambiguous location.
     * This is require for reporting application usage state
     */
    private void reportAmbiguityToCoremetrics() {
        // The ambiguity page view is named differently depending on whether location services are
        // enabled.
        boolean serviceOn = LocationServicesHandler.isLocationServicesEnabled(getActivity());

        if (serviceOn) {
            firePageView(getAnalyticsPageId() + ": Ambiguous Town Name", getAnalyticsPageId().toUpperCase(), new String[]{"mobile"});
        } else {
            firePageView(getAnalyticsPageId() + ": Location Services Off: Ambiguous Town Name", getAnalyticsPageId().toUpperCase(), new String[]{"mobile"});
        }

    }

    @Override
    public synchronized void onError(final LocationResponse response) {
        Activity activity = getActivity();

        if (!detached && activity != null) {
        // The error handling runs on the UI thread through the spinner's handler. The error is
        // dispatched before the analytics call.
        this.spinnerAndBg.post(new Runnable() {
            @Override
            public void run() {
                spinnerAndBg.setVisibility(View.INVISIBLE);
                EventDispatcherFactory.route(EventErrorContext.LOCATION).dispatchEvent(response, "getLocation");

                // For analytics, a 404 or a 200 counts as no results. Any other status counts as
                // the service being unavailable.
                if (response.getFailResponse().getStatus() == 404 || response.getFailResponse().getStatus() == 200){
                    AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId() + ": No Results Found", getAnalyticsPageId().toUpperCase(), null);
                } else {
                    AnalyticsHelper.INSTANCE.getAnalytics().firePageView(getAnalyticsPageId()+ ": Service Unavailable", getAnalyticsPageId().toUpperCase(), null);
                }
            }
        });
        }
    }

    /**
     * Show the keyboard so that the editText is visible
     */
    private void showKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Hide the keyboard if any of the views are displaying it.
     */
    private void hideKeyboard() {
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding by the window token works whichever view in the window has the keyboard open.
        manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    /**
     * Get the page id depending on whether this is a stock check or
     * a location search.
     * @return the page id for analytics
     */
    private String getAnalyticsPageId() {
        Bundle bundle = getArguments();
        String productId = null;

        if (bundle != null) {
            productId = bundle.getString(ArgProductId);
        }
        // Any non-null productId argument, even an empty one, gives "Stock Check" here.
        // startLocationRequest only makes a stock request when the id is non-empty.
        return (productId != null) ? "Stock Check" : "Store Locator";
    }

    private void startLocationRequest(boolean ambiguous) {
        // read from the edit text
        String searchString = editText.getText().toString().trim();

        String productId = null;

        if (getArguments() != null) {
            productId = getArguments().getString(ArgProductId);
        }
        // A missing or empty product id falls back to a plain location search. In both cases this
        // fragment receives the onResponse/onError callbacks.
        if (productId != null && productId.length() != 0) {
            // if the product id is set we want an inventory request
            StockRequest.createInventoryRequest(getActivity(), productId, searchString, this, ambiguous);
        } else {
            // no product id so just create simple location request
            LocationRequest.createLocationRequest(getActivity(), searchString, this, ambiguous);
        }

    }

    /**
     * Perform a location search on the string in the edit text.
     */
    private void performSearch() {
        // Searches from the keyboard and history start out as not ambiguous.
        performSearch(false);
    }

    /**
     * Perform a location search on the string in the edit text.  Specified whether the search
     * is ambiguous or not.
     * @param ambiguous whether the search is ambiguous
     */
    private void performSearch(boolean ambiguous) {
        // Whitespace-only input is trimmed to empty. It starts no request and does not show the
        // spinner.
        String searchText = editText.getText().toString().trim();
        // no search string then don't bother searching
        if (searchText.length() > 0) {
            // hide the keyboard
            hideKeyboard();
            // display the spinner model and bg
            spinnerAndBg.setVisibility(View.VISIBLE);
            // start the location request
            startLocationRequest(ambiguous);
        }
    }

    // The error text takes the place of the history: the list and its bar are hidden while it
    // shows.
    private void displayError(final int errorStringId) {
        error.setText(getActivity().getString(errorStringId));
        error.setVisibility(View.VISIBLE);
        recentSearchersBar.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void displaySearchOrHint() {
        // An empty or null history shows the "no recent searches" text in the error view.
        if (searches == null || searches.length == 0) {
            displayError(R.string.no_recent_searches);
            listView.setVisibility(View.INVISIBLE);
        } else {
            error.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
            recentSearchersBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Method that displays a dialog with a similar list of items as the search text
     * @param localities a list of similar locations for the user to select from
     */
    private void didYouMeanDialog(final ArrayList<Locality> localities) {

        // create the adapter for the list view
        DidYouMeanAdapter adapter = new DidYouMeanAdapter(localities);
        // The dialog uses a custom view. Its list sends item clicks to the adapter, which closes
        // the dialog.
        View view = View.inflate(getActivity(), R.layout.dialog_title, null);
        ListView listView = (ListView) view.findViewById(R.id.list_dialog);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        AlertDialog dialog = builder.setView(view).create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
                // item clicked then set it to false we don't want to show keyboard
                if(!itemClicked) {
                    editText.post(new Runnable() {
                        @Override
                        public void run() {
                            editText.requestFocus();
                            showKeyboard();
                        }
                    });
                } else {
                    // ITEM CLICKED then  reset it
                    itemClicked = false;
                }
            }
        });
        // The adapter needs the dialog before any click, so it can dismiss it from onItemClick.
        adapter.setDialog(dialog);
        dialog.show();
    }

    /**
     * Keyboard listener that looks for the search action on the virtual keyboard
     */
    private class EditTextActionListener implements TextView.OnEditorActionListener {
		@Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed. Other editor actions return false so the default
            // handling still happens.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                handled = true;
            }
            return handled;
        }
    }

    /**
     * Search adapter is the list view adapter that populates the search history items
     * into the list view.
     */
    private class SearchAdapter extends BaseAdapter {
		@Override
        public int getCount() {
            return searches.length;
        }

		@Override
        public Object getItem(final int i) {
            return searches[i];
        }

		@Override
        public long getItemId(final int i) {
            // Row ids are just list positions.
            return i;
        }

		@SuppressWarnings({"PMD.AssignmentInOperand", "PMD.CommentRequired"})
        @Override
        public View getView(final int position, final View contentView, final ViewGroup viewGroup) {
            View view = contentView;
            ViewHolder viewHolder;

            // Recycled rows reuse the ViewHolder in their tag instead of looking up the TextView
            // again.
            if (contentView == null) {
                // if there is no view provided
                view = View.inflate(getActivity(), R.layout.search_item, null);
                viewHolder = new ViewHolder();
                viewHolder.text = (TextView) view.findViewById(R.id.text_search);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.text.setText(getItem(position).toString());
            return view;
        }

        /**
         * The view holder where the current view is stored
         */
        private class ViewHolder {
            private TextView text;
        }
    }

    /**
     * Did You Mean adapter for the list of items that display similar locations
     * to the location string that the user entered.
     */
        private class DidYouMeanAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
        private ArrayList<Locality> localities;
        private AlertDialog dialog;

        private DidYouMeanAdapter(final ArrayList<Locality> locations) {
            this.localities = locations;
        }

        private void setDialog(final AlertDialog dialog) {
            this.dialog = dialog;
        }

            @Override
            public int getCount() {
                return localities.size();
            }

            @Override
            public Object getItem(final int i) {
                return localities.get(i);
            }

            @Override
            public long getItemId(final int i) {
                return i;
            }

		@SuppressWarnings({"PMD.AssignmentInOperand", "PMD.CommentRequired"})
            @Override
            public View getView(final int position, final View contentView, final ViewGroup viewGroup) {
                View view = contentView;
                ViewHolder viewHolder;



                // Recycled rows keep their ViewHolder in the tag, so only new rows inflate and
                // look up the TextView.
                if (contentView == null) {
                    // if there is no view provided
                    view = View.inflate(getActivity(), R.layout.dialog_item, null);
                    viewHolder = new ViewHolder();
                    viewHolder.text = (TextView) view.findViewById(R.id.text_location);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) view.getTag();
                }
                viewHolder.text.setText(localities.get(position).getName());
                return view;
            }

            private class ViewHolder {
                private TextView text;
            }

		@Override
        public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
            // flag the click so the dismiss listener doesn't show the keyboard
            itemClicked = true;
            dialog.dismiss();
            // The chosen name goes into the edit text first because performSearch reads the text
            // from there, and the success path saves that same text to history.
            editText.setText(localities.get(position).getName());
            // The search is sent as ambiguous because the name came from the did-you-mean list.
            performSearch(true);
        }
    }
}
