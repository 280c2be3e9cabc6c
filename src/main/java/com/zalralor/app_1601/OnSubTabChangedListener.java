/*
 * Restyles each sub-tab caption whenever the selection changes. The caption whose tab id matches
 * gets the gallery-tab background, the title text colour and bold text; every other caption gets
 * the window background, the info text colour and normal weight. The tab strip and each tab view
 * are also reset to the window background.
 */
package com.zalralor.app_1601;

import android.graphics.Typeface;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.helpers.ThemeManager;
import com.zalralor.views.SubTabView;

public class OnSubTabChangedListener implements TabHost.OnTabChangeListener {

	public static final String TAG = OnSubTabChangedListener.class.getName();
	
	private TabHost mTabHost;
    
	public OnSubTabChangedListener(TabHost mTabHost){
		 this.mTabHost = mTabHost;
	}
	
	@Override
	public void onTabChanged(String tabId){
		// mTabHost is used without a null check.
		int childCount = mTabHost.getTabWidget().getChildCount();
		mTabHost.getTabWidget().setBackgroundDrawable(ThemeManager.getWindowBackground());
		for (int i = 0; i < childCount; i++) {
			SubTabView tabView  = (SubTabView) mTabHost.getTabWidget().getChildTabViewAt(i);
			TextView caption = (TextView) tabView.findViewById(R.id.caption);
			// Caption padding is reapplied in raw pixels, 7 left and right and 4 top and bottom,
			// on every change.
			caption.setPadding(7, 4, 7, 4);
			// Matching uses the same rule as the fragment tab listener: the view id must equal the
			// absolute hash of the tab tag.
			int id = Math.abs(tabId.hashCode());
			if (tabView.getId()==id){
				caption.setBackgroundDrawable(ThemeManager.getGalleryTabBackground(true));
				// Captions take a single colour, the default of the theme's colour state list,
				// rather than the whole list.
				caption.setTextColor(ThemeManager.getListTextColorTitle().getDefaultColor());
				caption.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			} else {
				caption.setBackgroundDrawable(ThemeManager.getWindowBackground());
				caption.setTextColor(ThemeManager.getListTextColorInfo().getDefaultColor());
				caption.setTypeface(Typeface.SANS_SERIF, Typeface.NORMAL);
			}
			tabView.setBackgroundDrawable(ThemeManager.getWindowBackground());
		}
	}
	
}
