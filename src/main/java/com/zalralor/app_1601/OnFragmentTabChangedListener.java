/*
 * Restyles every tab each time the selection changes. The selected tab gets the selected
 * background on itself and the glossy selected drawable on its inner tab_background view; all
 * other tabs get the inactive pair. The four drawables are fetched once in the constructor and
 * reused on every change.
 */
package com.zalralor.app_1601;

import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.TabView;

public class OnFragmentTabChangedListener implements TabHost.OnTabChangeListener {
	
	public static final String TAG = OnFragmentTabChangedListener.class.getName();
	
	private TabHost mTabHost;
    private final FragmentActivity mActivity;
    private int mContainerId;
    
    private LayerDrawable tabBgSelected;
    private LayerDrawable tabBgInactive;
    private LayerDrawable tabBgGlossySelected;
	private LayerDrawable tabBgGlossyInactive;
    
	public OnFragmentTabChangedListener(TabHost mTabHost, FragmentActivity mActivity, int mContainerId){
		 this.mTabHost = mTabHost;
		 this.mActivity = mActivity;
		 this.mContainerId=mContainerId;
		 // Fetched once here, so the same drawable instances are set on each tab on every change.
		 initDrawables();
	}

	private void initDrawables(){
		tabBgSelected = ThemeManager.getTabLayoutBackground(true);
		tabBgInactive = ThemeManager.getTabLayoutBackground(false);
		tabBgGlossySelected = ThemeManager.getGlossyTabBackground(true);
		tabBgGlossyInactive = ThemeManager.getGlossyTabBackground(false);
	}
	
	@Override
	public void onTabChanged(String tabId){
		// With a null host, tab changes are ignored.
		if (mTabHost!=null){
			int childCount = mTabHost.getTabWidget().getChildCount();
			for (int i = 0; i < childCount; i++) {
				TabView tabView  = (TabView) mTabHost.getTabWidget().getChildTabViewAt(i);
				RelativeLayout tabWrapper = (RelativeLayout) tabView.findViewById(R.id.tab_background);
				// A tab counts as selected when its view id equals the absolute hash of the new
				// tab's tag, so tab views must be created with that id.
				int id = Math.abs(tabId.hashCode());
				if (tabView.getId()==id){
					tabView.setBackgroundDrawable(tabBgSelected);
					tabWrapper.setBackgroundDrawable(tabBgGlossySelected);
				} else {
					tabView.setBackgroundDrawable(tabBgInactive);
					tabWrapper.setBackgroundDrawable(tabBgGlossyInactive);
				}
			}
		}
	}
}
