package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.cache.ImageAccess;
import com.zalralor.events.IImageListener;
import com.zalralor.events.ImageEvent;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;

/**
 * An image loaded from a URL through ImageAccess on a worker thread, optionally framed, with
 * rounded corners and an overlay image (the "child image", such as a gloss or a play icon) drawn
 * over it. All sizes are in pixels.
 *
 * init / initFillHorizontal build the content; callers that reuse the view call removeAllViews()
 * and then init again. setImageUrl builds a default content (filling this view) if init was not
 * called.
 */
public class ThreadedImageView extends RelativeLayout
{
	public static final String TAG = ThreadedImageView.class.getName();

	/**
	 * The namespace needed to read android: attributes from the AttributeSet.
	 */
	private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

	private Context context;
	/**
	 * Loads finish on a worker thread; their results come through this handler to the main thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private ImageView imageView;
	private ImageView childImageView;
	private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

	private Integer frameWidth;
	private Integer frameColor;
	private Integer imageWidth;
	private Integer imageHeight;

	/** Corner radii clockwise from the top left; null draws square corners. */
	private float[] cornerRadii;
	private Path clipPath = new Path();
	private RectF clipRect = new RectF();

	private Bitmap childBitmap;
	private int childResId = -1;
	private Integer childWidth;
	private Integer childHeight;

	/**
	 * The URL the view wants now. A finished load is shown only if it was started for this URL.
	 */
	private volatile String imageUrl;
	private Bitmap imageBitmap;
	private IImageListener imageListener;

	public ThreadedImageView(Context context)
	{
		super(context);
		this.context = context;
	}

	public ThreadedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		readScaleType(attrs);
	}

	public ThreadedImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		readScaleType(attrs);
	}

	/** A layout's android:scaleType (an ImageView attribute) applies to the image. */
	private void readScaleType(AttributeSet attrs)
	{
		// The attribute value is used as the index of a ScaleType constant. A missing attribute
		// (-1) or an index out of range leaves FIT_CENTER.
		int index = attrs.getAttributeIntValue(ANDROID_NS, "scaleType", -1);
		if (index >= 0 && index < ImageView.ScaleType.values().length)
		{
			scaleType = ImageView.ScaleType.values()[index];
		}
	}

	/**
	 * @param frame width of a frame around the image, or null for none
	 * @param frameColor colour of that frame (for example -1, white), or null for a transparent one
	 * @param width width of the image, or null to fill this view's width
	 * @param height height of the image, or null to fill this view's height
	 */
	public void init(Integer frame, Integer frameColor, Integer width, Integer height)
	{
		this.frameWidth = frame;
		this.frameColor = frameColor;
		this.imageWidth = width;
		this.imageHeight = height;
		build();
	}

	/**
	 * The image fills the width of this view at the given height.
	 */
	public void initFillHorizontal(Integer frame, Integer frameColor, Integer height)
	{
		init(frame, frameColor, null, height);
	}

	private void build()
	{
		removeAllViews();

		int frame = frameWidth == null ? 0 : frameWidth;
		// The frame is added on both sides: width 100 with frame 2 gives a 104 px view, with the
		// image in the 100 px inside the padding.
		int w = imageWidth == null ? LayoutParams.MATCH_PARENT : imageWidth + 2 * frame;
		int h = imageHeight == null ? LayoutParams.MATCH_PARENT : imageHeight + 2 * frame;

		imageView = new ImageView(context);
		imageView.setScaleType(scaleType);
		// The frame is this padding, with frameColor as the background that shows through it.
		imageView.setPadding(frame, frame, frame, frame);
		if (frameColor != null)
		{
			imageView.setBackgroundColor(frameColor);
		}
		// A rebuild keeps the image that has already loaded.
		if (imageBitmap != null)
		{
			imageView.setImageBitmap(imageBitmap);
		}
		LayoutParams lp = new LayoutParams(w, h);
		lp.addRule(CENTER_IN_PARENT);
		addView(imageView, lp);

		childImageView = null;
		// The overlay is rebuilt only if one was set; childResId stays at -1 when there is none.
		if (childBitmap != null || childResId > 0)
		{
			addChildImageView();
		}
	}

	private void ensureBuilt()
	{
		// Also rebuilds after a caller's removeAllViews() has detached the image.
		if (imageView == null || imageView.getParent() != this)
		{
			build();
		}
	}

	private void addChildImageView()
	{
		childImageView = new ImageView(context);
		childImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		if (childBitmap != null)
		{
			childImageView.setImageBitmap(childBitmap);
		}
		else
		{
			childImageView.setImageResource(childResId);
		}

		int w;
		int h;
		// Both sizes are needed; one alone is ignored.
		if (childWidth != null && childHeight != null)
		{
			w = childWidth;
			h = childHeight;
		}
		else
		{
			// Without a size of its own the overlay covers the image.
			int frame = frameWidth == null ? 0 : frameWidth;
			w = imageWidth == null ? LayoutParams.MATCH_PARENT : imageWidth + 2 * frame;
			h = imageHeight == null ? LayoutParams.MATCH_PARENT : imageHeight + 2 * frame;
		}
		LayoutParams lp = new LayoutParams(w, h);
		lp.addRule(CENTER_IN_PARENT);
		// Added after the image, so it draws on top.
		addView(childImageView, lp);
	}

	public void setScaleType(ImageView.ScaleType scaleType)
	{
		this.scaleType = scaleType;
		if (imageView != null)
		{
			imageView.setScaleType(scaleType);
		}
	}

	public void setRoundedCorner(float radius)
	{
		// The same radius on all four corners.
		setRoundedCornerRadii(new float[] {radius, radius, radius, radius});
	}

	public void setRoundedCorner(int radius)
	{
		setRoundedCorner((float) radius);
	}

	/**
	 * @param radii four radii, clockwise from the top left corner
	 */
	public void setRoundedCornerRadii(float[] radii)
	{
		cornerRadii = radii;
		// The clip is built in drawChild(), so a redraw applies the new radii.
		invalidate();
	}

	/** Sets the overlay from a drawable resource. */
	public void setChildImage(int resId)
	{
		childResId = resId;
		// A resource and a bitmap exclude each other; the last one set wins.
		childBitmap = null;
		updateChildImage();
	}

	/** Sets the overlay from a bitmap, which this view does not recycle. */
	public void setChildImage(Bitmap bitmap)
	{
		childBitmap = bitmap;
		childResId = -1;
		updateChildImage();
	}

	/** The overlay's size; without it the overlay covers the image. */
	public void setChildImageSize(int width, int height)
	{
		childWidth = width;
		childHeight = height;
		// With no overlay yet, the size is only stored and applies when one is set.
		if (childImageView != null)
		{
			removeView(childImageView);
			addChildImageView();
		}
	}

	private void updateChildImage()
	{
		// Builds first; if that build already added the overlay, it is removed below, so it is
		// never there twice.
		ensureBuilt();
		if (childImageView != null)
		{
			removeView(childImageView);
		}
		addChildImageView();
	}

	public void setImageListener(IImageListener listener)
	{
		this.imageListener = listener;
	}

	/**
	 * Loads the image on a worker thread and shows it on the UI thread. A view given another URL
	 * before the load ends (a reused list row) ignores the late result.
	 */
	public void setImageUrl(String url)
	{
		ensureBuilt();

		// Nothing is done when this URL is already shown. If the same URL is still loading, the
		// load is started again.
		if (url != null && url.equals(imageUrl) && imageBitmap != null)
		{
			return;
		}

		imageUrl = url;
		imageBitmap = null;
		// Clears the old picture, so a reused row does not show the previous image while the new
		// one loads.
		imageView.setImageDrawable(null);

		// A null or empty URL leaves the view blank.
		if (Utils.isEmpty(url))
		{
			return;
		}

		// Captured so the result can be matched against the URL that was asked for.
		final String requested = url;
		ThreadFactory.newThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Runs on the worker thread; only the result is posted to the main thread.
				final Bitmap bitmap = ImageAccess.getInstance().getImage(requested, context);
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						imageReady(requested, bitmap);
					}
				});
			}
		}, StringHelper.build(TAG, "->", "setImageUrl() for url: ", url)).start();
	}

	private void imageReady(String url, Bitmap bitmap)
	{
		// A failed load leaves the view empty. A result for an older URL, or one arriving after
		// recycle(), is dropped.
		if (bitmap == null || !url.equals(imageUrl))
		{
			return;
		}

		imageBitmap = bitmap;
		// The caller may have removed the views while the load ran.
		ensureBuilt();
		imageView.setImageBitmap(bitmap);

		if (imageListener != null)
		{
			// Listeners are told only when an image has actually been shown.
			imageListener.handleEvent(new ImageEvent(this));
		}
	}

	public void recycle()
	{
		recycle(false);
	}

	/**
	 * Lets go of the image. A hard recycle also frees the bitmap's pixels: ImageAccess decodes a
	 * new bitmap per call, so no other view draws it.
	 */
	public void recycle(boolean useHardBitmapRecycle)
	{
		// With the URL cleared, a load still running is dropped when it finishes.
		imageUrl = null;
		if (imageView != null)
		{
			// The drawable is cleared before any recycle, so the ImageView never draws a recycled
			// bitmap.
			imageView.setImageDrawable(null);
		}
		if (imageBitmap != null)
		{
			if (useHardBitmapRecycle)
			{
				imageBitmap.recycle();
			}
			imageBitmap = null;
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime)
	{
		// Only the main image is clipped, frame included, and only when there are at least four
		// radii; the overlay draws unclipped.
		if (child != imageView || cornerRadii == null || cornerRadii.length < 4)
		{
			return super.drawChild(canvas, child, drawingTime);
		}

		clipRect.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
		clipPath.reset();
		// Path takes an x and a y radius per corner, eight values in all; each radius is used for
		// both, so {8, 8, 0, 0} rounds only the top corners.
		float[] radii = new float[] {
				cornerRadii[0], cornerRadii[0],
				cornerRadii[1], cornerRadii[1],
				cornerRadii[2], cornerRadii[2],
				cornerRadii[3], cornerRadii[3]};
		clipPath.addRoundRect(clipRect, radii, Path.Direction.CW);

		// Saved and restored, so the clip does not reach the overlay drawn after the image.
		int save = canvas.save();
		canvas.clipPath(clipPath);
		boolean ret = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(save);
		return ret;
	}
}
