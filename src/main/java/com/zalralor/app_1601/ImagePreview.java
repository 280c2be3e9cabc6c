package com.zalralor.app_1601;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.ImageAccess;
import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;

/**
 * One image at full size, fitted to the screen, from the "thumbnail" extra (its callers put the
 * full-size address there); the action bar shows the "title" extra. The "id" and "count" extras
 * that callers also put are not shown.
 */
public class ImagePreview extends AbstractFragmentActivity {
	public static final String TAG = ImagePreview.class.getName();

	private ImageView image;
	private TextView message;
	private RelativeLayout progress;
	private String imageUrl;
	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_preview);

		image = (ImageView) findViewById(R.id.preview_image);
		message = (TextView) findViewById(R.id.preview_message);
		progress = (RelativeLayout) findViewById(R.id.progress_component_large);

		// Without extras imageUrl stays null and getImage shows the error message.
		if (extras != null)
			imageUrl = extras.getString(IntentExtras.get("thumbnail"));

		configActionBar();
		getImage();
	}

	/**
	 * Loads the image through the image cache off the UI thread.
	 */
	private void getImage() {
		if (Utils.isEmpty(imageUrl)) {
			// Posted rather than run, so the message is shown once onCreate has returned.
			handler.post(error);
			return;
		}

		progress.setVisibility(View.VISIBLE);
		// Copied to a final local for the worker thread.
		final String url = imageUrl;
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				Bitmap loaded = ImageAccess.getInstance().getImage(url, context);
				if (loaded == null) {
					handler.post(error);
				} else {
					// Set before imageReady is posted, which reads it on the UI thread.
					bitmap = loaded;
					handler.post(imageReady);
				}
			}
		}, StringHelper.build(TAG, "->", "getImage() for url: ", url)).start();
	}

	private Runnable imageReady = new Runnable() {
		public void run() {
			// A load that completes while the screen is closing does not draw.
			if (isFinishing())
				return;
			image.setImageBitmap(bitmap);
			progress.setVisibility(View.GONE);
		}
	};

	private Runnable error = new Runnable() {
		public void run() {
			progress.setVisibility(View.GONE);
			ViewBuilder.infoText(message, getString(R.string.no_preview_available));
			message.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A pending imageReady is removed so it cannot draw the bitmap recycled below.
		handler.removeCallbacks(imageReady);
		// The view lets go of the bitmap before it is recycled.
		image.setImageDrawable(null);
		// ImageAccess decodes a new bitmap per call, so no other view draws this one.
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}
}
