/*
 * Builds the rows of the comments list and caches one built view per position in views, ignoring
 * convertView. getView inflates and fills a row only when its position isn't cached. Once more
 * than ten views are cached, recycle releases avatars of rows above the screen and empties the
 * cache. setItems replaces the data, records the comment type passed on when opening replies, and
 * redraws. Tapping a row's comment bubble opens the replies screen for that row.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class CommentsListAdapter extends AbstractListAdapter {

    public static final String TAG = CommentsListAdapter.class.getName();
    
    
    /**
     * Reassigned by makeView and read straight after it in getView, so it always holds the row
     * just inflated.
     */
    private ViewHolder holder;
    private String commentType;
    
    public CommentsListAdapter(Context context) {
        super(context);
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // At 11 cached views, the whole cache is dropped before this lookup, so rows are rebuilt
        // as they come back into view.
        if (views.size() > 10) recycle();
        View view = views.get(position);
        // Binding happens only here, once per cached view. A cached row keeps the data it was
        // built with until setItems clears the cache.
        if (view == null) {

            
            view = makeView(parent);
            views.put(position, view);
            DataRow row = items.get(position);
            holder.avatar.setOnLongClickListener(new OnAvatarClickListener(context, row.getValue("user_id")));
            String val = row.getValue("profile_image");
            holder.avatar.setImageUrl(val);
            
            // After the title styling, the body is set back to the default typeface.
            holder.body = ViewBuilder.RtlText(ViewBuilder.titleText(holder.body, row.getValue("body")));
            holder.body.setTypeface(Typeface.DEFAULT);
        		//Add a camera icon to the row
            if(Utils.isEmpty(row.getValue("imgpath")))
        		holder.commentPhotoIcon.setVisibility(View.GONE);
        		else
        		{
        			holder.commentPhotoIcon.setBackgroundDrawable(ThemeManager.getColoredBitmap(R.drawable.photo_icon_white, false));
        			 holder.commentPhotoIcon.setVisibility(View.VISIBLE);
        		}
            			
            
            
            holder.postedBy = (ViewBuilder.RtlText(ViewBuilder.infoText(holder.postedBy, context.getString(R.string.posted_by))));
            holder.postedBy.setTextColor(ThemeManager.getListTextColorTitle());
            
            ViewBuilder.RtlText(ViewBuilder.infoText(holder.posterName, row.getValue("nickname")));
            
            ViewBuilder.RtlText(ViewBuilder.infoText(holder.createdAt, DateUtil.getTimeElapsed(row.getValue("created"))));
            holder.createdAt.setTextColor(ThemeManager.getListTextColorTitle());
            val = row.getValue("replies");
            // The bubble shows the replies value, and its action opens replies for this position.
            ViewBuilder.commentBubble(holder.commentControl, val, new CommentBubbleRunnable(position));
            
            ViewBuilder.listViewRow(view, position, listHasBackground, null);
        }
        

        return view;
    }


    /**
     * Inflates a row and stores its parts in a fresh holder set as the view's tag, so recycle can
     * reach the avatar later. The avatar is prepared at 50 by 50 with rounded corners and an
     * overlay image.
     */
    private View makeView(ViewGroup parent) {
        holder = new ViewHolder();
        View view = mInflater.inflate(R.layout.comment_item_row, parent, false);
        holder.body = (TextView) view.findViewById(R.id.comment_body);
        holder.commentPhotoIcon = (ImageView) view.findViewById(R.id.comment_photo_icon);
        holder.postedBy = (TextView) view.findViewById(R.id.comment_posted_by);
        holder.posterName = (TextView) view.findViewById(R.id.comment_posted_nickname);
        holder.createdAt = (TextView) view.findViewById(R.id.comment_created_at);
        holder.avatar = (ThreadedImageView) view.findViewById(R.id.comment_avatar);
        
        holder.avatar.init(null, null, 50, 50);
        holder.avatar.setRoundedCorner(10f);
        holder.avatar.setChildImage(R.drawable.icon_overlay);
        holder.commentControl = (RelativeLayout)view.findViewById(R.id.comment_bubble_control);
        view.setTag(holder);
        return view;
    }
    
    /**
     * Avatars are released only for rows wholly above the top of the screen. Every cached
     * view is then forgotten either way.
     */
    private void recycle() {
        ViewHolder holder;
        int size = views.size();
        for (int i=0; i<size; i++) {
            View view = views.get(views.keyAt(i));
            int[] coords = new int[2];
            view.getLocationOnScreen(coords);
            // Release avatars of rows scrolled above the screen
            if (coords[1] + view.getHeight() <= 0) {
                holder = (ViewHolder) view.getTag();
                holder.avatar.recycle();
                holder.avatar = null;
                
            }
        }
        // Every cached view is forgotten whether or not its avatar was released.
        views.clear();
        System.gc();
    }
   
    /**
     * Drops the cache first so getView rebuilds every row from the new data. The rows are copied
     * into items together with the type that replies will use.
     */
    public void setItems(List<DataRow> items, String commentType) {
        recycle();
        this.items.clear();
        this.items.addAll(items);
        this.commentType = commentType;
        notifyDataSetChanged();
    }
    
    private static class ViewHolder  {
        ThreadedImageView avatar;
        RelativeLayout commentControl;
        ImageView commentPhotoIcon;
        TextView posterName;
        TextView postedBy;
        TextView createdAt;
        TextView body;
        
    }
    /**
     * Holds the position it was built for, since the cached row is bound only once.
     */
    private class CommentBubbleRunnable implements Runnable{
        private int position;
        public CommentBubbleRunnable(int position) {
            this.position = position;
        }
        
        public void run() {
            showComments(position);
        }
        
    }
    private void showComments(int position) {
        DataRow row = items.get(position);
        Intent intent = new Intent(context, CommentsReplies.class);
        // Started from the adapter's context, which may not be an activity
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(IntentExtras.get("comment_type"), commentType);
        intent.putExtra(IntentExtras.get("commentId"), row.getValue("id"));
        intent.putExtra(IntentExtras.get("itemId"), row.getValue("item_id"));
        context.startActivity(intent);
    }

}
