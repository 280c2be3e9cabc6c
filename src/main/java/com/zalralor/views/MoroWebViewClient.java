package com.zalralor.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalralor.helpers.Logger;

/**
 * Without an activity (web content shown inside a screen) a followed link opens outside the app,
 * in the browser or whichever app handles it. With an activity (a screen that is a browser)
 * http(s) pages load in the web view itself, with the activity's progress indicator on while a
 * page loads; other schemes (mailto:, tel:, market:) still go to their apps.
 */
public class MoroWebViewClient extends WebViewClient
{
	public static final String TAG = MoroWebViewClient.class.getName();

	private Activity activity;

	public MoroWebViewClient()
	{
	}

	public MoroWebViewClient(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url)
	{
		// Returning false for a null URL leaves it to the web view.
		if (url == null)
		{
			return false;
		}

		String lower = url.toLowerCase();
		boolean isWebPage = lower.startsWith("http://") || lower.startsWith("https://");
		if (activity != null && isWebPage)
		{
			// False lets the web view load the page itself.
			return false;
		}

		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		if (activity == null)
		{
			// The view's context need not be an activity, and starting an activity from any other
			// context requires a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		// Every URL that reaches this point returns true, so the web view never loads it itself,
		// whether or not an app could take it.
		try
		{
			(activity != null ? activity : view.getContext()).startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			// A scheme no installed app handles is only logged.
			Logger.loge(TAG, "No activity for " + url);
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon)
	{
		super.onPageStarted(view, url, favicon);
		if (activity != null)
		{
			// Turned off again in onPageFinished.
			activity.setProgressBarIndeterminateVisibility(true);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url)
	{
		super.onPageFinished(view, url);
		if (activity != null)
		{
			activity.setProgressBarIndeterminateVisibility(false);
		}
	}
}
