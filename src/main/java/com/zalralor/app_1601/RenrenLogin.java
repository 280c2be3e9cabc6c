/*
 * Runs a web-view login for the Renren service on top of AbstractWebLogin, supplying the login URL
 * and a WebView client. When a page navigation carries an access_token, the client stores the
 * token and its expiry in preferences, clears web cookies and calls login(). login() posts the
 * stored token to the configured verify URL on a new thread, saves the reply in loginResult and
 * passes it through handler to handleLoginResult on the UI side. A non-empty reply ends the screen
 * with a result; an empty one leaves it open.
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

import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RenrenLogin extends AbstractWebLogin {
    public static final String TAG = RenrenLogin.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected String getLoginUrl() {
        return confMan.getRenrenLoginUrl();
    }

    /**
     * Reads "renren_token" from preferences, so didLogin must have stored it first; the network
     * call runs off the UI thread and only the result handling is posted back.
     */
    protected void login() {
        ThreadFactory.newThread(new Runnable() {
            public void run() {
                HttpClient httpClient = HttpClient.getInstance(context);

                String url = confMan.getRenrenVerifyUrl();
                ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

                params.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token")));
                loginResult = httpClient.postRequest(url, params);

                handler.post(new Runnable() {
                    public void run() {
                        handleLoginResult();
                    }
                });
            }
        }, StringHelper.build(TAG, "->", "loginRenren()")).start();
    }

    /**
     * An empty or missing reply does nothing, leaving the web page and progress indicator as they
     * are; otherwise the activity returns its starting intent as result data and closes.
     */
    protected void handleLoginResult() {
        if (!Utils.isEmpty(loginResult)) {
            progress.setVisibility(View.GONE);

            MoroToast.makeText(R.string.logged_in_msg, Toast.LENGTH_LONG, 215132);

            setResult(114, getIntent());
            finish();
        }
    }

    protected WebViewClient getWebClient() {
        return new WebViewClientImpl();
    }


    private final class WebViewClientImpl extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean gotAccessToken = false;

            // Returning true stops the WebView from loading the redirect that carried the token;
            // any other URL returns false and loads normally.
            if (didLogin(url)) {
                gotAccessToken = true;

                //remove renren cookies before return
                try {
                    CookieManager cookieManager = CookieManager.getInstance();
                    // Session and stored cookies are cleared so the web view does not keep this
                    // login; a failure is only logged and the login still proceeds.
                    cookieManager.removeAllCookie();
                    cookieManager.removeSessionCookie();


                } catch (Exception e) {
                    Logger.logd(TAG, "Unable to remove RENREN webView cookies");
                }

                login();

            }

            return gotAccessToken;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            Logger.logd(TAG, description);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                       SslError error) {
            // Any SSL error cancels the page load.
            handler.cancel();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            // Progress is shown only for pages whose URL contains the configured login URL, but
            // onPageFinished hides it after every page.
            if (url.contains(getString(R.string.renren_login_url)))
                progress.setVisibility(View.VISIBLE);

        }

        public boolean didLogin(String url) {
            boolean didLogin = false;

            // the token comes in the fragment; turn it into a query so it can be parsed
            url = url.replace("#", "?");

            Uri uri = Uri.parse(url);
            String token = uri.getQueryParameter("access_token");
            String exp = uri.getQueryParameter("expires_in");

            if (!Utils.isEmpty(token)) {
                prefMan.setStringPreference("renren_token", token);

                // A missing expiry is stored as "0"; otherwise expires_in seconds are converted to
                // an absolute time in milliseconds, e.g. 3600 gives now + 3,600,000.
                if (Utils.isEmpty(exp)) {
                    prefMan.setStringPreference("renren_exp", "0");
                } else {
                    Date now = new Date();
                    Long expTimestamp = now.getTime() + (Long.parseLong(exp) * 1000);
                    prefMan.setStringPreference("renren_exp", Long.toString(expTimestamp));
                }

                didLogin = true;
            }

            return didLogin;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progress.setVisibility(View.GONE);
        }

    }

}
