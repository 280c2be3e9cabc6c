/*
 * Shows a category's items as a cover-flow carousel, reloading the data whenever the screen comes
 * back. onCreate wires the carousel to its adapter and to its click and selection listeners, then
 * getItems requests the rows. onDataReady keeps the rows and posts itemsReady to the handler,
 * which fills the adapter, restores the last selection and hides the progress view. onPause saves
 * the selected position and schedules delayedRecycle 500 ms later to empty the adapter. onResume
 * cancels that and, once the first load is done, reposts itemsReady to refill it.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractSimpleCoverflowActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;

public class Items extends AbstractSimpleCoverflowActivity {
    public static final String TAG = Items.class.getName();

    private ItemsModel dataModel;
    private int itemType;

    
	/**
	 * Posted from onPause with a 500 ms delay, so a pause followed by a resume within that time is
	 * cancelled in onResume and leaves the adapter filled.
	 */
	private Runnable delayedRecycle = new Runnable() {
        public void run() {
        	listAdapter.recycle(true);
        	listAdapter.clearItems();
        }
    };

	/**
	 * Runs through the handler, so the adapter and views are updated there even when onDataReady
	 * is called back from DataAccess. It sets initialized only here, so onResume refills only
	 * after the first data has arrived.
	 */
	private Runnable itemsReady = new Runnable() {
        public void run() {
        	listAdapter.setItems(items);
        	coverFlow.setSelection(lastPosition);
        	initialized = true;
        	progress.setVisibility(View.GONE);
        }
    };
    
    //Lifecycle    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_coverflow);
                
        // The type is fixed to 1 on this screen; it picks the data URL and is passed on to the
        // preview and list screens.
        itemType = 1;
        configActionBar();

        progress = (RelativeLayout)findViewById(R.id.progress_component_large);
		// The image key "img" tells the adapter which field of each row holds the thumbnail.
		listAdapter = new SimpleCoverFlowAdapter(context, getImageKey());
		
        coverFlow = (CoverFlow)findViewById(R.id.coverflow);
        ViewBuilder.coverFlow(coverFlow, listAdapter, new OnItemClick(), new OnItemSelected());
        // A long press leads to onCreateContextMenu, which opens the image preview instead of
        // building a menu.
        registerForContextMenu(coverFlow);
        
        coverflowTitle = (TextView)findViewById(R.id.title);
        // Starts empty; OnItemSelected fills it with the selected row's "title".
        ViewBuilder.coverFlowTitleText(coverflowTitle, "");
        getItems();
    }

    //methods
    private void getItems(){
    	progress.setVisibility(View.VISIBLE);
    	String url = confMan.getItemsUrl(itemType, this.categoryId);
        // Not a forced refresh, with the extended timeout; the result comes back
        // through onDataReady.
        DataAccess.getInstance().getData(url, false, AppSections.ITEMS, this, DataAccess.TIMEOUT_EXT);  	
    }
    
    @Override
    protected String getImageKey(){
    	return "img";
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        handler.removeCallbacks(delayedRecycle);
        
        // After the first load the adapter may have been cleared by delayedRecycle, so resuming
        // re-posts itemsReady to refill it from the kept items.
        if(initialized){
        	progress.setVisibility(View.VISIBLE);
    	    handler.post(itemsReady);
        }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	lastPosition = coverFlow.getSelectedItemPosition();
    	// Delayed by 500 ms so that a quick return to the screen can cancel the recycle in
    	// onResume.
    	handler.postDelayed(delayedRecycle, 500);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    	Intent intent = new Intent(context, ImagePreview.class);
    	
    	// The selected item id is cast and used as an index into items, so it must fall within the
    	// list's range.
    	int position = (int)coverFlow.getSelectedItemId();
    	// The preview receives the selected row's "img" value, an empty id and the screen title.
    	intent.putExtra(IntentExtras.get("thumbnail"), items.get(position).getValue(getImageKey()));
    	intent.putExtra(IntentExtras.get("id"), "");
    	intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
    }
    
    @SuppressWarnings({ "unused", "static-access" })
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MoroMenuItem moroMenuItem;

    	// Adds a single "list" option whose listener switches to ItemsList.
    	moroMenuItem = new MoroMenuItem(getString(R.string.list), R.drawable.ab_list_icon, new OnToggleClickListener(context));
	    menuHelper.addMenuOption(menu, moroMenuItem);
	    
	    return super.onCreateOptionsMenu(menu);
	}
    
    @Override
    public void onDataReady(Object data) {
		// The cast expects DataAccess to deliver an ItemsModel for AppSections.ITEMS. The rows
		// stay in items across pauses, so onResume can refill the adapter without a new request.
		dataModel =  (ItemsModel)data;
		items = dataModel.getData();
    	handler.post(itemsReady);
    	
	}
    
    
    private class OnItemClick implements AdapterView.OnItemClickListener {

    	/**
    	 * User touches feed list item
    	 * Let's show the preview screen
    	 */
    	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
    		showDetail(position);
		}
    }
    
    
	private class OnItemSelected extends OnItemSelectedAdapter {

		public void onItemSelected(AdapterView<?> arg0, View arg1,
				int position, long arg3) {
			coverflowTitle.setText(items.get(position).getValue("title"));
		}	
	}
	
    
    private void showDetail(int position){
    	Intent intent = new Intent(context, ItemsPreview.class);    
    	// The preview gets the row's "id" as its guid, along with the title and the fixed type.
    	intent.putExtra(IntentExtras.get("guid"), items.get(position).getValue("id"));
		intent.putExtra(IntentExtras.get("title"), title);
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		startActivity(intent);
    }
    
    
    private class OnToggleClickListener extends MoroActionListener {
		public OnToggleClickListener(Context context){
			super(context);
		}
		
		@Override
		public void execute() {
			Intent intent = new Intent(context, ItemsList.class);
			// With CLEAR_TOP, an ItemsList already in the task is brought forward with the
			// activities above it closed, instead of a second copy being stacked.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(IntentExtras.get("section"),  AppSections.ITEMS);
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			// Passing "ItemsViewController" makes ItemsList's own toggle open this carousel again.
			intent.putExtra(IntentExtras.get("controller"), "ItemsViewController");
			intent.putExtra(IntentExtras.get("itemType"), itemType);
			intent.putExtra(IntentExtras.get("title"), title);			
			startActivity(intent);
		}
    }
}
