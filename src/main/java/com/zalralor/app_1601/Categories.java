/*
 * Shows the categories of one section as a list under a "browse by" header, with a flipper of
 * featured images above it, and lets the user drill into subcategories. onCreate derives the
 * controller from the tabType extra, builds the views and asks DataAccess for the categories URL,
 * with this activity as the callback. onDataReady refills the shared categories and featured lists
 * and posts initFlipper and categoriesReady to the handler, which build the flipper and refresh
 * the adapter. The images list keeps every flipper view so recycleImages can release them on
 * rotation and on destroy.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.IImageListener;
import com.zalralor.events.ImageEvent;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.models.CategoriesModel;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.MediaPlayerLayout;
import com.zalralor.views.MoroToast;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Displays a browsable list of categories with a flipper of featured images.
 */
public class Categories extends AbstractFragmentListActivity implements AdapterView.OnItemClickListener {
    public static final String TAG = Categories.class.getName();

    private CategoriesListAdapter listAdapter;
    private String activity;
    private String controller;
    private String tabType;
    private MediaPlayerLayout mediaPlayer;
    private LinearLayout browseByLayout;
    private List<DataRow> categories = new ArrayList<DataRow>();
    private List<DataRow> featured = new ArrayList<DataRow>();
    private ViewFlipper flipper;
    private RelativeLayout progress;
    private List<ThreadedImageView> images = new ArrayList<ThreadedImageView>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.categories);

	//retrieve extra information from intent
	tabType = extras.getString(IntentExtras.get("tabType"));

	// An empty categoryId becomes "0", which onDataReady passes to the model's getCategories and
	// getFeatured.
	if (Utils.isEmpty(categoryId))
	    categoryId = "0";

	// Without a tabType, activity and controller stay null, and that null controller is what
	// getCategories and the launcher receive.
	if(!Utils.isEmpty(tabType)){
	    activity = StringHelper.getSplitStringPart(tabType, "_", 1);
	    controller = confMan.getSectionToControllerMap().get(activity);
	}
	
	ViewBuilder.windowBackground(findViewById(R.id.window_container));
	super.initBackground();
	
	configActionBar();
	
	progress = (RelativeLayout) findViewById(R.id.progress_component_large);
	// Initialise the flipper
	flipper = (ViewFlipper) findViewById(R.id.categories_flipper);
	flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
	flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_out));
	// Auto start is off, so flipping begins only when the first featured image raises an event in
	// initFlipper.
	flipper.setFlipInterval(5000);
	flipper.setAutoStart(false);
	
	HeaderTextView tv = new HeaderTextView(this,  getString(R.string.label_categories_browse));

	// "Browse by" layout
	browseByLayout = new LinearLayout(this);

	browseByLayout.setOrientation(LinearLayout.VERTICAL);
	browseByLayout.addView(tv);


	listAdapter = new CategoriesListAdapter(context);
	listAdapter.setListHasBackground(hasBackgroundImage());

	// The header takes list position 0, which is why onItemClick ignores position 0 and subtracts
	// one when indexing categories.
	ListView lv = ViewBuilder.listViewWithHeader(getListView(), listAdapter, browseByLayout, true);
	lv.setOnItemClickListener(this);
	
	mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
	
	getCategories();
    }

    private void getCategories() {
	progress.setVisibility(View.VISIBLE);

	final String url = confMan.getCategoriesUrl(controller);
	// The result comes back to this activity through onDataReady or onDataError.
	DataAccess.getInstance().getData(url, false, AppSections.CATEGORIES, this);
    }

    @Override
    protected String getBackgroundImageUrl() {
	return confMan.getCategoriesBackgroundUrl();
    }

    @Override
    protected void handleConfigurationChange() {
	// The flipper is rebuilt only after the list has loaded and featured images exist. Recycling
	// first stops the new views from piling up next to the old ones in images.
	if (initialized && !featured.isEmpty()){
	    recycleImages();
	    handler.post(initFlipper);
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	if (mediaPlayer != null)
	    mediaPlayer.cleanup();
	
	recycleImages();
    }

    /**
     * Removes the views from the flipper before recycling their images. It then empties images so
     * the next initFlipper starts from nothing.
     */
    private void recycleImages() {
	flipper.removeAllViews();
	for (ThreadedImageView view : images){
	    view.recycle(true);
	}

	images.clear();
	
	System.gc();
    }

    @Override
    protected void onResume() {
	super.onResume();
	if (mediaPlayer != null)
	    mediaPlayer.reattach();
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	// Position 0 is the header, so position 3, for example, maps to categories.get(2).
	if (position != 0) {
	    DataRow row = categories.get(position - 1);

	    String sTitle = row.getValue("name");
	    String sUrl = row.getValue("url");
	    int childCnt = row.getInt("children");

	    // A row with more than one child opens another Categories screen for that row's id. It
	    // reuses tabType so the same controller is derived. A row with zero or one child is opened
	    // through the launcher with its url.
	    if (childCnt > 1) {
		Intent intent = new Intent(context, Categories.class);
		intent.putExtra(IntentExtras.get("tabType"), tabType);
		intent.putExtra(IntentExtras.get("title"), sTitle);
		intent.putExtra(IntentExtras.get("categoryId"), row.getValue("id"));
		startActivity(intent);
	    } else {
		try {
		
			// Any exception from building or running the launcher shows a short dead-link toast
			// instead of ending the click.
			new OnLauncherClickListener(context, controller, sTitle, sUrl, row.getValue("id")).execute();
				
		} catch (Exception e) {
		    MoroToast.makeText(R.string.link_dead, Toast.LENGTH_SHORT);
		};
	    }
	}
    }

    /**
     * Creates one cropped image view per featured row and sets the flipper height to the preferred
     * avatar height. Only the first view gets a listener: its image event starts the flipping and
     * shows the flipper.
     */
    private Runnable initFlipper = new Runnable() {
	
	public void run()
	{
	    Logger.logd(TAG, "init flipper");
	    flipper.removeAllViews();
	    int idx = 0;
	    
	    for (DataRow row : featured){
		ThreadedImageView view = new ThreadedImageView(Categories.this);
		view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int height = Utils.getPreferredAvatarHeight();
		view.initFillHorizontal(null, null, height);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) flipper.getLayoutParams();
		lp.height = height;
		images.add(view);
		view.setImageUrl(row.getValue("featured_image"));
		flipper.addView(view);
		if (idx++ == 0) {
		    view.setImageListener(new IImageListener() {
			@Override
			public void handleEvent(ImageEvent e) {
			    flipper.startFlipping();
			    flipper.setVisibility(View.VISIBLE);
			}
		    });
		}
	    }
	}

    };
    private Runnable categoriesReady = new Runnable() {

	@Override
	public void run() {
	    // Reset the list (some items may be hidden)
	    listAdapter.setItems(Collections.EMPTY_LIST);
	    listAdapter.setItems(categories);
	    progress.setVisibility(View.GONE);
		// Setting initialized here enables the flipper rebuild in handleConfigurationChange.
		initialized = true;
	}

    };

    private Runnable error = new Runnable() {

	@Override
	public void run() {
	    // On failure only the spinner is hidden. The list and initialized stay as they were.
	    progress.setVisibility(View.GONE);
	}

    };

    @Override
    public void onDataError(Exception e) {
	handler.post(error);
    }

    @Override
    public void onDataReady(Object data) {
	CategoriesModel dataModel = (CategoriesModel) data;
	
	categories.clear();
	
	// The all-categories entry is requested only when confMan reports an empty in-app purchase
	// value.
	boolean addAllCat = true;
	
	if (!Utils.isEmpty(confMan.getInAppPurchase()))
	    addAllCat = false;
	
	categories.addAll(dataModel.getCategories(categoryId, addAllCat));

	featured.clear();
	featured.addAll(dataModel.getFeatured(categoryId));

	// Rows without an image are collected and removed after the loop, because removing inside the
	// for-each would throw ConcurrentModificationException.
	List<DataRow> noImages = new ArrayList<DataRow>();
	for (DataRow item : featured)
	    if (Utils.isEmpty(item.getValue("featured_image")))
		noImages.add(item);

	featured.removeAll(noImages);
	
	// initFlipper is posted before categoriesReady, and the handler runs posts in order, so the
	// flipper is built before the list is filled.
	if (!featured.isEmpty()) {
	    handler.post(initFlipper);
	}
	
	handler.post(categoriesReady);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

	MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.info), R.drawable.ab_search_icon, new OnSearchClickListener(context));
	menuHelper.addMenuOption(menu, moroMenuItem);

	return super.onCreateOptionsMenu(menu);
    }

    private class OnSearchClickListener  extends MoroActionListener  {
	
	public OnSearchClickListener(Context context){
	    super(context);
	}
	@Override
	public void execute() {
	    onSearchRequested();
	}
    }


}
