/*
 * Shows one menu item's details as a list: it reads the DataRow passed in the intent extras, puts
 * the row's "name" in a header above the list, and hands the row to MenusItemInfoListAdapter,
 * which builds the description and price rows. The background image comes from the configured
 * menus background URL.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;
import com.zalralor.views.HeaderTextView;

public class MenusItemInfo extends AbstractListActivity {

	public static final String TAG = MenusItemInfo.class.getName();
	
	/**
	 * Created in onCreate and filled only after it is attached to the ListView, so the list starts
	 * empty and then redraws.
	 */
	private MenusItemInfoListAdapter listAdapter;
	
	private DataRow item;
	

	@Override 
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.list_simple);
        super.initBackground();
        
        ViewBuilder.windowBackground( findViewById(R.id.window_container) );
        
        // The row is read with the same key that MenusItemPreview.createTabs uses to put it into
        // the intent. If the extra is missing, item is null and the next line throws a
        // NullPointerException.
        item = (DataRow) extras.getSerializable( IntentExtras.get("dataRowObjects") );
        HeaderTextView titleHeader = new HeaderTextView( context, item.getValue("name") );
        LinearLayout lvHeaderLayout = new LinearLayout(context);
        lvHeaderLayout.setOrientation(LinearLayout.VERTICAL);
        lvHeaderLayout.addView(titleHeader);
        
        listAdapter = new MenusItemInfoListAdapter(context);
		listAdapter.setListHasBackground( hasBackgroundImage() );
        ListView lv = ViewBuilder.listViewWithHeader( getListView(), listAdapter, lvHeaderLayout, false );
        lv.setDividerHeight(0);
        
        // Called last, after the adapter is attached. setItem calls notifyDataSetChanged, so the
        // list asks getCount again and then shows the rows.
        listAdapter.setItem(item);
    }
	
    @Override
    protected String getBackgroundImageUrl() {
		return confMan.getMenusBackgroundUrl();
	}
    
}
