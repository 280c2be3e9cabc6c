/*
 * Shows the QR help screen as a numbered list of five fixed help lines, each read from a string
 * resource and drawn by QRHelpListAdapter. The background image URL comes from
 * confMan.getMoreBackgroundUrl().
 */
package com.zalralor.app_1601;

import android.os.Bundle;
import android.view.View;

import com.zalralor.framework.AbstractFragmentListActivity;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.models.DataRow;

import java.util.ArrayList;

/**
 * Activity contains logic that is used for creating the QR code help page
 *
 */
public class QRHelp extends AbstractFragmentListActivity
{
	public static final String TAG = QRHelp.class.getName();
	private QRHelpListAdapter listAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		ViewBuilder.windowBackground(findViewById(R.id.window_container));
		super.initBackground();
		// The help lines are built locally and nothing is loaded, so the large progress component
		// is hidden at once.
		findViewById(R.id.progress_component_large).setVisibility(View.GONE);
		configActionBar(getString(R.string.qr_scan_title_instructions));
		listAdapter = new QRHelpListAdapter(context);
		// Must be set before the rows are drawn, because the adapter passes this flag to
		// ViewBuilder.listViewRow when it styles each row.
		listAdapter.setListHasBackground(hasBackgroundImage());
		ViewBuilder.listView(getListView(), listAdapter);
		// setItems clears the adapter's list, copies these rows in and notifies the view, so
		// calling it again replaces the rows rather than appending to them.
		listAdapter.setItems(buildHelpItems());
	}

	
	/**
	 * Overriden
	 * @see com.zalralor.framework.AbstractFragmentListActivity#getBackgroundImageUrl()
	 */
	@Override
	protected String getBackgroundImageUrl()
	{
		return confMan.getMoreBackgroundUrl();
	}
	
	
	/**
	 * Method to build all the list items for the help page
	 * @return
	 */
	private ArrayList<DataRow> buildHelpItems()
	{
		ArrayList<DataRow> items = new ArrayList<DataRow>();

		// Row
		DataRow row1 = new DataRow();
		// Each row holds a single key/value pair that the adapter reads with
		// getValue(KEY_HELP_TEXT). The row's number is not stored here: the adapter shows position
		// + 1, so the order rows are added is the numbering shown, 1 to 5.
		row1.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row1.values = new String[] { getString(R.string.qr_help_line1) };
		items.add(row1);

		DataRow row2 = new DataRow();
		row2.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row2.values = new String[] { getString(R.string.qr_help_line2) };
		items.add(row2);

		DataRow row3 = new DataRow();
		row3.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row3.values = new String[] { getString(R.string.qr_help_line3) };
		items.add(row3);

		DataRow row4 = new DataRow();
		row4.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row4.values = new String[] { getString(R.string.qr_help_line4) };
		items.add(row4);

		DataRow row5 = new DataRow();
		row5.keys = new String[] { QRHelpListAdapter.KEY_HELP_TEXT };
		row5.values = new String[] { getString(R.string.qr_help_line5) };

		items.add(row5);
		return items;
	}
}
