package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Base adapter for the lists of Fanwall comments.
 * Opens the replies of a comment when its row or comment bubble is clicked.
 */

public abstract class FanWallListAdapterAbstract extends AbstractListAdapter {

	public static final String TAG_ABSTRACT = FanWallListAdapterAbstract.class.getName();

	/**
	 * Holds the adapter's own codes (-2, -3) set by the list activity, passed on to opened
	 * screens.
	 */
	private int sortingType;

	public FanWallListAdapterAbstract(Context context) {
		super(context);
	}

	public void setSortingType(int sortingType) {
		this.sortingType=sortingType;
	}

	/** 
	 * Replaces the adapter's items with the given comments.
	 * @param fanwallComments
	 */
	public void setComments(ArrayList<DataRow> fanwallComments){
		// Items are copied rather than shared, so later changes to the caller's list do not reach
		// the adapter until the next call.
		items.clear();

		for (DataRow comment : fanwallComments){
			items.add(comment);
		}

		notifyDataSetChanged();
	}

	/**
	 * Opens up CommentsReplies activity for display.
	 * @param position The list position.
	 */
	private void showComments(int position){
		DataRow row = items.get(position);
		
		Intent intent = new Intent(context, CommentsReplies.class);
		// Needed because context may not be an activity when starting from the adapter.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(IntentExtras.get("comment_type"),AppSections.FAN_WALL);
		intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
		intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
		// Replies open with the same sort code as the list that was shown.
		intent.putExtra(IntentExtras.get("sortingType"), sortingType);

		context.startActivity(intent);

	}

	/** {@inheritDoc}  */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
		showComments(position);
	}


	/**
	 * Inner class that listens for click on the photo when user attaches a photo to a comment.
	 *
	 */
	protected class OnThumbnailClickListener implements View.OnClickListener {

		/**
		 * Position is fixed when the row view is built; rows are rebuilt after each recycle, so it
		 * stays in step with items.
		 */
		private int position;

		/**
		 * Default constructor
		 * @param position the position of caller
		 */
		public OnThumbnailClickListener(int position){
			this.position = position;
		}

		/**
		 * Invoked when the comment's photo is clicked.
		 * 
		 */
		@Override
		public void onClick(View v) {
			// start Gallery-like activity
			DataRow row = items.get(position);

			Intent commentImage = new Intent(context, PhotosGallery.class);
			commentImage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			commentImage.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
			commentImage.putExtra(IntentExtras.get("initiator"),AppSections.FAN_WALL);

			commentImage.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
			commentImage.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));	
			commentImage.putExtra(IntentExtras.get("sortingType"), sortingType);

			context.startActivity(commentImage);
		}

	}

	/**
	 * {@code Runnable} wrapper that responds to click event on a comments bubble;
	 * opens the replies of the comment.
	 *
	 */
	protected class CommentBubbleRunnable implements Runnable {

		private int position;

		public CommentBubbleRunnable(int position){
			this.position = position;
		}

		public void run(){			
			showComments(position);
		}
	}

}
