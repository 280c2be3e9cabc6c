/*
 * Builds a row of bottom navigation buttons from the configured tab rows. init reads the
 * configuration and calls makeButton for up to four tabs. When there are more rows than that, it
 * adds one extra button that opens the More screen. makeButton inflates each button, fills its
 * label and icon from the configuration with built-in fallbacks, wraps it in a weighted container
 * and appends it to this row.
 */
package com.zalralor.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.app_1601.More;
import com.zalralor.helpers.ConfigurationManager;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public class BottomNavigation extends LinearLayout
{
	public static final String TAG = BottomNavigation.class.getName();

	/**
	 * Set by init and read by makeButton for tab titles and icons, so it stays null until init
	 * runs.
	 */
	private ConfigurationManager confMan;
	private LayoutInflater mInflater;
	private Context context;

	public BottomNavigation(Context context)
 	{
		super(context);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public BottomNavigation(Context context, AttributeSet attrs)
 	{
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Initializes the navigation buttons from the configured tab data
	 * */
	public void init (String currentSection)
	{	
		// The row fills its parent's width and is only as tall as its buttons need.
		LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layout);
		
		confMan = ConfigurationManager.getConfig(context);
		
		Hashtable <String, String> sections = confMan.getControllerToSectionMap();
		
		List<DataRow> tabsData = confMan.getTabData();
		
		int index = 0;
		
		// With six tab rows, the buttons take indices 0 to 3, the loop stops when index reaches 4,
		// and the More button gets index 4, giving five buttons. With exactly four rows there is
		// no More button, and with no rows nothing is added.
		int maxMenuItems = 4;
 			
 		for ( DataRow data : tabsData)
		{
			final String controller = data.getValue("kTabController");
					
			final String iconText = data.getValue("kTabDisplayName").trim();
			
			// A tab is marked current when the section mapped from its controller equals
			// currentSection. A controller missing from the map yields null, which never matches.
			// currentSection itself must not be null.
			if (currentSection.equals(sections.get(controller)))
			{
				makeButton(index++, controller, iconText, false, true);
			}
			else
			{
				makeButton(index++, controller, iconText, false, false);
			}
			
			// This is checked after the increment, so the loop breaks as soon as the fourth button
			// has been added.
			if(index == maxMenuItems)
			{
				break;
			}
			
		}
 		
 		// Each call appends buttons to any already in this row.
 		if(tabsData.size() > maxMenuItems)
 		{
 			makeButton(index++, "", "", true, false); //more button
 		}
		
	}
	
	/**
	 * Creates and adds navigation button to the view
	 * */
	private void makeButton(int index, String controller, String iconText, boolean isMoreButton, boolean isCurrent) 
	{	
		// Inflated with this view as the parent for layout params but not attached, since it is
		// added later inside its own container.
		LinearLayout buttonView = (LinearLayout) mInflater.inflate(R.layout.navbar_button, BottomNavigation.this, false);
	
		TextView text = (TextView) buttonView.findViewById(R.id.text);
		ImageView image = (ImageView) buttonView.findViewById(R.id.icon);
		image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		image.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		
		// Weight 1 on every container gives each button an equal share of the row's width.
		LayoutParams containerLayout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1f);
		LinearLayout container = new LinearLayout(context);
		
		text.setTextColor(Color.parseColor("#FFDDDDDD"));
		text.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		text.setLines(1);
		text.setSingleLine(true);
		text.setTextSize(10.5f);
		
		container.setLayoutParams(containerLayout);
		
		if(isMoreButton)
		{
			text.setText(R.string.more);
			image.setImageResource(R.drawable.more);
			buttonView.setOnClickListener(new MoreButtonClickListener());
		}
		else
		{
			// A title resource id below zero means none is configured, so the trimmed display name
			// is shown as it is.
			int sectionNameResId = confMan.getSectionTitleResId(iconText);
			if ( sectionNameResId > -1)
			{
				text.setText(sectionNameResId);
			}
			else
			{
				text.setText(iconText);
			}
			
			int resId = confMan.getSectionIconResId(controller);
            // A negative icon id falls back to the default icon drawable.
            if (resId < 0)
			{
				resId = R.drawable.icon;
			}
			
			 image.setImageResource(resId);
			 
			 // The listener gets the button's position in the row, which is the same index its tab
			 // had in the loop.
			 buttonView.setOnClickListener(new OnLauncherClickListener(context, index));
			
		}
		
		if(isCurrent)
		{
			buttonView.setBackgroundDrawable(ThemeManager.getNavigationBackground(true, 170, false));
		}
		else
		{
			buttonView.setBackgroundDrawable(ThemeManager.getNavigationColorStates(170, false));
		}
	
		container.addView(buttonView);
		addView(container);
	}
	
	private class MoreButtonClickListener implements View.OnClickListener 
	{
		public void onClick(View target) 
		{
			Intent intent = new Intent(context, More.class);
			// FLAG_ACTIVITY_NO_HISTORY keeps the More activity off the back stack once the user
			// leaves it.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			context.startActivity(intent);
		}
	}
}
