/*
 * Shows a search box in the action bar above a list of up to ten recent searches. It runs a
 * product search when a query is submitted or a recent entry is tapped, and hands the results to
 * the product search controller. onCreateView loads the history and wires up the list, the clear
 * button and the touch-blocking overlays, while onCreateOptionsMenu builds and styles the
 * SearchView. handleSearch stores the trimmed query in lastSearch and starts a request whose
 * callbacks, onResponse and onError, read that field back. The detached flag, set in onDestroy,
 * stops late callbacks from touching the UI or the keyboard.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorSearch;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.model.ProductListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.SearchRequest;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.SearchHistory;
import uk.co.galravo.homebaseapp.util.Utils;

public class ProductSearchFragment extends BaseSearchFragment implements OnResponseListener<ProductListerResponse> {

	/**
	 * Storage key passed to SearchHistory, together with CMaxHistory as the limit on stored
	 * entries.
	 */
	private static final String CProductSearchHistory = "ProductSearchHistory";
	private static final int CMaxHistory = 10;

	private ImageView clearHistoryView;

	private SearchView searchView;

	private TextView error;

	private ListView listView;

	/**
	 * Snapshot of the history, read in onCreateView and again after clearing; SearchAdapter reads
	 * this field directly, so a new adapter is set whenever the array is replaced.
	 */
	private String[] searches;
	private SearchHistory history;

	RelativeLayout grayOutLayout;
	private View spinnerAndBg;
	RelativeLayout noResultsLayout;
	private boolean detached, animPlayed = false;
	/**
	 * Trimmed query from the latest handleSearch call, reused by onResponse for the history entry
	 * and the results payload.
	 */
	private String lastSearch;

	RelativeLayout recentSearchersBar;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set the ActionBar title
		fragmentController.setScreenTitle("");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created once per fragment instance, so the same history object is reused when the view
		// is recreated.
		if (history == null) {
			history = new SearchHistory(CProductSearchHistory, CMaxHistory);
		}
		searches = history.getRecentSearches(getActivity());
		View root = inflater.inflate(R.layout.product_search_fragment, null);
		error = (TextView) root.findViewById(R.id.text_no_recent_searches);
		listView = (ListView) root.findViewById(R.id.list_recent_searches);
		listView.setAdapter(new SearchAdapter());

		// The position indexes straight into searches, which matches the rows because the adapter
		// reads the same array.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				handleSearch(searches[position]);
			}
		});

		clearHistoryView = (ImageView) root.findViewById(R.id.img_clear_history);
		clearHistoryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-reading after clearing and setting a fresh adapter makes the list match the
				// now empty history; the bar is hidden and displaySearchOrHint then shows the
				// no-recent-searches text.
				history.clearSearches(getActivity());
				searches = history.getRecentSearches(getActivity());
				listView.setAdapter(new SearchAdapter());
				recentSearchersBar.setVisibility(View.GONE);
				displaySearchOrHint();
			}
		});

		recentSearchersBar = (RelativeLayout)root.findViewById(R.id.bar_recent_searches);
		// The recent-searches bar is made visible here only when at least one entry exists;
		// otherwise it keeps the visibility set in its layout.
		if (searches.length > 0){
			recentSearchersBar.setVisibility(View.VISIBLE);
		}
		grayOutLayout = (RelativeLayout)root.findViewById(R.id.layout_gray);
		// Returning true while visible consumes touches, so the gray overlay blocks taps on the
		// recent list underneath while a query is typed.
		grayOutLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
					return (v.getVisibility() == View.VISIBLE);
			}
		});
		noResultsLayout = (RelativeLayout)root.findViewById(R.id.layout_noresults);
		spinnerAndBg = root.findViewById(R.id.layout_loading);
		// Same rule for the loading overlay: while the spinner shows, touches are swallowed so no
		// second search can start from the list.
		spinnerAndBg.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return (v.getVisibility() == View.VISIBLE);
			}
		});
		displaySearchOrHint();
		setHasOptionsMenu(true);
		return root;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Cleared first so that only the search menu's items remain, whatever was added before.
		menu.clear();
		inflater.inflate(R.menu.search_menu, menu);
		
		searchView = (SearchView)menu.findItem(R.id.grid_default_search).getActionView();
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
		   @Override
		   public boolean onQueryTextChange(String newText) {
			   // Any edit hides the no-results panel; empty text removes the gray overlay and any
			   // other text shows it. Returning false leaves SearchView's default handling in
			   // place.
			   noResultsLayout.setVisibility(View.INVISIBLE);
			   if (newText.equals("")){
				   grayOutLayout.setVisibility(View.GONE);
			   }else{
				   grayOutLayout.setVisibility(View.VISIBLE);
			   }
		       return false;
		   }

		   @Override
		   public boolean onQueryTextSubmit(String search) {
			   handleSearch(search);
		       return false;
		   }
		});
		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				// Closing the search view cancels a search in progress through the controller.
				fragmentController.getProductSearchController().cancelProductSearch();
				return false;
			}
		});
		
        // The search plate, text field and close button are framework internals with no public
        // ids, so their ids are looked up by name at runtime before restyling.
        final int searchPlateId = searchView.getContext().getResources().getIdentifier("android:id/search_plate", null, null);
        final View searchPlateView = searchView.findViewById(searchPlateId);
        searchPlateView.setBackgroundResource(R.drawable.search_textfield_default_holo_light);
        
        final int searchTextId = searchPlateView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
        final EditText searchText = (EditText)searchPlateView.findViewById(searchTextId);
        if (searchText != null) {
        	searchText.setTextColor(Color.WHITE);
        	searchText.setHintTextColor(getResources().getColor(R.color.hb_black_transparent));
        	searchText.setHint(getString(R.string.store_locator_search_ime_action));

        	searchText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

        		@Override
        		public boolean onPreDraw() {
        			// Removed straight away so the icon is replaced on the first draw only;
        			// returning true lets that draw go ahead.
        			searchText.getViewTreeObserver().removeOnPreDrawListener(this);

        			searchIconShrinkMagic(searchText);

        			return true;
        		}

        		private void searchIconShrinkMagic(final EditText searchText) {
        			searchText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_action_search, 0, 0, 0);
        			Drawable searchIcon = searchText.getCompoundDrawables()[0];
        			Rect bounds = searchIcon.getBounds();
        			BitmapDrawable bd = (BitmapDrawable) searchIcon;
        			BitmapDrawable smallerDrawable = new BitmapDrawable(searchText.getResources(), bd.getBitmap());
        			// Insets the icon by an eighth on each side: an icon with 48x48 bounds becomes
        			// 6..42 and is drawn at 36x36, three quarters of its size.
        			smallerDrawable.setBounds(bounds.width() / 8, bounds.height() / 8, bounds.width() * 7 / 8,
        					bounds.height() * 7 / 8);
        			searchText.setCompoundDrawables(smallerDrawable, null, null, null);
        			searchText.setCompoundDrawablePadding(8);
        		}
        	});
        }
		final int searchCloseId = getResources().getIdentifier("android:id/search_close_btn", null, null);
		ImageView closeIcon = (ImageView) searchView.findViewById(searchCloseId);
		closeIcon.setImageResource(R.drawable.ic_action_cancel);
        searchView.setMaxWidth(10000);
        // The slide-in animation plays only the first time the menu is built for this fragment
        // instance.
        if (!animPlayed) {
        	animPlayed = true;
        	Animation aniSlide = AnimationUtils.loadAnimation(getActivity(),R.anim.translate_slide_in_from_right);
			searchView.startAnimation(aniSlide);
        }
        // Expanded so the text field is open at once rather than shown as an icon.
        searchView.setIconified(false);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registering lets onEvent receive OnEventErrorSearch; onStop undoes it.
		EventBus.getDefault().register(this);
		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BROWSE);
	}
	
	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		// Hidden before the flag is set, since hideKeyboard does nothing after it.
		hideKeyboard();
		detached = true;
		super.onDestroy();
		// The listeners are dropped so the SearchView no longer calls into this destroyed
		// fragment.
		if (searchView != null){
			searchView.setOnQueryTextListener(null);
			searchView.setOnCloseListener(null);
		}
	}
	
	protected void handleSearch(String search) {
		// Hides any earlier no-results panel and shows the blocking spinner before the request
		// starts. Example: submitting "  paint " searches for and records "paint", sorted by
		// relevance, page 1, with no refinements or category.
		noResultsLayout.setVisibility(View.INVISIBLE);
		spinnerAndBg.setVisibility(View.VISIBLE);
		SearchRequest.createSearchRequest(getActivity(), 
				Utils.getSortValue("Relevance"), 
				null, 
				lastSearch = search.trim(), 
				null, 1, this);
	}

	protected boolean setOnClickListener() {
		return false;
	}

	@Override
	public void onResponse(final ProductListerResponse response) {
		// The query is saved to history before the detached check, so a search that succeeds after
		// the fragment is destroyed is still recorded.
		history.addSearch(getActivity(),lastSearch);
		hideKeyboard();
		if (!detached) {
			// View and navigation work goes through runOnUiThread, so it runs on the main thread
			// whichever thread delivered the response.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					hideKeyboard();
					if (fragmentController != null) {
						// Pops this search screen first, then passes the results to the controller
						// with a refine payload built from lastSearch, the "Customer Rating" sort
						// and the app's page size.
						fragmentController.popFragment();
						fragmentController.getProductSearchController()
								.handleProductSearchResults(
										Utils.modifyRefinePayload(response.getResponse(), lastSearch, null, null, null, 
												Utils.getSortValue("Customer Rating"), 
												Utils.getPageSize()), 
										response.getTotalResults(),
										response.getProductsFromSearch(),
										lastSearch);
					}
				}
			});
		}
	}

	@Override
	public void onError(final ProductListerResponse response) {
		// Failure analytics fire even when detached; only the UI updates below are skipped then.
		firePageView("Search_Unsuccessful", "SEARCH", null);
		if (!detached) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					spinnerAndBg.setVisibility(View.INVISIBLE);
					// The error goes through the search error dispatcher with the
					// "searchForProducts" tag.
					EventDispatcherFactory.route(EventErrorContext.SEARCH).
						dispatchEvent(response, "searchForProducts");
				}
			});
		}
	}

	private void displaySearchOrHint() {
		// A null or empty history shows the no-recent-searches text in place of the list.
		if (searches == null || searches.length == 0) {
			displayError(R.string.no_recent_searches);
		} else {
			error.setVisibility(View.INVISIBLE);
			listView.setVisibility(View.VISIBLE);
		}
	}

	private void displayError(int strError) {
		error.setText(getActivity().getString(strError));
		error.setVisibility(View.VISIBLE);
		// INVISIBLE rather than GONE keeps the list's space in the layout while the message shows.
		listView.setVisibility(View.INVISIBLE);
	}

	private void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(this.searchView, InputMethodManager.SHOW_IMPLICIT);
	}
	
	private void hideKeyboard() {
		// After onDestroy the keyboard is left alone; otherwise any exception while getting the
		// input manager or window token is swallowed.
		if (detached){
			return;
		}
		try{
			InputMethodManager imm = (InputMethodManager) ProductSearchFragment.this.getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ProductSearchFragment.this.searchView.getWindowToken(), 0);
		}catch (Exception e){}
	}
	
	/**
	 * Adapter over the searches array; it holds no copy, so each call sees whichever array the
	 * field points to at that moment.
	 */
	private class SearchAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return searches.length;
		}

		@Override
		public Object getItem(int position) {
			return searches[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder vh;
			// Recycled rows reuse the ViewHolder stored in their tag, so the text view is looked
			// up only when a row is first inflated.
			if (view == null) {
				view = View.inflate(getActivity(), R.layout.search_item, null);
				vh = new ViewHolder();
				vh.text = (TextView) view.findViewById(R.id.text_search);
				view.setTag(vh);
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.text.setText(getItem(position).toString());
			return view;
		}

		private class ViewHolder {
			private TextView text;
		}
	}
	
	/**
	 * Runs for each OnEventErrorSearch posted while registered, between onStart and onStop, and
	 * shows the no-results panel on the UI thread.
	 */
	public void onEvent(OnEventErrorSearch ev){
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				noResultsLayout.setVisibility(View.VISIBLE);
			}
		});
	}
}
