/*
 * Shows the shopping basket: it requests the basket, lists its products between an info espot
 * header and a footer holding the total price and a legal espot, and switches to an empty layout
 * when no products come back. refreshBasket starts the loader and sends a get-basket request; the
 * shared listener stores `products` and rebuilds the adapter on the UI thread. Quantity changes
 * and deletions send update requests and then call refreshBasket. Edit mode, entered from the
 * options menu, runs an action mode whose delete item removes the checked rows. Failures go to
 * error dispatchers, and error, logout and web view events are handled through EventBus only
 * between onStart and onStop.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;

import de.greenrobot.event.EventBus;

import java.util.List;

import uk.co.galravo.homebaseapp.AuthenticationManager;
import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;
import uk.co.galravo.homebaseapp.event.OnEventLoggedOut;
import uk.co.galravo.homebaseapp.event.OnEventLogout;
import uk.co.galravo.homebaseapp.event.OnEventToastMessage;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.event.OnEventWebViewHeightSet;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasket;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketEmpty;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorBasketOverstocked;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorContent;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;
import uk.co.galravo.homebaseapp.event.error.dispatcher.BasketEventDispatcher;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.model.BasketListerResponse;
import uk.co.galravo.homebaseapp.model.ForceLoginResponse;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.BasketRequest;
import uk.co.galravo.homebaseapp.model.loaders.LogoutRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.EspotManager;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.QuantityAndCheckboxValueChangeListener;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.BasketListAdapter;
import uk.co.galravo.homebaseapp.view.CustomTextView;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;

public class BasketFragment extends BaseFragment implements QuantityAndCheckboxValueChangeListener {

    /**
     * The %s is filled with the device-type string resource when the espots load after a non-empty
     * basket arrives.
     */
    private static final String ESPOT_ID_INFO = "sa_%s_preview_basket_1";
    
    private static final String ESPOT_ID_LEGAL = "sa_%s_preview_basket_2";
	
	/**
	 * While true, row taps toggle the row's delete checkbox instead of opening product details,
	 * and the checkout button ignores clicks.
	 */
	private boolean editMode = false;
	
	private ListView productList;
	private View checkoutBtn;
	private View root;
	private View footerView;
    private View headerView;
    private BasketListAdapter adapter;
	/**
	 * Holds the products from the last non-empty basket response. It is set to null at the start
	 * of each reload, which hides the edit action and stops the error-name lookup from matching
	 * anything until new data arrives.
	 */
	private List<Product> products;
	private CustomTextView totalPriceText;
	private MenuItem editButton;
	private LoaderUIManager loaderManager;
	private RelativeLayout layoutEmpty;
    private CustomWebViewWrapper wViewLegal;
    private CustomWebViewWrapper wViewInfo;
	
	/**
	 * Set by the action mode callbacks and never cleared, so it can still refer to a mode that has
	 * already finished.
	 */
	private ActionMode mode;
	
    /**
     * The same listener serves refreshBasket and logoutAndIn. logoutAndIn also calls its onError
     * directly with a wrapped login failure.
     */
    OnResponseListener<ProductDetailsListerResponse> mGetBasketResponseListener = new OnResponseListener<ProductDetailsListerResponse>() {

		@Override
		public synchronized void onResponse(final ProductDetailsListerResponse plr) {
			// Only a non-empty basket builds the list. The view work is posted to the UI thread
			// because it touches views from the response callback.
			if(plr.getChainedProducts().size()>0){
				loaderManager.loaded(getActivity());
				products = plr.getChainedProducts();
				final Activity a = getActivity();
				if (a != null) {
					a.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Removing the header and footer before re-adding them keeps each
							// reload from stacking extra copies. Passing false makes them
							// unselectable, and adding them before setAdapter keeps older ListView
							// versions working.
							productList.removeHeaderView(headerView);
							productList.removeFooterView(footerView);
							productList.addHeaderView(headerView, null, false);
							productList.addFooterView(footerView, null, false);
							// A fresh adapter is built for each response. Passing this fragment as
							// the listener routes row quantity and checkbox changes back to
							// quantityChanged and checkboxValueChanged.
							adapter = new BasketListAdapter(a, products, BasketFragment.this);
	    						
							productList.setAdapter(adapter);
							adapter.notifyDataSetChanged();
							
							checkoutBtn.setVisibility(View.VISIBLE);
							productList.setVisibility(View.VISIBLE);
							layoutEmpty.setVisibility(View.GONE);
							totalPriceText.setText(plr.getTotalPrice());
							editButton.setVisible(true);
							
							// The legal espot loads into the footer web view and the info espot
							// into the header. Each id is its format string with the device-type
							// resource substituted.
							EspotManager espotManager = new EspotManager();
							espotManager.loadEspot(a, wViewLegal, String.format(ESPOT_ID_LEGAL, getString(R.string.espot_device_type)));
							espotManager = new EspotManager();
							espotManager.loadEspot(a, wViewInfo, String.format(ESPOT_ID_INFO, getString(R.string.espot_device_type)));
						}
					});
				}
			} else {
				// An empty product list is handled the same way as the basket-empty error event.
				loaderManager.loaded(getActivity());
				showEmptyBasket();
			}
				
		}

		@Override
		public void onError(ProductDetailsListerResponse plr) {
			// The "getBasket" tag goes to the basket error dispatcher together with the failed
			// response.
			EventDispatcherFactory.route(EventErrorContext.BASKET).dispatchEvent(plr, "getBasket");
		}
		
	};

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// This is needed for onCreateOptionsMenu to run, which is where editButton gets assigned.
		setHasOptionsMenu(true);


		root = inflater.inflate(R.layout.basket_fragment, null);
		
		footerView = inflater.inflate(R.layout.basket_list_footer_view, null);

        headerView = inflater.inflate(R.layout.basket_list_header_view, null);

        // These web views are looked up in the separately inflated footer and header, not in root,
        // because those views only join the list once a response adds them.
        wViewLegal = (CustomWebViewWrapper) footerView.findViewById(R.id.web_view_legal);
        wViewLegal.setClientObserver(new EspotObserver(fragmentController));
        wViewLegal.setHeight(60);

        wViewInfo = (CustomWebViewWrapper) headerView.findViewById(R.id.web_view_info);
        wViewInfo.setClientObserver(new EspotObserver(fragmentController));

        // Tablets and phones get different fixed heights for the info espot. An
        // OnEventWebViewHeightSet event can replace the height later.
        int heightInfo = Utils.isTablet() ? Constants.ESPOT_BASKET_INFO_HEIGHT_TABLET : Constants.ESPOT_BASKET_INFO_HEIGHT_PHONE;
        wViewInfo.setHeight(heightInfo);
        
		layoutEmpty = (RelativeLayout) root.findViewById(R.id.layout_empty);
		totalPriceText = (CustomTextView) footerView.findViewById(R.id.total_price_text);
		productList = (ListView) root.findViewById(R.id.product_list);
		productList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {			
				if (!editMode) {
					// With header views added, getItemAtPosition subtracts the header offset, so
					// the position maps to the correct Product.
					Product p = (Product) parent.getItemAtPosition(position);
					fragmentController.productDetailsSelected(p.getId(), p.getName());
				} else {
					CheckBox cb = (CheckBox) view.findViewById(R.id.check_delete);
					cb.setChecked(!cb.isChecked());
				}

			}
		});
		
		checkoutBtn = root.findViewById(R.id.layout_checkout);
		
		checkoutBtn.findViewById(R.id.btn_checkout).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Checkout is ignored in edit mode, which matches the button being dimmed to 0.3
				// alpha.
				if (!editMode) {
					fragmentController.launchCheckout();
				}
				
			}
		});
		
		// Try-again repeats the whole basket load.
		loaderManager = new LoaderUIManager(root, new LoaderUIManager.ILoaderUIManagerCallback() {
			
			@Override
			public void tryAgain() {
				refreshBasket();
			}
		});
		
		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The first load runs here because onCreateView has already created loaderManager and the
		// views it uses.
		refreshBasket();
		
	}

	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.basket_menu, menu);
		// This assumes the edit action is the first item of basket_menu. Its visibility reflects
		// whatever products were loaded when the menu is created.
		editButton = menu.getItem(0);
		
		if (products!=null && products.size()> 0) {
			editButton.setVisible(true);
		} else {
			editButton.setVisible(false);
		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case R.id.action_edit:
	    			
				// Edit mode starts only once a non-empty basket is held. The method returns true
				// for every item, so it consumes all menu selections.
				if (products!=null && products.size()> 0) {
					setEditMode(true);
				}
	    	break;
	    default:
	    	break;
	    }
	    
	    return true;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registering here and unregistering in onStop limits the onEvent handlers to the started
		// lifecycle.
		EventBus.getDefault().register(this);
		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_BASKET);
	}
	
	/**
	 * Finishing the mode triggers onDestroyActionMode, which turns edit mode off. With no rows
	 * selected, nothing is sent and the edit action reappears. Otherwise one update request
	 * removes every selected item, and a successful response reloads the basket.
	 */
	private void deleteItemsFromBasket() {

		editButton.setVisible(false);
		mode.finish();
		if (adapter.getSelectedItems().size() > 0) {
			loaderManager.startLoading(getActivity());
			BasketRequest.createAddToBasketRequest(getActivity(), 
					BasketRequest.getUpdateBasketPayloadForDelete(adapter.getSelectedItems()),
					new OnResponseListener<BasketListerResponse>() {
						
						@Override
						public void onResponse(BasketListerResponse blr) {
							loaderManager.loaded(getActivity());
							refreshBasket();
						}
						
						@Override
						public void onError(BasketListerResponse blr) {
							EventDispatcherFactory.route(EventErrorContext.BASKET).dispatchEvent(blr, "updateBasket");
						}

					});
		} else {
			editButton.setVisible(true);
		}
	}
	
	
	private void showEmptyBasket() {
		// Does nothing while the detached flag is set. Otherwise it posts the switch to the empty
		// layout onto the UI thread.
		if (!detached) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					editButton.setVisible(false);
					checkoutBtn.setVisibility(View.GONE);
					productList.setVisibility(View.GONE);
					layoutEmpty.setVisibility(View.VISIBLE);
				}
			});
		}

		
	}
	
	/**
	 * The adapter is told first so its rows change mode together with the fragment. Turning edit
	 * mode on dims checkout and opens the contextual action mode; turning it off restores full
	 * alpha.
	 */
	private void setEditMode(boolean editMode) {
		adapter.setEditMode(editMode);
		this.editMode = editMode;
		if (editMode) {
			checkoutBtn.setAlpha(0.3f);
			getActivity().startActionMode(new ActionMode.Callback() {
				
				// Called when the action mode is created; startActionMode() was called
			    @Override
			    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			        // Inflate a menu resource providing context menu items
			    	BasketFragment.this.mode = mode;
			        MenuInflater inflater = mode.getMenuInflater();
			        inflater.inflate(R.menu.basket_edit_menu, menu);
			       
			        return true;
			    }

			    // Called each time the action mode is shown. Always called after onCreateActionMode, but
			    // may be called multiple times if the mode is invalidated.
			    @Override
			    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			    	BasketFragment.this.mode = mode;
			        mode.setTitle(getString(R.string.title_basket_edit));
			        // Returning false reports that the menu was not changed.
			        return false;
			    }

			    // Called when the user selects a contextual menu item
			    @Override
			    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			        switch (item.getItemId()) {
			            case R.id.action_delete:
			            	deleteItemsFromBasket();
			            	// This resets the subtitle to zero selected after the delete is sent.
			            	setEditModeSubTitle(0);
			                return true;
			            default:
			                return true;
			        }
			    }

			    // Called when the user exits the action mode
			    @Override
			    public void onDestroyActionMode(ActionMode mode) {
			        // This runs however the mode ends, including through mode.finish() in
			        // deleteItemsFromBasket and onPause, so the fragment always leaves edit mode
			        // with it.
			        setEditMode(false);
			    }
			});
		} else {
			checkoutBtn.setAlpha(1);
		}
		
	}
	
	private void setEditModeSubTitle(int numberOfItemsSelected) {
		// For example, three checked rows give the subtitle_basket_edit string formatted with 3.
		mode.setSubtitle(getString(R.string.subtitle_basket_edit, numberOfItemsSelected));
	}
	
	private void refreshBasket() {
		products = null;
		loaderManager.startLoading(getActivity());
        BasketRequest.createGetBasketRequest(getActivity(), mGetBasketResponseListener);
	}

	/**
	 * A null productId only reloads the basket. Otherwise the request sends the difference: going
	 * from 2 to 5 sends +3, and going from 5 to 1 sends -4.
	 */
	@Override
	public void quantityChanged(final String productId, int currentQuantity, int newQuantity) {
		
		if(productId==null){
			refreshBasket();
		}else{
		
			loaderManager.startLoading(getActivity());
			BasketRequest.createAddToBasketRequest(getActivity(), 
					BasketRequest.getUpdateBasketPayload(productId,-currentQuantity+newQuantity),
					new OnResponseListener<BasketListerResponse>() {
	
						@Override
						public void onResponse(BasketListerResponse blr) {
							refreshBasket();
						}
	
						@Override
						public void onError(BasketListerResponse blr) {
							// Looks up the product name for the error message. With duplicate IDs
							// the last match wins; none while a reload has cleared the list.
							Product product = null;
							// This scans the whole list, so with duplicate ids the last match is
							// the one used.
							for(int count = 0; products != null && count <= products.size()-1; count++){
								Product current = products.get(count);
								if(productId.equals(current.getId())){
									product = current;
								}
							}
							
							// A found product supplies its max quantity and name so the error can
							// mention them. Without one, the default dispatcher is used.
							BasketEventDispatcher dispatcher;
							if(product!=null){
								dispatcher = new BasketEventDispatcher(product.getMaxQuantity(), product.getName());
							}else{
								dispatcher = new BasketEventDispatcher();
							}
							
							dispatcher.dispatchEvent(blr, "updateBasket");
						}
	
					});
		}
		
	}

	@Override
	public void checkboxValueChanged(final int numberSelected) {
		
		// The subtitle update is posted to the UI thread because it changes the action mode's
		// views.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				setEditModeSubTitle(numberSelected);
				
			}
		});

		
	}
	
	@Override
	public void onPause() {
		// Ending the action mode on pause also turns edit mode off through onDestroyActionMode.
		if (mode !=null) {
			mode.finish();
		}
		super.onPause();
		
	}

	@Override
	public void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();

	}
	
    public void onEvent(final OnEventErrorBasket ev) {
    	Utils.logd("OnEventErrorBasket " + ev.getMessage());
    	getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The loader UI shows the basket error message, and its try-again button can
				// reload the basket.
				loaderManager.error(getActivity(), ev.getMessage());
				
			}
		});
    }
    
    public void onEvent(OnEventErrorBasketEmpty ev) {
    	Utils.logd("OnEventErrorBasketEmpty");
    	loaderManager.loaded(getActivity());
    	showEmptyBasket();
    }
    
    public void onEvent(OnEventLogout ev) {
    	Utils.logd("OnEventLogout");
    	// A logout event sends the logout request. The OnEventLoggedOut handler then logs back in.
    	LogoutRequest.logout(getActivity(), true);
    }
    
    
    public void onEvent(OnEventLoggedOut ev) {
    	Utils.logd("OnEventLoggedOut");
    	logoutAndIn();
    }
  
    private void logoutAndIn() {
    	// Attempts a remember-me login. Success repeats refreshBasket's steps. Failure wraps the
    	// login fail response in a ProductDetailsListerResponse and passes it to the basket
    	// listener's onError, so it is reported under "getBasket".
    	AuthenticationManager man = WorklightRequestManager.getInstance().getAuthenticationManager();
    	man.performRememberMeLogin(getActivity(), new OnResponseListener<ForceLoginResponse>() {
			
			@Override
			public void onResponse(ForceLoginResponse response) {
				products = null;
				loaderManager.startLoading(getActivity());
		        BasketRequest.createGetBasketRequest(getActivity(), mGetBasketResponseListener);
			}
			
			@Override
			public void onError(ForceLoginResponse response) {
				ProductDetailsListerResponse plr = new ProductDetailsListerResponse();
				plr.setFailResponse(response.getFailResponse());
				mGetBasketResponseListener.onError(plr);
				
			}
		});
    }
    
    public void onEvent(OnEventErrorNetworkError ev) {
    	Utils.logd("No internet");
    	loaderManager.error(getActivity(), ev.getMessage());
    }
    
    public void onEvent(OnEventErrorContent ev) {
    	Utils.logd("Content error " + ev.getMessage());
    	loaderManager.error(getActivity(), ev.getMessage());

    }
    
    public void onEvent(OnEventErrorBasketOverstocked ev) {
		// The maximum quantity and product name fill the error string, which is reposted as a
		// toast event.
		String productQuantityChangedMsg = getActivity().getString(R.string.error_basket_quantity_changed_error, ev.getQuantity(), ev.getProductName());
		EventBus.getDefault().post(new OnEventToastMessage(productQuantityChangedMsg));
    }
    
    public void onEvent(final OnEventWebViewHeightSet ev){
		getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The event message carries the height as text and is truncated to an int, so
                // "123.7" becomes 123. A non-numeric message makes parseFloat throw.
                float height = Float.parseFloat(ev.getMessage());
                ev.getWebView().setHeight(Float.valueOf(height).intValue());
            }
        });

    }
    public void onEvent(final OnEventWebViewError ev) {
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // An espot web view that reports an error is hidden rather than left blank.
                ev.getWebView().setVisibility(View.GONE);
            }
        });

	}

}
