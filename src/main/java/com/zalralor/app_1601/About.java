package com.zalralor.app_1601;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.views.MoroToast;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.ProgressView;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * This is the activity that contains the about info for the app
 * Currently its displayed in a web view
 */
public class About extends AbstractFragmentActivity {
	public static final String TAG = About.class.getName();
	public static int IMG_WIDTH = 80;
	public static int IMG_HEIGHT = 80;
	private ProgressView progress;
	private WebView about;
	private String formattedContent;
	/**
	 * Every view added here starts hidden until setControlState runs on the UI thread; the web
	 * view itself is only shown when content loaded.
	 */
	private List<View> views = new ArrayList<View>(); //controls to make visible on load 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		progress =  (ProgressView) findViewById(R.id.progress_component_large);
		//hookup the action bar
		configActionBar();
		createInfoSection();
		createDividers();
		createPoweredByView();
		createWebView();
	}
	
	//layout all the bio info
	private void createInfoSection() {
		RelativeLayout topContainer = (RelativeLayout) findViewById(R.id.top_container);
		ViewBuilder.rowColorNoHighlight(topContainer, 1, hasBackgroundImage());
		views.add(topContainer);
		DataRow bandData = confMan.getBandData();
		//image shadow
		LinearLayout imageWrapper = (LinearLayout) findViewById(R.id.image_wrapper);
		imageWrapper.setBackgroundResource(R.drawable.shadow_bottom);
		
		//app image
		ThreadedImageView appImage = (ThreadedImageView) findViewById(R.id.app_image);
		appImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		appImage.init(2, -1, IMG_WIDTH, IMG_HEIGHT);
		appImage.setImageUrl(confMan.getApplicationImageUrl(IMG_WIDTH, IMG_HEIGHT));
		appImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, ImagePreview.class);
				// The preview asks for a 400x400 image rather than the 80x80 thumbnail, and passes
				// empty id and title strings.
				i.putExtra(IntentExtras.get("thumbnail"), confMan.getApplicationImageUrl(400, 400));
				i.putExtra(IntentExtras.get("id"), "");
				i.putExtra(IntentExtras.get("title"), "");
				startActivity(i);
			}
		});
		
		ViewBuilder.titleTextLarge((TextView)findViewById(R.id.app_name), confMan.getAppName());
		
		String val = bandData.getValue("active_since");
		if (!Utils.isEmpty(val)) {
			val = String.format(getString(R.string.active_since), val);
			ViewBuilder.infoText((TextView)findViewById(R.id.app_live_since), val, true);
		}
		
		TextView appVersion = (TextView)findViewById(R.id.app_version);
		// Reset so a failed package lookup below leaves an empty value and hides the version line
		// instead of reusing the active-since text.
		val = "";
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(),0);
			val = pkgInfo.versionName;
		} catch(Exception e) {}
		
		if (!Utils.isEmpty(val)) 
			ViewBuilder.infoText(appVersion, String.format(getString(R.string.version), val), true);
		else
			appVersion.setVisibility(View.GONE);
	}
	
	//create the divider images
	private void createDividers() {
		View rowDiv1 = findViewById(R.id.row_divider1);
		rowDiv1.setBackgroundDrawable(listDivider);
		views.add(rowDiv1);
		
		View rowDiv2 = findViewById(R.id.row_divider2);
		rowDiv2.setBackgroundDrawable(listDivider);
		views.add(rowDiv2);
	}
	
	//create the webview view component for the about page bottom
	private void createWebView() {
		// Built in code rather than from the layout so onDestroy can destroy it and drop the
		// reference.
		about = new WebView(context);
		about.setWebViewClient(new MoroWebViewClient());
		// A fully transparent colour, so the window background shows through behind the page.
		about.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout webviewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		webviewWrapper.addView(about, lp);
		
		ViewBuilder.rowColorNoHighlight(webviewWrapper, 0, hasBackgroundImage());
		
		views.add(webviewWrapper);
		views.add(about);
		
		//kick off the worker thread that builds the html content
		ThreadFactory.newThread(loadWebView, StringHelper.build(TAG, "->loadWebView()")).start();
	}
	
	//worker thread object for loading the webview content
	private Runnable loadWebView = new Runnable() {
		// Runs on the worker thread; it writes formattedContent before posting, and webViewReady
		// reads it afterwards on the UI thread.
		public void run() {
			String aboutText = confMan.getBandData().getValue("copyright");
			formattedContent = WebHelper.constructWebDetail(context, aboutText, confMan);
			//make sure we have the text and if so display it otherwise show an error
			if (!Utils.isEmpty(formattedContent))
				handler.post(webViewReady);
			else
				handler.post(error);
		}
	};
	
	/**
	 * Still reveals the rest of the screen, but keeps the empty web view hidden, then shows a
	 * short toast.
	 */
	private Runnable error = new Runnable() {
		public void run() {
			setControlState(false);
			MoroToast.makeText(R.string.error_loading_about, Toast.LENGTH_SHORT);
		}
	};
	
	//called from the worker thread to notify us we have the content to load
	//and is ready to be made visible
	private Runnable webViewReady = new Runnable() {
		public void run() {
			WebHelper.loadWebPage(about, formattedContent);
			setControlState(true);
		}
	};
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getTopuserBackgroundUrl();
	}
	
	//cleanup the view
	@Override
	public void onDestroy() {
		super.onDestroy();
		// If the worker thread posts after this, webViewReady would see a null web view.
		about.destroy();
		about = null;
	}

	//hide the loading control and show the main content of the screen
	private void setControlState(boolean showWebView) {
		progress.setVisibility(View.GONE);
		for(View view : views) {
			// The web view is in the list next to its wrapper, so it is picked out by identity
			// here.
			if (view.equals(about)) {
				if (showWebView) view.setVisibility(View.VISIBLE);
			} else
				view.setVisibility(View.VISIBLE);
		}
	}
	
	private void createPoweredByView() {
		String certType = getString(R.string.cert_type);
		RelativeLayout poweredByContainer = (RelativeLayout) findViewById(R.id.app_powered_by_container);
		views.add(poweredByContainer);
		// A whitelabel cert type collapses the container to 0x0 rather than GONE; it stays in
		// views and is later set visible, but takes no space.
		if ("whitelabel".equals(certType)) {
			//hide the powered by section
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) poweredByContainer.getLayoutParams();
			params.height = 0;
			params.width = 0;
			poweredByContainer.setLayoutParams(params);
		} else {
			ImageView rightArrow = (ImageView) findViewById(R.id.right_arrow);
			TextView poweredBy = (TextView) findViewById(R.id.app_powered_by_label);
			ViewBuilder.infoText(poweredBy, getString(R.string.app_powered_by), true);
			Runnable moro = new Runnable() {
				@Override
				public void run() {
					// Opening the base url needs a network; offline, a toast is shown instead and
					// no activity starts.
					if (Utils.isNetworkUp()) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(confMan.getBaseUrl()));
						startActivity(intent);
					} else
						MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT, 215132);
				}
			};
			//set the highlight and assign the on click action
			List<View> selectables = Arrays.asList(new View[] {poweredBy});
			ViewBuilder.rowColorHighlight(poweredByContainer, 1, hasBackgroundImage(), moro, rightArrow, selectables);
		}
	}
	
}
