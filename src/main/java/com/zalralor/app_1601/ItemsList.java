/*
 * Lists a category's items in a plain list, alongside an ad area and a media player, as the list
 * counterpart of the cover-flow screens. onCreate builds the list, reads the controller, type and
 * category from the extras (falling back to defaults), initialises ads and requests the rows.
 * onDataReady keeps the rows and posts dataReady, which fills the adapter, schedules an ad request
 * 3 s later, hides the progress view and marks the screen as initialized. Pausing schedules
 * delayedRecycle after 500 ms; resuming cancels it, reattaches the player and refills the list.
 * The toggle option opens the carousel screen chosen by the controller.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobFragmentListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;

import java.util.List;

public class ItemsList extends AbstractAdmobFragmentListActivity {
	public static final String TAG = ItemsList.class.getName();

	/**
	 * Selects which screen the toggle opens. It is replaced only by a non-empty "controller"
	 * extra.
	 */
	private String controller = "ItemsViewController";
	
    private List<DataRow> items;

    private RelativeLayout progress;
    private ItemsListAdapter listAdapter;
    
    private MediaPlayerLayout mediaPlayer;
    
    /**
     * Stays 1 when the extra has no "itemType" key.
     */
    private int itemType = 1;
    private boolean initialized;

    /**
     * recycle(true) releases the avatar image of every cached row and clears the row cache;
     * clearItems then empties the adapter.
     */
    private Runnable delayedRecycle = new Runnable() {
        public void run() {
        	listAdapter.recycle(true);
        	listAdapter.clearItems();
        }
    };

	private Runnable dataReady = new Runnable() {
        public void run() {
        	listAdapter.setItems(items);
        	// An ad is requested 3000 ms after every fill, including the refills that happen on
        	// resume.
        	handler.postDelayed(requestAd, 3000L);
        	progress.setVisibility(View.GONE);
        	initialized = true;
        }
    };
    
    private Runnable  error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
   
    //Lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_admob_media_player);
        
        ViewBuilder.windowBackground(findViewById(R.id.window_container));

        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
        
        super.initBackground();
        configActionBar();        
        
        listAdapter = new ItemsListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter, new OnItemClick());
        
        mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
        
        if (extras != null){
        	// An empty or missing controller keeps the default "ItemsViewController".
        	if (!Utils.isEmpty(extras.getString(IntentExtras.get("controller")))){
	        	controller = extras.getString(IntentExtras.get("controller"));
        	}
        	// containsKey is checked first, so a missing key keeps the default of 1 rather than
        	// getInt's 0.
        	if (extras.containsKey(IntentExtras.get("itemType"))){
				itemType = extras.getInt(IntentExtras.get("itemType"));
        	}
			if (extras.containsKey(IntentExtras.get("categoryId"))){
				categoryId = extras.getString(IntentExtras.get("categoryId"));
			}  	        	
        }
        super.initAdmob();
        getItems();
    }
    
    //Methods
    private void getItems(){
    	this.progress.setVisibility(View.VISIBLE);
    	String url = confMan.getItemsUrl(itemType, this.categoryId);        
        // The request is not a forced refresh and uses the extended timeout; the result arrives
        // through onDataReady or onDataError.
        DataAccess.getInstance().getData(url, false, AppSections.ITEMS, this, DataAccess.TIMEOUT_EXT);
    }
    
    @Override
    protected String getBackgroundImageUrl(){		
		return confMan.getMusicBackgroundUrl();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        // Cancels a recycle still pending from a pause shorter than 500 ms.
        handler.removeCallbacks(delayedRecycle);
        if(mediaPlayer != null){
        	mediaPlayer.reattach();
        }
        
        // delayedRecycle may have cleared the adapter after pause, so it is refilled from the kept
        // items on return.
        if(initialized){
        	progress.setVisibility(View.VISIBLE);
    	    handler.post(dataReady);
        }
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if(mediaPlayer != null){
        	mediaPlayer.cleanup();
        }
    }


    @Override
    protected void onPause() {
    	super.onPause();
    	handler.postDelayed(delayedRecycle, 500);
    }

	@Override
    public void onDataError(Exception e) {
    	handler.post(error);
    }
	
	@SuppressWarnings("unchecked")
	@Override
    public void onDataReady(Object data) {
		ItemsModel dataModel;
		dataModel =  (ItemsModel)data;
		// The adapter stores this same list object, so both share it.
		items = dataModel.getData();
    	handler.post(dataReady);	    	
	}
	
	private class OnItemClick implements AdapterView.OnItemClickListener {

    	/**
    	 * User touches feed list item
    	 * Let's show the preview screen
    	 */
    	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    		
    		Intent intent = new Intent(context, ItemsPreview.class);    
    		// The preview gets the row's "id" as its guid, with the type and title.
    		intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue("id"));
    		intent.putExtra(IntentExtras.get("itemType"), itemType);
    		intent.putExtra(IntentExtras.get("title"), title);
    		startActivity(intent);
        }
    }
	
	@SuppressWarnings({ "static-access", "unused" })
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MoroMenuItem moroMenuItem;
    	moroMenuItem = new MoroMenuItem(getString(R.string.flow), R.drawable.ab_cover_icon, new OnToggleClickListener(context));
	    menuHelper.addMenuOption(menu, moroMenuItem);
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
	 private class OnToggleClickListener extends MoroActionListener {
		 public OnToggleClickListener(Context context){
			 super(context);
		 }


		@Override
		public void execute() {
			Intent intent = null;

			// Comparing the literal first also handles a null controller. A value outside the
			// three names leaves intent null, so nothing is started. For example,
			// "SpeakersViewController" opens Speakers.
			if("ItemsViewController".equals(controller)){
				intent = new Intent(context, Items.class);
			}else if("SpeakersViewController".equals(controller)){
				intent = new Intent(context, Speakers.class);
			}else if("DirectoryViewController".equals(controller)){
				intent = new Intent(context, Directory.class);
			}
			if (intent != null){
				// CLEAR_TOP brings an existing instance forward and closes the activities above
				// it, instead of stacking another copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(IntentExtras.get("categoryId"), categoryId);
				intent.putExtra(IntentExtras.get("controller"), controller);
				intent.putExtra(IntentExtras.get("itemType"), itemType);		
				intent.putExtra(IntentExtras.get("title"), title);	
				startActivity(intent);
			}
		}
	    }
}
