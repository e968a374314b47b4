/*
 * Loads placement (ESpot) content into a web view wrapper and routes the app-specific links such
 * pages open. loadEspot asks Espot2PlacementMapper whether the id maps to a new placement: if so
 * it loads the built placement URL at once, otherwise startEspotDataSourceRequest fetches content
 * whose URL is then loaded. The activity, wrapper, id and listener go into fields that the request
 * callbacks and handleError read later, so loadEspot must have run with a non-null activity before
 * startEspotDataSourceRequest. handleEspotUrl is static and works alone, mapping a URL to one
 * controller action.
 */
package uk.co.galravo.homebaseapp.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import uk.co.galravo.homebaseapp.controllers.IEspotActionController;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventDispatcherFactory;
import uk.co.galravo.homebaseapp.event.error.dispatcher.EventErrorContext;
import uk.co.galravo.homebaseapp.fragments.IFragmentController;
import uk.co.galravo.homebaseapp.model.ContentResponse;
import uk.co.galravo.homebaseapp.model.loaders.ContentRequest;
import uk.co.galravo.homebaseapp.model.loaders.OnResponseListener;
import uk.co.galravo.homebaseapp.view.CustomWebViewWrapper;

public class EspotManager {

	private static final String ESPOT_ACTION_HOME = "homebase://apppage/home";
	private static final String ESPOT_ACTION_BROWSE = "homebase://apppage/categorybrowse";
	private static final String ESPOT_ACTION_CATEGORY = ESPOT_ACTION_BROWSE + "/";
	private static final String ESPOT_ACTION_STORE_LOCATOR = "homebase://apppage/storelocator";
	private static final String ESPOT_ACTION_PDP = "homebase://apppage/pdp/";

	private static final String ESPOT_ACTION_OPEN_LINK_INTERNALLY = "homebase://openlink/webview";
	private static final String ESPOT_ACTION_OPEN_LINK_EXTERNALLY = "homebase://openlink/browser";
	private static final String STATIC_INDICATOR = "static";

	private static final String ESPOT_ACTION_EMAIL = "mailto";

	private static final String ESPOT_ACTION_SEARCH = "homebase://appPage/search/";

	private OnResponseListener<ContentResponse> responseListener;

	private Activity activity;
	private CustomWebViewWrapper wView;
	private String espotId; 
	/**
	 * Set only by loadEspotWithParameters and never cleared, so it is still appended on later
	 * loadEspot calls on this instance.
	 */
	private String espotParameters;

	/**
	 * Load ESpot with given identifier, appending the given parameters to the
	 * placement URL.
	 */
	public Espot2PlacementMapper.PlacementInfo loadEspotWithParameters(Activity activity, CustomWebViewWrapper wView, String espotId
			, String espotParameters, OnResponseListener<ContentResponse> responseListener) {

		this.espotParameters = espotParameters;
		
		return loadEspot(activity, wView, espotId, responseListener);
	}

	/**
	 * Load ESpot with given identifier, with no response listener.
	 */
	public Espot2PlacementMapper.PlacementInfo loadEspot(Activity activity, CustomWebViewWrapper wView, String espotId) {
		
		return loadEspot(activity, wView, espotId, null);
	}
	
	/**
	 * Load ESpot with given identifier and register response listener to receive
	 * result.
	 */
	public Espot2PlacementMapper.PlacementInfo loadEspot(Activity activity, CustomWebViewWrapper wView, String espotId
			, OnResponseListener<ContentResponse> responseListener) {

		Espot2PlacementMapper.PlacementInfo placementInfo = Espot2PlacementMapper.getPlacementInfo(espotId);
		
		// With a null activity nothing is stored or loaded, but the placement info is still
		// returned.
		if (activity != null) {
			
			this.activity = activity;
			this.wView = wView;
			this.espotId = espotId;
			this.responseListener = responseListener;
			
			
			if (placementInfo.isNew) {
			
				wView.loadUrl(Espot2PlacementMapper.buildUrlForPlacement(placementInfo.id, espotParameters));
				if (responseListener != null) {
					// A direct placement load reports success at once with a null response, before
					// the page has finished loading.
					responseListener.onResponse(null);
				}
				
			} else {
				
				startEspotDataSourceRequest();
				
			}
		
		}
		
		return placementInfo;
	}

	
	public void startEspotDataSourceRequest() {
		
		ContentRequest.createContentRequest(activity, this.espotId 
				, new OnResponseListener<ContentResponse>() {

			@Override
			public void onResponse(final ContentResponse response) {

				// Web view calls must run on the UI thread, so the work is posted there whatever
				// thread delivered the response.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {

						// A null response, a missing espot or any other exception here goes to
						// handleError, which hides the wrapper.
						try {
							
							wView.getWebView().loadUrl(response.getEspot().getUrl());
							
							if (responseListener != null) {
								responseListener.onResponse(response);
							}
							
						} catch (Exception e) {
							// Any failure while loading the ESpot is treated as an error
							Utils.logd("ContentRequest thrown: "
									+ e.getMessage());
							handleError();
						}

					}
				});
			}

			@Override
			public void onError(ContentResponse response) {
				EventDispatcherFactory.route(EventErrorContext.CONTENT)
						.dispatchEvent(response, "getContent");
				// The error is dispatched first, then the listener gets onError(null) and the
				// wrapper is hidden.
				handleError();
			}

		});
		
	}

	/**
	 * The listener is told on the caller's thread, while hiding the wrapper is posted to the UI
	 * thread.
	 */
	private void handleError() {
		
		if (responseListener != null) {
			responseListener.onError(null);
		}
		
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				wView.setVisibility(View.GONE);
			}

		});
		
	}

	/**
	 * Handles the given ESpot URL.
	 * 
	 * @param fragmentController - provides the ESpot action controller and activity.
	 * @param url - the URL requested by the ESpot.
	 * 
	 * @return true indicates the ESpot URL was handled.
	 */
	public static boolean handleEspotUrl(IFragmentController fragmentController, String url) {

		boolean handled = false;

		// Lowercasing makes matching case-insensitive, but it also lowercases every value taken
		// from the URL, such as skus, category codes and links.
		url = url.toLowerCase();

		IEspotActionController controller = fragmentController.getEspotActionController();

		if (url.startsWith(ESPOT_ACTION_HOME)) {
			
			controller.handleEspotActionHome();
			handled = true;

		} else if (url.startsWith(ESPOT_ACTION_STORE_LOCATOR)) {

			controller.handleEspotActionStoreLocator();
			handled = true;

		} else if (url.startsWith(ESPOT_ACTION_PDP)) {
			
			// A link's query (a preview link's previewToken) is not part of the sku.
			String sku = url.replace(ESPOT_ACTION_PDP, "").split("\\?")[0];
			controller.handleEspotActionPDP(sku);
			handled = true;

		} else if (url.startsWith(ESPOT_ACTION_CATEGORY)) {

			String catCode = url.replace(ESPOT_ACTION_CATEGORY, "");
			controller.handleEspotActionCategory(catCode);
			handled = true;
			
		} else if (url.startsWith(ESPOT_ACTION_BROWSE)) {

			controller.handleEspotActionBrowse();
			handled = true;
			
		} else if (url.startsWith(ESPOT_ACTION_SEARCH) || url.startsWith(ESPOT_ACTION_SEARCH.toLowerCase()) ) {
			
			// ESPOT_ACTION_SEARCH contains capitals, so against the lowercased URL only its
			// lowercase form matches and is removed; the rest goes to SearchUrlResolver, whose
			// first two results are passed on.
			String params = url.replace(ESPOT_ACTION_SEARCH, "").replace(ESPOT_ACTION_SEARCH.toLowerCase(), "");
			String[] resolvedParams = SearchUrlResolver.resolve(params);
			controller.handleEspotActionSearch(resolvedParams[0], resolvedParams[1]);
			handled = true;
			
		} else if (url.startsWith(ESPOT_ACTION_OPEN_LINK_INTERNALLY)) {
			
			// Both query values are read after lowercasing, so the opened link and the title are
			// lowercase.
			String openUrl = Uri.parse(url).getQueryParameter("url");
			String title = Uri.parse(url).getQueryParameter("title");
			controller.handleEspotActionOpenLinkInternally(openUrl, title);
			handled = true;
			
		} else if (url.startsWith(ESPOT_ACTION_OPEN_LINK_EXTERNALLY)) {
			
			// replace removes every occurrence of the prefix, not just the leading one.
			String openUrl = url.replace(ESPOT_ACTION_OPEN_LINK_EXTERNALLY, "");
			
			if (openUrl.startsWith(STATIC_INDICATOR)) {
				openUrl = Utils.getWCSHost() + openUrl.substring(STATIC_INDICATOR.length());
			}
			
			controller.handleEspotActionOpenLinkExternally(openUrl);
			handled = true;
			
		}  else if (url.startsWith(ESPOT_ACTION_EMAIL)) {
			
			String mailUrl = url.substring(ESPOT_ACTION_EMAIL.length()+1);

			// The address comes before "?". Only subject and body are read from the query, and
			// pairs with no value are ignored. Each part is URL-decoded after splitting, so an
			// encoded "&" or "=" stays in its text.
			String[] mailParts = mailUrl.split("\\?");
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(ESPOT_ACTION_EMAIL,SearchUrlResolver.decode(mailParts[0]), null));
            String query = mailParts.length > 1 ? mailParts[1] : null;
            if(query != null){
	            String[] bodyParams = query.split("&");
	            for(String p:bodyParams){
	                String[] nameval = p.split("=");
	                if(nameval.length>1){
		                if(nameval[0].equals("subject")){
		                	emailIntent.putExtra(Intent.EXTRA_SUBJECT, SearchUrlResolver.decode(nameval[1]));
		                }
		                if(nameval[0].equals("body")){
		                	emailIntent.putExtra(Intent.EXTRA_TEXT, SearchUrlResolver.decode(nameval[1]));
		                }
	                }
	            }
			}
            // The chooser is shown with an empty title and started from the controller's activity.
            fragmentController.getActivity().startActivity(Intent.createChooser(emailIntent, ""));
			
			handled = true;
			
		} 

		// False means no action matched, and the URL is left to the caller.
		return handled;

	}

}
