/*
 * Lists the locations of a model taken from a hosting Locations activity, or from the intent extra
 * when it runs alone, and shows a toast when the model is empty. The model is read again on every
 * resume, so a model filtered or replaced in the parent shows up.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.LocationsModel;
import com.zalralor.views.MoroToast;

public class LocationsList extends AbstractListActivity {

	public static final String TAG = LocationsList.class.getName();
	
	private LocationsListAdapter locationsListAdapter;
	private LocationsModel locationsModel;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_simple);
		locationsListAdapter = new LocationsListAdapter(context);
		locationsListAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), locationsListAdapter);
		getLocations();
	}
	

	/**
	 * A null model posts nothing and leaves the list as it was; a model with no entries is still
	 * set, and the empty toast follows.
	 */
	private void getLocations() {
		Locations parent = ((Locations)getParent());
		if (parent != null) {
			locationsModel = parent.getLocationsDataModel();
		} else {
			locationsModel = (LocationsModel)extras.getSerializable(IntentExtras.get("object"));
		}
		if (locationsModel != null) {
			handler.post(locationsReady);
			if (locationsModel.getCount() <= 0) handler.post(empty);
		}
    }
	
	private Runnable locationsReady = new Runnable() {
		@Override
		public void run() {
			locationsListAdapter.setItems(locationsModel);
		}
	};
    
	
	private Runnable empty = new Runnable() {
        @Override
        public void run() {
        	MoroToast.makeText(R.string.error_msg_no_app_data, Toast.LENGTH_SHORT);
        }
    };
	
    
    @Override
	protected void onResume() {
		super.onResume();
		getLocations();
	}
    
    
    /**
     * Asks the Locations parent; with none, as in getLocations, the screen's own setting holds.
     */
    @Override
    public boolean hasBackgroundImage() {
    	Locations parent = ((Locations)getParent());
		return parent != null ? parent.hasBackgroundImage() : super.hasBackgroundImage();
    }
}
