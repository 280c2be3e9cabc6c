/*
 * Builds an action-bar like button whose count is filled in asynchronously. getView inflates the
 * button with a progress bar in place of the count. With network up, it starts a background thread
 * that fetches a property list holding likes and liked for itemId and controller; without network,
 * it posts the result step at once. The worker stores both values in fields and posts likeResult
 * to handler, which swaps the progress bar for the formatted count and passes liked to the
 * listener.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.plist.NSDictionary;
import com.zalralor.plist.PropertyListParser;
import com.zalralor.userActions.OnLikeClickListener;

public class LikeActionHelper {
    public static final String TAG = LikeActionHelper.class.getName();
    private static final String ACTION_LIST = "index";
    private static final String LIKES = "likes";
    private static final String LIKED = "liked";

    private Context context;
    private ConfigurationManager confMan;
    private LayoutInflater mInflater;
    private ProgressBar likeProgressBar;
    private OnLikeClickListener likeListener;
      
    private LinearLayout likeButton;
    /**
     * Created along with the helper, so it posts to the looper of the constructing thread;
     * likeResult touches views, which Android requires on the UI thread, so the helper should be
     * built there.
     */
    private Handler handler = new Handler();

    
    private String controller;
    private String itemId;
    private String likes = "0";
    private String liked;
    
//--Methods===================================================================
    public LikeActionHelper(Context context, String itemId, String controller, OnLikeClickListener likeListener){
    	this.confMan    = ConfigurationManager.getConfig(context);
        this.mInflater  = LayoutInflater.from(context);
        this.context    = context;
        this.itemId     = itemId;
        this.controller = controller; 
        this.likeListener = likeListener;
    }

    public View getView(){
        RelativeLayout countContainer;
        TextView likeCount;
        
        likeButton = (LinearLayout) mInflater.inflate(R.layout.action_bar_like_button, null);
        countContainer = (RelativeLayout) likeButton.findViewById(R.id.count_container);
        countContainer.setVisibility(View.VISIBLE);
        likeCount = (TextView)likeButton.findViewById(R.id.count);
        likeCount.setText("0");
        likeCount.setTextColor(Color.BLACK);
        likeCount.setBackgroundDrawable(ThemeManager.getRoundedBackgroundWithColorAndBorder(Color.WHITE, Color.WHITE, 5f, null));
        if (!Utils.isEmpty(likes)) likeCount.setText(StringHelper.formatCount(likes));
	    likeProgressBar = (ProgressBar) likeButton.findViewById(R.id.count_progress_bar);
	    // likes is reset from the shown text, which the offline path then formats and displays
	    // again.
	    likes = StringHelper.inflateFormattedCount(likeCount.getText().toString());
	    likeProgressBar.setVisibility(View.VISIBLE);
	    likeCount.setVisibility(View.GONE);
        
        if (Utils.isNetworkUp()) {
            Thread likedDataThread = ThreadFactory.newThread(fetchLikeRunnable, StringHelper.build(TAG, "->", "fetchLikeRunnable"));
            likedDataThread.start();
        } else {
            handler.post(likeResult);
        }
        
        if(Versions.minHoneycomb()) likeButton.setOnClickListener(likeListener);
        return likeButton;
    }

    private Runnable likeResult = new Runnable() {
		@Override
		public void run() {
	    	if(likeButton != null) {
	            TextView likeCount = (TextView) likeButton.findViewById(R.id.count);
	            likeProgressBar = (ProgressBar) likeButton.findViewById(R.id.count_progress_bar);
		    	likeCount.setText(StringHelper.formatCount(likes));
		        likeProgressBar.setVisibility(View.GONE);
		    	likeCount.setVisibility(View.VISIBLE);
	    	}
				
	    	// On the offline path liked has never been set, so the listener receives null.
	    	if(likeListener != null) {
	    		likeListener.setLiked(liked);
	    	}
		}
	};

	private Runnable fetchLikeRunnable = new Runnable() {
		@Override
		public void run() {
	    	String endpoint = confMan.getLikeUrl(ACTION_LIST, itemId, controller);
	        HttpClient httpClient = HttpClient.getInstance(context);
	    	
	        // The network call runs on the worker thread against the like endpoint built with the
	        // "index" action.
	        byte[] binaryData = httpClient.getBinaryBytes(endpoint);
	        NSDictionary rootDict;
	        
	        try {
	            rootDict =  (NSDictionary) PropertyListParser.parse(binaryData);
	            // Both keys must be present in the root dictionary; a missing key or a parse error
	            // is only logged, no result is posted, and the progress bar stays visible.
	            likes = rootDict.objectForKey(LIKES).toString();
	            liked = rootDict.objectForKey(LIKED).toString();
	            handler.post(likeResult);
	        } catch (Exception e) {
	        	Logger.loge(TAG, e.getMessage());
	        }	
		}
	};
}
