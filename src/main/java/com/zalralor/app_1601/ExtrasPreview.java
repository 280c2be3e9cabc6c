/*
 * Shows one extras entry as an HTML body in a WebView, with an optional header image, all taken
 * from intent extras whose keys share the prefix com.zalralor.application. The WebView is created
 * in code, placed in the wrapper layout and destroyed in onDestroy. setHeaderImage decides per
 * orientation whether the header shows, and reruns on each configuration change.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.ThreadedImageView;

public class ExtrasPreview extends AbstractFragmentActivity {
	public static final String TAG = ExtrasPreview.class.getName();
	
	private WebView webView;
	private ThreadedImageView headerImageView;
	private String headerImageUrl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.extras_preview);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		
		// Keys are built by joining the prefix and a field name, giving
		// com.zalralor.application.title here.
		String titleKey = StringHelper.build("com.zalralor.application."
				 						   , "title");
		configActionBar(extras.getString(titleKey));
				
		webView = new WebView(context);
		webView.setWebViewClient(new MoroWebViewClient());
		
		RelativeLayout webViewWrapper = (RelativeLayout)findViewById(R.id.webview_wrapper);
		webViewWrapper.addView(webView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, 
				RelativeLayout.LayoutParams.FILL_PARENT));
		
		String bodyKey = StringHelper.build("com.zalralor.application."
												, "body");
		String body = extras.getString(bodyKey);
		// An empty body hides the wrapper instead of loading a blank page.
		if (!Utils.isEmpty(body)) {
			// widen fixed-width markup to fit the device
			body = body.replaceAll("320px", "100%")
					   .replaceAll("width: 260px;", "")
					   .replaceAll("width=320", "width=device-width");
			
			// The replacement order matters: "width=320px" becomes "width=100%" through the first
			// rule before the third can match, while a bare "width=320" becomes
			// "width=device-width".
			WebHelper.loadWebPage(webView, body);
		} else {
			webViewWrapper.setVisibility(View.GONE);
		}
		
		String headerImgKey = StringHelper.build("com.zalralor.application."
												  , "header_img");
		headerImageUrl = extras.getString(headerImgKey);
		headerImageView = (ThreadedImageView) findViewById(R.id.header_image);
		headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		setHeaderImage();
	}
	
	
	
	@Override
	protected void handleConfigurationChange() {
		setHeaderImage();
	}
	
	
	/**
	 * Portrait always shows the header stretched with FIT_XY. Landscape shows it center-cropped
	 * only when the device height is over 600, and hides it otherwise. A missing URL hides it in
	 * any orientation.
	 */
	private void setHeaderImage() {
		// Clears earlier children so that repeated calls on rotation start fresh.
		headerImageView.removeAllViews();
		int deviceHeight = Utils.getDeviceHeight(context);
		boolean portrait = !Utils.isLandscapeMode(context);
		boolean showHeader = true;
		if (portrait) {
			headerImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		} else {
			if (!portrait && deviceHeight > 600) {
				headerImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);	
			} else {
				showHeader = false;
			}	
		}
		if (showHeader && !Utils.isEmpty(headerImageUrl)) {
			// The header spans the width, at a height from getPreviewAvatarHeight with the factor
			// 0.28.
			headerImageView.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28F));
			headerImageView.setImageUrl(headerImageUrl);
			headerImageView.setVisibility(View.VISIBLE);
		} else {
			headerImageView.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView was created here rather than inflated, so it is destroyed and dropped
		// explicitly.
		webView.destroy();
		webView = null;
	}
}
