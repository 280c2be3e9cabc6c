/*
 * Supplies paged photo views for a gallery widget, with one GalleryImageView per photo row: either
 * an image with a caption, or a dimmed image with a lock icon and label. getView builds the view
 * for the requested position and its two neighbours and caches them in a position-keyed map. It
 * trims that map through recycle once the map holds more than 7 entries. Each newly built view is
 * also recorded in a five-slot set of recent views that recycle keeps. The URL key, caption key
 * and scale type are read only when a view is built, so they must be set before the first getView.
 */
package com.zalralor.app_1601;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.GalleryImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotosGalleryAdapter extends BaseAdapter {
	private Context context;
	private GalleryImageView currentView;
	private BitmapDrawable lockIcon;

    
	/**
	 * Built views keyed by their position in photos; a cache hit skips rebuilding.
	 */
	private SparseArray<GalleryImageView> views = new SparseArray<GalleryImageView>();
	/**
	 * Up to five most recently built views; recycle keeps these and drops everything else from
	 * views.
	 */
	private SparseArray<GalleryImageView> last5 = new SparseArray<GalleryImageView>();
    /**
     * Column names looked up in each DataRow for the image URL and caption; both stay empty until
     * their setters run.
     */
    private String urlKey = "";
    private String captionKey = "";
    /**
     * The caption shows only when both flags are true.
     */
    private boolean controlsOn = true;
    private boolean userWantsControlsOn = true;
    private List<DataRow> photos = new ArrayList<DataRow>();
    private ImageView.ScaleType scaleType;
    public static final String TAG = PhotosGalleryAdapter.class.getName();

	public PhotosGalleryAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public View getView(final int index, View view, ViewGroup viewGroup) {
		// Trimming runs before the lookup below, so the requested view may have been dropped and
		// is then rebuilt.
		if (views.size() > 7) {
			recycle(false);
		}
		
		final DataRow dr = photos.get(index);
		
		GalleryImageView mgi = views.get(index);
		
		// On a cache miss the locked state of the row decides which kind of view is built.
		if(mgi == null) {
			if(PhotosHelper.isLocked(dr)) {
				views.put(index, makeLockedView(index));
			} else {
				views.put(index, makeImageView(index));
			}
			mgi = views.get(index);
		} 
		// Prebuilding index-1 and index+1 means a swipe either way usually finds its view already
		// cached.
		makeNextAndPrevious(index);
		
		//Show the caption if present and the controls are on
		TextView captiontv = mgi.getCaptionTextView();
		// A caption is shown only if it has text; an empty caption stays GONE even when controls
		// are on.
		if(controlsOn && userWantsControlsOn && !Utils.isEmpty(captiontv.getText().toString())) {
			captiontv.setVisibility(TextView.VISIBLE);
		} else {
			captiontv.setVisibility(TextView.GONE);
		}
		
		Logger.logd(TAG, StringHelper.build("getView() with index: ", String.valueOf(index), " of ", String.valueOf(photos.size())));
		return mgi;
	}
	
	
	// Recycle off-screen views that are not among the 5 most recent and keep only those 5,
	// or recycle and drop every view when 'all' is set
	public void recycle(boolean all) {
		// Iterate through views and recycle the stale ones
		int cnt = views.size();
		GalleryImageView view;
		for(int i = 0; i < cnt; i++) {
			view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Except when all is set, a view is recycled only if it is not among the recent five
			// and its on-screen x is left of 0 or beyond 300 pixels.
			if(all || (last5.indexOfValue(view) < 0 && (location[0] < 0 || location[0] > 300))) {
				view.recycle(all);
			}
		}
		if(all) {
			last5.clear();
			views.clear();
			return;
		}
		// The rebuilt map keeps only the five recent views, each under the key it has in views,
		// found by looking the view up by value.
		cnt = 5;
		SparseArray<GalleryImageView> newViews = new SparseArray<GalleryImageView>();
		for(int i = 0; i < cnt; i++) {
			view = last5.get(last5.keyAt(i));
			newViews.put(views.keyAt(views.indexOfValue(view)), view);
		}
		views.clear();
		views = newViews;
	}
	
	private GalleryImageView makeImageView(int idx) {
		// The application context is used so a cached view does not hold the screen's context.
		GalleryImageView mgi = new GalleryImageView(context.getApplicationContext(), scaleType);
		DataRow dr = photos.get(idx);		
		mgi.setCaption(dr.getValue(captionKey));
		mgi.setImageUrl(dr.getValue(urlKey));
		
		updateLast5(idx, mgi);
		return mgi;
	}
	
	private GalleryImageView makeLockedView(final int idx) {
		Context appctx = context.getApplicationContext();
		GalleryImageView mgi = new GalleryImageView(appctx, scaleType);
		mgi.setProgressVisibility(View.GONE);
		
		DataRow dr = photos.get(idx);		
		mgi.setImageUrl(dr.getValue(urlKey));

		// A black rectangle at alpha 235 of 255 almost hides the photo behind the lock.
		ShapeDrawable overlay = new ShapeDrawable(new RectShape());
		overlay.getPaint().setColor(Color.BLACK);
		overlay.setAlpha(235);
		
		RelativeLayout rl = new RelativeLayout(context);
		int fillParent = RelativeLayout.LayoutParams.FILL_PARENT;
		int wrapContent = RelativeLayout.LayoutParams.WRAP_CONTENT;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(fillParent, fillParent);
		params.setMargins(0, 0, 0, 0);
		
		rl.setLayoutParams(params);
		rl.setBackgroundDrawable(overlay);
		mgi.addView(rl);
		
		ImageView lockView = new ImageView(context);
		// The lock image has a fixed 125 by 250 pixel box, centred in the gallery view.
		RelativeLayout.LayoutParams lockParams = new RelativeLayout.LayoutParams(125, 250);
		lockParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		lockView.setLayoutParams(lockParams);
		
		// The lock drawable is loaded once and shared by every locked view.
		if(lockIcon == null) {
			lockIcon = (BitmapDrawable)appctx.getResources().getDrawable(R.drawable.lock);
		}
		
		lockView.setImageDrawable(lockIcon);
		
		mgi.addView(lockView);
		
		TextView lockedLabel = new TextView(context);
		lockedLabel.setText(appctx.getString(R.string.photo_locked));
		lockedLabel.setTypeface(Typeface.DEFAULT_BOLD);
		lockedLabel.setTextColor(Color.WHITE);
		RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(wrapContent, wrapContent);
		labelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		labelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lockedLabel.setLayoutParams(labelParams);
		// The label sits centred at the bottom of the overlay, raised 72 pixels by its bottom
		// padding.
		lockedLabel.setPadding(0, 0, 0, 72);
		rl.addView(lockedLabel);
		
		updateLast5(idx, mgi);
		return mgi;
	}
	
	private void updateLast5(int idx, GalleryImageView mgi) {
		// Once five entries exist, the oldest by key is dropped and the rest are renumbered 0 to
		// 3, with the new view at 4. For example, keys 3,4,5,6,7 plus a new view give 0,1,2,3,4.
		if(last5.size() < 5) {
			last5.put(idx, mgi);
		} else {
			SparseArray<GalleryImageView> newLast5 = new SparseArray<GalleryImageView>(5);
			GalleryImageView view;
			int cnt = 5;
			for(int i = 0; i < cnt; i++) {
				view = last5.get(last5.keyAt(i));
				if(i > 0) newLast5.put(i-1, view);
			}
			newLast5.put(cnt-1, mgi);
			last5 = newLast5;
		}		
	}
	
	private void makeNextAndPrevious(final int index) {
		GalleryImageView mgi;
		int nextIndex = index + 1;
		if(nextIndex < photos.size()) {
			GalleryImageView lNextView = views.get(nextIndex);
			if(lNextView == null) {
				if(PhotosHelper.isLocked(photos.get(nextIndex))) {
					mgi = makeLockedView(nextIndex);
				} else {
					mgi = makeImageView(nextIndex);
				}
				views.put(nextIndex, mgi);
			}
		} 
		int prevIndex = index - 1;
		if(prevIndex >= 0) {
			GalleryImageView lPrevView = views.get(prevIndex);
			if(lPrevView == null) {
				if(PhotosHelper.isLocked(photos.get(prevIndex))) {
					mgi = makeLockedView(prevIndex);
				} else {
					mgi = makeImageView(prevIndex);
				}
				views.put(prevIndex, mgi);
			}
		}
	}
	
	/**
	 * Opens the unlock flow chosen by the row's unlock_method, which defaults to "qr" when empty.
	 * Any method other than the four handled starts nothing.
	 */
	public void handleLockedItem(DataRow dr) {
		String method = dr.getValue("unlock_method");
		if(Utils.isEmpty(method)) method = "qr";
		Context appctx = context.getApplicationContext();
		Intent i;
		if("qr".equals(method)) {
			i = new Intent(context, QRLaunch.class);
			// The application context is not an Activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			appctx.startActivity(i);
		} else if("e4m".equals(method)) {
			// The remaining methods cast context to Activity and start for result with request
			// codes 202, 203 and 204, so the adapter must be built with an Activity.
			i = new Intent(context, ContentUnlock.class);
			populateIntent(i, dr, method);
			i.putExtra(IntentExtras.get("dataRowObjects"), dr);			
			((Activity)context).startActivityForResult(i, 202);
		} else if("share".equals(method)) {
			i = new Intent(context, ContentUnlock.class);
			populateIntent(i, dr, method);
			i.putExtra(IntentExtras.get("dataRowObjects"), dr);			
			((Activity)context).startActivityForResult(i, 203);
		} else if("e4m_share".equals(method)) {
			i = new Intent(context, ContentUnlock.class);
			populateIntent(i, dr, method);
			i.putExtra(IntentExtras.get("dataRowObjects"), dr);			
			((Activity)context).startActivityForResult(i, 204);
		}
	}
	
	
	/**
	 * The title comes from the fixed "caption" column, not captionKey, and the thumbnail column is
	 * sent as the image.
	 */
	private void populateIntent(Intent i, DataRow dr, String method) {
		i.putExtra(IntentExtras.get("guid"), dr.getValue("guid"));
		i.putExtra(IntentExtras.get("title"), dr.getValue("caption"));
		i.putExtra(IntentExtras.get("image"), dr.getValue("thumbnail"));
		i.putExtra(IntentExtras.get("groupId"), dr.getValue("unlock_group_id"));
		i.putExtra(IntentExtras.get("lockType"), method);
		i.putExtra(IntentExtras.get("section"), AppSections.PHOTOS);
	}
	
	public GalleryImageView getCurrentView() {
		return currentView;
	}
	
	public void setCurrentView(GalleryImageView view) {
		currentView = view;
	}

	public void setImageUrlKey(String key) {
		urlKey = key;
	}
	
	public void setCaptionKey(String key) {
		captionKey = key;
	}
	
	public int getCount() {
		return photos.size();
	}

	public Object getItem(int position) {
		return photos.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * The rows are copied into the adapter's own list, so later changes to the caller's list do
	 * not reach it.
	 */
	public void setItems(List<DataRow> photos) {
		this.photos.clear();
		this.photos.addAll(photos);
		notifyDataSetChanged();
	}
	
	public void clearItems() {
		this.photos.clear();
		notifyDataSetChanged();
	}
	
	public void setScaleType(ImageView.ScaleType scaleType) {
		this.scaleType = scaleType;
	}

	public boolean isControlsOn() {
		return controlsOn;
	}

	public void setControlsOn(boolean controlsOn) {
		this.controlsOn = controlsOn;
	}

	public boolean isUserWantsControlsOn() {
		return userWantsControlsOn;
	}

	public void setUserWantsControlsOn(boolean userWantsControlsOn) {
		this.userWantsControlsOn = userWantsControlsOn;
	}
}
