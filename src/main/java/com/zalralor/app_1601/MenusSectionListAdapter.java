/*
 * Shows the rows of one menu section: a thumbnail, the "name", an optional "caption" and the
 * "price" in currency format. Tapping a row that has a guid opens MenusItemPreview. Rows reuse
 * convertView through a tagged ViewHolder, and setItems replaces the whole data set and notifies
 * the list.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusSectionModel;
import com.zalralor.views.ThreadedImageView;

/**
 * 
 * A class to provide linear view iterables to fill a list view
 *
 */
public class MenusSectionListAdapter extends AbstractListAdapter {

	public static final String TAG = MenusSectionListAdapter.class.getName();
	
	public MenusSectionListAdapter(Context context) {
		super(context);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder;
		View rowView = convertView;
		
        if (rowView == null) {
        	
       		rowView = mInflater.inflate(R.layout.menus_section_row, parent, false);
       		viewHolder = new ViewHolder();
       		
       		viewHolder.title = (TextView) rowView.findViewById(R.id.title);
       		viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
       		viewHolder.price = (TextView) rowView.findViewById(R.id.price);
       		viewHolder.image = (ThreadedImageView) rowView.findViewById(R.id.image);
       		// The image settings are applied once, when the row is first inflated, and stay with
       		// the view through recycling.
       		viewHolder.image.setScaleType( ImageView.ScaleType.CENTER_CROP );
       		viewHolder.image.init(null, null, 50, 50);
       		viewHolder.image.setRoundedCorner(5f);
       		viewHolder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
            rowView.setTag (viewHolder);
            
        } else {
        	
           	viewHolder = (ViewHolder) rowView.getTag();
           	// Only a recycled row calls recycle on its image view, and it does so before this
           	// position's thumbnail is set or the view is hidden.
           	viewHolder.image.recycle();
        }
        
        DataRow row = items.get(position);
        
        String imageUrl = row.getValue("thumbnail");
        // Visibility is set in both branches because a recycled row may still be showing an
        // earlier thumbnail. A row with no "thumbnail" hides the image view.
        if( !Utils.isEmpty(imageUrl) ) {
        	viewHolder.image.setImageUrl(imageUrl);
        	viewHolder.image.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.image.setVisibility(View.GONE);
        }
        
        ViewBuilder.titleText( viewHolder.title, row.getValue("name") );
        
        String subtitle = row.getValue("caption");
        if( !Utils.isEmpty(subtitle) ) {
        	ViewBuilder.infoText( viewHolder.subtitle, subtitle);
        	viewHolder.subtitle.setVisibility(View.VISIBLE);
        } else {
        	viewHolder.subtitle.setVisibility(View.GONE);
        }
        
        // The price is always shown in bold, whatever the caption and image show.
        String price = Utils.getCurrencyDisplay( row.getValue("price") );
        ViewBuilder.infoText(viewHolder.price, price);
        viewHolder.price.setTypeface(Typeface.DEFAULT_BOLD);
        
        ViewBuilder.listViewRow(rowView, position, listHasBackground, viewHolder.rightArrow);
        return rowView;
	}
	
	
	/**
	 * The list is cleared before the new data is added, so a repeat reply replaces rows instead of
	 * duplicating them.
	 */
	public void setItems(MenusSectionModel data) {
		items.clear();
		items.addAll( data.getData() );
		notifyDataSetChanged();
	}

	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showPreview(position);
	}
	
	
	/**
	 * A row without a "guid" is ignored, with no feedback to the user.
	 */
	private void showPreview(int position) {
		
		DataRow row = items.get(position);
		String val = row.getValue("guid");
		
		if( !Utils.isEmpty(val) ) {

			final Intent intent = new Intent(context, MenusItemPreview.class);
			// FLAG_ACTIVITY_NEW_TASK is set because the adapter starts activities from a plain
			// Context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra( IntentExtras.get("guid"), val);
			// The preview's title extra comes from "name", the same field shown as this row's
			// title.
			intent.putExtra( IntentExtras.get("title"), row.getValue("name") );

			context.startActivity(intent);
			
		} 
	}
	
	
	private static class ViewHolder {
		ThreadedImageView image;
		TextView title;
		TextView subtitle;
		TextView price;
		ImageView rightArrow;
	}
	
}
