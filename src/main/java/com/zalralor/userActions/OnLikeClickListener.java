/*
 * Records a like for an item and shows a spinner in place of the like count while it works.
 * onClick and onMenuItemClick first call getView and then hand off to the superclass; getView must
 * run before execute, because execute and share use the views it finds. execute either shows an
 * offline toast, posts share after a delay when liked is empty or "1", or calls saveLike. saveLike
 * posts guid and controller on a worker thread. On a "true" reply it increments likes, sets liked,
 * and posts likeReady; it always posts share afterwards. share restores the views and passes the
 * raw response to the OnUserActionLiked callback.
 */
package com.zalralor.userActions;

import android.content.Context;
import android.support.v4.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.helpers.HttpClient;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.views.MoroToast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OnLikeClickListener extends MoroActionListener {

	public static final String TAG = OnLikeClickListener.class.getName();

	
	private String itemId;
	private String controller;
	private String response;

	/**
	 * "1" means the item counts as liked; set through setLiked or by a successful saveLike.
	 */
	private String liked;
	private ProgressBar likeProgressBar;
	private TextView likeCount;
	/**
	 * Text of the count when getView ran; a successful save replaces it with the incremented
	 * value.
	 */
	private String likes;

	
	public OnLikeClickListener(Context context, String itemId, String controller, OnUserActionLiked likeCallback) {
		super(context);
		
		this.itemId = itemId;
		this.controller = controller;
		this.callback = likeCallback;
	}
	
	
	@Override
	public void onClick(View v) {
		getView(v);
		super.onClick(v);
	}


	@Override
	public boolean onMenuItemClick(MenuItem item) {
		getView(item.getActionView());

		return super.onMenuItemClick(item);
	};


	/**
	 * The view must hold count_progress_bar and count; the spinner replaces the count until share,
	 * or execute when offline, restores it.
	 */
	private void getView(View v) {
		likeProgressBar = (ProgressBar) v.findViewById(R.id.count_progress_bar);
		likeCount = (TextView) v.findViewById(R.id.count);
		likes = likeCount.getText().toString();

		likeProgressBar.setVisibility(View.VISIBLE);
		likeCount.setVisibility(View.GONE);
	}
	
	
	@Override
	public void execute() {
		if (!Utils.isNetworkUp()) {
			MoroToast.makeText(R.string.not_available_offline, Toast.LENGTH_SHORT);
			likeProgressBar.setVisibility(View.GONE);
			likeCount.setVisibility(View.VISIBLE);
			
		} else if (Utils.isEmpty(liked) || "1".equals(liked)) {
			// No request is sent on this path; share runs after 500 ms and reports the response
			// left by an earlier saveLike, or null if there was none.
			handler.postDelayed(share, 500);
			
		} else { // not liked yet
			saveLike();
		}
	}

	
	/**
	 * Allows one listener to be reused for another item; the new id is used by the next saveLike.
	 */
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}


	public void setLiked(String liked) {
		this.liked = liked;
	}

	
	private void saveLike() {
		ThreadFactory.newThread(new Runnable() {
			@Override
			public void run() {
				
				String dataSource = confMan.getLikeUrl("add", itemId, controller);

				ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("guid", itemId));
				nvps.add(new BasicNameValuePair("controller", controller));

				HttpClient hc = HttpClient.getInstance(context);
				// Written on the worker thread and read by share, which is posted once the request
				// has ended.
				response = hc.postRequest(dataSource, nvps);

				// Only an exact "true" counts as success; any other reply skips the count update,
				// but share is still posted so the spinner is removed.
				if (!Utils.isEmpty(response) && "true".equals(response)) {

					if (!Utils.isEmpty(likes)) {
						// The count is expanded, incremented and formatted again; for example, if
						// the expanded count is "41", likeTot is 42.
						int likeTot = Integer.parseInt(StringHelper.inflateFormattedCount(likes)) + 1;
						likes = StringHelper.formatCount(Integer.toString(likeTot));
					} else {
						likes = "1";
					}

					// Setting liked to "1" sends later execute calls down the share-only branch.
					liked = "1";
					
					// Posted before share, so the new count is set before share makes the TextView
					// visible again.
					handler.post(likeReady);
				}

				handler.post(share);
			}

		}, StringHelper.build(TAG, "->", "saveLike()")).start();

	}


	private Runnable share = new Runnable() {
		@Override
		public void run() {
			likeProgressBar.setVisibility(View.GONE);
			likeCount.setVisibility(View.VISIBLE);

			// The callback is cast to OnUserActionLiked, the type the constructor accepts.
			if (callback != null) {
				((OnUserActionLiked) callback).onLikedSuccess(response);
			}
		}
	};

	
	/**
	 * Reads likes, which the worker thread wrote before posting this Runnable.
	 */
	private Runnable likeReady = new Runnable() {
		@Override
		public void run() {
		    likeCount.setText(likes);
		}
	};

}
