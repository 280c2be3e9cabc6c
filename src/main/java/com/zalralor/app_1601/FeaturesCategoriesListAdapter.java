/*
 * Binds the category rows on the feature detail screen and reuses convertView through a ViewHolder
 * kept in each row's tag. A row shows its "name" and the shared row styling. A tap on a row with a
 * non-empty "url" passes that url and the row's "title" to LaunchActionHelper under the FEATURES
 * section.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.AppSections;
import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.LaunchActionHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.views.ThreadedImageView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A subclass of abstract list adapter class for displaying features categories
 * list. It extends AbstractListAdapterHashMap.
 */

public class FeaturesCategoriesListAdapter extends AbstractListAdapterHashMap {
    private static class ViewHolder {
    	ThreadedImageView image;
        TextView name;
        ImageView rightArrow;
    }
    
    public static final String TAG = FeaturesCategoriesListAdapter.class.getName();

    /**
     * Constructor.
     * 
     * @param context
     */
    public FeaturesCategoriesListAdapter(Context context) {
        super(context);
    }

    /**
     * Displays row view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps its holder in its tag, so only new rows are inflated and looked up.
        View rowView = convertView;
        HashMap<String, Object> item = items.get(position);
        
        ViewHolder holder;
        if (rowView == null) {
        	rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
        	holder = new ViewHolder();
        	rowView.setTag(holder);
        	
            rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
            rowView.setTag(holder);

            holder.image = (ThreadedImageView) rowView.findViewById(R.id.category_image);
            // The category image is hidden when the row is created, so rows show only the name and
            // the arrow.
            holder.image.setVisibility(View.GONE);
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
        } else {
        	holder = (ViewHolder) rowView.getTag();
        }
        
        String imgUrl = (String) item.get("imgurl");
        if(!Utils.isEmpty(imgUrl)) {
        }
        
        // The row shows the "name" key, while a tap passes the "title" key onward.
        ViewBuilder.titleText(holder.name, (String) item.get("name"));
        
        ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);
        
        return (rowView);
    }
    
    /**
     * Sets items for this adapter.
     * 
     * @param items
     */
    public void setItems(ArrayList<HashMap<String, Object>> items) {
        // Copies the rows into the adapter's own list and refreshes the list view.
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    

    /**
     * Click event handler for this list item.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Nothing happens unless the row has a non-null, non-empty "url".
        HashMap<String, Object> item = items.get(position);

        if (item.get("url") != null) {
            String url = (String) item.get("url");
            String title = (String) item.get("title");

            if (!Utils.isEmpty(url)) {
                // Building the helper with the context, url, section and title is the only call
                // made for the tap.
                new LaunchActionHelper(context, url, AppSections.FEATURES, title);
            }
        }
    }
    
}
