/*
 * Shows an item's detail list with an optional "buy" row. The first row is the item's description,
 * and the other rows are extras fetched from the server for this item id. onCreate reads the
 * arguments, and onCreateView inflates the layout with the buy row and progress hidden. Each
 * onStart rebuilds the row list and adapter, then calls getItems. getItems either requests data
 * through DataAccess or calls onDataReady(null) directly. onDataReady appends the fetched rows and
 * posts either the success or the error runnable to the handler, so views change only on that
 * handler's thread.
 */
package com.zalralor.app_1601.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.Menu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.app_1601.ItemsInfoListAdapter;
import com.zalralor.app_1601.R;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.ItemsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

public class ItemsInfoFragmentList extends AbstractListFragment {
	
	public static final String TAG = ItemsInfoFragmentList.class.getName();
	
	/**
	 * Each row is a string map. The description row uses the key "description", and the other rows
	 * are copied as-is from itemExtras.
	 */
	private ArrayList<Hashtable<String,String>> items;	
	private String itemId;
	private String description;
	private String sevenDigitalUrl;
	private int itemType;

	private boolean hasBackground;
	
	private RelativeLayout buyRow;
	
	/**
	 * Holds the extras lists per item id, taken from the ItemsModel. Only the entry for itemId is
	 * used.
	 */
	private Hashtable<String, ArrayList<Hashtable<String, String>>> itemExtras;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Data callbacks post their UI
	 * work here.
	 */
	protected Handler handler = new Handler();
	/**
	 * Gives the rows to the adapter and hides progress. The buy row appears only when a
	 * sevenDigitalUrl argument was passed.
	 */
	private Runnable success = new Runnable() {
		public void run() {
			((ItemsInfoListAdapter)listAdapter).setItems(items);

			progress.setVisibility(View.GONE);

			if(!Utils.isEmpty(sevenDigitalUrl)){
				buyRow.setVisibility(View.VISIBLE);
			}
		}
	};
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(listAdapter);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		itemId = extras.getString(IntentExtras.get("itemId"));
		description = extras.getString(IntentExtras.get("description"));
		// Bundle.getInt returns 0 when the key is absent, and getItems treats 0 as "nothing to
		// fetch".
		itemType = extras.getInt(IntentExtras.get("itemType"));
		sevenDigitalUrl = extras.getString(IntentExtras.get("sevenDigitalUrl"));
		hasBackground = hasCustomBgImage();
		
		setHasOptionsMenu(true);
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		((AbstractFragmentTabPagerActivity)getActivity()).onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Both are recreated on every start, so rows from an earlier start are not appended to
		// again.
		itemExtras = new Hashtable<String, ArrayList<Hashtable<String,String>>>();
		items = new ArrayList<Hashtable<String,String>>();	

		listAdapter = new ItemsInfoListAdapter(context);	
		ViewBuilder.listView(getListView(), listAdapter);
		((ItemsInfoListAdapter)listAdapter).setListHasBackground(hasBackground);

		getItems();
	}
			
	private void getItems(){
		
		// The description is added first, so it stays above any fetched rows.
		if(!Utils.isEmpty(description)){
			Hashtable<String, String> descr = new Hashtable<String, String>();
			descr.put("description", description);
			items.add(descr);			
		}
		
		// With no item type there is no request. onDataReady(null) then shows the description
		// alone, or takes the error path if there is no description.
		if(itemType != 0){
			String url = confMan.getItemsUrl(itemType);	
			// This fragment is the callback, receiving onDataReady or onDataError.
			DataAccess.getInstance().getData(url, false, AppSections.ITEMS, this);
		}
		else{
			onDataReady(null);
		}
	}
	
	@SuppressWarnings("static-access")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.items_info, container, false);
		
		ViewBuilder.windowBackground(view.findViewById(R.id.window_container));	

		super.initBackground();

		buyRow = (RelativeLayout) view.findViewById(R.id.action_row_control);
		// Stays hidden until success finds a non-empty URL.
		buyRow.setVisibility(View.GONE);
		
		ImageView buyIcon = (ImageView) view.findViewById(R.id.action_icon);
		buyIcon.setBackgroundDrawable(ThemeManager.getColoredBitmap(R.drawable.buy_icon, false));
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)buyIcon.getLayoutParams();
		// These are raw pixel values set on the layout params, not scaled by screen density.
		params.height = 25;
		params.width = 35;
		
		TextView titleTxt = (TextView) view.findViewById(R.id.action_text);
		ViewBuilder.titleText(titleTxt, getString(R.string.BUY));

		ImageView rightArrow = (ImageView) view.findViewById(R.id.right_arrow);
		// Tapping the row runs BuyButtonRunnable. The arrow and title text are passed along as
		// part of the row's highlight.
		ViewBuilder.rowColorHighlight(buyRow, 0, hasBackground, new BuyButtonRunnable() , rightArrow, Arrays.asList(new View[]{titleTxt}));
		
		progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);
		progress.setVisibility(View.GONE);

		return view;	
	}
	
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}

	/**
	 * The exception is ignored. onDataReady also calls this with null when there are no rows.
	 */
	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object data) {
		// data is null when getItems skipped the request.
		if(data != null){
			ItemsModel dataModel = (ItemsModel) data;		
			
			itemExtras = dataModel.getExtras();
			// itemExtras is keyed by item id; a map without this itemId adds no rows.
			if(itemExtras != null && !itemExtras.isEmpty() && itemExtras.get(itemId) != null){
				for(Hashtable<String,String> item: itemExtras.get(itemId)){
					items.add(item);
				}			
			}
		}
		
		// No rows at all, from neither the description nor the extras, goes to the error path,
		// which only hides progress.
		if(items.isEmpty()){
			onDataError(null);
		}
		else{
			handler.post(success);		
		}
	}	
	
	private class BuyButtonRunnable implements Runnable {
		public void run() {
			// Opens the URL in whichever app handles ACTION_VIEW. FLAG_ACTIVITY_NEW_TASK starts it
			// in its own task.
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sevenDigitalUrl));
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);		
			startActivity(i);

		}
	}
}
