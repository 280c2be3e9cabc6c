/*
 * Signs the user in to Foursquare inside the web view set up by AbstractWebLogin. The web client
 * checks each page start. When the URL carries "access_token=", it saves the text after it as the
 * token, sets a logged-in flag and clears the web cookies. login then calls the verify URL with
 * that token on a background thread and posts the response back through the handler. A non-empty
 * response hides the progress bar, shows a toast and finishes with result code 106.
 */
package com.zalralor.app_1601;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

public class FoursquareLogin extends AbstractWebLogin {
	public final static String TAG = FoursquareLogin.class.getName();

	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);	
	}


	@Override
	protected String getLoginUrl() {
		return confMan.getFoursquareLoginUrl();
	}

	
	protected void login() {
		ThreadFactory.newThread(new Runnable(){
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(context);
				String url = confMan.getFoursquareVerifyUrl(prefMan.getStringPreference("token"));
				// loginResult is written on the worker thread and read by handleLoginResult only
				// after the post below, on the handler's thread.
				loginResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(new Runnable() {
					public void run() {					
						handleLoginResult();
					}
				});	
			}
		}, StringHelper.build(TAG, "->", "loginFacebook()")).start();
	}
	
	
	protected void handleLoginResult() {
		// An empty or null response leaves the activity open and the progress bar as it was.
		if(!Utils.isEmpty(loginResult)) {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
			setResult(106, getIntent());
			finish();
		}
	}

	@Override
	protected WebViewClient getWebClient() {
		return new WebViewClientImpl();
	}
	
	
	private final class WebViewClientImpl extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets the web view load every URL itself, so onPageStarted sees each
			// navigation.
			return false;
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			if (url.contains("redirect_uri=https://www.app-vendor.example") && url.contains("www.app-vendor.example")){
				view.loadUrl(url.replace("www.app-vendor.example", "app-vendor.example"));
			} else {
				if (url.contains("/services/foursquareconnect")) {
					progress.setVisibility(View.VISIBLE);
				}
				if (didLogin(url)) {
					try {
						CookieManager.getInstance().removeAllCookie();
						CookieManager.getInstance().removeSessionCookie();
					} catch (Exception e) {
						Logger.logd(TAG, "Unable to remove FOURSQUARE webView cookies");
					}
					// didLogin sets this flag just before returning true, so a detected token
					// leads straight to verification.
					if (prefMan.getBooleanPreference("isLoggedInFoursquare")){
						login();
					}
				}
				super.onPageStarted(view, url, favicon);
			}
		}
		
		public boolean didLogin(String url) {
			boolean loggedIn = false;
			String fragment	= "access_token=";
			int start = url.indexOf(fragment);
			if (start > -1){
				int length = fragment.length();
				// Everything after "access_token=" up to the end of the URL is kept as the token.
				// For example, "...#access_token=abc" stores "abc".
				String token = url.substring(start+ length, url.length());				
				prefMan.setBooleanPreference("isLoggedInFoursquare", true);
				prefMan.setStringPreference("token", token);
				loggedIn = true;
			}
			return loggedIn;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
		
	}
}
