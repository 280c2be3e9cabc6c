/*
 * Builds a plain ImageView for each item, taking the image url from the item under the key given
 * at construction. makeView shows the theme's default image, then fills the view at once if
 * ImageAccess already holds the url, or from a callback otherwise. populateView scales the image
 * to fit 250x300, optionally adds a reflection, and resizes the view to match. recycle releases
 * views that have scrolled far off screen (or all of them) and then empties the cache.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.widget.ImageView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;
import com.zalralor.views.ThreadedImageViewReflection;

public class SimpleCoverFlowAdapter extends AbstractCoverFlowAdapter {
		
	public static final String TAG = SimpleCoverFlowAdapter.class.getName();
	
	
	/**
	 * getView reads this limit through getRecycleCount; setRecycleCnt changes it.
	 */
	private int recycleCnt = 12;
	
	private String imageKey;  //data key in item with image url
	private float reflectionPercent = .33f;
	
	public SimpleCoverFlowAdapter(Context c, String key) {
		super(c);
		imageKey = key;
	}

	

	@Override
	protected View makeView(final int pos) {
		
		Logger.logd(TAG, StringHelper.build("makeView() with index: ", String.valueOf(pos)));
		
		//default image
		final ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(ThemeManager.getDefaultImage());
		imageView.setLayoutParams(new CoverFlow.LayoutParams(CoverFlow.LayoutParams.WRAP_CONTENT, CoverFlow.LayoutParams.WRAP_CONTENT));

		DataRow row = items.get(pos);
		final String url = row.getValue(imageKey);
		// An empty url keeps the default image and starts no load.
		if(!Utils.isEmpty(url)) {		
			ImageAccess images = ImageAccess.getInstance();

			// don't need to wait for a download if the image is already cached
			if (images.exists(url)) {
				populateView(imageView, url);
				
			} else {
				images.put(url, context, true, new Runnable() {
					public void run() {
						populateView(imageView, url);
					}
				});
			}
		}
		
		return imageView;
	}



	private void populateView(final ImageView imageView, final String url) {
		Bitmap bm = ImageAccess.getInstance().getImage(url, context);
		if(bm != null) {
			
			//determine max size this should take up as it will be reflected
			Point p = calculateSize(new Point(bm.getWidth(), bm.getHeight()), new Point(250, 300));
			Logger.logd(TAG, StringHelper.build("Orig Size: ", String.valueOf(bm.getWidth()), "-", String.valueOf(bm.getHeight()), "   Scaled To: ", String.valueOf(p.x), "-", String.valueOf(p.y)));
			
			Bitmap scaledBm = GraphicsHelper.getScaledBitmap(bm, p.x, p.y);
			// The unscaled bitmap is freed once the scaled copy exists.
			bm.recycle();
			
			//do reflection
			if(withReflection) {
				scaledBm = GraphicsHelper.makeReflectedImageView(scaledBm, 4, reflectionPercent);
				// The height grows by half, whatever reflectionPercent is. Example: 250x187
				// becomes 250x280, since 187/2 is 93 in integer division.
				p.y += (p.y / 2);
			}
			
			imageView.setLayoutParams(new CoverFlow.LayoutParams(p.x, p.y));
			imageView.setImageBitmap(scaledBm);
		}
	}

	
	

	/**
	 * Recycle old Images - 
	 */
	public void recycle(boolean recycleAll) {
		
		for(int i=0, cnt=views.size(); i<cnt; i++) {
			
			//check location on screen
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			
			//not visible so cleanup
			if(recycleAll || location[0] < -250) {
				// Other view types are left untouched; the cache is cleared either way.
				if(view instanceof ThreadedImageView) {
					((ThreadedImageView)view).recycle(true);
				} else if(view instanceof ThreadedImageViewReflection) {
					
					((ThreadedImageViewReflection)view).recycle();
				}
			}
		}
		
		views.clear();
	}



	@Override
	protected int getRecycleCount() {
		return recycleCnt;
	}
	
	
	/**
	 * Only views populated after this call use the new percentage.
	 */
	public void setReflectionPercent(float p) {
		reflectionPercent = p;
	}

	
	public void setRecycleCnt(int x) {
		recycleCnt = x;
	}
	
}
