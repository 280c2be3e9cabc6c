package com.zalralor.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.Toast;

import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.Logger;

/**
 * Shows a Toast through the application context, from any thread: the toast is always made and
 * shown on the main thread.
 */
public class MoroToast
{
	public static final String TAG = MoroToast.class.getName();

	/**
	 * Runs toasts that are asked for off the main thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** The toast last shown under each key, so a new toast with the same key replaces it. */
	private static final SparseArray<Toast> keyedToasts = new SparseArray<Toast>();

	public static void makeText(int resId, int duration)
	{
		Context context = AppContext.get();
		if (context == null)
		{
			Logger.loge(TAG, "makeText() without an application context");
			return;
		}
		// A null key shows the toast without cancelling any earlier one.
		show(context.getString(resId), duration, null);
	}

	/**
	 * A toast shown under a key cancels the toast still showing under the same key, so repeated
	 * messages (for example "not available offline") do not queue up.
	 */
	public static void makeText(int resId, int duration, int key)
	{
		Context context = AppContext.get();
		if (context == null)
		{
			Logger.loge(TAG, "makeText() without an application context");
			return;
		}
		show(context.getString(resId), duration, key);
	}

	public static void makeText(String text, int duration)
	{
		show(text, duration, null);
	}

	private static void show(final String text, final int duration, final Integer key)
	{
		// Checked here as well, because makeText(String, int) comes straight to show() without the
		// check.
		final Context context = AppContext.get();
		if (context == null)
		{
			Logger.loge(TAG, "makeText() without an application context");
			return;
		}

		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{
				Toast toast = Toast.makeText(context, text, duration);
				if (key != null)
				{
					Toast previous = keyedToasts.get(key);
					if (previous != null)
					{
						previous.cancel();
					}
					keyedToasts.put(key, toast);
				}
				toast.show();
			}
		};

		// On the main thread the toast is shown at once instead of after whatever is already
		// queued.
		if (Looper.myLooper() == Looper.getMainLooper())
		{
			r.run();
		}
		else
		{
			handler.post(r);
		}
	}
}
