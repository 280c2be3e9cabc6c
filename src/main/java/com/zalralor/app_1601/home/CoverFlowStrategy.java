/*
 * Shows the home photos as a cover flow: init finds the view and the title text, and wires an
 * adapter that reads each row's K_IMG image. Selecting an item shows its caption, and clicks go to
 * the base onItemClick. recycle releases the adapter's images after a pause, and resume rebuilds
 * the views.
 */
package com.zalralor.app_1601.home;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalralor.app_1601.R;
import com.zalralor.coverflow.CoverFlow;
import com.zalralor.coverflow.SimpleCoverFlowAdapter;
import com.zalralor.events.OnItemSelectedAdapter;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.List;

public class CoverFlowStrategy extends AbstractHomeStrategy {

    private CoverFlow coverFlow;
    private SimpleCoverFlowAdapter coverFlowAdapter;
    private TextView title; 
    
    
    public CoverFlowStrategy(Context context, AbstractHome home, List<DataRow> data) {
        super(context, home, data);
    }
    
    
    public void init() {
        
        // Requires the home layout to contain R.id.coverflow and R.id.title.
        coverFlow  = (CoverFlow ) home.findViewById( R.id.coverflow);
        coverFlow.setVisibility( View.VISIBLE);
        
        coverFlowAdapter = new SimpleCoverFlowAdapter(context, Keys.get( R.string.K_IMG));
        ViewBuilder.coverFlow( coverFlow, coverFlowAdapter, null, new OnCoverFlowSelectedListener());
        
        title = (TextView) home.findViewById( R.id.title);
        ViewBuilder.coverFlowTitleText( title, "");
        
        // Items are set after the adapter is attached to the view.
        coverFlowAdapter.setItems(data);
        
        coverFlow.setOnItemClickListener( this);
    }
    
    
    
    public void recycle() {
        
        // Passes true to the adapter's recycle; resume rebuilds the views with
        // notifyDataSetChanged.
        coverFlowAdapter.recycle( true);
    }
    
    
    public void resume() {
        
        // Layout is re-enabled before the data refresh so the rebuilt items are laid out.
        coverFlow.setSkipLayout( false);
        coverFlowAdapter.notifyDataSetChanged();
    }


    
    /**
     * An empty caption hides the title instead of leaving the previous item's text visible.
     */
    private class OnCoverFlowSelectedListener extends OnItemSelectedAdapter {

        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String val = data.get(position).getValue( R.string.K_CAPTION);
            
            if(!Utils.isEmpty(val)) {
                title.setText( val);
                title.setVisibility( View.VISIBLE);
            }
            else
                title.setVisibility( View.GONE);
            
        }
    };
}
