/*
 * Shows the albums of one category in a cover flow, and hides the gallery that the shared layout
 * contains. onCreate requests the album data from DataAccess with this activity as the callback.
 * onDataReady keeps the items and posts albumsReady, which fills the adapter, restores the last
 * selection and hides the progress view. A tap opens the album in DiscographyPreview, and a long
 * press opens the album's full-size image in ImagePreview. As in the directory screen, onPause
 * schedules the adapter to be freed after 500 ms and onResume cancels that and refills the adapter
 * once data has loaded.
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
import com.zalralor.models.DataRow;
import com.zalralor.models.DiscographyModel;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;

public class Discography extends AbstractSimpleCoverflowActivity {
    	
	public static final String 	TAG = Discography.class.getName();
	
	private DiscographyModel dataModel;
	private String url;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_coverflow);
		configActionBar();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		// The simple_coverflow layout also holds a category gallery, which albums do not use.
		findViewById(R.id.gallery).setVisibility(View.GONE);
		
        coverFlow = (CoverFlow) findViewById(R.id.coverflow);
        listAdapter = new SimpleCoverFlowAdapter(context, getImageKey());
        ViewBuilder.coverFlow(coverFlow, listAdapter, 
        		new OnItemClick(), new OnItemSelected());
        registerForContextMenu(coverFlow);
        
        coverflowTitle = (TextView) findViewById(R.id.title);
        ViewBuilder.coverFlowTitleText(coverflowTitle, "");
        
        getAlbums();
	}
	
	@Override
	protected String getImageKey() {
		// The adapter reads each album's cover image from the "cfimage" field.
		return "cfimage";
	}
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// This stops a delayed recycle from the last pause from emptying the adapter after it has
    	// been refilled.
    	handler.removeCallbacks(delayedRecycle);
    	// initialized becomes true only inside albumsReady, so the refill happens only on resumes
    	// after the first successful load.
    	if ( initialized ) {
    		progress.setVisibility(View.VISIBLE);
    		handler.post(albumsReady);
    	}
    }
	
	@Override
    protected void onPause() {
    	super.onPause();
    	// The selection is saved before the adapter is cleared, so albumsReady can return the user
    	// to the same album.
    	lastPosition = coverFlow.getSelectedItemPosition();
    	handler.postDelayed(delayedRecycle, 500L);
    }
    
	
	private Runnable delayedRecycle = new Runnable() {
    	public void run() {
    		listAdapter.recycle(true);
    		listAdapter.clearItems();
    	}
    };

    private void getAlbums() {
		progress.setVisibility(View.VISIBLE);
		// categoryId and the handler come from the base class; the response is delivered to
		// onDataReady as a DiscographyModel.
		url = confMan.getDiscographyUrl(categoryId);
		DataAccess.getInstance().getData(url, 
				false, AppSections.DISCOGRAPHY, this, DataAccess.TIMEOUT_EXT);
	}
	
	private Runnable albumsReady = new Runnable() {
		public void run() {
			// items is the activity's own reference, so the adapter can be refilled on resume even
			// after delayedRecycle cleared it.
			listAdapter.setItems(items);
			coverFlow.setSelection(lastPosition);
			progress.setVisibility(View.GONE);
			initialized = true;
		}
	};
	
	@Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // The selected item id, cast to int, is the index into items. The preview gets the
        // "fullsize" value rather than the cover flow's "cfimage" thumbnail.
        final DataRow item = items.get((int) coverFlow.getSelectedItemId());
		final Intent intent = new Intent(context, ImagePreview.class);
	    intent.putExtra(IntentExtras.get("thumbnail"), item.getValue("fullsize"));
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
		dataModel = (DiscographyModel) data;
		// Only the item list is taken from the model; the view update is posted to the handler
		// rather than run inside this callback.
		items = dataModel.getData();
		handler.post(albumsReady);
	}
	
	
	
	private class OnItemSelected extends OnItemSelectedAdapter {
    	@Override
		public void onItemSelected(AdapterView<?> parent, View view, 
				int position, long id) {
			// The title under the cover flow follows the current selection.
			coverflowTitle.setText(items.get(position).getValue("title"));
		}
    }
	
	private class OnItemClick implements AdapterView.OnItemClickListener {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showPreview(position);
		}
    }

	private void showPreview(int position) {
		final DataRow item = items.get(position);
		Intent intent = new Intent(context, DiscographyPreview.class);
		// The album's "guid" value is what DiscographyPreview receives to identify the album.
		intent.putExtra(IntentExtras.get("guid"), item.getValue("guid"));
		intent.putExtra(IntentExtras.get("title"), title);
		startActivity(intent);
	}
	
	private class OnToggleClickListener extends MoroActionListener {
    	public OnToggleClickListener(Context context) {
			super(context);
		}

		@Override
		public void execute() {
    		Intent intent = new Intent(context, DiscographyList.class);
    		// NO_HISTORY keeps the list screen off the back stack once the user leaves it, and the
    		// list's own toggle returns here with CLEAR_TOP.
    		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.putExtra(IntentExtras.get("categoryId"), categoryId);
			intent.putExtra(IntentExtras.get("title"), title);
			startActivity(intent);
		}
    }
	
}
