/*
 * Builds the rows of the favorites list. Each built row is cached by position in the inherited
 * views map instead of reusing convertView. The cache is emptied when it holds more than ten rows,
 * when recycle is called, or when new items are set, and the next getView then rebuilds those
 * rows. recycle also frees the bitmaps of the thumbnail views.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;

public class FavoritesListAdapter extends AbstractListAdapter {
    private static class ViewHolder {
        ThreadedImageView thumb;
        TextView body;
        ImageView rightArrow;
    }
    
    public static final String TAG = FavoritesListAdapter.class.getName();
    
    /**
     * Set by makeView and read straight after in getView, so it only refers to the newest row.
     * Each row also keeps its own holder as its tag, and recycle reads that tag.
     */
    private ViewHolder holder;
    
    public FavoritesListAdapter(Context c) {
        super(c);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Once more than ten rows are cached, off-screen thumbnails are freed and the whole cache
        // is cleared. For example, an eleventh cached row triggers this before the lookup below,
        // so that lookup then misses.
        if (views.size() > 10) {
            recycle(false);
        }
        
        // A row is built and filled only when its position has no cached view, so a cache hit
        // returns it as it is.
        View rowView = views.get(position);
        
        if (rowView == null) {
            rowView = makeView(parent);
            views.put(position, rowView);
            
            DataRow row = items.get(position);
            holder.thumb.setImageUrl(row.getValue("imgurl"));
            
            String title = row.getValue("body");
            // An empty body for a "photos" or "showphotos" row falls back to the photo string.
            // Other types keep the empty title.
            if (Utils.isEmpty(title)) {
                String type = row.getValue("type");
                if (type.equals("photos") || type.equals("showphotos")) {
                    title = context.getString(R.string.photo);
                }
            }
            
            ViewBuilder.titleText(holder.body, title);
            ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
        }
        return (rowView);
    }
    
    private View makeView(ViewGroup parent) {
        View rowView = mInflater.inflate(R.layout.favorites_item_row, parent, false);
        holder = new ViewHolder();
        holder.body = (TextView) rowView.findViewById(R.id.favorite_body);
        holder.thumb = (ThreadedImageView) rowView.findViewById(R.id.thumb);
        holder.thumb.init(null, null, 72, 72);
        holder.thumb.setRoundedCorner(12);
        holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        rowView.setTag(holder);
        return (rowView);
    }
    
    /**
     * recycleAll frees every thumbnail. Otherwise only rows whose bottom edge is above the screen
     * are freed. In both cases the whole cache is cleared, so visible rows are rebuilt on the
     * next getView.
     */
    public void recycle(boolean recycleAll) {
        int cnt = views.size();
        for (int i = 0; i < cnt; i++) {
            View view = views.get(views.keyAt(i));
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            // rows scrolled above the screen are recycled
            if (recycleAll || location[1] + view.getHeight() <= 0) {
                ViewHolder vh = (ViewHolder) view.getTag();
                vh.thumb.recycle();
                vh.thumb = null;
            }
        }
        // Clears all cached rows, including ones whose thumbnails were kept, so getView rebuilds
        // them.
        views.clear();
        System.gc();
    }
    
    public void setItems(ArrayList<DataRow> items) {
        // Copies the rows into the adapter's own list, so the caller's list can later be refilled
        // without changing this adapter.
        this.items.clear();
        this.items.addAll(items);
        // Rows cached by position show the old items, so they are built again.
        views.clear();
        notifyDataSetChanged();
    }
}
