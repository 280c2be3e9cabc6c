/*
 * Shows a list of strings as bold sans-serif text tabs and builds a new padded container for every
 * position. The item at currSelection gets the theme's selected gallery background and title
 * color, and all others get the info color. The colors and background are read once from
 * ThemeManager in the constructor.
 */
package com.zalralor.app_1601;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalralor.framework.AbstractListAdapterObjects;
import com.zalralor.helpers.ThemeManager;

import java.util.List;

/**
 * Adapter for the category gallery.
 * Shows each category name as text and highlights the selected item.
 */
public class CategoryGalleryAdapter extends AbstractListAdapterObjects {
    
    public static final String TAG = CategoryGalleryAdapter.class.getName();

    /**
     * The default is 0, so the first item is highlighted until setSelection or setItems changes
     * it.
     */
    private int currSelection;
    private GradientDrawable selectedBg;
    private int titleColor;
    private int infoColor;
    
    public CategoryGalleryAdapter(Context context) {
	super(context);
	
	initResources();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	
	// convertView is ignored, so each call builds a fresh container and text view. A non-selected
	// item therefore never keeps an old highlight background.
	LinearLayout container = new LinearLayout(context);
	container.setPadding(0, 10, 0, 10);
	
	TextView text = new TextView(context);
	text.setText((String) items.get(position));
	text.setPadding(10, 3, 10, 3);

	text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
	
	if (currSelection == position){
	    text.setTextColor(titleColor);
	    text.setBackgroundDrawable(selectedBg);
	}else
	    text.setTextColor(infoColor);
	
	container.addView(text);
	
	return container;
    }

    /**
     * Any int is accepted. A value outside the items range matches no position, so nothing is
     * highlighted.
     */
    public void setSelection(int selection){
	currSelection = selection;
	notifyDataSetChanged();
    }

    public void setItems(List<String> items, int currSelection) {
	this.items.clear();
	this.items.addAll(items);
	notifyDataSetChanged();
	this.currSelection = currSelection;
    }

    private void initResources() {
	selectedBg = ThemeManager.getGalleryTabBackground(true);
	titleColor = ThemeManager.getListTextColorTitle().getDefaultColor();
	infoColor = ThemeManager.getListTextColorInfo().getDefaultColor();
	
    }

}
