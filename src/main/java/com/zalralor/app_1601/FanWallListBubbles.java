package com.zalralor.app_1601;

import android.widget.ListView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;

/**
 * Listing of already posted Fanwall comments.<br/>
 * Essentially it serves as two distinct entities, depending on {@code sortingType}:<br><br>
 * When {@code sortingType} is {@value #SORTING_BY_LOCATION}, then the list of Fanwall comments is returned
 * and should be presented in a list sorted by the nearest to furthest distance.<br/>
 * {@code sortingType} set to any other value but {@code SORTING_BY_LOCATION} should make Fanwall posts
 * appear in a chronological order, from most recent on top.<br/>
 *
 */
public class FanWallListBubbles extends FanWallListAbstract {

	public static final String TAG = FanWallListBubbles.class.getName();

	
	@Override
	protected void createList(){
		listAdapter = new FanWallListAdapterBubbles(context);

		ListView lv = ViewBuilder.listView(getListView(), listAdapter);
		// This activity gets the list's scroll events.
		lv.setOnScrollListener(this);
		lv.setDivider(ThemeManager.getTransparentDrawable());
	}
	
	private Runnable delayedRecycle = new Runnable() {
		
		@Override
		public void run(){
			((FanWallListAdapterBubbles)listAdapter).recycle(true);
			listAdapter.clearItems();
		}
	};
	
	/** {@ inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Releases all row images and items 500 ms after pausing; onResume then rebinds the
		// comments kept in memory.
		handler.postDelayed(delayedRecycle, 500);
	}
	
	@Override
	protected void onResume() {
		// A resume within half a second of the pause keeps the rows that it rebinds.
		handler.removeCallbacks(delayedRecycle);
		super.onResume();
	}
	
}
