/*
 * Backs the item-info list with at most two fixed rows: an optional description taken from
 * "caption" and a price row. setItem reads the DataRow, formats the price and notifies the list.
 * getCount then reports 2 rows when the description is non-empty and 1 otherwise, and getView
 * hands out cached views instead of recycling convertView. Each row view is inflated on its first
 * request and returned again on every later request.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterHashMap;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.ActionRowViewHolder;
import com.zalralor.viewHolders.SingleTextViewHolder;

public class MenusItemInfoListAdapter extends AbstractListAdapterHashMap {

	public static final String TAG = MenusItemInfoListAdapter.class.getName();
	
	/**
	 * Position 0 is the description only when one exists. Otherwise getView serves the price row
	 * at every position.
	 */
	public static final int DESCRIPTION_ROW	= 0;
	public static final int PRICE_ROW		= 1;
	
	/**
	 * Recomputed on each getCount call rather than stored by setItem.
	 */
	private int rowCnt;
	
	/**
	 * Built lazily by getView and then kept, so each row is inflated at most once per adapter.
	 */
	private View priceView;
	private View descView;
	
	private DataRow item;
	private String description;
	private String price;
	
	
	public MenusItemInfoListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View row = null;
		
		// With an empty description, getCount is 1 and position 0 falls to the else branch, so the
		// single row is the price. With a caption, position 0 is the description and position 1 is
		// the price.
		if (position == DESCRIPTION_ROW && !Utils.isEmpty(description) ) {
			if(descView == null)
				descView = getDescriptionRowView(parent);
			row = descView;
			
		} else {
			if(priceView == null)
				priceView = getPriceRowView(parent);
			row = priceView;
		}
		return row;
	}

	@Override
	public int getCount() {
		
		int retval = 0;
		
		// Before setItem both fields are null and the list has 0 rows. After setItem, price holds
		// the result of String.format and is non-null, so there is at least one row. For example,
		// caption "Grilled" gives 2 rows and an empty caption gives 1.
		if ( description != null || price != null ) {
			rowCnt = 1;
			if ( !Utils.isEmpty(description) )
				rowCnt++;
			retval = rowCnt;
		}
		
		return retval;
	}
	
	
    private View getDescriptionRowView(ViewGroup parent) {
        
    	View rowView = mInflater.inflate(R.layout.simple_text_row, parent, false);
        
        SingleTextViewHolder holder = new SingleTextViewHolder();
        // Padding values are raw pixels, as View.setPadding takes them.
        rowView.setPadding(12, 15, 6, 10);
        
        holder.description = (TextView) rowView.findViewById(R.id.text);
        ViewBuilder.bodyText( holder.description, description );
        
        ViewBuilder.listViewRow(rowView, 1, listHasBackground, null, false);         
        return rowView;
    }
    

    private View getPriceRowView(ViewGroup parent) {
    	
        View rowView = mInflater.inflate(R.layout.action_row, parent, false);
        ActionRowViewHolder holder = new ActionRowViewHolder();
        rowView.setTag(holder);
        rowView.setPadding(10, 7, 10, 15);
        // The icon and arrow are hidden because this row only displays the price and is not
        // tappable.
        rowView.findViewById(R.id.action_icon).setVisibility(View.GONE);
        rowView.findViewById(R.id.right_arrow).setVisibility(View.GONE);
        
        holder.actionText = (TextView) rowView.findViewById(R.id.action_text);
        holder.contentWrapper = (RelativeLayout) rowView.findViewById(R.id.action_row_wrapper);
        holder.parentHasBackground = listHasBackground;
        ViewBuilder.actionRow(rowView, price, -1, 1);
        // The wrapper gets the theme's media-box background and a 55 px minimum height, so the
        // price shows as a boxed block.
        holder.contentWrapper.setBackgroundDrawable( ThemeManager.getMediaBoxBackground() );
        holder.contentWrapper.setPadding(5, 15, 5, 15);
        holder.contentWrapper.setMinimumHeight(55);
        return rowView;
    }
    
    
    public void setItem(final DataRow item) {
    	
    	this.item = item;
    	
    	// The price goes through three steps: currency display of the raw "price" value, insertion
    	// into the R.string.price format, then StringHelper.replaceValues with a single and a
    	// double space.
    	description = this.item.getValue("caption");
    	price = Utils.getCurrencyDisplay( this.item.getValue("price") );
    	price = String.format( context.getString(R.string.price), price );
    	price = StringHelper.replaceValues(price, " ", "  ");
    	
    	notifyDataSetChanged();
    }

}
