/*
 * Lists the items of one menu section. It takes the section "guid", shows the progress panel and
 * requests the section data from DataAccess. On reply it posts to handler, which gives the
 * MenusSectionModel to MenusSectionListAdapter and hides the progress panel. An error only hides
 * the panel and leaves the list empty.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MenusSectionModel;

public class MenusSection extends AbstractFragmentListActivity {
    public static final String TAG = MenusSection.class.getName();
	private String sectionId;
	private MenusSectionListAdapter sectionListAdapter;
	/**
	 * Written on the data callback and read by itemsReady after the post, so the runnable sees the
	 * latest reply.
	 */
	private MenusSectionModel itemDataModel;
	private RelativeLayout progress;
	
	@Override 
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        
        ViewBuilder.windowBackground( findViewById(R.id.window_container) );
        super.initBackground();
        configActionBar();
        
        sectionId = extras.getString( IntentExtras.get("guid") );
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        
        sectionListAdapter = new MenusSectionListAdapter(context);
        // The adapter is told about the background before any row is built, because each row reads
        // that flag when it draws.
        sectionListAdapter.setListHasBackground( hasBackgroundImage() );
        ViewBuilder.listView( getListView(), sectionListAdapter );
        
        // The request starts only after the adapter is attached, so the reply always has a list to
        // fill.
        getSectionItems();
    }
	
	
	private void getSectionItems() {
		
		progress.setVisibility(View.VISIBLE);
		
		String url = confMan.getMenusUrl(Menus.ACTION_SECTION, sectionId);
		DataAccess.getInstance()
			.getData(url, false, AppSections.MENUS_SECTION, this);
	}
	
	
    @Override
    protected String getBackgroundImageUrl() {
		return confMan.getMenusBackgroundUrl();
	}
    
    
    @Override
	public void onDataError(Exception e) {
		handler.post(error);
	}
	
	
	private Runnable error = new Runnable() {

		@Override
		public void run() {
			progress.setVisibility(View.GONE);
		}

	};
	
	
	@Override
	public void onDataReady(Object data) {
		// The reply must be a MenusSectionModel, or this cast throws ClassCastException.
		itemDataModel = (MenusSectionModel) data;
		handler.post(itemsReady);
	}
	
	
	private Runnable itemsReady = new Runnable() {

		@Override
		public void run() {
			sectionListAdapter.setItems(itemDataModel);
			progress.setVisibility(View.GONE);
		}

	};
	
    
}
