package com.zalralor.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;

/**
 * An image loaded from a URL through ImageAccess on a worker thread and shown with a fading mirror
 * image of its lower half below it, separated by a gap (in pixels).
 */
public class ThreadedImageViewReflection extends ImageView
{
	public static final String TAG = ThreadedImageViewReflection.class.getName();

	private Context context;
	/**
	 * Results are posted to the main thread, because the view and its bitmap may only be touched
	 * there.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private int gap = 0;
	/**
	 * The last requested address; a finished load is shown only while it still equals this.
	 */
	private volatile String imageUrl;
	private Bitmap imageBitmap;

	public ThreadedImageViewReflection(Context context)
	{
		super(context);
		this.context = context;
	}

	public ThreadedImageViewReflection(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	public ThreadedImageViewReflection(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
	}

	/** The space between the image and its reflection, for images set after this call. */
	public void setGap(int gap)
	{
		this.gap = gap;
	}

	public void setImageUrl(String url)
	{
		// The drawable is cleared before the old bitmap is recycled, so the view never draws
		// recycled pixels.
		imageUrl = url;
		setImageDrawable(null);
		freeBitmap();

		if (Utils.isEmpty(url))
		{
			return;
		}

		// Captured now, so a later setImageUrl or setGap does not change this load.
		final String requested = url;
		final int reflectionGap = gap;
		ThreadFactory.newThread(new Runnable()
		{
			@Override
			public void run()
			{
				Bitmap original = ImageAccess.getInstance().getImage(requested, context);
				Bitmap reflected = null;
				if (original != null)
				{
					reflected = makeReflection(original, reflectionGap);
					// makeReflection returns the original itself when it runs out of memory;
					// recycling it then would free the result.
					if (reflected != original)
					{
						original.recycle();
					}
				}
				final Bitmap result = reflected;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						// A load for an address that was replaced or recycled meanwhile is
						// dropped, and its bitmap is freed.
						if (result != null && requested.equals(imageUrl))
						{
							imageBitmap = result;
							setImageBitmap(result);
						}
						else if (result != null)
						{
							result.recycle();
						}
					}
				});
			}
		}, StringHelper.build(TAG, "->", "setImageUrl() for url: ", url)).start();
	}

	/**
	 * The image, then the gap, then the lower half of the image flipped upside down and fading out
	 * from about half opacity.
	 */
	private static Bitmap makeReflection(Bitmap original, int gap)
	{
		try
		{
			int width = original.getWidth();
			int height = original.getHeight();
			// For example, a height of 101 gives 50 rows of reflection, taken from rows 51 to 100.
			int reflectionHeight = height / 2;

			Matrix flip = new Matrix();
			flip.preScale(1, -1);
			Bitmap reflection = Bitmap.createBitmap(original, 0, height - reflectionHeight, width, reflectionHeight, flip, false);

			// For example, 200x100 with gap 4 gives 200x154; the gap rows stay transparent.
			Bitmap result = Bitmap.createBitmap(width, height + gap + reflectionHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(result);
			canvas.drawBitmap(original, 0, 0, null);
			canvas.drawBitmap(reflection, 0, height + gap, null);
			reflection.recycle();

			Paint fade = new Paint();
			// The alpha falls from 0x70 (112 of 255) to 0 over the reflection; DST_IN keeps the
			// pixels drawn below, scaled by that alpha.
			fade.setShader(new LinearGradient(0, height + gap, 0, result.getHeight(), 0x70ffffff, 0x00ffffff,
					Shader.TileMode.CLAMP));
			fade.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
			canvas.drawRect(0, height + gap, width, result.getHeight(), fade);
			return result;
		}
		catch (OutOfMemoryError e)
		{
			Logger.loge(TAG, "- OutOfMemory - " + e.getMessage());
			// The caller must not recycle the original when it comes back as the result.
			return original;
		}
	}

	/** Lets go of the image and frees its pixels. */
	public void recycle()
	{
		imageUrl = null;
		setImageDrawable(null);
		freeBitmap();
	}

	private void freeBitmap()
	{
		if (imageBitmap != null)
		{
			imageBitmap.recycle();
			imageBitmap = null;
		}
	}
}
