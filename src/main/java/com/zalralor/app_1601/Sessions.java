/*
 * Lists tour sessions in an expandable list grouped by date, with an optional filter. onCreate
 * sets up the background and the empty view, reads the optional dataKey and criteria extras and
 * requests the tour feed through DataAccess with this as the callback. onDataReady filters the
 * rows when both extras are present, puts the groups and the date-grouped rows into the inherited
 * fields and posts itemsReady. onDataError posts error, which shows the empty view. Tapping a
 * child opens TourPreview for that session's guid.
 */
package com.zalralor.app_1601;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentExpandableListActivity;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.TourModel;

import java.util.List;

public class Sessions extends AbstractFragmentExpandableListActivity implements ExpandableListView.OnChildClickListener
{
	public static final String TAG = Sessions.class.getName();

	private RelativeLayout progress;
	private RelativeLayout emptyView;
	private SessionsListAdapter listAdapter;
	private String criteria;
	private String dataKey;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        setContentView( R.layout.expandable_list_empty_view );

        super.initBackground();
        // With a background image, the list gets a semi-transparent version of the odd-row color.
        if( hasBackgroundImage() )
        	findViewById( android.R.id.list ).setBackgroundDrawable( ThemeManager.getSemiTransparentDrawable( confMan.getListColorOdd()) );
        
        // dataKey is read under a literal key and criteria through IntentExtras; either one may be
        // null.
        dataKey = extras.getString( "com.zalralor.application.dataKey" );
        criteria = extras.getString( IntentExtras.get("criteria") );
        
        progress = (RelativeLayout) findViewById( R.id.progress_component_large );

        listAdapter = new SessionsListAdapter( context );
		listAdapter.setListHasBackground( hasBackgroundImage() );
		
		ViewBuilder.expandableListView( getExpandableListView(), listAdapter, this );
		
		configActionBar();
		
        // The empty view stays hidden unless the data request fails.
        emptyView = (RelativeLayout) findViewById( R.id.container );
        emptyView.setVisibility( View.GONE );
        emptyView.setBackgroundDrawable( ThemeManager.getTransparentDrawable() );
        
        TextView emptyTitle = (TextView) findViewById( R.id.title );
        emptyTitle.setTextColor( ThemeManager.getListTextColorInfo() );
        emptyTitle.setText( getString(R.string.no_results) );
        
        TextView emptyBody = (TextView)  findViewById( R.id.body );
        emptyBody.setTextColor( ThemeManager.getListTextColorInfo() );
        emptyBody.setText( getString(R.string.no_results) );
        // Title and body both get the no-results text, but only the title is left visible.
        emptyBody.setVisibility( View.GONE );
        
        findViewById( R.id.post_photo ).setVisibility( View.GONE );
        
        ImageView imageView = (ImageView) findViewById( R.id.icon );
        imageView.setVisibility( View.GONE );
        
        // This runs last because the callbacks use progress and emptyView, which must be assigned
        // by then.
        getItems();
    }
    
    private void getItems()
    {
    	String url = confMan.getToursUrl( categoryId );
		DataAccess.getInstance().getData( url, false, AppSections.TOUR, this );
    }
    
	@Override
	protected String getBackgroundImageUrl()
	{
		return confMan.getMoreBackgroundUrl();
	}

	@Override
	public void onDataError( Exception e )
	{
		handler.post(error);
	}
	
	@Override
	public void onDataReady( Object data )
	{
		TourModel dataModel = (TourModel) data;
		List<DataRow> fromData;
		
		// Filtering needs both extras; if either is missing, the whole feed is shown.
		if( dataKey != null && criteria != null )
			fromData = dataModel.getToursByCriteria( dataKey, criteria );
		else 
			fromData = dataModel.getData();
		
		groups   = dataModel.getGroups( fromData );
		// items is keyed by the groups derived from the same chosen rows, so every group has a
		// matching list.
		items	 = dataModel.getToursGroupedByDate( fromData, groups );
		
		handler.post(itemsReady);
	}
	
	private Runnable itemsReady = new Runnable()
	{
		public void run()
		{
			ExpandableListView lv = getExpandableListView();
			
			// With no groups the adapter is not updated, and the empty view is still hidden.
			if( !groups.isEmpty() )
			{
				listAdapter.setItems( groups, items );
				
				// Every group is expanded so all sessions are shown.
				for( int i=0; i<groups.size(); i++ )
					lv.expandGroup( i );
			}
			progress.setVisibility( View.GONE );

	        emptyView.setVisibility( View.GONE );
		}
	};


	public Runnable error = new Runnable()
	{
		public void run()
		{
			progress.setVisibility( View.GONE );
			
	        emptyView.setVisibility( View.VISIBLE );
		}
	};
	
	public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id )
	{
		showPreview( groupPosition, childPosition );
		// Always returns true, so every child tap counts as handled.
		return true;
	}
	
	private void showPreview( int groupPosition, int childPosition )
	{
		DataRow row = items.get( groups.get(groupPosition) ).get( childPosition );
		
		Intent i = new Intent( context, TourPreview.class );
		// Started with FLAG_ACTIVITY_NEW_TASK through context. This class's name goes along as the
		// initiator extra.
		i.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
		i.putExtra( IntentExtras.get("guid"), row.getValue("guid") );
		i.putExtra( IntentExtras.get("title"), title );
		i.putExtra( IntentExtras.get("initiator"), TAG );

		context.startActivity( i );
	}
}
