/*
 * Shows the band's biography. onCreate takes the band data row from the configuration and shows
 * its bio image when orientation and screen height allow. It then builds a WebView inside the
 * wrapper and posts bioReady, which renders the bio text as a web page, or hides the WebView when
 * the text is empty. The options menu adds a like item, and a successful like sends a like action
 * to the share listener. The bio image is laid out again on each configuration change, and the
 * WebView is destroyed along with the activity.
 */
package com.zalralor.app_1601;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.LikeActionHelper;
import com.zalralor.helpers.ShareActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.models.DataRow;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.userActions.OnLikeClickListener;
import com.zalralor.userActions.OnShareClickListener;
import com.zalralor.userActions.OnUserActionLiked;
import com.zalralor.userActions.OnUserActionSharing;
import com.zalralor.views.MoroWebViewClient;
import com.zalralor.views.ThreadedImageView;

public class Biography extends AbstractFragmentActivity implements 
    OnUserActionLiked, OnUserActionSharing {

    public static final String          TAG = Biography.class.getName();
    
    private RelativeLayout              webViewWrapper;
    private RelativeLayout              progress;
    private ThreadedImageView           bioImage;
    private WebView                     webView;
    private DataRow                     row;
    private String                      bioText;
    
    private OnShareClickListener        shareClickListener;    
    
    
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);      
        setContentView(R.layout.biography);        
        ViewBuilder.windowBackground(findViewById(R.id.window_container));         
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        
        // row must be set before setBioImage and getBiography, because both read values from it.
        row = confMan.getBandData();
        bioImage = (ThreadedImageView) findViewById(R.id.bio_logo);
        bioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);        
        setBioImage();

        configActionBar();        
        
        shareClickListener = new OnShareClickListener(this, confMan.getBandId(), this);
        shareClickListener.setItemTitle(confMan.getAppName());
        shareClickListener.setMessageBody( ShareActionHelper.makeShareEmailBody("") );
        
        createWebView();
        getBiography();
    }
    
    
    
    
    private void getBiography() {
        bioText = row.getValue("bio");
        // The text is read directly from the row already loaded, and only the rendering is put off
        // by posting bioReady.
        handler.post(bioReady);
    }
    
    
    
    
    private void setBioImage() {
        // Clears any child views first, because handleConfigurationChange runs this method again
        // on every configuration change.
        bioImage.removeAllViews();
        int deviceHeight = Utils.getDeviceHeight(context);
        boolean doSet = false;
        
        // portrait mode
        if (!Utils.isLandscapeMode(context)) {
            bioImage.setScaleType(ImageView.ScaleType.FIT_XY);
            doSet = true;
            
        // landscape mode on tall devices
        } else if (Utils.isLandscapeMode(context) && deviceHeight > 600) {
            bioImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
            doSet = true;
        }
        // else keep bioImage hidden, i.e., landscape mode on small devices
        
        if (doSet) {
            // Fills the width, with a height taken from Utils.getPreviewAvatarHeight, and loads
            // the URL found in the bio_img value of the row.
            bioImage.initFillHorizontal(null, null, Utils.getPreviewAvatarHeight(0.28F));
            bioImage.setImageUrl(row.getValue("bio_img"));
            bioImage.setVisibility(View.VISIBLE);
        } else {
            bioImage.setVisibility(View.GONE);
        }
    }    
    
    
    
    
    private void createWebView() {
        webView = new WebView(context);
        webView.setWebViewClient( new MoroWebViewClient() );
        webViewWrapper = (RelativeLayout) findViewById(R.id.webview_wrapper);
        // With a background image, the wrapper's color is passed through
        // GraphicsHelper.changeAlpha with 170. Otherwise the window background color is used
        // unchanged.
        if ( hasBackgroundImage() ) {
            webViewWrapper.setBackgroundColor( GraphicsHelper.changeAlpha(confMan.getWindowBackground(), 170) );            
        } else {
            webViewWrapper.setBackgroundColor( confMan.getWindowBackground() );            
        }
        // A transparent WebView lets the wrapper's color show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webViewWrapper.addView(webView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
    }
    
    
    
    
    private Runnable bioReady = new Runnable() {
        public void run() {
            if ( ! Utils.isEmpty(bioText)) {
                String formattedContent = WebHelper.constructWebDetail(context, bioText, confMan);
                // If formatting yields nothing, the WebView stays visible but empty. The spinner
                // is hidden in every case.
                if ( ! Utils.isEmpty(formattedContent)) {
                    WebHelper.loadWebPage(Biography.this.webView, formattedContent);
                }
            } else {
                webView.setVisibility(View.GONE);
            }
            progress.setVisibility(View.GONE);              
        }
    };

    
    
    
    /**
     * Part of OnUserActionLiked
     */    
    @Override
    public void onLikedSuccess(final String serverResponse) {
        // A successful like is sent on to the share listener as a like action.
        shareClickListener.execute("like");        
    }
    

        
    
    /**
     * Part of OnUserActionSharing
     */
    @Override
    public void onItemShared() { }    
    
    
    

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        final String itemId = confMan.getBandId();
        // The same item id and controller name go to both the click listener and the helper that
        // supplies the menu item's view.
        final String controller = "BioViewController";
        final OnLikeClickListener likeListener = new OnLikeClickListener(context, itemId, controller, this);
        
        MoroMenuItem moroMenuItem = new MoroMenuItem(
                getString(R.string.like),  R.drawable.ab_like_icon, likeListener);        
        
        final LikeActionHelper likeActionHelper = new LikeActionHelper(context, itemId, controller, likeListener);
        moroMenuItem.setView(likeActionHelper.getView());
        
        menuHelper.addMenuOption(menu, moroMenuItem);
        return super.onCreateOptionsMenu(menu);
    }
    
    
    
    
    @Override
    protected void handleConfigurationChange() {
        setBioImage();
    }
    
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy and then set to null so the activity no longer holds the
        // WebView.
        webView.destroy();
        webView = null;
    }
}
