package com.zalralor.app_1601;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalralor.constants.Vals;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

/**
 * Web login for Facebook. The content server signs the user in and redirects to an address that
 * carries the session as its last parameter, access_token=; the session and the user's id are
 * stored, then the starting intent is returned so the caller finds its accountType.
 */
public class FacebookLogin extends AbstractWebLogin {
	public static final String TAG = FacebookLogin.class.getName();

	/** Set once the session is read, since a redirect can be seen both before and as it loads. */
	private boolean sessionRead;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected String getLoginUrl() {
		return confMan.getFacebookLoginUrl();
	}

	/**
	 * The session comes from the content server's own redirect, so there is no further check;
	 * the result is handled on the UI thread like the other logins.
	 */
	@Override
	protected void login() {
		// Reads back what didLogin just stored.
		loginResult = prefMan.getStringPreference("fbsession");
		handler.post(new Runnable() {
			public void run() {
				handleLoginResult();
			}
		});
	}

	@Override
	protected void handleLoginResult() {
		// Without a session the screen stays open.
		if (!Utils.isEmpty(loginResult)) {
			progress.setVisibility(View.GONE);
			MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);
			// Result 109 carries the starting intent back, whose extras the caller reads.
			setResult(109, getIntent());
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
			// Only the address carrying the session is taken over; every other one loads.
			return readSession(url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
			readSession(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}

		private boolean readSession(String url) {
			// didLogin stores the session, so it is consulted only until one has been read.
			if (sessionRead || !didLogin(url))
				return false;
			sessionRead = true;
			try {
				// A failure to clear cookies is only logged; the login still goes on.
				CookieManager.getInstance().removeAllCookie();
				CookieManager.getInstance().removeSessionCookie();
			} catch (Exception e) {
				Logger.logd(TAG, "Unable to remove FACEBOOK webView cookies");
			}
			login();
			// Returning true keeps the web view from loading the redirect address itself.
			return true;
		}

		/**
		 * The session is everything after "access_token=" to the end of the address; the user id
		 * is its uid parameter, or this device's id, by which the content server knows the user.
		 */
		public boolean didLogin(String url) {
			String fragment = "access_token=";
			int start = url.indexOf(fragment);
			if (start < 0)
				return false;
			// Everything after the marker is taken, so for "...#access_token=abc&uid=7" the stored
			// session is "abc&uid=7".
			String session = url.substring(start + fragment.length());
			// An address ending in "access_token=" is not a login.
			if (Utils.isEmpty(session))
				return false;

			String uid = null;
			try {
				// The '#' becomes '?' so parameters carried in the fragment are read as a query; a
				// parse failure falls back to the device id below.
				uid = Uri.parse(url.replace("#", "?")).getQueryParameter(Vals.UID);
			} catch (Exception e) {
				Logger.loge(TAG, e.getMessage());
			}
			if (Utils.isEmpty(uid))
				uid = confMan.getDeviceId();

			prefMan.setStringPreference("fbsession", session);
			prefMan.setStringPreference("fbuid", uid);
			prefMan.setBooleanPreference("isLoggedInFacebook", true);
			return true;
		}
	}
}
