/*
 * Lays out one badge as a list with four fixed rows: the title with its earned date, a large
 * image, the description text and a friends-who-earned header. One row per friend follows. Nothing
 * shows until setBadge supplies the badge map, and its friends list decides the row count and
 * fills every row after the fixed four. getView picks the row builder from the position alone and
 * inflates a fresh row on every call, without reusing convertView. Tapping a friend row opens that
 * friend's profile.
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
import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.DateUtil;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.viewHolders.SimpleAvatarRowViewHolder;
import com.zalralor.viewHolders.SingleTextViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.text.DateFormat;
import java.util.HashMap;
import java.util.List;

public class BadgesPreviewListAdapter extends AbstractListAdapterHashMap {

    public static final String  TAG                     = BadgesPreviewListAdapter.class.getName();
    public static final int     TITLE_ROW               = 0;
    public static final int     BADGE_AVATAR            = 1;
    public static final int     BADGE_DESCRIPTION       = 2;
    public static final int     FRIENDS_EARNED_DESC     = 3;
    /**
     * Number of fixed rows before the first friend, so a friend's index is its position minus this
     * value and position 4 shows friends[0].
     */
    public static final int     STATIC_ROW_CNT          = 4;
    private List<HashMap<String, String>>   friends;
    private HashMap<String,Object>          badge;
    
    
    
    
    public BadgesPreviewListAdapter(final Context context) {
        super(context);
    }
    
    
    
    
    @Override
    public int getCount() {
        // Zero rows until setBadge has run with a badge that holds a friends list. A badge with 3
        // friends gives 7 rows, and an empty friends list still gives the 4 fixed rows.
        return (badge == null || friends == null ? 0 : friends.size() + STATIC_ROW_CNT);
    }

    
    
    
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView;
        switch (position) {
            case TITLE_ROW:
                rowView = getTitleRowView(parent);
                break;
            case BADGE_AVATAR:
                rowView = getBadgeAvatarRowView(parent);
                break;                
            case BADGE_DESCRIPTION:
                rowView = getBadgeDescriptionRowView(parent);
                break;                                
            case FRIENDS_EARNED_DESC:
                rowView = getFriendsDescRowView(parent);
                break;
            default:
                // Positions 4 and above map into the friends list, so for example position 6
                // renders friends[2].
                rowView = getFriendRowView(parent, position - STATIC_ROW_CNT);
        }
        return rowView;
    }

    
    
    
    private View getTitleRowView(final ViewGroup parent) {
        final View rowView = mInflater.inflate(R.layout.badge_preview_title_row, parent, false);
        final TitleRowViewHolder holder = new TitleRowViewHolder();
        rowView.setTag(holder);
        holder.badgeTitle = (TextView) rowView.findViewById(R.id.badge_title);
        holder.earned = (TextView) rowView.findViewById(R.id.earned);
        // Expects the badge to hold a description map with title and earned entries, because
        // nothing here checks for null before the values are read.
        @SuppressWarnings("unchecked")
        final HashMap<String, Object> descMap = (HashMap<String, Object>) badge.get("description");        
        ViewBuilder.titleTextLarge(holder.badgeTitle, (String) descMap.get("title"));
        final String val = (String) descMap.get("earned");
        ViewBuilder.infoText(holder.earned,
                String.format(context.getString(R.string.earned), DateUtil.getDateTimeFormatted(val, DateFormat.DEFAULT, DateFormat.DEFAULT)), true);        
        ViewBuilder.listViewRow(rowView, TITLE_ROW, listHasBackground, null, false);
        return rowView;
    }    

    
    
    
    private View getBadgeAvatarRowView(final ViewGroup parent) {
        final View rowView = mInflater.inflate(R.layout.badge_preview_avatar_row, parent, false);
        final BadgeAvatarRowViewHolder holder = new BadgeAvatarRowViewHolder();        
        holder.imageWrapper = (RelativeLayout) rowView.findViewById(R.id.image_wrapper);        
        holder.badgeAvatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.badgeAvatar.setScaleType(ImageView.ScaleType.CENTER_CROP);        
        holder.badgeAvatar.init(5, null, 100, 100);
        
        // If any level is missing (the description map, a large_img map, or a non-empty @2x URL),
        // both the image and its wrapper are hidden.
        if ( badge.get("description") != null ) {
            
            @SuppressWarnings("unchecked")
            final HashMap<String, Object> descriptionMap = (HashMap<String, Object>) badge.get("description");
            
            // The instanceof test also turns away a null or non-map large_img before the cast, but
            // the urls entry inside it is cast and read without a check.
            if ( descriptionMap != null && descriptionMap.get("large_img") instanceof HashMap ) {             
                
                @SuppressWarnings("unchecked")
                final HashMap<String, Object> largeImageMap = (HashMap<String, Object>) descriptionMap.get("large_img");               
                @SuppressWarnings("unchecked")
                final HashMap<String, String> imagesMap = (HashMap<String, String>) largeImageMap.get("urls");
                
                // Only the @2x entry of the urls map is used, and the media box background is
                // applied only when that URL is present.
                String val = imagesMap.get("@2x");
                if ( ! Utils.isEmpty(val) ) {
                    holder.badgeAvatar.setImageUrl(val);
                    holder.badgeAvatar.setVisibility(View.VISIBLE);                                   
                    holder.imageWrapper.setVisibility(View.VISIBLE);                      
                    holder.imageWrapper.setBackgroundDrawable(ThemeManager.getMediaBoxBackground());                      
                } else {
                    holder.badgeAvatar.setVisibility(View.GONE);
                    holder.imageWrapper.setVisibility(View.GONE);                    
                }
                
            } else {
                holder.badgeAvatar.setVisibility(View.GONE);
                holder.imageWrapper.setVisibility(View.GONE);
            }
            
        } else {
            holder.badgeAvatar.setVisibility(View.GONE);
            holder.imageWrapper.setVisibility(View.GONE);
        }        
        ViewBuilder.listViewRow(rowView, BADGE_AVATAR, listHasBackground, null, false);
        return rowView;
    }    
    
    
    
    
    private View getBadgeDescriptionRowView(final ViewGroup parent) {
        final View rowView = mInflater.inflate(R.layout.simple_text_row, parent, false);
        final SingleTextViewHolder holder = new SingleTextViewHolder();        
        holder.description = (TextView) rowView.findViewById(R.id.text);
        @SuppressWarnings("unchecked")
        final HashMap<String, Object> descriptionMap = (HashMap<String, Object>) badge.get("description");        
        // Reads the text from the description entry nested inside the badge's description map.
        ViewBuilder.bodyText(holder.description, (String) descriptionMap.get("description"));        
        ViewBuilder.listViewRow(rowView, BADGE_DESCRIPTION, listHasBackground, null, false);
        return rowView;
    }    
    

    
    
    private View getFriendsDescRowView(final ViewGroup parent) {
        final View rowView = mInflater.inflate(R.layout.simple_text_row, parent, false);
        final SingleTextViewHolder holder = new SingleTextViewHolder();
        holder.description = (TextView) rowView.findViewById(R.id.text);
        // The count comes from the same friends list that getCount uses, so it matches the number
        // of friend rows below the header.
        ViewBuilder.titleText(holder.description, String.format( context.getString(R.string.friends_who_earned), friends.size() ));
        ViewBuilder.listViewRow(rowView, FRIENDS_EARNED_DESC, listHasBackground, null, false);
        return rowView;
    }    
    
    
    
    /**
     * The position here is already the friend index, since getView has subtracted STATIC_ROW_CNT.
     */
    private View getFriendRowView(final ViewGroup parent, final int position) {
        final View rowView = mInflater.inflate(R.layout.simple_avatar_row, parent, false);
        final SimpleAvatarRowViewHolder holder = new SimpleAvatarRowViewHolder();
        rowView.setTag(holder);
        holder.title = (TextView) rowView.findViewById(R.id.title);
        holder.avatar = (ThreadedImageView) rowView.findViewById(R.id.avatar);
        holder.avatar.init(null, null, 50, 50);
        holder.avatar.setRoundedCorner(12);
        holder.avatar.setChildImage(R.drawable.icon_overlay);
        holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        final HashMap<String, String> friend = friends.get(position);
        holder.avatar.setImageUrl(friend.get("profile_image"));
        ViewBuilder.titleText(holder.title, friend.get("nickname"));        
        ViewBuilder.listViewRow(rowView, position, this.listHasBackground, holder.rightArrow);
        return rowView;
    }

    
    
    
    @Override
    public void onItemClick(final AdapterView<?> arg0, final View arg1, final int position, final long arg3) {
        // The fixed rows do nothing on a tap. A tap at position 5 opens friends[1]'s profile with
        // its device_id passed as the user id.
        if ( position >= STATIC_ROW_CNT ) {
            final HashMap<String, String> friend = friends.get(position - STATIC_ROW_CNT);
            final Intent intent = new Intent(context, UserProfile.class);
            // Android requires this flag when startActivity is called from a context that is not
            // an Activity, and the adapter only holds a plain Context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(IntentExtras.get("userId"), friend.get("device_id"));
            context.startActivity(intent);
        }
    }    
        
    
    
    
    @SuppressWarnings("unchecked")
    public void setBadge(final HashMap<String, Object> badge) {
        this.badge = badge;
        this.friends = (List<HashMap<String, String>>) badge.get("friends");
        this.notifyDataSetChanged();
    }
    
    
    
    // ***************************************************************
    // View Holders
    // ***************************************************************
    
    private static class TitleRowViewHolder { 
        TextView     badgeTitle;
        TextView     earned;        
    }
    
    
    
    /**
     * Holds the avatar row's image and its wrapper while getBadgeAvatarRowView fills the row in.
     */
    private static class BadgeAvatarRowViewHolder {
        ThreadedImageView    badgeAvatar;
        RelativeLayout       imageWrapper;        
    }        
}
