/*
 * Lays out statistic cells in rows of numCol, each cell showing a value over its label. The
 * constructor only stores the values and label ids; init reads them, so setNumCol has to be called
 * before init. Any row left short at the end is padded with empty cells so that its cells stay as
 * wide as the cells in full rows.
 */
package com.zalralor.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.zalralor.helpers.ThemeManager;
import com.zalralor.helpers.Utils;

import java.util.List;

/**
 * A grid of statistics: each cell shows a value over its label. Values and label string ids are
 * paired by index; numCol cells make a row (4 unless set before init).
 */
public class StatsLayout extends LinearLayout
{
	public static final String TAG = StatsLayout.class.getName();

	private Context context;
	private List<String> values;
	private int[] labelResIds;
	/**
	 * setNumCol ignores zero and negative values, so the modulo in init never divides by zero.
	 */
	private int numCol = 4;

	public StatsLayout(Context context, List<String> values, int[] labelResIds)
	{
		super(context);
		this.context = context;
		this.values = values;
		this.labelResIds = labelResIds;
	}

	public void setNumCol(int numCol)
	{
		if (numCol > 0)
		{
			this.numCol = numCol;
		}
	}

	public void init()
	{
		// Clearing first lets init be called again without repeating the cells.
		removeAllViews();
		setOrientation(VERTICAL);
		setPadding(5, 5, 5, 5);
		setBackgroundResource(R.drawable.stats_background);

		// Extra entries on either side are dropped, for example 5 values and 4 labels make 4
		// cells.
		int count = Math.min(values.size(), labelResIds.length);
		LinearLayout row = null;
		for (int i = 0; i < count; i++)
		{
			// With numCol 4, rows start at i = 0, 4, 8, so row is never null when a cell is added.
			if (i % numCol == 0)
			{
				row = new LinearLayout(context);
				row.setOrientation(HORIZONTAL);
				addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			}
			// Width 0 with weight 1 splits each row evenly.
			row.addView(makeCell(values.get(i), labelResIds[i]), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		}

		// The last row keeps its cells the width of the others.
		if (row != null)
		{
			// With count 6 and numCol 4, 6 % 4 = 2, so blanks go in at slots 2 and 3; a full last
			// row gives 0 and the loop does not run.
			for (int i = count % numCol; i != 0 && i < numCol; i++)
			{
				row.addView(new TextView(context), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
			}
		}
	}

	private LinearLayout makeCell(String value, int labelResId)
	{
		LinearLayout cell = new LinearLayout(context);
		cell.setOrientation(VERTICAL);
		cell.setGravity(Gravity.CENTER_HORIZONTAL);
		cell.setPadding(3, 5, 3, 5);

		TextView valueView = new TextView(context);
		// An empty value is shown as "-".
		valueView.setText(Utils.isEmpty(value) ? "-" : value);
		valueView.setGravity(Gravity.CENTER);
		valueView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		valueView.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		valueView.setTextColor(ThemeManager.getListTextColorTitle());
		cell.addView(valueView);

		TextView labelView = new TextView(context);
		labelView.setText(labelResId);
		labelView.setGravity(Gravity.CENTER);
		labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
		labelView.setTextColor(ThemeManager.getListTextColorInfo());
		cell.addView(labelView);
		return cell;
	}
}
