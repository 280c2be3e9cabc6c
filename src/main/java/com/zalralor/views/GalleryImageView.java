/*
 * Shows one remote image with a progress indicator and a caption inflated from a layout.
 * setImageUrl records the URL and starts a background thread that fetches the bitmap through
 * ImageAccess. The thread posts the result to the handler, where imageReady shows it and hides the
 * progress view. imageUrl is shared state: a posted result is kept only while imageUrl still holds
 * the URL its load began with, and recycle clears imageUrl along with the bitmap.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;

public class GalleryImageView extends RelativeLayout 
{
	public static final String TAG = GalleryImageView.class.getName(); 
	
	private Context context;
	private ImageView imageView;
	private ImageView.ScaleType scaleType;
	private RelativeLayout progress;
	private TextView caption;
	private String imageUrl;
	private Bitmap imageBitmap;
	/**
	 * Created with the constructing thread's looper, so results posted here run on the UI thread
	 * when the view is built there.
	 */
	private Handler handler = new Handler();
	
	public GalleryImageView (Context context) 
	{
		super(context);
		this.context = context;
		init();
	}
	
	public GalleryImageView(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		init();
	}
	
	public GalleryImageView(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	/**
	 * The scale type is stored before init, so it reaches the inner image view. The other
	 * constructors default to FIT_CENTER.
	 */
	public GalleryImageView(Context context, ImageView.ScaleType scaleType) 
	{
		super(context);
		this.context = context;
		this.scaleType = scaleType;
		init();
	}
	
	private void init()
	{
		LayoutInflater.from(context).inflate(R.layout.gallery_image_view_container, this);
		imageView = (ImageView) findViewById(R.id.imageView);
		if (scaleType != null)
		{
			imageView.setScaleType(scaleType);
		}
		else
		{
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);
		caption = (TextView) findViewById(R.id.image_caption);
	}
	
	public void setImageUrl(String url)
	{		
		imageUrl = url;
		setImage();
	}
	
	public void recycle(boolean useHardBitmapRecycle)
	{
		if (imageBitmap != null)
		{
			// With useHardBitmapRecycle the bitmap's memory is freed at once and it can no longer
			// be drawn. Otherwise the reference is only dropped.
			if (useHardBitmapRecycle)
			{
				imageBitmap.recycle();
			}
			
			imageBitmap = null;
		}
		// A load still running when this view is recycled is not shown.
		imageUrl = null;
		
		if (imageView != null)
		{
			imageView.setImageBitmap(null);
		}
	}
	
	public void setScaleType (ImageView.ScaleType val)
	{
		// Only init reads this field, and the constructors run init, so a value set here does not
		// reach the image view.
		scaleType = val;
	}
	
	public void setCaption(String val)
	{
		// A null caption clears the text.
		if (val != null)
		{
			caption.setText(val);
		}
		else
		{
			caption.setText("");
		}
	}
	
	public TextView getCaptionTextView()
	{
		return caption;
	}
	
	public Bitmap getBitmap()
	{
		return imageBitmap;
	}
	
	public void setProgressVisibility(int visibility)
	{
		progress.setVisibility(visibility);
	}

	private void setImage()
	{
		// Calling setImageUrl again, or recycle, before a load ends makes its bitmap stale: it is
		// kept only while imageUrl is still the one this load started with.
		final String url = imageUrl;
		// getBitmap returns null until the new load completes.
		imageBitmap = null;
		ThreadFactory.newThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				final Bitmap bitmap = ImageAccess.getInstance().getImage(url, context);
				handler.post(new Runnable()
				{
					public void run() 
					{
						// The URLs are compared by identity, not equals, so passing even an equal
						// string again makes this result stale.
						if (url == imageUrl)
						{
							imageBitmap = bitmap;
							imageReady.run();
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->", "setImage()")).start();
	}
	
	private Runnable imageReady = new Runnable()
	{
		public void run() 
		{
			// If no bitmap was fetched, the image view keeps what it already shows, but the
			// progress view is still hidden.
			if (imageBitmap != null)
			{
				imageView.setImageBitmap(imageBitmap);
			}
			
			progress.setVisibility(View.GONE);
		}
	};
}
