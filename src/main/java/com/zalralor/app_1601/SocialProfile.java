/*
 * Shows a social profile page full-screen in a WebView with JavaScript on, using the userId,
 * username and type intent extras. A non-empty userId wins and builds the URL from userId and
 * type. Otherwise a non-null username loads the Twitter-by-username URL, and with neither, nothing
 * loads.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroWebViewClient;

public class SocialProfile extends AbstractFragmentActivity {
	public static final String TAG = SocialProfile.class.getName();
	
	private WebView browser;
	private String userId;
	private String userName;
	private String type;
	
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_view);
		
		userId = extras.getString(IntentExtras.get("userId"));
		userName = extras.getString(IntentExtras.get("username"));
		type = extras.getString(IntentExtras.get("type"));
		
		configActionBar();
		
		// Created in code rather than inflated, so it shows nothing until it is added to the
		// wrapper below.
		browser = new WebView( context );
		
		// ---sets the web client and enables JavaScript---
		browser.setWebViewClient( new MoroWebViewClient(this) );
		browser.getSettings().setJavaScriptEnabled(true);
		
    	// ---adds the view to the main layout---
		RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
		webviewWrapper.addView( browser, 
    		new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.FILL_PARENT,
    				RelativeLayout.LayoutParams.FILL_PARENT));

		// ---checks the source type---
		if ( !Utils.isEmpty(userId) ) {
			String url = confMan.getSocialAccountUrl(userId, type);
			
			browser.loadUrl( url );
		} else if (userName != null) {
			browser.loadUrl( confMan.getTwitterAccountUrlByUsername(userName) );
		}
	}
	
	protected void onDestroy() {
		super.onDestroy();
		browser.destroy();
		browser = null;
	}
}
