/*
 * Builds the child rows of the sessions list. It reuses convertView when one is given and
 * otherwise inflates a new row. It then binds the showtime into centered size-12 text and the city
 * into size-14 text, and applies the shared row styling with the right arrow.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

public class SessionsListAdapter extends AbstractExpandableListAdapter
{
	public static final String TAG = SessionsListAdapter.class.getName();
	
	public SessionsListAdapter( Context context )
	{
		super( context );
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
	{    	
		// Because views are reused, every field is bound again on each call so that no old row's
		// data shows.
		View rowView = convertView;

		if( rowView == null )
			rowView = mInflater.inflate( R.layout.sessions_item_row, parent, false );

		// items maps each group value to its rows, so the group's value, not its index, selects
		// the list.
		DataRow dr = items.get( groups.get(groupPosition) ).get( childPosition );
		
		TextView time = (TextView) rowView.findViewById( R.id.time );
		ViewBuilder.titleText( time, dr.getValue( "showtime" ) );
		time.setGravity( Gravity.CENTER );
		time.setTextSize( 12 );

		TextView body = (TextView) rowView.findViewById( R.id.body );
		ViewBuilder.subTitleText( body, dr.getValue( "city" ) ).setTextSize( 14 );
		
		ImageView arrow = (ImageView) rowView.findViewById( R.id.right_arrow );
		
		ViewBuilder.listViewRow( rowView, childPosition, listHasBackground, arrow );
		
		return rowView;
	}	
}
