/*
 * Loads the features list from the configured URL through DataAccess and shows it with
 * FeaturesListAdapter. onDataReady copies the model's items and posts dataReady to the handler.
 * dataReady fills the adapter and shows the empty view when the list is empty. A load error hides
 * the progress and also shows the empty view.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.FeaturesModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Features
 */
public class Features extends AbstractFragmentListActivity {
    
    public static final String TAG = Features.class.getName();
    
    /**
     * Refilled on every onDataReady before dataReady is posted, which then hands it to the
     * adapter.
     */
    private ArrayList<HashMap<String, Object>> items;
    private FeaturesModel featuresModel;
    private FeaturesListAdapter listAdapter;
    private RelativeLayout progress;
    
    private RelativeLayout emptyView;
    
    /**
     * Unlike a plain progress hide, a failed load also shows the empty-state message.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(RelativeLayout.GONE);
            showEmptyView();
        }
    };
    
    private Runnable dataReady = new Runnable() {
        public void run() {
            listAdapter.setItems(items);
            progress.setVisibility(RelativeLayout.GONE);
            
            if (Utils.isEmpty(items)) {
               showEmptyView();
            } 
        }
    };
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout provides the list, the progress component and the empty-state views looked up
        // by id.
        setContentView(R.layout.list_empty_view);
        items = new ArrayList<HashMap<String, Object>>();
        
        ViewBuilder.windowBackground(findViewById(R.id.content));
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        
        configActionBar();
        
        listAdapter = new FeaturesListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        
        // A divider height of 0 removes the lines between rows. No click listener is passed here.
        ViewBuilder.listView(getListView(), listAdapter).setDividerHeight(0);
        getFeatures();
    }
    
    /**
     * Shows the large progress component before requesting, and the callbacks hide it again.
     */
    private void getFeatures() {
        progress.setVisibility(RelativeLayout.VISIBLE);
        
        String url = confMan.getFeaturesUrl();
        DataAccess.getInstance().getData(url, true, AppSections.FEATURES, this, 60000L);
    }
    
    /**
     * The empty-state views are looked up and styled only on the first call. Later calls just make
     * the view visible again.
     */
    private void showEmptyView() {
    	if (emptyView==null) {
    		emptyView = (RelativeLayout) findViewById(R.id.container);
    		emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
    		
    		TextView emptyTitle = (TextView) findViewById(R.id.title);
    		emptyTitle.setText(getString(R.string.empty_content_title));
    		emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
    		
    		TextView emptyBody = (TextView) findViewById(R.id.body);
    		emptyBody.setText(getString(R.string.empty_content_body));
    		emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
    		
    		TextView emptyPostPhoto = (TextView) findViewById(R.id.post_photo);
    		emptyPostPhoto.setVisibility(RelativeLayout.GONE);
    		
    		ImageView emptyIcon = (ImageView) findViewById(R.id.icon);
    		emptyIcon.setImageResource(R.drawable.icon);
    	}
    	emptyView.setVisibility(RelativeLayout.VISIBLE);
    }
    
    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }
    
    @Override
    public void onDataReady(Object data) {
        // Assumes the payload is a FeaturesModel; anything else throws ClassCastException before
        // any post.
        featuresModel = (FeaturesModel) data;
        items.clear();
        items.addAll(featuresModel.getItems());
        handler.post(dataReady);
    }
}
