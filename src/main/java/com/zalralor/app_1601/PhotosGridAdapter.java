/*
 * Shows photo rows as a grid of square tiles drawn from cached bitmaps that are looked up by path.
 * setItems resolves each row's cached image path on a background thread into a list that getCount
 * and getView read. It posts refreshes to the main thread as paths arrive, so the grid grows in
 * steps; after the last row the progress view is hidden half a second later and the caller's
 * callback runs. Tile width comes from the device width and the orientation given to
 * setOrientation. Locked rows show a dimmed copy of the image behind a lock icon.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.PhotosHelper;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PhotosGridAdapter extends BaseAdapter {
	private Context context;
	private BitmapDrawable lockIcon;
	public static final String TAG = PhotosGridAdapter.class.getName();
	public static final int PHOTOS_GRID_COL = 3;
	public static final int PHOTOS_GRID_COL_HOR = 5;
	private Handler handler = new Handler();
	private List<DataRow> photos = new ArrayList<DataRow>();
	/**
	 * Synchronized because the worker thread appends while the main thread reads; setItems swaps
	 * in a fresh list each call.
	 */
	private List<String> cachedBitmapPath = Collections.synchronizedList(new ArrayList<String>());
	private Runnable callback;
	private int orientation;
	private int displayWidth = Utils.getDeviceWidth(AppContext.get());
	
	private Runnable delayedProgressOff = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
		}
	};
	
	private Runnable imagesReady = new Runnable() {
		public void run() {
			notifyDataSetChanged();
		}
	};
	
	/**
	 * Runs after the last path is added: a final refresh, then the progress view is hidden 500 ms
	 * later.
	 */
	private Runnable allImagesReady = new Runnable() {
		public void run() {
			notifyDataSetChanged();
			handler.postDelayed(delayedProgressOff, 500l);
		}
	};
	
	private RelativeLayout progress;
	
	public PhotosGridAdapter(Context context, Runnable callback, RelativeLayout progress) {
		super();
		this.context = context;
		this.callback = callback;
		this.progress = progress;
		
		// The check runs after the fields are assigned, but a null still stops construction with
		// an exception.
		if(context == null || progress == null) throw new RuntimeException("The params 'progress' and 'context' cannot be null.");
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		int photo_width = displayWidth;
		int numColumns = PHOTOS_GRID_COL;
		int spacingPx = 5;
		// In portrait, 3 columns with 10 pixels between neighbours take 20 pixels; a 720-pixel
		// width leaves 700, so tiles are 233 pixels. In landscape, 5 columns take 4 × 7 = 28; a
		// 1280 width gives 250.
		int spacingTotalPx = (numColumns - 1) * (spacingPx * 2);
		
		if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
			numColumns = PHOTOS_GRID_COL_HOR;
			spacingTotalPx = (numColumns - 1) * 7;
		}
		
		photo_width = photo_width - spacingTotalPx;
		int actualImageWidth = photo_width / numColumns;
		View imgView;
		
		// With no rows a blank TextView is returned as a placeholder.
		if(photos.isEmpty()){
			imgView = new TextView(context);
		} else {
			final DataRow dr = photos.get(position);
			ImageView imgV;
			
			// Only a recycled ImageView is reused, and its old bitmap is cleared first; a reused
			// view keeps the tile size it was created with.
			if(convertView != null && !(convertView instanceof TextView)) {
				imgV = (ImageView)convertView;
				imgV.setImageBitmap(null);
			} else {
				imgV = new ImageView(context);
				imgV.setLayoutParams(new AbsListView.LayoutParams(actualImageWidth, actualImageWidth));
				imgV.setAdjustViewBounds(false);
			}
			
			imgV.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
			// A row with no resolved path yet would fail here, but getCount only counts resolved
			// paths.
			if(PhotosHelper.isLocked(dr)) {
				configureLockedView(imgV, position);
			} else {
				imgV.setImageBitmap(ImageAccess.getInstance().getImageByCachePath(cachedBitmapPath.get(position)));
			}
			imgView = imgV;
		}
		return imgView;
	}		
	

	@Override
	public int getCount() {
		// The count follows resolved paths, not rows, so tiles appear only as the worker resolves
		// them.
		return cachedBitmapPath.size();
	}
	
	@Override
	public Object getItem(int i) {
		// An index outside the path list yields null instead of throwing.
		Object path = null;
		try {
			path = cachedBitmapPath.get(i);
		} catch(Exception e) {
			//Ignored; null is returned instead
		}
		return path;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * The width is read again because it changes with rotation.
	 */
	public void setOrientation(int newOrientation) {
		this.orientation = newOrientation;
		displayWidth = Utils.getDeviceWidth(AppContext.get());
	}

	
	/**
	 * The photo with its overlay is set as the background, and the lock icon is the centred
	 * foreground image.
	 */
	private void configureLockedView(ImageView view, int position) {
		BitmapDrawable realImage = new BitmapDrawable(ImageAccess.getInstance().getImageByCachePath(cachedBitmapPath.get(position)));
		ShapeDrawable overlayDrawable = new ShapeDrawable(new RectShape());
		overlayDrawable.getPaint().setColor(Color.BLACK);
		overlayDrawable.setAlpha(235);
		
		if(lockIcon == null) {
			lockIcon = (BitmapDrawable)context.getResources().getDrawable(R.drawable.lock_icon);
		}

		Drawable[] layers = new Drawable[2];
		layers[0] = realImage;
		layers[1] = overlayDrawable;

		LayerDrawable lDrawable = new LayerDrawable(layers);
		view.setBackgroundDrawable(lDrawable);
		view.setScaleType(ImageView.ScaleType.CENTER);
		view.setImageDrawable(lockIcon);
	}
	
	public void setItems(List<DataRow> photos) {	
		this.photos.clear();
		this.photos.addAll(photos);
		// Each call resolves its own copy of the rows into its own path list, so a thread still
		// running from an earlier call adds nothing to the list the grid shows now.
		cachedBitmapPath = Collections.synchronizedList(new ArrayList<String>());
		final List<DataRow> rows = new ArrayList<DataRow>(this.photos);
		final List<String> paths = cachedBitmapPath;
		final ImageAccess images = ImageAccess.getInstance();
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				int cnt = rows.size();
				DataRow dr;
				String img;
				for(int i = 0; i < cnt; i++) {
					dr = rows.get(i);
	    			img = images.getImagePath(dr.getValue("thumbnail"));

	    			// When the thumbnail is not cached, a derived full-size URL is tried instead.
	    			if(Utils.isEmpty(img)) {				
	    				img = useFullsize(dr.getValue("fullsize"));
	    			}

	    			paths.add(img);

	    			// A refresh is posted for rows 0, 10, 20 and so on, so the grid updates about
	    			// every ten paths.
	    			if(i%10 == 0) {
	    				handler.post(imagesReady);		    				
	    			}

	    			if(i == (cnt - 1)) handler.post(allImagesReady); 
				}

				// The callback is posted after the loop, even when there are no rows.
				if(callback != null) handler.post(callback);
			}
		}, StringHelper.build(TAG, "->", "setItems()")).start();

	}
	
	
	
	// Replaces path segments 4 and 5 of the full-size URL and looks up the cached image for the result
	private String useFullsize(String fullpath) {
		// For example, "a/b/c/d/e/f" becomes "a/b/c/d/100/c".
		String[] tokens = fullpath.split("/");
		
		// A value with fewer than 6 '/'-separated segments has no such form, so no path is found.
		if(tokens.length < 6) return null;
		tokens[4] = "100";
		tokens[5] = "c";
		StringBuffer newUrl = new StringBuffer();
		int ct = 0;
		
		for(String token : tokens) {
			if(ct++ > 0) newUrl.append("/");
			newUrl.append(token);
		}
		return ImageAccess.getInstance().getImagePath(newUrl.toString());
	}
}
