/*
 * Builds a four-layer drawable for an action modal frame from app resources, tinting one layer
 * with the configured navigation tab color. It reads the app context and configuration on every
 * call and keeps no state.
 */
package com.zalralor.app_1601.home;

import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import com.zalralor.app_1601.R;
import com.zalralor.helpers.AppContext;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;

/**
 * Helper Methods for the Home package.
 */
public final class HomeUtils {

	public static final String TAG = HomeUtils.class.getName();


	public static LayerDrawable makeActionModalFrame() {
		
		ConfigurationManager confMan = ConfigurationManager.getConfig(AppContext.get());
		Resources rez = AppContext.get().getResources();

		Drawable[] layers = new Drawable[4];

		// Fetch the images from their resources.
		layers[0] = (BitmapDrawable) rez.getDrawable(R.drawable.action_modal_shadow);
		layers[1] = ThemeManager.getColoredBitmap(R.drawable.action_modal_color, confMan.getNavigationTabColor());
		layers[2] = (BitmapDrawable) rez.getDrawable(R.drawable.test_ios_overlay);
		layers[3] = (BitmapDrawable) rez.getDrawable(R.drawable.action_modal_highlight);

		// LayerDrawable draws the array in order, so the shadow at index 0 sits at the bottom and
		// the highlight at index 3 on top; setAlpha(255) makes the whole stack opaque.
		LayerDrawable layerDrawable = new LayerDrawable(layers);
		layerDrawable.setAlpha(255);

		return layerDrawable;
	} 
}
