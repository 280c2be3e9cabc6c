/*
 * Shows event details. The body from the intent extras is formatted into HTML in a WebView, which
 * is added as the footer below a TourInfoListAdapter list. Latitude, longitude, map caption and
 * link from the extras are exposed through getters. Check-in results are passed to the adapter's
 * checkin. The WebView is created in code and destroyed in onDestroy.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.RequestCodes;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.MoroWebViewClient;

public class TourInfo extends AbstractListActivity {
	public static final String TAG = TourInfo.class.getName();

	private String lat, lon, mapCaption, body, link;
	private TourInfoListAdapter listAdapter;

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_simple);
		
		body = extras.getString(IntentExtras.get("body"));
		lon = extras.getString(IntentExtras.get("lon"));
		lat = extras.getString(IntentExtras.get("lat"));
		link = extras.getString(IntentExtras.get("link"));
		mapCaption = extras.getString(IntentExtras.get("caption"));
		
		webView = new WebView(context);
		webView.setWebViewClient(new MoroWebViewClient());
		if (!Utils.isEmpty(body)) {
			if (hasBackgroundImage()) {
				// Over a background image, the odd-row list colour is used with its alpha changed
				// to 170 so the image shows through.
				webView.setBackgroundColor(GraphicsHelper.changeAlpha(confMan.getListColorOdd(),170));
			} else {
				webView.setBackgroundColor(confMan.getListColorOdd());
			}
			String formattedContent = WebHelper.constructWebDetail(context, body, confMan);
			// If formatting yields an empty result, the WebView stays visible but loads nothing.
			if (!Utils.isEmpty(formattedContent)) {
				WebHelper.loadWebPage(webView, formattedContent);
			}
		} else {
			webView.setVisibility(View.GONE);
		}

		listAdapter = new TourInfoListAdapter(context, this);
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listViewWithFooter(getListView(), listAdapter, webView, true);
	}

	@Override
	public boolean hasBackgroundImage() {
		// The parent must be a TourPreview, or this cast throws.
		TourPreview tp = (TourPreview) getParent();
		return tp.hasBackgroundImage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The WebView is destroyed after the superclass teardown, and the field is cleared after
		// that.
		webView.destroy();
		webView = null;
	}
	
	public String getLatitude() {
		return lat;
	}
	public String getLongitude() {
		return lon;
	}

	public String getMapCaption() {
		// Spaces and newlines both become '+', so "Main St\nHall" gives "Main+St+Hall". A null
		// caption gives an empty string.
		return mapCaption == null ? "" : mapCaption.replace(" ", "+").replace("\n", "+");
	}
	
	public String getLink() {
		return link == null ? "" : link;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		
			// check-in result
			case RequestCodes.CHECKIN:
				// Only check-in results that carry an accountType extra reach the adapter. Other
				// request codes fall through the switch untouched.
				if (data != null && data.hasExtra(IntentExtras.get("accountType"))) {
					String type = data.getStringExtra(IntentExtras.get("accountType"));
					listAdapter.checkin(type);
				}
				break;
		}
	}

}
