/*
 * Loads a locations model from a URL built from lat, lon and the category, then builds a map tab
 * and a list tab whose child activities get that model as an intent extra. A filter dialog from
 * the options menu stores a trimmed search string. With a model loaded, that model is filtered in
 * place and the tabs are rebuilt; otherwise the string is geocoded and the returned lat and lon
 * drive a new locations fetch. Replies come through onDataReady and onDataError, which hand the UI
 * work to handler as the runnables below. Each request shows the progress view, and those
 * runnables hide it.
 */
package com.zalralor.app_1601;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.GeoLocationsModel;
import com.zalralor.models.LocationsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.ProgressView;
import com.zalralor.views.TabView;

public class Locations extends AbstractFragmentTabActivity {
	
	public static final String TAG = Locations.class.getName();
	
	/**
	 * Id given to showDialog by the filter menu item and matched in onCreateDialog; removeDialog
	 * uses it to drop the cached dialog.
	 */
	private static final int DIALOG_LOCATION_FILTER = 0;
	
	private ProgressView progress;
	
	private LocationsModel locationsModel;
	private GeoLocationsModel geoLocationsModel;
	/**
	 * Row taken from the geocoding reply; geoLocationsReady reads its lat and lon.
	 */
	private DataRow geoData;
	
	private EditText searchLocationTxt;
	
	/**
	 * These coordinates stay null until a geocoding reply arrives, so the first request from
	 * onCreate is built without them.
	 */
	private String lon;
	private String lat;
	/**
	 * Last trimmed filter text; it prefills the next filter dialog and is the query for both local
	 * filtering and geocoding.
	 */
	private String searchVal;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_layout_full);
		ViewBuilder.windowBackground(super.findViewById(R.id.window_container));
		super.initBackground();
		// The tab host and progress view must be ready before getLocations, since the request
		// shows the progress view and its reply rebuilds the tabs; no tabs exist until that reply.
		super.initTabHost();
		progress = (ProgressView) findViewById(R.id.progress_component_large);
		configActionBar();
		getLocations();
	}
	
	
	/**
	 * Every call rebuilds both tabs from scratch, so each child activity is recreated with the
	 * current locationsModel; LocationsList reads the model from this parent first and falls back
	 * to this extra.
	 */
	private void createTabs() {
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
	    Intent mapIntent = new Intent(context, LocationsMap.class);
	    mapIntent.putExtra(IntentExtras.get("object"), locationsModel);
	    
	    mapIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    mapIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    
	    TabView tabView = new TabView(context);
	    String caption = getString(R.string.map);
	    tabView.init(caption, 0);
	    mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(mapIntent));
	      
	    Intent listIntent = new Intent(context, LocationsList.class);
	    listIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    listIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    listIntent.putExtra(IntentExtras.get("object"), locationsModel);
	    
	    tabView = new TabView(context);
	    caption = getString(R.string.list);
	    tabView.init(caption, 1);
	    
	    mTabHost.addTab(mTabHost.newTabSpec(caption).setIndicator(tabView).setContent(listIntent));
	    // Reselects the map tab once both tabs exist.
	    mTabHost.setCurrentTab(0);
	}
	
	
	/**
	 * The reply returns through onDataReady as a LocationsModel.
	 */
	private void getLocations() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getLocationsUrl(lat, lon, categoryId);
		DataAccess.getInstance().getData(url, false, AppSections.LOCATIONS, this, DataAccess.TIMEOUT_EXT);
	}
	
	
	/**
	 * Filters the locations already loaded instead of fetching again, then rebuilds both tabs so
	 * the children pick up the filtered model. With none loaded yet, the place is looked up and
	 * the locations near it are fetched.
	 */
	private void filterLocations() {
		if (locationsModel == null) {
			getGeoLocations();
			return;
		}
		locationsModel.filterLocations(searchVal);
		handler.post(locationsReady);
	}
	
	
	/**
	 * The reply returns through onDataReady as a GeoLocationsModel.
	 */
	private void getGeoLocations() {
		progress.setVisibility(View.VISIBLE);
		String url = confMan.getLocationsGeoUrl(searchVal);
        DataAccess.getInstance().getData(url, true, AppSections.GEO_LOCATIONS, this, DataAccess.TIMEOUT_EXT);
	}
	
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getLocationsBackgroundUrl();
	}
	
	
	/**
	 * LocationsList reads the model here when it runs inside this activity, so a filtered model
	 * shows on its next resume.
	 */
	public LocationsModel getLocationsDataModel() {
		return locationsModel;
	}
	
	public String getLat() {
		return lat;
	}
	
	public String getLon() {
		return lon;
	}

	
	private Runnable locationsReady = new Runnable() {
		@Override
		public void run() {
			// Runs from handler after a model arrives or is filtered: the tabs are torn down and
			// rebuilt so both children see the new model.
			mTabHost.setCurrentTab(0);
			mTabHost.clearAllTabs();
			createTabs();
			progress.setVisibility(View.GONE);
		}
	};
		
	
	private Runnable geoLocationsReady = new Runnable() {
		@Override
		public void run() {
			// Takes the place's coordinates and fetches the locations near it; once that model
			// arrives, later filters work on it locally instead of geocoding again.
			lon = geoData.getValue("lon");
			lat = geoData.getValue("lat");
			getLocations();
			progress.setVisibility(View.GONE);
		}
	};
	
	
	private Runnable error = new Runnable() {
        @Override
        public void run() {
        	// On any failure only the progress view is hidden; existing tabs and the model stay as
        	// they were.
        	progress.setVisibility(View.GONE);
        }
    };
    
    
	@Override
    public void onDataReady(Object data) {
		// The reply's type picks the branch; any other type is ignored and leaves the progress
		// view showing.
		if (data instanceof LocationsModel) {
			locationsModel = (LocationsModel)data;
			handler.post(locationsReady);
		} else if (data instanceof GeoLocationsModel) {
			geoLocationsModel = (GeoLocationsModel)data;
			// Only the row returned by getItem is kept; its lat and lon become the next search
			// position.
			geoData = geoLocationsModel.getItem();
			handler.post(geoLocationsReady);
		}
    }


	/**
	 * Both error overloads behave the same; the exception and type are not used.
	 */
	@Override
	public void onDataError(Exception exception, String type) {
		handler.post(error);
	}
	
	@Override
	public void onDataError(Exception exception) {
		handler.post(error);
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	// One menu entry, captioned with the info string and drawn with the filter icon, opens the
    	// filter dialog.
    	MoroMenuItem moroMenuItem = new MoroMenuItem(
    			getString(R.string.info),
    			R.drawable.ab_filter_icon,
    			new OnFilterClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	
	private class OnFilterClickListener extends MoroActionListener {
		public OnFilterClickListener(Context context) {
			super(context);
		}
		
		@Override
		public void execute() {
			showDialog(DIALOG_LOCATION_FILTER);
		}
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	protected Dialog onCreateDialog(int id) {
    	// Any id other than DIALOG_LOCATION_FILTER returns null. Both buttons call removeDialog,
    	// so the next showDialog builds a fresh dialog and prefills it from the current searchVal.
    	Dialog dialog = null;
    	LayoutInflater factory = LayoutInflater.from(this);
    	
    	switch (id) {
    	case DIALOG_LOCATION_FILTER:
    		final View searchLocationView = factory.inflate(R.layout.search_location, null);
    		// Kept in a field so the button listeners and the clear button act on this dialog's
    		// text field.
    		searchLocationTxt = (EditText) searchLocationView.findViewById(R.id.location_text);
    		if (searchVal != null) {
    			searchLocationTxt.setText(searchVal);
    		}
    		ImageView clearBtn = (ImageView) searchLocationView.findViewById(R.id.clear_btn);
    		clearBtn.setClickable(true);
    		clearBtn.setOnClickListener(new View.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				searchLocationTxt.setText("");
    			}
    		});
    		
    		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
    		dialogBuilder
    			.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// Stored trimmed before the field is cleared, because filterLocations
    					// reads searchVal; for example "  Paris " becomes "Paris".
    					searchVal = searchLocationTxt.getText().toString().trim();
    					searchLocationTxt.setText("");
    					filterLocations();
    			    	removeDialog(DIALOG_LOCATION_FILTER);
    				}
    			})
    			.setNegativeButton(R.string.no_thanks, new DialogInterface.OnClickListener() {
    				@Override
    				public void onClick(DialogInterface dialog, int whichButton) {
    					searchLocationTxt.setText("");
    					removeDialog(DIALOG_LOCATION_FILTER);
    				}
    			});
    		
    		final AlertDialog searchDialog;
    		searchDialog = dialogBuilder.create();
    		searchDialog.setTitle(R.string.filter_locations);
    		searchDialog.setView(searchLocationView);
    		// When the text field gains focus, the dialog's window asks for the soft keyboard to
    		// stay visible.
    		searchLocationTxt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						searchDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					}
				}
    		});
    		dialog = searchDialog;
    		break;
    	}
    	
    	return dialog;	
    }
}
