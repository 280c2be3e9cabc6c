/*
 * Lists either the past or the upcoming tours of the parent Tour activity, chosen by the "type"
 * extra, and opens TourPreview for the tapped tour. onCreate loads the rows from the parent's data
 * model and posts toursReady. toursReady fills the adapter, marks the screen initialized and
 * schedules an ad request. onPause schedules a delayed release of the row images and items.
 * onResume cancels that release if it has not yet run, then refills the list from the tours
 * already loaded.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

public class TourList extends AbstractAdmobListActivity {
	
	public static final String 					 	TAG 			 = TourList.class.getName();
	/**
	 * Overwritten in onCreate from the extras; the value is passed to getPastOrUpcomingTours to
	 * pick which tours are shown.
	 */
	private int									 	type			 = 1;
	private List<DataRow>							tours;
	private TourListAdapter						 	listAdapter;
	/**
	 * Stays false until toursReady first runs, so a pause or resume before the list is filled
	 * neither schedules cleanup nor refills.
	 */
	private boolean								 	initialized;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.list_admob);
		type = extras.getInt(IntentExtras.get("type"));
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		super.initAdmob();
	    listAdapter = new TourListAdapter(context);
	    listAdapter.setListHasBackground(hasBackgroundImage());
	    ViewBuilder.listView(getListView(), listAdapter, this);
	    getTours();
		
	}
	
	
	private void getTours(){
		// The cast requires this activity to be hosted inside a Tour parent; any other parent
		// throws ClassCastException.
		final Tour parent = (Tour) getParent();
		tours = parent.getTourDataModel().getPastOrUpcomingTours(type);
		handler.post(toursReady);
		
	}
	
	
	@Override
	public boolean hasBackgroundImage() {
		return ((Tour) getParent()).hasBackgroundImage();
	}
	
	
	private Runnable toursReady = new Runnable() { 
		public void run() {
			listAdapter.setTours(tours);
			initialized = true;
			// The ad request is scheduled 2000 ms after each fill, including every refill on
			// resume.
			handler.postDelayed(requestAd, 2000);
		}
		
	};
	
	
	@Override
	protected void onPause() {
		super.onPause();
		if (initialized) {
			// The 500 ms delay lets a quick resume cancel the cleanup before the rows lose their
			// images.
			handler.postDelayed(delayedRecycle, 500);
		}
		
	}
	
	
	private Runnable delayedRecycle = new Runnable() {
		
		@Override
		public void run() {
			listAdapter.recycle();
			listAdapter.clearItems();
		}
	};
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// If the cleanup already ran, the refill below has the adapter rebuild the rows.
		handler.removeCallbacks(delayedRecycle);
		if (initialized) {
			// Rebuilds the list after onPause's cleanup may have cleared it; the first fill comes from onCreate
			// instead.
			handler.post(toursReady);
		}
		
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		showTourDetail(position);	
	}
	
	
	private void showTourDetail(int position) {
		Intent intent = new Intent(context, TourPreview.class);
		if (extras != null) {
			intent.putExtra(IntentExtras.get("title"), title);
		}
		
		// Positions match the adapter because setTours receives this same list.
		final DataRow row = tours.get(position);
		intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
		startActivity(intent);
	}
	

}
