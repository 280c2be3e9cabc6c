/*
 * Fills the top-level menus list from a MenusModel, one row per DataRow showing "title" and an
 * optional "subtitle", and opens MenusSection for a tapped row. Rows reuse convertView through a
 * ViewHolder stored as the view's tag. setItems replaces the whole list and notifies the ListView.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListAdapter;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.MenusModel;
import com.zalralor.views.MoroToast;

/**
 * 
 * A class to provide linear view iterables to fill a list view
 *
 * */
public class MenusListAdapter extends AbstractListAdapter {

	public static final String TAG = MenusListAdapter.class.getName();
	
	
	public MenusListAdapter(Context context) {
		super(context);
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder;
		View rowView = convertView;
		
        // A row is inflated and its holder built only when the ListView has no recycled view to
        // offer.
        if (rowView == null) {
       		rowView = mInflater.inflate(R.layout.menus_list_row, parent, false);
       		viewHolder = new ViewHolder();
       		
       		viewHolder.title = (TextView) rowView.findViewById(R.id.title);
       		// Styles are applied once with empty text. The real text is set for each position
       		// further down.
       		ViewBuilder.titleText(viewHolder.title, "");
       		viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
       		ViewBuilder.infoText( viewHolder.subtitle, "" );
       		
       		viewHolder.rightArrow = (ImageView) rowView.findViewById(R.id.right_arrow);
       		
            rowView.setTag (viewHolder);
            
        } else {
           	viewHolder = (ViewHolder) rowView.getTag();
        }
        
        DataRow row = items.get(position);
        viewHolder.title.setText( row.getValue("title") );
        String subtitle = row.getValue("subtitle");
        // Both branches set visibility and title padding, because a recycled row may carry either
        // state. Without a subtitle the title is pushed down 7 px. With one, the padding is reset
        // to 0.
        if( !Utils.isEmpty(subtitle) ) {
        	viewHolder.subtitle.setVisibility(View.VISIBLE);
        	viewHolder.subtitle.setText(subtitle);
        	viewHolder.title.setPadding(0, 0, 0, 0);
        } else {
        	viewHolder.subtitle.setVisibility(View.GONE);
        	viewHolder.title.setPadding(0, 7, 0, 0);
        }
        
        ViewBuilder.listViewRow(rowView, position, listHasBackground, viewHolder.rightArrow);
        
        return rowView;
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		showPreview(position);
	}
	
	
	/**
	 * The list is cleared before the new data is added, so a repeat call replaces rows instead of
	 * appending. data.getData() must not be null.
	 */
	public void setItems(MenusModel data) {
		items.clear();
		items.addAll( data.getData() );
		notifyDataSetChanged();
	}
	
	
	/**
	 * A row without a "guid" opens nothing and shows a short "no preview" toast instead.
	 */
	public void showPreview(int position) {
		
		DataRow row = items.get(position);
		String val = row.getValue("guid");
		
		if( !Utils.isEmpty(val) ) {

			final Intent intent = new Intent(context, MenusSection.class);
			// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called from a
			// non-Activity Context, and this adapter holds only a Context.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra( IntentExtras.get("guid"), val);
			intent.putExtra( IntentExtras.get("title"), row.getValue("title") );

			context.startActivity(intent);
			
		} else {
			MoroToast.makeText(R.string.no_preview_available, Toast.LENGTH_SHORT);
		}
	}
	
	
	/**
	 * Caches the row's child views so getView avoids findViewById on recycled rows.
	 */
	private static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView rightArrow;
	}
	
}
