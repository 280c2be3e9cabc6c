/*
 * Lists the top users for the filter passed in the arguments, with a refresh item in the menu.
 * Each onStart builds a new adapter and calls getTopUsers. That call shows progress and asks
 * DataAccess for the data, with this fragment as the callback. onDataReady stores the list and
 * posts success to the handler, and success fills the adapter and hides progress. The refresh
 * action calls getTopUsers again and shows a spinner in the action bar for 500 ms.
 */
package com.zalralor.app_1601.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalralor.app_1601.R;
import com.zalralor.app_1601.TopUsers;
import com.zalralor.app_1601.TopUsersListAdapter;
import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractFragmentTabPagerActivity;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.MoroMenuItem;
import com.zalralor.models.TopUsersModel;
import com.zalralor.userActions.MoroActionListener;

public class TopUsersFragmentList extends AbstractListFragment {
	
	public static final String TAG = TopUsersFragmentList.class.getName();
	
	private String filter;

	/**
	 * Stays false until the first successful load and is never reset afterwards.
	 */
	private boolean initialized;
	
	/**
	 * Bound to the looper of the thread that constructs the fragment. Both result runnables run
	 * there.
	 */
	protected Handler handler = new Handler();
	
	private Runnable success = new Runnable() {
		public void run() {
			// After the first load, every later success calls recycle(true) before setting items.
			// This includes a new adapter created by a later onStart.
			if(initialized){
				((TopUsersListAdapter)listAdapter).recycle(true);
			}
			
			listAdapter.setItems(list);
			
			progress.setVisibility(View.GONE);
			
			initialized = true;
		}
	};

	private Runnable error = new Runnable() {

		public void run() {
			progress.setVisibility(View.GONE);
		}
		
	};	
	
	@Override
	public 	void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setListAdapter(listAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Replaces the context with the application-wide one from AppContext, which the adapter
		// and the refresh listener then use.
		context = AppContext.get();
        
		// The filter is passed into the top-users URL on every request.
		filter = extras.getString(IntentExtras.get("filter"));
		
		setHasOptionsMenu(true);
	}
	
	
	@Override
	public void onStart() {
		super.onStart();
		listAdapter = new TopUsersListAdapter(context);
		ViewBuilder.listView(getListView(), listAdapter);
		// Each new adapter is told whether the list has a custom background image.
		listAdapter.setListHasBackground(hasCustomBgImage());
		
		getTopUsers();		
	}	
	
	protected String getBackgroundImageUrl() {
		return ((TopUsers)getActivity()).getBackgroundImageUrl();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.list, container, false);
			
		progress = (RelativeLayout) view.findViewById(R.id.progress_component_large);
		// onCreateView runs before onStart, so progress is assigned before getTopUsers makes it
		// visible.
		progress.setVisibility(View.GONE);
	
	    return view;	    
	}	

	public void getTopUsers(){
		// Shown for every request. It is hidden again by either success or error.
		progress.setVisibility(View.VISIBLE);		
		
		String url = confMan.getTopUsersUrl(filter);
		
		DataAccess.getInstance().getData(url, false, AppSections.TOP_USERS, this);	
	}
	
	public void onDataError(Exception e) {
		handler.post(error);
	}

	@SuppressWarnings("unchecked")
	public void onDataReady(Object data) {
		TopUsersModel dataModel = (TopUsersModel) data;			
		// Replaces the inherited list field. The adapter only receives it when success runs on the
		// handler's thread.
		this.list = dataModel.getData();		
		handler.post(success);		
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The refresh option is added through the hosting activity's menu helper, with
		// OnRefreshClickListener as its action.
		MoroMenuItem moroMenuItem = new MoroMenuItem(getString(R.string.refresh), R.drawable.ab_refresh_icon,
				new OnRefreshClickListener(context));
		((AbstractFragmentTabPagerActivity)getActivity()).getMenuHelper().addMenuOption(menu, moroMenuItem);	
	}	
	
	private class OnRefreshClickListener extends MoroActionListener {

		/**
		 * Saved on click so execute can clear the spinner from the same item.
		 */
		private MenuItem menuItem;

		public OnRefreshClickListener(Context ctx) {
			super(ctx);
		}

		public boolean onMenuItemClick(MenuItem item) {
			menuItem = item;
			// Swaps the item's icon for a progress layout, then defers to MoroActionListener's own
			// click handling.
			menuItem.setActionView(R.layout.progress_action_bar);
			
			return super.onMenuItemClick(item);
		}

		
		@Override
		public void execute() {
			// The spinner is removed after a fixed 500 ms, whether or not the data has arrived.
			// The reload itself starts right away below.
			handler.postDelayed(new Runnable() {
				public void run() {
					menuItem.setActionView(null);
				}
			}, 500L);
			getTopUsers();
		}
	}
}
