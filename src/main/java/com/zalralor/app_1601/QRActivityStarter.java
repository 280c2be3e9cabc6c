/*
 * Resolves a scanned URL to the address the shared HTTP client ends up at after redirects, then
 * launches it as an "unlock" action, or shows a long dead-link toast when nothing comes back; the
 * constructor's network call is synchronous.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.widget.Toast;

import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

public class QRActivityStarter
{
	public static final String TAG = QRActivityStarter.class.getName();

	public QRActivityStarter(String url, Context context)
	{

		HttpClient client = HttpClient.getInstance(context);		

		// Get the actual URL which has been redirected
		String finalUrl = client.executeHttpMethod(url);		

		if (!Utils.isEmpty(finalUrl))
		{
			new LaunchActionHelper(context, finalUrl, "unlock");
		}
		else
			MoroToast.makeText(R.string.link_dead, Toast.LENGTH_LONG);

	}

}
