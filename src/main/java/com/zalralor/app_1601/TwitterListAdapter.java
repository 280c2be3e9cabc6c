/*
 * Turns DataRow items into full-avatar rows with avatar, title, description, elapsed time and a
 * comment bubble, and opens TwitterPreview for a row on click or from its bubble. Built rows are
 * kept in the views cache by position and bound only once, when first made, and the view Android
 * passes in is not reused. recycle releases the cached rows' avatar images and empties the cache,
 * so rows are rebuilt and rebound on their next getView. setItems replaces the items on page 1 and
 * appends them on later pages.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FullAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class TwitterListAdapter extends AbstractListAdapter {
	public static final String	TAG							= TwitterListAdapter.class.getName();
	/**
	 * Holder of the row made most recently; makeView sets it, and the binding in getView writes
	 * through it.
	 */
	private FullAvatarRowViewHolder holder;
	
	public TwitterListAdapter(Context context) {
		super(context);		
	}
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (items.isEmpty()) {
			convertView = new TextView(context); // Placeholder view when the list has no items
		}
		else {
			// Recycle off-screen images once many rows are cached
			if (views.size() > 10)
				recycle(false);

			// A cache hit returns the bound row as is; a miss builds and binds a new one.
			convertView = views.get(position);
			if (convertView == null) {
				// Must come before the binding, which relies on holder pointing at this new row.
				convertView = makeView(parent);
				views.put(position, convertView);

				// Binding section
				final DataRow row = items.get(position);

				final String avatarUrl = row.getValue("fullsize");

				holder.avatar.setRoundedCorner(7f);
				holder.avatar.setImageUrl(avatarUrl);
				
				ViewBuilder.RtlText(ViewBuilder.titleText(holder.title, row.getValue("title")));
				
				holder.body = ViewBuilder.RtlText(ViewBuilder.bodyText(holder.body, row.getValue("description")));
				holder.body.setMaxLines(4);
				holder.timeago = ViewBuilder.RtlText(ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed(row.getValue("pub_date"))));
				final String comments = row.getValue("total_comments");

				// The bubble starts the same preview as a row click, for this position.
				ViewBuilder.commentBubble(holder.commentControl, comments, new PreviewRunnable(position));

				ViewBuilder.listViewRow(convertView, position, listHasBackground, null);

			}
		}

		return convertView;
	}
	
	private View makeView(ViewGroup parent) {
		View newView = mInflater.inflate(R.layout.full_avatar_row, parent, false);
		holder = new FullAvatarRowViewHolder();
		holder.body = (TextView) newView.findViewById(R.id.body);
		holder.title = (TextView) newView.findViewById(R.id.title);
		holder.timeago = (TextView) newView.findViewById(R.id.timeago);
		holder.avatar = (ThreadedImageView) newView.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.avatar.init(null,null,50,50);
		holder.commentControl = (RelativeLayout) newView.findViewById(R.id.comment_bubble_control);
		// The tag lets recycle reach the avatar of a cached row.
		newView.setTag(holder);
		return newView;
	}
	
	/**
	 * With all false only rows scrolled above the screen release their avatars, yet every cached
	 * view leaves the cache, so each row is rebuilt on its next getView.
	 */
	public void recycle(boolean all) {
		final int cnt = views.size();
		for (int i = 0; i < cnt; i++) {
			final View view = views.get(views.keyAt(i));
			// Check if off-screen to be recycled
			final int[] location = new int[2];
			view.getLocationOnScreen(location);
			// Rows above the top of the screen end at or above y 0; with all set, every row
			// is released regardless of position.
			if ((all) || (location[1] + view.getHeight() <= 0)) {
				final FullAvatarRowViewHolder vh = (FullAvatarRowViewHolder) view.getTag();
				if (all)
					vh.avatar.recycle(true);
				else
					vh.avatar.recycle();
				// The view itself is dropped from the cache by the clear below.
				vh.avatar = null;
			}
		}
		views.clear();
		System.gc();
	}
	
	private class PreviewRunnable implements Runnable {
		/**
		 * Fixed at creation; run reads items at this index when it fires.
		 */
		private int	position;

		public PreviewRunnable(int position) {
			this.position = position;
		}

		public void run() {
			DataRow row = items.get(position);
			Intent intent = new Intent(context, TwitterPreview.class);
			// Lets startActivity work even when context is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The row's guid and its type go out as the guid and newsType extras.
			intent.putExtra(IntentExtras.get("guid"), row.getValue("guid"));
			intent.putExtra(IntentExtras.get("newsType"), row.getValue("type"));
						
			context.startActivity(intent);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		new PreviewRunnable(position).run();
	}
	
	public void setItems(List<DataRow> items, int currPage) {
		// Page 1 starts over; any other page appends, so calling twice with the same page adds its
		// rows twice.
		if (currPage == 1)
			this.items.clear();
		
		for (DataRow item : items)
			this.items.add(item);
		
		// Cached row views stay in views until recycle clears them, so rows already built are not
		// rebound here.
		this.notifyDataSetChanged();
	}
}
