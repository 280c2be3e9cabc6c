/*
 * Renders each category DataRow as a row with a rounded 42x42 thumbnail, its name and a right
 * arrow. getView reuses rows through a ViewHolder kept in the view's tag and recycles the old
 * thumbnail before binding new data. setItems clears and refills the adapter's items, then
 * refreshes the list.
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

import java.util.List;

public class CategoriesListAdapter extends AbstractListAdapter {
	public static final String TAG = CategoriesListAdapter.class.getName();
    
	public CategoriesListAdapter(Context context){
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        
        // Create the view if we have to
    	View rowView = convertView;
    	ViewHolder holder;
        // A new row sets up its thumbnail once: crop, 42x42 size, corner radius 7. A reused row
        // only recycles its previous image before it is rebound.
        if (rowView == null) {
        	holder = new ViewHolder();
            rowView = mInflater.inflate(R.layout.categories_item_row, parent, false);
            
            holder.name = (TextView) rowView.findViewById(R.id.name);
            holder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
            
            holder.image = (ThreadedImageView) rowView.findViewById(R.id.category_image);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.image.init(null, null, 42, 42);
            holder.image.setRoundedCorner(7);
            
            rowView.setTag(holder);
        }else{
            holder = (ViewHolder) rowView.getTag();
            holder.image.recycle();
        }
        
        DataRow row = items.get(position);

        String val = row.getValue("row_image");
	// Visibility is set in both branches because reused rows may carry the state of an earlier
	// position. GONE lets the name take the thumbnail's space.
	if (!Utils.isEmpty(val)){
	    holder.image.setVisibility(View.VISIBLE);
	    holder.image.setImageUrl(val);
	}else
	    holder.image.setVisibility(View.GONE);

        ViewBuilder.titleText(holder.name, row.getValue("name"));

        ViewBuilder.listViewRow(rowView, position, listHasBackground, holder.rightArrow);

        return rowView;
    }
    
    private static class ViewHolder {
    	TextView name;
    	ImageView rightArrow;
    	ThreadedImageView image;
    }
    
    @Override
    @SuppressWarnings("unchecked")
    public void setItems(List<DataRow> items){
    	this.items.clear();
    	this.items.addAll(items);
    	notifyDataSetChanged();
    }

}
