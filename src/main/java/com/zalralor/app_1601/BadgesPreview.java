/*
 * Shows the details of one badge as a list. onCreate reads the badge id from the launching extras
 * and sets up the views and the adapter. getBadgesDetail then shows the spinner and asks
 * DataAccess for the badge preview URL, with this activity as the listener. onDataReady keeps the
 * model's badge map and posts badgeReady, which hands the map to the adapter and hides the
 * spinner. onDataError posts a runnable that only hides the spinner. The media player view is
 * reattached on resume and cleaned up on destroy.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.BadgesPreviewModel;
import com.zalralor.views.MediaPlayerLayout;

import java.util.HashMap;

public class BadgesPreview extends AbstractFragmentListActivity {

    public static final String  TAG = BadgesPreview.class.getName();
    
    private BadgesPreviewListAdapter    listAdapter;
    private RelativeLayout              progress;
    private MediaPlayerLayout           mediaPlayer;
    private String                      url;
    private HashMap<String,Object>      badge;
    private String                      badgeId;

    
    
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list);
        badgeId = extras.getString(IntentExtras.get("guid"));
        ViewBuilder.windowBackground(findViewById(R.id.window_container));
        super.initBackground();
        // A non-empty title the activity already holds is kept, and the badges string is used only
        // when it is empty.
        if (Utils.isEmpty(title))
            title = getString(R.string.badges);
        configActionBar();
        progress = (RelativeLayout) findViewById(R.id.progress_component_large);
        mediaPlayer = (MediaPlayerLayout) findViewById(R.id.media_player);
        listAdapter = new BadgesPreviewListAdapter(context);
        listAdapter.setListHasBackground(hasBackgroundImage());
        ViewBuilder.listView(getListView(), listAdapter);
        // Must come last, because the callbacks of this fetch use listAdapter and progress, which
        // are assigned above.
        getBadgesDetail();
    }
    
    
    
    
    private void getBadgesDetail() {
        progress.setVisibility(View.VISIBLE);
        // The request URL is built from the id read in onCreate and is kept in a field.
        url = confMan.getBadgesPreviewUrl(badgeId);
        DataAccess.getInstance().getData(url, false, AppSections.BADGES_PREVIEW, this);
    }
    
    
    
    
    @Override
    protected String getBackgroundImageUrl() {
        // Reuses the top users background
        return confMan.getTopuserBackgroundUrl();
    }
    
    
    
    
    @Override
    protected void onResume() {
        super.onResume();
        if (mediaPlayer != null)
            mediaPlayer.reattach();
    }
    
    
    
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null)
            mediaPlayer.cleanup();
    }

    
    
    
    /**
     * Runs through the handler once onDataReady has stored the badge, so the adapter gets a map
     * that is already complete.
     */
    private Runnable badgeReady = new Runnable() {
          public void run() {
              listAdapter.setBadge(badge);
              progress.setVisibility(View.GONE);
          }
      };

      /**
       * On failure only the spinner goes away, and the adapter keeps whatever it had.
       */
      private Runnable error = new Runnable() {
          public void run() {
              progress.setVisibility(View.GONE);
          }
      };

      
      
      
      @Override
      public void onDataError(Exception e) {
          handler.post(error);        
      }

      
      
      
      @SuppressWarnings("unchecked")
      @Override
      public void onDataReady(Object data) {
          final BadgesPreviewModel dataModel = (BadgesPreviewModel) data;
          // The badge is held in a field so the posted runnable can read it, and the adapter and
          // the spinner are touched only inside that runnable.
          badge = dataModel.getBadgeDetail();
          handler.post(badgeReady);
      }      
}
