/*
 * Lists the configured share services as account types. The adapter is bound to the list first and
 * filled by setItems afterwards, which then notifies the list of the change.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractListActivity;
import com.zalralor.helpers.ViewBuilder;

public class FriendsAccountTypesList extends AbstractListActivity {
	public final static String TAG = FriendsAccountTypesList.class.getName();
	
	private FriendsAccountTypesListAdapter listAdapter;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		// The items come from local configuration rather than a request, so the large progress
		// indicator is hidden at once.
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		
		listAdapter = new FriendsAccountTypesListAdapter(context, getIntent());
		
		listAdapter.setListHasBackground(hasBackgroundImage());
		
		ViewBuilder.listView(this.getListView(), listAdapter);
		listAdapter.setItems();
	}	

}
