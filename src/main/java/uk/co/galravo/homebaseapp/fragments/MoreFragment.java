/*
 * Builds the "More" menu on a background task and attaches the adapter on the UI thread if the
 * fragment is still attached. The menu has section titles, store information pages, a feedback
 * email and social links. Store page URLs are the WCS base URL plus a path plus core-metrics
 * parameters, with a preview token added in time-warp mode. Each row is a ListItem holding a
 * Runnable. Tapping a row fires a page view with its title, then runs the action. URLs on the WCS
 * host open in the in-app web view, other URLs open in the browser, and the feedback row opens an
 * email chooser.
 */
package uk.co.galravo.homebaseapp.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.util.AnalyticsHelper;
import uk.co.galravo.homebaseapp.util.Constants;
import uk.co.galravo.homebaseapp.util.EspotObserver;
import uk.co.galravo.homebaseapp.util.Utils;

public class MoreFragment extends BaseFragment {

	private ListView list;
	/**
	 * Assigned in onPostExecute once the background build finishes.
	 */
	private volatile MoreAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.more_fragment, null);

		list = (ListView) view.findViewById(R.id.list_more);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			    ListItem li = (ListItem) parent.getItemAtPosition(position);
			    // Titles with a null URL have no action, so tapping one only fires this page view.
			    AnalyticsHelper.INSTANCE.getAnalytics().firePageView(li.getTitle(),"STATIC",null);
				((ListItem) parent.getItemAtPosition(position)).handleSelected();
			}
		});

		// Builds the adapter off the main thread. The result is null if the fragment detached or
		// lost its activity first.
		AsyncTask<Void, Void, MoreAdapter> asyncTask = new AsyncTask<Void, Void, MoreAdapter>() {

			@Override
			protected MoreAdapter doInBackground(Void... params) {
				return setupMore();
			}

			@Override
			protected void onPostExecute(MoreAdapter result) {
				// The inherited detached flag is checked again because the fragment can detach
				// while the task runs.
				if (!detached && result != null) {
					adapter = result;
					list.setAdapter(adapter);
				}
			}
		};
		asyncTask.execute();

		Utils.addDeviceIDCookie();

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		fragmentController.updateMenuSelectedItem(Constants.MenuSections.DRAWER_OPTION_MORE);
	}

	private MoreAdapter setupMore() {
		Activity activity = getActivity();
		MoreAdapter adapter = null;

		if (!detached && activity != null) {
			adapter = new MoreAdapter(activity);

			adapter.addTitle(R.string.more_shopping_with_us, null);

			String wcsUrl = Utils.getWCSBaseUrl();
			// Built with an empty path, so every store URL below shares the same parameter string.
			String coreMetricsParams = Utils.getCoreMetricsParameters(fragmentController, "");
			
			if (Utils.isTimeWarp()) {
			    // Appended after the core-metrics parameters, so each store URL below carries the
			    // preview token.
			    coreMetricsParams += "&previewToken=" + Utils.getTimeWarpToken();
			}
			
			// For example, the FAQ row opens the WCS base URL followed by "/app-faqs" and then the
			// shared parameters.
			adapter.addItem(R.string.more_customer_services, wcsUrl + "/app-customer-services" + coreMetricsParams);
			adapter.addItem(R.string.more_home_delivery, wcsUrl + "/app-home-delivery" + coreMetricsParams);
			adapter.addItem(R.string.more_reserve_collect, wcsUrl + "/app-reserve-and-collect" + coreMetricsParams);
			adapter.addItem(R.string.more_policies, wcsUrl + "/app-policies" + coreMetricsParams);
			adapter.addItem(R.string.more_faqs, wcsUrl + "/app-faqs" + coreMetricsParams);
			adapter.addItem(R.string.more_contact_us, wcsUrl + "/app-contact-us" + coreMetricsParams);
			// This overload takes three string ids and makes an email row instead of a link.
			adapter.addItem(R.string.send_feedback, R.string.send_feedback_email, R.string.send_feedback_subject);
			adapter.addTitle(R.string.more_more_from_homebase, null);
			adapter.addItem(R.string.more_homebase_facebook, activity.getString(R.string.hb_facebook));
			adapter.addItem(R.string.more_homebase_twitter, activity.getString(R.string.hb_twitter));
			adapter.addItem(R.string.more_homebase_youtube, activity.getString(R.string.hb_youtube));			
		}

		return adapter;
	}

	private class MoreAdapter extends ArrayAdapter<ListItem> {
		/**
		 * Holds the row titles in the order the rows were added.
		 */
		private ArrayList<String> titles;
		private Context ctx;

		public MoreAdapter(Activity act) {
			// Layout id 0, because getView is overridden and each item inflates its own layout.
			super(act, 0);

			titles = new ArrayList<String>();
			ctx = act;
		}

		public void addItem(int resid, int resemail, int ressubject) {
            Resources rsc = ctx.getResources();
            String title = rsc.getString(resid);
            add(new MoreItem(title, rsc.getString(resemail), rsc.getString(ressubject)));

            titles.add(title);

		}
		public void addTitle(int resid, String url) {

			String title = ctx.getResources().getString(resid);
			add(new Title(title, url));

			titles.add(title);
		}

		public void addItem(int resid, String url) {

			Resources rsc = ctx.getResources();
			String title = rsc.getString(resid);
			add(new MoreItem(title, url));

			titles.add(title);

		}

		@Override
		public View getView(int pos, View convert, ViewGroup parent) {
			// Lets titles and items each inflate and reuse their own layouts.
			return getItem(pos).getView(ctx, convert);
		}
	}

	private class MoreItem implements ListItem {
		private String title;
		private Runnable action;

		MoreItem(String title, String url) {
			this.title = title;
			action = webLaunch(title, url);
		}

        MoreItem(String title, String email, String subject) {
            this.title = title;
            action = emailLaunch(title, email, subject);
        }
		
		public View getView(Context ctx, View convert) {
			ItemHolder ih = null;

			// A recycled view is reused only if its tag is an ItemHolder. A recycled title row has
			// a TitleHolder tag, so a new item layout is inflated instead. Title.getView applies
			// the same check the other way round.
			if (convert == null || !(convert.getTag() instanceof ItemHolder)) {
				convert = View.inflate(ctx, R.layout.more_menu_item, null);

				ih = new ItemHolder(convert.findViewById(R.id.text_more_menu_item));
				convert.setTag(ih);
			}
			else {
				ih = (ItemHolder) convert.getTag();
			}

			ih.set(title);
			return convert;

		}

		public void handleSelected() {
			if (action != null)
				action.run();
		}

		@Override
		public String getTitle() {
			return title;
		}

	}

	private class Title implements ListItem {

		private String title;
		private Runnable action;

		Title(String title, String url) {
			this.title = title;
			action = webLaunch(title, url);
		}

		@Override
		public View getView(Context ctx, View convert) {
			TitleHolder th = null;

			if (convert == null || !(convert.getTag() instanceof TitleHolder)) {
				convert = View.inflate(ctx, R.layout.more_menu_title, null);

				th = new TitleHolder(convert.findViewById(R.id.text_more_menu_title));
				convert.setTag(th);
			}
			else {
				th = (TitleHolder) convert.getTag();
			}

			th.set(title);
			return convert;
		}

		@Override
		public void handleSelected() {
			if (action != null)
				action.run();
		}

		@Override
		public String getTitle() {
			return title;
		}

	}

	private interface ListItem {
		public View getView(Context ctx, View convert);

		public void handleSelected();
		
		public String getTitle();
	}

	/**
	 * A null URL gives a null action, which handleSelected skips.
	 */
	private Runnable webLaunch(final String title, final String url) {
	    if (url == null) {
	        return null;
	    }
	     
	    return new Runnable() {
	        
	        @Override
	        public void run() {
	            // A simple prefix test: a URL starting with the WCS host opens in the in-app web
	            // view with an EspotObserver.
	            if (url.startsWith(Utils.getWCSHost())) {
	                fragmentController.launchWebView(title, url, new EspotObserver(fragmentController));
	            } else {
	                fragmentController.launchBrowser(url);
	            }
	        }
	    };

	}
	
	private Runnable emailLaunch(final String title, final String email, final String subject) {
	    return new Runnable() {
            
            @Override
            public void run() {
                // Builds a mailto URI for the address, adds the subject and shows a chooser titled
                // with the row title.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", email, null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                startActivity(Intent.createChooser(emailIntent, title));
            }
        };
	}

	private class ItemHolder {
		private TextView tv;

		ItemHolder(View t) {
			tv = (TextView) t;
		}

		void set(String text) {
			tv.setText(text);
		}
	}

	private class TitleHolder {
		private TextView tv;

		TitleHolder(View v) {
			tv = (TextView) v;
		}

		void set(String text) {
			tv.setText(text);
		}
	}

	public enum EItemType {
		ESectionTitle, EItem;
	}
}
