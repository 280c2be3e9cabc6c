/*
 * Shows a video's description as HTML in a web view that sits as the list footer, with an optional
 * buy row from VideosPreviewDescriptionListAdapter above it. The description and buy URL arrive as
 * intent extras, which VideosPreview's createTabs fills.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.GraphicsHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.helpers.WebHelper;
import com.zalralor.views.MoroWebViewClient;

public class VideosPreviewDescription extends AbstractListActivity {

    public static final String TAG = VideosPreviewDescription.class.getName();
    private WebView webView;
    private VideosPreviewDescriptionListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        // Nothing is fetched here, so the loading spinner is hidden at once.
        findViewById(R.id.progress_component_large).setVisibility(View.GONE);

        //retrieve the description from the intent
        String description = extras.getString(IntentExtras.get("description"));

        //create the webview
        webView = new WebView(context);
        webView.setWebViewClient(new MoroWebViewClient());
        if (!Utils.isEmpty(description)) {
            // With a background image, the odd-row list color gets alpha 170 out of 255 so the
            // image shows through.
            if (hasBackgroundImage()) {
                webView.setBackgroundColor(GraphicsHelper.changeAlpha(confMan.getListColorOdd(), 170));
            } else {
                webView.setBackgroundColor(confMan.getListColorOdd());
            }
            String content = WebHelper.constructWebDetail(context, description, confMan);
            // If constructWebDetail returns empty content, nothing is loaded and the view stays
            // blank.
            if (!Utils.isEmpty(content)) {
                WebHelper.loadWebPage(webView, content);
            }
        } else {
            // With no description the web view is hidden, but it is still added as the footer
            // below.
            webView.setVisibility(View.GONE);
        }
        //set the adapter
        listAdapter = new VideosPreviewDescriptionListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        listAdapter.setBuyUrl(extras.getString(IntentExtras.get("buyUrl")));
        // The web view is attached as the list footer, under the buy row when there is one.
        ViewBuilder.listViewWithFooter(getListView(), listAdapter, webView, true);
    }

    @Override
    protected String getBackgroundImageUrl() {
        return confMan.getVideosBackgroundUrl();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view's resources after super.onDestroy; the field is then cleared.
        webView.destroy();
        webView = null;
    }
}
