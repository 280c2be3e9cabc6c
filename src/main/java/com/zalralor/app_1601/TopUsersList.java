/*
 * Shows one top-users ranking, chosen by the "filter" extra, in a list activity with ads. Data is
 * requested from DataAccess with this activity as callback. onDataReady and onDataError post to
 * the handler, and the adapter and progress view change in the posted runnables. Pausing schedules
 * the list to be emptied after half a second; resuming cancels that and refills the list from the
 * items already fetched.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractAdmobListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TopUsersModel;

import java.util.List;

public class TopUsersList extends AbstractAdmobListActivity {

    private List<DataRow> items;
    private RelativeLayout progress;
    private TopUsersListAdapter listAdapter;
    /**
     * Set after the first data is shown; onResume and success use it to decide whether a refill
     * and a recycle are needed.
     */
    private boolean initialized;
	public final static String TAG = TopUsersList.class.getName();
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_admob);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		listAdapter = new TopUsersListAdapter(context);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);
		super.initAdmob();
		getTopUsers();
    }
    
    
    @Override
	protected void onPause() {
		super.onPause();
		// Clearing the list is delayed half a second after pause; if the activity resumes first,
		// onResume cancels it.
		handler.postDelayed(delayedRecycle, 500);
	}
    
    
    @Override
	protected void onResume() {
		super.onResume();
		handler.removeCallbacks(delayedRecycle);
		
		// Refills only after a first load, reusing the stored items rather than fetching again.
		if(initialized){
			progress.setVisibility(View.VISIBLE);
			handler.post(success);
		}
	}
    
    
    private Runnable delayedRecycle = new Runnable() {
		
		@Override
		public void run() {
			listAdapter.recycle(true);
			listAdapter.clearItems();
		}
    };
    
    public void getTopUsers(){
    	progress.setVisibility(View.VISIBLE);
    	// Builds the ranking URL from the filter extra the hosting TopUsers tab put in the intent.
    	final String url = confMan.getTopUsersUrl(extras.getString(IntentExtras.get("filter")));
		DataAccess.getInstance().getData(url, false, AppSections.TOP_USERS, this);
    }
    
    
    @Override
	public boolean hasBackgroundImage(){
    	// Delegates to the parent activity cast to TopUsers, so this list must run as a TopUsers
    	// tab.
    	final TopUsers parent = (TopUsers) getParent();
    	return parent.hasBackgroundImage();
    }
    
    
	@Override
	public void onDataReady(Object data) { 
		
		TopUsersModel dataModel = (TopUsersModel) data;
		items = dataModel.getData();
    	handler.post(success);
    }
	
	
	@Override
	public void onDataError(Exception e) {
    	handler.post(error);
	}
	
	
	private Runnable success = new Runnable() {

        @Override
        public void run() {
    	
		    if (initialized)
		    	listAdapter.recycle(true);
		    listAdapter.setItems(items);
		    progress.setVisibility(View.GONE);
		    initialized = true;
	    	// Asks for an ad two seconds after the list is shown.
	    	handler.postDelayed(requestAd, 2000);
        }
    };
    
    private Runnable error = new Runnable() {
    	
		@Override
		public void run() {
    		progress.setVisibility(View.GONE);
    	}
    };
    
}
