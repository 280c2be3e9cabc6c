/*
 * Lists, as plain rows, the configured tabs that come after the first FIRST_TAB, and opens the one
 * that is tapped. onCreate copies those tab rows into tabs, and MoreListAdapter draws one row per
 * entry. A click at list position p is passed on as configured tab index FIRST_TAB + p. Both
 * depend on tabs keeping the same order as the configured tab data.
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.launcher.OnLauncherClickListener;
import com.zalralor.models.DataRow;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the configured tabs that do not fit in the tab bar (those after the fourth); a tap opens
 * the tab's section.
 */
public class More extends AbstractFragmentListActivity
{
	public static final String TAG = More.class.getName();

	/** The tab bar shows this many tabs; the list starts after them. */
	public static final int FIRST_TAB = 4;

	/**
	 * Holds only the overflow rows, so list position 0 is configured tab index FIRST_TAB.
	 */
	private List<DataRow> tabs = new ArrayList<DataRow>();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_simple);

		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		configActionBar(getString(R.string.more));

		List<DataRow> tabData = confMan.getTabData();
		// With four tabs or fewer the list stays empty. With six tabs, subList(4, 6) copies the
		// rows at indexes 4 and 5.
		if (tabData.size() > FIRST_TAB)
			tabs.addAll(tabData.subList(FIRST_TAB, tabData.size()));

		ViewBuilder.listView(getListView(), new MoreListAdapter(), this);
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View view, int position, long id)
	{
		// Turns the list position back into a configured tab index: position 1 opens tab 5.
		new OnLauncherClickListener(this, FIRST_TAB + position).onClick(view);
	}

	@Override
	protected String getBackgroundImageUrl()
	{
		return confMan == null ? "" : confMan.getMoreBackgroundUrl();
	}

	private class MoreListAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return tabs.size();
		}

		public Object getItem(int position)
		{
			return tabs.get(position);
		}

		public long getItemId(int position)
		{
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent)
		{
			View row = convertView;
			if (row == null)
				row = LayoutInflater.from(More.this).inflate(R.layout.action_row, parent, false);

			DataRow tab = tabs.get(position);
			// The trimmed display name is first looked up as a section title. When a resource
			// exists (id > -1), its localized string replaces the raw name.
			String name = tab.getValue("kTabDisplayName").trim();
			int titleResId = confMan.getSectionTitleResId(name);
			if (titleResId > -1)
				name = getString(titleResId);

			// The icon comes from the tab's controller, and the app icon is the fallback for a
			// negative id.
			int iconResId = confMan.getSectionIconResId(tab.getValue("kTabController"));
			if (iconResId < 0)
				iconResId = R.drawable.icon;

			ViewBuilder.actionRow(row, name, iconResId, position);
			return row;
		}
	}
}
