/*
 * Renders recent activity items, each a map of string keys, as list rows and opens the item's link
 * or action URL when a row or its button is tapped. getView builds each row once per position,
 * caches it in views and fills it through the shared holder field that makeView sets. recycle
 * releases row images and empties that cache, both when it grows past ten rows and when the owning
 * list refreshes. setItems replaces the whole data set, and onItemClick and the action listener
 * pass URLs to LaunchActionHelper.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

public class RecentActivityListAdapter extends AbstractListAdapterHashMap {
    public static final String TAG = RecentActivityListAdapter.class.getName();

    /**
     * Points at the holder of the most recently inflated row only; getView fills a new row through
     * it right after makeView, and recycle reads holders back from each view's tag instead.
     */
    private ViewHolder holder;

    private static class ViewHolder {
        ThreadedImageView avatar;
        TextView summary;
        TextView timeago;
        ThreadedImageView icon;
        TextView message;
        TextView nickname;
        RelativeLayout associatedContent;
        ThreadedImageView contentImage;
        TextView subTitle;
        TextView title;
        TextView detail;
        RelativeLayout commentBubbleControl;
        TextView buyBtn;
    }

    public RecentActivityListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Once more than ten rows are cached, the whole cache is emptied; rows still on screen
        // lose their cached view and are rebuilt on their next request, and convertView is never
        // reused.
        if (views.size() > 10) {
            recycle(false);
        }

        View rowView = views.get(position);

        // Rows are filled only when built; a cached row is returned as it is, so changes to items
        // show only after the cache is cleared.
        if (rowView == null) {
            rowView = makeView(parent);
            views.put(position, rowView);

            HashMap<String, Object> item = items.get(position);
            ViewBuilder.bodyText(holder.summary, StringHelper.stripPresChars((String) item.get("summary")));
            ViewBuilder.timeAgoText(holder.timeago, DateUtil.getTimeElapsed((String) item.get("created")));

            // The item's own icon is read here because it is shown in different slots depending on
            // whether there is a creator.
            String iconUrl = (String) item.get("@2x");
            String iconWidth = (String) item.get("width");
            String iconHeight = (String) item.get("height");

            @SuppressWarnings("unchecked")
            HashMap<String, Object> creator = (HashMap<String, Object>) item.get("creator");
            // With a creator, the row shows name, message, the creator's "@1x" avatar and the
            // item's "@2x" icon beside it; sizes come as strings and are parsed to ints for init.
            if (creator != null) {
                ViewBuilder.titleText(holder.nickname, (String) creator.get("name"));
                ViewBuilder.bodyText(holder.message, (String) item.get("message"));

                String avatarUrl = (String) creator.get("@1x");

                if (!Utils.isEmpty(avatarUrl)) {
                    String avatarWidth = (String) creator.get("width");
                    String avatarHeight = (String) creator.get("height");
                    holder.avatar.init(null, null, Integer.parseInt(avatarWidth), Integer.parseInt(avatarHeight));
                    holder.avatar.setRoundedCorner(12.0F);
                    holder.avatar.setChildImage(R.drawable.icon_overlay);
                    holder.avatar.setImageUrl(avatarUrl);
                    holder.avatar.setVisibility(View.VISIBLE);
                } else {
                    holder.avatar.setVisibility(View.GONE);
                }

                if (!Utils.isEmpty(iconUrl)) {
                    holder.icon.init(null, null, Integer.parseInt(iconWidth), Integer.parseInt(iconHeight));
                    holder.icon.setImageUrl(iconUrl);
                    holder.icon.setVisibility(View.VISIBLE);
                } else {
                    holder.icon.setVisibility(View.GONE);
                }

                holder.icon.setVisibility(View.VISIBLE);
                holder.nickname.setVisibility(View.VISIBLE);
                holder.message.setVisibility(View.VISIBLE);
            } else {
                // without a creator the activity icon takes the avatar's place
                if (!Utils.isEmpty(iconUrl)) {
                    holder.avatar.init(null, null, Integer.parseInt(iconWidth), Integer.parseInt(iconHeight));
                    holder.avatar.setImageUrl(iconUrl);
                    holder.avatar.setVisibility(View.VISIBLE);
                } else {
                    holder.avatar.setVisibility(View.GONE);
                }

                holder.icon.setVisibility(View.GONE);
                holder.nickname.setVisibility(View.GONE);
                holder.message.setVisibility(View.GONE);
            }

            @SuppressWarnings("unchecked")
            HashMap<String, Object> associatedContent = (HashMap<String, Object>) item.get("associatedContent");

            // Each associated-content field is shown only when non-empty; for example, a map with
            // only "titleText" shows the subtitle and hides title, detail, image and buy button.
            if (associatedContent != null) {
                String titleText = (String) associatedContent.get("attribution");

                if (!Utils.isEmpty(titleText)) {
                    ViewBuilder.titleText(holder.title, (String) associatedContent.get("attribution"));
                    holder.title.setVisibility(View.VISIBLE);
                } else {
                    holder.title.setVisibility(View.GONE);
                }

                titleText = (String) associatedContent.get("titleText");

                if (!Utils.isEmpty(titleText)) {
                    ViewBuilder.subTitleText(holder.subTitle, (String) associatedContent.get("titleText"));
                    holder.subTitle.setVisibility(View.VISIBLE);
                } else {
                    holder.subTitle.setVisibility(View.GONE);
                }

                titleText = (String) associatedContent.get("detailText");

                if (!Utils.isEmpty(titleText)) {
                    ViewBuilder.bodyText(holder.detail, (String) associatedContent.get("detailText"));
                    holder.detail.setVisibility(View.VISIBLE);
                } else {
                    holder.detail.setVisibility(View.GONE);
                }

                iconUrl = (String) associatedContent.get("@1x");

                if (!Utils.isEmpty(iconUrl)) {
                    iconWidth = (String) associatedContent.get("width");
                    iconHeight = (String) associatedContent.get("height");

                    holder.contentImage.init(null, null, Integer.parseInt(iconWidth), Integer.parseInt(iconHeight));
                    // Four radii are passed to ThreadedImageView, two of them 7 and two 0.
                    holder.contentImage.setRoundedCornerRadii(new float[] {7.0F, 0.0F, 0.0F, 7.0F});
                    holder.contentImage.setImageUrl(iconUrl);
                    holder.contentImage.setVisibility(View.VISIBLE);
                }else
                    holder.contentImage.setVisibility(View.GONE);

                String actionUrl = (String) associatedContent.get("actionUrl");
                String actionTitle = (String) associatedContent.get("actionTitle");

                // The buy button appears only for a non-empty action URL that does not contain the
                // itms store address; each row gets its own listener holding that URL.
                if (!Utils.isEmpty(actionUrl) && !actionUrl.contains("itms://itunes.apple.com")){
                    holder.buyBtn.setVisibility(View.VISIBLE);
                    ViewBuilder.button(holder.buyBtn, actionTitle, null);
                    holder.buyBtn.setOnClickListener(new OnActionClickListener(actionUrl));
                }
                else
                    holder.buyBtn.setVisibility(View.GONE);

                holder.associatedContent.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());
                holder.associatedContent.setPadding(2, 3, 5, 2);
                holder.associatedContent.setVisibility(View.VISIBLE);

            } else
                holder.associatedContent.setVisibility(View.GONE);


            String commentEnabled = (String) item.get("comments_enabled");
            String commentCount;

            // Comments show only when "comments_enabled" is exactly the string "1"; a missing
            // value or any other string hides the bubble.
            if ("1".equals(commentEnabled)) {
                holder.commentBubbleControl.setVisibility(View.VISIBLE);
                commentCount = (String) item.get("comments");
                ViewBuilder.commentBubble(holder.commentBubbleControl, commentCount, null);
            } else {
                holder.commentBubbleControl.setVisibility(View.GONE);
            }

            // Row styling gets the position and whether the list has a background image.
            ViewBuilder.listViewRow(rowView, position, listHasBackground, null);
        }

        return rowView;
    }

    /**
     * Inflates one row and stores its holder both in the holder field, which getView uses right
     * after, and as the view's tag, which recycle uses later.
     */
    private View makeView(ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.recent_activity_item_row, parent, false);

        holder = new ViewHolder();
        holder.icon = (ThreadedImageView) rowView.findViewById(R.id.icon);
        holder.summary = (TextView) rowView.findViewById(R.id.summary);
        holder.timeago = (TextView) rowView.findViewById(R.id.timeago);

        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.nickname = (TextView) rowView.findViewById(R.id.nickname);
        holder.message = (TextView) rowView.findViewById(R.id.message);

        holder.associatedContent = (RelativeLayout) rowView.findViewById(R.id.associated_content);

        holder.contentImage = (ThreadedImageView) rowView.findViewById(R.id.content_image);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.subTitle = (TextView) rowView.findViewById(R.id.subtitle);
        holder.detail = (TextView) rowView.findViewById(R.id.detail);
        holder.commentBubbleControl = (RelativeLayout) rowView.findViewById(R.id.comment_bubble_control);

        holder.buyBtn = (TextView)rowView.findViewById(R.id.buy_btn);

        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Releases images from cached rows and then empties the whole cache. With recycleAll false,
     * only rows whose bottom is above the screen release their images. The others are just
     * dropped and get rebuilt when requested.
     */
    public void recycle(boolean recycleAll) {
        int cnt = views.size();

        // Walks the cache by index through keyAt, because entries are stored under list positions
        // that need not be contiguous.
        for (int i = 0; i < cnt; i++) {
            View view = views.get(views.keyAt(i));

            int location[] = new int[2];
            view.getLocationOnScreen(location);

            // Screen y plus height gives the row's bottom edge; for example, a row at y = -150
            // with height 120 ends at -30, which is at or above 0, so it counts as off the top.
            if (recycleAll || (location[1] + view.getHeight() <= 0)) { // row is above the current screen
                ViewHolder vh = (ViewHolder) view.getTag();
                // recycleAll passes true to each image's recycle; the partial pass calls the
                // no-argument form.
                if (recycleAll) {
                    vh.avatar.recycle(true);
                    vh.icon.recycle(true);
                    vh.contentImage.recycle(true);
                } else {
                    vh.avatar.recycle();
                    vh.icon.recycle();
                    vh.contentImage.recycle();
                }

                vh.avatar = null;
                vh.icon = null;
                vh.contentImage = null;
            }
        }

        // Every entry is dropped here, released or not, so each position is rebuilt from items on
        // its next getView.
        views.clear();

        System.gc();
    }

	/**
	 * Swaps in the new list in place and notifies the list view; callers that reuse positions for
	 * new data release the cached rows first, as RecentActivityList does on refresh.
	 */
	public void setItems(ArrayList<HashMap<String,Object>> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Associated content's "link" wins over the creator's "linkURL"; if neither gives a non-empty
     * URL nothing launches, and any exception while reading the item is logged instead of thrown.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            HashMap<String, Object> item = items.get(position);
            
            HashMap<String, Object> associatedContent = (HashMap<String, Object>) item.get("associatedContent");
            HashMap<String, Object> creator = (HashMap<String, Object>) item.get("creator");
            
            String url = "";
            
            if (associatedContent != null) {
            	url = (String)associatedContent.get("link");
            	
            } else if (creator != null) {
            	url = (String)creator.get("linkURL");
            }
            
            if (!Utils.isEmpty(url)) {
            	new LaunchActionHelper(context, url, AppSections.RECENT_ACTIVITY);
            }
        } catch (Exception e) {
            Logger.loge(TAG, e.getMessage());
        }
    }
    
    /**
     * Holds one row's action URL so each buy button launches its own target in the recent activity
     * section.
     */
    private class OnActionClickListener implements View.OnClickListener{
        private String actionUrl;
        
        public OnActionClickListener (String url){
            actionUrl = url;
        }

        public void onClick(View v) {
            new LaunchActionHelper(context, actionUrl, AppSections.RECENT_ACTIVITY);
        }
    }
}
