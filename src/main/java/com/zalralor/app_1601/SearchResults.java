/*
 * Runs a search taken from an ACTION_SEARCH intent and shows the results in an expandable list
 * grouped by section. onCreate reads the query, sets up the views and calls getSearchResults. That
 * method shows the progress view and builds a SearchModel on a worker thread. The model's groups
 * and children go into the inherited groups and items fields, and then resultsReady or error is
 * posted to the handler. Tapping a child looks up the row's controller in
 * ConfigurationManager.detailControllersToActivities and starts the mapped activity by reflection.
 */
package com.zalralor.app_1601;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zalralor.constants.IntentExtras;
import com.zalralor.factory.ThreadFactory;
import com.zalralor.framework.AbstractFragmentExpandableListActivity;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.Logger;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.models.SearchModel;
import com.zalralor.views.MoroToast;

public class SearchResults extends AbstractFragmentExpandableListActivity implements ExpandableListView.OnChildClickListener
{
	public static final String TAG = SearchResults.class.getName();

	private SearchResultsListAdapter listAdapter;
	private String query;
	private RelativeLayout progress;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.expandable_list_empty_view );
		ViewBuilder.windowBackground( findViewById(R.id.window_container) );
		super.initBackground();
		
		configActionBar( getString(R.string.search) );

		Intent intent = getIntent();
		// For any other action the query stays null and is still passed to getSearchUrl.
		if( Intent.ACTION_SEARCH.equals( intent.getAction() ) )
			query = intent.getStringExtra( SearchManager.QUERY );

		progress = (RelativeLayout) findViewById( R.id.progress_component_large );
		// container is the empty-state view; it stays hidden on this screen.
		findViewById( R.id.container ).setVisibility( View.GONE );

		listAdapter = new SearchResultsListAdapter( context );
		listAdapter.setListHasBackground( hasBackgroundImage() );
		
		ViewBuilder.expandableListView( getExpandableListView(), listAdapter, this );
		
		getSearchResults();
	}
	
	private void getSearchResults()
	{
		progress.setVisibility( View.VISIBLE );
		
		ThreadFactory.newThread( new Runnable()
		{
			public void run()
			{
		 		String searchUrl = confMan.getSearchUrl( query, null );
	    		
				try
				{
					// The model is built on this worker thread. Any exception it or the getters
					// throw leads to the error runnable instead of resultsReady.
					SearchModel dataModel = new SearchModel( searchUrl, context );
					
					// groups and items are written on the worker thread and read only in runnables
					// posted after the write.
					groups = dataModel.getGroups();
					items = dataModel.getChildren( groups );
					
					handler.post(resultsReady);
				}
				catch( Exception e )
				{
					handler.post(error);
				}
			}
		}, StringHelper.build( TAG,"->","getSearchResults()") ).start();
	}

	@Override
	protected String getBackgroundImageUrl()
	{
		return confMan.getMoreBackgroundUrl();
	}
	
	private Runnable resultsReady = new Runnable()
	{
		public void run()
		{
			// With no items the adapter is left as it is and a "no results" toast is shown
			// instead. The progress view is hidden in both branches by the last line.
			if( !Utils.isEmpty(items) )
			{
				ExpandableListView lv = getExpandableListView();
				listAdapter.setItems( groups, items );
				
				progress.setVisibility( View.GONE );

				int cnt = groups.size();
				// Every group is expanded, so all results show without any tapping.
				for( int i=0; i<cnt; i++ )
					lv.expandGroup( i );
			}
			else
			{
				MoroToast.makeText( R.string.no_search_results, Toast.LENGTH_SHORT );
			}
			
			progress.setVisibility( View.GONE );
		}
	};
	
    private Runnable error = new Runnable()
    {
		public void run()
		{
			progress.setVisibility( View.GONE );
			// A failed search shows the same message as an empty one.
			MoroToast.makeText( R.string.no_search_results, Toast.LENGTH_SHORT );
		}
	};
	
	@Override
	public boolean onChildClick( ExpandableListView parent, View v, int groupPosition, int childPosition, long id )
	{
		// items maps each group value to its child rows, so the group's value, not its index,
		// picks the list.
		DataRow row = items.get( groups.get(groupPosition) ).get( childPosition );
		String contentGUID = row.getValue( "guid" );
		String dataType = row.getValue( "type" );
		String controller = row.getValue( "controller" );
		
		// A row with no controller, or with one that has no mapping, starts nothing but still
		// returns true.
		if( !Utils.isEmpty(controller) && ConfigurationManager.detailControllersToActivities.containsKey(controller) )
		{
			String activityName = ConfigurationManager.detailControllersToActivities.get( controller );

			if( activityName != null )
			{
				try
				{
					// The class name is the app package plus "." plus the mapped name, so package
					// "pkg" and name "Detail" give "pkg.Detail".
					String className = StringHelper.build(context.getPackageName(), ".", activityName);
					Class<?> c = Class.forName( className );

					Intent intent = new Intent( context, c );
					// Extras are added only when the guid is present. The guid goes under both the
					// guid and id keys, and the type is sent as a number, for example "3" becomes
					// 3 while "news" becomes 0.
					if( !Utils.isEmpty(contentGUID ))
					{
						intent.putExtra( IntentExtras.get("guid"), contentGUID );
						intent.putExtra( IntentExtras.get("id"), contentGUID );
						intent.putExtra( IntentExtras.get("itemType"), Utils.isNumeric(dataType) ? Integer.parseInt(dataType) : 0 );
					}
					startActivity( intent );
				}
				catch( Exception e )
				{
					// Any failure, such as a class that can't be found, is logged, and the click
					// is reported as not handled.
					Logger.logd( TAG, "Error starting activity from Search Results: " + e.getMessage() + " " + e.toString() );
					return false;
				}
			}
		}
		return true;
	}
}
