/*
 * Builds one list row per album, showing its "cfimage" thumbnail and its title. Rows are cached by
 * position in the base class's views map and built once each, and the convertView that Android
 * passes in is ignored. When more than 10 rows are cached, recycle(false) frees the images of rows
 * scrolled off the top and then empties the whole cache, so later calls rebuild those rows.
 * recycle(true), called by the activity on pause, frees every row's image.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.viewHolders.FramedAvatarRowViewHolder;
import com.zalralor.views.ThreadedImageView;

import java.util.List;

public class DiscographyListAdapter extends AbstractListAdapter {
    
	public static final String TAG = DiscographyListAdapter.class.getName();
   
	
    private List<DataRow> albums;
    /**
     * holder always points to the holder of the row made most recently; getView fills it right
     * after makeView.
     */
    private FramedAvatarRowViewHolder holder;
    
    public DiscographyListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View row, ViewGroup parent) {
    	// recycle clears the whole cache even when it frees only the images of off-screen rows. On
    	// the 11th cached row, for example, every row, the visible ones too, is rebuilt when next
    	// requested.
    	if ( views.size() > 10 ) {
    		recycle(false);
    	}
    	
    	// Views are looked up by position, so each album keeps its own row.
    	View useView = views.get(position);
    	if ( useView == null ) {
        	useView = makeView(parent);
        	views.put(position, useView);
        	DataRow item = albums.get(position);
        
        	String thumbUrl = item.getValue("cfimage");
        	holder.avatar.setImageUrl(thumbUrl);
        	
        	ViewBuilder.titleText(holder.title, item.getValue("title"));
        	ViewBuilder.listViewRow(useView, position, listHasBackground, holder.rightArrow);
        	// Each row keeps a minimum height of 75.
        	useView.setMinimumHeight(75);
        }
        return useView;
	}
    
    private View makeView(ViewGroup parent) {
    	holder = new FramedAvatarRowViewHolder();
		
    	View rowLayout = mInflater.inflate(R.layout.framed_avatar_row, parent, false);
		
		holder.title = (TextView) rowLayout.findViewById(R.id.title);
		holder.avatar = (ThreadedImageView) rowLayout.findViewById(R.id.avatar);
		holder.avatar.setScaleType(ImageView.ScaleType.CENTER_CROP);
		holder.avatar.init(null, null, 80, 80);
		
		holder.frame =  (ImageView) rowLayout.findViewById(R.id.avatar_frame);
		// The avatar frame is never shown in this list.
		holder.frame.setVisibility(View.GONE);
		
		holder.rightArrow = (ImageView) rowLayout.findViewById(R.id.right_arrow);
		
		// The tag lets recycle reach each row's avatar through its holder.
		rowLayout.setTag(holder);
		
		return rowLayout;
    }
    
    public void recycle(boolean recycleAll) {
    	int cnt = views.size();
		for ( int i = 0; i < cnt; i++ ) {
			// keyAt walks the cache by index, because positions are sparse keys.
			View view = views.get(views.keyAt(i));
			int[] location = new int[2];
			view.getLocationOnScreen(location);
			// A bottom edge at or above 0 means the row is above the top of the screen; with recycleAll
			// set, every cached row is freed.
			if ( recycleAll || ( location[1] + view.getHeight() <= 0 ) ) {
				FramedAvatarRowViewHolder vh = (FramedAvatarRowViewHolder) view.getTag();
				vh.avatar.recycle();
				// Clearing the reference means a freed avatar cannot be reused through this
				// holder.
				vh.avatar = null;
			}
		}
		views.clear();
    }

    @Override
    public Object getItem(int position) {
    	Object o = null;
    	try {
    		o = albums.get(position);
    	} catch ( Exception e ) {}
    	return o;
    }
    
    @Override
    public int getCount() {
    	// Before setItems is called, the adapter reports zero rows.
    	return albums == null ? 0 : albums.size();
    }

    @Override
    public void setItems(List<DataRow> p_items) {
    	// The list is kept by reference, so later changes to it show after the next
    	// notifyDataSetChanged.
    	albums = p_items;
    	notifyDataSetChanged();
    }

}
