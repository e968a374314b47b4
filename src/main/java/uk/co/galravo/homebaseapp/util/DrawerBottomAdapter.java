/*
 * Builds the rows of a short drawer list, each with an icon from a fixed array and a label. The
 * row at position 1 gets its label only after a background login check: sign out when logged in,
 * the given value otherwise. Calling onStateChanged redraws the list and so reruns that check.
 */
package uk.co.galravo.homebaseapp.util;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.galravo.homebaseapp.R;
import uk.co.galravo.homebaseapp.WorklightRequestManager;

public class DrawerBottomAdapter extends ArrayAdapter<String> {

	private final static int SignInPosition = 1;
	private String[] values;
	Context context;

	/**
	 * Indexed by row position, so values may hold at most three entries or getView throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] icons = {
				R.drawable.ic_drawer_account,
				R.drawable.ic_drawer_signout,
				R.drawable.ic_drawer_signout
			 };

	public DrawerBottomAdapter(Context context, String[] values) {
		super(context, R.layout.drawer_list_item, values);
		this.context = context;
		this.values = values;
	}

	@Override
	public View getView(int position, View coverView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is inflated on every call, and the recycled view is ignored.
		View rowView = inflater.inflate(R.layout.drawer_list_item, parent,
				false);

		ImageView icon = (ImageView) rowView.findViewById(R.id.icon);
		icon.setImageDrawable(parent.getResources().getDrawable(icons[position]));

		TextView text1 = (TextView) rowView.findViewById(R.id.text);

		// This row's text stays blank until the task's onPostExecute sets it on the UI thread.
		if (position == SignInPosition) {

			SignOutDeterminingAsyncTask asyncTask = new SignOutDeterminingAsyncTask(text1);
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
		} else {
			text1.setText(values[position]);
		}

		return rowView;
	}
	
	
	public void onStateChanged() {
		notifyDataSetChanged();
	}
	

	private class SignOutDeterminingAsyncTask extends AsyncTask<Void, Void, Boolean> {
		
		private final TextView tv;
		
		public SignOutDeterminingAsyncTask(TextView textview) {
			tv = textview;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			
			return WorklightRequestManager.getInstance().getAuthenticationManager().isLoggedIn(context);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				tv.setText(context.getResources().getString(R.string.sign_out));
			} else {
				tv.setText(values[SignInPosition]);
			}
			
		}
		
	}
	
	

}
