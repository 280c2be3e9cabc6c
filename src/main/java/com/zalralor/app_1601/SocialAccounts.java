/*
 * Shows the account screen for one social service, chosen by the accountType intent extra. A
 * logged-in user can log out, and for Facebook and Foursquare can also open a check-in venue list;
 * a logged-out Twitter user can log in with a username and password. For Facebook, Foursquare,
 * Weibo and Renren, a user who is not logged in is sent straight to that service's login activity,
 * and this screen finishes. Each login or logout runs on a worker thread that stores its outcome
 * in a result field and posts a matching Runnable through handler. That Runnable shows a toast and
 * then, on success, sets a result code and finishes, or on failure re-enables the button.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.PreferenceManager;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.userActions.OnUserActionLogin;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/***********************************************************
* LOG IN / LOG OUT FORM
*
*/
@SuppressWarnings({ "unused", "deprecation" })
public class SocialAccounts extends AbstractFragmentActivity {
	// Also used as the prefix of every worker thread name built with StringHelper.build below.
	public static final String TAG = SocialAccounts.class.getName();

	// Optional listener, set only through setUserLoginListener; every use below checks it for null
	// first.
	private OnUserActionLogin loginCallback;
	
	// Released by freeWebView when the activity is destroyed.
	private WebView webView;
	
	// Read from the config manager in onCreate and handed to loginCallback when a login or logout
	// succeeds.
	private String deviceId;
	
	// "facebook", "foursquare" and "twitter" are matched case-sensitively, "weibo" and "renren"
	// ignoring case; any other value, null included, matches no branch in onCreate.
	private String accountType;
	// Filled from the trimmed form fields on the UI thread before loginTwitter starts, then read
	// by its worker thread and written to preferences on success.
	private String username;
	private String password;
	
	private RelativeLayout windowContainer;
	private ScrollView scrollView;
	private ImageView icon;
	private Button submitBtn;
	// Looked up only in the logged-in Facebook and Foursquare branches, so it stays null for the
	// other services.
	private Button checkinBtn;
	private TextView screenMessage;
	private TextView usernameLabel;
	private TextView passwordLabel;
	private LinearLayout socialForm;
	
	private RelativeLayout fbWrapper;
	
	private PreferenceManager prefMan;
	
	// Each result field is written by a worker thread and read by the Runnable that thread posts;
	// a null value selects that Runnable's failure branch.
	private String facebookResetResult;
	private String twitterResetResult;
	private String foursquareResetResult;
	private String weiboResetResult;
	private String twitterLoginResult;
	private String renrenResetResult;
	
	
	// Inflates the form, then branches on accountType: a logged-in user gets a logout button,
	// Twitter gets a login form when logged out, and the other services hand off to their own
	// login activity when logged out.
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

		setContentView(R.layout.social_accounts);

        // context and confMan are inherited fields; the preference manager must exist before the
        // logged-in checks below read from it.
        prefMan = new PreferenceManager( context );
        
        deviceId = confMan.getDeviceId();
        
        windowContainer = (RelativeLayout) findViewById(R.id.window_container);
        ViewBuilder.windowBackground(windowContainer);
        
        super.initBackground();
        
        fbWrapper = (RelativeLayout) findViewById(R.id.fb_wrapper);
        fbWrapper.setVisibility(View.GONE);
        
		scrollView = (ScrollView) findViewById(R.id.scrollview);
		if ( hasBackgroundImage() ) {
			scrollView.setBackgroundDrawable(ThemeManager.getSemiTransparentDrawable(confMan.getListColorOdd()));
		}
        
		// extras is inherited; with the key missing, accountType is null, no branch below runs,
		// and the screen keeps the default form with no click listener set here.
		accountType	= extras.getString( IntentExtras.get("accountType"));
		
		icon = (ImageView) findViewById(R.id.icon);
		
		submitBtn = (Button) findViewById(R.id.submit_button);
		ViewBuilder.button(submitBtn, getString(R.string.login_btn), null);
		
		screenMessage = (TextView) findViewById(R.id.message);
		
		socialForm = (LinearLayout) findViewById(R.id.social_form);
		
		passwordLabel = (TextView) findViewById(R.id.password_label_text);
		ViewBuilder.titleText(passwordLabel, getString(R.string.password));
		usernameLabel = (TextView) findViewById(R.id.username_label_text);
		ViewBuilder.titleText(usernameLabel, getString(R.string.username));
		
		// ---checks which social account we are dealing with---
		if ( "facebook".equals(accountType)) {
			
			// Facebook never shows the username/password form, because the logged-out path leaves
			// for FacebookLogin.
			socialForm.setVisibility(View.GONE);
			title = getString(R.string.facebook);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.facebook_large));
			
			if ( prefMan.getBooleanPreference("isLoggedInFacebook") ) {
				submitBtn.setText(getString(R.string.logout_btn));
				checkinBtn = (Button) findViewById(R.id.checkin_btn);
				ViewBuilder.button(checkinBtn, getString(R.string.check_in), null);
				checkinBtn.setVisibility(View.VISIBLE);
				screenMessage.setText(getString(R.string.loggedin_foursquare));
				
				checkinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent( context, Venues.class );
						intent.putExtra(IntentExtras.get("type"), "facebook");
						startActivity(intent);
					}
				});
				
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		                setProgressBarVisibility(true);
						// Disabling the button stops a second tap from starting another logout
						// thread while one is running; the failure branch of the ready Runnable
						// enables it again.
						submitBtn.setEnabled(false);
						logoutFacebook();
					}
				});
			} else {
				// Not logged in: open FacebookLogin with the same accountType and close this
				// screen. finish() only marks the activity to end, so startActivity on the next
				// line still runs, and so does configActionBar at the end of onCreate.
				Intent intent = new Intent( context, FacebookLogin.class );
				intent.putExtra( IntentExtras.get("accountType") , accountType );
				finish();
				startActivity(intent);
			}
			
		} else if ( "foursquare".equals(accountType)) {
			title = getString(R.string.foursquare);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.foursquare_large));
			
			if ( prefMan.getBooleanPreference("isLoggedInFoursquare") ) {
				socialForm.setVisibility(View.GONE);
				submitBtn.setText(getString(R.string.logout_btn));
				checkinBtn = (Button) findViewById(R.id.checkin_btn);
				ViewBuilder.button(checkinBtn, getString(R.string.check_in), null);
				checkinBtn.setVisibility(View.VISIBLE);
				screenMessage.setText(getString(R.string.loggedin_foursquare));
				
				checkinBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent( context, Venues.class );
						intent.putExtra(IntentExtras.get("type"), "foursquare");
						startActivity(intent);
					}
				});
				
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitBtn.setEnabled(false);
						logoutFoursquare();
					}
				});
			} else {
				// Unlike the Facebook hand-off, no accountType extra is passed to FoursquareLogin.
				Intent intent = new Intent( context, FoursquareLogin.class );
				finish();
				startActivity(intent);
			}
		} else if ( "twitter".equals(accountType)) {
			title = getString(R.string.twitter);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.twitter_large));
			
			if ( prefMan.getBooleanPreference("isLoggedInTwitter") ) {
				socialForm.setVisibility(View.GONE);
				submitBtn.setText(getString(R.string.logout_btn));
				
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
		                setProgressBarVisibility(true);
						submitBtn.setEnabled(false);
						logoutTwitter();
					}
				});
			} else {
				// Logged-out Twitter is the only case that keeps the form visible and logs in from
				// this screen.
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						EditText usernameTxt = (EditText) findViewById(R.id.username_edit);
						EditText passTxt = (EditText) findViewById(R.id.password_edit);
						
						username = usernameTxt.getText().toString().trim();
						password = passTxt.getText().toString().trim();
						
						// Both fields must be non-empty after trimming, or the tap does nothing
						// and shows no message; for example, a username of three spaces trims to
						// "" and blocks the request.
						if(username.length() > 0 && password.length() > 0) {
							
		                    setProgressBarVisibility(true);
							
							submitBtn.setEnabled(false);
		                    
		                    loginTwitter();
						}
					}
				});
			}	
		} else if ( "weibo".equalsIgnoreCase(accountType) ) {
			title = getString(R.string.weibo);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.weibo_large));
			
			// Weibo and Renren decide login from a stored token and expiry pair through
			// isLoggedIn, not from a boolean flag.
			if ( prefMan.isLoggedIn("weibo_token", "weibo_exp") ) {
				socialForm.setVisibility(View.GONE);
				submitBtn.setText(getString(R.string.logout_btn));
				screenMessage.setText(getString(R.string.loggedin_foursquare));
				
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitBtn.setEnabled(false);
						logoutWeibo();
					}
				});
			} else {
				Intent intent = new Intent( context, WeiboLogin.class );
				finish();
				startActivity(intent);
			}
		} else if ( "renren".equalsIgnoreCase(accountType) ) {
			title = getString(R.string.renren);
			icon.setImageDrawable(getResources().getDrawable(R.drawable.renren_large));
			
			if ( prefMan.isLoggedIn("renren_token", "renren_exp") ) {
				socialForm.setVisibility(View.GONE);
				submitBtn.setText(getString(R.string.logout_btn));
				screenMessage.setText(getString(R.string.loggedin_foursquare));
				
				submitBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						submitBtn.setEnabled(false);
						logoutRenren();
					}
				});
			} else {
				Intent intent = new Intent( context, RenrenLogin.class );
				finish();
				startActivity(intent);
			}
		}


		// Runs for every branch, including those that have just called finish().
		configActionBar();
	}


	 protected String getBackgroundImageUrl() {
		 return confMan.getTopuserBackgroundUrl();
	 }
	
	
	// ---sets the listener notified on login / logout---
	public void setUserLoginListener( OnUserActionLogin listener ) {
		// Replaces any previous listener; passing null stops the callbacks, since every call site
		// checks for null.
		loginCallback = listener;
	}
	
    
	//================================================================================
	// LOGIN
	//================================================================================

    // ---sends a POST request to the server, to login via Twitter---
    private void loginTwitter() {
    	// The POST runs on a new worker thread, and its reply comes back by posting
    	// twitterLoginResultReady, so the views are changed only inside that Runnable.
    	ThreadFactory.newThread(new Runnable() {
			public void run() {
				HttpClient httpClient = HttpClient.getInstance( context );
    			 
				String url = confMan.getCommentsLoginTwitterUrl("false", "false");
	    			 
	    		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("username", username));
				nameValuePairs.add(new BasicNameValuePair("password", password));
	    		// The reply is stored in the shared field before the Runnable is posted, so the
	    		// Runnable reads this request's value.
	    		twitterLoginResult = httpClient.postRequest( url, nameValuePairs );
	    		
	    		handler.post(twitterLoginResultReady);
			}
		}, StringHelper.build(TAG, "->", "loginTwitter()")).start();
    }

	
	// Success needs the exact, case-sensitive reply "true". It then stores the login flag and
	// credentials, notifies the listener with deviceId and closes with result code 103. Any other
	// reply, null included, shows the wrong-credentials toast and re-enables the button for a
	// retry.
	private Runnable twitterLoginResultReady = new Runnable() {
		@Override
		public void run() {
			// The progress bar is hidden in both outcomes.
			setProgressBarVisibility(false);
			if ( twitterLoginResult != null && twitterLoginResult.equals("true") ) {
				prefMan.setBooleanPreference("isLoggedInTwitter", true);
				prefMan.setStringPreference("twitter_username", username);
				prefMan.setStringPreference("twitter_pass", password);
				
				MoroToast.makeText(R.string.logged_in_msg, 
						Toast.LENGTH_LONG, 215132);
						
				if ( SocialAccounts.this.loginCallback != null )
					loginCallback.onUserLoginSuccessfully(deviceId);

				setResult(103, getIntent());
				finish();
			} else {
				MoroToast.makeText(R.string.error_msg_incorrect_username_pass, Toast.LENGTH_LONG, 215132);
				submitBtn.setEnabled(true);
			}
		}
	};
	
	
	//================================================================================
	// LOGOUT
	//================================================================================
    
    
    // ---sends a GET request to the server, to logout via Twitter---
    private void logoutTwitter() {
    	ThreadFactory.newThread(new Runnable() {
			public void run() {
				// Local preferences are cleared before the request, so they stay cleared even when
				// the reply is not "true" and the screen stays open.
				prefMan.setBooleanPreference("isLoggedInTwitter", false);
	    		prefMan.setStringPreference("twitter_username", "");
	    		prefMan.setStringPreference("twitter_pass", "");
	    		
	    		HttpClient httpClient = HttpClient.getInstance( context );
	
	    		String url = confMan.getCommentsLoginResetTwitterUrl();
	    		
	    		twitterResetResult = httpClient.makeHttpGetRequestGetString( url );
	    		
	    		handler.post(twitterLogoutResultReady);
			}
		}, StringHelper.build(TAG, "->", "logoutTwitter()")).start();
    }

	
	// Success, meaning an exact "true" reply, notifies the listener and closes with result code
	// 104; otherwise it shows a logout-error toast and enables the button again.
	private Runnable twitterLogoutResultReady = new Runnable() {
		@Override
		public void run() {
			setProgressBarVisibility(false);
			
			if ( twitterResetResult != null && twitterResetResult.equals("true") ) {
				MoroToast.makeText(R.string.logged_out_msg, 
						Toast.LENGTH_SHORT, 215132);
				
				if ( loginCallback != null )
					loginCallback.onUserLogoutSuccessfully(deviceId);
				
				setResult(104, getIntent());
				finish();
			} else {
				MoroToast.makeText(R.string.logged_out_error, 
						Toast.LENGTH_SHORT, 215132);
				
				submitBtn.setEnabled(true);
			}
	        
		}
	};
	

	private void logoutFoursquare() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				try {
					// The stored "token" preference is form-encoded as UTF-8 into a POST for the
					// Foursquare URL; any exception here is only logged.
					String foursquareLogoutUrl = confMan.getFoursquareLoginUrl();
					
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("token", prefMan.getStringPreference("token") ));
					
					HttpPost httppost = new HttpPost( foursquareLogoutUrl );
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (Exception e) {
					Logger.loge(TAG, "an error occured on logout");
				}
				
				// Assigned after the try/catch, so it holds "true" even when the block above
				// threw.
				foursquareResetResult = "true";
				
				handler.post(foursquareLogoutResultReady);
			}
		}, StringHelper.build(TAG, "->", "logoutFoursquare()")).start();
	}
	
	
	// Takes the failure branch only when the field is null. On success it clears the Foursquare
	// flag and the "token" preference, notifies the listener and closes with result code 110.
	private Runnable foursquareLogoutResultReady = new Runnable() {
		@Override
		public void run() {
			if ( foursquareResetResult != null ) {
				prefMan.setBooleanPreference("isLoggedInFoursquare", false);
				prefMan.setStringPreference("token", "");
				
				MoroToast.makeText(R.string.logged_out_msg, 
						Toast.LENGTH_SHORT, 215132);
				
				if ( loginCallback != null )
					loginCallback.onUserLogoutSuccessfully(deviceId);
				
				setResult(110, getIntent());
				finish();
			} else {
				MoroToast.makeText(R.string.logged_out_error, 
						Toast.LENGTH_SHORT, 215132);
				
				submitBtn.setEnabled(true);
			}
		}
	};
	
    
    @Override
    protected void onDestroy() {
    	// The superclass teardown runs first, then the web view is released.
    	super.onDestroy();
    	
    	freeWebView();
    }
    
	private void freeWebView() {
		if ( webView != null ) {
			webView.destroy();
			// Nulling the field after destroy makes a second call to this method do nothing.
			webView = null;
			System.gc();
		}
	}
    
    
    
	private void logoutFacebook() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				try {
					// The stored fbuid and fbsession go as a UTF-8 form POST through a separate
					// DefaultHttpClient, not the HttpClient helper.
					String facebookLogoutUrl = confMan.getFacebookLogoutUrl();
					
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("fbuid", prefMan.getStringPreference("fbuid") ));
					nameValuePairs.add(new BasicNameValuePair("session", prefMan.getStringPreference("fbsession") ));
					
					DefaultHttpClient httpclient = new DefaultHttpClient();
					HttpPost httppost = new HttpPost( facebookLogoutUrl );
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
					
					HttpResponse response = null;
					String data = null;
					
					response = httpclient.execute(httppost);
					
					BasicResponseHandler h = new BasicResponseHandler();
					// BasicResponseHandler throws for status codes of 300 and above, which lands
					// in the catch below and is only logged.
					data = h.handleResponse(response);
					
					"true".equalsIgnoreCase(data);
				} catch (Exception e) {
					Logger.loge(TAG, "an error occured on logout");
				}
				
				// Assigned after the try/catch, so it holds "true" whether or not the request
				// threw.
				facebookResetResult = "true";
				
				handler.post(facebookLogoutReady);
			}
		}, StringHelper.build(TAG, "->", "logoutFacebook()")).start();
	}
	
	
	// On success, clears the Facebook flag, session and uid, then closes with result code 107.
	private Runnable facebookLogoutReady = new Runnable() {
		@Override
		public void run() {
			if ( facebookResetResult != null ) {
				prefMan.setBooleanPreference("isLoggedInFacebook", false);
				prefMan.setStringPreference("fbsession", "");
				prefMan.setStringPreference("fbuid", "");
				
				MoroToast.makeText(R.string.logged_out_msg, 
						Toast.LENGTH_SHORT, 215132);
				
				setResult(107, getIntent());
				finish();
			} else {
				MoroToast.makeText(R.string.logged_out_error, 
						Toast.LENGTH_SHORT, 215132);
				
				submitBtn.setEnabled(true);
			}
		}
	};




	private void logoutWeibo() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				try {
					// Same steps as the Foursquare logout, but with the weibo_token preference and
					// the Weibo URL.
					String weiboLogoutUrl = confMan.getWeiboLoginUrl();
					
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("token", prefMan.getStringPreference("weibo_token") ));
					
					HttpPost httppost = new HttpPost( weiboLogoutUrl );
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (Exception e) {
					Logger.loge(TAG, "an error occured on logout");
				}
				
				// Assigned after the try/catch, so it holds "true" even when the block above
				// threw.
				weiboResetResult = "true";
				
				handler.post(weiboLogoutResultReady);
			}
		}, StringHelper.build(TAG, "->", "logoutWeibo()")).start();
	}
		
	
	// Empties weibo_token and weibo_exp, the two keys onCreate passes to isLoggedIn, then notifies
	// the listener and closes with result code 112.
	private Runnable weiboLogoutResultReady = new Runnable() {
		@Override
		public void run() {
			if ( weiboResetResult != null ) {
				prefMan.setStringPreference("weibo_token", "");
				prefMan.setStringPreference("weibo_exp", "");
				
				MoroToast.makeText(R.string.logged_out_msg, 
						Toast.LENGTH_SHORT, 215132);
				
				if ( loginCallback != null )
					loginCallback.onUserLogoutSuccessfully(deviceId);
				
				setResult(112, getIntent());
				finish();
			} else {
				MoroToast.makeText(R.string.logged_out_error, 
						Toast.LENGTH_SHORT, 215132);
				
				submitBtn.setEnabled(true);
			}
		}
	};
	


	private void logoutRenren() {
		ThreadFactory.newThread(new Runnable() {
			public void run() {
				try {
					// Same steps as the Weibo logout, using the renren_token preference and the
					// Renren URL.
					String renrenLogoutUrl = confMan.getRenrenLoginUrl();
					
					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("token", prefMan.getStringPreference("renren_token") ));
					
					HttpPost httppost = new HttpPost( renrenLogoutUrl );
					httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
				} catch (Exception e) {
					Logger.loge(TAG, "an error occured on logout");
				}
				
				// Assigned after the try/catch, so it holds "true" even when the block above
				// threw.
				renrenResetResult = "true";
				
				handler.post(renrenLogoutResultReady);
			}
		}, StringHelper.build(TAG, "->", "logoutRenren()")).start();
	}
		
	
	// Empties renren_token and renren_exp, the keys onCreate checks through isLoggedIn, then
	// notifies the listener and closes with result code 115.
	private Runnable renrenLogoutResultReady = new Runnable() {
		@Override
		public void run() {
			if ( renrenResetResult != null ) {
				prefMan.setStringPreference("renren_token", "");
				prefMan.setStringPreference("renren_exp", "");
				
				MoroToast.makeText(R.string.logged_out_msg, 
						Toast.LENGTH_SHORT, 215132);
				
				if ( loginCallback != null )
					loginCallback.onUserLogoutSuccessfully(deviceId);
				
				setResult(115, getIntent());
				finish();
			} else {
				MoroToast.makeText(R.string.logged_out_error, 
						Toast.LENGTH_SHORT, 215132);
				
				submitBtn.setEnabled(true);
			}
		}
	};
}
