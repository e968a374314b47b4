/*
 * Builds the home screen, which shows one of two product layouts: a staggered grid filled by a
 * content request plus a product chain, or horizontal rows of recommended placements inside a
 * scroll view. Both layouts carry a web-view espot. setupView binds the views, the loader and the
 * adapter, then calls loadProductsAndEspot. That method asks ConfigurationService for the
 * provider, creates the espot, then starts the matching load. Recommendation errors, empty
 * placements and exceptions fall back to the grid. EventBus error events go to the loader UI, and
 * web-view events show or hide the espot.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.conf.ConfigurationService;
import uk.co.galravo.homebaseapp.event.OnEventWebViewError;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponse;
import uk.co.galravo.homebaseapp.event.OnEventXplatformResponseError;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorContent;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorNetworkError;
import uk.co.galravo.homebaseapp.event.error.OnEventErrorProduct;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.loader.LoaderUIManager;
import uk.co.galravo.homebaseapp.model.ContentResponse;
import uk.co.galravo.homebaseapp.model.ProductDetailsListerResponse;
import uk.co.galravo.homebaseapp.model.loaders.ContentRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.model.loaders.ProductRequestChainHandler;
import uk.co.galravo.homebaseapp.model.product.Product;
import uk.co.galravo.homebaseapp.model.rec.product.Placement;
import uk.co.galravo.homebaseapp.model.rec.product.PlacementsResponse;
import uk.co.galravo.homebaseapp.rec.RecommendedProductsService;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.Espot2PlacementMapper;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.RecyclerAdapter;
import uk.co.galravo.homebaseapp.util.SGVAdapter;
import uk.co.galravo.homebaseapp.util.Utils;
import uk.co.galravo.homebaseapp.view.CordovaWebViewWrapper;
import uk.co.galravo.homebaseapp.view.CustomTextView;
import uk.co.galravo.homebaseapp.view.IProductView;
import uk.co.galravo.homebaseapp.view.staggeredgridview.StaggeredGridView;

public class HomeFragment extends BaseSearchFragment {
  public static final String FragmentName = "HomeFragment";

  private LoaderUIManager loaderManager;

  /**
   * Volatile because response callbacks read it and post their UI work through runOnUiThread. It
   * is set to null before every reload, so setupView builds a fresh adapter sized to the current
   * column count.
   */
  private volatile SGVAdapter mAdapter;
  private StaggeredGridView mSGV;
  private CordovaWebViewWrapper mCordovaWebViewWrapper;

  private LinearLayout layoutContent;
  private ScrollView scrollView;
    
  private View mView;

  private int orientation;

  /**
   * The default-products response appends to this list and then hands the whole list to the
   * adapter. Each reload empties it with removeAll(productList).
   */
  private List<Product> productList = new CopyOnWriteArrayList<Product>();
  /**
   * The %s is filled by getEspotId with the espot_device_type string resource. The same id names
   * both the content request and the espot placement lookup.
   */
  private static final String ESPOT_ID = "sa_%s_home_car1";
  
  /**
   * Only the first xplatform response can make the espot visible. Later responses only call
   * handleLoaded, and nothing in this class resets the flag.
   */
  private volatile boolean receivedXPlatformResponse;

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    setHasOptionsMenu(true);
    
    // This registers on every onCreateView call. onStart registers only when not already
    // registered, and onStop unregisters.
    EventBus.getDefault().register(this);

    // The cached view is reused only if the orientation is unchanged and it has left its old
    // parent. Otherwise it is inflated again, and setupView starts a new load from an empty list
    // with a new adapter.
    if (mView != null
        && orientation == getResources().getConfiguration().orientation
        && mView.getParent() == null) {
    	// Empty branch: the cached view is returned with its existing adapter and product list,
    	// and no reload starts.
    	;
    } else {
      orientation = getResources().getConfiguration().orientation;
      mAdapter = null;
      productList.removeAll(productList);
      mView = inflater.inflate(R.layout.home_fragment, container, false);
      setupView();
    }

    return mView;
  }

  @Override
  public void onConfigurationChanged(Configuration config) {
    super.onConfigurationChanged(config);

    // The web view, if loadEspot has made one yet, is torn down here. The reload started by
    // setupView creates a fresh wrapper through loadEspot.
    if (mCordovaWebViewWrapper != null)
      mCordovaWebViewWrapper.destroy();
    mCordovaWebViewWrapper = null;
    mAdapter = null;
    productList.removeAll(productList);

    // Inflate the new layout
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    // getView() is the fragment's root. It is emptied and refilled in place rather than replaced.
    populateViewForOrientation(inflater, (ViewGroup) getView());
  }

  @Override
  public void onStart() {
    super.onStart();
    
    EventBus bus = EventBus.getDefault();
    // The check avoids a second registration after onCreateView has already registered, since
    // EventBus rejects registering a subscriber twice.
    if (!bus.isRegistered(this)) {
      bus.register(this);
    }

    // update the menu
    fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_HOME);
  }

  @Override
  public void onStop() {
    EventBus bus = EventBus.getDefault();
    if (bus.isRegistered(this)) {
      bus.unregister(this);
    }
    super.onStop();
  }

  /**
   * Populate the layout view based on the orientation
   * 
   * @param inflater
   * @param viewGroup
   */
  private void populateViewForOrientation(LayoutInflater inflater, ViewGroup viewGroup) {
    viewGroup.removeAllViewsInLayout();
    // Inflating with a root attaches the layout and returns the root itself, so mView becomes the
    // fragment's root here. findViewById in setupView still finds the children.
    mView = inflater.inflate(R.layout.home_fragment, viewGroup);
    setupView();
  }

  /**
   * loadEspot runs before the product request starts, so mCordovaWebViewWrapper is set before
   * the asynchronous product response adds it to the grid.
   */
  private void loadProductsAndEspot() {
    // The loader stays up until a product response or addPlacements calls loaded. On failure, an
    // error event switches it to its error state.
    loaderManager.startLoading(getActivity());

    ConfigurationService.getRecommendationsProvider(new Response.Listener<Integer>() {
      @Override
      public void onResponse(Integer response) {
        // The espot is created before either product load. Both loads then find
        // mCordovaWebViewWrapper already set when they add it to the layout.
        loadEspot();
        // Provider 1 serves recommended products
        if (response.intValue() == ConfigurationService.PROVIDER_RR) {
          loadRecommendedProducts();
        } else {
          loadDefaultProducts();
        }
      }
    });
  }

  private void loadDefaultProducts() {
    // With no activity, the fragment is detached and nothing is loaded. The loader was already
    // started by the caller.
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mSGV.setVisibility(View.VISIBLE);
          scrollView.setVisibility(View.GONE);
        }
      });
      // The content response supplies product ids. ProductRequestChainHandler then fetches their
      // details and returns them as one chained list.
      ContentRequest.createContentRequest(getActivity(),
          getEspotId(), new OnResponseListener<ContentResponse>() {
        @Override
        public void onResponse(ContentResponse response) {
          ProductRequestChainHandler chainHandler = new ProductRequestChainHandler(
              getActivity(), response.getProductIds(),
              new OnResponseListener<ProductDetailsListerResponse>() {
            @Override
            public void onResponse(ProductDetailsListerResponse response) {
              // The products are appended even when detached, but only an attached fragment shows
              // them.
              productList.addAll(response.getChainedProducts());
              if (!detached) {
                loaderManager.loaded(getActivity());
                // The espot is handed to the adapter before the products.
                mAdapter.addEspot(mCordovaWebViewWrapper);
                mAdapter.addProducts(productList);

                getActivity().runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    // The adapter is filled off the UI thread, but the grid is told of the change
                    // on the UI thread.
                    mAdapter.notifyDataSetChanged();
                  }
                });
              }
            }
            @Override
            public void onError(ProductDetailsListerResponse response) {
            }
          });
          chainHandler.execute();
        }
        @Override
        public void onError(ContentResponse response) {
          // Content errors go to the CONTENT dispatcher tagged "getContent".
          EventDispatcherFactory.route(EventErrorContext.CONTENT).
                 dispatchEvent(response, "getContent");
        }
      });
    }
  }

  private void loadRecommendedProducts() {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // This is the reverse of loadDefaultProducts, which shows the grid and hides the scroll
          // view.
          mSGV.setVisibility(View.GONE);
          scrollView.setVisibility(View.VISIBLE);
        }
      });
      RecommendedProductsService.getRecommendedProductsForHome(getActivity(),
          new Response.Listener<PlacementsResponse>() {
            @Override
            public void onResponse(PlacementsResponse response) {
              addPlacements(response);
            }
          }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError response) {
              // Any Volley error falls back to the grid load, which also swaps the visibility
              // back.
              loadDefaultProducts();
            }
          });
    }
  }

  private void addPlacements(PlacementsResponse response) {
    try {
      List<Placement> placements = response.getPlacements();

      // An empty list is thrown so that the catch below falls back to the grid. Any other
      // exception while building rows takes the same path.
      if (placements.size() <= 0) {
        throw new Exception("No results");
      }

      // Each placement becomes a bold heading with the placement name, followed by a horizontal
      // RecyclerView whose height comes from Utils.dp2px(330).
      for (int i = 0; i < placements.size(); i++) {
        final CustomTextView strategyMessageView = new CustomTextView(getActivity(), "B1_bold");
        int padding = new Float(Utils.dp2px(15)).intValue();
        strategyMessageView.setPadding(padding, padding, padding, padding);
        strategyMessageView.setTextColor(getActivity().getResources().getColor(R.color.hb_beige));

        final Placement placement = placements.get(i);
        
        final RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                                                            Float.valueOf(Utils.dp2px(330)).intValue())); 
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        
        final RecyclerAdapter adapter = new RecyclerAdapter(placement.getProducts());
        adapter.setFragmentController(fragmentController);
        // The row's adapter is registered with the response as a price listener.
        response.addPriceListener(adapter);
        final String strategyMessage = placement.getName();
        strategyMessageView.setText(strategyMessage);
        // The heading and its row are attached together on the UI thread, in that order, so each
        // heading sits directly above its products.
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            recyclerView.setAdapter(adapter);
            layoutContent.addView(strategyMessageView);
            layoutContent.addView(recyclerView);
          }
        });
      }

    } catch (Exception e) {
      // The placements could not be shown, so just load the default products
      loadDefaultProducts();

      // Don't load the Espot products as the load default gets the products and
      // adds the
      // espot view
      return;
    }

    // The loader ends only after every row has been queued.
    loaderManager.loaded(getActivity());

    // The espot goes to index 0 of the content layout, above all rows. The getParent check keeps
    // it from being added to a second parent, which Android would refuse.
    if (mCordovaWebViewWrapper != null
        && mCordovaWebViewWrapper.getParent() == null) {
      // Espot enabled
      getActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          layoutContent.addView(mCordovaWebViewWrapper, 0);
        }
      });
    }
  }

  /**
   * Setup the grids and clicks
   */
  private void setupView() {
    // setupView runs in this order: find views, create the loader, configure the grid and adapter,
    // set the click handler, and only then start loading.
    layoutContent = (LinearLayout) mView.findViewById(R.id.layout_content);
    // Loader Management
    loaderManager = new LoaderUIManager(mView,
        new LoaderUIManager.ILoaderUIManagerCallback() {
      @Override
      public void tryAgain() {
        // Retry reruns the whole sequence, including the provider lookup and a new espot.
        loadProductsAndEspot();
      }
    });

    scrollView = (ScrollView) mView.findViewById(R.id.scrollView);

    mSGV = (StaggeredGridView) mView.findViewById(R.id.grid);
    mSGV.setItemMargin(1);
    // The column count comes from an integer resource, so it follows the current configuration.
    mSGV.setColumnCount(getActivity().getResources().getInteger(R.integer.home_grid_rows));
    if (mAdapter == null) {
      mAdapter = new SGVAdapter(getActivity(), mSGV.getColumnCount());
    } else {
      mAdapter.setColumnCount(mSGV.getColumnCount());
      mAdapter.notifyDataSetChanged();
    }
    mSGV.setAdapter(mAdapter);

    mSGV.setOnItemClickListener(new StaggeredGridView.OnItemClickListener() {
      @Override
      public void onItemClick(StaggeredGridView parent, View view,
          int position, long id) {
        // The clicked item is cast to IProductView, and its item to Product. The product's id and
        // name open the details screen.
        Product product = (Product) ((IProductView) mAdapter.getItem(position)).getItem();
        fragmentController.productDetailsSelected(product.getId(), product.getName());
      }
    });

    loadProductsAndEspot();
  }

  @Override
  public String getName() {
    return FragmentName;
  }
  
  private String getEspotId() {
    return String.format(ESPOT_ID,
            getActivity().getString(R.string.espot_device_type));
  }

  private void loadEspot() {
    Activity activity = getActivity();
    if (activity != null) {
      // The placement info decides the espot source: a built URL for a new placement, or else the
      // bundled local page told to run its "Home" call with an empty JSON object.
      Espot2PlacementMapper.PlacementInfo placementInfo = Espot2PlacementMapper.getPlacementInfo(getEspotId());

      if (placementInfo.isNew) {
        mCordovaWebViewWrapper = new CordovaWebViewWrapper(
            activity,
            Espot2PlacementMapper.buildUrlForPlacement(placementInfo.id),
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            new EspotObserver(fragmentController));
      } else {
        String url = "file:///android_asset/www/default/index.html";

        mCordovaWebViewWrapper =
                 new CordovaWebViewWrapper(activity, url, Utils.generateJSCall("Home", new JSONObject()),
                          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                                  new EspotObserver(fragmentController));
      }
      // handleLoaded is called straight after construction on both paths.
      mCordovaWebViewWrapper.handleLoaded();
    }
  }

  private void hideEspot() {
    mCordovaWebViewWrapper.setVisibility(View.GONE);
  }

  /**
   * 
   * Handle the xplatform espot response
   * 
   * @param rawArgs the raw arguments of the response
   */
  private void onHandleXplatformResponse(String rawArgs) {
    // The controller's web view is told it has loaded on every response, not just the first.
    fragmentController.getWebViewController().handleLoaded();

    if (!receivedXPlatformResponse) {
      receivedXPlatformResponse = true;
      // Visibility is set only for an espot that exists and has not yet been attached to a parent.
      if (mCordovaWebViewWrapper != null
          && mCordovaWebViewWrapper.getParent() == null) {
        // Espot enabled
        getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mCordovaWebViewWrapper.setVisibility(View.VISIBLE);
          }
        });
      }
    }
  }
  
  private void onHandleXplatformErrorResponse(String rawArgs) {
    Activity activity = getActivity();

    if (activity != null) {
      // The espot is hidden on the UI thread, and only while an activity is attached.
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          hideEspot();
        }
      });
    }
  }

  /**
   * EVENTS
   */

  public void onEvent(OnEventErrorNetworkError ev) {
    Utils.logd("No network in HomeFragment");
    // A network error shows the loader's error state with no message. Product and content errors
    // pass the event's message.
    loaderManager.error(getActivity());
  }

  public void onEvent(OnEventErrorProduct ev) {
    loaderManager.error(getActivity(), ev.getMessage());
  }
  
  /**
   * <p>
   * On Error Content event
   * </p>
   */
  public void onEvent(OnEventErrorContent ev) {
    loaderManager.error(getActivity(), ev.getMessage());
  }
  
  /**
   * 
   * Handle the JS -> Android call.
   * 
   * @param ev
   *          The response event
   */
  public void onEvent(OnEventXplatformResponse ev) {
    onHandleXplatformResponse(ev.getRawArgs());
  }

  public void onEvent(OnEventXplatformResponseError ev) {
    onHandleXplatformErrorResponse(ev.getRawArgs());
  }

  public void onEvent(OnEventWebViewError ev) {
    // Hide the webview
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        mCordovaWebViewWrapper.setVisibility(View.GONE);
      }
    });
  }
}
