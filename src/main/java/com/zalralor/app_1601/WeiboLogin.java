/*
 * Runs the Weibo sign-in inside a WebView and then confirms it against the server. The web client
 * checks each URL the WebView is about to load. When that URL carries an access_token, didLogin
 * saves the token and its expiry in preferences, the WebView cookies are cleared, and login()
 * starts. login() reads the saved token back, calls the verify URL on a background thread and
 * posts handleLoginResult to the UI handler. The token must be stored before login() builds its
 * URL, because the token reaches login() only through the "weibo_token" preference.
 */
package com.zalralor.app_1601;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.Date;

public class WeiboLogin extends AbstractWebLogin {

	public static final String TAG = WeiboLogin.class.getName();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected String getLoginUrl() {
		return confMan.getWeiboLoginUrl();
	}

	@Override
	protected void login() {
		// The HTTP call runs on a separate thread. loginResult is written there, and only the
		// posted handleLoginResult touches views, on the handler's thread.
		final Runnable loginWeibo = new Runnable() {
			public void run() {
				HttpClient httpClient = HttpClient.getInstance(context);
				String url = confMan.getWeiboVerifyUrl(prefMan.getStringPreference("weibo_token"));
				loginResult = httpClient.makeHttpGetRequestGetString(url);
				handler.post(new Runnable() {
					public void run() {
						handleLoginResult();
					}
				});
			}
		};

		ThreadFactory.newThread(loginWeibo, StringHelper.build(TAG, "->", "loginWeibo()")).start();
	}

	@Override
	protected void handleLoginResult() {
		// An empty verify response does nothing here, so the activity stays open with the progress
		// indicator as it was.
		if (!Utils.isEmpty(loginResult)) {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
			// Hands result code 111 and the starting intent back to the activity that launched
			// this one, then closes.
			setResult(111, getIntent());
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
			// Returning true tells the WebView the URL was handled, so a redirect that carries the
			// token is never rendered.
			boolean isToLogin = false;
			if (didLogin(url)) {
				try{
					// Cookies are cleared before login() starts. A failure here is only logged,
					// and the login still goes ahead.
					CookieManager.getInstance().removeAllCookie();
					CookieManager.getInstance().removeSessionCookie();
				}catch(Exception e){
					Logger.logd(TAG, "Unable to remove WEIBO webView cookies");
				}					
				login();
				isToLogin = true;
			}
			
			return isToLogin;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,  String description, String failingUrl) {
			Logger.logd(TAG, description);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any SSL error cancels the load instead of proceeding.
			handler.cancel();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Progress shows only for pages whose URL contains the weibo_login_url string.
			// onPageFinished hides it for every page.
			if (url.contains(getString(R.string.weibo_login_url))) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		public boolean didLogin(String url) {
			try {
				// The token is passed in the URL fragment; read it as a query string
				url = url.replace("#", "?");
				// For example, "callback#access_token=abc&expires_in=3600" becomes
				// "callback?access_token=abc&expires_in=3600", so getQueryParameter can read both
				// values.
				Uri uri = Uri.parse(url);
				String accessToken = uri.getQueryParameter("access_token");
				String expires = uri.getQueryParameter("expires_in");
				if (!Utils.isEmpty(accessToken)) {
					prefMan.setStringPreference("weibo_token", accessToken);
					if(Utils.isEmpty(expires)){
						// With no expires_in value, the expiry is stored as "0".
						prefMan.setStringPreference("weibo_exp", "0");
					}
					else{
						Date d = new Date();
						// The expiry is stored as an absolute time in milliseconds. With
						// expires_in 3600 it is now plus 3,600,000 ms. A non-numeric value throws
						// into the catch below after the token has already been saved.
						Long tmp = d.getTime() + Long.parseLong(expires)*1000;
						prefMan.setStringPreference("weibo_exp", Long.toString(tmp));
					}
					return true;
				}
			} catch (Exception e) {
				// Any parse error is logged, and the URL is treated as not containing a login.
				Logger.loge(TAG, e.getMessage());
			}
			return false;
		}
		

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}
	}
}
