package com.zalralor.app_1601;

import com.zalralor.helpers.ViewBuilder;

/**
 * Listing of Fanwall comments in plain rows with a full avatar,
 * as opposed to the chat-like {@link FanWallListBubbles}.
 */
public class FanWallListSimple extends FanWallListAbstract {

	public static final String TAG = FanWallListSimple.class.getName();

	
	@Override
	protected void createList(){
		listAdapter = new FanWallListAdapterSimple(context);

		ViewBuilder.listView(getListView(), listAdapter);		
	}
	
	private Runnable delayedRecycle = new Runnable() {
		
		@Override
		public void run(){
			((FanWallListAdapterSimple)listAdapter).recycle(true);
			// Emptying the adapter after recycling keeps the list from drawing rows whose avatars
			// were released.
			listAdapter.clearItems();
		}
	};
	
	/** {@ inheritDoc} */
	@Override
	protected void onPause() {
		super.onPause();
		
		// Half a second after pausing, the row images and items are dropped; onResume rebinds
		// them.
		handler.postDelayed(delayedRecycle, 500);
	}
	
	@Override
	protected void onResume() {
		// A resume within half a second of the pause keeps the rows that it rebinds.
		handler.removeCallbacks(delayedRecycle);
		super.onResume();
	}
	
}
