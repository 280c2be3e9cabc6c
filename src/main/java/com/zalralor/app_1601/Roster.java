/*
 * Shows a team roster as a cover flow of athlete images that loads asynchronously. onCreate builds
 * the views and calls getRoster, which shows the progress view and asks DataAccess for the roster
 * feed with this activity as the callback. onDataReady stores the rows in the inherited items list
 * and posts dataReady to the handler, so the adapter is filled there and not on the callback's
 * thread. Selecting an item puts the athlete's name in the title, clicking opens the athlete
 * profile, and a long press opens an image preview. The media player view is reattached on resume
 * and cleaned up on destroy.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.RosterCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.framework.AbstractSimpleCoverflowActivity;
import com.zalralor.helpers.StringHelper;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.AthleteModel;
import com.zalralor.models.DataRow;
import com.zalralor.userActions.MoroActionListener;
import com.zalralor.views.MediaPlayerLayout;

public class Roster extends AbstractSimpleCoverflowActivity
{
	public static final String TAG = Roster.class.getName();
	
	private RosterCoverFlowAdapter listAdapter;
	private MediaPlayerLayout mediaPlayer;
	private AthleteModel dataModel;
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		setContentView( R.layout.simple_coverflow );
		configActionBar();
		
		listAdapter = new RosterCoverFlowAdapter( context );

		coverFlow = (CoverFlow) findViewById( R.id.coverflow );
		ViewBuilder.coverFlow( coverFlow, listAdapter, new OnRosterItemClick(), new OnRosterItemSelected() );
		// Registering the cover flow makes a long press call onCreateContextMenu below.
		registerForContextMenu( coverFlow );
		
		progress = (RelativeLayout) findViewById( R.id.progress_component_large );
		
		mediaPlayer = (MediaPlayerLayout) findViewById( R.id.media_player );
		coverflowTitle = (TextView) findViewById( R.id.title );
		// The title stays empty until the first selection writes the athlete's name into it.
		ViewBuilder.coverFlowTitleText( coverflowTitle, "" );

		// This must run after progress is assigned, because getRoster sets that view's visibility.
		getRoster();
	}
	
	private void getRoster()
	{
		progress.setVisibility( View.VISIBLE );

		String url = confMan.getRosterUrl( categoryId );
		// The result comes back through onDataReady or onDataError on this activity.
		DataAccess.getInstance().getData( url, false, AppSections.ROSTER, this );
	}
    
	@Override
	protected String getImageKey()
	{
        // This is the DataRow column that holds each athlete's image URL. onCreateContextMenu also
        // reads it to get the preview thumbnail.
        return "headshot";
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// findViewById returns null when the layout has no media player view, so both lifecycle
		// calls are guarded.
		if( mediaPlayer != null )
			mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if( mediaPlayer != null )
			mediaPlayer.cleanup();
	}
    
	@Override
	public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
	{
		// No menu is built here. The selected item id is cast to int and used as an index into
		// items, and the row's image then opens in ImagePreview with an empty id extra.
		DataRow row = items.get( (int)coverFlow.getSelectedItemId() );
		Intent intent = new Intent( context, ImagePreview.class );
		intent.putExtra( IntentExtras.get("thumbnail"), row.getValue(getImageKey()) );
		intent.putExtra( IntentExtras.get("id"), "" );
		intent.putExtra( IntentExtras.get("title"), title );
		startActivity( intent );
	}

	@Override
	public void onDataReady( Object data )
	{
		dataModel = (AthleteModel) data;
		// items is read later by the listeners, so every click and selection handler depends on
		// this assignment.
		this.items = dataModel.getData();
		
		handler.post( dataReady );
	}

	@Override
	public void onDataError( Exception e )
	{
		// error is a Runnable from the base class; posting it keeps the UI work on the handler's
		// thread.
		handler.post( error );
	}
	
	private Runnable dataReady = new Runnable() 
	{
		@Override
		public void run()
		{
			// Hands the whole list to the adapter and only then hides the progress view.
			listAdapter.setItems( items );
			progress.setVisibility( View.GONE );
		}
	};

	private void showPreview( int position )
	{
		Intent intent = new Intent( context, AthleteProfile.class );
		// The profile is looked up by the row's player_id. The activity's title is passed along as
		// the title extra.
		intent.putExtra( IntentExtras.get("id"), items.get(position).getValue("player_id") );
		intent.putExtra( IntentExtras.get("title"), title );
		startActivity( intent );
	}
	
	private class OnRosterItemClick implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick( AdapterView<?> parent, View view, int position, long id )
		{
			showPreview( position );
		}
	}

	private class OnRosterItemSelected extends OnItemSelectedAdapter
	{
		@Override
		public void onItemSelected( AdapterView<?> parent, View view, int position, long id )
		{
			DataRow row = items.get( position );

			coverFlow.setSkipLayout(true);

			// The first and last name are joined with a space, so "Ana" and "Ruiz" become "Ana
			// Ruiz".
			String titleStr = StringHelper.build(row.getValue("first_name"), " ", row.getValue("last_name"));
			coverflowTitle.setText( titleStr );
		}
	}
	
	private class OnToggleClickListener extends MoroActionListener
	{
		public OnToggleClickListener( Context context )
		{
			super( context );
		}

		@Override
		public void execute()
		{

		}
		
	}
}
