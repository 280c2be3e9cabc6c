/*
 * Shows the items of one directory category in a cover flow, with a gallery of group names above
 * it when there is more than one group. onCreate builds both views and asks DataAccess for the
 * items, passing this activity as the callback. onDataReady keeps the model, its items and its
 * groups, then posts groupsReady and itemsReady to the handler. Selecting in the cover flow moves
 * the gallery to that item's group, and tapping a gallery group jumps the cover flow to that
 * group. onPause records the position and schedules the adapter's images to be freed after 500 ms;
 * onResume cancels that and, once loaded, reposts both runnables to rebuild from the kept lists.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractSimpleCoverflowActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.ItemsModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;

import java.util.List;

public class Directory extends AbstractSimpleCoverflowActivity {
    	
	public static final String 	TAG = Directory.class.getName();
	
	private CategoryGalleryAdapter galleryAdapter;
	private Gallery gallery;
	
	private int itemType;
	private List<String> groups;
	private ItemsModel dataModel;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);
		
		// item type of the directory section
		itemType = 6;
		configActionBar();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setBackgroundDrawable(ThemeManager.getWindowBackground());
    	galleryAdapter = new CategoryGalleryAdapter(context);
    	gallery.setAdapter(galleryAdapter);
    	gallery.setCallbackDuringFling(false);
        gallery.setOnItemClickListener(new OnGalleryItemClickListener());
        gallery.setAnimationCacheEnabled(false);
	    gallery.setAnimationDuration(0);
    	
        // The "img" key from getImageKey names the image field the cover flow adapter reads, and
        // the context menu preview reads the same field.
        listAdapter = new SimpleCoverFlowAdapter(context, getImageKey());
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        ViewBuilder.coverFlow(coverFlow, listAdapter, 
        		new OnCoverFlowItemClick(), new OnCoverFlowItemSelected());
        registerForContextMenu(coverFlow);
        
        coverflowTitle = (TextView) findViewById(R.id.title);
        ViewBuilder.coverFlowTitleText(coverflowTitle, "");
        
        // Until onDataReady runs, items, groups and dataModel are unset, and initialized stays
        // false.
        getItems();
	}

	private void getItems() {
		// The URL combines the fixed item type with the inherited categoryId; the result comes
		// back through onDataReady as an ItemsModel.
		String url = confMan.getItemsUrl(itemType, categoryId);
		progress.setVisibility(View.VISIBLE);
		DataAccess.getInstance().getData(url, 
				false, AppSections.ITEMS, this, DataAccess.TIMEOUT_EXT);
	}
	
	@Override
	protected String getImageKey() {
		return "img";
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Cancelling here stops a pause followed by a resume within 500 ms from clearing the
    	// adapter that is about to be shown again.
    	handler.removeCallbacks(delayedRecycle);
    	// initialized is set only by itemsReady, so a resume before the first load does nothing.
    	// Later resumes refill the adapter from the activity's own items and groups, which
    	// delayedRecycle does not clear.
    	if ( initialized ) {
    		progress.setVisibility(View.VISIBLE);
    		handler.post(groupsReady);
    		handler.post(itemsReady);
    	}
    }
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// itemsReady restores this position when the activity comes back.
    	lastPosition = coverFlow.getSelectedItemPosition();
    	handler.postDelayed(delayedRecycle, 500L);
    }
    
	
	private Runnable delayedRecycle = new Runnable() {
    	public void run() {
    		// This frees the images of every cached view, and clearItems then empties the
    		// adapter's list, so onResume must call setItems again.
    		listAdapter.recycle(true);
    		listAdapter.clearItems();
    	}
    };
    
    private Runnable itemsReady = new Runnable() {
		public void run() {
			listAdapter.setItems(items);
			// On the first load lastPosition holds whatever the base class starts it with; after a
			// pause it is the position saved in onPause.
			coverFlow.setSelection(lastPosition);
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};
	
	private Runnable groupsReady = new Runnable() {
		public void run() {
			// The gallery appears only with two or more groups. With one group or none it stays
			// hidden, and the selection handlers also skip it.
			if ( groups.size() > 1 ) {
				gallery.setVisibility(View.VISIBLE);
				galleryAdapter.setItems(groups, 0);
			} else {
				gallery.setVisibility(View.GONE);
			}
		}
	};
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Instead of building a menu, a long press opens an ImagePreview of the selected item. The
        // selected item id, cast to int, is used as the index into items.
        final Intent intent = new Intent(context, ImagePreview.class);
	    intent.putExtra(IntentExtras.get("thumbnail"), 
	    		items.get((int) coverFlow.getSelectedItemId()).getValue(getImageKey()));
	    intent.putExtra(IntentExtras.get("id"), "");
	    intent.putExtra(IntentExtras.get("title"), title);
	    startActivity(intent);
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.list), R.drawable.ab_list_icon, 
				new OnToggleClickListener(context));
		menuHelper.addMenuOption(menu, moroMenuItem);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public void onDataReady(Object data) {
		dataModel = (ItemsModel) data;
		items = dataModel.getData();
		groups = dataModel.getGroups();
		// groupsReady is posted before itemsReady, so the gallery is filled before setSelection in
		// itemsReady can fire onItemSelected, which moves the gallery.
		handler.post(groupsReady);
		handler.post(itemsReady);
	}
	
	private class OnCoverFlowItemSelected extends OnItemSelectedAdapter {
    	@Override
		public void onItemSelected(AdapterView<?> parent, View view, 
				int position, long id) {
			coverflowTitle.setText(items.get(position).getValue("title"));
			if ( groups.size() > 1 ) {
				// This maps a cover flow position to a group index through the model, so the
				// gallery follows the cover flow as the user scrolls.
				int galItemIndex = dataModel.getGroupPositionForItem(position);
				galleryAdapter.setSelection(galItemIndex);
				gallery.setSelection(galItemIndex);
			}
		}
    }
	
	private class OnCoverFlowItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showDetail(position);
		}
    }

	private void showDetail(int position) {
		Intent intent = new Intent(context, ItemsPreview.class);
		final DataRow item = items.get(position);
		// The item's "id" value is sent as the guid extra, together with the item type so the
		// preview can tell which kind of item it shows.
		intent.putExtra(IntentExtras.get("guid"), item.getValue("id"));
		intent.putExtra(IntentExtras.get("itemType"), itemType);
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	private class OnGalleryItemClickListener implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			int idx = position;
			// When id is 0, the gallery position itself is used as the cover flow index. For
			// example, a tap at position 2 whose id is 2 looks up groups.get(2) and jumps to the
			// first item of that group.
			if ( id > 0 ) { // id is 1,2,3,4 etc. 0 is 'ALL'
				idx = dataModel.getFirstItemPositionForGroup(groups.get(position));
			}
        	// Passing false moves the cover flow straight to the index.
        	coverFlow.setSelection(idx, false);
        	// The gallery highlight is updated only while the gallery is shown, that is, when
        	// there are two or more groups.
        	if ( groups.size() > 1 ) galleryAdapter.setSelection(position);
        }
    }
	
	private class OnToggleClickListener extends MoroActionListener {
    	public OnToggleClickListener(Context context) {
			super(context);
		}

		@Override
		public void execute() {
    		Intent intent = new Intent(context, ItemsList.class);
    		// CLEAR_TOP, together with the section, controller, category, title and item type,
    		// opens ItemsList on the same category as a list.
    		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra(IntentExtras.get("section"), AppSections.DIRECTORY);
			intent.putExtra(IntentExtras.get("controller"), "DirectoryViewController");
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
			intent.putExtra(IntentExtras.get("itemType"), itemType);
			startActivity(intent);
		}
    }
	
}
