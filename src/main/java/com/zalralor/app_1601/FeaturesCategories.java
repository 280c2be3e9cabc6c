/*
 * Shows one feature in detail: a header with an image and title, followed by a list of its
 * categories. The feature is chosen by the "guid" intent extra, which builds the detail URL
 * requested through DataAccess. onDataReady copies the categories and posts dataReady, which fills
 * the header and the list. The empty-state views are prepared in onCreate and stay hidden until
 * the loaded list turns out empty.
 */
package com.zalralor.app_1601;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.FeaturesModel;
import com.zalralor.views.HeaderTextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Features categories list
 */
public class FeaturesCategories extends AbstractFragmentListActivity {
    
    public static final String TAG = Features.class.getName();
    
    /**
     * Read from the intent extras. It stays null when the activity starts without extras, and is
     * then passed as null to getFeaturesDetailUrl.
     */
    private String guid;
    
    private ArrayList<HashMap<String, Object>> items;
    private FeaturesModel featuresModel; 
    private FeaturesCategoriesListAdapter listAdapter;
    private RelativeLayout emptyView;
    
    private RelativeLayout progress;
    private ImageView featureImage;
    private HeaderTextView featureTitle;
    private HeaderTextView sectionsTitle;
    private RelativeLayout featureHeader;
    
    /**
     * Only hides the progress. The header and the empty view are left as they are.
     */
    private Runnable error = new Runnable() {
        public void run() {
            progress.setVisibility(View.GONE);
        }
    };
    
    /**
     * Fills the header from the model's single item before filling the list. featuresModel must
     * already be set by onDataReady.
     */
    private Runnable dataReady = new Runnable() {
        public void run() {
            HashMap<String, Object> item = featuresModel.getItem();
            final String imgUrl = (String) item.get("imgurl");
            final String imgHeight = (String) item.get("img_height");
            
            sectionsTitle.setText(R.string.sections);
            featureTitle.setText((String) item.get("title"));
            
            if (!Utils.isEmpty(imgUrl)) {
                // When the image cache returns null, the image view keeps whatever visibility it
                // had.
                Bitmap featureBitmap = ImageAccess.getInstance().getImage(imgUrl, context);
                if (featureBitmap!=null) {
                    // The height starts as the bitmap's pixel height but is replaced by img_height
                    // when that is numeric. For example, "150" gives 150 and "abc" keeps the
                    // bitmap height, and the result is then scaled for screen density.
                    int rowHeight = featureBitmap.getHeight();
                    if (Utils.isNumeric(imgHeight)) {
                    	rowHeight = Integer.parseInt(imgHeight);
                    }
                    
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, GraphicsHelper.getScaledSizeBasedOnDensity(rowHeight, context));
                    featureImage.setLayoutParams(lp);
                    featureImage.setImageBitmap(featureBitmap);
                    // The image fills the width at the computed height, so CENTER_CROP trims
                    // whatever does not fit.
                    featureImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    featureImage.setVisibility(View.VISIBLE);
                }
            } else {
                featureImage.setVisibility(View.GONE);
            }
            listAdapter.setItems(items);
            progress.setVisibility(View.GONE);
            
            // An empty category list shows the empty message and hides the whole header, including
            // the image and titles.
            if (Utils.isEmpty(items)) {
                emptyView.setVisibility(View.VISIBLE);
                featureHeader.setVisibility(View.GONE);
            } 
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.features_categories);
        items = new ArrayList<HashMap<String, Object>>();
        
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        // Loads the screen background, using the URL from getBackgroundImageUrl.
        super.initBackground();
        
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        featureImage = (ImageView) findViewById(R.id.feature_image);
        featureTitle = (HeaderTextView) findViewById(R.id.feature_title);
        sectionsTitle = (HeaderTextView) findViewById(R.id.sections_title);
        featureHeader = (RelativeLayout) findViewById(R.id.feature_header);
        
        if (extras!= null) {
			guid = extras.getString(IntentExtras.get("guid"));
        }
        
        configActionBar();
        
        listAdapter = new FeaturesCategoriesListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter);
        
        // Unlike in the other lists, the empty view is set up once here and kept hidden, so
        // dataReady only has to make it visible.
        emptyView = (RelativeLayout) findViewById(R.id.container);
        emptyView.setVisibility(View.GONE);
        // A list with a background image gets a tinted empty-view background; otherwise the empty
        // view is transparent.
        if (hasBackgroundImage()) {
        	emptyView.setBackgroundDrawable(ThemeManager.getListColorStates(0, 170, false));
        } else {
            emptyView.setBackgroundDrawable(ThemeManager.getTransparentDrawable());
        }
        
        TextView emptyTitle = (TextView) findViewById(R.id.title);
        emptyTitle.setText(getString(R.string.empty_content_title));
        emptyTitle.setTextColor(ThemeManager.getListTextColorInfo());
        
        TextView emptyBody = (TextView) findViewById(R.id.body);
        emptyBody.setTextColor(ThemeManager.getListTextColorInfo());
        emptyBody.setText(getString(R.string.empty_content_body));
        
        TextView emptyPostPhoto = (TextView) findViewById(R.id.post_photo);
        emptyPostPhoto.setVisibility(View.GONE);
        
        ImageView emptyIcon = (ImageView) findViewById(R.id.icon);
        emptyIcon.setImageResource(R.drawable.icon);
        
        getFeaturesCategories();
    }
    
    private void getFeaturesCategories() {
        progress.setVisibility(View.VISIBLE);
        
        String url = confMan.getFeaturesDetailUrl(guid);
        // Passes DataAccess.TIMEOUT_EXT as the last argument, where Features passes 60000L.
        DataAccess.getInstance().getData(url, true, AppSections.FEATURE_PREVIEW, this, DataAccess.TIMEOUT_EXT);
    }
    
    @Override
    protected String getBackgroundImageUrl() {
    	// This screen takes its background from the categories setting.
    	return confMan.getCategoriesBackgroundUrl();
    }
    
    @Override
    public void onDataError(Exception e) {
        handler.post(error);
    }
    
    @Override
    @SuppressWarnings("unchecked")   
    public void onDataReady(Object data) {
        featuresModel = (FeaturesModel) data;
        items.clear();
        // The cast assumes the categories are a list of string-keyed maps. items is refilled
        // before dataReady is posted.
        items.addAll((ArrayList<HashMap<String, Object>>) featuresModel.getCategories());
        handler.post(dataReady);
    }
}
