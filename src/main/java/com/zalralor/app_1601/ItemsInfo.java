/*
 * Shows an item's information as a list: an optional description row, followed by the item's extra
 * rows, plus a buy row when a purchase URL is given. onCreate reads the item's id, description,
 * type and URL from the extras, keeps the buy row hidden and sets up the list. getItems then
 * either requests the extras or calls onDataReady directly. onDataReady appends the item's extra
 * rows and posts itemsReady, or posts error when nothing is left to show. onDestroy has the
 * adapter destroy the WebViews it created.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.ItemsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class ItemsInfo extends AbstractListActivity {
	public static final String TAG = ItemsInfo.class.getName();
	
	private ArrayList<Hashtable<String, String>> items;
	/**
	 * Maps an item id to its extra rows; it is replaced by the model's extras, which may be null,
	 * when data arrives.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> itemExtras;
	
	private ItemsInfoListAdapter listAdapter;
	
	private RelativeLayout buyRow;
	private RelativeLayout progress;
	
	private int itemType;
	private String description;
	private String itemId;
	/**
	 * The purchase URL; the buy row is shown only when it is non-empty, and BuyButtonRunnable
	 * opens it.
	 */
	private String sevenDigitalUrl;
	
	private Runnable itemsReady = new Runnable() {
        public void run() {
        	listAdapter.setItems(items);
        	progress.setVisibility(View.GONE);
        	// The buy row is hidden in onCreate and is revealed only here, and only when a URL was
        	// given.
        	if(!Utils.isEmpty(sevenDigitalUrl)){
            	buyRow.setVisibility(View.VISIBLE);
            }       	
        }
    };
    
    
    private Runnable  error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.items_info);
		
		itemExtras = new Hashtable<String, ArrayList<Hashtable<String,String>>>();
		items = new ArrayList<Hashtable<String,String>>();
		
		itemId = extras.getString(IntentExtras.get("itemId"));
		description = extras.getString(IntentExtras.get("description"));
		// getInt returns 0 when the key is absent, and getItems treats 0 as "no remote extras".
		itemType = extras.getInt(IntentExtras.get("itemType"));
		sevenDigitalUrl = extras.getString(IntentExtras.get("sevenDigitalUrl"));

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        
        buyRow = (RelativeLayout)findViewById(R.id.action_row_control);
        buyRow.setVisibility(View.GONE);

        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        ImageView buyIcon = (ImageView)findViewById(R.id.action_icon);
    	buyIcon.setBackgroundDrawable(ThemeManager.getColoredBitmap(R.drawable.buy_icon, false));
    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) buyIcon.getLayoutParams();
    	// Changes the icon's existing layout params in place to 35 wide by 25 high, in pixels.
    	params.height = 25;
    	params.width = 35;

		TextView titleTxt = (TextView)findViewById(R.id.action_text);
		ViewBuilder.titleText(titleTxt, getString(R.string.BUY));

		ImageView rightArrow = (ImageView) findViewById(R.id.right_arrow);
		
		ViewBuilder.rowColorHighlight(buyRow, 0, hasBackgroundImage(), new BuyButtonRunnable(),
				rightArrow, Arrays.<View>asList(titleTxt));

		
        listAdapter = new ItemsInfoListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter);
        
        getItems();
	}

	private void getItems(){
		// The description is added first so it stays at the top. Its "description" key is what the
		// adapter renders as web content.
		if(!Utils.isEmpty(description)){
			Hashtable<String, String> descr = new Hashtable<String, String>();
			descr.put("description", description);
			items.add(descr);
		}
		
		// A type of 0 skips the request, and onDataReady(null) runs at once on the calling thread
		// with only the description row.
		if (itemType != 0){
			// Unlike the list screens, this request uses no category id and the default timeout.
			String url = confMan.getItemsUrl(itemType);        
	        DataAccess.getInstance().getData(url, false, AppSections.ITEMS, this);
		} else {
			onDataReady(null);
		}
	}
	
	@Override
	protected String getBackgroundImageUrl(){		
		return this.confMan.getMoreBackgroundUrl();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Destroys every WebView the adapter created for its rows.
		listAdapter.destroyWebViews();
	}
	
	private class BuyButtonRunnable implements Runnable {
		@Override
		public void run() {
			// Opens the purchase URL in whichever app handles ACTION_VIEW, in a new task.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} 		
	}
	
	@Override
	public void onDataError(Exception e){
		 // The error path only hides the progress view, so the list stays empty.
		 handler.post(error);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataReady(Object data){
		if(data != null){
			ItemsModel dataModel;
			dataModel = (ItemsModel)data;
			itemExtras = dataModel.getExtras();
			
	    	// Extra rows are added only when the model has extras and an item id was given. They
	    	// are appended after the description, in the model's order.
	    	if(itemExtras != null && ! itemExtras.isEmpty() && itemId != null){
	    		ArrayList<Hashtable<String,String>> extraRows = itemExtras.get(itemId);
	    		if(extraRows != null){
	    			for(Hashtable<String,String> item: extraRows){
	    				items.add(item);
	    			}
	    		}
	    	}
		}
    	
		// The list is empty when there was no description and no extra rows. For example, a type
		// of 0 with an empty description leads to onDataError(null), which only hides the progress
		// view.
		if(items.isEmpty()){
			onDataError(null);
		} else {
			handler.post(itemsReady);
		}
	}
}
