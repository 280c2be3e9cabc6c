/*
 * Lists links for a category. The activity adds LinksFragmentList to list_container and provides
 * the handler, categoryId and background URL. Each time the fragment starts, it creates a fresh
 * LinksListAdapter and fetches the links through DataAccess. Results and errors are posted to the
 * activity's handler, which fills the adapter and hides the progress view. The activity's media
 * player is reattached on resume and cleaned up on destroy.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalralor.cache.DataAccess;
import com.zalralor.constants.AppSections;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.framework.AbstractFragmentActivity;
import com.zalralor.framework.AbstractListFragment;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.LinksModel;
import com.zalralor.views.MediaPlayerLayout;

public class Links extends AbstractFragmentActivity {
	
	public static final String TAG = Links.class.getName();
	
	private MediaPlayerLayout mediaPlayer;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_fragment_admob);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		
		mediaPlayer = (MediaPlayerLayout)findViewById(R.id.media_player);
		
        configActionBar();
		
        LinksFragmentList listFragment = new LinksFragmentList();// first Fragment
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.list_container, listFragment);
        ft.commit();
    }
	
	@Override
	protected String getBackgroundImageUrl() {
		return confMan.getMoreBackgroundUrl();
	}
	
	/**
	 * Casts getActivity() to Links for the handler, categoryId and background URL, so it can only
	 * be hosted by Links.
	 */
	public static class LinksFragmentList extends AbstractListFragment implements OnDataReadyListener{		
		
		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			setListAdapter(listAdapter);
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(false);
		}
		
		@Override
		protected String getBackgroundImageUrl() {
			return ((Links)getActivity()).getBackgroundImageUrl();
		}
		
		@Override
		public void onStart() {
			super.onStart();
			// A new adapter is created and the links are fetched again every time the fragment
			// starts, not only on first creation.
			listAdapter = new LinksListAdapter(context);
			ViewBuilder.listView(getListView(), listAdapter);
			// The background flag is set before the data arrives; rows read it when they are first
			// inflated.
			listAdapter.setListHasBackground(hasCustomBgImage());
			getLinks();
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			view = inflater.inflate(R.layout.list, container, false );	
			progress = (RelativeLayout) view.findViewById(R.id.progress_component_large); 
			return view;
		}
		
		private void getLinks(){
			progress.setVisibility(View.VISIBLE);
			String url = confMan.getLinksUrl(((Links)getActivity()).categoryId);
			DataAccess.getInstance().getData(url, false, AppSections.LINKS, this);
		}
		
		@Override
		public void onDataError(Exception e) {
			((Links)getActivity()).handler.post(error);
		}
		
		@Override
		public void onDataReady(Object data) {
			LinksModel dataModel = (LinksModel)data;
			// list is assigned in the callback and only read by success after the post, so the
			// adapter is updated on the handler's thread.
			list = dataModel.getData();
			((Links)getActivity()).handler.post(success);
		}
		
		private Runnable success =new Runnable(){
			@Override
			public void run() {
				listAdapter.setItems(list);
				progress.setVisibility(View.GONE);
			}
		};
		
		private Runnable error =new Runnable(){
			@Override
			public void run() {
				progress.setVisibility(View.GONE);
			}
		};
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// findViewById can return null when the layout lacks the player, hence the checks here and
		// in onDestroy.
		if(mediaPlayer!=null) mediaPlayer.reattach();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mediaPlayer!=null) mediaPlayer.cleanup();
	}
}
