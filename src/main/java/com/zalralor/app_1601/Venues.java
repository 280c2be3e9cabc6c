/*
 * Shows check-in venues near the device for one service type, "foursquare" by default or the
 * non-empty "type" intent extra. onCreate builds the list and calls getVenues, which posts the
 * current coordinates and a stored token to the configured URL on a worker thread. The parsed
 * VenuesModel comes back through onDataReady, or any failure through onDataError, and each posts a
 * runnable to the handler. venuesReady sorts the rows by name and hands them to the adapter, while
 * error hides the progress view and shows the lazily built empty view. Tapping a row opens
 * VenuePreview with that row's data.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LocationHelper;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.VenuesModel;
import com.zalralor.views.MoroToast;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Venues extends AbstractFragmentListActivity implements OnItemClickListener {
	public static final String TAG = Venues.class.getName();
	
	private RelativeLayout progress;
	private VenueListAdapter venueAdapter;
	private VenuesModel dataModel;
	/**
	 * Picks which token preference is sent, is posted as "service_type", and is forwarded to
	 * VenuePreview.
	 */
	private String serviceType;
	private String url;
	/**
	 * Starts as an empty list so it is never null before the first response replaces it.
	 */
	private List<DataRow> venues;
	private RelativeLayout emptyView;
	
	public Venues() {
		super();
		serviceType = "foursquare";
		venues = new ArrayList<DataRow>();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_empty_view);
		
		// Updates must run before getVenues reads the coordinates; getVenues stops them once the
		// request thread has started.
		LocationHelper.startLocationUpdates();
		
		configActionBar(getString(R.string.venues));
		ViewBuilder.windowBackground(findViewById(R.id.content));
		super.initBackground();
		
		progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		
		if (extras != null && !Utils.isEmpty(extras.getString(IntentExtras.get("type")))) {
			serviceType = extras.getString(IntentExtras.get("type"));
		}
		
		venueAdapter = new VenueListAdapter(context);
		venueAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), venueAdapter, this);
		
		getVenues();
	}
	
	private void getVenues() {
		progress.setVisibility(View.VISIBLE);
		// emptyView stays null until the first error, so on a first load there is nothing to hide.
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
		
		Double lat = LocationHelper.getLat();
		Double lon = LocationHelper.getLon();
		url = confMan.getCheckinLocationsUrl(serviceType, "100");
		final HttpClient httpClient = HttpClient.getInstance(context);
		PreferenceManager prefMan = new PreferenceManager(context);
		final ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		
		params.add(new BasicNameValuePair("username", ""));
		
		// The comparison ignores case: "foursquare" sends the "token" preference and "renren"
		// sends "renren_token". Any other service type sends no token parameter.
		if ("foursquare".equalsIgnoreCase(serviceType)) {
			params.add(new BasicNameValuePair("token", prefMan.getStringPreference("token")));
		} else if ("renren".equalsIgnoreCase(serviceType)) {
			params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
		}
		
		params.add(new BasicNameValuePair("lat", Double.toString(lat)));
		params.add(new BasicNameValuePair("lon", Double.toString(lon)));
		params.add(new BasicNameValuePair("service_type", serviceType));
		
		// Both the request and the parsing run off the calling thread. Any exception thrown while
		// building the VenuesModel goes to onDataError, so every view change happens in the
		// runnables posted to the handler.
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				InputStream is = httpClient.postRequestGetInputStream(url, params);
				try {
					VenuesModel venuesModel = new VenuesModel(is);
					onDataReady(venuesModel);
				} catch (Exception e) {
					onDataError(e);
				}
			}
		}, StringHelper.build(TAG, "->", "loadWebView()")).start();
		
		// This runs right after the thread starts; the coordinates were already copied into the
		// parameters above.
		LocationHelper.stopLocationUpdates();
	}
	
	private void showEmptyView() {
		// The empty view is set up only once; later errors just make it visible again.
		if (emptyView == null) {
			emptyView = (RelativeLayout)findViewById(R.id.container);
			if (hasBackgroundImage()) {
				emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));
			} else {
				emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
			}
			
			TextView emptyTitle = (TextView)findViewById(R.id.title);
			emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
			emptyTitle.setText(getString(R.string.no_results));
			
			TextView emptyBody = (TextView)findViewById(R.id.body);
			emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
			emptyBody.setText(getString(R.string.no_results_found_body_invite));
			
			TextView btn = (TextView)findViewById(R.id.post_photo);
			btn.setVisibility(View.GONE);
			
			ImageView avatar = (ImageView)findViewById(R.id.icon);
			avatar.setImageResource(R.drawable.checkin_icon);
		}
		emptyView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		showVenueDetail(position);
	}
	
	@Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	@Override
	public void onDataReady(Object data) {
		// Runs on the worker thread, so it only stores the rows and leaves sorting and adapter
		// work to venuesReady.
		dataModel = (VenuesModel)data;
		venues = dataModel.getData();
		handler.post(venuesReady);
	}
	
	private Runnable venuesReady = new Runnable() {
		@Override
		public void run() {
			// Every row gets the compare key "name" before Collections.sort, which uses DataRow's
			// natural ordering.
			for(Iterator<DataRow> it = venues.iterator(); it.hasNext();) {
				DataRow row = it.next();
				row.setCompareKey("name");
			}
			Collections.sort(venues);
			// The adapter gets this same sorted list, which is why showVenueDetail can index
			// venues directly with a clicked position.
			venueAdapter.setVenues(venues);
			progress.setVisibility(View.GONE);
		}
	};
	private Runnable error = new Runnable() {
		@Override
		public void run() {
			// After a failed load the progress view is replaced by the empty view and a short
			// error toast.
			progress.setVisibility(View.GONE);
			showEmptyView();
			MoroToast.makeText(R.string.error_getting_venues, Toast.LENGTH_SHORT);
		}
	};
	
	private void showVenueDetail(int position) {
		Intent intent = new Intent(context, VenuePreview.class);
		// The position indexes the sorted venues list, the one the adapter shows. The row's keys
		// and values travel as two parallel lists, together with the service type.
		DataRow row = venues.get(position);
		ArrayList<String> keys = row.getArrayListKeys();
		ArrayList<String> vals = row.getArrayListValues();
		
		intent.putExtra(IntentExtras.get("keys"), keys);
		intent.putExtra(IntentExtras.get("values"), vals);
		intent.putExtra(IntentExtras.get("type"), serviceType);
		
		startActivity(intent);
	}
}
