/*
 * Shows the list of menu sections with an optional header image above it. onCreate builds the list
 * and requests the section index from DataAccess, with this activity as listener. onDataReady and
 * onDataError post runnables to handler, which fill the adapter, show the header and hide the
 * progress view. initAvatar sets the header's size from the orientation and screen height, and it
 * runs again on each configuration change.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MenusModel;
import com.zalralor.views.HeaderTextView;
import com.zalralor.views.ThreadedImageView;

public class Menus extends AbstractFragmentListActivity {
	
	public static final String TAG = Menus.class.getName();
	
	/**
	 * Action passed to getMenusUrl to request the section index.
	 */
	public static final String ACTION_LIST = "index";
	
	public static final String ACTION_SECTION = "section";
	
	public static final String ACTION_ITEM = "itemDetail";
	
	private MenusModel sectionDataModel;
	
	private MenusListAdapter menusListAdapter;
	
	private RelativeLayout progress;
	
	private ThreadedImageView headerImage;
	
	private String headerUrl;
	
	private HeaderTextView sectionHeader;
	
	/**
	 * Runs through handler after data arrives. It fills the adapter and takes the header URL from
	 * the model before initAvatar, which needs that URL, then shows the section title and hides
	 * the progress view.
	 */
	private Runnable sectionsReady = new Runnable() {
		public void run() {
			menusListAdapter.setItems(sectionDataModel);
			headerUrl = sectionDataModel.getMenuHeader();
			initAvatar();
			sectionHeader.setVisibility(View.VISIBLE);
			progress.setVisibility(View.GONE);
		}
	};
	
	/**
	 * On failure only the progress view is hidden; the list stays empty.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_header_img);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		super.initBackground();
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		
		configActionBar();
		
		headerImage = (ThreadedImageView) findViewById(R.id.image);
		menusListAdapter = new MenusListAdapter(context);
		menusListAdapter.setListHasBackground(super.hasBackgroundImage());
		
		ViewBuilder.listView(getListView(), menusListAdapter);
		
		sectionHeader = (HeaderTextView) findViewById(R.id.list_header);
		sectionHeader.setText(getString(R.string.menu_sections));
		
		getSections();
	}
	
	private void getSections() {
		progress.setVisibility(View.VISIBLE);
		final String url = confMan.getMenusUrl(ACTION_LIST, null);
		DataAccess.getInstance().getData(url, false, AppSections.MENUS, this);
	}

	private void initAvatar() {
		// An empty URL or the value 0 means no header, and the header view is left untouched.
		if (!Utils.isEmpty(headerUrl) && !headerUrl.equals("0")) {
			headerImage.removeAllViews();
			final int deviceHeight = Utils.getDeviceHeight(context);
			boolean needsHeader = false;
			final boolean isPortrait = !Utils.isLandscapeMode(context);
			// Portrait always shows the header stretched to fit. Landscape shows it center-cropped
			// only when the device height exceeds 600, and otherwise hides it.
			if (isPortrait) {
				needsHeader = true;
				headerImage.setScaleType(ScaleType.FIT_XY);
			//In landscape the header is only shown on tall screens
			} else if (!isPortrait && deviceHeight > 600) {
				needsHeader = true;
				headerImage.setScaleType(ScaleType.CENTER_CROP);
			}
			
			if (needsHeader) {
				// The height is 28% of the device height, capped at 400: a device height of 1280
				// gives 358, and 2000 gives 560, which is capped to 400.
				final int height = Math.min((int) (deviceHeight * .28), 400);
				
				headerImage.initFillHorizontal(null, null, height);
				headerImage.setImageUrl(headerUrl);
				headerImage.setVisibility(View.VISIBLE);
			} else {
				headerImage.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMenusBackgroundUrl();
	}
	
	@Override
	protected void handleConfigurationChange() {
		// Orientation may have changed, so the header's visibility, scale type and height are
		// recomputed.
		initAvatar();
	}
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	public void onDataReady(Object data) {
		sectionDataModel = (MenusModel) data;
		handler.post(sectionsReady);
	}
}
