/*
 * Shows each item's "headshot" image inside a shared frame bitmap. makeView returns a
 * RelativeLayout at once, with the frame as background. It also registers a callback with
 * ImageAccess that scales the image to fit 250x300, sizes the layout 36x27 pixels larger than the
 * image, and adds the image centred. The frame is rescaled only for the first image that loads and
 * is then shared by every view. recycle drops bitmaps from views that are far off screen, or from
 * all views, and then empties the cache.
 */
package com.zalralor.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.ThemeManager;

public class RosterCoverFlowAdapter extends AbstractCoverFlowAdapter {
	
	public static final String TAG = RosterCoverFlowAdapter.class.getSimpleName();
	
	private BitmapDrawable frame;  //frame for roster imgs
	/**
	 * Set once the frame has been resized to the first loaded image; later images reuse that frame
	 * size.
	 */
	private boolean isFrameScaled;
	
	

	public RosterCoverFlowAdapter(Context c) {
		super(c);
		initDrawables();
	}
	
	
	@Override
	protected int getRecycleCount() {
		// getView calls recycle once more than 10 views are cached.
		return 10;
	}
	

	
	@Override
	protected RelativeLayout makeView(final int pos) {

		final RelativeLayout rl = new RelativeLayout(context);
		
		//default img 
		final ImageView imageView = new ImageView(context);
		imageView.setImageDrawable(ThemeManager.getDefaultImage());
		imageView.setLayoutParams(new CoverFlow.LayoutParams(CoverFlow.LayoutParams.WRAP_CONTENT, CoverFlow.LayoutParams.WRAP_CONTENT));

		
		final String url = items.get(pos).getValue("headshot");
		final ImageAccess images = ImageAccess.getInstance();
		
		// The Runnable reads the bitmap back with getImage. On a null result the ImageView is
		// never added, so the layout shows only the frame.
		images.put(url, context, true, new Runnable() {
			public void run() {
				
				//download and store in temp cache file
				Bitmap bm = images.getImage(url, context);
				
				if(bm != null) {
					
					//determine max size this should take up
					Point p = calculateSize(new Point(bm.getWidth(), bm.getHeight()), new Point(250, 300));
					
					Bitmap scaledBm = GraphicsHelper.getScaledBitmap(bm, p.x, p.y);
					// The unscaled bitmap is freed here; only scaledBm is used from this point on.
					bm.recycle();
					
					// scale frame once
					final int frameX = 36;
					final int frameY = 27;
					if (!isFrameScaled) {
						// Example: if the first image scales to 250x187, the frame becomes
						// 286x214, and every later view shares that drawable.
						frame = new BitmapDrawable(GraphicsHelper.getScaledBitmap(frame.getBitmap(), p.x+frameX, p.y+frameY));
						isFrameScaled = true;
					}
					
					rl.setLayoutParams(new CoverFlow.LayoutParams(p.x+frameX, p.y+frameY));
					rl.setBackgroundDrawable(frame);
					
					RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(p.x, p.y);
					lp.addRule(RelativeLayout.CENTER_IN_PARENT);
					imageView.setLayoutParams(lp);
					imageView.setImageBitmap(scaledBm);
					rl.addView(imageView);

				}
			}
		});

		
		// Until some image has loaded, the layout gets the 250x300 placeholder size; after that it
		// takes the scaled frame's size.
		Bitmap bm = frame.getBitmap();
		if (isFrameScaled) {
			rl.setLayoutParams(new CoverFlow.LayoutParams(bm.getWidth(), bm.getHeight()));
		} else {
			rl.setLayoutParams(new CoverFlow.LayoutParams(250 , 300));
		}
		rl.setBackgroundDrawable(frame);
		
		return rl;		
	}

	
	

	/**
	 * Recycle old Images - 
	 */
	public void recycle(boolean recycleAll) {
		
		for(int i=0, cnt=views.size(); i<cnt; i++) {
			
			//check location on screen
			RelativeLayout view = (RelativeLayout)views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
						
			// A left edge more than 250 px off screen counts as scrolled away. An x of -300 is
			// recycled, -100 is not. Only the child's bitmap reference is cleared.
			if(recycleAll || location[0] < -250) {
				View child = view.getChildAt(0);
				if(child instanceof ImageView) {
					((ImageView)view.getChildAt(0)).setImageBitmap(null);
				}
			}
		}
		
		// The cache is emptied in every case, so each position is rebuilt by makeView on its next
		// getView.
		views.clear();
	}


	private void initDrawables() {
		// The cast to BitmapDrawable gives access to the bitmap that makeView rescales.
		frame = (BitmapDrawable)context.getResources().getDrawable(R.drawable.roster_frame);
	}

}
