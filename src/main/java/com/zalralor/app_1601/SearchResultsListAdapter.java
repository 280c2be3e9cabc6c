/*
 * Builds the child rows of the search results list: each row shows an image, body text and an icon
 * chosen by the row's type. Instead of using convertView, built views are cached in the inherited
 * views map, keyed by the DataRow's hashCode. Once that map holds more than 10 views, recycle
 * frees the views scrolled above the screen and empties the map, so rows are built again. makeView
 * inflates a row and sets the shared holder field, which getChildView fills right afterwards; the
 * two depend on that order.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.framework.AbstractExpandableListAdapter;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.ThreadedImageView;

public class SearchResultsListAdapter extends AbstractExpandableListAdapter
{
	public static final String TAG = SearchResultsListAdapter.class.getName();
	
	/**
	 * Points at the holder of the most recently inflated row, so it is valid only right after
	 * makeView.
	 */
	private ChildViewHolder holder;

	public SearchResultsListAdapter( Context context )
	{
		super( context );
	}

	@Override
	public View getChildView( int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent )
	{
		DataRow row = items.get( groups.get(groupPosition) ).get( childPosition );
		
		// When the 11th view is cached, the next call clears the map first, so this lookup misses
		// and the row is rebuilt.
		if( views.size() > 10 )
			recycle();
		
		// Rows with equal hashCode share one cached view, and a cached view is returned as it is,
		// without binding it again.
		View rowView = views.get( row.hashCode() );

		if( rowView == null )
		{
			rowView = makeView( parent );
			views.put( row.hashCode(), rowView );
	
			holder.image.setImageUrl( row.getValue( "imgurl" ) );
			ViewBuilder.titleText( holder.body, row.getValue( "body" ) );
			
			String type = row.getValue( "type" );
			// The fanwall icon is the default for any type not listed below, or for none.
			if( type == null ) type = "";
			int resourceId = R.drawable.u_fanwall;
			if( type.equals( "music" ) )
				resourceId = R.drawable.u_music;
			
			else if( type.equals( "news" ) )
				resourceId = R.drawable.u_news;
			
			else if( type.equals( "photos" ) )
				resourceId = R.drawable.u_photos;
			
			else if( type.equals( "showphotos" ) )
				resourceId = R.drawable.u_showphotos;
			
			else if( type.equals( "shows" ) )
				resourceId = R.drawable.u_shows;
			
			else if( type.equals( "videos" ) )
				resourceId = R.drawable.u_videos;
			
			holder.typeIcon.setImageResource( resourceId );
			ViewBuilder.listViewRow( rowView, childPosition, listHasBackground, null );
		}

		return rowView;
	}
	private View makeView( ViewGroup parent )
	{
		View rowView = mInflater.inflate( R.layout.search_results_item_row, parent, false );

		holder = new ChildViewHolder();
		holder.body = (TextView) rowView.findViewById( R.id.body );
		holder.image = (ThreadedImageView) rowView.findViewById( R.id.image );
    	// Sets up the thumbnail at 72 by 72 with rounded corners of radius 7.
    	holder.image.init( null, null, 72, 72 );
		holder.image.setRoundedCorner( 7 );
		holder.typeIcon = (ImageView) rowView.findViewById( R.id.type );
		
		// The tag lets recycle get the holder back from a cached view.
		rowView.setTag( holder );
		
		return rowView;
	}
	
	private void recycle()
	{
		int cnt = views.size();
		for( int i=0; i<cnt; i++ )
		{
			View view = views.get( views.keyAt( i ) );
			int[] location = new int[2];
			view.getLocationOnScreen( location );
			// A view whose bottom edge is at or above the top of the screen counts as off screen:
			// a top of -120 and a height of 100 give -20, so its images are released.
			if( location[1] + view.getHeight() <= 0 )
			{
				ChildViewHolder vh = (ChildViewHolder) view.getTag();
				vh.image.recycle();
				vh.typeIcon.setImageBitmap( null );
				vh.image = null;
				vh.typeIcon = null;
			}
		}
		// Every view is dropped from the map, visible ones included, and then a garbage collection
		// is requested.
		views.clear();
		System.gc();
	}
	
	private static class ChildViewHolder
	{
		TextView body;
		ThreadedImageView image;
		ImageView typeIcon;
	}
}
