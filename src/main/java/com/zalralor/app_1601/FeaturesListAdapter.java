/*
 * Feeds a list of feature items, each a map with "title", "imgurl" and optional "img_height" and
 * "url", into rows that show a full-width cropped image with the title over a translucent
 * background. Each row is built once per position and kept in the inherited views map. Once that
 * map holds more than seven rows, getView calls recycle, which frees the images of rows scrolled
 * above the screen and then empties the map. setItems replaces the data and drops every cached
 * row. onItemClick hands a row's url and title to LaunchActionHelper under the features section.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class FeaturesListAdapter extends AbstractListAdapterHashMap {
	public final static String TAG = FeaturesListAdapter.class.getName();
	
	/**
	 * Fetched once from ThemeManager in the constructor and shared by every row's title wrapper.
	 */
	private BitmapDrawable transparentTitleBg;
	/**
	 * Refers to the holder of the row built most recently, not to any particular row. getView
	 * reads it straight after makeView returns, so those two calls must stay next to each other.
	 */
	private ViewHolder holder;
	
	private static class ViewHolder {
		ThreadedImageView mediaImage;
		RelativeLayout titleWrapper;
		TextView title;
		ImageView rightArrow;
	}

	
	
	public FeaturesListAdapter(Context context) {
		super(context);
		
		initDrawables();
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// With more than seven cached rows, recycle(false) frees only off-screen images but still
		// empties the whole cache. Rows that are visible are inflated again on their next getView.
		if (views.size() > 7) {
			recycle(false);
		}
		
		HashMap<String, Object> item = items.get(position);
		
		// Rows are cached by position and convertView is ignored, so each position keeps its own
		// view until the next recycle or setItems.
		View rowView = views.get(position);
		
		if(rowView == null) {
			rowView = makeView(parent, item);
			views.put(position, rowView);
			holder.title.setText((String) item.get("title"));
			holder.titleWrapper.setBackgroundDrawable(transparentTitleBg);
			holder.mediaImage.setImageUrl((String) item.get("imgurl"));

			ViewBuilder.listViewRow(rowView, position, false, holder.rightArrow, false);
		}
		
		return rowView;
	}
	

	private View makeView(ViewGroup parent, HashMap<String, Object> item) {
		View rowView = mInflater.inflate(R.layout.media_item_row_threaded, parent, false);
		
		//hide the stats row
		rowView.findViewById(R.id.stats_container).setVisibility(View.GONE);
		
		holder = new ViewHolder();
		
		holder.mediaImage = (ThreadedImageView) rowView.findViewById(R.id.media_image);
		String imgHeight = (String) item.get("img_height");
		
		// A missing or non-numeric "img_height" keeps this 250 default. For example, "400" gives
		// 400, and the density helper then scales it.
		int scaledHeight = 250;
		
		if(Utils.isNumeric(imgHeight)) scaledHeight = Integer.parseInt(imgHeight);
		
		scaledHeight = GraphicsHelper.getScaledSizeBasedOnDensity(scaledHeight, context); 
		
		holder.mediaImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// The image fills the row's width at the scaled height, cropped by CENTER_CROP.
		holder.mediaImage.initFillHorizontal(null, null, scaledHeight);
		holder.titleWrapper = (RelativeLayout) rowView.findViewById(R.id.title_wrapper);
		holder.title = (TextView) rowView.findViewById(R.id.title);
		holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
		
		// recycle relies on this tag to reach each cached row's image view.
		rowView.setTag(holder);
		
		return rowView;
	}
	
	
	/**
	 * With recycleAll every image is recycled; otherwise only rows whose bottom edge is above the
	 * screen.
	 */
	public void recycle(boolean recycleAll) {
		int cnt = views.size();

		for(int i=0; i < cnt; i++) {
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			ViewHolder vh = (ViewHolder)view.getTag();
			
			// location[1] is the row's top edge on screen. For example, a top of -300 with a
			// height of 250 sums to -50, so the row lies wholly above the screen and its image is
			// recycled. Rows below the screen do not pass this test.
			if(recycleAll || location[1] + view.getHeight() <= 0) {
				if(recycleAll) vh.mediaImage.recycle(true);
				else vh.mediaImage.recycle();
				vh.mediaImage = null;
			}
		}
		
		// The cache is cleared whether or not each image was recycled, so every row is built again
		// later.
		views.clear();
		System.gc();
	}

	
	public void setItems(ArrayList<HashMap<String, Object>> items) {
		this.items.clear();
		this.items.addAll(items);
		// Rows cached by position show the old items, so they are built again.
		views.clear();
		notifyDataSetChanged();
	}

	
	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		HashMap<String, Object> item = items.get(position);
		
		// Items with no "url", or an empty one, do nothing when tapped.
		if(item.get("url") != null) {
			String url = (String) item.get("url");
			String title = (String) item.get("title");
			if(!Utils.isEmpty(url)) new LaunchActionHelper(context, url, AppSections.FEATURES, title);
		}
	}
	
	
	private void initDrawables() {
		transparentTitleBg = ThemeManager.getTransparentTitleBackground();
	}

}
