/*
 * Sets up a full-screen login web page and leaves the login steps to subclasses through four
 * abstract hooks. onCreate creates the WebView, enables JavaScript, turns off saved passwords,
 * installs the client from getWebClient and loads the address from getLoginUrl. It then adds the
 * view to the wrapper so it fills the layout.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.PreferenceManager;

public abstract class AbstractWebLogin extends AbstractFragmentActivity {
	public static final String ABSTRACT_WEB_LOGIN_TAG = AbstractWebLogin.class.getName();
	protected RelativeLayout progress;
	protected WebView webView;
	protected PreferenceManager prefMan;
	protected String loginResult;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_web_view);
		prefMan = new PreferenceManager(this.context);
		progress =  (RelativeLayout) findViewById(R.id.progress_component_large);
		webView = new WebView(context);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSavePassword(false);
		// The client is installed before loadUrl so that it already sees the first page load;
		// getWebClient and getLoginUrl run inside onCreate, so they must not rely on subclass
		// state set after super.onCreate returns.
		webView.setWebViewClient(getWebClient());
		webView.loadUrl(getLoginUrl());
		webView.requestFocus();
		
		//add the webview to the screen
		RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webviewWrapper.addView(webView, lp);
		
		//hookup the action bar
		configActionBar(getString(R.string.login_btn));
	}
	
	/**
	 * Declared only; nothing in this class calls login or handleLoginResult, so subclasses decide
	 * when they run.
	 */
	protected abstract void login();
	protected abstract void handleLoginResult();
	protected abstract String getLoginUrl();
	protected abstract WebViewClient getWebClient();
}
